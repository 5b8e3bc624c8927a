// Stand-in for the platform's kd.bos.metadata.entity.commonfield.Field: designer metadata of an entity field; createDynamicProperty gives its runtime property.
package kd.bos.metadata.entity.commonfield;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class Field<T extends IDataEntityProperty> implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private LocaleString name;
    private boolean mustInput;
    private T property;
    private final Map<String, Object> editorSettings = new LinkedHashMap<>();

    public Field() {
    }

    /** A field describing the given runtime property (key and name taken from it). */
    public Field(T property) {
        this.property = property;
        this.key = property.getName();
        this.name = property.getDisplayName();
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

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** The runtime property of this field. */
    public T createDynamicProperty() {
        return property;
    }

    public void setProperty(T property) {
        this.property = property;
    }

    /** Stand-in: the editor settings (precision, base data, format, ...) the client receives with the field. */
    public Map<String, Object> getEditorSettings() {
        return editorSettings;
    }

    /** The field as the client receives it. */
    public Map<String, Object> createEditor() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", getClass().getSimpleName());
        map.put("key", key);
        if (mustInput) {
            map.put("mustInput", Boolean.TRUE);
        }
        map.putAll(editorSettings);
        return map;
    }
}
