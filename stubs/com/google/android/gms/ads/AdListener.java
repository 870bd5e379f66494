// Stand-in for Google Mobile Ads (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public class AdListener {
    /** Called when an ad is closed; no ad ever loads here, so never called. */
    public void onAdClosed() {
    }
}
