/*
 * Base for a seed's on-screen icon. It holds the icon's bitmap and highlight range, and subclasses
 * supply the label.
 */
package name.cyvoria.appdialer.ui;

import android.graphics.Bitmap;

import name.cyvoria.appdialer.search.Seed;

/**
 * A seed as shown on screen. Two icons of the same seed are equal, so a new result list can be
 * matched against the icons already shown.
 */
public abstract class LaunchIcon {
    public final Seed seed;
    protected final Seed item;
    public Bitmap bitmap;
    /**
     * The highlighted part of the name; an end of 0 highlights nothing.
     */
    public int highlightStart;
    public int highlightEnd;

    protected LaunchIcon(Seed seed) {
        this.seed = seed;
        this.item = seed;
    }

    public abstract String getLabel();

    /**
     * By default the name is the label; a subclass can show another.
     */
    public String getName() {
        return getLabel();
    }

    @Override
    public boolean equals(Object o) {
        // Bitmap and highlight play no part, so an icon still loading equals its loaded copy.
        return o instanceof LaunchIcon && seed.equals(((LaunchIcon) o).seed);
    }

    @Override
    public int hashCode() {
        return seed.hashCode();
    }
}
