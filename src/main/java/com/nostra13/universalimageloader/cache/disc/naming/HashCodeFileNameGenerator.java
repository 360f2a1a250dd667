/*
 * Names each cache file by the URI's String.hashCode in decimal, which may carry a minus sign.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}
}
