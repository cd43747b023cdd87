/*
 * A LaunchIcon for an app, labelled with the wrapped App's name.
 */
package name.cyvoria.appdialer.ui;

import name.cyvoria.appdialer.search.app.App;

public class AppIcon extends LaunchIcon {
    public AppIcon(App app) {
        super(app);
    }

    @Override
    public final String getLabel() {
        return ((App) item).getName();
    }

}
