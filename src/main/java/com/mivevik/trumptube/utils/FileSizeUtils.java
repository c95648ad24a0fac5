/*
 * Formats a byte count with two decimals in B, KB, MB or GB, stepping by 1024. For example, 1536
 * gives "1.50KB" and 512 gives "512.00B"; zero is handled separately as "0B".
 */
package com.mivevik.trumptube.utils;

import java.text.DecimalFormat;

public class FileSizeUtils {
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            fileSizeString = "0B";
        } else if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }
}
