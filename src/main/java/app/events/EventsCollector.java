/*
 * Builds analytics events and passes them to the shared EventsClient. Callers get the lazily
 * created singleton from getInstance. logMarker stores the caller's properties on the instance and
 * then calls sendEvent. sendEvent adds default app and SDK fields, custom tags, the user id and
 * custom properties, copies everything into a JSONObject, and sends an EventRecord only when the
 * name is non-empty and the client allows logging. buildMetadata separately flattens a request's
 * page JSON "metadata" object into a map. Because properties lives on the instance, a direct
 * sendEvent call also carries the properties from the latest logMarker call.
 */
package app.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.data.WebAdRequest;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.sdk.Brilanex;
import com.brilanex.sdk.BrilanexEventCallback;

import events.EventRecord;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventsCollector {

    public static EventsCollector instance;
    public final ScannerPreferences settings;

    public Map properties = null;
    public BrilanexEventCallback eventCallback;

    public EventsCollector() {
        settings = ScannerPreferences.getInstance();
        // Every construction resets the timeout on the shared EventsClient to 10_000.
        EventsClient.eventsClient.timeout = 10_000;
    }

    /**
     * Creates the collector on the first call and returns that same object on later calls.
     */
    public static EventsCollector getInstance() {
        if (instance == null) {
            instance = new EventsCollector();
        }

        return instance;
    }

    /**
     * MarkerOrigin is put first, so a "MarkerOrigin" key inside the page metadata overwrites it.
     * For example, isReplay false with pageJson {"metadata":{"k":"v"}} gives {MarkerOrigin=Scan,
     * k=v}. If pageJson does not parse or has no "metadata" object, the exception is swallowed and
     * only the entries added before the failure are returned.
     */
    public static HashMap buildMetadata(WebAdRequest request) {
        HashMap metadata = new HashMap();
        metadata.put("MarkerOrigin", request.isReplay ? "Replay" : "Scan");

        try {
            JSONObject obj = new JSONObject(request.pageJson);
            JSONObject statisticsJson = obj.getJSONObject("metadata");
            Iterator<String> iter = statisticsJson.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                metadata.put(key, statisticsJson.getString(key));
            }
        } catch (JSONException ignore) {

        }

        return metadata;
    }

    /**
     * MarkerValue is added only for a non-empty marker. MarkerOrigin is "Replay" only when
     * eventName is exactly "ReplayMarker".
     */
    public final void logMarker(String marker, String eventName, Map properties) {
        try {
            HashMap data = new HashMap();

            if (marker != null && !marker.isEmpty()) {
                data.put("MarkerValue", marker);
            }

            // The null value drops out later, because putting null into a JSONObject removes the
            // key.
            data.put("MarkerName", null);
            data.put("MarkerOrigin", eventName.equals("ReplayMarker") ? "Replay" : "Scan");

            // Kept on the instance so that sendEvent can read it. It stays set for later events
            // until the next logMarker call.
            this.properties = properties;
            sendEvent(eventName, data);
        } catch (Exception ex) {
            Log.e("LogEventsCollector", "Error in LogEventsCollector.".concat(eventName), ex);
        }
    }

    public final void sendEvent(String name, HashMap data) {
        // add default params
        String orgUUID = null;
        // organization_uuid is read only in the non-native environment, and falls back to
        // "not-resolved" when it is not stored. Otherwise it stays null and is dropped in the JSON
        // copy.
        if (settings.isNonNativeAdEnv()) {
            SharedPreferences pref = settings.context.getSharedPreferences("Persistent_preferences", Context.MODE_PRIVATE);
            orgUUID = pref.getString("organization_uuid", "not-resolved");
        }

        data.put("appOrgUuid", orgUUID);
        data.put("AppKey", settings.isNonNativeAdEnv() ? settings.getApplicationKey() : ScannerPreferences.getInstance().getApplicationContextId());
        data.put("AppStoreID", GlobalData.getInstance().getContext().getPackageName());
        data.put("Event_name", name);
        data.put("Environment", settings.isNonNativeAdEnv() ? settings.getBrilanexAdEnv().getName() : "S3");
        data.put("SdkVersion", GlobalData.getInstance().getBrilanexSDKVersionName());
        data.put("AppVersion", GlobalData.getInstance().getHostingAppVersionName());
        data.put("AppBuild", GlobalData.getInstance().getHostingAppVersionCode());

        try {
            // A label string of "a,b" becomes ["a","b"]. The catch exists because the JSONArray
            // array constructor declares JSONException.
            String[] customAdsLabelsArray = Brilanex.getInstance().customAdLabel.split(",");
            data.put("customTags", new JSONArray(customAdsLabelsArray));
            data.put("appUserId", Brilanex.getInstance().getAppUserId());

            HashMap customPropertiesHashMap = new HashMap();

            if (this.properties != null) {
                customPropertiesHashMap.putAll(this.properties);
            }
            // userInfo is merged after the caller's properties, so a userInfo entry wins on a
            // shared key.
            if (Brilanex.getInstance().userInfo != null && Brilanex.getInstance().userInfo.size() > 0) {
                customPropertiesHashMap.putAll(Brilanex.getInstance().userInfo);
            }

            // customProperties is added only when at least one entry exists.
            if (customPropertiesHashMap.size() > 0) {
                JSONObject customProperties = new JSONObject(customPropertiesHashMap);
                data.put("customProperties", customProperties);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        JSONObject eventDetails = new JSONObject();
        // Each key is copied on its own, so one failing value is logged and skipped while the rest
        // are still sent.
        for (String key : (Set<String>) data.keySet()) {
            try {
                eventDetails.put(key, data.get(key));
            } catch (Exception ex) {
                Log.e("LogEventsCollector", "Error creating data for LogEventsCollector, name=\"" + name + "\"  key=\"" + key + "\"  value=\"" + data.get(key) + "\"", ex);
            }
        }

        EventsClient instance = EventsClient.eventsClient;

        // The timestamp is taken before the logging check and the JSON copy, so it marks when
        // sendEvent ran.
        long timestamp = System.currentTimeMillis();
        boolean canLog = false;
        // An empty or null name is only logged and nothing is sent. Otherwise EventsClient decides
        // through canLog.
        if (TextUtils.isEmpty(name)) {
            android.util.Log.e("com.events.api.EventsClient", "Argument eventType cannot be null or blank in logEvent()");
        } else {
            canLog = instance.canLog("logEvent()");
        }

        if (canLog) {
            JSONObject eventsJsonObject = eventDetails;

            JSONArray names = null;

            try {
                names = eventsJsonObject.names();
            } catch (ArrayIndexOutOfBoundsException ex) {
                String errorMessage = ex.toString();
                android.util.Log.e("com.events.api.Utils", errorMessage);
            }

            JSONArray jsonArray = names;
            // names() is null for an empty object, which gives zero keys and an empty copy.
            int numberOfKeys = jsonArray != null ? jsonArray.length() : 0;

            String[] keys = new String[numberOfKeys];
            int index = 0;

            while (index < numberOfKeys) {
                keys[index] = jsonArray.optString(index);
                ++index;
            }

            JSONObject results = null;

            try {
                // Copies only the listed keys, which here means all of them. If the copy throws,
                // results stays null and the record is sent with null details.
                results = new JSONObject(eventsJsonObject, keys);
            } catch (JSONException ex) {
                String errorMessage = ex.toString();
                android.util.Log.e("com.events.api.Utils", errorMessage);
            }

            instance.send(new EventRecord(instance, name, results, null, null, timestamp));
        }
    }
}
