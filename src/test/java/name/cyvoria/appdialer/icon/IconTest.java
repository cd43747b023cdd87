/*
 * Tests icons from loading to display. Result icons load in the background, and each shown app's
 * icon is also in the file cache, which keeps one icon per activity and supplies the icon once the
 * memory cache is cleared. A contact's icon is its photo or a letter icon of app icon size. Icon
 * packs are found through their theme intent filters, read from appfilter XML, applied from the
 * long-press menu and dropped again when the pack is removed. installPack fakes the pack's
 * Resources, so its drawable names resolve to this app's own drawables and its appfilter is read
 * from a string. awaitIcons, item and shownIcon poll the screen, and drawn reads Robolectric's
 * record of what was drawn into a bitmap.
 */
package name.cyvoria.appdialer.icon;

import static name.cyvoria.appdialer.AppDialerTest.startDialer;
import static name.cyvoria.appdialer.Start.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import name.cyvoria.appdialer.AppDialer;
import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.Engine;
import name.cyvoria.appdialer.HostApp;
import name.cyvoria.appdialer.Start;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.search.contacts.Contact;
import name.cyvoria.appdialer.search.contacts.ContactId;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.util.IconPackHelper;
import name.cyvoria.appdialer.util.IconUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class IconTest {

    static final String PACK = "com.example.pack";

    /**
     * Installs an icon pack answering the ADW theme action. Its resources give the appfilter
     * text and map drawable names to this app's images: maps_icon ic_action_call, upon
     * ic_action_sms, back ic_ext_placeholder.
     */
    static void installPack(Context context, String appfilter) {
        // Installing the pack as a launcher app makes it a result item too, which the menu test
        // long-presses.
        HostApp.installApp(context, "Pack", PACK, PACK + ".Main");
        // This filter carries the theme action but no category, so the pack is found by that
        // action.
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(PACK, PACK + ".Main"), new IntentFilter("org.adw.launcher.THEMES"));
        Resources own = context.getResources();
        // The fake Resources share the app's assets, metrics and configuration, and only name
        // lookup and getXml are overridden; the ids returned below are therefore this app's own
        // drawable ids and resolve normally when the pack loads them.
        ShadowPackageManager.resources.put(PACK, new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public int getIdentifier(String name, String type, String pkg) {
                // The key is "type/name"; any other name gives 0, the lookup's "not found" value,
                // so for example img="none" yields no mask image.
                switch (type + "/" + name) {
                    // getXml ignores its id, so any non-zero value works here.
                    case "xml/appfilter": return 1;
                    case "drawable/maps_icon": return R.drawable.ic_action_call;
                    case "drawable/upon": return R.drawable.ic_action_sms;
                    case "drawable/back": return R.drawable.ic_ext_placeholder;
                    default: return 0;
                }
            }

            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    // A new parser over the same text is built on every call, so each load of the
                    // pack reads the appfilter from its start.
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(new StringReader(appfilter));
                    // The proxy forwards each call to the pull parser; close, which the pull
                    // parser doesn't have, returns null instead of being forwarded.
                    return (XmlResourceParser) Proxy.newProxyInstance(getClass().getClassLoader(),
                            new Class[]{XmlResourceParser.class},
                            (proxy, method, args) -> method.getName().equals("close") ? null : method.invoke(parser, args));
                } catch (Exception e) {
                    // Checked exceptions from setInput or the proxy are wrapped, because getXml
                    // can't declare them.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Returns null when no shown item has exactly this label, which lets awaitIcons poll for items
     * that are not there yet.
     */
    static View item(AppDialer dialer, String label) {
        List<View> items = new ArrayList<>();
        collect(dialer.findViewById(R.id.pager), items);
        for (View item : items) {
            if (((TextView) item.findViewById(R.id.app_name)).getText().toString().equals(label)) return item;
        }
        return null;
    }

    private static void collect(View view, List<View> items) {
        // findViewById finds a view's own id before its children's, so this holds when the view
        // itself is app_item; its parent is taken as the item, and the search still goes on into
        // the children.
        if (view.findViewById(R.id.app_item) == view) items.add((View) view.getParent());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), items);
        }
    }

    /**
     * Returns null while the icon view has no drawable yet; a drawable that is not a
     * BitmapDrawable fails the cast.
     */
    static Bitmap shownIcon(AppDialer dialer, String label) {
        BitmapDrawable icon = (BitmapDrawable) ((ImageView) item(dialer, label).findViewById(R.id.app_icon)).getDrawable();
        return icon == null ? null : icon.getBitmap();
    }

    /**
     * What Robolectric's default graphics record of the bitmaps drawn into this one, in order.
     */
    static String drawn(Bitmap bitmap) {
        // The description lists the drawing operations recorded on the bitmap, so tests match the
        // names of the drawables in it rather than pixels.
        return shadowOf(bitmap).getDescription();
    }

    static int centre(Bitmap bitmap) {
        // For the 8 x 8 test bitmaps the centre is pixel (4, 4).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Runs the main looper until the engine is idle and the icons loaded in the background have
     * reached the screen.
     */
    static void awaitIcons(AppDialer dialer, String... labels) throws InterruptedException {
        // The engine's launch is awaited before the polling starts.
        AppDialerApp.getEngine().awaitLaunch();
        // Each round runs 50 ms of looper time and sleeps 50 ms of real time, for up to 100
        // rounds; if the icons never appear it returns without failing, and the test's next
        // assertion reports it.
        for (int i = 0; i < 100; i++) {
            idle(50);
            boolean shown = true;
            // shown stays true only if every label has both an item and an icon on screen.
            for (String label : labels) shown &= item(dialer, label) != null && shownIcon(dialer, label) != null;
            if (shown) return;
            Thread.sleep(50);
        }
    }

    @Test
    public void resultIconsShowAppIconsThroughTheFileCache() throws Exception {
        AppDialer dialer = startDialer();
        Engine engine = AppDialerApp.getEngine();
        awaitIcons(dialer, "Maps", "Camera", "WhatsApp", "Play Store");
        IconFileCache fileCache = new IconFileCache(dialer);
        App maps = null;
        // Only apps whose label is on screen are checked, since only their icons are loaded.
        for (App app : (Iterable<App>) engine.getAppManager().getApps()) {
            if (!Start.shownLabels(dialer).contains(app.getName())) continue;
            assertNotNull(app.getName(), shownIcon(dialer, app.getName()));
            assertNotNull(app.getName(), fileCache.get(app));
            if (app.getName().equals("Maps")) maps = app;
        }

        // Without the icon in memory, as on the next start, it comes from the file cache.
        Bitmap cached = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // A solid red bitmap makes its source visible: a red centre on screen can only come from
        // this cached bitmap.
        cached.eraseColor(Color.RED);
        fileCache.put(cached, maps);
        // With the memory cache emptied, the restarted engine has to read the icon from the file
        // cache, as on a fresh start.
        engine.getIconManager().iconCache.clear();
        engine.restartEngine();
        awaitIcons(dialer, "Maps");
        assertEquals(Color.RED, centre(shownIcon(dialer, "Maps")));
    }

    @Test
    public void fileCacheKeepsOneIconPerActivity() {
        IconFileCache cache = new IconFileCache(AppDialerApp.getInstance());
        // The two apps share label and package and differ only in activity, so separate entries
        // show that the cache key includes the activity.
        App main = new App("Notes", "com.example.notes", "com.example.notes.Main");
        App other = new App("Notes", "com.example.notes", "com.example.notes.Other");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap blue = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        assertNull(cache.get(main));
        cache.put(red, main);
        cache.put(blue, other);
        assertEquals(Color.RED, cache.get(main).getPixel(4, 4));
        assertEquals(Color.BLUE, cache.get(other).getPixel(4, 4));
        // remove drops one activity's icon and leaves the other's; clear then drops every entry.
        cache.remove(main);
        assertNull(cache.get(main));
        assertNotNull(cache.get(other));
        cache.clear();
        assertNull(cache.get(other));
    }

    /**
     * Contact 8 has a photo (8 x 8 px); the others have none.
     */
    public static class PhotoProvider extends HostApp.ContactsProvider {
        /**
         * Only a URI path ending in /key8/8/photo gets a photo: one row whose PHOTO column holds
         * an 8 x 8 PNG. Every other URI goes to the base provider, so ContactId("key9", 9) finds
         * no photo and gets the letter icon.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (!uri.getPath().endsWith("/key8/8/photo")) return super.query(uri, projection, selection, args, sort);
            Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // The photo column holds encoded image bytes, so the bitmap is written as a PNG first.
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
            cursor.addRow(new Object[]{png.toByteArray()});
            return cursor;
        }
    }

    @Test
    public void contactIconIsItsPhotoOrARoundLetterIcon() {
        // Registering this provider replaces HostApp's for the contacts authority for the rest of
        // this test.
        Robolectric.setupContentProvider(PhotoProvider.class, ContactsContract.AUTHORITY);
        IconManager icons = AppDialerApp.getEngine().getIconManager();
        Bitmap photo = icons.loadContactIconSync(new Contact(new ContactId("key8", 8), "Ann Lee"));
        // A width of 8 means the provider's photo was decoded, since the letter icon has app icon
        // size.
        assertEquals(8, photo.getWidth());

        // The letter icon is drawn at the app icon size. Robolectric's default graphics keep no
        // circles or text, so its colour and round cut can't be seen here.
        Bitmap letters = icons.loadContactIconSync(new Contact(new ContactId("key9", 9), "Zoe Young"));
        assertEquals(AppDialerApp.getInstance().getResources().getDimensionPixelSize(R.dimen.app_icon_size), letters.getWidth());
    }

    @Test
    public void appliedIconPackGivesTheAppsTheirAppfilterIcons() throws Exception {
        AppDialer dialer = startDialer();
        Context app = AppDialerApp.getInstance();
        // The pack has a back image, an upon image and one item, which maps the Maps activity to
        // maps_icon.
        installPack(app, "<resources><iconback img=\"back\"/><iconupon img=\"upon\"/>"
                + "<item component=\"ComponentInfo{com.example.maps/com.example.maps.Main}\" drawable=\"maps_icon\"/></resources>");
        // As a package-added update does: the pack joins the index and the recent items.
        AppDialerApp.getEngine().getAppManager().updatePackages(PACK);
        // Waiting for the pack as well as the apps shows that it has joined the result items.
        awaitIcons(dialer, "Pack", "Maps", "WhatsApp");
        // WhatsApp's icon is kept from before the pack is applied, so it can be compared after the
        // pack is removed.
        Bitmap ownIcon = shownIcon(dialer, "WhatsApp");

        // Long press on the pack: the context menu offers to apply it.
        item(dialer, "Pack").performLongClick();
        ListAdapter menu = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
        // The apply entry is expected last in the menu.
        int apply = menu.getCount() - 1;
        assertEquals(dialer.getString(R.string.context_menu_apply_icon_pack), menu.getItem(apply).toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(apply);
        // The applied pack is stored in the settings; the icons are then reloaded with it.
        assertEquals(PACK, Settings.getIconPackPackage(app));
        awaitIcons(dialer, "Maps", "WhatsApp");

        // Maps has its own drawable in the pack; WhatsApp's own icon is drawn over the back image
        // and under the upon image.
        assertTrue(drawn(shownIcon(dialer, "Maps")).contains("drawable/ic_action_call"));
        String whatsApp = drawn(shownIcon(dialer, "WhatsApp"));
        // (?s) lets "." match line breaks in the multi-line record. The order is back image, then
        // the app's own icon, which installApp leaves as the platform default, then the upon
        // image.
        assertTrue(whatsApp, whatsApp.matches("(?s).*drawable/ic_ext_placeholder.*sym_def_app_icon.*drawable/ic_action_sms.*"));
        // The default graphics draw a drawable at its origin whatever its bounds, so the upon
        // image's bounds are read off it: it covers the icon. (Only the first test in the run
        // that draws pack icons may: IconUtilities' static Canvas outlives the test's graphics.)
        IconPackHelper pack = new IconPackHelper(app);
        pack.loadIconPack(PACK);
        // No mask is passed, so only the back and upon images surround the icon.
        Bitmap icon = IconUtilities.createIcon(app.getDrawable(R.drawable.ic_action_call), app,
                pack.getBackIcon(), null, pack.getUponIcon(), pack.getScale());
        assertEquals(new Rect(0, 0, icon.getWidth(), icon.getHeight()), pack.getUponIcon().getBounds());
        // A wide icon: the back image fills the square and the icon is laid on it as drawn, not
        // squeezed into its own bounds again (which the default graphics record "with height=").
        Bitmap wide = IconUtilities.createIcon(new BitmapDrawable(app.getResources(),
                Bitmap.createBitmap(96, 48, Bitmap.Config.ARGB_8888)), app, pack.getBackIcon(), null, null, 1f);
        assertEquals(new Rect(0, 0, wide.getWidth(), wide.getHeight()), pack.getBackIcon().getBounds());
        assertFalse(drawn(wide), drawn(wide).contains("with height="));

        // Removing the pack goes back to the default icons.
        shadowOf(app.getPackageManager()).deletePackage(PACK);
        // The package goes from the package manager first and the engine is then told, as a
        // package-removed update would do; the setting returns to "default_icon_pack".
        AppDialerApp.getEngine().getAppManager().removePackage(PACK);
        assertEquals("default_icon_pack", Settings.getIconPackPackage(app));
        awaitIcons(dialer, "Maps", "WhatsApp");
        // The records are compared, not the bitmaps, so the same drawing operations mean the
        // pack's images are gone.
        assertEquals(drawn(ownIcon), drawn(shownIcon(dialer, "WhatsApp")));
    }

    @Test
    public void iconPackAppfilterRules() {
        Context app = AppDialerApp.getInstance();
        // This appfilter uses a capitalised tag whose only attribute is img1, a mask naming a
        // drawable the pack lacks, a scale of 0.8, and items by full component, by package alone,
        // with an empty ComponentInfo{} and without the ComponentInfo{...} wrapper.
        installPack(app, "<resources><IconBack img1=\"back\"/><iconmask img=\"none\"/><scale factor=\"0.8\"/>"
                + "<item component=\"ComponentInfo{com.example.maps/com.example.maps.Main}\" drawable=\"maps_icon\"/>"
                + "<item component=\"ComponentInfo{com.example.camera}\" drawable=\"upon\"/>"
                + "<item component=\"ComponentInfo{}\" drawable=\"back\"/>"
                + "<item component=\"com.example.whatsapp/com.example.whatsapp.Main\" drawable=\"back\"/></resources>");
        IconPackHelper pack = new IconPackHelper(app);
        assertTrue(pack.loadIconPack(PACK));
        // By component (case ignored), by package alone, and nothing without ComponentInfo{...}.
        assertEquals(R.drawable.ic_action_call, pack.getIconIdForActivity(activity("com.example.maps", "com.example.maps.main")));
        assertEquals(R.drawable.ic_action_sms, pack.getIconIdForActivity(activity("com.example.camera", "com.example.camera.Main")));
        // The appfilter maps this activity only in the bare "package/class" form, so 0 shows that
        // form is not read.
        assertEquals(0, pack.getIconIdForActivity(activity("com.example.whatsapp", "com.example.whatsapp.Main")));
        // A tag's first attribute stands in for "img"; a name the pack lacks gives no image.
        assertNotNull(pack.getBackIcon());
        assertNull(pack.getMaskIcon());
        assertEquals(0.8f, pack.getScale(), 0f);

        // Without a scale the icon keeps its size; an unknown pack doesn't load.
        installPack(app, "<resources><iconback img=\"back\"/></resources>");
        // installPack replaces the fake Resources kept for PACK, so a new helper reads the new
        // appfilter.
        pack = new IconPackHelper(app);
        assertTrue(pack.loadIconPack(PACK));
        assertEquals(1f, pack.getScale(), 0f);
        // An uninstalled package has no Resources to read, and loading reports false.
        assertFalse(new IconPackHelper(app).loadIconPack("com.example.none"));

        // Packs made for other launchers are found by their theme category too.
        HostApp.installApp(app, "Nova pack", "com.example.nova", "com.example.nova.Main");
        IntentFilter nova = new IntentFilter(Intent.ACTION_MAIN);
        nova.addCategory("com.teslacoilsw.launcher.THEME");
        // This filter pairs MAIN with another launcher's theme category and has no theme action.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.nova", "com.example.nova.Main"), nova);
        // The keys are sorted through a TreeSet so their order doesn't matter; both the pack found
        // by its action and the one found by its category are listed.
        assertArrayEquals(new Object[]{"com.example.nova", PACK},
                new java.util.TreeSet<>(IconPackHelper.queryIconPacks(app).keySet()).toArray());
    }

    /**
     * Only the package and class name are set, which is all the appfilter lookups in these tests
     * read.
     */
    static ActivityInfo activity(String pkg, String name) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = pkg;
        info.name = name;
        return info;
    }
}
