/*
 * Keeps one shared cache of application CMS data, keyed by app id, which init fills first from
 * disk and then from the content server on a worker thread. Marker and app-data lookups branch on
 * the configured CMS type. Online types hand the work to query tasks on new threads, while offline
 * types answer from the in-memory map and fall back to a request task. fetchApplicationData and
 * fetchMarkerFromServer do blocking fetches through NetworkClient, and parseApplicationData builds
 * per-marker sets from the response and reconciles recent scans. checkServerForDataUpdate reruns
 * init only when the manager is Idle and the stored interval has passed; mState and mSyncObj let
 * other threads observe that phase and wait for its end.
 */
package com.brilanex.app_sdk.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.data.cms_objects.ActionSet;
import com.brilanex.app_sdk.data.cms_objects.AppPlugMarker;
import com.brilanex.app_sdk.data.cms_objects.ApplicationData;
import com.brilanex.app_sdk.data.cms_objects.Enums;
import com.brilanex.app_sdk.data.cms_objects.MarkerSet;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.model.MessageEvents;
import com.brilanex.sdk.Brilanex;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;
import network.ResponseBuffer;
import network.NetworkClient;
import prefs.PrefsWriter;
import tasks.MarkerQueryTask;

/** <h1>The main controller for downloading and displaying data</h1>
 */
public class DataManager extends PersistentObject<DataManager> {

    public static final int StandardScreenWidth = 320;
    public static final int StandardScreenHeight = 568;

    /**
     * Idle holds between runs; init moves through LoadingFromDisk and, when server updates are on,
     * FetchingFromServer, then returns to Idle. checkServerForDataUpdate starts a run only from
     * Idle.
     */
    public enum State {
        Idle,
        LoadingFromDisk,
        FetchingFromServer,
    }

    private static final long serialVersionUID = -4935048881733630714L;
    private static final String TAG = "DataManager";
    private static DataManager mInstance = null;
    /**
     * When false, init only loads from disk and skips the server fetch and timestamp, and
     * checkServerForDataUpdate returns at once.
     */
    private boolean mServerDataUpdateEnabled = true;
    /**
     * Transient, so it is not persisted with the data. init sets Idle and calls notifyAll while
     * holding it, so a thread waiting on this object sees Idle when it wakes.
     */
    final transient Object mSyncObj = new Object();

    transient Placeholder mMissingImagesLoader;
    private static final int GET_MARKER_RETRIES = 0;
    /**
     * Read and written only through the synchronized getState and setState, because the worker
     * thread changes it while callers poll it.
     */
    private State mState = State.Idle;
    public transient GlobalData mGlobalData;
    public transient ScannerPreferences mSettingsHelper;

    // keys if data map: appID,
    HashMap<String, ApplicationData> mData = new HashMap<>();


    /**
     * Loads the data kept on disk, then (with server updates on) fetches the application's data
     * from the server, on a worker thread; readers waiting for the data are woken at the end.
     */
    public void init() {
        // Set before the thread starts, so a checkServerForDataUpdate call made right after init
        // already sees a non-Idle state and does not start a second run.
        setState(State.LoadingFromDisk);
        new Thread(() -> {
            load();
            if (mServerDataUpdateEnabled) {
                setState(State.FetchingFromServer);
                try {
                    // fetchApplicationData also stores the result in mData, which is why save()
                    // comes right after it.
                    fetchApplicationData(mSettingsHelper.getApplicationContextId());
                    save();
                    sendDataUpdateStatus("Data updated");
                } catch (Exception e) {
                    Log.e(TAG, "Error fetching the application data", e);
                    sendDataUpdateStatus("Data update failed");
                }
                // The check time is written after both success and failure, so
                // checkServerForDataUpdate waits a full interval even after a failed fetch.
                mSettingsHelper.context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE).edit()
                        .putLong("CMS_VERSION_CHECK", Calendar.getInstance().getTimeInMillis()).apply();
            }
            // Idle is set inside the same lock as notifyAll, so a waiter that checks the state
            // under mSyncObj cannot miss the wake-up.
            synchronized (mSyncObj) {
                setState(State.Idle);
                mSyncObj.notifyAll();
            }
        }).start();
    }


    private Gson getGson()
    {
        return NetworkClient.getGson();
    }

    /**
     * Lazily creates the singleton; GlobalData.getInstance throws unless GlobalData.create has
     * already run, so that must happen first. mInstance is assigned before any nested call, so the
     * inner getInstance() returns this same object.
     */
    public static DataManager getInstance() {
        if (null == mInstance) {
            mInstance = new DataManager();
            mInstance.setState(State.Idle);

            mInstance.mGlobalData = GlobalData.getInstance();
            mInstance.mSettingsHelper = ScannerPreferences.getInstance();

            DataManager manager = mInstance;
            Placeholder missingImagesLoader = new Placeholder();
            new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false).considerExifParams(true)
                    .resetViewBeforeLoading(false).build();
            getInstance();
            ScannerPreferences.getInstance();
            manager.mMissingImagesLoader = missingImagesLoader;

            // Started last because the worker thread reads mSettingsHelper, which must already be
            // set.
            mInstance.init();
        }
        return mInstance;
    }

    /**
     * Takes over the other manager's map reference, so both instances share one map afterwards; a
     * null argument leaves the data unchanged.
     */
    @Override
    public void copy(DataManager manager) {
        if (manager == null) {
            return;
        }
        mData = manager.mData;
    }

    public boolean isEmpty() { return mData.size() == 0;   }

    /**
     * Empties the data map and both ImageLoader caches before saving, so isCached reports false
     * for every url afterwards.
     */
    public void clear() {
        synchronized (mMissingImagesLoader)
        {
        }
        mData.clear();
        ImageLoader.getInstance().getDiskCache().clear();
        ImageLoader.getInstance().getMemoryCache().clear();
        save();
    }

    /**
     * Goes through the singleton and wraps the caller's callback with the host in a
     * MarkerResultCallback.
     */
    public void getAppPlugMarker(final String id,final String host,final ResultCallback callback)
    {
        DataManager.getInstance().getMarker(id,new MarkerResultCallback(0,host,callback));
    }

    /**
     * Chooses the path by CMS type: the online path queries the marker directly, the offline path
     * reads it out of the whole application data.
     */
    public void getMarker(String id,ResultCallback callback)
    {
        if (!mSettingsHelper.getCmsType().isOffline()) {
            getMarkerOnline(id,callback);
        }
        else {
            getMarkerOffline(id,callback);
        }
    }

    /**
     * Loads the application data for the configured app, and the MarkerCallback receives it
     * together with the marker id and this manager.
     */
    private void getMarkerOffline(String marker, ResultCallback callback)
    {
        String app = mSettingsHelper.getApplicationContextId();
        // A null or empty app id is reported at once on the calling thread as onResult(null,
        // Error), with no thread started.
        if(app==null || app.length()==0)
        {
            callback.onResult(null,new Error("Illegal app id "+app +". Please check settings"));
            return;
        }

        getAppData(app,new MarkerCallback(callback,this,marker));
    }

    /**
     * Uses the same app-data lookup as getiAdImageMarkers; only the second MarkerListCallback
     * argument differs, 0 here and 1 there.
     */
    public void getMarkersList(ResultCallback callback)
    {
        String app = mSettingsHelper.getApplicationContextId();
        if(app==null || app.length()==0)
        {
            callback.onResult(null,new Error("Illegal app id "+app +". Please check settings"));
            return;
        }
        getAppData(app,new MarkerListCallback(callback,0));

    }

    public void getiAdImageMarkers(ResultCallback callback)
    {
        String app = mSettingsHelper.getApplicationContextId();
        if(app==null || app.length()==0)
        {
            callback.onResult(null,new Error("Illegal app id "+app +". Please check settings"));
            return;
        }
        getAppData(app,new MarkerListCallback(callback,1));
    }

    /**
     * Will call asynchronously with the result.
     */
    private void getMarkerOnline(String value, ResultCallback callback)
    {
        String app = mSettingsHelper.getApplicationContextId();
        if(app==null || app.length()==0)
        {
            callback.onResult(null,new Error("Illegal app id "+app +". Please check settings"));
            return;
        }

        // Each query runs on its own new thread, so the callback arrives off the calling thread.
        Thread queryTask = new Thread(new MarkerQueryTask(callback, this, value));
        queryTask.start();
    }


    private void getAppData(String key, ResultCallback callback)
    {
        if (!mSettingsHelper.getCmsType().isOffline()) {
            getAppDataOnline(key,callback);
        }
        else
            getAppDataOffline(key,callback);
    }

    /**
     * Fetches the marker through the singleton and passes the app id and replacement marker to a
     * MarkerCallback.
     */
    public void replaceAppPlugMarker(String id,String appId,AppPlugMarker replace,ResultCallback callback)
    {
        getInstance().getMarker(id,new MarkerCallback(appId,replace,callback));
    }


    /**
     * A cached entry answers synchronously on the caller's thread; only a miss starts a
     * DataRequestTask on a new thread.
     */
    private void getAppDataOffline(String key, ResultCallback callback) {
        ApplicationData tmp = mData.get(key);
        if (tmp != null) {
            callback.onResult(tmp, null);
        } else {

            Thread t = new Thread(new DataRequestTask(callback, this, key));
            t.start();
        }
    }

    /**
     * Always starts a query thread, even when mData already holds this app.
     */
    private void getAppDataOnline(String AppID,ResultCallback callback)
    {
        Thread loadThread = new Thread(new tasks.AppDataQueryTask(callback, this, AppID));
        loadThread.start();
    }

    /**
     * Locks on the instance itself, not on mSyncObj, so state reads never wait for a waiter on
     * mSyncObj.
     */
    private synchronized void setState(State value) {
        mState = value;
    }

    public synchronized State getState() { return mState; }

    /**
     * Never throws: any failure is logged, raised through Brilanex with R.string.brilanex_error_general,
     * and returns null.
     */
    /**
     * Fetches the application's CMS data and keeps it; throws when the server can't give it.
     */
    public ApplicationData fetchApplicationData(String appId) throws Exception {
        ResponseBuffer out = new ResponseBuffer();
        NetworkClient.fetch(out, String.format("https://content.markers.example/%1$s/applicationData.json", appId));
        // A transport error becomes an exception, so nothing is stored; init catches it and
        // reports "Data update failed".
        if (out.error != null) {
            throw new Exception(out.error);
        }
        ApplicationData data = parseApplicationData(out);
        // Replaces any earlier entry for this app id.
        mData.put(appId, data);
        return data;
    }

    /**
     * Returns null after any failure, having raised R.string.brilanex_error_general through
     * Brilanex and logged it; it also returns null when the response has no MarkerID.
     */
    public MarkerSet fetchMarkerFromServer(String markerNumber) {
        NetworkClient client = NetworkClient.instance;
        MarkerSet appMarkersSet = null;
        ResponseBuffer out = new ResponseBuffer();
        try {
            String appId = mSettingsHelper.getApplicationContextId();
            if(appId == null || appId.length()==0)
                throw new Exception("Fetching data skipped.  AppID =  "+appId);

            SharedPreferences prefs = mSettingsHelper.context.getSharedPreferences("Persistent_preferences", Context.MODE_PRIVATE);
            // A missing token reads as an empty string, which leaves the AppToken parameter out
            // below.
            String appToken = prefs.getString("Application_Token", "");

            String urlStr;
            // S3 puts the token where other types put the app id. Other types also add query
            // parameters: app id 12, marker 7 and an empty token give a path ending in
            // 12/marker7/markerContent.json?MarkerID=7.
            if(mSettingsHelper.getCmsType().isS3()) {
                urlStr = String.format("https://content.markers.example/%1$s/marker%2$s/markerContent.json", appToken, markerNumber);
            } else {
                urlStr = String.format("https://content.markers.example/%1$s/marker%2$s/markerContent.json", appId, markerNumber) +
                        "?MarkerID=" +
                        markerNumber + (appToken != null && appToken.length() > 0 ? "&AppToken=" + appToken : "");
            }

            client.fetch(out, urlStr);

            // This error body is matched whole and ignoring case; any other error text goes on to
            // parsing and fails there.
            if(out.body!=null && out.body.equalsIgnoreCase("{\"error\":\"Invalid Application Token\"}"))
                throw new Exception("Invalid Application Token");
            // Parsing into a JSONObject first makes a non-JSON body throw here, and RawData keeps
            // this re-serialized form rather than the raw body.
            String data = new JSONObject(out.body).toString();

            AppPlugMarker tempAppPlugMarker = getGson().fromJson(out.body, AppPlugMarker.class);
            tempAppPlugMarker.RawData = data;
            // A set is built only for a non-empty MarkerID; otherwise the method returns null
            // without raising an error.
            if ( tempAppPlugMarker.MarkerID != null && tempAppPlugMarker.MarkerID.length() > 0) {
                appMarkersSet = new MarkerSet();
                appMarkersSet.AppPlugMarkers = new AppPlugMarker[1];
                appMarkersSet.AppPlugMarkers[0] = tempAppPlugMarker;
            }

            //Save loaded marker s online for offline
            if(mSettingsHelper.getCmsType().isOffline() && !tempAppPlugMarker.isBrilanexMeMarker()) //check if offline
            {
                // Only caches into app data that is already loaded; BrilanexMe markers and online CMS
                // types are not cached.
                ApplicationData appData = mData.get(appId);
                if(appData != null && appMarkersSet!=null)
                {
                    //save it
                    appData.AppMarkersSet.put(markerNumber,appMarkersSet);
                }
            }
        } catch (Exception e) {
            Brilanex.getInstance().raiseError(R.string.brilanex_error_general, false);
            Log.e(TAG, "Error fetchMarkerFromServer("+markerNumber+") ", e);
        }
        return appMarkersSet;
    }

    /**
     * Expects a root object with an "app" member for the ApplicationData fields and
     * "marker"-prefixed members holding arrays of markers. Throws only when the root or "app"
     * cannot be read; errors in marker members are logged and skipped.
     */
    public ApplicationData parseApplicationData(ResponseBuffer out) throws Exception {
        ApplicationData ret;
        JSONObject jsRoot;
        JSONObject currentJsonAppRoot;
        try {
            jsRoot = new JSONObject(out.body);
            currentJsonAppRoot = jsRoot.getJSONObject("app");
        } catch (Exception e) {
            throw new Exception("Error: Failed to create json from server result");
        }
        Gson gson = getGson();
        ret = gson.fromJson(currentJsonAppRoot.toString(), ApplicationData.class);

        if (ret != null) {
            boolean recentScansUpdated = false;
            ret.RawData = out.body;
            JSONArray membersJsArray = jsRoot.names();
            // The capacity is only a sizing hint that counts every member except one; the map
            // grows if needed.
            ret.AppMarkersSet = new HashMap<>(membersJsArray.length() - 1);
            RecentScansContainer recentScansContainer = RecentScansContainer.getInstance();

            for (int i = 0; i < membersJsArray.length(); i++) {
                try {
                    String name = membersJsArray.getString(i);
                    if (name.startsWith("marker")) {
                        MarkerSet appMarkersSet = new MarkerSet();
                        // A marker member that is not an array fails this cast, and the outer
                        // catch skips just that member.
                        JSONArray jarr_test = (JSONArray) jsRoot.get(name);
                        appMarkersSet.AppPlugMarkers = new AppPlugMarker[jarr_test != null ? jarr_test.length() : 0];
                        try {
                            // parse the marker
                            for (int j = 0; j < appMarkersSet.AppPlugMarkers.length; j++) {
                                String jsAppMarker = jarr_test.getString(j);
                                appMarkersSet.AppPlugMarkers[j] = gson.fromJson(jsAppMarker, AppPlugMarker.class);
                                AppPlugMarker appPlugMarker = appMarkersSet.AppPlugMarkers[j];
                                appPlugMarker.RawData = jsAppMarker;
                                // compare recent-scans
                                RecentScansContainer.RecentScansAppPlugMarker scanned = recentScansContainer.getByID(appPlugMarker.AppPlugMarkerID);
                                // Reconciles a marker already in recent scans whose stored JSON
                                // differs from the new JSON and from any update already attached.
                                // When the first action set is InteractiveAd the new marker is
                                // attached as its update, otherwise the scan is removed; a marker
                                // with no first action set is left unchanged.
                                if (scanned != null && !jsAppMarker.equals(scanned.RawData )) {
                                    if (scanned.UpdatedMarker == null || !jsAppMarker.equals(scanned.UpdatedMarker.RawData)) {
                                        // found differences
                                        Log.d(TAG, "Found outdated marker RecentScansContainer markerIdKey=" + scanned.MarkerID);
                                        // can only handle Interactive Ad friendly!
                                        ActionSet actionSet = appPlugMarker.getActionSetByOrder(0);
                                        if (actionSet != null) {
                                            Enums.ActionSetType actionSetType = Enums.ActionSetType.get(actionSet.ActionSetType);
                                            if (actionSetType == Enums.ActionSetType.InteractiveAd) {
                                                scanned.UpdatedMarker = appPlugMarker;
                                            } else {
                                                recentScansContainer.remove(scanned);
                                            }
                                            recentScansUpdated = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // json is useless
                            Log.e(TAG, "Error parsing AppMarkersSet[" + i + "]", e);
                            // One bad element empties the whole set, but the set is still
                            // registered under its key below.
                            appMarkersSet.AppPlugMarkers = new AppPlugMarker[0];
                        }
                        // The key is the member name minus the prefix, for example "marker42"
                        // becomes "42".
                        String idOrdString = name.substring("marker".length());
                        ret.AppMarkersSet.put(idOrdString, appMarkersSet);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error loading only new data (for loop)", e);
                }
            }
            // Recent scans are written only when an entry was changed or removed.
            if (recentScansUpdated) {
                recentScansContainer.save();
            }
        }
        return ret;
    }

    public void checkServerForDataUpdate(boolean force) {

        if (!mServerDataUpdateEnabled) {
            Log.d(TAG, "checkServerForDataUpdate ignored since mServerDataUpdateEnabled == false");
            return;
        }

        if (getState() != State.Idle) {
            Log.d(TAG, "checkServerForDataUpdate ignored since it already running");
            return;
        }
        ScannerPreferences settings = ScannerPreferences.getInstance();
        SharedPreferences prefs = settings.context.getSharedPreferences("SavedPrefsInfo", Context.MODE_PRIVATE);
        // A missing timestamp reads as 0, so the first check always runs.
        long last_time = prefs.getLong("CMS_VERSION_CHECK", 0);
        long t_now = Calendar.getInstance().getTimeInMillis();
        int intervalInMin = 5;
        Application context = settings.context;
        try {
            String sIntervalMinutes = context.getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE)
                    .getString("CMS_version_check_interval", "5");
            intervalInMin = Integer.parseInt(sIntervalMinutes);
        } catch (Exception e) {
            e.printStackTrace();
            // An unparseable interval is rewritten as "5", and this run keeps the default of 5
            // minutes.
            PrefsWriter.putString(context, "Brilanex_preferences", "CMS_version_check_interval", "5");
        }
        // The interval in minutes is compared in milliseconds: with 5 minutes the threshold is
        // 300000 ms, so a check made 4 minutes ago is skipped unless force is set.
        if (force || t_now - last_time >= intervalInMin * 60 * 1000) {
            Log.d(TAG, "checkServerForDataUpdate started");
            init();
        } else {
            Log.d(TAG, "checkServerForDataUpdate ignored since it recently run");
        }
    }
    //-----------------------------
    //region Helpers
    //-----------------------------



    /**
     * Checks if the url is cached on disk
     */
    public boolean isCached(String urlStr)
    {
        File cached = findInCache(urlStr);
        return cached!=null;
    }

    /**
     * Checks if url is cached on disk, and returns the local file if found. Null otherwise.
     */
    public File findInCache(String urlValue) {

        // Only counts as a hit when the cache returns a file that still exists on disk.
        File file1 = ImageLoader.getInstance().getDiskCache().get(urlValue);
        return (file1 != null && file1.exists()) ? file1 : null;
    }

    /**
     * Send data update status message if the CMS_Load_Status shared pref value is true
     */
    public void sendDataUpdateStatus(String status) {
        // The flag defaults to false, so no status event is posted unless the preference is set.
        boolean is_loading = ScannerPreferences.getInstance().context
                .getSharedPreferences("Brilanex_preferences", Context.MODE_PRIVATE)
                .getBoolean("CMS_Load_Status", false);

        if (is_loading) {
            EventBus.getDefault().post(new MessageEvents.CmsDataLoadStatusListener(status));

        }
    }

    public void setServerDataUpdateEnabled(boolean enabled) {
        mServerDataUpdateEnabled = enabled;
    }

    public void loadMissingImages(MarkerSource src,ResultCallback callback)
    {
        // Starts a DataTask with this manager and the value 2 on a new thread.
        Thread relevant = new Thread(new DataTask(this,2));
        relevant.start();
    }


    //endregion

}
