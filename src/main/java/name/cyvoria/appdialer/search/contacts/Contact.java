/*
 * A phone contact used as a search seed, holding its identity, display name and the distinct phone
 * numbers gathered for it. Equality and hashing delegate entirely to ContactId. Two contacts with
 * the same identity but different names or numbers are therefore equal, which is how
 * ContactManager matches contacts across queries.
 */
package name.cyvoria.appdialer.search.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import name.cyvoria.appdialer.search.Seed;

public class Contact implements Seed {

    private ContactId mContactId;
    private String mDisplayName;
    private List mPhoneNumbers = new ArrayList();

    public Contact() {
    }

    public Contact(ContactId contactId, String displayName) {
        this.mContactId = contactId;
        this.mDisplayName = displayName;
    }

    ContactId getContactId() {
        return mContactId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Null numbers and exact duplicates are dropped, and insertion order is kept.
     */
    void addPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) return;
        if (!mPhoneNumbers.contains(phoneNumber)) mPhoneNumbers.add(phoneNumber);
    }

    /**
     * Returns a new list, so changes by the caller do not reach this contact.
     */
    public List getPhoneNumbersCopy() {
        return new ArrayList(mPhoneNumbers);
    }

    /**
     * Builds the lookup URI from both the numeric id and the lookup key.
     */
    public Uri getUri() {
        return ContactsContract.Contacts.getLookupUri(mContactId.getId(), mContactId.getLookupKey());
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Contact contact = (Contact) o;

        return mContactId.equals(contact.mContactId);

    }

    @Override
    public int hashCode() {
        return mContactId.hashCode();
    }

    @Override
    public String toString() {
        return mDisplayName;
    }
}
