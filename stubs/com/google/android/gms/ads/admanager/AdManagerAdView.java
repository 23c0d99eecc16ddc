// Stand-in for Google Mobile Ads (not served by the registry): an ad view that the ad service
// never fills; each load ends in onAdFailedToLoad with "no fill".
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends FrameLayout {
    private AdListener adListener;
    private String adUnitId;

    public AdManagerAdView(Context context) { super(context); }

    public AdManagerAdView(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * The sizes are ignored in this stub, unlike Google Mobile Ads, where they are the sizes an ad
     * may take.
     */
    public void setAdSizes(AdSize... sizes) {}

    public void setAdUnitId(String id) { adUnitId = id; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdListener(AdListener listener) { adListener = listener; }

    public AdListener getAdListener() { return adListener; }

    /** Answers on the main thread, as the ad service does: there is no ad to give. */
    public void loadAd(AdManagerAdRequest request) {
        post(() -> {
            if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
        });
    }

    public void resume() {}

    public void pause() {}
}
