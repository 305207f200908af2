/*
 * Maps a base data entity number to its history entity number and wraps it in
 * SWCHistoryEntityModel.
 */
package kd.swc.hsbp.business.history;

import kd.swc.hsbp.common.history.model.SWCHistoryEntityModel;

/**
 * 基础资料历史帮助类
 */
public class BaseDataHistoryHelper {

    private static final String HIS_SUFFIX = "his";

    /**
     * 基础资料实体E的历史实体为E+"his"；以"his"结尾的实体即为历史实体本身
     */
    public static SWCHistoryEntityModel getHistoryEntityModel(String entityNumber) {
        // Example: abc becomes abchis, while abchis stays as it is. A null entityNumber throws.
        String hisEntityNumber = entityNumber.endsWith(HIS_SUFFIX) ? entityNumber : entityNumber + HIS_SUFFIX;
        return new SWCHistoryEntityModel(hisEntityNumber);
    }
}
