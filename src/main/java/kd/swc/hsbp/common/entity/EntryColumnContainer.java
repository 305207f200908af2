/*
 * One node of the export column tree: a key and a caption, plus child columns that make it a group
 * when the list is non-empty. columns starts as an empty list, but setColumns may store null,
 * which isGroup also reads as a plain column.
 */
package kd.swc.hsbp.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分录列：普通列只有标识和标题，列组另有其下的列
 */
public class EntryColumnContainer {

    private String key;
    private String caption;
    private List<EntryColumnContainer> columns = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public List<EntryColumnContainer> getColumns() {
        return columns;
    }

    public void setColumns(List<EntryColumnContainer> columns) {
        this.columns = columns;
    }
}
