/*
 * Small helpers for strings and bitmaps: a default for empty strings, bitmap byte size, file
 * extensions and file-name cleanup.
 */
package com.mivevik.trumptube.utils;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

public class StringHelper {
    public static String defaultIfEmpty(String str, String defaultStr) {
        return str == null || str.equals("") ? defaultStr : str;
    }
    static public int byteSize(Bitmap bitmap) {
        // Counts the bytes as row stride times height.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
    public static String getFileExtension(String filename) {
        String ext = "";
        // Because the test is lastIndexOf > 0, a name with no dot or with only a leading dot, such
        // as ".mp4", gives an empty extension.
        if (filename.lastIndexOf('.') > 0) ext = normalizeVideoExtension(filename.substring(filename.lastIndexOf('.') + 1));
        return ext;
    }
    public static String stripBrackets(String string) {
        if (string == null || string.isEmpty()) return "";

        return string.replace("[", "").replace("]", "").replace("\"", "").replace("'", "");
    }
    public static String sanitizeFileName(String fileName) {
        if (fileName.isEmpty()) {
            return "";
        }
        // Keeps ASCII letters, digits, CJK characters U+4E00 to U+9FA5 and the characters @ # . _
        // -. Everything else, spaces included, is removed.
        return fileName.replaceAll("[^a-zA-Z0-9\\u4e00-\\u9fa5@#._-]", "");
    }
    public static String normalizeVideoExtension(String originalExtension) {
        AppLog.info("just for youku", "YOUKU-----" + originalExtension);
        String[] videoExtentionsList = new String[]{ "mp4", "3gp", "webm", "mkv", "asf", "avi", "mov", "flv", "rm", "rmvb", "m4a", "mp3" };
        List<String> videoExtensions = Arrays.asList(videoExtentionsList);
        for (String videoExtension : videoExtensions) {
            // The match ignores case but returns the input as given, so "MP4" stays "MP4". An
            // extension not in the list, such as "txt", becomes "mp4".
            if (videoExtension.equals(originalExtension.toLowerCase())) return originalExtension;
        }
        return "mp4";
    }
}
