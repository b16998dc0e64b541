/*
 * Measures a single file, or a directory by summing every file below it, and converts the byte
 * total into the unit chosen by sizeType.
 */
package com.wellevex.bokexia.utils;

import java.io.File;

/**
 * 文件或文件夹大小。sizeType：1 B，2 KB，3 MB，4 GB。
 */
public class FileSizeUtil {

    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = getSize(new File(filePath));
        return formatSize(size, sizeType);
    }

    /**
     * A missing path counts as 0, and a directory whose listing fails (listFiles gives null) also
     * adds 0.
     */
    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * 换算成 sizeType 的单位，保留两位小数
     */
    private static double formatSize(long size, int sizeType) {
        switch (sizeType) {
            case 2:
                // Multiplying by 100 before rounding and dividing by 100 after keeps two decimals:
                // 1536 bytes gives 153600/1024 = 150, so 1.5 KB.
                return Math.round(size * 100.0 / 1024) / 100.0;
            case 3:
                return Math.round(size * 100.0 / 1048576) / 100.0;
            case 4:
                return Math.round(size * 100.0 / 1073741824) / 100.0;
            // Type 1 and any unknown type return the raw byte count.
            default:
                return size;
        }
    }
}
