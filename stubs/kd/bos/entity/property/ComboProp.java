// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

/** A drop-down field: its values with their captions, in order. */
public class ComboProp extends FieldProp {
    private final Map<String, String> items = new LinkedHashMap<>();

    public ComboProp(String name, String caption, String... valueCaptionPairs) {
        super(name, caption);
        for (int i = 0; i + 1 < valueCaptionPairs.length; i += 2) {
            items.put(valueCaptionPairs[i], valueCaptionPairs[i + 1]);
        }
    }

    public Map<String, String> getItems() { return items; }
}
