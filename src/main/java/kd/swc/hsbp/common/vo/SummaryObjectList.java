/*
 * Wraps the summary entries so the list serializes as a JSON object with a summaryList field. The
 * list starts empty so entries can be added directly.
 */
package kd.swc.hsbp.common.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 汇总信息列表
 */
public class SummaryObjectList {

    private List<SummaryObject> summaryList = new ArrayList<>();

    public List<SummaryObject> getSummaryList() {
        return summaryList;
    }

    public void setSummaryList(List<SummaryObject> summaryList) {
        this.summaryList = summaryList;
    }
}
