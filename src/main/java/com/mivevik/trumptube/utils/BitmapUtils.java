/*
 * Decodes stored image bytes into a Bitmap; empty input returns null early, and BitmapFactory
 * itself returns null for data it cannot decode.
 */
package com.mivevik.trumptube.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils
{
    /**
     * The reverse of BitmapUtil.toByteArray; null for null or undecodable bytes.
     */
    public static Bitmap bytesToBitmap(byte[] bytes)
    {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
