// Stand-in for Google Mobile Ads (not served by the registry): an ad service with no ad to give.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {}

    /** Initialises nothing and reports completion on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new com.google.android.gms.ads.initialization.InitializationStatus()));
    }
}
