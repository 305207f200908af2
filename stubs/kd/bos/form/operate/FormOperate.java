// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.operate;

import kd.bos.entity.operate.IEntityOperate;

/** An operation invoked on a form, by key, with its option variables. */
public class FormOperate implements IEntityOperate {
    private final String operateKey;
    private final OperateOption option = new OperateOption();
    private boolean cancelRefresh = true;

    public FormOperate(String operateKey) { this.operateKey = operateKey; }

    public String getOperateKey() { return operateKey; }

    public OperateOption getOption() { return option; }

    @Override
    public void setCancelRefresh(boolean cancelRefresh) { this.cancelRefresh = cancelRefresh; }

    public boolean isCancelRefresh() { return cancelRefresh; }
}
