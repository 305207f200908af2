// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.list.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** A tree node was clicked; the filters added here are applied to the list. */
public class BuildTreeListFilterEvent extends EventObject {
    private final Object nodeId;
    private final List<QFilter> filters = new ArrayList<>();

    public BuildTreeListFilterEvent(Object source, Object nodeId) {
        super(source);
        this.nodeId = nodeId;
    }

    public Object getNodeId() { return nodeId; }

    public void addQFilter(QFilter filter) { filters.add(filter); }

    public List<QFilter> getQFilters() { return filters; }
}
