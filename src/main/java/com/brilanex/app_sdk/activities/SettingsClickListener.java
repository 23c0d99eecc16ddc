/*
 * Handles clicks on the settings screen's action preferences; one class serves them all, and the
 * index given at construction picks the switch branch in onPreferenceClick. Branches show dialogs,
 * start activities or a chooser whose results return to the fragment's onActivityResult under
 * request codes 50, 51, 80 and 40, or act directly on shared state such as the camera API type and
 * recent scans. Each branch that finishes returns true, marking the click as handled.
 */
package com.brilanex.app_sdk.activities;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.Pair;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.camera.Camera2Container;
import app.camera.CameraContainer;
import com.brilanex.analyzer.camera.CameraContainer$ApiType;
import com.brilanex.app_sdk.R;
import app.ui.ConfirmClickListener;
import app.ui.DismissClickListener;
import app.ui.MarkerPickListener;
import com.brilanex.app_sdk.data.DataManager;
import com.brilanex.app_sdk.data.GlobalData;
import com.brilanex.app_sdk.data.MarkerResultCallback;
import com.brilanex.app_sdk.data.RecentScansContainer;
import com.brilanex.app_sdk.data.ScannerPreferences;
import com.brilanex.app_sdk.loggers.Log;
import com.brilanex.app_sdk.utils.Devices;
import com.brilanex.app_sdk.utils.FileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener {
    /**
     * Action indices must stay unique. Any index not handled below falls to the default branch,
     * which shows BrilanexConstants.h.
     */
    static final int CMS_UPDATE = 3;
    static final int DIAGNOSTICS_CMS = 8;
    static final int COLOR_MATRIX = 2;
    private static final int DEVICE_INFO = 9;
    static final int LOAD_CMS = 6;
    static final int EXPORT_SETTINGS = 5;
    static final int LOAD_FILE_TO_SCAN = 0;
    static final int CAMERA2 = 1;
    static final int FORGET_RECENT_SCANS = 7;
    static final int ASSET_TYPE_UPDATE = 4;
    /**
     * Fixed for the listener's lifetime, so each preference with a different action needs its own
     * instance.
     */
    public final int mIndex;
    public final SettingsFragment mFragment;

    public SettingsClickListener(SettingsFragment fragment, int index) {
        mIndex = index;
        mFragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SettingsFragment fragment = mFragment;
        switch (mIndex) {
            // Shows a cancelable list dialog whose adapter starts empty;
            // DataManager.getMarkersList is given a MarkerResultCallback holding that adapter and
            // the activity. A picked row goes to MarkerPickListener, which holds the adapter and a
            // ResultCallback built with 1. The progress dialog is shown after the list, and
            // nothing in this branch dismisses it.
            case CMS_UPDATE: {
                DialogFactory.getInstance();
                AppActivity activity = (AppActivity) fragment.getActivity();
                ResultCallback cbkUpd = new ResultCallback(SettingsClickListener.this, 1);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.picker_dismiss, new DismissClickListener(0));
                // filled once the markers list arrives
                ArrayAdapter adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
                builder.setAdapter(adapter, new MarkerPickListener(adapter, cbkUpd));
                DataManager.getInstance().getMarkersList(new MarkerResultCallback(2, adapter, activity));
                builder.create().show();
                activity.getProgressDialog().show();
                return true;
            }
            case ASSET_TYPE_UPDATE: {
                // The ResultCallback here carries 4 (ASSET_TYPE_UPDATE), where the marker list
                // above uses 1.
                ResultCallback cbkUpd = new ResultCallback(SettingsClickListener.this, ASSET_TYPE_UPDATE);
                DialogFactory.getInstance();
                AppActivity activity = (AppActivity) fragment.getActivity();
                String message = fragment.getString(R.string.asset_update_confirm);
                String title = activity.getString(R.string.brilanex_dialog_title);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(title);
                builder.setMessage(message);
                // Not cancelable, so the user must press yes or no; both buttons share one
                // ConfirmClickListener, which gets the pressed button from Android as its which
                // argument.
                builder.setCancelable(false);
                ConfirmClickListener confirmListener = new ConfirmClickListener(cbkUpd, 1);
                builder.setPositiveButton(R.string.brilanex_yes, confirmListener);
                builder.setNegativeButton(R.string.brilanex_no, confirmListener);
                builder.create().show();
                return true;
            }
            case EXPORT_SETTINGS:
                try {
                    ((AppActivity) fragment.getActivity()).getProgressDialog().show();
                    File prefsFolder = fragment.mSettingsHelper.getSharedPrefsDir();
                    // Any failure in the steps below, including these explicit throws, a failed
                    // copy or a bad provider path, falls to the catch, which prints the trace,
                    // shows a toast and dismisses the progress dialog.
                    if (!prefsFolder.exists())
                        throw new Exception("prefsFolder not found:" + prefsFolder.getAbsolutePath());
                    String sdkVersion = GlobalData.getInstance().getBrilanexSDKVersionName();
                    // clientInfo is three parts each followed by '$': the simple device name, the
                    // current time in milliseconds and the SDK version name, so the export file is
                    // named like name$millis$version$Brilanex_preferences.xml.
                    String clientInfo = Devices.getSimpleName()
                            + "$" + Calendar.getInstance().getTimeInMillis() + "$" + sdkVersion + "$";
                    ScannerPreferences settings = fragment.mSettingsHelper;
                    File prefsFile = new File(settings.getSharedPrefsDir(), "Brilanex_preferences.xml");
                    // The export goes to the app's external storage as clientInfo +
                    // "Brilanex_preferences.xml".
                    fragment.mExportFile = new File(GlobalData.getInstance().getAppExternalStorageDir(), clientInfo + prefsFile.getName());
                    if (!prefsFile.exists())
                        throw new Exception("prefsFile not found:" + prefsFile.getAbsolutePath());
                    FileTools.copyFile(prefsFile, fragment.mExportFile);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"settings@vendor.example"});
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Settings for " + clientInfo);
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    //for notifying the receiving application to read from this content URI
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority is the package name plus ".provider" and must match a
                    // FileProvider declared for the app; getUriForFile throws
                    // IllegalArgumentException if the export file lies outside that provider's
                    // configured paths.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(((AppActivity) fragment.getActivity()),
                            ((AppActivity) fragment.getActivity()).getApplicationContext().getPackageName() + ".provider", fragment.mExportFile));
                    intent.setType("text/plain");
                    CharSequence title = fragment.getText(R.string.resume_upload_via);
                    // The chooser's outcome returns to the fragment under request code 50.
                    fragment.startActivityForResult(Intent.createChooser(intent, title), 50);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(fragment.getActivity(), "Error exporting settings", Toast.LENGTH_LONG).show();
                    ((AppActivity) fragment.getActivity()).getProgressDialog().dismiss();
                }
                return true;
            case LOAD_CMS: {
                // Opens the system document picker for any MIME type, limited to openable
                // documents; the pick returns under request code 51.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                fragment.startActivityForResult(intent, 51);
                return true;
            }
            case CAMERA2: {
                // The checkbox state sets the static API type that camera code reads: checked
                // chooses Camera2, unchecked Camera1. The preference must be a CheckBoxPreference
                // or the cast throws.
                CameraContainer.apiType = ((CheckBoxPreference) preference).isChecked()
                        ? CameraContainer$ApiType.Camera2 : CameraContainer$ApiType.Camera1;

                // recreate the settings fragment for the selected camera API
                final SettingsActivity activity = (SettingsActivity) fragment.getActivity();
                FragmentManager fragMgr = activity.getFragmentManager();
                SettingsFragment fragment1 = (SettingsFragment) fragMgr.findFragmentByTag(SettingsFragment.class.getName());
                // The fragment found by its class-name tag is replaced by a new SettingsFragment
                // under the same tag in activity.viewId, so the next lookup finds the new one and
                // the preference screen is rebuilt for the chosen API.
                fragMgr.beginTransaction().remove(fragment1)
                        .add(activity.viewId, new SettingsFragment(),
                                SettingsFragment.class.getName())
                        .commit();
                return true;
            }
            case LOAD_FILE_TO_SCAN:
                Intent intent = new Intent(fragment.getActivity(), FileScanActivity.class);
                // The result returns to the fragment under request code 80; the color matrix
                // screen below uses 40.
                fragment.startActivityForResult(intent, 80);
                return true;
            case COLOR_MATRIX:
                Intent intent1 = new Intent(fragment.getActivity(), ColorMatrixSettingsActivity.class);
                fragment.startActivityForResult(intent1, 40);
                return true;
            case FORGET_RECENT_SCANS: {
                // The list is cleared before the dialog appears, so the clear holds whether or not
                // the dialog is dismissed.
                RecentScansContainer.getInstance().clear();
                DialogFactory.getInstance();
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle("");
                builder.setMessage("Recent Scans forgotten.");
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_dismiss, new DismissClickListener(3));
                builder.create().show();
                return true;
            }
            case DIAGNOSTICS_CMS: {
                DialogFactory.getInstance();
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.dialog_dismiss, new DismissClickListener(1));
                builder.setTitle("Settings Update Info");

                StringBuilder detailsBuilder = new StringBuilder();
                // Each pair holds a name and a value as Strings; underscores in the name become
                // spaces and every entry is written as name, colon, newline, value and a blank
                // line.
                for (Pair entry : (ArrayList<Pair>) ScannerPreferences.getInstance().getDiagnosticsInfo()) {
                    String dim = ((String) entry.first).replaceAll("_", " ");
                    detailsBuilder.append(dim).append(":\n").append((String) entry.second).append("\n\n");
                }
                String details = detailsBuilder.toString();

                builder.setMessage(details);
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
            case DEVICE_INFO: {
                DialogFactory.getInstance();
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.dialog_dismiss, new DismissClickListener(2));
                builder.setTitle("Device Info");

                StringBuilder detailsBuilder = new StringBuilder();
                ScannerPreferences.getInstance();
                ArrayList<Pair> deviceInfo = new ArrayList<>();
                // The value reads as the release string, two spaces, then the API level in
                // parentheses, for example "X  (API N)".
                deviceInfo.add(new Pair("Android_Version",
                        Build.VERSION.RELEASE + "  (API " + String.valueOf(Build.VERSION.SDK_INT) + ")"));
                // The Camera2Container is created once and kept in its static field, so later
                // opens of this dialog reuse it.
                if (Camera2Container.cachedInstance == null) {
                    Camera2Container.cachedInstance = new Camera2Container();
                }
                // Maps Android's hardware level constants: 0 LIMITED, 1 FULL, 2 LEGACY, 3 LEVEL_3.
                // Any other value, such as 4 for an external camera, becomes "UNKNOWN_VALUE_4"; a
                // null level shows as "Unsupported".
                Integer hardwareLevel = Camera2Container.cachedInstance.cameraCharacteristics
                        .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                String levelName;
                if (hardwareLevel == null) {
                    levelName = null;
                } else {
                    switch (hardwareLevel) {
                        case 0:
                            levelName = "INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED";
                            break;
                        case 1:
                            levelName = "INFO_SUPPORTED_HARDWARE_LEVEL_FULL";
                            break;
                        case 2:
                            levelName = "INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY";
                            break;
                        case 3:
                            levelName = "INFO_SUPPORTED_HARDWARE_LEVEL_3";
                            break;
                        default:
                            levelName = "UNKNOWN_VALUE_".concat(String.valueOf(hardwareLevel));
                            break;
                    }
                }
                deviceInfo.add(new Pair("Camera2_API", levelName == null ? "Unsupported" : levelName));
                // Uses the same layout as the diagnostics dialog, so "Android_Version" is shown as
                // "Android Version:" with its value on the next line.
                for (Pair entry : deviceInfo) {
                    String dim = ((String) entry.first).replaceAll("_", " ");
                    detailsBuilder.append(dim).append(":\n").append((String) entry.second).append("\n\n");
                }
                String details = detailsBuilder.toString();

                builder.setMessage(details);
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
            default: {
                try {
                    // Reads the header text from the app's assets; a null text gives a dialog with
                    // only the title. If reading fails, the error is logged under the fragment's
                    // log tag and no dialog appears.
                    String text = FileTools.readFromAssets(fragment.getActivity(), "BrilanexConstants.h");
                    DialogFactory.getInstance();
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                    builder.setTitle("BrilanexConstants.h");
                    if (text != null) {
                        builder.setMessage(text);
                    }
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.dialog_dismiss, new DismissClickListener(3));
                    builder.create().show();
                } catch (Exception e) {
                    Log.e(fragment.mLogTag, "Error opening constant file BrilanexConstants.h", e);
                }
                return true;
            }
        }
    }
}
