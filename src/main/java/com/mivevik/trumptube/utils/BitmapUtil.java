/*
 * Encodes a bitmap into PNG bytes in memory; PNG is lossless, so the quality value of 100 is
 * ignored.
 */
package com.mivevik.trumptube.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtil
{
    public static byte[] toByteArray(Bitmap bitmap)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
