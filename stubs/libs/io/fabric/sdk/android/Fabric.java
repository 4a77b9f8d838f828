// Stand-in for the Fabric SDK (io.fabric.sdk.android), retired and served by no registry here:
// with() starts the kits it is given; Crashlytics (com.crashlytics.android) is the one the app passes.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            if (kit instanceof Crashlytics) Crashlytics.start();
        }
    }
}
