/*
 * Button sets for a confirm box, each carrying an int code from 1 to 3.
 */
package kd.swc.hsbp.common.enums;

/**
 * 确认框按钮类型；没有值为0的类型，未传类型时显示确定和取消
 */
public enum SWCConfirmType {

    YESNOCANCEL(1), INSERTDELETECANCEL(2), YESNO(3);

    private final int value;

    SWCConfirmType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
