/*
 * Picks a cache directory. It prefers the app's folder under Android/data on external storage when
 * that storage is mounted and the write permission is granted, and otherwise uses the internal
 * cache directory. It can return null, in which case a warning is logged.
 */
package com.mivevik.trumptube.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (hasExternalStoragePermission(context)) {
                appCacheDir = getExternalCacheDirectory(context);
            }
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            Log.w("tag", "Can't define system cache directory! The app should be re-installed.");
        }
        return appCacheDir;
    }

    private static File getExternalCacheDirectory(Context context) {
        // Builds the path <external storage>/Android/data/<package name>/cache by hand.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Log.w("tag", "Unable to create external cache directory");
                // Returning null here makes getCacheDirectory fall back to the internal cache.
                return null;
            }
            try {
                // The .nomedia file is only created when the directory is newly made, and it keeps
                // media scanners from indexing cached files. If it cannot be created, that is only
                // logged.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Log.i("tag", "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        // checkCallingOrSelfPermission also accepts a permission held by the calling process
        // during IPC, not only by this app.
        int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
        return perm == PackageManager.PERMISSION_GRANTED;
    }
}
