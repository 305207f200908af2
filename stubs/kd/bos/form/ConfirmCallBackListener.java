// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

/** Who hears the answer to a confirm box, under which callback id. */
public class ConfirmCallBackListener {
    private final String callBackId;
    private final IFormPlugin plugin;

    public ConfirmCallBackListener(String callBackId, IFormPlugin plugin) {
        this.callBackId = callBackId;
        this.plugin = plugin;
    }

    public String getCallBackId() { return callBackId; }

    public IFormPlugin getPlugin() { return plugin; }
}
