/*
 * Holds, in an eagerly created singleton, a weak reference to the last Activity passed to
 * setCurrentActivity, so that activity can still be garbage collected. getCurrentActivity returns
 * null before the first set or once that activity has been collected.
 */
package com.velrefen.util;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ActivityManger {
    private static ActivityManger sInstance = new ActivityManger();
    private WeakReference<Activity> sCurrentActivityWeakRef;


    private ActivityManger() {

    }


    public static ActivityManger getInstance() {
        return sInstance;
    }


    public Activity getCurrentActivity() {
        Activity currentActivity = null;
        if (sCurrentActivityWeakRef != null) {
            currentActivity = sCurrentActivityWeakRef.get();
        }
        return currentActivity;
    }


    public void setCurrentActivity(Activity activity) {
        sCurrentActivityWeakRef = new WeakReference<Activity>(activity);
        Log.d("ActivityManger", "sCurrentActivityWeakRef: " + sCurrentActivityWeakRef);
    }

}
