/*
 * Contract for turning an image URI into a disk-cache file name.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

public interface FileNameGenerator {

	/** 根据Uri生成缓存的文件名 */
	String generate(String imageUri);
}
