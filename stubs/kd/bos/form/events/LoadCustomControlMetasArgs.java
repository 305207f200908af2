// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

public class LoadCustomControlMetasArgs extends EventObject {
    private final List<Map<String, Object>> items;

    public LoadCustomControlMetasArgs(Object showParameter, List<Map<String, Object>> items) {
        super(showParameter);
        this.items = items;
    }

    public List<Map<String, Object>> getItems() { return items; }
}
