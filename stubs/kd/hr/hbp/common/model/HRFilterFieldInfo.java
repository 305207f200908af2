// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.hr.hbp.common.model;

import java.util.List;

public class HRFilterFieldInfo {
    private final List<HRFilterFieldItemInfo> items;

    public HRFilterFieldInfo(List<HRFilterFieldItemInfo> items) { this.items = items; }

    public List<HRFilterFieldItemInfo> getItems() { return items; }
}
