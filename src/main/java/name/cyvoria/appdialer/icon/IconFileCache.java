/*
 * Stores each app icon as a PNG file named after its package and activity, reads it back with
 * BitmapFactory, and deletes one file or all of them when icons change.
 */
package name.cyvoria.appdialer.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.util.Log;

/**
 * App icons as PNG files in the cache folder, one per launcher activity.
 */
public class IconFileCache {

    private final File dir;

    public IconFileCache(Context context) {
        dir = new File(context.getCacheDir(), "icons");
    }

    /**
     * Null when the icon is not cached.
     */
    public Bitmap get(App app) {
        File file = getFile(app);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Written to a temporary file, then renamed: loads on other threads (warm-up, notification,
     * widget) never read a half-written icon.
     */
    public void put(Bitmap bitmap, App app) {
        dir.mkdirs();
        File file = getFile(app);
        try {
            // The temporary file sits in the same folder, so the rename moves no data across file
            // systems.
            File tmp = File.createTempFile(file.getName(), null, dir);
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            tmp.renameTo(file);
        } catch (IOException e) {
            // After a failed write the icon stays uncached, and get keeps returning null or the
            // older file.
            Log.errorWithCause("Couldn't cache icon of " + app, e);
        }
    }

    public void remove(App app) {
        getFile(app).delete();
    }

    public void clear() {
        File[] files = dir.listFiles();
        // The folder is created only by put, so before the first icon there is nothing to list.
        if (files == null) return;
        for (File file : files) {
            file.delete();
        }
    }

    private File getFile(App app) {
        // For example, package com.example.maps with activity com.example.maps.Main gives
        // com.example.maps_com.example.maps.Main.png.
        return new File(dir, app.getPackageName() + "_" + app.getActivityName() + ".png");
    }
}
