// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.filter.FilterColumn;

/** The list's filter container being set up; it is its own init event. */
public class FilterContainerInitArgs extends EventObject {
    private final List<FilterColumn> commonFilterColumns;

    public FilterContainerInitArgs(Object source, List<FilterColumn> commonFilterColumns) {
        super(source);
        this.commonFilterColumns = commonFilterColumns;
    }

    public FilterContainerInitArgs getFilterContainerInitEvent() { return this; }

    public List<FilterColumn> getCommonFilterColumns() { return commonFilterColumns; }
}
