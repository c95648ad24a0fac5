package com.mivevik.trumptube.utils;

import android.app.Activity;
import android.content.Context;

/**
 * Screen width in px, filled by init (or measure) before the grids are sized.
 */
public class ScreenUtils
{
    public static int screenWidth;
    public static int width;

    public static void init(Context context)
    {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        width = screenWidth;
    }

    public static void measure(Activity activity)
    {
        init(activity);
    }
}
