/*
 * Narrows a tree-backed list to the administrative organizations under the clicked tree node.
 * buildNodeClickFilter looks up the node's long number and gathers the ids of the node and of
 * every row whose long number extends it. It then filters the field from
 * getAdminOrgPermFilterField by those ids, and getHRFilterFieldInfo maps adminorg to that same
 * field. Overriding getAdminOrgPermFilterField moves both filters to another field. getAdminOrgIds
 * offers the permitted org ids for the list's app and bill form.
 */
package kd.swc.hsbp.formplugin.web;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.formplugin.web.HRAdminOrgTreeList;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;
import kd.swc.hsbp.common.util.SWCPermUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SWCAdminOrgTreeList extends HRAdminOrgTreeList {

    /**
     * 节点过滤
     */
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) {
        String field = this.getAdminOrgPermFilterField();
        String focusNodeId = e.getNodeId().toString();
        QFilter nodeClickFilter = null;
        // Clicking the root leaves the filter null; only non-root nodes are narrowed.
        if (!this.getTreeModel().getRoot().getId().equals(focusNodeId)) {
            // 构建节点下级所有组织过滤条件（用LongNumber模糊过滤自己带下级）
            QFilter focusNodeFilter = new QFilter("adminorg.id", "=", Long.valueOf(focusNodeId));
            DynamicObject focusNodeDy =
                HRBaseDaoFactory.getInstance(this.getEntityName()).queryOne("longnumber", focusNodeFilter);
            // The clicked node must have a row in the entity, as the query result is read without
            // a null check.
            String focusNodeLongNumber = focusNodeDy.getString("longnumber");
            // The '!' after the prefix matches true descendants only: for node 10!20 it matches
            // 10!20!30 but not 10!200, and the OR adds the node itself.
            QFilter filter = new QFilter("longnumber", "like", focusNodeLongNumber + "!%");
            filter.or(focusNodeFilter);
            QFilter[] filters = new QFilter[] {filter};

            DynamicObjectCollection dyColl =
                HRBaseDaoFactory.getInstance(this.getEntityName()).queryColl("adminorg.id adminorg", filters,
                    null);
            List<Long> ids = Lists.newArrayListWithExpectedSize(dyColl.size());
            for (DynamicObject dyObj : dyColl) {
                ids.add(dyObj.getLong("adminorg"));
            }
            nodeClickFilter = new QFilter(field, "in", ids);
        }
        return nodeClickFilter;
    }

    /**
     * Field name shared by the click filter and the filter-field mapping; override it to filter
     * another field.
     */
    protected String getAdminOrgPermFilterField() { return "adminorg"; }

    /**
     * 选择树后的过滤条件
     */
    protected HRFilterFieldInfo getHRFilterFieldInfo() {
        String field = this.getAdminOrgPermFilterField();
        List<HRFilterFieldItemInfo> hrFilterFieldItemInfos = Lists.newArrayList();
        HRFilterFieldItemInfo hrFilterFieldItemInfo = new HRFilterFieldItemInfo("adminorg", field);
        hrFilterFieldItemInfos.add(hrFilterFieldItemInfo);
        HRFilterFieldInfo hrFilterFieldInfo = new HRFilterFieldInfo(hrFilterFieldItemInfos);
        return hrFilterFieldInfo;
    }

    /**
     * 获取有权限的行政组织id集合
     */
    public Set<Long> getAdminOrgIds() {
        String appId = this.getAppId();
        String entityId = this.getEntityId();
        Set<Long> adminOrgIds = Sets.newHashSet();
        // A missing app or bill form id gives an empty set without calling SWCPermUtils.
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
}
