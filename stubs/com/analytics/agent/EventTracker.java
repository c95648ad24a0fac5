/* Stand-in for the analytics agent EventTracker (all the call names the app uses on its six EventTracker
 * classes; the other five extend this one): records nothing. */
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

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void logEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void track(Context context, String eventId, Map<String, String> params) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }
}
