package name.cyvoria.appdialer.search.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;

import name.cyvoria.appdialer.update.IndexUpdateServiceKt;
import name.cyvoria.appdialer.util.Log;

class ContactManager$ContactObserver extends ContentObserver {
    private final Context context;

    public ContactManager$ContactObserver(Context context) {
        // With a null Handler, onChange runs on a binder thread, so it only starts the update
        // service.
        super(null);
        this.context = context;
    }

    /**
     * Any change, selfChange or not, sends the UPDATE_CONTACTS action to the index update service.
     */
    @Override
    public void onChange(boolean selfChange) {
        Log.debug("Contacts changed");
        Intent updateIntent = new Intent("example.appdialer.UPDATE_CONTACTS");
        IndexUpdateServiceKt.startIndexUpdateServiceAsync(context, updateIntent);
    }
}
