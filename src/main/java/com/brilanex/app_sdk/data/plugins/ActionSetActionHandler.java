/*
 * Carries out CMS and web-ad actions for a scan host. Each handleAction overload maps the action's
 * numeric type through Enums.ActionID to a private helper. Helpers start an Android intent (call,
 * browser, calendar, navigation, contact), toggle media, finish the host, or pass an action-set ID
 * to the plugin given to setPlugin. The web-ad overload first reports an analytics event and
 * returns false for four of the types the CMS overload handles. True means the action was started
 * or deferred to a permission callback; most false results mean missing parameters, an unsupported
 * type or an activity that could not start.
 */
package com.brilanex.app_sdk.data.plugins;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brilanex.app_sdk.R;
import com.brilanex.app_sdk.activities.DialogFactory;
import com.brilanex.app_sdk.activities.ScanHost;
import com.brilanex.app_sdk.activities.WebViewActivity;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.MarkerCallback;
import com.brilanex.app_sdk.data.RecentScansContainer;
import com.brilanex.app_sdk.data.WebAdRequest;
import com.brilanex.app_sdk.data.cms_objects.ActionSetAction;
import com.brilanex.app_sdk.data.cms_objects.Enums;
import com.brilanex.app_sdk.data.cms_objects.WebAdAction;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.AudioController;
import com.brilanex.app_sdk.utils.videocache.HttpProxyCacheServer;
import com.brilanex.sdk.Brilanex;
import com.valvotro.brilanex.BrilanexScannerActivity;

import app.events.EventsCollector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import androidx.core.content.ContextCompat;

public class ActionSetActionHandler implements Serializable {
    /**
     * Built from the runtime class, so a subclass logs under its own name.
     */
    protected final String TAG = this.getClass().getName();
    /**
     * Used by LoadActionSet and ConditionalIAD to jump to another action set; while it is null
     * those actions load nothing.
     */
    private BasePlugin mPlugin;

    public ActionSetActionHandler() {
    }

    /**
     * Dispatches an action from a CMS action set and returns the helper's result. When the phone
     * action is deferred for CALL_PHONE, it returns true instead. Link, calendar and contact
     * failures also raise a user-facing error through Brilanex.
     */
    public boolean handleAction(ScanHost scanHost, ActionSetAction actionSetAction) {
        boolean result = false;
        // A type this SDK doesn't know has no constant to switch on; it is left as the default
        // case below leaves one.
        if (Enums.ActionID.get(actionSetAction.ActionID) == null) {
            Log.e(this.TAG, "ActionSetActionHandler Error: action = unknown, action.ActionID=" + actionSetAction.ActionID);
            return false;
        }
        switch(Enums.ActionID.get(actionSetAction.ActionID)) {
        case Phone:
            Log.d(this.TAG, "action = Phone");
            // With the permission already granted the call starts now; otherwise the request
            // carries a MarkerCallback holding this handler, the host and the action, and true is
            // returned before any call is placed.
            if (ContextCompat.checkSelfPermission(scanHost.getActivity(), "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
                return this.Phone(scanHost, actionSetAction.paramsValues);
            }
            scanHost.requestPermission("android.permission.CALL_PHONE", new MarkerCallback(this, scanHost, actionSetAction));
            return true;
        case WWW_Link:
            Log.d(this.TAG, "action = WWW_Link");
            result = this.WWW_Link(scanHost, actionSetAction.paramsValues, true);
            if (!result) {
                Brilanex.getInstance().raiseError(R.string.error_open_link_action, false);
            }

            return result;
        case ReturnToCamera:
            Log.d(this.TAG, "action = ReturnToCamera");
            result = this.ReturnToCamera(scanHost, actionSetAction);
            return result;
        case AddToCalendar:
            Log.d(this.TAG, "action = AddToCalendar");
            result = this.AddToCalendar(scanHost, actionSetAction.paramsValues);
            if (!result) {
                Brilanex.getInstance().raiseError(R.string.error_add_calendar, false);
            }

            return result;
        case NavigateToAddress:
            Log.d(this.TAG, "action = NavigateToAddress");
            result = this.NavigateToAddress(scanHost, actionSetAction.paramsValues);
            return result;
        case GoBackToPreviousInteractiveAd:
            Log.d(this.TAG, "action = GoBackToPreviousInteractiveAd");
            return this.GoBackToPreviousInteractiveAd(scanHost, actionSetAction);
        case Data:
            Log.d(this.TAG, "action = Data");
            return this.dataContent(actionSetAction.paramsValues);
        case LoadActionSet:
            Log.d(this.TAG, "action = LoadActionSet");
            result = this.LoadActionSet(scanHost, actionSetAction);
            return result;
        case mediaURL:
            Log.d(this.TAG, "action = mediaURL");
            result = this.togglePlayMediaUrl(scanHost, actionSetAction);
            return result;
        case AddContact:
            Log.d(this.TAG, "action = AddContact");
            result = this.addContact(scanHost, actionSetAction.paramsValues);
            if (!result) {
                Brilanex.getInstance().raiseError(R.string.error_add_contact, false);
            }

            return result;
        case ConditionalIAD:
            Log.d(this.TAG, "action = ConditionalIAD");
            return this.ConditionalIAD(scanHost, actionSetAction);
        // Reached only for a type that Enums.ActionID knows but this switch does not list.
        default:
            Log.e(this.TAG, "ActionSetActionHandler Error: action = unknown, action.ActionID=" + actionSetAction.ActionID);
            return false;
        }
    }

    /**
     * Dispatches an action from a web ad. When event logging is enabled it first sends a
     * BrilanexAdAction event, and any exception there is logged and swallowed so the action itself
     * still runs.
     */
    public boolean handleAction(ScanHost scanHost, WebAdAction webAdAction, WebAdRequest webAdRequest) {
        EventsCollector logEventsCollector = EventsCollector.getInstance();
        boolean result;
        if(logEventsCollector.settings.isEventLoggingEnabled()) {
            try {
                Gson gson = new Gson();
                // Event payload: MarkerValue always, then ActionType, Parameters (params wrapped
                // as a JSONObject), destination and usage when present, and page metadata from
                // EventsCollector.buildMetadata when the page has it.
                HashMap map = new HashMap();
                map.put("MarkerValue", webAdRequest.getMarkerValue());
                String jsonData = gson.toJson(map);
                if(webAdAction != null) {
                    map.put("ActionType", webAdAction.actionType);
                    if(webAdAction.params != null) {
                        map.put("Parameters", new JSONObject(webAdAction.params));
                    }

                    jsonData = gson.toJson(map);
                    String value = webAdAction.destination;
                    if(value != null) {
                        map.put("event_action_destination", value);
                    }

                    value = webAdAction.usage;
                    if(value != null) {
                        map.put("event_action_usage", value);
                    }
                }

                if(webAdRequest.page != null && webAdRequest.page.metadata != null) {
                    map.putAll(EventsCollector.buildMetadata(webAdRequest));
                }

                // The map goes to sendEvent; the optional event callback receives a JSON string
                // serialized from the map.
                logEventsCollector.sendEvent("BrilanexAdAction", map);
                if(logEventsCollector.eventCallback != null) {
                    logEventsCollector.eventCallback.onBrilanexEvent("BrilanexAdAction", jsonData);
                }
            } catch (Exception e) {
                Log.e("LogEventsCollector", "Error in LogEventsCollector.BrilanexAdAction", e);
            }
        }

        // The event above has already been sent even when this lookup rejects the type.
        if (Enums.ActionID.get(webAdAction.actionType) == null) {
            Log.e(this.TAG, "ActionSetActionHandler Error: action = unknown, webAdAction.actionType=" + webAdAction.actionType);
            return false;
        }
        switch(Enums.ActionID.get(webAdAction.actionType)) {
        case Phone:
            Log.d(this.TAG, "action = Phone");
            if (ContextCompat.checkSelfPermission(scanHost.getActivity(), "android.permission.CALL_PHONE") == PackageManager.PERMISSION_GRANTED) {
                return this.Phone(scanHost, webAdAction.params);
            }
            // Same deferral as the CMS path, but a PhonePermissionCallback is given the web-ad
            // action and request instead of a MarkerCallback.
            scanHost.requestPermission("android.permission.CALL_PHONE", new PhonePermissionCallback(this, scanHost, webAdAction, webAdRequest));
            return true;
        case WWW_Link:
            Log.d(this.TAG, "action = WWW_Link");
            result = this.WWW_Link(scanHost, webAdAction.params, true);
            if (!result) {
                Brilanex.getInstance().raiseError(R.string.error_open_link_action, false);
            }

            return result;
        case ReturnToCamera:
            Log.d(this.TAG, "action = ReturnToCamera");
            // The CMS path starts the scanner activity; a web ad returns to the camera by
            // simulating a back press on the host instead.
            scanHost.getActivity().onBackPressed();
            return true;
        case AddToCalendar:
            Log.d(this.TAG, "action = AddToCalendar");
            result = this.AddToCalendar(scanHost, webAdAction.params);
            if (!result) {
                Brilanex.getInstance().raiseError(R.string.error_add_calendar, false);
            }

            return result;
        case NavigateToAddress:
            Log.d(this.TAG, "action = NavigateToAddress");
            result = this.NavigateToAddress(scanHost, webAdAction.params);
            return result;
        // Previous-ad, action-set, media and conditional actions take an ActionSetAction, so for
        // web ads they only log and return false.
        case GoBackToPreviousInteractiveAd:
            Log.d(this.TAG, "action = GoBackToPreviousInteractiveAd");
            return false;
        case Data:
            Log.d(this.TAG, "action = Data");
            return this.dataContent(webAdAction.params);
        case LoadActionSet:
            Log.d(this.TAG, "action = LoadActionSet");
            return false;
        case mediaURL:
            Log.d(this.TAG, "action = mediaURL");
            return false;
        case AddContact:
            Log.d(this.TAG, "action = AddContact");
            result = this.addContact(scanHost, webAdAction.params);
            if (!result) {
                Brilanex.getInstance().raiseError(R.string.error_add_contact, false);
            }

            return result;
        case ConditionalIAD:
            Log.d(this.TAG, "action = ConditionalIAD");
            return false;
        default:
            Log.e(this.TAG, "ActionSetActionHandler Error: action = unknown, webAdAction.actionType=" + webAdAction.actionType);
            return false;
        }
    }

    /**
     * Builds an ACTION_INSERT intent on CalendarContract.Events and starts it. The title comes
     * from EventTitle, falling back to title, and eventType defaults to timeRange. Reading errors
     * are logged, and the intent is still sent with whatever was read, so a null map opens an
     * empty event form and returns true. Only a failed startActivity returns false.
     */
    private boolean AddToCalendar(ScanHost scanHost, Map<String, Object> paramsValues) {
        long eventTimeStart = 0L;
        long eventTimeEnd = 0L;
        long eventDate = 0L;
        String eventType = "timeRange";
        String eventTitle = null;
        String eventAddress = null;

        boolean result;
        try {
            Object obj = paramsValues.get("EventTitle");
            if(obj == null) {
                obj = paramsValues.get("title");
            }

            if(obj != null) {
                eventTitle = obj.toString();
            }

            obj = paramsValues.get("address");
            if(obj != null) {
                eventAddress = obj.toString();
            }

            // getLong yields 0 for a missing or unparsable value, and every time below is used
            // only when greater than 0.
            eventDate = this.getLong(paramsValues.get("date"));
            obj = paramsValues.get("eventType");
            if(obj != null) {
                eventType = obj.toString();
            }

            obj = paramsValues.get("time");
            if(obj != null) {
                try {
                    // time must be a map with start and end; anything else is caught here so that
                    // title, address, date and eventType still apply.
                    eventTimeStart = this.getLong(((Map)obj).get("start"));
                    eventTimeEnd = this.getLong(((Map)obj).get("end"));
                } catch (Exception e) {
                    Log.w(this.TAG, "AddToCalendar failed to get event time", e);
                }
            }
        } catch (Exception e) {
            Log.e(this.TAG, "AddToCalendar error", e);
        }

        try {
            Intent intent = new Intent("android.intent.action.INSERT");
            intent.setData(CalendarContract.Events.CONTENT_URI);
            if(eventTitle != null) {
                intent.putExtra("title", eventTitle);
            }

            if(eventAddress != null) {
                intent.putExtra("eventLocation", eventAddress);
            }

            // Example: timeRange with start 0 and date 1000 gives beginTime 1000 and no endTime;
            // allDay with date 0 adds neither beginTime nor allDay; any other eventType adds no
            // times at all.
            if(eventType.equals("timeRange")) {
                if(eventTimeStart > 0L) {
                    intent.putExtra("beginTime", eventTimeStart);
                } else if(eventDate > 0L) {
                    intent.putExtra("beginTime", eventDate);
                }

                if(eventTimeEnd > 0L) {
                    intent.putExtra("endTime", eventTimeEnd);
                }
            } else if(eventType.equals("allDay") && eventDate > 0L) {
                intent.putExtra("beginTime", eventDate);
                intent.putExtra("allDay", true);
            }

            scanHost.getActivity().startActivity(intent);
            result = true;
        } catch (Exception e) {
            Log.e(this.TAG, "AddToCalendar failed to start calendar activity");
            result = false;
        }

        return result;
    }

    /**
     * Picks one of two action sets from the recent-scan history. PreviousMarkers is a
     * comma-separated list of marker IDs, and each is looked up in RecentScansContainer. Example:
     * a,b,c with a and c scanned gives matchCount 2, so AND fails (2 of 3) and OR succeeds. A
     * ConditionType other than AND or OR takes FailureActionSetID. That includes a missing one,
     * which String.valueOf turns into "null".
     */
    private boolean ConditionalIAD(ScanHost scanHost, ActionSetAction actionSetAction) {
        if(actionSetAction.paramsValues != null && actionSetAction.paramsValues instanceof Map) {
            Map paramsValues = actionSetAction.paramsValues;
            if(!paramsValues.containsKey("PreviousMarkers")) {
                Log.e(this.TAG, "ConditionalIAD error: PreviousMarkers not found)");
                return false;
            } else {
                // split does not trim, so a space after a comma stays part of the next ID.
                String[] previousMarkers = paramsValues.get("PreviousMarkers").toString().split(",");
                int matchCount = 0;
                int markerCount = previousMarkers.length;
                RecentScansContainer lastScans = RecentScansContainer.getInstance();
                String[] markers = previousMarkers;
                int length = previousMarkers.length;

                for (int index = 0; index < length; ++index) {
                    String markerId = markers[index];
                    if (lastScans.getByID(markerId) != null) {
                        ++matchCount;
                    }
                }

                // AND needs every previous marker to have been scanned, OR needs at least one
                String condition = String.valueOf(paramsValues.get("ConditionType"));
                boolean conditionLedToSuccess = condition.equalsIgnoreCase("AND") && markerCount == matchCount || condition.equalsIgnoreCase("OR") && matchCount > 0;
                Object actionSetID = conditionLedToSuccess ? paramsValues.get("SuccessActionSetID") : paramsValues.get("FailureActionSetID");
                // True is returned once the chosen ID exists, whether or not a plugin is set to
                // load it.
                if(actionSetID != null) {
                    Object obj = actionSetID.toString();
                    if (this.mPlugin != null) {
                        this.mPlugin.handle(scanHost, obj.toString(), null);
                    }

                    return true;
                } else {
                    Log.e(this.TAG, "ConditionalIAD error: " + (conditionLedToSuccess ? "SuccessActionSetID" : "FailureActionSetID") + " not found");
                    return false;
                }
            }
        } else {
            Log.e(this.TAG, "ConditionalIAD error: action.paramsValues == null || !(action.paramsValues instanceof HashMap)");
            return false;
        }
    }

    /**
     * Closes the host activity so the screen beneath it shows again. The state checks skip an
     * activity that is already finishing or destroyed. Always returns true.
     */
    final boolean GoBackToPreviousInteractiveAd(ScanHost activity, ActionSetAction action) {
        if(!activity.getActivity().isFinishing() && !activity.getActivity().isDestroyed()) {
            activity.getActivity().finish();
        }

        return true;
    }

    /**
     * Passes the ActionSetID param as a string to the plugin. A missing or empty ID returns false.
     * Like ConditionalIAD, it reports true once an ID is found, with or without a plugin.
     */
    private boolean LoadActionSet(ScanHost activity, ActionSetAction action) {
        Object obj = action.paramsValues.get("ActionSetID");
        if (obj != null) {
            Object actionSetID = obj.toString();
            if (actionSetID != null && actionSetID.toString().length() != 0) {
                if (this.mPlugin != null) {
                    this.mPlugin.handle(activity, actionSetID.toString(), null);
                }

                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Opens turn-by-turn navigation to the address param. The waze scheme is tried first; if
     * startActivity throws, as it does when no app handles the URI, the google.navigation scheme
     * is tried next. A missing address returns false without trying either.
     */
    private boolean NavigateToAddress(ScanHost scanHost, Map<String, Object> paramsValues) {
        Object address = null;

        try {
            address = paramsValues.get("address").toString();
        } catch (Exception e) {
            Log.e(this.TAG, "NavigateToAddress error", e);
        }

        if(address == null) {
            return false;
        } else {
            boolean result = false;

            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("waze://?q=" + address));
                scanHost.getActivity().startActivity(intent);
                result = true;
            } catch (Exception e) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:q=" + address));
                    scanHost.getActivity().startActivity(intent);
                    result = true;
                } catch (Exception e1) {
                    Log.w(this.TAG, "failed to start navigation activity. address = " + (String)address, e1);
                }
            }

            return result;
        }
    }

    /**
     * Starts an ACTION_CALL intent to tel: plus the phone param; handleAction makes sure
     * CALL_PHONE is granted first. A missing phone is only logged and returns false. A failed
     * start shows a long Toast with the number and also returns false.
     */
    public final boolean Phone(ScanHost scanHost, Map<String, Object> paramsValues) {
        Object phone = null;

        try {
            Object phoneNumber = paramsValues.get("phone").toString();
            phone = Uri.parse("tel:" + phoneNumber.toString());
        } catch (Exception e) {
            Log.e(this.TAG, "Phone error", e);
        }

        boolean result = false;
        if(phone != null && phone.toString().length() != 0) {
            Intent phoneCallIntent = new Intent("android.intent.action.CALL");
            phoneCallIntent.setData((Uri)phone);

            try {
                scanHost.getActivity().startActivity(phoneCallIntent);
                result = true;
            } catch (Exception e) {
                String msg = "failed to start a phone call. phone = " + ((Uri)phone).toString();
                Toast.makeText(GlobalData.getInstance().getContext(), msg, Toast.LENGTH_LONG).show();
                Log.e(this.TAG, msg, e);
            }
        }

        return result;
    }

    /**
     * Starts a new BrilanexScannerActivity rather than finishing the current host; always returns
     * true.
     */
    private boolean ReturnToCamera(ScanHost scanHost, ActionSetAction actionSetAction) {
        Intent intent = new Intent(scanHost.getActivity(), BrilanexScannerActivity.class);
        scanHost.getActivity().startActivity(intent);
        return true;
    }

    /**
     * Opens the url param. A missing or empty URL returns false, as does javascript:void() in any
     * case or with padding. The in-app WebViewActivity is used only when openInSystemBrowser is
     * false and the URL has no *_blank* marker or fb:, whatsapp:, airmedia:, tel: or mailto:
     * prefix. Both handleAction overloads pass true, so they go through
     * DialogFactory.openExternalLink, whose result is returned.
     */
    private boolean WWW_Link(ScanHost scanHost, Map<String, Object> paramsValues, boolean openInSystemBrowser) {
        Object url = null;

        try {
            url = paramsValues.get("url").toString();
        } catch (Exception e) {
            Log.e(this.TAG, "WWW_Link error", e);
        }

        if(url == null || ((String)url).isEmpty() || url.toString().trim().toLowerCase().equals("javascript:void()")) {
            return false;
        } else {
            boolean result;
            if(!openInSystemBrowser && !((String)url).contains("*_blank*") && !((String)url).startsWith("fb:") && !((String)url).startsWith("whatsapp:") && !((String)url).startsWith("airmedia:") && !((String)url).startsWith("tel:") && !((String)url).startsWith("mailto:")) {
                Intent intent = new Intent(scanHost.getActivity(),WebViewActivity.class);
                intent.putExtra("url", (String)url);
                scanHost.getActivity().startActivity(intent);
                result = true;
            } else {
                // The *_blank* marker is removed before the link leaves the app, e.g. page*_blank*
                // becomes page.
                url = ((String)url).replace("*_blank*", "");
                result = DialogFactory.getInstance().openExternalLink((String)url, scanHost.getActivity());
            }

            return result;
        }
    }

    /**
     * Opens the contacts insert-or-edit screen, prefilled through the name, phone and email
     * extras, with the url param added as a website data row. Null or empty params, or a failed
     * start, are caught and return false.
     */
    private boolean addContact(ScanHost scanHost, Map<String, Object> paramsValues) {
        try {
            if(paramsValues == null || paramsValues.isEmpty()) {
                throw new Exception("Unexpected actionSetAction.paramsValues");
            }

            Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.setType("vnd.android.cursor.item/contact");
            // Name example: firstName Ann and lastName Lee give "Ann Lee"; only Ann gives "Ann ",
            // which trim reduces to "Ann"; neither leaves the builder empty and adds no name
            // extra.
            StringBuilder nameSb = new StringBuilder(64);
            Object obj = paramsValues.get("firstName");
            if(obj != null) {
                nameSb.append(obj.toString());
                nameSb.append(" ");
            }

            obj = paramsValues.get("lastName");
            if(obj != null) {
                nameSb.append(obj.toString());
            }

            if(nameSb.length() > 0) {
                intent.putExtra("name", nameSb.toString().trim());
            }

            obj = paramsValues.get("phone");
            if(obj != null) {
                intent.putExtra("phone", obj.toString());
            }

            obj = paramsValues.get("email");
            if(obj != null) {
                intent.putExtra("email", obj.toString());
            }

            ArrayList data = new ArrayList();
            obj = paramsValues.get("url");
            if(obj != null) {
                ContentValues row = new ContentValues();
                row.put("mimetype", "vnd.android.cursor.item/website");
                row.put("data1", obj.toString());
                data.add(row);
            }

            if(!data.isEmpty()) {
                intent.putParcelableArrayListExtra("data", data);
            }

            scanHost.getActivity().startActivity(intent);
            return true;
        } catch (Exception e) {
            Log.e(this.TAG, "addContact Error", e);
            return false;
        }
    }

    /**
     * Passes params "data" to the scanner callback as a detection of type "Brilanex". Returns false
     * on both paths. A missing key reports an error through the same callback instead.
     */
    private boolean dataContent(Map<String, Object> paramsValues) {
        try {
            Object data = paramsValues.get("data").toString();
            Brilanex.getInstance().getBrilanexScannerCallback().onMarkerDetect("Brilanex", data.toString(), null);
            return false;
        } catch (Exception e) {
            Log.e(this.TAG, "dataContent error", e);
            Brilanex.getInstance().getBrilanexScannerCallback().onMarkerDetect(null, null, "Error parsing data content\n" + e.getMessage());
            return false;
        }
    }

    /**
     * Converts a param to long. A Double is truncated toward zero, so 3.9 gives 3; anything else
     * is parsed from toString. Null, non-numeric or decimal strings such as "3.5" are logged and
     * give 0, which callers treat as absent.
     */
    private long getLong(Object value) {
        long result = 0L;

        try {
            if(value instanceof Double) {
                result = ((Double)value).longValue();
            } else {
                result = Long.valueOf(value.toString()).longValue();
            }
        } catch (Exception e) {
            Log.w(this.TAG, "Failed to get long value from " + (value != null?value.toString():"null"), e);
        }

        return result;
    }

    /**
     * Toggles play and pause of the mediaURL param through AudioController, using the proxy URL
     * that HttpProxyCacheServer maps the source to. A MediaPlayerListener gets this handler, the
     * host and the action. Returns true even when the URL could not be read, in which case nothing
     * plays.
     */
    private boolean togglePlayMediaUrl(ScanHost scanHost, ActionSetAction actionSetAction) {
        String mediaURL = null;

        try {
            String sourceUrl = actionSetAction.paramsValues.get("mediaURL").toString();
            mediaURL = HttpProxyCacheServer.getInstance().getProxyUrl(sourceUrl);
        } catch (Exception e) {
            Log.e(this.TAG, "togglePlayMediaUrl mediaURL error", e);
        }

        if(mediaURL == null) {
            return true;
        } else {
            AudioController.getInstance().togglePlayPause(mediaURL, new MediaPlayerListener(this, scanHost, actionSetAction));
            return true;
        }
    }

    /**
     * Only after this call can LoadActionSet and ConditionalIAD actually load the action set they
     * select.
     */
    public void setPlugin(BasePlugin plugin) {
        this.mPlugin = plugin;
    }
}
