/*
 * Turns grid column metadata (maps with id, header and nested items) into a tree of
 * EntryColumnContainer, and answers the questions ListExporter asks about that tree. These are
 * whether a node is a group, how many header rows are needed, and which leaf fields are exported,
 * in column order. Header height looks only at the top level, while field captions recurse to any
 * depth.
 */
package kd.swc.hsbp.business.export;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.KeyValue;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;

/**
 * 分录引出帮助类
 */
public class SWCExportEntryHelper {

    /**
     * 表格列元数据({id, header}，列组另有items)转为列信息
     */
    public static EntryColumnWrapper convertToEntryColumnInfo(List<Map<String, Object>> columns) {
        EntryColumnWrapper wrapper = new EntryColumnWrapper();
        wrapper.setContainers(toContainers(columns));
        return wrapper;
    }

    @SuppressWarnings("unchecked")
    private static List<EntryColumnContainer> toContainers(List<Map<String, Object>> columns) {
        // A null items list gives an empty list instead of null. A leaf therefore has empty
        // columns, which isGroup reads as a plain column.
        List<EntryColumnContainer> containers = new ArrayList<>();
        if (columns == null) {
            return containers;
        }
        for (Map<String, Object> column : columns) {
            EntryColumnContainer container = new EntryColumnContainer();
            // The casts assume id and header are strings and items is a list of maps. Any other
            // type throws ClassCastException.
            container.setKey((String) column.get("id"));
            container.setCaption((String) column.get("header"));
            container.setColumns(toContainers((List<Map<String, Object>>) column.get("items")));
            containers.add(container);
        }
        return containers;
    }

    /**
     * 引出的字段及其标题，按列顺序；列组取其下的列
     */
    public static Map<String, KeyValue> getEntryFieldCaptions(List<EntryColumnContainer> containers) {
        // LinkedHashMap keeps column order. A key seen twice keeps its first position but takes
        // the later caption.
        Map<String, KeyValue> captions = new LinkedHashMap<>();
        for (EntryColumnContainer container : containers) {
            if (isGroup(container)) {
                captions.putAll(getEntryFieldCaptions(container.getColumns()));
            } else {
                captions.put(container.getKey(), new KeyValue(container.getKey(), container.getCaption()));
            }
        }
        return captions;
    }

    /**
     * 表头行数：有列组时两行，否则一行
     */
    public static int calcSheetHeadHeight(List<EntryColumnContainer> containers) {
        // Returns 2 as soon as the first group is found. Only top-level containers are checked.
        for (EntryColumnContainer container : containers) {
            if (isGroup(container)) {
                return 2;
            }
        }
        return 1;
    }

    /**
     * Null children and empty children both count as a plain column.
     */
    static boolean isGroup(EntryColumnContainer container) {
        return container.getColumns() != null && !container.getColumns().isEmpty();
    }
}
