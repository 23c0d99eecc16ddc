/*
 * Drives an activity through pause and resume on Robolectric's paused main looper, advancing the
 * clock by set amounts. It checks when ActivityLifecycleTracker counts the app as in the
 * background, and that coming back starts a CMS version check. A local content server is started
 * before each test and stopped after it.
 */
package com.brilanex.app_sdk.activities;

import static com.valvotro.brilanex.BrilanexScannerActivityTest.awaitTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import com.brilanex.app_sdk.data.DataManager;
import com.brilanex.sdk.Brilanex;
import com.valvotro.brilanex.BrilanexScannerActivityTest;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTrackerTest {
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = BrilanexScannerActivityTest.startSdkServer();
    }

    @After
    public void stopServer() {
        BrilanexScannerActivityTest.stopSdkServer(server);
    }

    @Test
    public void comingToTheForegroundChecksForDataAndAPauseLongerThanTwoSecondsIsTheBackground() {
        Brilanex.init(RuntimeEnvironment.getApplication(), 0, null, null);
        // A non-zero CMS_VERSION_CHECK is the sign that a check has run.
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("SavedPrefsInfo", 0);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The check finishes off the main thread, so awaitTrue polls instead of relying on looper
        // idling; the data manager must also be back to Idle.
        awaitTrue(() -> saved.getLong("CMS_VERSION_CHECK", 0) != 0 && DataManager.getInstance().getState() == DataManager.State.Idle);
        ActivityLifecycleTracker tracker = ActivityLifecycleTracker.sInstance;

        // a short pause, as behind a dialog, stays in the foreground
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        screen.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(tracker.mInForeground);

        // Trace: a pause of 2000 ms is already enough to clear mInForeground.
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(tracker.mInForeground);
        // Removing the key makes the next write observable, because resuming from the background
        // must record a fresh check.
        saved.edit().remove("CMS_VERSION_CHECK").commit();
        screen.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        awaitTrue(() -> saved.getLong("CMS_VERSION_CHECK", 0) != 0);
        assertTrue(tracker.mInForeground);
    }
}
