/*
 * Supplies icons for search results: app icons load one at a time on a background thread into an
 * in-memory map backed by a disk cache, while contact and extension action icons go through the
 * shared Universal Image Loader. An app icon request returns the cached bitmap at once or null,
 * and a later READY message on the handler passes the bitmap to every registered
 * OnIconLoadListener. Contact and action loads record their seed under the image URI in
 * pendingSeeds, so the loader callback can name the seed when it notifies the same listeners. App
 * icons are invalidated one by one, but any changed contact empties the image loader's whole disk
 * and memory caches.
 */
package name.cyvoria.appdialer.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import name.cyvoria.appdialer.extension.ExtAction;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.app.AppManager;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.util.BitmapUtils;
import name.cyvoria.appdialer.util.Log;

public class IconManager {

    private final Context context;
    private final AppManager appManager;

    private final ImageLoader imageLoader;
    private final DisplayImageOptions displayOptions;

    private final IconFileCache diskCache;
    /**
     * Edge length in pixels that app icons are scaled down to before disk caching; it is also
     * passed to the contact downloader extra.
     */
    private final int appIconSize;

    public interface OnIconLoadListener {
        public abstract void onIconLoaded(Seed seed, Bitmap icon);
    }

    /**
     * App icons keyed by seed. The executor thread and the warm-up thread write it and the handler
     * reads it, which is why it is a concurrent map; contact and action bitmaps are never stored
     * here.
     */
    ConcurrentMap<Seed, Bitmap> iconCache = new ConcurrentHashMap<>();
    /**
     * Called both for app icons, from the handler, and for contact and action icons, from the
     * image loader callbacks; null entries are skipped.
     */
    final List<OnIconLoadListener> listeners = new ArrayList<>();

    private final SeedIconLoadingListener seedLoadingListener;
    /**
     * Target size for asynchronous contact and action loads; the synchronous loads use
     * notifIconSize instead.
     */
    private final ImageSize widgetIconSize;

    private final ImageSize notifIconSize;

    public IconManager(Context appContext, AppManager appManager) {
        this.context = appContext;
        this.appManager = appManager;

        this.appIconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);

        int wis = context.getResources().getDimensionPixelSize(R.dimen.widget_icon_width);
        widgetIconSize = new ImageSize(wis, wis);

        int nis = context.getResources().getDimensionPixelSize(R.dimen.notif_icon_size);
        notifIconSize = new ImageSize(nis, nis);

        diskCache = new IconFileCache(context);

        // Delivers loaded app icons to the listeners on the thread that created this manager
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The bitmap is read back from iconCache rather than carried in the message, so if
                // clearCache or clearCacheFor removed the entry in between, listeners receive
                // null.
                if (msg.what == MessageType.READY) {
                    App app = (App) msg.obj;
                    Bitmap icon = iconCache.get(app);
                    for (OnIconLoadListener listener : listeners) {
                        if (listener != null) listener.onIconLoaded(app, icon);
                    }
                }
            }
        };

        seedLoadingListener = new SeedIconLoadingListener(this);

        // Base options: every image is rounded by RoundImagePreProcessor and cached in memory and
        // on disk; the contact and action variants below are cloned from these.
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .preProcessor(new RoundImagePreProcessor())
                .build();
        // The memory cache is capped at 30 percent of the app's available memory; the downloader
        // receives the ContactExtra that contactDisplayOptions attaches.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheSizePercentage(30)
                .defaultDisplayImageOptions(displayOptions)
                .imageDownloader(new ContactAwareDownloader(this.context))
                .imageDecoder(new ContactAwareImageDecoder())
                .build();

        // ImageLoader is a process-wide singleton, so this configuration applies to every caller
        // that uses it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

    }

    /**
     * Returns the icon only when it is already in memory; otherwise it queues an IconLoader and
     * returns null, and the caller gets the icon later through onIconLoaded. A miss while paused
     * is parked in pendingLoaders instead of running. Repeated misses for one app queue repeated
     * loaders, but each loader rechecks the cache, so after one succeeds the others send nothing.
     */
    public Bitmap getIcon(App app) {
        Bitmap icon = iconCache.get(app);
        if (icon != null) {
            return icon;
        }

        IconLoader loader = new IconLoader(this, app);
        if (paused) {
            pendingLoaders.add(loader);
        } else {
            // The executor has one thread, so app icons load one at a time in submission order.
            executor.submit(loader);
        }
        return null;
    }

    /**
     * Only the app icon caches are cleared; the image loader's caches for contacts and actions are
     * left as they are.
     */
    public void clearCache() {
        Log.debug("Clear icons cache");
        iconCache.clear();
        diskCache.clear();
    }

    /**
     * Blocking. It tries the disk cache first, then asks AppManager for the drawable, converts it
     * to a bitmap scaled down to an appIconSize square, and writes that to disk for the next time.
     * It returns null when there is no drawable, and then nothing is cached. It never touches
     * iconCache; callers store the result.
     */
    public Bitmap loadAppIcon(App app) {
        Bitmap bitmap = diskCache.get(app);
        if (bitmap == null) {
            Drawable drawable = appManager.getIcon(app.getPackageName(), app.getActivityName());
            if (drawable == null) {
                return null;
            }
            bitmap = BitmapUtils.scaleDown(BitmapUtils.toBitmap(drawable), appIconSize, appIconSize);
            diskCache.put(bitmap, app);
        }
        return bitmap;
    }

    /**
     * Contact images are keyed by the contact URI string, and contactDisplayOptions passes the
     * display name and icon size to the downloader.
     */
    public void displayContactIcon(Contact contact, ImageView view) {
        String contactUri = contact.getUri().toString();
        imageLoader.displayImage(contactUri, view, contactDisplayOptions(contact));
    }

    public void displayActionIcon(ExtAction action, ImageView view) {
        String iconUri = action.getIconUri();
        imageLoader.displayImage(iconUri, view, actionDisplayOptions());
    }

    /**
     * Maps an image URI to the seed waiting for it, so the shared SeedIconLoadingListener can tell
     * which seed a callback is about. A second load for the same URI before the first ends
     * replaces the entry, and the first callback removes it, so the later callback gets a null
     * seed.
     */
    final Map<String,Seed> pendingSeeds = new HashMap<>();

    public void loadContactIcon(Contact contact) {
        Log.debug("Load icon for " + contact.getDisplayName());
        String contactUri = contact.getUri().toString();
        // Recorded before loadImage because the listener removes the entry as soon as loading
        // ends, which can happen before loadImage returns when the image is already in memory.
        pendingSeeds.put(contactUri, contact);
        imageLoader.loadImage(contactUri, widgetIconSize, contactDisplayOptions(contact), seedLoadingListener);
    }

    public void loadActionIcon(ExtAction action){
        Log.debug("Load icon for " + action.getActionId());
        String iconUri = action.getIconUri();
        pendingSeeds.put(iconUri, action);
        imageLoader.loadImage(iconUri, widgetIconSize, actionDisplayOptions(), seedLoadingListener);
    }

    /**
     * Blocks the calling thread and returns the bitmap at notification size directly, with no
     * listener and no pendingSeeds entry.
     */
    public Bitmap loadContactIconSync(Contact contact) {
        Log.debug("Load sync icon for " + contact.getDisplayName());
        String contactUri = contact.getUri().toString();
        return imageLoader.loadImageSync(contactUri, notifIconSize, contactDisplayOptions(contact));
    }

    public Bitmap loadActionIconSync(ExtAction action) {
        Log.debug("Load sync icon for " + action.getActionId());
        return imageLoader.loadImageSync(action.getIconUri(), notifIconSize, actionDisplayOptions());
    }

    /**
     * One instance serves every asynchronous contact and action load. Each callback takes the seed
     * registered under the URI out of pendingSeeds and then passes the result on.
     */
    private class SeedIconLoadingListener implements ImageLoadingListener {

        private final IconManager iconManager;

        private SeedIconLoadingListener(IconManager iconManager) {
            this.iconManager = iconManager;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failure reaches listeners as onIconLoaded with a null bitmap, so listeners must
            // accept null.
            Seed seed = iconManager.pendingSeeds.remove(imageUri);
            for (OnIconLoadListener listener : iconManager.listeners) {
                if (listener != null) listener.onIconLoaded(seed, null);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Seed seed = iconManager.pendingSeeds.remove(imageUri);
            for (OnIconLoadListener listener : iconManager.listeners) {
                if (listener != null) listener.onIconLoaded(seed, loadedImage);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // Cancellation only drops the pending entry; no listener is told.
            iconManager.pendingSeeds.remove(imageUri);
        }
    }

    /**
     * Built on every call because the extra carries this contact's display name; all other
     * settings are inherited from displayOptions.
     */
    private DisplayImageOptions contactDisplayOptions(Contact contact){
        ContactAwareDownloader.ContactExtra contactExtra =
                new ContactAwareDownloader.ContactExtra(contact.getDisplayName(), appIconSize);
        return new DisplayImageOptions.Builder()
                .cloneFrom(displayOptions)
                .extraForDownloader(contactExtra)
                .build();
    }

    /**
     * Action icons keep the memory cache but skip disk caching and the rounding preprocessor, so
     * they are shown in their own shape.
     */
    private DisplayImageOptions actionDisplayOptions(){
        return new DisplayImageOptions.Builder()
                .cloneFrom(displayOptions)
                .cacheOnDisk(false)
                .preProcessor(null)
                .build();
    }

    public void addListener(OnIconLoadListener listener) {
        listeners.add(listener);
    }

    /**
     * App seeds are evicted one by one from both app caches. The image loader caches are keyed by
     * URI, not by contact, so one changed contact clears them entirely, cached action icons
     * included. Seeds of other types are ignored.
     */
    public void clearCacheFor(Set<Seed> changedSeeds) {
        boolean clearContacts = false;
        for (Seed seed : changedSeeds) {
            if (seed instanceof App) {
                App app = (App) seed;
                diskCache.remove(app);
                iconCache.remove(app);
            } else if (seed instanceof Contact) {
                clearContacts = true;
            }
        }
        if (clearContacts){
            imageLoader.clearDiskCache();
            imageLoader.clearMemoryCache();
        }
    }

    /**
     * Loads every app missing from iconCache on a low-priority thread, so later getIcon calls hit
     * memory. No READY message is sent, so listeners are not told about these icons.
     */
    public void warmUpCache(final Collection<App> apps) {
        Thread thread = new Thread("warm-up-icon-cache") {
            @Override
            public void run() {
                for (App app : apps) {
                    if (iconCache.get(app) == null) {
                        Bitmap icon = loadAppIcon(app);
                        if (icon != null) {
                            iconCache.put(app, icon);
                        }
                    }
                }
            }
        };
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    static class MessageType {
        public static final int READY = 1;
    }

    /**
     * Runs on the executor thread. It rechecks iconCache, because another loader or the warm-up
     * thread may have filled it, and posts READY only when it loaded a non-null icon, so a failed
     * load is never reported to listeners.
     */
    static class IconLoader implements Runnable {

        final IconManager iconManager;
        App app;

        IconLoader(IconManager iconManager, App app) {
            this.iconManager = iconManager;
            this.app = app;
        }

        @Override
        public void run() {
            // A loader that starts while paused is dropped; it is not moved to pendingLoaders.
            if (iconManager.paused) return;
            Bitmap icon = iconManager.iconCache.get(app);
            if (icon == null) {
                icon = iconManager.loadAppIcon(app);
                if (icon != null) {
                    iconManager.iconCache.put(app, icon);
                    // The message carries only the app; the handler fetches the bitmap from
                    // iconCache on its own thread.
                    Message msg = iconManager.handler.obtainMessage(MessageType.READY, app);
                    iconManager.handler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that runs the
     * constructor; that thread must have a looper.
     */
    final Handler handler;
    private final ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Volatile because IconLoader.run reads it on the executor thread. While it is true, getIcon
     * parks new loaders instead of submitting them.
     */
    volatile boolean paused = false;
    /**
     * Loaders requested while paused wait here instead of on the executor.
     */
    private final List<IconLoader> pendingLoaders = new ArrayList<>();

}
