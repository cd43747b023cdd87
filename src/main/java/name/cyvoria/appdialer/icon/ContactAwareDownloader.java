/*
 * Extends the image loader's downloader for contact URIs. The contact's own photo stream is
 * returned when there is one; otherwise a letter icon is drawn and handed back as PNG bytes, so
 * the loader decodes both the same way.
 */
package name.cyvoria.appdialer.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Gives a contact's photo, or for a contact without one the round letter icon of its name. The
 * name and size come with each request as a ContactExtra.
 */
public class ContactAwareDownloader extends BaseImageDownloader {

    /**
     * Passed as the loader's per-request extra; a contact request that lacks it is served by the
     * base downloader.
     */
    public static class ContactExtra {
        final String name;
        final int size;

        public ContactExtra(String name, int size) {
            this.name = name;
            this.size = size;
        }
    }

    private final RoundIconGenerator iconGenerator;

    public ContactAwareDownloader(Context context) {
        super(context);
        iconGenerator = new RoundIconGenerator(context);
    }

    @Override
    protected InputStream getStreamFromContent(String imageUri, Object extra) throws FileNotFoundException {
        if (!imageUri.startsWith(CONTENT_CONTACTS_URI_PREFIX) || !(extra instanceof ContactExtra)) {
            return super.getStreamFromContent(imageUri, extra);
        }
        // A null stream means the contact has no photo.
        InputStream photo = getContactPhotoStream(Uri.parse(imageUri));
        if (photo != null) {
            return photo;
        }
        ContactExtra contact = (ContactExtra) extra;
        Bitmap icon = iconGenerator.generateIcon(contact.name, contact.size);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG ignores the quality argument, and the whole image is held in memory as bytes.
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        return new ByteArrayInputStream(png.toByteArray());
    }
}
