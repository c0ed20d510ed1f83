/*
 * The application registers itself in onCreate, so every activity's start and resume writes
 * currentMainActivity on the main thread, and the other lifecycle events leave it as it was.
 */
package com.quavatia.babara.puzzle2048;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quavatia.babara.puzzle2048.activity.MainActivity;

/**
 * Tracks whether the activity most recently started or resumed is the main activity, which
 * BaseAdActivity asks before it shows an app-open ad on a restart.
 */
public class Babara2048 extends Application implements Application.ActivityLifecycleCallbacks {
    private boolean currentMainActivity = false;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    public boolean isCurrentMainActivity() {
        return currentMainActivity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // instanceof is also true for subclasses of MainActivity. Because onActivityStopped is
        // empty, leaving the app from MainActivity keeps the flag true until the next activity
        // starts.
        currentMainActivity = activity instanceof MainActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentMainActivity = activity instanceof MainActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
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
    }
}
