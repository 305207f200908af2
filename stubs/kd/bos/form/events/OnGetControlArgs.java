// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.control.Control;

/** Asks the plug-ins for a control that the layout does not hold. */
public class OnGetControlArgs extends EventObject {
    private final String key;
    private Control control;

    public OnGetControlArgs(Object view, String key) {
        super(view);
        this.key = key;
    }

    public String getKey() { return key; }

    public void setControl(Control control) { this.control = control; }

    public Control getControl() { return control; }
}
