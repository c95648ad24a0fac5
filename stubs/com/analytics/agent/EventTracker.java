/* Stand-in for the analytics agent EventTracker (all the call names the app uses on its two EventTracker
 * classes; the other one extends this one): records nothing. */
package com.analytics.agent;

import android.content.Context;

import java.util.Map;

public class EventTracker {
    public static void startSession(Context context) {
    }

    public static void endSession(Context context) {
    }

    public static void resumeTracking(Context context) {
    }

    public static void pauseTracking(Context context) {
    }

    public static void logEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void track(Context context, String eventId, Map<String, String> params) {
    }
}
