package com.calmeza.universal_image_loader.utils;

/**
 * 流操作相关
 */
public final class IoUtils {

    private IoUtils() {
    }

    /** 复制流时的进度回调 */
    public interface CopyListener {
        /**
         * @param current 已复制的字节数
         * @param total   总字节数
         * @return true 继续复制；false 中止复制
         */
        boolean onBytesCopied(int current, int total);
    }
}
