// Stand-in for the Facebook SDK (an ad and analytics service, not rebuilt here): the member the app calls, doing nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    /**
     * The real call starts the SDK with the app ID from the manifest.
     */
    public static void sdkInitialize(Context context) {
    }
}
