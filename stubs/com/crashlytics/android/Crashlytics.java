// Stand-in for the Crashlytics kit (com.crashlytics.android), which no registry here serves:
// exceptions go to the device log and are never sent anywhere.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
