// Stand-in for the platform's kd.bos.entity.datamodel.KeyValue: a key with its value (e.g. a column key and its caption).
package kd.bos.entity.datamodel;

import java.io.Serializable;

public class KeyValue implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private Object value;

    public KeyValue() {
    }

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
