/*
 * Performs an action on a contact seed by starting contacts, dialer or messaging intents built
 * from the contact's URI or a phone number. INFO and DEFAULT show the large Quick Contact card,
 * and EDIT opens the contact editor. CALL and SMS use the number carried in the Extra. PIN_HOME
 * builds a storable Quick Contact intent and pins it with the contact's icon. Both Quick Contact
 * paths use the full screen from the display metrics as their source rectangle.
 */
package name.cyvoria.appdialer.launch;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.QuickContact;
import android.util.DisplayMetrics;

import name.cyvoria.appdialer.AppDialerApp;
import name.cyvoria.appdialer.search.Seed;
import name.cyvoria.appdialer.search.contacts.Contact;

public class ContactLauncher implements Launcher {
    private final Context context;

    ContactLauncher(Context context) {
        this.context = context;
    }

    @Override
    public final void launch(final Action action, final Seed seed, Extra extra) {
        // The cast assumes dispatch by seed class; a seed that is not a Contact throws
        // ClassCastException.
        Contact contact = (Contact) seed;
        switch (action) {
            case INFO:
            case DEFAULT: {
                Rect screen = getScreenBounds();
                // Passing null for the excluded MIME types leaves none excluded.
                QuickContact.showQuickContact(context, screen, contact.getUri(), QuickContact.MODE_LARGE, null);
                break;
            }
            case EDIT: {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setDataAndType(contact.getUri(), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
            }
            case CALL: {
                // CALL needs a non-null extra, or reading mExtra throws NullPointerException. The
                // number is percent-encoded so characters such as '#' or spaces survive inside the
                // tel: URI.
                String num = extra.mExtra;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + Uri.encode(num)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                break;
            }
            case SMS: {
                // Unlike CALL, the number is appended to the smsto: URI without encoding.
                Uri uri = Uri.parse("smsto:" + extra.mExtra);
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(sendIntent);
                break;
            }
            case PIN_HOME: {
                Rect screen = getScreenBounds();
                // Unlike the direct showQuickContact call, a plain intent carrying the action,
                // data and extras can be stored in a pinned shortcut and started again later.
                Intent intent = createQuickContactIntent(contact.getUri(), screen);
                // The icon is loaded synchronously on the calling thread.
                Bitmap icon = AppDialerApp.getEngine().getIconManager().loadContactIconSync(contact);
                CommonActions.pinShortcut(context, contact.getDisplayName(), intent, icon);
            }
        }
    }

    /**
     * Covers the whole display from the origin; a 1080 by 2340 pixel screen gives Rect(0, 0, 1080,
     * 2340).
     */
    private Rect getScreenBounds() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Rect(0, 0, dm.widthPixels, dm.heightPixels);
    }

    private Intent createQuickContactIntent(
            final Uri contactUri, final Rect sourceBounds) {
        Context cxt = context;
        while (cxt instanceof ContextWrapper && !(cxt instanceof Activity)) {
            cxt = ((ContextWrapper) cxt).getBaseContext();
        }
        int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
        // These flags let the shortcut start Quick Contact in its own task when it is tapped from
        // the home screen.
        Intent intent = new Intent("com.android.contacts.action.QUICK_CONTACT").addFlags(intentFlags);
        intent.setData(contactUri);
        intent.setSourceBounds(sourceBounds);
        intent.putExtra("mode", QuickContact.MODE_LARGE);
        // The cast makes the null resolve to the String-array overload of putExtra.
        intent.putExtra("exclude_mimes", (String[]) null);
        return intent;
    }

}
