/* Stand-in for the Facebook SDK's FacebookSdk: keeps the application context; nothing is sent anywhere. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    /** Shrunk name of sdkInitialize. */
    public static void a(Context context) {
        sdkInitialize(context);
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }
}
