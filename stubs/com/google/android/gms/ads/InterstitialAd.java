// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an interstitial that never loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Sets the listener. */
    public void a(AdListener listener) {
    }

    /** Loads an ad: none ever loads. */
    public void a(AdRequest request) {
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return false;
    }

    /** Whether an ad is loading. */
    public boolean b() {
        return false;
    }

    /** Shows the ad, if one were loaded. */
    public void c() {
    }
}
