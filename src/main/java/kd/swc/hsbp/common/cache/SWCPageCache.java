/*
 * Stores objects in a page cache as JSON strings through SWCBaseUtils and reads them back into a
 * requested class. The cache is either the view's own or one opened by page id, and put, get and
 * remove all work on that same cache.
 */
package kd.swc.hsbp.common.cache;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.PageCache;
import kd.swc.hsbp.common.util.SWCBaseUtils;

/**
 * 页面缓存：值以JSON存入页面缓存，取出时转换为指定类型
 */
public class SWCPageCache {

    private final IPageCache pageCache;

    public SWCPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public SWCPageCache(String pageId) {
        this.pageCache = new PageCache(pageId);
    }

    public void put(String key, Object value) {
        // A null value is stored as the JSON text null, which get turns back into null.
        pageCache.put(key, SWCBaseUtils.pojo2Json(value));
    }

    public <T> T get(String key, Class<T> clazz) {
        String value = pageCache.get(key);
        // A missing key returns null without parsing. JSON that does not fit clazz throws
        // IllegalArgumentException.
        return value == null ? null : SWCBaseUtils.json2Pojo(clazz, value);
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
