// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;

/** The events the host fires on a form's plug-ins. */
public interface IFormPlugin {
    void setView(IFormView view);

    default void initialize() {}

    default void registerListener(EventObject e) {}

    default void loadCustomControlMetas(LoadCustomControlMetasArgs e) {}

    default void afterCreateNewData(EventObject e) {}

    default void afterLoadData(EventObject e) {}

    default void afterCopyData(EventObject e) {}

    default void beforeBindData(EventObject e) {}

    default void afterBindData(EventObject e) {}

    default void click(EventObject e) {}

    default void itemClick(ItemClickEvent e) {}

    default void propertyChanged(PropertyChangedArgs e) {}

    default void beforeDoOperation(BeforeDoOperationEventArgs e) {}

    default void afterDoOperation(AfterDoOperationEventArgs e) {}

    default void confirmCallBack(MessageBoxClosedEvent e) {}

    default void onGetControl(OnGetControlArgs e) {}

    default void pageRelease(EventObject e) {}
}
