/*
 * A Runnable that carries one lifecycle change. run copies its timestamp into the client and sets
 * inForeground true for kind 1 and false for any other kind.
 */
package app.events;

/**
 * An activity resume (kind 1) or pause (kind 0): the client records whether the app is in the
 * foreground and when it last was active.
 */
public final class LifecycleEvent implements Runnable {
    public final EventsClient client;
    public final long timestamp;
    public final int kind;

    public LifecycleEvent(EventsClient client, long timestamp, int kind) {
        this.client = client;
        this.timestamp = timestamp;
        this.kind = kind;
    }

    @Override
    public void run() {
        client.inForeground = kind == 1;
        client.lastEventTime = timestamp;
    }
}
