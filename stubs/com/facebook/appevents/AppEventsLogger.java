/* Stand-in for the Facebook SDK's AppEventsLogger: records nothing. */
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger extends f {
    public static void activateApp(Context context) {
        a(context);
    }

    public static void deactivateApp(Context context) {
        b(context);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }
}
