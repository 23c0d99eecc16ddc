// Stand-in for Google Mobile Ads (not served by the registry).
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {
    public static class Builder {
        public AdManagerAdRequest build() { return new AdManagerAdRequest(); }
    }
}
