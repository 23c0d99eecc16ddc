// Stand-in for Google Mobile Ads (not served by the registry): no adapter to report on.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
