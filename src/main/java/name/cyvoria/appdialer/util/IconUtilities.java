/*
 * Renders an app icon into a square ARGB bitmap of the app_icon_size dimension. The icon keeps its
 * aspect ratio and is centred, then scaled about its centre. It is then cut out by an optional
 * mask, laid over an optional background and covered by an optional upon drawable. One shared
 * canvas, bounds rectangle and set of paints are static, so createIcon runs under a lock on
 * iconCanvas. The sizes are read from resources on the first call and kept for the life of the
 * process.
 */
package name.cyvoria.appdialer.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import name.cyvoria.appdialer.pro.R;

public final class IconUtilities {

    /**
     * These are -1 until the first createIcon call sets them to the icon size in pixels.
     */
    public static int iconWidth = -1;
    public static int iconHeight = -1;
    private static int iconDrawSize = -1;
    private static int iconSize = -1;
    private static final Paint blurPaint;
    private static final Paint glowPaint;
    private static final Paint highlightPaint = new Paint();
    private static final Paint fadedPaint;
    private static final Rect savedBounds = new Rect();
    private static final Canvas iconCanvas = new Canvas();
    static int[] colors;
    static int colorIndex;

    static {
        blurPaint = new Paint();
        glowPaint = new Paint();
        fadedPaint = new Paint();
        iconCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, 
                Paint.FILTER_BITMAP_FLAG));
        colors = new int[]{Color.RED, Color.GREEN, Color.BLUE};
        colorIndex = 0;
    }

    public static Bitmap createIcon(Drawable icon, Context context, Drawable bgDrawable, Drawable maskDrawable, Drawable uponDrawable, float scale) {
        // The shared canvas and savedBounds would be overwritten by concurrent calls, so the whole
        // render holds this lock.
        synchronized (iconCanvas) {
            if (iconDrawSize == -1) {
                Resources resources = context.getResources();
                float density = resources.getDisplayMetrics().density;
                // getDimension returns pixels, so all four sizes are the same pixel value from
                // then on.
                iconDrawSize =
                        iconSize =
                                (int) resources.getDimension(R.dimen.app_icon_size);
                iconWidth =
                        iconHeight =
                                iconSize;
                blurPaint.setMaskFilter(new BlurMaskFilter(5F * density,
                        BlurMaskFilter.Blur.NORMAL));
                glowPaint.setColor(0xffffc300);
                highlightPaint.setColor(0xffff8e00);
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0.2F);
                fadedPaint.setColorFilter(new ColorMatrixColorFilter(cm));
                fadedPaint.setAlpha(136);
            }
            int iw = iconDrawSize;
            int ih = iconSize;
            // A PaintDrawable has no intrinsic size of its own, so it is given the full icon size.
            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                painter.setIntrinsicWidth(iw);
                painter.setIntrinsicHeight(ih);
            } else if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                // A bitmap without density information is given the display's density, so its
                // intrinsic size is scaled for the screen.
                if (bitmapDrawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE)
                    bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
            }
            int intrinsicWidth = icon.getIntrinsicWidth();
            int intrinsicHeight = icon.getIntrinsicHeight();
            // Example: a 200x100 icon with a size of 48 gives a ratio of 2 and ih = 24. The
            // margins then become 0 and 12, so the bounds are (0,12,48,36). Zero or unknown sizes
            // keep the full square.
            if (intrinsicWidth > 0 && intrinsicHeight > 0) {
                float ratio = (float) intrinsicWidth / (float) intrinsicHeight;
                if (intrinsicWidth > intrinsicHeight)
                    ih = (int) ((float) iw / ratio);
                else if (intrinsicHeight > intrinsicWidth)
                    iw = (int) ((float) ih * ratio);
            }
            int xMargin = iconWidth - iw;
            int yMargin = iconHeight - ih;
            Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = iconCanvas;
            canvas.setBitmap(bitmap);
            xMargin /= 2;
            yMargin /= 2;
            // The drawable's own bounds are saved and restored at the end, because it may also be
            // drawn elsewhere.
            savedBounds.set(icon.getBounds());
            icon.setBounds(xMargin, yMargin, xMargin + iw, yMargin + ih);
            canvas.save();
            // The scale applies only to the icon. Mask and upon are drawn after restore and cover
            // the unscaled bounds.
            canvas.scale(scale, scale, xMargin + iw / 2, yMargin + ih / 2);
            icon.draw(canvas);
            canvas.restore();
            if (maskDrawable != null) {
                maskDrawable.setBounds(icon.getBounds());
                ((BitmapDrawable)maskDrawable)
                        .getPaint()
                        .setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                maskDrawable.draw(canvas);
            }
            // The background fills a fresh bitmap, and the masked icon is drawn over it as it is.
            if(bgDrawable != null) {
                // The canvas is detached before it is pointed at the new bitmap.
                canvas.setBitmap(null);
                Bitmap withBackground = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(withBackground);
                bgDrawable.setBounds(0, 0, iconWidth, iconHeight);
                bgDrawable.draw(canvas);
                canvas.drawBitmap(bitmap, 0, 0, null);
                bitmap = withBackground;
            }
            // The upon drawable is drawn over the icon's bounds.
            if(uponDrawable != null) {
                // Drawn on the current canvas bitmap, which is the background bitmap when one was
                // added.
                uponDrawable.setBounds(icon.getBounds());
                uponDrawable.draw(canvas);
            }

            icon.setBounds(savedBounds);
            // Detaching leaves the shared canvas holding no reference to the returned bitmap.
            canvas.setBitmap(null);
            return bitmap;

        }

    }
}
