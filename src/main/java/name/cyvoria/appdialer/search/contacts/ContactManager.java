/*
 * Holds contacts keyed by ContactId. They are loaded from Storage or, when that cache is empty,
 * from the phone-number rows of the contacts provider. load fills the map and registers a
 * ContactObserver once, and provider changes start the index update service with an update intent.
 * reload re-queries, diffs against the map under the lock, saves, and reports added and deleted
 * contacts to the listener. When disabled, load and reload do nothing, and getContacts returns an
 * empty list.
 */
package name.cyvoria.appdialer.search.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import name.cyvoria.appdialer.Storage;
import name.cyvoria.appdialer.search.OnIndexChangeListener;
import name.cyvoria.appdialer.util.Log;
import android.content.Intent;
import android.database.ContentObserver;
import name.cyvoria.appdialer.update.IndexUpdateServiceKt;

public class ContactManager {

    private final Context context;
    /**
     * Replaced whole on load and reload and never changed in place; readers get a copied list of
     * values.
     */
    private Map contacts = new HashMap();

    private ContactObserver contentObserver;
    private OnIndexChangeListener listener;

    private boolean enabled = true;

    public ContactManager(Context context) {
       this.context = context;
    }

    public final void load() {
        if (!enabled) return;

        synchronized (this) {
            contacts = Storage.loadContacts();
            // An empty cache triggers a provider query, so a phone with no contacts queries the
            // provider on every load.
            if (contacts.size() > 0) {
                Log.debug("Read contacts from cache: " + contacts.size());
            } else {
                try {
                    contacts = queryContacts(context);
                    Storage.saveContacts(contacts);
                    Log.debug("Read contacts from phone db: " + contacts.size());
                } catch (IllegalStateException e) {
                    Crashlytics.logException(e);
                }
            }
        }

        // Registered only once per manager, on the phone table, without descendant notifications.
        if (contentObserver == null) {
            contentObserver = new ContactObserver(context);
            context.getContentResolver()
                    .registerContentObserver(Phone.CONTENT_URI, false, contentObserver);
        }
    }

    public final synchronized Collection getContacts() {
        if (!enabled) return new ArrayList();
        return new ArrayList(contacts.values());
    }

    /**
     * The provider returns one row per phone number, and rows are merged by ContactId. Rows (K,
     * "Ann", 123) and (K, "Ann", 456) give one Contact with both numbers.
     */
    private static HashMap queryContacts(Context context) {
        HashMap result = new HashMap();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return result;
        }

        try {
            int contactIdCol = cursor.getColumnIndex(Phone.CONTACT_ID);
            int lookupKeyCol = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
            int displayNameCol = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            int phoneCol = cursor.getColumnIndex(Phone.NUMBER);
            if (cursor.moveToFirst()) {
                do  {
                    long id = cursor.getLong(contactIdCol);
                    String key = cursor.getString(lookupKeyCol);
                    String phoneNumber = cursor.getString(phoneCol);
                    ContactId contactId = new ContactId(key, id);
                    Contact contact = (Contact) result.get(contactId);

                    if (contact == null) {
                        String displayName = cursor.getString(displayNameCol);
                        // In a do-while, continue jumps to the moveToNext condition, so a nameless
                        // row for a new contact is skipped and the loop still advances.
                        if (displayName == null) continue;
                        contact = new Contact(contactId, displayName);
                        result.put(contactId, contact);
                    }
                    contact.addPhoneNumber(phoneNumber);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Queries before locking, then swaps in the new map. Storage and the listener see the result
     * after the lock is released.
     */
    public final void reload() {
        if (!enabled) return;

        HashMap newContacts = queryContacts(context);
        Set addedContacts;
        Set deletedContacts;
        synchronized (this) {
            addedContacts = new HashSet(newContacts.values());
            addedContacts.removeAll(contacts.values());
            deletedContacts = new HashSet(contacts.values());
            deletedContacts.removeAll(newContacts.values());
            contacts = newContacts;
        }
        Storage.saveContacts(contacts);
        if (listener != null) {
            listener.onIndexUpdated(addedContacts, deletedContacts, getContacts());
        }
    }

    public final void setIndexChangeListener(OnIndexChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Disabling also clears the stored contacts, so the next enabled load must query the provider
     * again.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!this.enabled) {
            Storage.clearContacts();
        }
    }

    static class ContactObserver extends ContentObserver {
        private final Context context;

        public ContactObserver(Context context) {
            super(null);
            this.context = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.debug("Contacts changed");
            Intent updateIntent = new Intent("name.cyvoria.appdialer.UPDATE_CONTACTS");
            IndexUpdateServiceKt.startIndexUpdateServiceAsync(context, updateIntent);
        }
    }
}
