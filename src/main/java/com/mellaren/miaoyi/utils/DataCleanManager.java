/*
 * Measures and empties directories on disk. getFolderSize adds up file lengths recursively, and
 * getFormatSize turns a byte count into a short string in 1024-based units. cleanCustomCache
 * deletes everything under a path but keeps the directory itself.
 */
package com.mellaren.miaoyi.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小计算和清除
 */
public class DataCleanManager {

    /**
     * 文件夹（含子文件夹）里所有文件的大小，单位字节；不存在时为0
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] fileList = file.listFiles();
        // listFiles returns null for a plain file, a missing path or an unreadable directory; a
        // plain file gives its own length and the others give 0.
        if (fileList == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File child : fileList) {
            if (child.isDirectory()) {
                size = size + getFolderSize(child);
            } else {
                size = size + child.length();
            }
        }
        return size;
    }

    /**
     * 字节数格式化为 B/KB/MB/GB/TB，保留两位小数
     */
    public static String getFormatSize(double size) {
        // Each step divides by 1024 and stops at the first unit below 1: 500 gives "500B", and
        // 1536 gives 1.5 KB, printed as "1.50KB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return (long) size + "B";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString makes HALF_UP round the printed decimal value of the
            // double.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, RoundingMode.HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, RoundingMode.HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, RoundingMode.HALF_UP)
                    .toPlainString() + "GB";
        }
        // Terabytes are the largest unit, so larger sizes are printed in TB too.
        return new BigDecimal(teraBytes).setScale(2, RoundingMode.HALF_UP).toPlainString() + "TB";
    }

    /**
     * 清除指定目录下的所有文件（目录本身保留）
     */
    public static void cleanCustomCache(String filePath) {
        deleteFilesByDirectory(new File(filePath));
    }

    private static void deleteFilesByDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File item : files) {
            if (item.isDirectory()) {
                // A subdirectory is emptied first because File.delete does not remove a non-empty
                // directory; the directory passed in is never deleted, since only listed entries
                // are.
                deleteFilesByDirectory(item);
            }
            item.delete();
        }
    }
}
