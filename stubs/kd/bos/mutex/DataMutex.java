// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.mutex;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

/** Data locks per entity, primary key and mutex group, each held by a user for an operation. */
public class DataMutex implements Closeable {
    private static final Map<String, Map<String, String>> LOCKS = new ConcurrentHashMap<>();

    public static DataMutex create() { return new DataMutex(); }

    private static String key(String entity, String pkId, String groupId) { return entity + "|" + pkId + "|" + groupId; }

    /** The holder of the lock (userid, opkey), empty when it is free. */
    public Map<String, String> getLockInfo(String pkId, String groupId, String entity) {
        return new HashMap<>(LOCKS.getOrDefault(key(entity, pkId, groupId), Map.of()));
    }

    /** Takes the lock for the current user; false when another user holds it. */
    public boolean require(String pkId, String groupId, String entity, String opKey) {
        String userId = RequestContext.get().getUserId();
        Map<String, String> holder = LOCKS.computeIfAbsent(key(entity, pkId, groupId), k -> Map.of("userid", userId, "opkey", opKey));
        return userId.equals(holder.get("userid"));
    }

    /** Releases the current user's locks of this object taken for the operation. */
    public boolean release(String pkId, String entity, String opKey) {
        String userId = RequestContext.get().getUserId();
        return LOCKS.entrySet().removeIf(e -> e.getKey().startsWith(entity + "|" + pkId + "|")
            && opKey.equals(e.getValue().get("opkey")) && userId.equals(e.getValue().get("userid")));
    }

    @Override
    public void close() throws IOException {
    }
}
