/*
 * Keeps a static list of mail activities so they can be finished together. getInstance creates
 * both the singleton and the list, so it must run before push, remove or finishAll. An activity is
 * dropped by remove only once it is finishing, and finishAll empties the list.
 */
package com.pelvara.app.oa.mail;

import android.app.Activity;

import com.pelvara.app.oa.mail.activity.EmailListActivity;

import java.util.LinkedList;

public class ActivityStack {
    private ActivityStack() {
    }

    public static ActivityStack instance = null;
    /**
     * Stays null until the first getInstance call creates it.
     */
    public static LinkedList<Activity> activities;

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
            activities = new LinkedList<>();
        }

        return instance;
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        // An activity that is not finishing stays tracked.
        if (activity.isFinishing()) {
            for (int i = 0; i < activities.size(); i++) {
                if (activity == activities.get(i)) {
                    activities.remove(i);
                }
            }
        }
    }


    // finishes every tracked activity except the mail list
    public void finishAll() {
        while (activities.size() != 0) {
            // poll removes each entry from the head, so EmailListActivity instances and
            // already-finishing activities leave the list without being finished.
            Activity datActivity = activities.poll();
            if (!datActivity.isFinishing() && !(datActivity instanceof EmailListActivity)) {
                datActivity.finish();
            }
        }
    }
}
