/*
 * Applies one of three UI updates to ScannerFragment when run, chosen by the action given at
 * construction. Action 0 turns the fragment's latest mProcessResult into screen changes (manual
 * exposure, average process time, the engine log with one line highlighted, and the multiple
 * markers view) and then clears mProcessResult so the same result is not applied twice. Action 1
 * fades out the CMS updater log text, and any other action hides the marker image and the multiple
 * markers view.
 */
package com.brilanex.app_sdk.activities;

import com.brilanex.app_sdk.R;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public final class UiUpdateTask implements Runnable {
    public final int mAction;
    public final ScannerFragment mActivity;

    public UiUpdateTask(ScannerFragment activity, int action) {
        mAction = action;
        mActivity = activity;
    }

    @Override
    public final void run() {
        switch (mAction) {
            case 0: {

                ScannerFragment activity = mActivity;

                // mProcessResult must be set before this action runs; the engine log and markers
                // branches read its label directly.
                if (activity.mSettingsHelper.exposureCompensationType != R.string.exposure_type_off) {
                    activity.updateCameraManualExposure(activity.mProcessResult);
                }

                if (activity.mSettingsHelper.getBooleanSetting("Display_FPS", activity.mSettingsHelper.displayFps)) {
                    activity.updateAvgProcessTime(activity.mProcessResult);
                }

                if (activity.mSettingsHelper.getBooleanSetting("Display_EngineLog", activity.mSettingsHelper.displayEngineLog)) {
                    if (activity.mProcessResult.label != null && activity.mProcessResult.label.length() > 0) {
                        String engLog = activity.mProcessResult.label;
                        // The stored marker may be written with or without commas: "123" becomes
                        // "1,2,3", and "1,2,3" skips its commas in the loop and comes out
                        // unchanged.
                        String greenMarker = activity.mSettingsHelper.context.getSharedPreferences("Brilanex_preferences", 0)
                                .getString("green_log_marker", "123545326");

                        // turn the marker digits into a comma separated sequence
                        StringBuilder stringBuilder = new StringBuilder(greenMarker.length() * 2);
                        for (int i = 0; i < greenMarker.length() - 1; i++) {
                            if (greenMarker.charAt(i) != ',')
                                stringBuilder.append(greenMarker.charAt(i)).append(',');
                        }
                        // An empty setting marks no line.
                        if (greenMarker.length() > 0)
                            greenMarker = stringBuilder.append(greenMarker.charAt(greenMarker.length() - 1)).toString();
                        // Only the first match in the log is highlighted.
                        int iMarker = greenMarker.length() > 0 ? engLog.indexOf(greenMarker) : -1;
                        if (iMarker >= 0) {
                            String tmpLog = activity.mProcessResult.label.substring(0, iMarker);
                            // The span runs from the newline before the match, or the start of the
                            // log, to the next newline after it, or the end. For the log
                            // "a\nx1,2,3y\nb" and marker "1,2,3", iBegin is 1 and iEnd is 9, so
                            // "\nx1,2,3y" turns green.
                            int iBegin = tmpLog.lastIndexOf("\n");
                            if (iBegin < 0)
                                iBegin = 0;

                            int iEnd = activity.mProcessResult.label.indexOf("\n", iMarker);
                            if (iEnd < 0)
                                iEnd = engLog.length();

                            Spannable textToSpan = new SpannableString(engLog);
                            textToSpan.setSpan(new ForegroundColorSpan(Color.GREEN), iBegin, iEnd,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            activity.mEngineLogTextView.setText(textToSpan, TextView.BufferType.SPANNABLE);
                        } else
                            activity.mEngineLogTextView.setText(activity.mProcessResult.label);
                    } else
                        activity.mEngineLogTextView.setText("");
                }

                // The markers view shows only in mode 2 with continuous updates on; in that mode
                // an empty label leaves its visibility as it was, and in any other case it is
                // hidden.
                if (activity.mSettingsHelper.markerImageViewMode == 2
                        && activity.mSettingsHelper.continuouslyUpdateOptionalDetections) {
                    if (activity.mProcessResult.label != null && activity.mProcessResult.label.length() > 0) {
                        activity.mViewMultipleMarkers.updateMarkers(activity.mProcessResult.label);
                        activity.mViewMultipleMarkers.root.
                                setVisibility(View.VISIBLE);
                    }
                } else {
                    activity.mViewMultipleMarkers.root.setVisibility(View.GONE);
                }

                activity.mProcessResult = null;
                break;
            }
            case 1: {
                ScannerFragment activity = mActivity;
                // Returning when the view is already invisible keeps a second run from restarting
                // the fade; setting INVISIBLE before the animation is what marks it as done.
                if (activity.isDead() || activity.mCmsUpdaterLogTextView.getVisibility() == View.INVISIBLE)
                    return;
                activity.mCmsUpdaterLogTextView.setVisibility(View.INVISIBLE);
                Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(300);
                activity.mCmsUpdaterLogTextView.startAnimation(fadeOut);
                break;
            }
            default: {
                ScannerFragment activity = mActivity;
                // So a run after the fragment is torn down changes no views.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.mMarkerImage.setVisibility(View.GONE);
                    activity.mViewMultipleMarkers.root.
                            setVisibility(View.GONE);
                }
                break;
            }
        }
    }
}
