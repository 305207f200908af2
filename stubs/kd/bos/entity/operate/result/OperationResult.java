// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public boolean isSuccess() { return success; }

    public void setSuccess(boolean success) { this.success = success; }

    public List<OperateErrorInfo> getAllErrorInfo() { return allErrorInfo; }
}
