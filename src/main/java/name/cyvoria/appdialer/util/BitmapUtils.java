/*
 * Turns drawables into bitmaps and derives new bitmaps: a circular centre crop, a low-saturation
 * copy and a proportional downscale. toBitmap hands back the wrapped bitmap of a BitmapDrawable,
 * and scaleDown may return its input unchanged, so those results can share pixels with the
 * caller's objects.
 */
package name.cyvoria.appdialer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {
  public static Bitmap toBitmap(Drawable drawable) {
    if (drawable instanceof BitmapDrawable)
      return ((BitmapDrawable) drawable).getBitmap();
    // A drawable with no positive intrinsic size is drawn at 1 pixel in that dimension, so
    // createBitmap never gets a zero size.
    int width = drawable.getIntrinsicWidth();
    width = width > 0 ? width : 1;
    int height = drawable.getIntrinsicHeight();
    height = height > 0 ? height : 1;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
  }

  public static Bitmap toCircle(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    final Rect inputRect;
    final Rect outputRect;
    if (width == height) {
      inputRect = new Rect(0, 0, width, height);
      outputRect = new Rect(inputRect);
    } else {
      // outputRect is the source region and inputRect the destination. A 200x100 bitmap gives
      // square 100, centre (100, 50) and source (50, 0, 150, 100), drawn into a 100x100 output.
      int squareSize = Math.min(width, height);
      int cx = width/2;
      int cy = height/2;
      int half = squareSize / 2;
      inputRect = new Rect(0, 0, squareSize, squareSize);
      outputRect = new Rect(cx - half, cy - half, cx + half, cy + half);
    }
    Bitmap output = Bitmap.createBitmap(inputRect.width(), inputRect.height(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    final int color = 0xffff0000;
    final Paint paint = new Paint();
    final RectF rectF = new RectF(inputRect);

    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(color);
    canvas.drawOval(rectF, paint);

    // SRC_IN keeps the bitmap's pixels only where the opaque oval was drawn, so the corners stay
    // transparent and the oval's colour never shows.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, outputRect, inputRect, paint);
    // The input is recycled here, so callers must not use the bitmap they passed in afterwards.
    bitmap.recycle();

    return output;
  }

  public static Bitmap toGrayscale(Bitmap bmpOriginal){
    int height = bmpOriginal.getHeight();
    int width = bmpOriginal.getWidth();

    Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(bmpGrayscale);
    Paint paint = new Paint();
    ColorMatrix cm = new ColorMatrix();
    // A saturation of 0.2 keeps a fifth of the colour rather than producing pure gray.
    cm.setSaturation(0.2f);
    ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
    paint.setColorFilter(f);
    c.drawBitmap(bmpOriginal, 0, 0, paint);
    return bmpGrayscale;
  }

  public static Bitmap scaleDown(Bitmap realImage, float maxImageWidth,float maxImageHeight) {
    float ratio = Math.min(
        maxImageWidth / realImage.getWidth(),
        maxImageHeight / realImage.getHeight());
    // The ratio is the tighter limit: 400x200 with limits 100x100 gives min(0.25, 0.5) = 0.25 and
    // a 100x50 result.
    if (ratio >= 1)
      return realImage;
    int width = (int) (ratio * realImage.getWidth());
    int height = (int) (ratio * realImage.getHeight());
    return Bitmap.createScaledBitmap(realImage, width, height, true);
  }
}
