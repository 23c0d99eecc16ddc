/*
 * Turns activity resume and pause callbacks into timestamped LifecycleEvent objects queued on the
 * EventsClient, while the other lifecycle callbacks do nothing. The client field must be assigned
 * before these callbacks fire. Until then, each resume or pause is logged as an error and dropped.
 */
package app.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Collects activity lifecycle events.
 */
public final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static final EventLogger logger = EventLogger.INSTANCE;
    public EventsClient client;

    @Override
    public void onActivityResumed(Activity activity) {
        // The field is copied into a local, so the null check and the enqueue use the same
        // reference even if the field is reassigned meanwhile.
        EventsClient client = this.client;
        if (client == null) {
            Log.e("com.events.api.Callbacks", "Need to initialize Callbacks with EventsClient instance");
            return;
        }

        // The event carries the wall-clock time in milliseconds at which the callback ran.
        long ts = System.currentTimeMillis();
        // 1 marks a resume
        client.enqueue(new LifecycleEvent(client, ts, 1));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        EventsClient client = this.client;
        if (client == null) {
            Log.e("com.events.api.Callbacks", "Need to initialize Callbacks with EventsClient instance");
            return;
        }

        long ts = System.currentTimeMillis();
        // 0 marks a pause
        client.enqueue(new LifecycleEvent(client, ts, 0));
    }

    /**
     * Creation, start, stop, save and destroy produce no events.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
