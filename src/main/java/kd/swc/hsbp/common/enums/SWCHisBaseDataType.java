/*
 * The two history base data types, each with a string code, "1" or "2".
 */
package kd.swc.hsbp.common.enums;

/**
 * 历史基础资料类型
 */
public enum SWCHisBaseDataType {

    NOTSHISBLOCKBASEDATA("1"),

    HISBLOCKBASEDATA("2");

    private final String code;

    SWCHisBaseDataType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
