// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.servicehelper.permission;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Which users are super users, as the host sets them. */
public class PermissionServiceHelper {
    private static final Set<Long> SUPER_USERS = ConcurrentHashMap.newKeySet();

    public static boolean isSuperUser(long userId) { return SUPER_USERS.contains(userId); }

    public static void setSuperUser(long userId, boolean superUser) {
        if (superUser) {
            SUPER_USERS.add(userId);
        } else {
            SUPER_USERS.remove(userId);
        }
    }
}
