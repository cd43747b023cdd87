package name.cyvoria.appdialer.ui;

import android.view.View;

/**
 * Dialer forwards keyboard, result icon, context menu and overlay events here.
 */
public interface OnDialerActionsListener {
    void onBackspaceLongPressed();
    void onBackspacePressed();

    void onKeyLongPressed(String digit);
    void onKeyPressed(String digit);

    void onIconSelected(LaunchIcon icon);
    void onNoResultsClicked();

    void onRegisterForContextMenu(View icon);
}
