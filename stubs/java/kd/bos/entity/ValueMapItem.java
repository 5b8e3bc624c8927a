// Stand-in for the platform's kd.bos.entity.ValueMapItem: one item of a combo field.
package kd.bos.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem implements Serializable {
    private static final long serialVersionUID = 1L;
    private String value;
    private LocaleString name;

    public ValueMapItem() {
    }

    /**
     * This stub drops imageKey, while the platform's ValueMapItem keeps it as the item's image
     * key.
     */
    public ValueMapItem(String imageKey, String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
