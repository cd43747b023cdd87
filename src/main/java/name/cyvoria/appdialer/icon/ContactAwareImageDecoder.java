/*
 * Adds no decoding of its own: every image goes through the library's base decoder, built through
 * its one-flag constructor.
 */
package name.cyvoria.appdialer.icon;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/**
 * Decodes what ContactAwareDownloader gives: contact photos, generated letter icons and action
 * icon files. Its logging stays off, as the app's image loader logs nothing.
 */
public class ContactAwareImageDecoder extends BaseImageDecoder {

    public ContactAwareImageDecoder() {
        super(false);
    }
}
