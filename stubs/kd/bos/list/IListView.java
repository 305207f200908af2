// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public interface IListView {
    Object getFocusRowPkId();

    ListSelectedRow getCurrentSelectedRowInfo();

    ListSelectedRowCollection getSelectedRows();
}
