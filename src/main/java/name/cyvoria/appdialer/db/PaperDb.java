/*
 * Keeps Java-serialized objects in one file per key under a paperdb folder of the app's files
 * directory. write replaces a key's file and read deserializes it; both lock the instance, so a
 * read never overlaps a write.
 */
package name.cyvoria.appdialer.db;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import name.cyvoria.appdialer.util.Log;

/**
 * The old store that DbHelper reads for the migration: one serialized file per key. A key that
 * was never written, as on a fresh install, reads as an empty list.
 */
class PaperDb {

    private final File dir;

    PaperDb(Context context) {
        dir = new File(context.getFilesDir(), "paperdb");
    }

    synchronized void write(String key, Object value) {
        // Creates the folder on every write, so a first write works on a device where nothing was
        // stored yet.
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        } catch (IOException e) {
            Log.errorWithCause("Couldn't write " + key, e);
        }
    }

    @SuppressWarnings("unchecked")
    synchronized <T> T read(String key) {
        File file = new File(dir, key);
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (T) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                // A file that can't be opened or deserialized is logged and falls through to the
                // empty list below, so a caller can't tell it from a missing key.
                Log.errorWithCause("Couldn't read " + key, e);
            }
        }
        return (T) new ArrayList();
    }
}
