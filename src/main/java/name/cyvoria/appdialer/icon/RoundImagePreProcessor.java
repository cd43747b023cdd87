/*
 * Rounds each image the loader decodes by passing it to BitmapUtils.toCircle, before the image is
 * cached in memory; IconManager installs it in its default display options.
 */
package name.cyvoria.appdialer.icon;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import name.cyvoria.appdialer.util.BitmapUtils;

public class RoundImagePreProcessor implements BitmapProcessor {

    @Override
    public Bitmap process(Bitmap bitmap) {
        return BitmapUtils.toCircle(bitmap);
    }

}
