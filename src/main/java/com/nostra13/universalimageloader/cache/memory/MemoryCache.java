package com.nostra13.universalimageloader.cache.memory;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * 内存缓存接口类
 */

public interface MemoryCache {
	/** 存入图片Bitmap */
	boolean put(String key, Bitmap value);

	/** 通过key从缓存中取图片 */
	Bitmap get(String key);

	/** 移除缓存中指定图片 */
	Bitmap remove(String key);

	/** 缓存中的所有key */
	Collection<String> keys();

	/** 清除缓存 */
	void clear();
}
