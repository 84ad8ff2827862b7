// Stand-in for com.chinaums.pppay.app.ActivityTracker (ChinaUMS pay SDK, not served): keeps the pay screens it is given.
package com.chinaums.pppay.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay screens currently open.
 */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void clear() {
        activities.clear();
    }
}
