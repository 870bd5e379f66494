// Stand-in for Fabric (a remote service, not rebuilt here): starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    /**
     * Accepts any objects and returns nothing, unlike Fabric, whose with takes kits and returns
     * the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
    }
}
