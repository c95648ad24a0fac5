/*
 * Keeps one process-wide list of open activities so they can all be finished at once. Callers add
 * and remove activities themselves through the lazily created singleton, and finishAll finishes
 * every listed activity and then empties the list.
 */
package com.mivevik.trumptube;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityRegistry {
    private static ActivityRegistry instance;
    private List<Activity> activities = new LinkedList<Activity>();

    private ActivityRegistry() {
    }

    public static ActivityRegistry getInstance() {
        if (instance == null)
            instance = new ActivityRegistry();
        return instance;
    }

    public void addActivity(Activity ac) {
        activities.add(ac);
    }

    public void removeActivity(Activity ac) {
        activities.remove(ac);
    }

    public void finishAll() {
        for (Activity act : activities) {
            act.finish();
        }
        activities.clear();
    }
}
