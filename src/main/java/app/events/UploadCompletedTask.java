/*
 * Runs after an upload succeeds. Under the pending lock it removes every event whose id lies in
 * start..end inclusive, keeping events recorded later. It then frees the upload slot and calls
 * updateServer to send the remainder. The flag must be cleared before that call, or updateServer
 * would return at once.
 */
package app.events;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Runs after a successful upload: drops the uploaded events (ids start..end), ends the upload and
 * uploads whatever was queued meanwhile.
 */
public final class UploadCompletedTask implements Runnable {
    public final EventsClient client;
    public final long start;
    public final long end;

    public UploadCompletedTask(EventsClient client, long start, long end) {
        this.client = client;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        synchronized (client.pending) {
            Iterator<JSONObject> events = client.pending.iterator();
            while (events.hasNext()) {
                long id = events.next().optLong("event_id");
                if (id >= start && id <= end) {
                    events.remove();
                }
            }
        }
        client.uploadInProgress.set(false);
        client.updateServer();
    }
}
