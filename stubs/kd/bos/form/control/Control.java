// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.plugin.IFormPlugin;

/** A control of a form, by key; what it shows is kept on it for the host to read. */
public class Control {
    private String key;
    private IFormView view;
    private final List<IFormPlugin> clickListeners = new ArrayList<>();
    private final List<IFormPlugin> itemClickListeners = new ArrayList<>();

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key; }

    public void setView(IFormView view) { this.view = view; }

    public void addClickListener(IFormPlugin listener) { clickListeners.add(listener); }

    public List<IFormPlugin> getClickListeners() { return clickListeners; }

    public void addItemClickListener(IFormPlugin listener) { itemClickListeners.add(listener); }

    public List<IFormPlugin> getItemClickListeners() { return itemClickListeners; }
}
