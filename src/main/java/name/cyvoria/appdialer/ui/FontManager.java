/*
 * Process-wide holder of two typefaces read from the app's assets; each is loaded on first request
 * and then cached. init must run before getInstance is used, since getInstance returns null until
 * then. Calling init again replaces the instance and drops both cached typefaces.
 */
package name.cyvoria.appdialer.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class FontManager {
    private static FontManager instance;
    private final AssetManager assets;

    private Typeface lightTypeface;
    private Typeface condensedTypeface;

    private FontManager(Context context) {
        assets = context.getAssets();
    }

    public static void init(Context context) {
        instance = new FontManager(context);
    }

    public static FontManager getInstance() {
        return instance;
    }

    public final Typeface getLightTypeface() {
        if (lightTypeface == null) {
            lightTypeface = Typeface.createFromAsset(assets, "Roboto-Light.ttf");
        }
        return lightTypeface;
    }

    public final Typeface getCondensedTypeface() {
        if (condensedTypeface == null) {
            condensedTypeface = Typeface.createFromAsset(assets, "RobotoCondensed-Regular.ttf");
        }
        return condensedTypeface;
    }
}
