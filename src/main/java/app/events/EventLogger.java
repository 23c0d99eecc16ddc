/*
 * A stateless process-wide singleton, reachable only through INSTANCE.
 */
package app.events;

/**
 * The events client's logger, one for the process.
 */
public final class EventLogger {
    public static final EventLogger INSTANCE = new EventLogger();

    private EventLogger() {
    }
}
