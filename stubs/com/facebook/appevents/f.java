/* Stand-in for the Facebook SDK's app events logger under its shrunk name: records nothing. */
package com.facebook.appevents;

import android.content.Context;

public class f {
    /** Shrunk name of activateApp. */
    public static void a(Context context) {
    }

    /** Shrunk name of deactivateApp. */
    public static void b(Context context) {
    }
}
