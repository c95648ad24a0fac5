/*
 * Sends one analytics event hit with the given category, action and label through the tracker that
 * MyApplication.getTracker returns, building a fresh hit on every call.
 */
package com.mivevik.trumptube.utils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivevik.trumptube.MyApplication;

public class Analytics {
    public static void sendEvent(String category, String action, String label) {
        Tracker tracker = MyApplication.getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }
}
