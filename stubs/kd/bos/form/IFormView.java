// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    String getEntityId();

    Control getControl(String key);

    void createControlIndex(List<Control> items);

    IFormView getView(String pageId);

    IFormView getParentView();

    IPageCache getPageCache();

    Object getService(Class<?> serviceType);

    void setVisible(Boolean visible, String... keys);

    void setStatus(OperationStatus status);

    void cacheFormShowParameter();

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showErrorNotification(String message);

    OperationResult invokeOperation(String operateKey);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> meta);

    void sendFormAction(IFormView view);

    void setReturnData(Object data);

    void returnDataToParent(Object data);

    void close();
}
