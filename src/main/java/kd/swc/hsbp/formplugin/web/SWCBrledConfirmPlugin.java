/*
 * Shows a confirmation form whose message, tooltip and mandatory setting for the bsled field come
 * from optional custom parameters, then returns the entered bsled value to the opening form when
 * OK is clicked. beforeBindData configures the controls before the data is bound, and click later
 * reads the model value. A missing or empty parameter leaves that control as it was designed.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * @Description 生效失效日期设置表单插件
 */
public class SWCBrledConfirmPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners("btnok");
        this.addClickListeners("btncanel");
    }

    @Override
    public void beforeBindData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String content = (String) parameter.getCustomParam("content");
        Boolean mustInput = (Boolean) parameter.getCustomParam("mustInput");

        String tipsContent = (String) parameter.getCustomParam("tipsContent");
        String tipsTitle = (String) parameter.getCustomParam("tipsTitle");

        if (SWCStringUtils.isNotEmpty(content)) {
            Html html = (Html)this.getView().getControl("fcontent");
            html.setConent(content);
        }

        // A null Boolean means the caller passed no flag, so the field keeps its designed
        // mandatory setting; unboxing it without this check would throw.
        if (null != mustInput) {
            FieldEdit field = (FieldEdit)this.getView().getControl("bsled");
            field.setMustInput(mustInput.booleanValue());
        }

        if (SWCStringUtils.isNotEmpty(tipsContent)) {
            Label label = (Label)this.getView().getControl("title");
            Tips tips = new Tips();
            tips.setType("text");
            tips.setContent(new LocaleString(tipsContent));
            // The title is applied only together with tipsContent; a tipsTitle passed alone has no
            // effect.
            if (SWCStringUtils.isNotEmpty(tipsTitle)) {
                tips.setTitle(new LocaleString(tipsTitle));
            }

            label.addTips(tips);
        }

    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        // The value is read on every click but is used only by the OK branch.
        Object bsled = this.getModel().getValue("bsled");
        switch (key) {
            case "btnok":
                // The value is stored as return data and also passed to the parent's close
                // callback before the form closes; it can be null when the field was left empty
                // and is not mandatory.
                this.getView().setReturnData(bsled);
                this.getView().returnDataToParent(bsled);
                this.getView().close();
                break;
            default:
                break;
        }

    }
}
