// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.hr.hbp.formplugin.web;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeModel;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

/**
 * A list with an admin org tree beside it, built from the list entity's rows (adminorg,
 * longnumber); the root is the org whose long number has no parent. A clicked node filters the
 * list by buildNodeClickFilter.
 */
public class HRAdminOrgTreeList extends AbstractListPlugin {
    @Override
    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        QFilter filter = buildNodeClickFilter(e);
        if (filter != null) {
            e.addQFilter(filter);
        }
    }

    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) { return null; }

    protected String getEntityName() { return getView().getEntityId(); }

    public TreeModel getTreeModel() {
        for (DynamicObject row : DataStore.query(getEntityName(), "adminorg.id org,longnumber")) {
            if (!row.getString("longnumber").contains("!")) {
                return new TreeModel(new TreeNode(row.getString("org")));
            }
        }
        return new TreeModel(new TreeNode(null));
    }
}
