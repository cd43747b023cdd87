/*
 * A LaunchIcon for a contact that also holds the user's choice of phone number and action for that
 * icon, each with a fallback when no choice is set.
 */
package name.cyvoria.appdialer.ui;

import java.util.List;

import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.pro.R;
import name.cyvoria.appdialer.search.contacts.Contact;

public class ContactIcon extends LaunchIcon {

    private String selectedPhoneNumber = null;
    private Action action = null;

    public ContactIcon(Contact contact) {
        super(contact);
    }

    @Override
    public final String getLabel() {
        return ((Contact) item).getDisplayName();
    }

    public final String getSelectedPhoneNumber() {
        // When no number is chosen, the first of the contact's numbers is returned without being
        // stored. The result is null when nothing is chosen and the contact has no numbers.
        if (selectedPhoneNumber == null) {
            List phoneNumbers = ((Contact) item).getPhoneNumbersCopy();
            if (phoneNumbers.size() > 0) {
                return (String) phoneNumbers.get(0);
            }
        }
        return selectedPhoneNumber;
    }

    public final void setSelectedPhoneNumber(String phoneNumber) {
        selectedPhoneNumber = phoneNumber;
    }

    public final Action getAction() {
        // With no choice set, the caller gets Action.DEFAULT, never null.
        if (action == null) {
            return Action.DEFAULT;
        }
        return action;
    }

    public final void setAction(Action action) {
        this.action = action;
    }

    /**
     * Only CALL and SMS map to an icon; any other value, including null, throws a
     * RuntimeException.
     */
    public static int getActionIcon(Action action) {
        if (action == Action.CALL) {
            return R.drawable.ic_action_call;
        } else if (action == Action.SMS) {
            return R.drawable.ic_action_sms;
        } else {
            throw new RuntimeException("Couldn't find action icon for action " + action);
        }
    }
}
