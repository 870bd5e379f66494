// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an empty frame in which no ad ever loads,
// so, like a real banner with no ad, it takes no room under wrap_content.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** None ever loads. */
    public void loadAd(AdRequest request) {
    }
}
