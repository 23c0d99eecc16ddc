package com.brilanex.sdk;

import com.brilanex.app_sdk.activities.ScannerCameraActivity;

/**
 * The SDK's scanner screen: the camera scanner as it comes, for a host activity to show.
 */
public class BrilanexScannerFragment extends ScannerCameraActivity {
}
