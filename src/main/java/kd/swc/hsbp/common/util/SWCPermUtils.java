/*
 * Finds the administrative organizations the current user may view for one app and entity by
 * calling the hbss permission service. A super user gets the all-organizations call. Any other
 * user gets the call filtered by the view permission item.
 */
package kd.swc.hsbp.common.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;

/**
 * 权限工具
 */
public class SWCPermUtils {

    /** 查看权限项 */
    public static final String PERM_ITEM_VIEW = "47150e89000000ac";

    /**
     * 获取当前用户在应用和实体上有权限的行政组织；超级管理员获取所有行政组织
     */
    @SuppressWarnings("unchecked")
    public static Set<Long> getAllPermAdminOrgs(String appId, String entityId) {
        // The request context's user id must parse as a long.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // The entity's admin-org filter switch is passed unchanged to whichever service call runs.
        Boolean isAdminOrgFilterEnable = (Boolean) HRPermUtil.queryPermConfig(entityId).get("isadminorgfilterenabled");
        Object orgIds;
        if (PermissionServiceHelper.isSuperUser(userId)) {
            orgIds = HRMServiceHelper.invokeHRMPService("hbss", "IHBSSPermService", "getAllAdminOrgs",
                new Object[] {isAdminOrgFilterEnable});
        } else {
            orgIds = HRMServiceHelper.invokeHRMPService("hbss", "IHBSSPermService", "getAdminOrgSetByPermItem",
                new Object[] {userId, appId, entityId, PERM_ITEM_VIEW, isAdminOrgFilterEnable});
        }
        // The result is cast to Collection<Long> and copied into a HashSet, which drops
        // duplicates. A null or non-collection result throws.
        return new HashSet<>((Collection<Long>) orgIds);
    }
}
