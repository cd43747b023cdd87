// Stand-in for the Fabric SDK (io.fabric.sdk.android), which no registry here serves: keeps the
// kits it is given and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final List<Crashlytics> kits = new ArrayList<>();

    /**
     * Starts no kit and returns nothing, unlike Fabric's own with.
     */
    public static synchronized void with(Context context, Crashlytics... given) {
        kits.addAll(Arrays.asList(given));
    }
}
