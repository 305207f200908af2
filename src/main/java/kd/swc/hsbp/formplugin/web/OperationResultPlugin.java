/*
 * Shows an operation-result dialog whose title, message body and more button come from the
 * opener's custom parameters; an empty title hides the flexline area. Pressing more rebuilds the
 * failList as a serialized OperationResult in the parent view's page cache. It then opens a modal
 * result form through the parent view, pushes that action to the parent and closes this dialog.
 * Because the cache entry and the new form are placed on the parent, they are not tied to this
 * dialog, which closes right after.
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
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 操作结果展示插件
 */
public class OperationResultPlugin extends AbstractFormPlugin {

    @Override
    public void initialize() {
        this.addClickListeners(new String[] {"btnmore"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        String title = (String)parameter.getCustomParam("title");
        // An empty or null title hides the flexline area, yet the label below is still set with
        // that title.
        if (SWCStringUtils.isEmpty(title)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"flexline"});
        }
        Label label = (Label)this.getControl("ftitle");
        label.setText(title);

        Html content = (Html)this.getControl("fcontent");
        content.setConent((String)parameter.getCustomParam("errorMsg"));

        // Only the Boolean.TRUE instance keeps the more button visible; null, FALSE or any other
        // value hides it.
        if (Boolean.TRUE != parameter.getCustomParam("hasMore")) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"btnmore"});
        }
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control)evt.getSource()).getKey();
        // Other keys are ignored; only btnmore is registered in initialize.
        if ("btnmore".equals(key)) {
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
            // Shown through the parent view, whose cache was filled just before, so neither the
            // form nor its data belongs to this dialog.
            view.getParentView().showForm(parameter);
            // 将指令发送到父页面
            view.sendFormAction(view.getParentView());
            // 关闭当前页面
            view.close();
        }
    }

    /**
     * Builds the same OperationResult as the confirm dialog, but writes it to the parent view's
     * cache, the page that hosts the newly opened form.
     */
    private void setFailMessageToCache() {
        FormShowParameter param = this.getView().getFormShowParameter();
        Object operateName = param.getCustomParam("operateName");
        // 获取父页面缓存
        IPageCache pageCache = (IPageCache)this.getView().getParentView().getService(IPageCache.class);
        // 组装序列化选项
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeComplexProperty(true);
        // 创建操作结果
        OperationResult operationResult = new OperationResult();
        // 错误值信息
        List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
        // A missing failList still caches an OperationResult with no error entries.
        Object failListObj = param.getCustomParam("failList");
        if (failListObj != null) {
            List<String> failList = (List<String>)failListObj;
            for (String message : failList) {
                // 错误值信息
                OperateErrorInfo errorInfo = new OperateErrorInfo();
                errorInfo.setMessage(message);
                if (operateName != null) {
                    errorInfo.setTitle(operateName.toString());
                }
                // Each message becomes one Error-level entry, titled with operateName when that is
                // present.
                errorInfo.setErrorLevel(String.valueOf(ErrorLevel.Error));
                allErrorInfo.add(errorInfo);
            }
        }
        // 将operationResult序列化为字符串
        String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
        pageCache.put("operationresult", serialResult);
    }

}
