/*
 * Holds a history entity number that never changes. BaseDataHistoryHelper builds it and the
 * show-parameter helpers read it.
 */
package kd.swc.hsbp.common.history.model;

/**
 * 历史实体模型
 */
public class SWCHistoryEntityModel {

    private final String hisEntityNumber;

    public SWCHistoryEntityModel(String hisEntityNumber) {
        this.hisEntityNumber = hisEntityNumber;
    }

    public String getHisEntityNumber() {
        return hisEntityNumber;
    }
}
