/*
 * Callbacks that Dialer forwards for key and backspace presses, icon taps, taps on the no-results
 * label and context-menu registration.
 */
package name.cyvoria.appdialer.ui;

import android.view.View;

public interface OnDialerActionsListener {
    void onBackspaceLongPressed();
    void onBackspacePressed();

    void onKeyLongPressed(String key);
    void onKeyPressed(String key);

    void onIconSelected(LaunchIcon icon);
    void onNoResultsClicked();

    void onRegisterForContextMenu(View icon);
}
