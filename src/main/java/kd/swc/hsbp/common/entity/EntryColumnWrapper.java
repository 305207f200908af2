/*
 * Root of the export column tree, holding the top-level columns in display order. The list starts
 * empty, so the getter gives null only after setContainers stores null.
 */
package kd.swc.hsbp.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分录的列信息
 */
public class EntryColumnWrapper {

    private List<EntryColumnContainer> containers = new ArrayList<>();

    public List<EntryColumnContainer> getContainers() {
        return containers;
    }

    public void setContainers(List<EntryColumnContainer> containers) {
        this.containers = containers;
    }
}
