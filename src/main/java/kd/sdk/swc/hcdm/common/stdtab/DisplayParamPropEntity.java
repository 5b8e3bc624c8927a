package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * One stored display setting of a standard (a row of its display set): property name, value
 * and the module it belongs to.
 */
public class DisplayParamPropEntity implements Serializable {

    /**
     * Part of the serialized form; changing it stops previously serialized rows from being read
     * back.
     */
    private static final long serialVersionUID = 1L;

    private String propertyName;

    /**
     * Stored as an int; the no-arg constructor leaves it 0, so an unset value cannot be told apart
     * from a stored 0.
     */
    private int propertyValue;

    private String module;

    /**
     * No equals or hashCode, so two rows with the same fields are still distinct in sets and maps.
     */
    public DisplayParamPropEntity() {
    }

    public DisplayParamPropEntity(String propertyName, int propertyValue, String module) {
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
        this.module = module;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public int getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(int propertyValue) {
        this.propertyValue = propertyValue;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
