/*
 * Keeps a static map from integer position to Bitmap, and saves a bitmap as a JPEG in the app
 * folder. After saving, it asks the media scanner to index the file and shows a success toast.
 */
package com.mellaren.miaoyi.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

import com.mellaren.miaoyi.MyApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageViewpageUtil {
    /**
     * Because the map is static, bitmaps stay referenced for the life of the process until they
     * are replaced. Putting a bitmap at an existing position replaces the earlier one.
     */
    public static SparseArray<Bitmap> pageBitmaps = new SparseArray<Bitmap>();

    /**
     * Returns null when no bitmap was saved for that position.
     */
    public static Bitmap getBitmap(int position) {

        // 第二个参数为position如果没有找到对应关系时返回的默认值
        return pageBitmaps.get(position, null);

    }

    public static void saveBitmap(int position, Bitmap bitmap) {
        pageBitmaps.put(position, bitmap);
    }

    public static void saveImageToSdcard(Context context, String filePath) {
        // From KITKAT on, the file goes to MediaScannerConnection; older versions broadcast
        // ACTION_MEDIA_MOUNTED with a file URI. The scan runs asynchronously, so the toast appears
        // before indexing finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] paths = new String[] {filePath};
            MediaScannerConnection.scanFile(context, paths, null, null);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + filePath)));

        }
        ToastUtil.showNormalToast(context, "成功下载到相册");
    }

    /**
     * 保存BitMap到本地
     */

    public static void saveImageToGallery(Context context, Bitmap bmp, String name) {
        // 首先保存图片

        File appDir = new File(CommonUtil.getRootFilePath(), MyApplication.SDCARD_FILENAME);
        // mkdir creates only the last folder level, so the root path must already exist.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The file name is the MD5 of name, so the same name always maps to the same file. An
        // existing file counts as already saved and is not written again.
        String fileName = Md5Util.GetMD5Code(name) + ".jpg";
        File file = new File(appDir, fileName);
        if (file.exists()) {
            ToastUtil.showNormalToast(context, "成功下载到相册");
        } else {
            try {
                // Only a file that was fully written goes on to scanning and the success toast.
                // After an I/O error, the error is printed and no toast is shown.
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
                // Only a file that was written is scanned and reported as saved.
                saveImageToSdcard(context, file.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
