// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.list;

import kd.bos.orm.query.QFilter;

public class ListFilterParameter {
    private QFilter filter;

    public void setFilter(QFilter filter) { this.filter = filter; }

    public QFilter getFilter() { return filter; }
}
