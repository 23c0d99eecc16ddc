/*
 * Fetches the web ad page for a marker in the background, then handles the result on the main
 * thread. A missing page or an error page reports an error to the callback and logs a network or
 * content error event. Otherwise the task logs a view event, passes the metadata to any registered
 * content callback, and then either runs the page's immediate action or opens BrilanexAdActivity
 * with the page JSON. The callback and host come from the constructor, and the fetched page is
 * passed along through the shared WebAdRequest.
 */
package com.brilanex.app_sdk.data;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.brilanex.app_sdk.activities.BrilanexAdActivity;
import com.brilanex.app_sdk.data.cms_objects.WebAdAction;
import com.brilanex.app_sdk.data.cms_objects.WebAdPage;
import com.brilanex.app_sdk.data.plugins.ActionSetActionHandler;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.sdk.Brilanex;
import com.brilanex.sdk.BrilanexEventCallback;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.camera.ScannerModeCallback;
import app.events.EventsCollector;
import network.NetworkClient;
import marker.MarkerData;
import network.ResponseBuffer;
import network.ServerUrls;

/**
 * Fetches the page for a marker in the background. On the main thread it then logs events and
 * either runs an immediate action or opens BrilanexAdActivity.
 */
public final class WebAdTask extends AsyncTask<Void, Void, Void> {

    public final ResponseBuffer response = new ResponseBuffer();

    public final ActivityHostWrapper host;
    public final WebAdRequest request;
    /**
     * When the constructor gets a null callback, this default is kept.
     */
    public ResultCallback callback = new ScannerModeCallback(2);

    public WebAdTask(WebAdRequest request, ActivityHostWrapper host, ResultCallback callback) {
        this.request = request;
        this.host = host;
        if (callback != null) this.callback = callback;
    }

    @Override
    public final Void doInBackground(Void... params) {

        // The placeholders are filled in order, each value encoded: marker value, application key,
        // custom label, app user id.
        final String str = ServerUrls.getBaseUrl().concat("/rest/api/v1/content/marker/%1$s?appKey=%2$s&customLabel=%3$s&appUserId=%4$s");
        // Each value is URL-encoded, so a marker code or label with spaces or '&' cannot break the
        // query.
        final String url = String.format(str,
              Uri.encode(request.getMarkerValue()),
              Uri.encode(ScannerPreferences.getInstance().getApplicationKey()),
              Uri.encode(Brilanex.getInstance().customAdLabel),
              Uri.encode(Brilanex.getInstance().getAppUserId()));
        try {
            NetworkClient.fetch(response, url);
            // Any failure here, network or parsing, is only logged. The page then stays null, and
            // onPostExecute treats that as a network error.
            request.page = NetworkClient.getGson().fromJson(response.body, WebAdPage.class);
            // The raw body is stored only when parsing succeeded, because pageJson is later passed
            // on as the page the activity shows.
            request.pageJson = response.body;
        } catch (Throwable e) {
            Log.e("Brilanex", "WebAdTask doInBackground error", e);
        }

        return null;
    }





    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);

        final WebAdPage webAdPag = request.page;

        final ResultCallback cb = this.callback;

        // check if data in web ad page is error
        if (webAdPag == null || webAdPag.metadata == null
              || ("Error".equalsIgnoreCase(webAdPag.metadata.campaignName)
              && "Error".equalsIgnoreCase(webAdPag.metadata.contentName)
              && "Error".equalsIgnoreCase(webAdPag.metadata.campaignGroupName))) {
            // A missing page or metadata counts as a network error, and metadata whose three names
            // are all "Error" counts as a content error; each is logged as such, and nothing opens.
            Log.e("Brilanex", "webAdPag Error or empty webAdPage.metadata");
            // The callback hears about the error before the event is logged, and it gets the same
            // error whether the failure came from the network or from the content.
            cb.onResult(null, new Error("Error - data not found"));

            // A null page or null metadata means nothing usable came back. An all-"Error" page did
            // arrive, so it falls through to the content error event below.
            if (webAdPag == null || webAdPag.metadata == null) {
                EventsCollector collector = EventsCollector.getInstance();
                String markerValue = request.getMarkerValue();
                try {
                    HashMap<String, Object> params = new HashMap<>();
                    if (markerValue != null && !markerValue.isEmpty()) {
                        params.put("MarkerValue", markerValue);
                    }
                    collector.sendEvent("ErrorMarkerNetworkConnection", params);
                } catch (Exception e) {
                    Log.e("LogEventsCollector", "Error in LogEventsCollector.ErrorMarkerNetworkConnection", e);
                }
                return;
            }
            EventsCollector collector = EventsCollector.getInstance();
            String markerValue = request.getMarkerValue();
            try {
                HashMap<String, Object> params = new HashMap<>();
                if (markerValue != null && !markerValue.isEmpty()) {
                    params.put("MarkerValue", markerValue);
                }
                collector.sendEvent("ErrorMarkerContent", params);
            } catch (Exception e) {
                Log.e("LogEventsCollector", "Error in LogEventsCollector.ErrorMarkerContent", e);
            }
            return;
        }

        // report the content view, including the ad load time when known
        EventsCollector collector = EventsCollector.getInstance();
        // When event logging is off, the view event and the external event callback are both
        // skipped, but the content is still shown.
        if (collector.settings.isEventLoggingEnabled()) {
            try {
                Gson gson = new Gson();
                HashMap<String, Object> params = new HashMap<>();
                params.put("MarkerValue", request.getMarkerValue());
                // The JSON goes to the external event callback. It is built before metadata and
                // load time are added, so that callback receives only the marker value.
                String json = gson.toJson(params);
                WebAdPage page = request.page;
                if (page != null && page.metadata != null) {
                    params.putAll(EventsCollector.buildMetadata(request));
                }
                MarkerData timing = request.loadTiming;
                if (timing != null) {
                    // The load time is the time elapsed since the start. For example, a start 1500
                    // ms ago gives 1500, and a start time of 0 means unknown and is reported as 0.
                    params.put("BrilanexAdLoadTime", timing.startTime == 0L ? 0L : Calendar.getInstance().getTimeInMillis() - timing.startTime);
                }
                collector.sendEvent("ViewContent", params);
                BrilanexEventCallback eventCallback = collector.eventCallback;
                if (eventCallback != null) {
                    eventCallback.onBrilanexEvent("ViewContent", json);
                }
            } catch (Exception e) {
                Log.e("LogEventsCollector", "Error in LogEventsCollector.ViewContent", e);
            }
        }


        if (webAdPag.metadata.contentType != null) {
            if (Brilanex.getInstance().getBrilanexMarkerContentCallback() != null) {

                try {
                    // The metadata object is parsed again from the raw JSON so the callback gets
                    // every field, including fields the WebAdPage class does not map. A parse
                    // failure skips the callback silently.
                    final JSONObject jsonObject = new JSONObject(this.request.pageJson).getJSONObject("metadata");
                    Brilanex.getInstance().getBrilanexMarkerContentCallback().onMarkerContent(request.getMarkerValue(), jsonObject);
                } catch (JSONException e) {
                    // do nothing
                }
            }
        }

        // check for "IMMEDIATE_ACTION" content type
        if (webAdPag.metadata.contentType != null && webAdPag.metadata.contentType.equalsIgnoreCase("IMMEDIATE_ACTION")) {
            ActionSetActionHandler actionHandler = new ActionSetActionHandler();
            try {
                WebAdAction[] actions = webAdPag.pages[0].actions;
                // Only the first action of the first page runs. When it is handled, the task
                // returns without calling the callback. When there are no actions, the handler
                // returns false, or an exception is thrown (for example because there are no
                // pages), no activity opens, and the callback still gets success below.
                if (actions.length > 0 && actionHandler.handleAction(host, actions[0], request)) {
                    return;
                }
            } catch (Throwable e) {
                Log.e("Brilanex", "Failed to handle IMMEDIATE_ACTION", e);
            }
        } else {
            // Any content type other than IMMEDIATE_ACTION opens the ad activity, including a null
            // content type. The comparison ignores case.
            Intent intent = new Intent(host.activity, BrilanexAdActivity.class);
            intent.putExtra("markerId", this.request.getMarkerValue());
            intent.putExtra("isReplay", this.request.isReplay);
            intent.putExtra("webAdPage", request.pageJson);
            host.activity.startActivity(intent);
        }

        // A null error with null data tells the callback that the content was shown or that the
        // action branch ended without being handled.
        cb.onResult(null, null);
    }

}
