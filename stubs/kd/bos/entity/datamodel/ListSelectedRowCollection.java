// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.datamodel;

import java.util.ArrayList;

public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
}
