/*
 * Carries one optional string with a launch, such as the phone number for CALL and SMS, and is
 * serializable by both Kryo and Java.
 */
package name.cyvoria.appdialer.launch;

import com.esotericsoftware.kryo.DefaultSerializer;
import com.esotericsoftware.kryo.serializers.CompatibleFieldSerializer;

import java.io.Serializable;

@DefaultSerializer(CompatibleFieldSerializer.class)
public class Extra implements Serializable {
    public String mExtra = null;

    Extra() {}

    public Extra(String mExtra) {
        this.mExtra = mExtra;
    }
}
