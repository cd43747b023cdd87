/*
 * Performs an action on an app seed by building an Android intent from its package and activity
 * names and starting it. LAUNCH and DEFAULT open the app's launcher activity, while INFO and
 * DELETE open the system app-details and uninstall screens for the package. PIN_HOME and
 * ON_GOOGLE_PLAY hand off to shared helpers, and any other action matches no case and does
 * nothing.
 */
package name.cyvoria.appdialer.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.app.App;
import name.cyvoria.appdialer.util.BitmapUtils;

public class AppLauncher implements Launcher {

    private final Context context;

    AppLauncher(Context context) {
        this.context = context;
    }

    @Override
    public final void launch(final Action action, final Seed seed, Extra extra) {
        // The cast assumes the caller picked this launcher by the seed's class; any other seed
        // type throws ClassCastException here.
        final App app = (App) seed;
        switch (action) {
            case LAUNCH:
            case DEFAULT: {
                Intent intent = new Intent();
                ComponentName cn = new ComponentName(app.getPackageName(), app.getActivityName());
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setAction(Intent.ACTION_MAIN);
                // Own activities are started without resetting their task
                if (app.getPackageName().contains("name.cyvoria.appdialer")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // For other apps, an existing task of that app is brought forward and reset if
                    // the system needs to, rather than stacking a fresh instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                }
                intent.setComponent(cn);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run from any context, including one
                // that is not an Activity.
                context.startActivity(intent);
                break;
            }
            case INFO: {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // A package: URI with a null fragment names the app for the settings screen;
                // DELETE below builds the same URI for the uninstall prompt.
                Uri uri = Uri.fromParts("package", app.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
                break;
            }
            case DELETE: {
                Intent i = new Intent(Intent.ACTION_DELETE);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                Uri uri = Uri.fromParts("package", app.getPackageName(), null);
                i.setData(uri);
                context.startActivity(i);
                break;
            }
            case PIN_HOME: {
                // The icon is fetched by package and activity name and then converted, because the
                // shortcut helper takes a Bitmap.
                Bitmap bitmap = BitmapUtils.toBitmap(AppDialerApp.getEngine().getAppManager()
                        .getIcon(app.getPackageName(), app.getActivityName()));
                CommonActions.pinAppShortcut(context, app.getName(), app.getPackageName(), app.getActivityName(), bitmap);
                break;
            }
            case ON_GOOGLE_PLAY:
                CommonActions.openOnGooglePlay(context, app.getPackageName());
                break;

        }
    }
}
