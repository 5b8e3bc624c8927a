// Stand-in for the platform's kd.bos.dataentity.entity.LocaleString: texts keyed by language, read in the current language.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.context.RequestContext;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final long serialVersionUID = 1L;
    public static final String DEFAULT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        setLocaleValue(value);
    }

    public LocaleString(String lang, String value) {
        put(lang, value);
    }

    public static LocaleString fromMap(java.util.Map<String, String> map) {
        LocaleString ls = new LocaleString();
        ls.putAll(map);
        return ls;
    }

    private static String lang() {
        return RequestContext.get().getLang().name();
    }

    @Override
    public String getLocaleValue() {
        String value = get(lang());
        return value != null ? value : get(DEFAULT);
    }

    @Override
    public void setLocaleValue(String value) {
        put(lang(), value);
    }

    @Override
    public String getLocaleValue_zh_CN() {
        return get(DEFAULT);
    }

    public void setLocaleValue_zh_CN(String value) {
        put(DEFAULT, value);
    }

    public String getLocaleValue_en() {
        return get("en_US");
    }

    public void setLocaleValue_en(String value) {
        put("en_US", value);
    }

    public String getItem(String lang) {
        return get(lang);
    }

    public void setItem(String lang, String value) {
        put(lang, value);
    }

    @Override
    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
