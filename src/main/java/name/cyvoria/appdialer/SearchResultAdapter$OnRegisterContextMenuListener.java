package name.cyvoria.appdialer;

import android.view.View;

public interface SearchResultAdapter$OnRegisterContextMenuListener {

    /**
     * Called for every bound icon view so it can register a context menu.
     */
    void onRegisterContextMenu(View view);
}
