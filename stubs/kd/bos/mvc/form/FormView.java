// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.base.BaseView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.DataStore;

/**
 * A page of the host: built from its show parameter and layout, it fires the plug-ins' events and
 * records what a person would see (visibility, notifications, forms shown, data returned, confirm
 * box, control metadata, closing).
 */
public class FormView implements IFormView {
    private static final Map<String, FormView> VIEWS = new ConcurrentHashMap<>();
    private static final AtomicLong PAGE_IDS = new AtomicLong();

    protected final FormShowParameter parameter;
    protected final Map<String, Object> layout;
    protected final List<IFormPlugin> plugins;
    protected final DataModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Control> runtimeControls = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetas = new HashMap<>();
    private final List<String> notifications = new CopyOnWriteArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> formActionsSent = new ArrayList<>();
    private OperationStatus status;
    private FormOperate lastOperate;
    private String confirmMessage;
    private ConfirmCallBackListener confirmListener;
    private Object returnData;
    private Object dataReturnedToParent;
    private boolean closed;

    protected FormView(FormShowParameter parameter) {
        this.parameter = parameter;
        parameter.setPageId("page" + PAGE_IDS.incrementAndGet());
        this.layout = parameter.getLayout();
        this.status = parameter.getStatus();
        this.model = new DataModel(entityType(), e -> fire(p -> p.propertyChanged(e)));
        this.plugins = parameter.createPlugin();
        plugins.forEach(p -> p.setView(this));
        VIEWS.put(getPageId(), this);
    }

    /** Opens a form as the platform does: builds its page and fires the open events in order. */
    public static FormView open(FormShowParameter parameter) {
        FormView view = parameter instanceof ListShowParameter ? new ListView(parameter)
            : parameter instanceof BillShowParameter ? new BaseView(parameter) : new FormView(parameter);
        view.fire(IFormPlugin::initialize);
        EventObject e = new EventObject(view);
        view.fire(p -> p.registerListener(e));
        List<Map<String, Object>> items = new ArrayList<>();
        LoadCustomControlMetasArgs metasArgs = new LoadCustomControlMetasArgs(parameter, items);
        view.fire(p -> p.loadCustomControlMetas(metasArgs));
        items.forEach(meta -> view.controlMetas.put((String) meta.get("id"), meta));
        view.createData();
        view.updateView();
        return view;
    }

    /** The registered entity type of the form, else one made of the layout's fields. */
    private MainEntityType entityType() {
        MainEntityType type = EntityMetadataCache.getDataEntityType(getEntityId());
        if (type == null) {
            type = new MainEntityType(getEntityId());
            for (Object field : (List<?>) layout.getOrDefault("fields", List.of())) {
                type.add(new FieldProp(field.toString(), field.toString()));
            }
        }
        return type;
    }

    protected void fire(Consumer<IFormPlugin> event) { new ArrayList<>(plugins).forEach(event); }

    /** New data for a form opened without a primary key. */
    protected void createData() { fire(p -> p.afterCreateNewData(new EventObject(this))); }

    protected void loadData(Object pkId) {
        DynamicObject data = DataStore.load(getEntityId(), pkId);
        model.setDataEntity(data == null ? new DynamicObject(model.getDataEntityType()) : data);
        fire(p -> p.afterLoadData(new EventObject(this)));
    }

    public List<IFormPlugin> getPlugins() { return plugins; }

    @Override
    public String getPageId() { return parameter.getPageId(); }

    @Override
    public FormShowParameter getFormShowParameter() { return parameter; }

    @Override
    public DataModel getModel() { return model; }

    @Override
    public String getEntityId() { return parameter.getFormId(); }

    /** A control of the layout, a model field's edit, one a plug-in gives, or one indexed at run time. */
    @Override
    public Control getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            String type = (String) ((Map<?, ?>) layout.getOrDefault("controls", Map.of())).get(key);
            if (type != null) {
                control = newControl(type);
            } else if (model.getDataEntityType().getProperties().containsKey(key)) {
                control = new FieldEdit();
            } else {
                OnGetControlArgs args = new OnGetControlArgs(this, key);
                fire(p -> p.onGetControl(args));
                control = args.getControl() != null ? args.getControl() : runtimeControls.get(key);
            }
            if (control != null) {
                control.setKey(key);
                control.setView(this);
                controls.put(key, control);
            }
        }
        return control;
    }

    private static Control newControl(String type) {
        switch (type) {
            case "label": return new Label();
            case "html": return new Html();
            case "image": return new Image();
            case "vector": return new Vector();
            case "progressbar": return new ProgressBar();
            case "container": return new Container();
            default: return new Control();
        }
    }

    @Override
    public void createControlIndex(List<Control> items) {
        for (Control item : items) {
            runtimeControls.put(item.getKey(), item);
            if (item instanceof Container) {
                createControlIndex(((Container) item).getItems());
            }
        }
    }

    @Override
    public IFormView getView(String pageId) { return pageId == null ? null : VIEWS.get(pageId); }

    @Override
    public IFormView getParentView() { return getView(parameter.getParentPageId()); }

    @Override
    public IPageCache getPageCache() { return new PageCache(getPageId()); }

    /**
     * Any service type other than IPageCache gives null in this stub. The platform's view also
     * serves other types, such as IClientViewProxy, which plug-ins use to send actions to the
     * client.
     */
    @Override
    public Object getService(Class<?> serviceType) { return serviceType == IPageCache.class ? getPageCache() : null; }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** Shown unless set hidden. */
    public boolean isVisible(String key) { return !Boolean.FALSE.equals(visible.get(key)); }

    @Override
    public void setStatus(OperationStatus status) { this.status = status; }

    public OperationStatus getStatus() { return status; }

    /** The show parameter stays with the page in memory; there is nothing more to keep. */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public void showForm(FormShowParameter child) {
        if (child.getParentPageId() == null) {
            child.setParentPageId(getPageId());
        }
        shownForms.add(child);
        // The child page is built and its open events fire here, before showForm returns. The
        // platform instead sends the form to the client to be opened.
        open(child);
    }

    public List<FormShowParameter> getShownForms() { return shownForms; }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // Nothing is shown and the options argument is ignored, unlike the platform, which shows
        // the box on the client with those options. Only the message and listener are kept, and a
        // second call replaces the first, until answerConfirm hands the answer to that listener's
        // plug-in.
        this.confirmMessage = message;
        this.confirmListener = listener;
    }

    public String getConfirmMessage() { return confirmMessage; }

    /** A person answers the confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(), result));
    }

    @Override
    public void showTipNotification(String message) { notifications.add("tip:" + message); }

    @Override
    public void showSuccessNotification(String message) { notifications.add("success:" + message); }

    @Override
    public void showErrorNotification(String message) { notifications.add("error:" + message); }

    public List<String> getNotifications() { return notifications; }

    /** A person clicks a control. */
    public void click(String key) {
        Control control = getControl(key);
        new ArrayList<>(control.getClickListeners()).forEach(p -> p.click(new EventObject(control)));
    }

    /** A person clicks an item of a toolbar. */
    public void itemClick(String toolbarKey, String itemKey) {
        Control toolbar = getControl(toolbarKey);
        new ArrayList<>(toolbar.getItemClickListeners()).forEach(p -> p.itemClick(new ItemClickEvent(toolbar, itemKey)));
    }

    /**
     * Runs an operation: beforeDoOperation, then unless cancelled its work (save stores the data,
     * refresh loads it again, copy makes new data of it) and afterDoOperation with the result.
     */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        FormOperate operate = new FormOperate(operateKey);
        OperationResult result = new OperationResult();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            result.setSuccess(false);
        } else {
            // Only save, refresh and copy do any work in this stub. Every other key, such as
            // delete or submit, does nothing here, though the platform carries it out; its
            // afterDoOperation still fires with the unchanged result.
            execute(operateKey);
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
            fire(p -> p.afterDoOperation(after));
        }
        lastOperate = operate;
        return result;
    }

    private void execute(String operateKey) {
        DynamicObject data = model.getDataEntity();
        if ("save".equals(operateKey)) {
            DataStore.save(data);
            model.setDataChanged(false);
        } else if ("refresh".equals(operateKey) && data.getDataEntityState().getFromDatabase()) {
            loadData(data.getPkValue());
            updateView();
        } else if ("copy".equals(operateKey)) {
            DynamicObject copy = data.copy();
            copy.set("id", null);
            copy.getDataEntityState().setFromDatabase(false);
            model.setDataEntity(copy);
            fire(p -> p.afterCopyData(new EventObject(this)));
            updateView();
        }
    }

    public FormOperate getLastOperate() { return lastOperate; }

    /** Binds the data again: beforeBindData and afterBindData. */
    @Override
    public void updateView() {
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    /** The control's new state is already kept on it. */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> meta) { controlMetas.put(key, meta); }

    public Map<String, Object> getControlMeta(String key) { return controlMetas.get(key); }

    @Override
    public void sendFormAction(IFormView view) { formActionsSent.add(view.getPageId()); }

    public List<String> getFormActionsSent() { return formActionsSent; }

    @Override
    public void setReturnData(Object data) { this.returnData = data; }

    public Object getReturnData() { return returnData; }

    @Override
    public void returnDataToParent(Object data) { this.dataReturnedToParent = data; }

    public Object getDataReturnedToParent() { return dataReturnedToParent; }

    /** Closes the page: pageRelease, and its page id no longer finds it. */
    @Override
    public void close() {
        fire(p -> p.pageRelease(new EventObject(this)));
        closed = true;
        VIEWS.remove(getPageId());
    }

    public boolean isClosed() { return closed; }
}
