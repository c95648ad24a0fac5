/* Stand-in for CloudTech's AppwallHelper: there are no app-wall offers here, so showing the wall shows nothing. */
package com.cloudtech.appwall;

import android.content.Context;

public class AppwallHelper {
    public static void init(Context context, String slotId) {
    }

    public static void setThemeColor(CustomizeColor color) {
    }

    public static void showAppwall(Context context, String slotId) {
    }
}
