package com.brilanex.sdk;

import com.brilanex.app_sdk.activities.ScannerCameraFragment;

/**
 * The SDK's scanner screen: the camera scanner as it comes, for a host activity to show.
 */
public class BrilanexScannerFragment extends ScannerCameraFragment {
}
