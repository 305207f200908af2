// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.ComboProp;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

/**
 * The list of an entity: rows a person selects or focuses, the common filters of its drop-down
 * fields, and the filters a clicked tree node applies.
 */
public class AbstractListView extends FormView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
    private Object focusRowPkId;
    private List<QFilter> treeFilters = List.of();

    protected AbstractListView(FormShowParameter parameter) { super(parameter); }

    /** A list holds no data of its own: it sets up its filter container. */
    @Override
    protected void createData() {
        for (IDataEntityProperty p : model.getDataEntityType().getProperties().values()) {
            if (p instanceof ComboProp) {
                List<ComboItem> items = new ArrayList<>();
                ((ComboProp) p).getItems().forEach((value, caption) -> items.add(new ComboItem(new LocaleString(caption), value)));
                commonFilterColumns.add(new CommonFilterColumn(p.getName(), items));
            }
        }
        FilterContainerInitArgs args = new FilterContainerInitArgs(this, commonFilterColumns);
        listPlugins().forEach(p -> p.filterContainerInit(args));
    }

    private List<AbstractListPlugin> listPlugins() {
        List<AbstractListPlugin> list = new ArrayList<>();
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> list.add((AbstractListPlugin) p));
        return list;
    }

    public List<FilterColumn> getCommonFilterColumns() { return commonFilterColumns; }

    public String getBillFormId() { return ((ListShowParameter) parameter).getBillFormId(); }

    @Override
    public String getEntityId() { return getBillFormId(); }

    /** A person selects these rows. */
    public void select(Object... pkIds) {
        selectedRows.clear();
        for (Object pkId : pkIds) {
            selectedRows.add(new ListSelectedRow(pkId));
        }
    }

    /** A person puts the focus on this row. */
    public void focus(Object pkId) { this.focusRowPkId = pkId; }

    @Override
    public Object getFocusRowPkId() { return focusRowPkId; }

    @Override
    public ListSelectedRow getCurrentSelectedRowInfo() { return new ListSelectedRow(focusRowPkId); }

    @Override
    public ListSelectedRowCollection getSelectedRows() { return selectedRows; }

    /** A person clicks a node of the list's tree: the plug-ins' filters are applied to the list. */
    public void clickTreeNode(Object nodeId) {
        BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(this, nodeId);
        listPlugins().forEach(p -> p.buildTreeListFilter(event));
        treeFilters = event.getQFilters();
    }

    public List<QFilter> getTreeFilters() { return treeFilters; }
}
