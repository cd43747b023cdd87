/*
 * Keeps the set of launchable apps, backed by Storage, in step with package changes, and reports
 * additions and removals to one OnIndexChangeListener. loadApps fills the set from the cache or a
 * full launcher query, then starts the AppUpdatesWatcher. updatePackages, removePackage and
 * reloadApps diff fresh data against the set under the instance lock and save it. They then notify
 * the listener outside the lock with a fresh copy. getIcon picks an icon from the selected icon
 * pack, then the app itself, then the system default.
 */
package name.cyvoria.appdialer.search.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.cyvoria.appdialer.Storage;
import name.cyvoria.appdialer.search.OnIndexChangeListener;
import name.cyvoria.appdialer.settings.Settings;
import name.cyvoria.appdialer.util.DelayMeasurer;
import name.cyvoria.appdialer.util.IconPackHelper;
import name.cyvoria.appdialer.util.IconUtilities;
import name.cyvoria.appdialer.util.Log;

public class AppManager {

    private final Context context;
    private final PackageManager packageManager;

    /**
     * Replaced whole by loadApps and reloadApps, and changed in place by updatePackages and
     * removePackage; callers only ever get copies through getApps.
     */
    private Set apps = new HashSet();
    private OnIndexChangeListener indexChangeListener;
    /**
     * The icon pack the cached helper was built for; it starts null, so the first
     * getIconPackHelper call always reads the setting.
     */
    private String iconPackName = null;
    private IconPackHelper iconPackHelper;
    private final int iconDensity;
    private final AppUpdatesWatcher updatesWatcher;

    public AppManager(Context context) {
        this.context = context;
        packageManager = context.getPackageManager();

        int screenDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Each known bucket maps one step up: low to 160, medium to 240, tv and high to 320, xhigh
        // to 480, xxhigh to 640. Other values are scaled by 1.5 and rounded, so 560 dpi gives 840.
        switch (screenDpi) {
            case DisplayMetrics.DENSITY_LOW:
                iconDensity = 160;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                iconDensity = 240;
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_HIGH:
                iconDensity = 320;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                iconDensity = 480;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                iconDensity = 640;
                break;
            default:
                iconDensity = (int) (screenDpi * 1.5f + 0.5f);
                break;
        }

        updatesWatcher = new AppUpdatesWatcher(context);
    }
    
    public final void loadApps() {
        apps = Storage.loadApps();
        // Fewer than 5 cached apps counts as no cache, so a full query runs and is saved.
        // Otherwise the cache is used and checkChangedPackages refreshes it. The receiver is registered in
        // both cases.
        if (apps.size() < 5) {
            Log.debug("Create cache for first time");
            apps = queryApps(null);
            DelayMeasurer.start("Save apps to db");
            Storage.saveApps(apps);
            DelayMeasurer.finish("Save apps to db");
        } else {
            updatesWatcher.checkChangedPackages();
        }
        updatesWatcher.registerReceiver();
    }

    /**
     * Returns a copy so callers can iterate while updates change the set under the same lock.
     */
    public final synchronized Set getApps() {
        return new HashSet(apps);
    }
    
    /**
     * A null pkg leaves the launcher intent unrestricted and returns every package's entries.
     * Labels are loaded fresh on each query, so the App objects carry current labels.
     */
    private Set queryApps(String pkg) {
        Set appSet = new HashSet();

        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(pkg);
        List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);
        for (ResolveInfo resInfo : pkgAppsList) {
            if (resInfo.activityInfo == null) continue;
            String name = resInfo.activityInfo.loadLabel(packageManager).toString();
            appSet.add(new App(name, resInfo.activityInfo.packageName, resInfo.activityInfo.name));
        }
        return appSet;
    }

    /**
     * Returns null only when the activity itself cannot be found. Every other failure falls back
     * to the system default icon.
     */
    public final Drawable getIcon(String packageName, String activityName) {
        ComponentName cn = new ComponentName(packageName, activityName);

        Drawable iconDrawable = null;

        ActivityInfo ai;
        try {
            ai = packageManager.getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.error("Icon couldn't be found for " + packageName + "/" + activityName);
            return null;
        }

        IconPackHelper iconPackHelper = getIconPackHelper();

        try {

            assert ai.applicationInfo != null;
            // A zero icon id or a missing drawable in the pack falls through to the app's own
            // icon.
            if (iconPackHelper != null) {
                int iconId = iconPackHelper.getIconIdForActivity(ai);
                if (iconId != 0) {
                    iconDrawable = loadDensityIcon(iconPackHelper.getIconResources(), iconId, iconDensity);
                }
                if (iconDrawable != null) return iconDrawable;
            }

            Resources apkRes = packageManager.getResourcesForApplication(ai.applicationInfo);
            int iconId = ai.getIconResource();
            if (iconId != 0) {
                iconDrawable = loadDensityIcon(apkRes, iconId, iconDensity);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to the system default icon below
        }

        if (iconDrawable == null) {
            iconDrawable = loadDensityIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon, iconDensity);
        }

        // When a pack is active, every icon is recomposed with the pack's back, mask and upon
        // images and scale, including icons from the app or the system.
        if (iconPackHelper != null) {
            Bitmap icon = IconUtilities.createIcon(iconDrawable, context,
                    iconPackHelper.getBackIcon(), iconPackHelper.getMaskIcon(),
                    iconPackHelper.getUponIcon(), iconPackHelper.getScale());
            return new BitmapDrawable(context.getResources(), icon);
        } else {
            return iconDrawable;
        }
    }

    /**
     * Diffs each package separately. If a package held A and B and now resolves to A and C, C
     * counts as added and B as deleted. Storage is saved and the listener is notified once for the
     * whole call.
     */
    public final void updatePackages(String... packages) {
        Set newApps = new HashSet();
        Set deletedApps = new HashSet();
        synchronized (this) {
            for (String pkg : packages) {
                Log.debug("Add or update apps for package: " + pkg);
                Set pkgApps = queryApps(pkg);
                Set oldPkgApps = filterByPackage(this.apps, pkg);

                Set newPkgApps = new HashSet(pkgApps);
                newPkgApps.removeAll(oldPkgApps);

                Set deletedPkgApps = new HashSet(oldPkgApps);
                deletedPkgApps.removeAll(pkgApps);

                // Because equals ignores the label, the old entries must be removed before adding;
                // addAll alone would keep the old objects and their old labels.
                this.apps.removeAll(oldPkgApps);
                this.apps.addAll(pkgApps);
                newApps.addAll(newPkgApps);
                deletedApps.addAll(deletedPkgApps);
            }
            Storage.saveApps(this.apps);
        }
        // Called outside the lock; getApps takes the lock again to build the copy.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexUpdated(newApps, deletedApps, getApps());
        }
    }

    private static Set filterByPackage(Set apps, String pkg) {
        Set result = new HashSet();
        for (App app : (Set<App>) apps) {
            if (pkg.equals(app.getPackageName())) {
                result.add(app);
            }
        }
        return result;
    }

    /**
     * The full query runs before the lock is taken, so the lock covers only diffing, replacing and
     * saving. The listener gets the diff first, then a reset.
     */
    public final void reloadApps() {
        Log.debug("Force reread all apps");
        Set newApps = queryApps(null);
        Set newAddedApps;
        Set deletedApps;
        synchronized (this) {
            newAddedApps = new HashSet(newApps);
            newAddedApps.removeAll(this.apps);
            deletedApps = new HashSet(this.apps);
            deletedApps.removeAll(newApps);
            this.apps = newApps;
            Storage.saveApps(this.apps);
        }
        if (indexChangeListener != null) {
            indexChangeListener.onIndexUpdated(newAddedApps, deletedApps, getApps());
            indexChangeListener.onIndexReset();
        }
    }

    /**
     * Returns the number of app entries removed, which is 0 for an unknown package. Removing the
     * selected icon pack switches the setting back to the default pack.
     */
    public final int removePackage(String packageName) {
        Set removedApps;
        synchronized (this) {
            removedApps = filterByPackage(this.apps, packageName);
            this.apps.removeAll(removedApps);
            Storage.saveApps(this.apps);
        }
        if (indexChangeListener != null) {
            indexChangeListener.onIndexUpdated(new HashSet(), removedApps, getApps());
        }
        String currentIconPack = Settings.getIconPackPackage(context);
        if (currentIconPack.equals(packageName)) {
            IconPackHelper.selectIconPack(context, "default_icon_pack");
        }
        return removedApps.size();
    }

    /**
     * Calls updatePackages once per package, so storage is saved and the listener is notified per
     * package. Returns the count of packages given, not the count of apps changed.
     */
    public final int updatePackagesSeparately(String[] packages) {
        for (String pkg : packages) {
            updatePackages(pkg);
        }
        return packages.length;
    }

    /**
     * Like updatePackagesSeparately, returns the number of packages passed in, not the number of
     * apps removed.
     */
    public final int removePackages(String[] packages) {
        for (String pkg : packages) {
            removePackage(pkg);
        }
        return packages.length;
    }

    /**
     * Turns a missing resource into null so callers can fall back to the next icon source.
     */
    private static Drawable loadDensityIcon(Resources res, int iconId, int iconDpi) {
        try {
            return res.getDrawableForDensity(iconId, iconDpi);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public final void setIndexChangeListener(OnIndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    /**
     * Rebuilds the helper only when the setting differs from the cached pack name. A failed load
     * resets the setting to the default, so the next call sees the default name and clears the
     * helper.
     */
    private synchronized IconPackHelper getIconPackHelper() {
        String currentIconPack = Settings.getIconPackPackage(context);
        if (!currentIconPack.equals(iconPackName)) {
            iconPackName = currentIconPack;
            if ("default_icon_pack".equals(currentIconPack)) {
                iconPackHelper = null;
            } else {
                iconPackHelper = new IconPackHelper(context);
                boolean iconPackLoaded = iconPackHelper.loadIconPack(currentIconPack);
                if (!iconPackLoaded) {
                    iconPackHelper = null;
                    IconPackHelper.selectIconPack(context, "default_icon_pack");
                }
            }
        }
        return iconPackHelper;
    }

}
