// Stand-in for Google Mobile Ads (an ad service, not rebuilt here).
package com.google.android.gms.ads;

public class AdSize {
    /** The smart banner size. */
    public static final AdSize SMART_BANNER = new AdSize();
}
