// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.dataentity.serialization;

import java.util.Collection;
import java.util.Map;

/** Writes an object's properties as JSON; lists and maps only when the option includes them. */
public class DataEntitySerializer {
    public static String serializerToString(Object obj, DataEntitySerializerOption option) {
        Map<?, ?> map = SerializationUtils.MAPPER.convertValue(obj, Map.class);
        if (!option.isIncludeComplexProperty()) {
            map.values().removeIf(v -> v instanceof Collection || v instanceof Map);
        }
        return SerializationUtils.toJsonString(map);
    }
}
