// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.field;

import kd.bos.form.control.Control;

/** The edit control of a model field. */
public class FieldEdit extends Control {
    private boolean mustInput;

    public void setMustInput(boolean mustInput) { this.mustInput = mustInput; }

    public boolean isMustInput() { return mustInput; }
}
