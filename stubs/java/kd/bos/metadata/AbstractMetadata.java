// Stand-in for the platform's kd.bos.metadata.AbstractMetadata: designer metadata of a form or entity, by id and key.
package kd.bos.metadata;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractMetadata implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String key;
    private LocaleString name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }
}
