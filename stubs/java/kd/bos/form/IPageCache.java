// Stand-in for the platform's kd.bos.form.IPageCache: string values cached for one page.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
