// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

public class Border extends LinkedHashMap<String, Object> {
    public void setLeft(String left) { put("left", left); }
}
