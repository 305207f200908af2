// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public void setVariableValue(String name, String value) { variables.put(name, value); }

    public String getVariableValue(String name) { return variables.get(name); }
}
