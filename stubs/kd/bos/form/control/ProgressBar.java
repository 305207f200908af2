// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.control;

public class ProgressBar extends Control {
    private boolean started;

    public void start() { started = true; }

    public boolean isStarted() { return started; }
}
