/*
 * Draws a letter avatar on a transparent square bitmap of the requested size: a filled circle in a
 * color picked from the name's hash, a white ring around it, and the first one or two characters
 * of the name centered in white.
 */
package name.cyvoria.appdialer.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.ui.FontManager;

public class RoundIconGenerator {

    private final FontManager fontManager = FontManager.getInstance();

    private final int[] colors;

    public RoundIconGenerator(Context context) {
        colors = context.getResources().getIntArray(R.array.all_primary_colors);
    }

    public Bitmap generateIcon(String name, int size){
        Bitmap roundBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas roundCanvas = new Canvas(roundBitmap);
        // The same name always gives the same color; for example, a hash of 17 with 5 colors picks
        // index 2.
        int colorIndex = Math.abs(name.hashCode()) % colors.length;
        int bgColor = colors[colorIndex];
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(bgColor);
        circlePaint.setAlpha(0xFF);
        circlePaint.setStyle(Paint.Style.FILL);
        // For size 90: radius 45, stroke 3 and circle radius 42, so the ring's half-stroke ends at
        // 43.5, inside the bitmap.
        int radius = size/2;
        circlePaint.setStrokeWidth(radius / 15);
        roundCanvas.drawCircle(radius, radius, radius - radius / 15, circlePaint);
        circlePaint.setColor(0xFFFFFFFF);
        circlePaint.setStyle(Paint.Style.STROKE);
        roundCanvas.drawCircle(radius, radius, radius - radius / 15, circlePaint);
        Paint letterPaint = new Paint();
        // 0xFFFFFF has zero alpha, so the setAlpha call on the next line is what makes the text
        // opaque white.
        letterPaint.setColor(0xFFFFFF);
        letterPaint.setAlpha(0xFF);
        Typeface typeface = fontManager.getLightTypeface();
        letterPaint.setTypeface(typeface);
        letterPaint.setTextSize(radius);
        letterPaint.setAntiAlias(true);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        // Empty or null names show ":)"; a one-character name shows that character.
        String nameLetters = TextUtils.isEmpty(name) ? ":)" : name.substring(0, name.length() >= 2 ? 2 : 1);
        // The baseline sits at 0.9 × 1.5 × radius; for radius 45 that is 60.75, which places text
        // of height radius near the middle of the circle.
        roundCanvas.drawText(nameLetters,  radius, (float) ((radius + radius / 2f) * 0.9), letterPaint);
        return roundBitmap;
    }

}
