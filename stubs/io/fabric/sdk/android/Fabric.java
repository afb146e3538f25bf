// Stand-in for the Fabric SDK (a crash-report service, not rebuilt here): the member the app calls, doing nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * The real call starts the kits passed to it.
     */
    public static void with(Context context, Object... kits) {
    }
}
