/*
 * Usage record for one seed: use count, last use time, and the last non-default action with its
 * extra. It is tied to the seed only through hashCode.
 */
package name.cyvoria.appdialer.search;

import com.esotericsoftware.kryo.DefaultSerializer;
import com.esotericsoftware.kryo.serializers.CompatibleFieldSerializer;

import java.io.Serializable;

import name.cyvoria.appdialer.launch.Action;
import name.cyvoria.appdialer.launch.Extra;

@DefaultSerializer(CompatibleFieldSerializer.class)
public class Stats implements Serializable {
    public int mUseCount = 0;
    public long lastUseTimestamp = 0;
    public Extra mLastUsedExtra = null;
    public Action mLastUsedAction = Action.DEFAULT;
    public int seedHash;

    Stats() {
    }

    public Stats(Seed seed) {
        // Stats are matched to seeds by hashCode, so seeds with equal hashes share one record.
        this.seedHash = seed.hashCode();
    }

}
