// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/** The host's data store: saved objects per entity, by primary key, in memory. */
public class DataStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000);

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new ConcurrentSkipListMap<>());
    }

    /** Saves a copy of the object, giving it a new id when it has none. */
    public static DynamicObject save(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", IDS.incrementAndGet());
        }
        obj.getDataEntityState().setFromDatabase(true);
        table(obj.getDataEntityType().getName()).put(obj.getLong("id"), obj.copy());
        return obj;
    }

    /** A copy of the stored object with this primary key, or null. */
    public static DynamicObject load(String entity, Object pk) {
        DynamicObject stored = pk == null ? null : table(entity).get(Long.valueOf(pk.toString()));
        return stored == null ? null : loaded(stored.copy());
    }

    /**
     * The stored objects that meet every filter, each as a row of the selected fields: "a.b alias"
     * names the value by its alias, else by its path.
     */
    public static List<DynamicObject> query(String entity, String selectFields, QFilter... filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject obj : table(entity).values()) {
            if (matches(obj, filters)) {
                DynamicObject source = obj.copy();
                DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
                for (String field : selectFields.split(",")) {
                    String[] parts = field.trim().split("\\s+");
                    row.set(parts[parts.length - 1], source.get(parts[0]));
                }
                rows.add(loaded(row));
            }
        }
        return rows;
    }

    private static boolean matches(DynamicObject obj, QFilter... filters) {
        for (QFilter filter : filters) {
            if (filter != null && !filter.test(obj)) {
                return false;
            }
        }
        return true;
    }

    private static DynamicObject loaded(DynamicObject obj) {
        obj.getDataEntityState().setFromDatabase(true);
        return obj;
    }
}
