// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The cache of one page, shared by page id: any page can reach another's by its id. */
public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> CACHES = new ConcurrentHashMap<>();
    private final Map<String, String> values;

    public PageCache(String pageId) { this.values = CACHES.computeIfAbsent(pageId, k -> new ConcurrentHashMap<>()); }

    @Override
    public String get(String key) { return values.get(key); }

    @Override
    public void put(String key, String value) { values.put(key, value); }

    @Override
    public void remove(String key) { values.remove(key); }

    /** Values are kept as they are put; there is nothing more to save in memory. */
    @Override
    public void saveChanges() {
    }
}
