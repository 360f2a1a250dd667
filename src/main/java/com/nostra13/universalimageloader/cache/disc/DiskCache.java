package com.nostra13.universalimageloader.cache.disc;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 外部存储缓存接口类
 */

public interface DiskCache {
	/** 磁盘缓存目录 */
	File getDirectory();

	/** 通过图片url从外存中获取图片文件 */
	File get(String imageUri);

	/** 存储图片文件 */
	boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener)
			throws IOException;

	/** 存入图片文件 */
	boolean save(String imageUri, Bitmap bitmap) throws IOException;

	/** 移除 file */
	boolean remove(String imageUri);

	/** 关闭磁盘缓存 */
	void close();

	/** 清除磁盘缓存 */
	void clear();
}
