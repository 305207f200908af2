/*
 * A general confirmation dialog: the caller passes a message and an optional confirmType, and
 * afterCreateNewData shows the message and makes visible only the buttons for that type. A click
 * on a visible button returns a fixed string to the parent ("Yes", "No", "insert" or "delete"), or
 * null for cancel, and then closes the view. The caller therefore reads the result in its close
 * callback and has to compare it with those exact strings.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.enums.SWCConfirmType;

/**
 * @Description 确认提示框
 */
public class SWCConfirmDlgPlugin extends AbstractFormPlugin {

    private static final String KEY_OK = "btnok";
    private static final String KEY_CANCEL = "btncancel";
    private static final String KEY_YES = "btnyes";
    private static final String KEY_NO = "btnno";
    private static final String KEY_INSERT = "btninsert";
    private static final String KEY_DELETE = "btndelete";
    private static final String KEY_MESSAGE = "message";

    private static final String KEY_CONFIRMTYPE = "confirmType";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(KEY_OK, KEY_CANCEL, KEY_YES, KEY_NO, KEY_INSERT, KEY_DELETE);

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String message = (String)this.getView().getFormShowParameter().getCustomParam(KEY_MESSAGE);
        Object confirmTypeObj = this.getView().getFormShowParameter().getCustomParam(KEY_CONFIRMTYPE);
        // When confirmType is absent this stays 0 and is compared below like any parsed value; a
        // value that matches no SWCConfirmType falls to the final else and gets the OK/Cancel
        // layout.
        int confirmType = 0;

        Label messageLabel = (Label)this.getControl(KEY_MESSAGE);
        messageLabel.setText(message);

        //默认无参数的时候显示确定和取消
        if (confirmTypeObj == null) {
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_YES, KEY_NO, KEY_INSERT, KEY_DELETE});
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_OK, KEY_CANCEL});

        } else {
            // The parameter may arrive as an Integer or as text, so it is parsed from its string
            // form; non-numeric text throws NumberFormatException.
            confirmType = Integer.parseInt(confirmTypeObj.toString());
        }

        // 显示是/否/取消
        if (confirmType == SWCConfirmType.YESNOCANCEL.getValue()) {
            // Each branch sets all six buttons, some shown and the rest hidden, so no button keeps
            // a state from the form design or from an earlier branch.
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_YES, KEY_NO, KEY_CANCEL});
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_OK, KEY_INSERT, KEY_DELETE});
            // 显示插入/删除/取消
        } else if (confirmType == SWCConfirmType.INSERTDELETECANCEL.getValue()) {
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_INSERT, KEY_DELETE, KEY_CANCEL});
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_YES, KEY_NO, KEY_OK});
            // 显示是/否
        } else if (confirmType == SWCConfirmType.YESNO.getValue()) {
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_YES, KEY_NO});
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_OK, KEY_CANCEL, KEY_INSERT, KEY_DELETE});
        } else {
            // 默认显示确定和取消
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_YES, KEY_NO, KEY_INSERT, KEY_DELETE});
            this.getView().setVisible(Boolean.TRUE, new String[]{KEY_OK, KEY_CANCEL});
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The keys are tested in separate ifs, but a key can match only one of them, so each click
        // returns exactly one result.
        Control ctrl = (Control) evt.getSource();
        // OK and Yes both return "Yes", so the caller can't tell from the result which layout was
        // shown.
        if (ctrl.getKey().equals(KEY_OK) || ctrl.getKey().equals(KEY_YES)) {
            this.getView().returnDataToParent("Yes");
            this.getView().close();
        }
        if (ctrl.getKey().equals(KEY_NO)) {
            this.getView().returnDataToParent("No");
            this.getView().close();
        }
        if (ctrl.getKey().equals(KEY_DELETE)) {
            this.getView().returnDataToParent("delete");
            this.getView().close();
        }
        if (ctrl.getKey().equals(KEY_INSERT)) {
            this.getView().returnDataToParent("insert");
            this.getView().close();
        }
        if (ctrl.getKey().equals(KEY_CANCEL)) {
            // Cancel returns null, so callbacks must allow for a null result.
            this.getView().returnDataToParent(null);
            this.getView().close();
        }
    }

}
