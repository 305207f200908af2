// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.datamodel;

public class KeyValue {
    private final String key;
    private final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
