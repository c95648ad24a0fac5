/*
 * Returns the active network's NetworkInfo from the system ConnectivityManager. Android returns
 * null when no network is active, so callers must check for it.
 */
package com.mivevik.trumptube.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
}
