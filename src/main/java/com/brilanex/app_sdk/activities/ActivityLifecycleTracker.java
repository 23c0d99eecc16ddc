package com.brilanex.app_sdk.activities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import app.dispatch.TaskDispatcher;

import java.lang.ref.WeakReference;

/**
 * Tracks whether the app is in the foreground. It sends one foreground event and one background
 * event per transition.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public static final DialogFactory sForegroundEvent = new DialogFactory(1);
    public static final DialogFactory sBackgroundEvent = new DialogFactory(2);
    public static ActivityLifecycleTracker sInstance;
    /**
     * Delay in milliseconds (2 s) between a pause and the background check. This gives the next
     * activity time to start and cancel it.
     */
    private static final long INTERVAL = 2000;

    public final ScanHelper mListener = new ScanHelper();
    public final Handler mHandler = new Handler();
    public Activity mCurrentActivity;
    public boolean mInForeground;
    public TaskDispatcher mPendingRunnable;

    public ActivityLifecycleTracker() {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {
        mCurrentActivity = activity;
        // A newly started activity cancels the background check scheduled by the previous pause.
        if (mPendingRunnable != null) {
            mHandler.removeCallbacks(mPendingRunnable);
        }
        // mInForeground keeps the event from repeating. Configuration changes such as rotation
        // never count as entering the foreground.
        if (!mInForeground && activity != null && !activity.isChangingConfigurations()) {
            mInForeground = true;
            mListener.notifyListeners(sForegroundEvent);
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {

        if (mPendingRunnable != null) {
            mHandler.removeCallbacks(mPendingRunnable);
        }
        // A stop checks at once, without the delay.
        dispatchBackground(activity);
    }

    @Override
    public final void onActivityResumed(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {

        // Rotation and other configuration changes do not schedule a background check.
        if (activity.isChangingConfigurations()) {
            return;
        }
        // A weak reference, so the delayed task does not keep the paused activity alive.
        WeakReference activityRef = new WeakReference(activity);
        mPendingRunnable = new TaskDispatcher(9, this, activityRef);
        mHandler.postDelayed(mPendingRunnable, INTERVAL);
    }


    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {

    }

    public final void dispatchBackground(Activity activity) {
        // Only the most recently started activity can send the app to the background. Stopping an
        // older one does nothing.
        if (mInForeground && (activity == mCurrentActivity) && activity != null && !activity.isChangingConfigurations()) {
            mInForeground = false;
            mListener.notifyListeners(sBackgroundEvent);
        }

    }

}
