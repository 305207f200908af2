package kd.swc.hsbp.formplugin.web;

import kd.swc.hsbp.common.enums.SWCHisBaseDataType;

/**
 * <p>
 * Title:有效期区块基础资料编辑页面<br>
 */

public class SWCHisBlockBaseDataEdit extends SWCHisBlockBaseDataCommEdit {

    protected SWCHisBaseDataType getBaseDataType() {
        // Block base data, unlike the parent; it is sent to operations as baseDataType.
        return  SWCHisBaseDataType.HISBLOCKBASEDATA;
    }

}
