// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an empty view in which no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /** Loads an ad: none ever loads. */
    public void a(AdRequest request) {
    }
}
