/*
 * Static helpers that let a support Fragment take a picture from the gallery or the camera, crop
 * it with the system crop action, and get the result as JPEG bytes. The call order is the same as
 * for the Activity helper: createChoosePicItemDialog, then album or camera, then the fragment's
 * onActivityResult forwarding to onActivityResultAlbum or onActivityResultCamera, which start the
 * crop, and finally onActivityResult for the bytes. Intents are launched from the fragment, so
 * results come back to the fragment itself. Crop ratio and output size are static state, written
 * by setIntentExtra when a source is launched and read by startPhotoZoom. Camera captures go to a
 * fixed camera.jpeg file.
 */
package com.mellaren.miaoyi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.mellaren.miaoyi.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CameraFragmentUtil {

    /* 意图 */
    public static final int SYSTEM_CAMERA = 0;
    /**
     * SYSTEM_CAMERA and SYSTEM_ALBUM are both dialog item indexes and request codes. Item 0 must
     * be the camera and item 1 the album.
     */
    public static final int SYSTEM_ALBUM = 1;

    private static final String IMAGE_UNSPECIFIED = "image/*";

    // 头像大小
    public static final int ASPECTX1Y1 = 11;    // 图片大小 100，100
    /**
     * ASPECTX1Y1, ASPECTX3Y4 and ASPECTX4Y3 are selector codes read by setIntentExtra. Any other
     * code leaves the last crop size unchanged.
     */
    public static final int ASPECTX3Y4 = 22;    // 图片大小 75，100
    public static final int ASPECTX4Y3 = 33;    // 图片大小 200，150
    /**
     * File name of the camera output inside saveImgPath. getFile returns that path both to the
     * camera intent and to the crop step.
     */
    public static final String QiNiuImgName = "camera.jpeg";

    // 当前选择的裁剪图片大小
    private static int aspectX = 1;
    /**
     * Crop settings shared by every caller in the process. They default to 1:1 at 100x100 and are
     * replaced on each album or camera call that passes a known size code.
     */
    private static int aspectY = 1;
    private static int outputX = 100;
    private static int outputY = 100;

    /**
     * Request code of the crop step, kept apart from the camera (0) and album (1) codes so the
     * three results can be told apart.
     */
    public static final int ALBUM_AND_CAMERA_RESULT = 0x03;

    /**
     * 相册
     *
     */
    public static void album(Fragment instance, int systemAlbumRequestCode, int currentPicSize) {
        // The crop size is stored before the picker starts, because startPhotoZoom reads it only
        // after the result returns. Exceptions are printed and swallowed, and no result then
        // arrives.
        try {
            // 启动指定的图片管理器
            setIntentExtra(currentPicSize);
            // MediaStore.Images.Media.EXTERNAL_CONTENT_URI 是指的是图片的位置
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
            instance.startActivityForResult(intent, systemAlbumRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 相机
     *
     */
    public static void camera(Fragment instance, int systemCameraRequestCode, int currentPicSize) {
        // The camera writes the full image to the getFile path, and onActivityResultCamera reuses
        // the same path instead of reading the returned intent.
        try {
            setIntentExtra(currentPicSize);
            // 启动相机程序
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile()));
            instance.startActivityForResult(intent, systemCameraRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 系统相册操作结果中的处理方法
     *
     */
    public static void onActivityResultAlbum(int requestCode, int resultCode, Intent intent,
                                             Fragment instance) {
        // Cropping starts only after a successful album pick with a non-null intent, using the
        // content URI from getData.
        if (requestCode == SYSTEM_ALBUM && resultCode == Activity.RESULT_OK && intent != null) {
            Uri uri = intent.getData();
            try {
                startPhotoZoom(instance, uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * 照相机操作结果中的处理方法
     *
     */
    public static void onActivityResultCamera(int requestCode, int resultCode, Intent intent,
                                              Fragment instance) {
        // The photo is read back from the fixed file the camera was told to write, so the returned
        // intent is not needed.
        if (requestCode == SYSTEM_CAMERA && resultCode == Activity.RESULT_OK) {
            try {
                startPhotoZoom(instance, Uri.fromFile(getFile()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 系统相册，照相机的操作后，保存图像
     *
     * requestCode 相册还是相机操作返回 resultCode 操作成功之后返回（成功 or 失败）
     */
    public static byte[] onActivityResult(int requestCode, int resultCode, Intent data,
                                          Fragment instance) {

        // The bytes depend on the extras alone, since requestCode and resultCode do not change the
        // outcome, so callers must check the codes first. The "data" bitmap is compressed to JPEG
        // at quality 60. A null intent, a missing bitmap or any other exception is printed, and
        // null is returned.
        try {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                Bitmap photo = bundle.getParcelable("data");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // 将头像生成图片
                photo.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                return baos.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 图片裁剪的传递参数
     *
     */
    public static void startPhotoZoom(Fragment instance, Uri uri) {
        // Sends the image to the crop action with the current shared ratio and output size, asking
        // for the bitmap back in the result. The result returns to the fragment under
        // ALBUM_AND_CAMERA_RESULT. Example: with ASPECTX1Y1, the crop is 1:1 at 100x100.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop", "true"); // 可裁剪
        // The size chosen by setIntentExtra
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("return-data", true);// 返回数据
        intent.putExtra("noFaceDetection", false);
        instance.startActivityForResult(intent, ALBUM_AND_CAMERA_RESULT);
    }

    /**
     * 图片裁剪的设置
     *
     */
    private static void setIntentExtra(int currentPicSize) {
        // Example: ASPECTX4Y3 (33) sets a 4:3 ratio with a 200x150 output. An unknown code changes
        // nothing.
        if (currentPicSize == ASPECTX1Y1) {
            aspectX = 1;
            aspectY = 1;
            outputX = 100;
            outputY = 100;
        } else if (currentPicSize == ASPECTX4Y3) {
            aspectX = 4;
            aspectY = 3;
            outputX = 200;
            outputY = 150;
        } else if (currentPicSize == ASPECTX3Y4) {
            aspectX = 3;
            aspectY = 4;
            outputX = 75;
            outputY = 100;
        }
    }

    // ======================================================================

    public static boolean hasSDCard() {
        // Returns true only for the MEDIA_MOUNTED state; any other external storage state counts
        // as no card.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d("sdcard exist", "SD--有SD卡");
            return true;
        } else {
            Log.d("no sdcard", "SD--无SD卡");
            return false;
        }
    }

    /**
     * The result is the storage root, the app folder name, and "camera/", with a trailing slash so
     * a file name can be appended.
     */
    public static String saveImgPath() {
        return getRootFilePath() + MyApplication.SDCARD_FILENAME + "/camera/";
    }

    public static String getRootFilePath() {

        // When no external storage is mounted, the app's folder under the data directory is used
        // instead, found through the package name.
        if (hasSDCard()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";// filePath:/sdcard/
        } else {
            return Environment.getDataDirectory() + "/data/"
                    + MyApplication.getInstance().getPackageName() + "/";
        }
    }

    public static File getFile() {// 创建文件路径
        // Missing folders are created first. The camera.jpeg path is the same on every call, so
        // each capture overwrites the previous one.
        File file = new File(saveImgPath());
        if (!file.exists()) {
            file.mkdirs();
        }

        File pic = new File(saveImgPath() + QiNiuImgName);
        Log.d("pic", pic.toString());
        return pic;
    }

    // ==========================================================================
    /**
     * 弹出选择拍照还是相册
     *
     * @param title 对话框标题
     * @param item 对话框选项
     */
    public static void createChoosePicItemDialog(final Fragment instance, String title,
                                                 String[] item, final int currentPicSize) {
        // The dialog needs a Context, so the host activity is used. The fragment itself still
        // launches the intents, so results come back to it.
        AlertDialog.Builder builder = new AlertDialog.Builder(instance.getActivity());
        builder.setTitle(title);
        builder.setItems(item, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == CameraFragmentUtil.SYSTEM_ALBUM) {
                    CameraFragmentUtil.album(instance, which, currentPicSize);// 跳转到系统相册
                } else if (which == CameraFragmentUtil.SYSTEM_CAMERA) {
                    CameraFragmentUtil.camera(instance, which, currentPicSize);// 跳转到系统照相机
                }
            }
        });
        builder.show();
    }

}
