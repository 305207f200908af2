// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public List<ControlAp> getItems() { return items; }

    public void setWrap(boolean wrap) { props.put("wrap", wrap); }

    public void setDirection(String direction) { props.put("direction", direction); }

    public void setAlignItems(String alignItems) { props.put("alignItems", alignItems); }

    public void setJustifyContent(String justifyContent) { props.put("justifyContent", justifyContent); }

    public void setHeight(LocaleString height) { props.put("height", height.getLocaleValue()); }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> meta = super.createControl();
        List<Map<String, Object>> children = new ArrayList<>();
        items.forEach(item -> children.add(item.createControl()));
        meta.put("items", children);
        return meta;
    }

    @Override
    protected Control newControl() {
        Container container = new Container();
        items.forEach(item -> container.getItems().add(item.buildRuntimeControl()));
        return container;
    }
}
