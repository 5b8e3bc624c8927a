// Stand-in for the platform's kd.bos.form.PageCache: the page cache of one page id, kept in memory.
package kd.bos.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageCache implements IPageCache {
    private static final Map<String, Map<String, String>> PAGES = new ConcurrentHashMap<>();
    private final String pageId;

    public PageCache(String pageId) {
        this.pageId = pageId;
    }

    private Map<String, String> values() {
        return PAGES.computeIfAbsent(pageId, k -> new ConcurrentHashMap<>());
    }

    @Override
    public String get(String key) {
        return values().get(key);
    }

    @Override
    public void put(String key, String value) {
        if (value == null) {
            values().remove(key);
        } else {
            values().put(key, value);
        }
    }
}
