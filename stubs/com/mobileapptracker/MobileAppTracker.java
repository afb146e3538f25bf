// Stand-in for the MobileAppTracker SDK (an ad-attribution service, not rebuilt here): the members the app calls, doing nothing.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;

public class MobileAppTracker {

    /**
     * Ignores both IDs, which the real tracker is set up with.
     */
    public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        return new MobileAppTracker();
    }

    public void setReferralSources(Activity activity) {
    }

    public void measureSession() {
    }
}
