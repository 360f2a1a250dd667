/*
 * Wraps the global Universal Image Loader for the app. getInstance builds one instance from the
 * application context and fixes CACHEPATH. initImageLoader then configures the global ImageLoader
 * with an unlimited disk cache at that path. The two load methods forward display requests with
 * one of the shared option sets. The progress variant drives a ProgressBar found inside the View
 * stored as the ImageView's plain tag. On success it hands the bitmap to ImageViewpageUtil under
 * the page index kept in a keyed tag. initImageLoader reads CACHEPATH, so it must run after
 * getInstance.
 */
package com.mellaren.miaoyi.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mellaren.miaoyi.MyApplication;
import com.mellaren.miaoyi.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 图片加载（universal-image-loader）
 */
public class ImageLoaderUtil {

    /**
     * 图片磁盘缓存目录，设置页显示其大小并可清除。在 getInstance 第一次调用（应用启动）时确定：
     * 有SD卡且有写权限时为 SD卡/miaoyi/imageloader/cache，否则在应用自己的缓存目录下。
     */
    public static String CACHEPATH = null;

    /** 医院图片、挂号平台图标等 */
    public static final DisplayImageOptions optionsBind = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    /** 病历照片：加载前和失败时都留空白 */
    public static final DisplayImageOptions optionsBlank = new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Created lazily by the first getInstance call. Only that call's context is used; later
     * callers' contexts are ignored.
     */
    private static ImageLoaderUtil instance = null;
    private Context mContext;

    private ImageLoaderUtil(Context context) {
        // Keeping the application context stops the singleton from holding on to whichever
        // Activity created it.
        this.mContext = context.getApplicationContext();
        // CACHEPATH is assigned only here, so it stays null until the first getInstance call.
        CACHEPATH = StorageUtils.getOwnCacheDirectory(mContext,
                MyApplication.SDCARD_FILENAME + "/imageloader/cache").getAbsolutePath();
    }

    /**
     * Synchronized so two threads cannot both see null and construct two instances, each rewriting
     * CACHEPATH.
     */
    public static synchronized ImageLoaderUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderUtil(context);
        }
        return instance;
    }

    /**
     * 初始化ImageLoader，磁盘缓存放在CACHEPATH
     */
    public void initImageLoader() {
        // CACHEPATH must already be set by getInstance; with a null path, new File throws
        // NullPointerException.
        File cacheDir = new File(CACHEPATH);
        // NORM_PRIORITY - 2 (that is, 3) keeps decoding threads below normal priority. Only one
        // decoded size per URI is kept in memory. Cache files are named by the URI's hash code.
        // LIFO order serves the most recently requested images first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(cacheDir, null, new HashCodeFileNameGenerator()))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * 加载图片
     */
    public void loadImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 大图浏览页加载图片：imageView.getTag() 是该页的布局，其中的进度条在加载期间显示，结束后隐藏；
     * 加载成功的图片按 getTag(R.id.down_load_image) 的页码存入 ImageViewpageUtil，供下载使用。
     */
    public void loadImageWithProgress(String url, final ImageView imageView, DisplayImageOptions options) {
        // The progress bar is shown when loading starts. Every ending (failure, completion or
        // cancellation) hides it again, so it never stays visible after a request ends.
        ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setLoadingViewVisibility(imageView, View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setLoadingViewVisibility(imageView, View.GONE);
                LogUtils.e("loadImageFail", imageUri + ", " + failReason.getType());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                setLoadingViewVisibility(imageView, View.GONE);
                // The page index is read when loading completes, not when it starts. Nothing is
                // saved when that tag is absent or not an Integer, or when the bitmap is null.
                Object position = imageView.getTag(R.id.down_load_image);
                if (position instanceof Integer && loadedImage != null) {
                    ImageViewpageUtil.saveBitmap((Integer) position, loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setLoadingViewVisibility(imageView, View.GONE);
            }
        });
    }

    /**
     * Does nothing when the plain tag is not a View or contains no ProgressBar, so ImageViews
     * without a page layout can use loadImageWithProgress too.
     */
    private static void setLoadingViewVisibility(ImageView imageView, int visibility) {
        Object tag = imageView.getTag();
        if (tag instanceof View) {
            View progressBar = findProgressBar((View) tag);
            if (progressBar != null) {
                progressBar.setVisibility(visibility);
            }
        }
    }

    /**
     * Searches depth-first in child order, including the root view itself, and returns the first
     * ProgressBar found, or null if there is none.
     */
    private static View findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findProgressBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
