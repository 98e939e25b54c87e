/*
 * Tracks the activity in front by registering one lifecycle callback on the Application. Create
 * and resume store a weak reference to the activity. Destroy clears it only while that same
 * activity is still held, so destroying an older activity never erases a newer one.
 */
package com.branoro.commonui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Knows the activity in front: the one last created or resumed, until it is destroyed.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {
    private static final AppManager INSTANCE = new AppManager();
    /**
     * Held weakly so an activity that is never reported destroyed can still be collected;
     * getCurrentActivity may then return null without onActivityDestroyed having run.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    static void register(Application application) {
        // Unregistering first keeps repeated register calls from adding the callback twice.
        application.unregisterActivityLifecycleCallbacks(INSTANCE);
        application.registerActivityLifecycleCallbacks(INSTANCE);
    }

    /** The activity in front, or null when none is alive. */
    public static Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
