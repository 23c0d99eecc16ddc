// Stand-in for Firebase Analytics (not served by the registry): keeps each event it is given and
// writes it to the log; nothing is sent anywhere.
package com.google.firebase.analytics;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private final List<Pair<String, Bundle>> logged = new ArrayList<>();

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_NAME = "screen_name";
        public static final String SCREEN_CLASS = "screen_class";
    }

    private FirebaseAnalytics() {}

    /** The process's one instance, as the default Firebase app gives it. */
    public static FirebaseAnalytics getInstance() { return INSTANCE; }

    public synchronized void logEvent(String name, Bundle params) {
        // Every name is kept here; Firebase Analytics checks event names and parameters and drops
        // ones that break its limits.
        logged.add(Pair.create(name, params));
        Log.i("FirebaseAnalytics", name + " " + params);
    }

    /** The events logged so far, oldest first. */
    public synchronized List<Pair<String, Bundle>> logged() { return new ArrayList<>(logged); }
}
