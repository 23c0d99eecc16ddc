/*
 * Captures an event's data when constructed so recording can happen later on another thread. run
 * passes only the type, the event properties and the caller's timestamp to client.record, so a
 * delay before run doesn't change the recorded time. userProperties and groups are held but not
 * passed on.
 */
package events;

import app.events.EventsClient;

import org.json.JSONObject;

/**
 * One event to log: its type, properties and time. Run on the client's log worker, it joins the
 * client's queue for upload.
 */
public final class EventRecord implements Runnable {
    public final EventsClient client;
    public final String eventType;
    public final JSONObject eventProperties;
    public final JSONObject userProperties;
    public final JSONObject groups;
    public final long timestamp;

    public EventRecord(EventsClient client, String eventType, JSONObject eventProperties, JSONObject userProperties,
                       JSONObject groups, long timestamp) {
        this.client = client;
        this.eventType = eventType;
        this.eventProperties = eventProperties;
        this.userProperties = userProperties;
        this.groups = groups;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        client.record(eventType, eventProperties, timestamp);
    }
}
