// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * The HR services the plug-ins call: the admin orgs of haos_adminstruct, and the admin orgs
 * granted to a user for an entity and permission item, as the host grants them.
 */
public class HRMServiceHelper {
    private static final Map<String, Set<Long>> GRANTS = new ConcurrentHashMap<>();

    public static void grant(long userId, String entityId, String permItemId, Long... orgIds) {
        GRANTS.computeIfAbsent(userId + "|" + entityId + "|" + permItemId, k -> ConcurrentHashMap.newKeySet()).addAll(List.of(orgIds));
    }

    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] args) {
        switch (methodName) {
            case "getAllAdminOrgs":
                List<Long> all = new ArrayList<>();
                for (DynamicObject row : DataStore.query("haos_adminstruct", "adminorg.id org")) {
                    if (!all.contains(row.getLong("org"))) {
                        all.add(row.getLong("org"));
                    }
                }
                return all;
            case "getAdminOrgSetByPermItem":
                return new HashSet<>(GRANTS.getOrDefault(args[0] + "|" + args[2] + "|" + args[3], Set.of()));
            default:
                throw new UnsupportedOperationException(serviceName + "." + methodName);
        }
    }
}
