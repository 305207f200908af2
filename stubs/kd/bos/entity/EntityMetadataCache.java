// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Entity types by name; the application (the example or a test) registers its own. */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static void register(MainEntityType type) { TYPES.put(type.getName(), type); }

    public static MainEntityType getDataEntityType(String name) { return TYPES.get(name); }
}
