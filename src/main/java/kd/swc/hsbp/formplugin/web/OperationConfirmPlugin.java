/*
 * Fills a confirmation dialog from the opener's custom parameters (title, errorMsg, hasMore) and
 * reacts to its two buttons. OK sends Boolean.TRUE back to the parent view and then closes the
 * dialog. The more button turns the failList strings into a serialized OperationResult. That
 * result is stored in this view's page cache under operationresult, and only after that is a modal
 * result form opened, with pkNumbers and operateName passed on. The cache write comes before
 * showForm, so the entry exists while the child form opens.
 */
package kd.swc.hsbp.formplugin.web;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 操作确认框结果展示插件
 */
public class OperationConfirmPlugin extends AbstractFormPlugin {

    /**
     * Control keys shared by initialize, which registers them, and click, which dispatches on
     * them.
     */
    private static final String BTN_MORE = "btnmore";
    private static final String BTN_OK = "btnok";

    @Override
    public void initialize() {
        // click only receives events from keys registered here, so a button left out of this array
        // does nothing when pressed.
        this.addClickListeners(new String[] { BTN_MORE, BTN_OK });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();

        Label label = (Label)this.getControl("ftitle");
        label.setText((String)parameter.getCustomParam("title"));

        Html content = (Html)this.getControl("fcontent");
        content.setConent((String)parameter.getCustomParam("errorMsg"));

        // The check is against the Boolean.TRUE instance, so a missing parameter (null),
        // Boolean.FALSE or any non-Boolean value hides the more button.
        if (Boolean.TRUE != parameter.getCustomParam("hasMore")) {
            this.getView().setVisible(Boolean.FALSE, new String[] {BTN_MORE});
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        // Keys other than the two buttons fall through without action, as there is no default
        // branch.
        switch (key) {
            case BTN_MORE:
                this.showMore();
                break;
            case BTN_OK:
                this.returnTrueToParent();
                break;
        }
    }

    /**
     * 返回true到父页面并关闭当前页面
     */
    private void returnTrueToParent() {
        IFormView view = this.getView();
        // This is the only place the dialog returns data, always Boolean.TRUE, and it does so
        // before closing.
        view.returnDataToParent(Boolean.TRUE);
        view.close();
    }

    /**
     * 查看更多失败信息
     */
    private void showMore() {
        // 获取当前页面参数
        FormShowParameter param = this.getView().getFormShowParameter();
        // 获取当前视图
        IFormView view = this.getView();
        // 创建新页面参数
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置表单标识
        parameter.setFormId("ide_showoperationresult");
        // 设置参数(pkId、单据编号、操作名称)
        parameter.setCustomParam("pkNumbers", param.getCustomParam("pkNumbers"));
        parameter.setCustomParam("operateName", param.getCustomParam("operateName"));
        // 将失败原因放到缓存中
        this.setFailMessageToCache();
        // 打开操作结果页面
        view.showForm(parameter);
    }

    /**
     * 将失败原因放到缓存中
     */
    private void setFailMessageToCache() {
        FormShowParameter param = this.getView().getFormShowParameter();
        Object operateName = param.getCustomParam("operateName");
        // 获取缓存
        IPageCache pageCache = (IPageCache)this.getView().getService(IPageCache.class);
        // 组装序列化选项
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeComplexProperty(true);
        // 创建操作结果
        OperationResult operationResult = new OperationResult();
        // 错误值信息
        List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
        // With no failList the loop is skipped, and an OperationResult with no error entries is
        // still serialized and cached.
        Object failListObj = param.getCustomParam("failList");
        if (failListObj != null) {
            // Unchecked cast: an element that is not a String fails with ClassCastException when
            // the loop reads it.
            List<String> failList = (List<String>)failListObj;
            for (String message : failList) {
                // 错误值信息
                OperateErrorInfo errorInfo = new OperateErrorInfo();
                errorInfo.setMessage(message);
                if (operateName != null) {
                    // Every entry takes the operation name as its title, or has no title set when
                    // operateName is absent.
                    errorInfo.setTitle(operateName.toString());
                }
                // Every message is recorded at the Error level, stored as the enum constant's
                // string form.
                errorInfo.setErrorLevel(String.valueOf(ErrorLevel.Error));
                allErrorInfo.add(errorInfo);
            }
        }
        // 将operationResult序列化为字符串
        String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
        // Each click of more overwrites the previous entry under this key, so the cache holds only
        // the latest rebuild.
        pageCache.put("operationresult", serialResult);
    }

}
