// Stand-in for the Crashlytics kit (a crash-report service, not rebuilt here): the app only hands one to Fabric.with.
package com.crashlytics.android;

/**
 * Unlike the real class, this is not a Fabric kit.
 */
public class Crashlytics {
}
