// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

/** The design-time description of a control: its key and properties, sent to the client as metadata. */
public abstract class ControlAp {
    protected final Map<String, Object> props = new LinkedHashMap<>();
    private String key;

    public void setId(String id) { props.put("id", id); }

    public void setKey(String key) { this.key = key; }

    public String getKey() { return key; }

    public void setName(LocaleString name) { props.put("name", name.getLocaleValue()); }

    public void setStyle(Style style) { props.put("style", style); }

    public void setForeColor(String foreColor) { props.put("foreColor", foreColor); }

    public void setFontSize(int fontSize) { props.put("fontSize", fontSize); }

    public void setClickable(boolean clickable) { props.put("clickable", clickable); }

    public void setGrow(int grow) { props.put("grow", grow); }

    public void setShrink(int shrink) { props.put("shrink", shrink); }

    public Map<String, Object> createControl() {
        Map<String, Object> meta = new LinkedHashMap<>(props);
        meta.put("id", key);
        return meta;
    }

    public Control buildRuntimeControl() {
        Control control = newControl();
        control.setKey(key);
        return control;
    }

    protected abstract Control newControl();
}
