/*
 * Identifies a contact by lookup key and numeric id, serialized by Kryo with
 * CompatibleFieldSerializer. Equality and hashing use only the lookup key. A record with the same
 * key but a different id therefore counts as the same contact, and the key must be non-null.
 */
package name.cyvoria.appdialer.search.contacts;

import com.esotericsoftware.kryo.DefaultSerializer;
import com.esotericsoftware.kryo.serializers.CompatibleFieldSerializer;

import java.io.Serializable;

@DefaultSerializer(CompatibleFieldSerializer.class)
public class ContactId implements Serializable {
    ContactId() {
    }

    public ContactId(String lookupKey, long id) {
        this.mLookupKey = lookupKey;
        this.mId = id;
    }

    @SuppressWarnings("UnusedDeclaration")
    private long mId;
    @SuppressWarnings("UnusedDeclaration")
    private String mLookupKey;

    /**
     * The id is used together with the lookup key when Contact builds its lookup URI.
     */
    long getId() {
        return mId;
    }

    String getLookupKey() {
        return mLookupKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContactId contactId = (ContactId) o;

        return mLookupKey.equals(contactId.mLookupKey);

    }

    @Override
    public int hashCode() {
        return mLookupKey.hashCode();
    }
}
