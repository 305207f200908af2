// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.plugin.IFormPlugin;

/**
 * What to open: the form id, custom params and open style. The form's layout is read from
 * forms/&lt;formId&gt;.json on the classpath (plug-ins, controls, fields, metas); a form without one
 * opens blank.
 */
public class FormShowParameter {
    private String formId;
    private String pageId;
    private String parentPageId;
    private String caption;
    private String appId;
    private boolean showTitle;
    private OperationStatus status = OperationStatus.ADDNEW;
    private final OpenStyle openStyle = new OpenStyle();
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public void setFormId(String formId) { this.formId = formId; }

    public String getFormId() { return formId; }

    public void setPageId(String pageId) { this.pageId = pageId; }

    public String getPageId() { return pageId; }

    public void setParentPageId(String parentPageId) { this.parentPageId = parentPageId; }

    public String getParentPageId() { return parentPageId; }

    public void setCaption(String caption) { this.caption = caption; }

    public String getCaption() { return caption; }

    public void setAppId(String appId) { this.appId = appId; }

    public String getAppId() { return appId; }

    public void setShowTitle(boolean showTitle) { this.showTitle = showTitle; }

    public void setStatus(OperationStatus status) { this.status = status; }

    public OperationStatus getStatus() { return status; }

    public OpenStyle getOpenStyle() { return openStyle; }

    public Object getCustomParam(String key) { return customParams.get(key); }

    public void setCustomParam(String key, Object value) { customParams.put(key, value); }

    /** Adds the params to those already set. */
    public void setCustomParams(Map<String, Object> params) { customParams.putAll(params); }

    public Map<String, Object> getCustomParams() { return customParams; }

    /** The form's layout; empty for a form the project does not ship. */
    public Map<String, Object> getLayout() { return readLayout(formId); }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> readLayout(String formId) {
        try (InputStream in = FormShowParameter.class.getResourceAsStream("/forms/" + formId + ".json")) {
            return in == null ? new HashMap<>() : SerializationUtils.MAPPER.readValue(in, Map.class);
        } catch (Exception e) {
            throw new IllegalStateException("layout of " + formId, e);
        }
    }

    protected String pluginsKey() { return "plugins"; }

    /** New instances of the plug-in classes that the layout names. */
    public List<IFormPlugin> createPlugin() {
        List<IFormPlugin> plugins = new ArrayList<>();
        for (Object name : (List<?>) getLayout().getOrDefault(pluginsKey(), List.of())) {
            try {
                plugins.add((IFormPlugin) Class.forName(name.toString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return plugins;
    }

    /** Puts the layout's control tree under "metas", with the items the plug-ins add to it. */
    @SuppressWarnings("unchecked")
    void loadCustomControlMetas(List<IFormPlugin> plugins, Map<Object, Object> map) {
        Map<String, Object> metas = (Map<String, Object>) getLayout().getOrDefault("metas", new HashMap<>(Map.of("id", formId)));
        List<Map<String, Object>> items = (List<Map<String, Object>>) metas.computeIfAbsent("items", k -> new ArrayList<>());
        LoadCustomControlMetasArgs args = new LoadCustomControlMetasArgs(this, items);
        plugins.forEach(p -> p.loadCustomControlMetas(args));
        map.put("metas", metas);
    }
}
