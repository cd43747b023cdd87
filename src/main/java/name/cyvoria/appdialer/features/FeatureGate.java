/*
 * Pro features are on exactly when ProHelper reports the pro version for the given context.
 */
package name.cyvoria.appdialer.features;

import android.content.Context;

import name.cyvoria.appdialer.iab.ProHelper;

/**
 * Features that only the pro version has.
 */
public class FeatureGate {
    public static boolean isEnabled(Context context) {
        return ProHelper.isPro(context);
    }
}
