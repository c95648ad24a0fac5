/*
 * Caches the display width once; it stays 0 until init runs, and nothing updates it after a
 * rotation.
 */
package com.mivevik.trumptube.utils;

import android.content.Context;

/**
 * Screen width in px, filled by init before the grids are sized.
 */
public class ScreenUtils
{
    public static int screenWidth;

    public static void init(Context context)
    {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
}
