/*
 * Holds a reference to the NotificationBuilder passed to its constructor, with no other state or
 * behaviour.
 */
package app.listener;

import app.camera.NotificationBuilder;

/**
 * Made by NotificationBuilder's no-argument constructor, which keeps it beside GlobalData; it
 * holds the builder that made it, and nothing more of it is used.
 */
public final class GlobalDataListener {
    public final NotificationBuilder builder;

    public GlobalDataListener(NotificationBuilder builder) {
        this.builder = builder;
    }
}
