/*
 * Finds installed icon packs, lets the user pick one in a dialog, and turns the chosen pack into a
 * lookup from app names to drawable names inside that pack. queryIconPacks asks the package
 * manager for activities that answer a set of theme actions, or MAIN with a theme category.
 * loadIconPack builds iconMap from the pack's appfilter XML (an asset first, then an xml
 * resource), or failing that from a string array or the pack's R$drawable field names. It then
 * resolves the back, mask and upon drawables and the scale. getIconIdForActivity reads that shared
 * map and resource set, so it only finds icons after a successful loadIconPack; before that the
 * map is empty and lookups return 0. Picking a pack in the chooser stores it in Settings, clears
 * the icon cache and notifies the app.
 */
package name.cyvoria.appdialer.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.settings.Settings;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Loads icon packs made for third-party launchers
 */
public class IconPackHelper {

    /**
     * Resources of the loaded pack, obtained from the package manager; every drawable name in
     * iconMap is resolved against it.
     */
    private Resources iconResources;
    private Drawable backIcon;
    private Drawable maskIcon;
    private Drawable uponIcon;
    /**
     * Stays at 1 unless the map holds a "scale" entry that parses as a float.
     */
    private float scale = 1f;
    /**
     * Maps keys to drawable names in the pack. Keys are lowercased component strings or package
     * names from appfilter items, dotted names from arrays or fields, or the special keys
     * iconback, iconmask, iconupon and scale.
     */
    private Map iconMap;
    /**
     * Needed together with iconResources by getIdentifier; it is set only once the pack's
     * resources were found.
     */
    private String packageName;
    private final Context context;

    public final float getScale() {
        return scale;
    }

    public final Drawable getUponIcon() {
        return this.uponIcon;
    }

    public final Drawable getMaskIcon() {
        return this.maskIcon;
    }

    public final Drawable getBackIcon() {
        return this.backIcon;
    }

    public final Resources getIconResources() {
        return this.iconResources;
    }

    public IconPackHelper(Context context) {
        this.context = context;
        iconMap = new HashMap();
    }

    /**
     * Returns null when no pack is loaded, the key is unmapped or mapped to an empty name, or the
     * name is not a drawable of the pack (id 0).
     */
    private Drawable loadDrawableByName(String drawableName) {
        boolean load = false;

        if (iconResources != null && packageName != null && iconMap != null) {
            load = true;
        }

        // Checks null state for map, themes and its resources
        if (load) {
            String drawableResName = (String) iconMap.get(drawableName);
            if (!TextUtils.isEmpty(drawableResName)) {
                int id = getDrawableId(drawableResName);

                if (id != 0) {
                    return iconResources.getDrawable(id);
                }
            }
        }

        return null;
    }

    /* Trying to get list of icon packs */
    public static Map queryIconPacks(Context context) {
        // One Intent is reused for all action queries; setAction replaces the previous action each
        // time.
        Intent i = new Intent();
        // Keyed by package name, so a pack that answers several actions or categories appears only
        // once, with the info from its last match.
        Map packages = new HashMap();
        PackageManager packageManager = context.getPackageManager();
        for (String action : themeActions) {
            i.setAction(action);
            for (ResolveInfo r : packageManager.queryIntentActivities(i, 0)) {
                IconPackInfo info = new IconPackInfo(r, packageManager);
                packages.put(r.activityInfo.packageName, info);
            }
        }

        // A fresh MAIN intent drops the last theme action, so the category queries do not also
        // require it.
        i = new Intent(Intent.ACTION_MAIN);
        for(String category : themeCategories) {
            i.addCategory(category);
            for (ResolveInfo r : packageManager.queryIntentActivities(i, 0)) {
                IconPackInfo info = new IconPackInfo(r, packageManager);
                packages.put(r.activityInfo.packageName, info);
            }
            // Removing the category keeps each query to a single category; otherwise later queries
            // would only match activities declaring all of them.
            i.removeCategory(category);
        }

        return packages;
    }


    /**
     * Returns false only when the pack's resources cannot be found. scale stays 1 when the pack has
     * none or it is malformed.
     */
    public final boolean loadIconPack(String iconPackPackage) {
        // The map is built before the resources check; loadIconMap looks up the package's
        // resources on its own and returns null when they are missing.
        iconMap = loadIconMap(context, iconPackPackage);

        // Seeking for icon pack resources
        try {
            iconResources = context.getPackageManager().getResourcesForApplication(
                    iconPackPackage);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // Assigned only after the resources were found, because loadDrawableByName and
        // getDrawableId pass it to getIdentifier.
        packageName = iconPackPackage;

        // These keys come from the matching appfilter tags. In the array or field route, a pack
        // drawable named iconback maps "iconback" to itself and is found the same way.
        backIcon = loadDrawableByName("iconback");
        maskIcon = loadDrawableByName("iconmask");
        uponIcon = loadDrawableByName("iconupon");

        String s = (String) iconMap.get("scale");
        if (s != null) {
            try {
                // For example, an appfilter scale factor of "0.85" gives 0.85, which createIcon
                // later uses to shrink the icon about its centre.
                scale = Float.valueOf(s);
            } catch (NumberFormatException ignore) {
                // Malformed scale value is ignored
            }
        }

        return true;
    }

    /**
     * Intent actions queried in queryIconPacks; any activity answering one of them counts as an
     * icon pack.
     */
    public static final String[] themeActions = new String[]{
            "org.adw.launcher.THEMES",
            "com.gau.go.launcherex.theme"
    };

    /**
     * Categories queried one at a time with ACTION_MAIN.
     */
    public static final String[] themeCategories = new String[]{
            "com.fede.launcher.THEME_ICONPACK",
            "com.anddoes.launcher.THEME",
            "com.teslacoilsw.launcher.THEME"
    };


    /**
     * Returns null for an empty package name or a package that is not installed. Otherwise it
     * returns a map, possibly empty, from appfilter, from an array, or from drawable field names.
     */
    private static Map loadIconMap(Context pContext, String pPackageName) {
        if (TextUtils.isEmpty(pPackageName)) {
            return null;
        }

        Resources resources;
        try {
            resources = pContext.getPackageManager().getResourcesForApplication(pPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Try and get the XMLPullParser by using the appfilter.xml file,
        // falling back to the appfilter xml resource
        Map map = new HashMap();
        XmlPullParser pullParser = null;
        InputStream inputStream = null;
        try {
            // The asset is tried first. Any failure here, such as a missing asset or a parser
            // factory error, falls back to the res/xml/appfilter resource.
            inputStream = resources.getAssets().open("appfilter.xml");
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            pullParser = parserFactory.newPullParser();
            pullParser.setInput(inputStream, "UTF-8");
        } catch (Exception e) {
            int appFilterId = resources.getIdentifier("appfilter", "xml", pPackageName);
            if (0 != appFilterId) {
                pullParser = resources.getXml(appFilterId);
            }
        }

        // A complete parse returns at once. A parse error falls through to the array or field
        // fallback below, keeping whatever entries were already put into map.
        if (null != pullParser) {
            try{
                parseAppFilter(pullParser, map);
                return map;
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            } finally {
                // A parser from getXml is an XmlResourceParser and needs closing; the asset parser
                // is released by closing its stream.
                if (pullParser instanceof XmlResourceParser) {
                    ((XmlResourceParser) pullParser).close();
                }

                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // If there is no usable appfilter, get all drawables and fill the map
        // Check theme_iconpack and icon_pack arrays
        int arrayId = resources.getIdentifier("theme_iconpack", "array", pPackageName);
        // theme_iconpack wins over icon_pack when a pack defines both.
        if (0 == arrayId) {
            arrayId = resources.getIdentifier("icon_pack", "array", pPackageName);
        }

        if (0 != arrayId) {
            // If there is an array theme_iconpack or icon_pack
            for (String entry : resources.getStringArray(arrayId)) {

                // Let's be sure that entry not null
                if (entry == null || entry.isEmpty()) {
                    continue;
                }

                // Example: the entry "com_example_app" gives the value "com_example_app" and the
                // key "com.example.app", plus the key "com.example" added below.
                String iconName = entry.toLowerCase();
                entry = entry.replaceAll("_", ".");

                // Adding default key (key = value)
                map.put(entry, iconName);

                // Adding keys built from the parts around the last dot
                int indexLastDot = entry.lastIndexOf(".");

                // Section separators are beginning/end
                if (indexLastDot <= 0
                        || indexLastDot == (entry.length() - 1)) {
                    continue;
                }

                String firstSection = entry.substring(0, indexLastDot);

                // First section
                if (!TextUtils.isEmpty(firstSection)) {
                    // Adding part before the last dot
                    // My.Super.App -> My.Super
                    map.put(firstSection, iconName);
                }

                // Getting part after the last dot
                String secondSection = entry
                        .substring(indexLastDot + 1, entry.length());

                if (TextUtils.isEmpty(secondSection)) {
                    continue;
                }

                // Adding both parts joined by a dot
                map.put(firstSection + "." + secondSection, iconName);
            }

        } else {
            // Load custom icon pack from class
            collectDrawableNames(pContext, map, pPackageName);
        }

        return map;
    }

    /**
     * Reads the field names of the pack's R$drawable class and maps each the same way as the array
     * entries. The class is not initialised, so none of the pack's code runs here. A package whose
     * class cannot be loaded adds nothing.
     */
    private static void collectDrawableNames(Context context, Map map,
                                             String packageName) {

        Context otherContext = null;
        Field[] drawableItems;
        try {
            // CONTEXT_INCLUDE_CODE is what gives the returned context a class loader able to load
            // the pack's classes.
            otherContext = context.createPackageContext(packageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

            ClassLoader classLoader = otherContext.getClassLoader();

            Class drawableFileClass = Class.forName(packageName
                    + ".R$drawable", false, classLoader);

            // getFields returns the public fields of R$drawable, one per drawable resource; only
            // their names are used.
            drawableItems = drawableFileClass.getFields();

        } catch (Exception ignore) {
            // Skipping package without icons
            return;
        }

        // Each name gets the same keys as an array entry: "my_app_icon" gives "my.app.icon" and
        // "my.app", both mapped to "my_app_icon".
        for (Field field : drawableItems) {

            // Getting resource name as is
            String entry = field.getName();
            // Transforming resource name to name in lowCase
            // My_Super_App -> my_super_app
            String iconName = entry.toLowerCase();
            // Transforming resource name to name like package
            // My_Super_App -> My.Super.App
            entry = entry.replaceAll("_", ".");

            // Adding default key (key = value)
            map.put(entry, iconName);

            // Adding keys built from the parts around the last dot
            int indexLastDot = entry.lastIndexOf(".");

            // Section separators are beginning/end
            if (indexLastDot <= 0 || indexLastDot == (entry.length() - 1)) {
                continue;
            }

            // Getting part before the last dot
            // My.Super.App -> My.Super
            String firstSection = entry.substring(0, indexLastDot);

            // First section
            if (!TextUtils.isEmpty(firstSection)) {
                map.put(firstSection, iconName);
            }

            // Getting part after the last dot
            String secondSection = entry
                    .substring(indexLastDot + 1, entry.length());

            if (TextUtils.isEmpty(secondSection)) {
                continue;
            }

            // Adding both parts joined by a dot
            map.put(firstSection + "." + secondSection, iconName);

        }
    }

    private static void parseAppFilter(XmlPullParser parser, Map map) throws IOException, XmlPullParserException {

        // Only START_TAG events are handled; every other event just advances the parser until
        // END_DOCUMENT.
        int eventType = parser.getEventType();
        do {
            if (eventType != XmlPullParser.START_TAG) {
                eventType = parser.next();
                continue;
            }

            if (parser.getName().equalsIgnoreCase("iconmask")
                    || parser.getName().equalsIgnoreCase("iconback")
                    || parser.getName().equalsIgnoreCase("iconupon")) {
                // The img attribute is preferred; otherwise the tag's first attribute is used. A
                // tag with no attributes stores null, which loadDrawableByName treats as unmapped.
                String drawableString = parser.getAttributeValue(null, "img");
                if (drawableString == null && parser.getAttributeCount() > 0) {
                    drawableString = parser.getAttributeValue(0);
                }

                // The tag name is lowercased, so <IconBack> is stored under "iconback".
                map.put(parser.getName().toLowerCase(), drawableString);
            } else if (parser.getName().equalsIgnoreCase("scale")) {
                String value = parser.getAttributeValue(null, "factor");
                // Without a factor attribute, the value is used only when it is the tag's single
                // attribute.
                if (value == null && parser.getAttributeCount() == 1) {
                    value = parser.getAttributeValue(0);
                }
                map.put(parser.getName().toLowerCase(), value);
            } else if (parser.getName().equalsIgnoreCase("item")) {
                String componentName = parser.getAttributeValue(null, "component");
                String drawableName = parser.getAttributeValue(null, "drawable");

                // 14 is the length of "ComponentInfo{", and a length of at least 16 leaves at
                // least one character between the braces.
                if (!TextUtils.isEmpty(componentName) && !TextUtils.isEmpty(drawableName)
                        && componentName.startsWith("ComponentInfo{") && componentName.endsWith("}")
                        && componentName.length() >= 16) {
                    // Remove component info braces and prepare name
                    componentName = componentName.substring(14, componentName.length() - 1).toLowerCase();

                    // Without a slash the whole inner text, such as "com.example", is stored as a
                    // package-only key.
                    if (!componentName.contains("/")) {
                        map.put(componentName, drawableName);
                    } else {
                        // Example: "ComponentInfo{com.example/com.example.Main}" becomes
                        // "com.example/com.example.main", giving the keys "com.example" and
                        // "com.example.com.example.main". A later item for the same package
                        // overwrites the package-only key.
                        ComponentName name = ComponentName.unflattenFromString(componentName);
                        if (name != null) {
                            map.put(name.getPackageName(), drawableName);
                            map.put(name.getPackageName() + "." + name.getClassName(), drawableName);
                        }
                    }
                }
            }

            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Shows a toast and returns when no pack is installed; otherwise it opens a single-choice list
     * whose first row is the default entry.
     */
    public static void showIconPackChooser(final Context context) {
        // Loading map of icon packs
        final Map supportedPackages = queryIconPacks(context);

        // If there are no supported icon packs, let the user know.
        if (supportedPackages.isEmpty()) {
            Toast.makeText(context, R.string.no_iconpacks_summary, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // Adapter listing the found icon packs
        final IconAdapter adapter = new IconAdapter(context, supportedPackages);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_pick_iconpack_title);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Already selected
                if (adapter.selectedPosition == which) {
                    return;
                }
                String selectedPackage = adapter.getPackageAt(which);
                selectIconPack(context, selectedPackage);
            }
        });

        builder.show();
    }

    /**
     * newIconPackPackage may be "default_icon_pack" when the adapter's first row is picked.
     */
    public static void selectIconPack(Context context, String newIconPackPackage) {
        Log.debug("Selected icon pack: " + newIconPackPackage);
        Settings.setIconPackPackage(context, newIconPackPackage);
        AppDialerApp.getEngine().getIconManager().clearCache();
        AppDialerApp.getInstance().onIconPackChanged();
    }

    private int getDrawableId(String pDrawableName) {
        return iconResources.getIdentifier(pDrawableName, "drawable", packageName);
    }

    /**
     * Tries the lowercased "package.class" key first, then the package alone. For example,
     * com.example with com.example.Main looks up "com.example.com.example.main", then
     * "com.example". Returns 0 when neither key is mapped or the name is not a drawable of the
     * pack.
     */
    public final int getIconIdForActivity(ActivityInfo info) {
        int id = 0;
        String drawableResName =
                (String) iconMap.get(info.packageName.toLowerCase() + "." + info.name.toLowerCase());

        if (drawableResName == null) {
            drawableResName = (String) iconMap.get(info.packageName.toLowerCase());
        }

        if (drawableResName != null) {
            id = getDrawableId(drawableResName);
        }

        return id;
    }


    /* Adapter and helpers */

    /**
     * Holds info about icon package (label, icon, package name)
     */
    public static class IconPackInfo {
        public Drawable icon;
        public CharSequence label;
        public String packageName;

        /**
         * Label and icon are loaded from the resolved activity when the object is created.
         */
        IconPackInfo(ResolveInfo r, PackageManager packageManager) {
            packageName = r.activityInfo.packageName;
            icon = r.loadIcon(packageManager);
            label = r.loadLabel(packageManager);
        }

        /**
         * Used for the default entry, which has no icon of its own.
         */
        public IconPackInfo(String label, String packageName) {

            this.label = label;
            this.icon = null;
            this.packageName = packageName;
        }
    }

    /**
     * Lists the found packs sorted by label, ignoring case, with the default entry pinned at
     * position 0. It marks the row whose package matches the stored setting.
     */
    static class IconAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        ArrayList packList;
        String currentPackage;

        /**
         * Stays INVALID_POSITION until getView draws the checked row.
         */
        int selectedPosition = AdapterView.INVALID_POSITION;

        IconAdapter(Context context, Map supportedPackages) {
            layoutInflater = LayoutInflater.from(context);
            packList = new ArrayList(supportedPackages.values());

            Collections.sort(packList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    //sort items by their label, alphabetically
                    IconPackInfo infoLhs = (IconPackInfo) lhs;
                    IconPackInfo infoRhs = (IconPackInfo) rhs;
                    return infoLhs.label.toString().compareToIgnoreCase(infoRhs.label.toString());
                }
            });

            String defaultLabel = context.getResources().getString(R.string.default_iconpack_title);
            // Inserted after sorting so the default entry stays first whatever the labels are.
            packList.add(0, new IconPackInfo(defaultLabel, "default_icon_pack"));

            currentPackage = Settings.getIconPackPackage(context);
        }

        @Override
        public int getCount() {
            return packList.size();
        }

        public String getPackageAt(int index) {
            return ((IconPackInfo) packList.get(index)).packageName;
        }

        @Override
        public Object getItem(int position) {
            return getPackageAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are identified by position through getPackageAt.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, so title, icon and radio state are set on every call.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.iconpack_chooser, null);
            }

            IconPackInfo info = (IconPackInfo) packList.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(info.label);
            ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(info.icon);

            RadioButton radioButton = ((RadioButton) convertView.findViewById(R.id.radio));

            boolean isChecked = info.packageName.equals(currentPackage);
            radioButton.setChecked(isChecked);
            if (isChecked) {
                selectedPosition = position;
            }
            return convertView;
        }
    }
}
