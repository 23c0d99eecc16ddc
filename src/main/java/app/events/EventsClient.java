/*
 * Queues events as JSON objects and uploads them in batches. record runs on the log thread: it
 * adds an event with an increasing id to pending, then calls updateServer. updateServer snapshots
 * the whole queue into one JSON array and posts an EventUploader on the upload thread.
 * uploadInProgress lets only one upload run at a time. UploadCompletedTask later removes the
 * uploaded id range, frees the flag and calls updateServer again, so events recorded during an
 * upload go out in the next one. pending is shared between threads and is read and changed under
 * its own lock.
 */
package app.events;

import android.os.HandlerThread;
import android.util.Log;

import events.EventRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the SDK's events and uploads them in batches, as a JSON array, to the events collector at
 * endpointUrl. Events stay queued until an upload of them succeeds. The system property
 * "content.server" points the collector at the content server ("/events" on it).
 */
public final class EventsClient {
    public static final EventsClient eventsClient = new EventsClient();

    /**
     * Call timeout in milliseconds for the client built on the first upload; changing it has no
     * effect once httpClient exists.
     */
    public int timeout = 10_000;
    public OkHttpClient httpClient;
    public String endpointUrl;
    public final WorkerThread logWorker = new WorkerThread("logThread");
    public final WorkerThread uploadWorker = new WorkerThread("uploadThread");
    public final AtomicBoolean uploadInProgress = new AtomicBoolean(false);
    public boolean inForeground;
    public long lastEventTime;
    /**
     * Events not yet confirmed as uploaded, oldest first, guarded by their own monitor.
     */
    final List<JSONObject> pending = new ArrayList<>();
    /**
     * Ids start at 1 and go up by one per recorded event, so the first and last ids of a batch
     * bound every id in it.
     */
    long nextEventId = 1;

    EventsClient() {
        String server = System.getProperty("content.server");
        // Without the property endpointUrl stays null: canLog then reports false and updateServer
        // never starts an upload, though record still queues events.
        endpointUrl = server != null ? server + "/events" : null;
    }

    public void enqueue(Runnable runnable) {
        // The worker thread starts on first use, so nothing runs on it until something is
        // enqueued.
        logWorker.ensureStarted();
        logWorker.handler.post(runnable);
    }

    /**
     * An event can be logged only while the collector's URL is known.
     */
    public boolean canLog(String caller) {
        if (endpointUrl == null) {
            Log.e("com.events.api.EventsClient", "The events collector URL is not set before calling " + caller);
            return false;
        }
        return true;
    }

    public void send(EventRecord record) {
        // The record is itself the Runnable that runs on the log thread.
        enqueue(record);
    }

    /**
     * Runs on the log worker: adds the event to the queue and starts an upload.
     */
    public void record(String eventType, JSONObject properties, long timestamp) {
        try {
            JSONObject event = new JSONObject();
            // The id is taken at the first put, so a later failing put still uses up an id and the
            // event is not queued.
            event.put("event_id", nextEventId++);
            event.put("event_type", eventType);
            event.put("timestamp", timestamp);
            event.put("event_properties", properties != null ? properties : new JSONObject());
            synchronized (pending) {
                pending.add(event);
            }
            lastEventTime = timestamp;
        } catch (JSONException e) {
            Log.e("com.events.api.EventsClient", "Failed to add event " + eventType, e);
        }
        updateServer();
    }

    /**
     * Starts one upload of the queued events unless one is running.
     */
    public void updateServer() {
        JSONArray batch = new JSONArray();
        long start;
        long end;
        synchronized (pending) {
            // compareAndSet both tests and claims the single upload slot; an empty queue or a
            // missing URL returns before claiming it.
            if (pending.isEmpty() || endpointUrl == null || !uploadInProgress.compareAndSet(false, true)) {
                return;
            }
            for (JSONObject event : pending) {
                batch.put(event);
            }
            // For example, pending ids 4, 5 and 6 give start 4 and end 6, and UploadCompletedTask
            // removes exactly that range, keeping ids recorded meanwhile.
            start = pending.get(0).optLong("event_id");
            end = pending.get(pending.size() - 1).optLong("event_id");
        }
        // The HTTP client is built lazily on the first upload, using the timeout in effect at that
        // moment.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().callTimeout(timeout, TimeUnit.MILLISECONDS).build();
        }
        uploadWorker.ensureStarted();
        uploadWorker.handler.post(new EventUploader(this, batch.toString(), start, end));
    }

    public static void closeQuietly(Response response) {
        if (response != null) {
            try {
                response.close();
            } catch (Exception e) {
                // nothing left to do with it
            }
        }
    }

    /**
     * A background thread with a handler, started on first use.
     */
    public static final class WorkerThread extends HandlerThread {
        public android.os.Handler handler;

        WorkerThread(String name) {
            super(name);
        }

        /**
         * synchronized so two threads calling at once start the thread only once; getLooper blocks
         * until the started thread has its looper.
         */
        public synchronized void ensureStarted() {
            if (handler == null) {
                start();
                handler = new android.os.Handler(getLooper());
            }
        }
    }
}
