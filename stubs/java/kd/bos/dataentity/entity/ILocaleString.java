// Stand-in for the platform's kd.bos.dataentity.entity.ILocaleString: a text in several languages.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
    String getLocaleValue();

    void setLocaleValue(String value);

    String getLocaleValue_zh_CN();
}
