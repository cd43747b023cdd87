package name.cyvoria.appdialer;

import name.cyvoria.appdialer.ui.LaunchIcon;

public interface SearchResultAdapter$OnIconSelectedListener {

    /**
     * Called with the LaunchIcon whose view was clicked.
     */
    void onIconSelected(LaunchIcon icon);
}
