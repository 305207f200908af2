/*
 * Supplies permission-filtered administrative-organization ids to a list form, caching results in
 * the page cache so repeated calls on the same page skip the queries. getPermOrgs resolves the
 * permitted org ids from the permission configuration and an HR service call, with a super-user
 * branch that asks for all orgs. getAllTreeOrgIds looks up each permitted org's structure long
 * number and expands it to every ancestor. It then returns the org ids on those paths as strings,
 * so a tree can include the parents of permitted nodes. getAdminOrgIds is a separate path through
 * SWCPermUtils, keyed by app and bill form.
 */
package kd.swc.hsbp.formplugin.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;
import kd.swc.hsbp.common.util.SWCPermUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SWCAdminOrgPermList extends AbstractListPlugin {

    /**
     * 获取有权限的行政组织id集合
     */
    public Set<Long> getAdminOrgIds() {
        String appId = this.getAppId();
        String entityId = this.getEntityId();
        Set<Long> adminOrgIds = Sets.newHashSet();
        // If either id is missing, the result stays the empty set and the permission utility is
        // not called.
        if (!SWCStringUtils.isEmpty(appId) && !SWCStringUtils.isEmpty(entityId)) {
            // 获取权限过滤的行政组织
            adminOrgIds = SWCPermUtils.getAllPermAdminOrgs(appId, entityId);
        }
        return adminOrgIds;
    }

    protected String getAppId() {
        ListShowParameter listParameter = (ListShowParameter)this.getView().getFormShowParameter();
        return HRPermUtil.getAppIdFromShowParam(listParameter);
    }

    protected String getEntityId() {
        ListShowParameter listParameter = (ListShowParameter)this.getView().getFormShowParameter();
        return listParameter.getBillFormId();
    }

    /**
     * 获取权限过滤后的树结构行政组织id集合
     * 
     * @return 行政组织id集合
     */
    protected List<String> getAllTreeOrgIds() {
        String pageCacheData = this.getPageCache().get("treeOrgIds");
        // A cached list is returned for the rest of the page's life without requerying.
        if (!HRStringUtils.isEmpty(pageCacheData)) {
            return SerializationUtils.fromJsonStringToList(pageCacheData, String.class);
        }
        QFilter orgIdFilter = null;
        // 获取当前用户id
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        // 判断当前是不是超级管理员
        boolean isSuper = PermissionServiceHelper.isSuperUser(userId);
        // 如果不是超级管理员
        if (!isSuper) {
            // Non-super users are limited to the getPermOrgs ids; a super user gets no org-id
            // restriction.
            orgIdFilter = new QFilter("adminorg.id", "in", this.getPermOrgs());
        }
        // 拿到权限过滤后的所有行政组织的longNumber字段
        DynamicObject[] orgDys = HRBaseDaoFactory.getInstance("haos_adminstruct")
            .query("structlongnumber", orgIdFilter);
        // 收集每个组织自身及其所有上级的longNumber
        List<String> longNumbers = new ArrayList<>();
        for (DynamicObject orgDyc : orgDys) {
            String longNumber = orgDyc.getString("structlongnumber");
            // Walks up the path by cutting after the last '!': 1!2!3 adds 1!2!3, then 1!2, then 1.
            // The loop stops when the string is empty or the cut returns the same string. Shared
            // ancestors are added once per descendant, so the list may hold duplicates.
            while (!HRStringUtils.isEmpty(longNumber)) {
                longNumbers.add(longNumber);
                String parentLongNumber = HRStringUtils.substringBeforeLast(longNumber, "!");
                if (HRStringUtils.equals(longNumber, parentLongNumber)) {
                    break;
                }
                longNumber = parentLongNumber;
            }

        }

        // 按longNumber字段过滤，拿到所有树结构上的adminorg
        QFilter longNumberFilter = new QFilter("structlongnumber", "in", longNumbers);
        // The second query maps every collected long number, own and ancestor, back to its
        // adminorg id.
        DynamicObject[] allTreeDys =
            HRBaseDaoFactory.getInstance("haos_adminstruct").query("adminorg.id", longNumberFilter);
        // 包装返回值
        List<String> allTreeOrgIds = this.getOrgIdList(allTreeDys);
        this.getPageCache().put("treeOrgIds", SerializationUtils.toJsonString(allTreeOrgIds));
        return allTreeOrgIds;
    }

    /**
     * 包装返回值
     * 
     * @param dynObjColl 行政组织列表动态对象集合
     * @return 行政组织id集合
     */
    private List<String> getOrgIdList(DynamicObject[] dynObjColl) {
        List<String> orgIdList = new ArrayList<>(dynObjColl.length);
        for (DynamicObject dynamicObject : dynObjColl) {
            // Ids are stored as strings via String.valueOf, matching the String list type cached
            // under treeOrgIds.
            orgIdList.add(String.valueOf(dynamicObject.get("adminorg.id")));
        }
        return orgIdList;
    }

    /**
     * 获取权限行政组织id集合
     * 
     * @return 行政组织id集合
     */
    protected List<Long> getPermOrgs() {
        List<Long> orgIds = Lists.newArrayListWithExpectedSize(16);
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        // 从缓存获取行政组织列表
        String orgIdsString = this.getPageCache().get("permorgids");
        // 如果缓存中有数据，使用缓存中的数据
        if (!HRStringUtils.isEmpty(orgIdsString)) {
            // Cached ids come back as Long from the JSON written at the end of this method.
            orgIds = SerializationUtils.fromJsonStringToList(orgIdsString, Long.class);
            return orgIds;
        }
        // 获得应用标识和操作项
        ListShowParameter listParameter = (ListShowParameter)this.getView().getFormShowParameter();
        String appId = HRPermUtil.getAppIdFromShowParam(listParameter);
        String permEntityId = null;
        String permItemId = null;
        // In lookup (F7) mode, permission is checked against the entity and permission item of the
        // form that opened the lookup; otherwise the list's own bill form is used with the view
        // permission item.
        if (listParameter.isLookUp()) {
            permEntityId = HRPermUtil.getF7ParentEntityId(this.getView());
            permItemId = HRPermUtil.getF7ParentPermItemId(this.getView());
        } else {
            permEntityId = listParameter.getBillFormId();
            permItemId = SWCPermUtils.PERM_ITEM_VIEW;
        }
        // 获取查询实体标识
        Map<String, Object> permConfig = HRPermUtil.queryPermConfig(permEntityId);
        String searchEntity = (String)permConfig.get("queryentitynumber");
        // A configured query entity replaces the entity id used for the permission lookup.
        if (HRStringUtils.isNotEmpty(searchEntity)) {
            permEntityId = searchEntity;
        }
        // The flag is unboxed directly, so the config must contain it; a missing value throws
        // NullPointerException.
        boolean isAdminOrgFilterEnable = (Boolean)permConfig.get("isadminorgfilterenabled");
        // 判断当前是不是超级管理员
        boolean isSuper = PermissionServiceHelper.isSuperUser(userId);
        if (isSuper) {
            // 获取所有行政组织id
            orgIds = (List<Long>)HRMServiceHelper.invokeHRMPService("hbss", "IHBSSPermService", "getAllAdminOrgs",
                new Object[] {isAdminOrgFilterEnable});
        } else {
            // 获取权限行政组织id列表
            Set<Long> orgIdSet = (Set<Long>)HRMServiceHelper.invokeHRMPService("hbss", "IHBSSPermService",
                "getAdminOrgSetByPermItem", new Object[] {userId, appId, permEntityId, permItemId,
                    isAdminOrgFilterEnable});
            // The service returns a set, which is copied into a list to match the return type and
            // the cached JSON.
            orgIds = Lists.newArrayList(orgIdSet);
        }
        // 将行政组织列表放入缓存
        this.getPageCache().put("permorgids", SerializationUtils.toJsonString(orgIds));
        return orgIds;
    }
}
