// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.hr.hbp.formplugin.web.util.perm;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

/**
 * Permission look-ups: the app of a show parameter, the entity and permission item (custom param
 * permItemId) of the form that opened a look-up list, and the permission config per entity.
 */
public class HRPermUtil {
    private static final Map<String, Map<String, Object>> CONFIGS = new ConcurrentHashMap<>();

    public static void setPermConfig(String entityId, String queryEntityNumber, boolean adminOrgFilterEnabled) {
        Map<String, Object> config = new HashMap<>();
        config.put("queryentitynumber", queryEntityNumber);
        config.put("isadminorgfilterenabled", adminOrgFilterEnabled);
        CONFIGS.put(entityId, config);
    }

    public static String getAppIdFromShowParam(FormShowParameter parameter) { return parameter.getAppId(); }

    public static String getF7ParentEntityId(IFormView view) { return view.getParentView().getEntityId(); }

    public static String getF7ParentPermItemId(IFormView view) {
        return (String) view.getParentView().getFormShowParameter().getCustomParam("permItemId");
    }

    /** The entity's config; an entity with none has no query entity and no admin org filter. */
    public static Map<String, Object> queryPermConfig(String entityId) {
        return CONFIGS.getOrDefault(entityId, Map.of("isadminorgfilterenabled", false));
    }
}
