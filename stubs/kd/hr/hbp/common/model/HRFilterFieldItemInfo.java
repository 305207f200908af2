// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.hr.hbp.common.model;

/** Maps a tree's filter key to the list field it filters. */
public class HRFilterFieldItemInfo {
    private final String key;
    private final String field;

    public HRFilterFieldItemInfo(String key, String field) {
        this.key = key;
        this.field = field;
    }

    public String getKey() { return key; }

    public String getField() { return field; }
}
