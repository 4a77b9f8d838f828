// Stand-in for Fabric Crashlytics (com.crashlytics.sdk.android:crashlytics), retired and served by no
// registry here. As in the SDK, logging before Fabric.with(context, new Crashlytics()) throws
// IllegalStateException; after it, breadcrumbs and exceptions go to the device log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static boolean started;

    public static void start() {
        started = true;
    }

    private static void checkStarted() {
        if (!started) throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) first.");
    }

    public static void log(String message) {
        checkStarted();
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        checkStarted();
        Log.w(TAG, throwable);
    }
}
