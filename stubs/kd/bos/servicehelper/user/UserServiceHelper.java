// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.servicehelper.user;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The users the host knows, by id. */
public class UserServiceHelper {
    private static final Map<Long, String> NAMES = new ConcurrentHashMap<>();

    public static void addUser(long userId, String name) { NAMES.put(userId, name); }

    /** The user's id and name, or null for an unknown user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        return NAMES.containsKey(userId) ? Map.of("id", userId, "name", NAMES.get(userId)) : null;
    }
}
