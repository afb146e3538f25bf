// Stand-in for the Facebook SDK's app events (an ad and analytics service, not rebuilt here): the members the app calls, doing nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    /**
     * The real call logs an app-activation event for this ID.
     */
    public static void activateApp(Context context, String applicationId) {
    }

    public static void deactivateApp(Context context) {
    }
}
