// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    void saveChanges();
}
