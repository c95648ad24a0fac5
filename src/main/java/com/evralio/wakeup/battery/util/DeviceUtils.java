/*
 * Static helpers for view margins and hit tests, screen and navigation-bar metrics, and storage
 * space. getNavigationBarHeight asks hasNavigationBar first and then reads a framework dimen
 * through getDimenPixelSize. getStorageUsedPercent combines the four StatFs readers; the external
 * ones use isExternalStorageMounted to report 0 for absent storage. The only static state is a
 * canvas whose draw filter is set once, when the class loads.
 */
package com.evralio.wakeup.battery.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Method;

public final class DeviceUtils {
    private static final Canvas filterCanvas = new Canvas();
    static {
        // The filter clears DITHER_FLAG and sets FILTER_BITMAP_FLAG on paints drawn through this
        // canvas.
        filterCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * 设置View的外边距
     */
    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Views whose layout params have no margin support are left unchanged; requestLayout makes
        // new margins take effect.
        boolean hasMarginParams = view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams;
        if (hasMarginParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    public static int dipToPx(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel, e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (dipValue * scale + 0.5F);

    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    public static boolean isTouchInView(View view, MotionEvent event) {
        boolean result;
        int[] position = new int[2];
        // The view's top-left screen position is compared with the event's x and y, and edges
        // count as inside: with the view at x 100 and width 50, x 150 is inside and 150.5 is
        // outside.
        view.getLocationOnScreen(position);
        int x = position[0];
        int y = position[1];
        boolean xEventOnViewLeft = event.getX() < (0 + x);
        if (xEventOnViewLeft)
            result = false;
        else {
            boolean xEventOnViewRight = event.getX() > (x + view.getWidth());
            if (xEventOnViewRight)
                result = false;
            else {
                boolean yEventOnViewTop = event.getY() < (0 + y);
                if (yEventOnViewTop)
                    result = false;
                else {
                    boolean yEventOnViewBottom = event.getY() > (y + view.getHeight());
                    if (yEventOnViewBottom)
                        result = false;
                    else
                        result = true;
                }
            }
        }
        return result;
    }

    /**
     * Decides whether an on-screen navigation bar is shown. It checks a system-property override
     * first, then the framework flag, and falls back to the menu key.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static boolean hasNavigationBar(Context context) {
        String sNavBarOverride = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // SystemProperties is reached by reflection; any failure is swallowed and leaves
                // the override null, meaning no override.
                Class c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                Object object = null;
                object = m.invoke(object, "qemu.hw.mainkeys");
                sNavBarOverride = (String)object;
            } catch (Throwable e) {
            }
        }
        // Check override sysproperty first
        boolean hasNavBar;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            // "1" forces no bar and "0" forces a bar; any other value, null included, keeps the
            // framework flag.
            boolean notNo = "1".equals(sNavBarOverride);
            boolean hasNav = res.getBoolean(resourceId);
            boolean isYes = "0".equals(sNavBarOverride);
            if (notNo)
                hasNav = false;
            else if (isYes)
                hasNav = true;
            hasNavBar = hasNav;
        } else {
            // Check for keys
            boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();

            // Without the framework flag, a bar is assumed exactly when there is no permanent menu
            // key.
            hasNavBar = !hasMenuKey;
        }
        return hasNavBar;
    }

    /**
     * 获取导航栏的高度
     */
    public static int getNavigationBarHeight(Context context) {
        int output;
        try {
            Resources res = context.getResources();
            int result = 0;
            String heightResName = "navigation_bar_height";
            String widthResName = "navigation_bar_height_landscape";

            // Any orientation other than portrait uses the landscape resource. The result is 0
            // below ICE_CREAM_SANDWICH, with no bar, when the resource is missing, or after any
            // exception.
            boolean isPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                if (hasNavigationBar(context)) {
                    String resName = isPortrait ? heightResName : widthResName;
                    result = getDimenPixelSize(res, resName);
                }
            }
            output = result;
        } catch (Exception e) {
            output=0;
        }
        return output;

    }

    public static int getDimenPixelSize(Resources res, String resName){
        // getIdentifier returns 0 when the framework has no dimen of that name, and that maps to a
        // size of 0 instead of a failed lookup.
        int dimenId = res.getIdentifier(resName, "dimen", "android");
        int output;
        if (dimenId > 0)
            output= res.getDimensionPixelSize(dimenId);
        else
            output= 0;
        return output;
    }

    /**
     * 判断SD卡是否被挂载
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so read-only or removed storage reports false and the
        // external space methods return 0.
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取手机内部剩余储存空间
     */
    public static long getAvailableInternalBytes(){
        File path = Environment.getDataDirectory();
        StatFs statfs = new StatFs(path.getPath());
        // Block size and count are held as long before multiplying, so the byte total does not
        // overflow int. Available blocks are those usable by apps, which can be fewer than the
        // free blocks.
        long blocksize = statfs.getBlockSize();
        long blocks = statfs.getAvailableBlocks();
        return blocks * blocksize;
    }

    /**
     * 获取手机内部总的储存空间
     */
    public static long getTotalInternalBytes(){
        File path = Environment.getDataDirectory();
        StatFs statfs = new StatFs(path.getPath());
        long blocksize = statfs.getBlockSize();
        long blocks = statfs.getBlockCount();
        return blocks * blocksize;
    }

    /**
     * 获取SDCARD剩余的储存空间
     */
    public static long getAvailableExternalBytes() {
        long space;
        boolean mounted = isExternalStorageMounted();
        // When storage is not mounted, StatFs is never touched and 0 is returned.
        if (mounted) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());
            long blockSize = statfs.getBlockSize();
            long blocks = statfs.getAvailableBlocks();
            space = blocks * blockSize;
        } else
            space = 0;
        return space;
    }

    /**
     * 获取SDCARD总的储存空间
     */
    public static long getTotalExternalBytes() {
        long space;
        boolean mounted = isExternalStorageMounted();
        if (mounted) {
            File path = Environment.getExternalStorageDirectory();
            StatFs statfs = new StatFs(path.getPath());
            long blocksize = statfs.getBlockSize();
            long blocks = statfs.getBlockCount();
            space = blocks * blocksize;
        } else
            space = 0;
        return space;
    }

    /**
     * 计算手机的空间使用百分比
     */
    public static int getStorageUsedPercent() {
        // Internal and external figures are summed. Integer division truncates the free
        // percentage, so the used figure rounds up: 37 free of 200 gives 3700 / 200 = 18 free and
        // 82 used.
        long internalbytes = getAvailableInternalBytes();
        long totalInternalBytes = getTotalInternalBytes();
        long externalbytes = getAvailableExternalBytes();
        long totalExternalBytes = getTotalExternalBytes();
        long totalAvailableBytes = internalbytes + externalbytes;
        long totalBytes = totalInternalBytes + totalExternalBytes;
        long availablePercentProgress = totalAvailableBytes * 100L;
        long availablePercent = availablePercentProgress / totalBytes;
        return 100 - (int) availablePercent;
    }
}
