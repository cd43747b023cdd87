/*
 * Marker type for searchable, launchable items; Kryo serializes implementations with
 * CompatibleFieldSerializer.
 */
package name.cyvoria.appdialer.search;

import com.esotericsoftware.kryo.DefaultSerializer;
import com.esotericsoftware.kryo.serializers.CompatibleFieldSerializer;

import java.io.Serializable;

@DefaultSerializer(CompatibleFieldSerializer.class)
public interface Seed extends Serializable {
}
