// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.EntryParamContainer: the build parameters of one column (or column group) of a dynamic grid.
package kd.swc.hsbp.common.dynamic.grid;

import java.io.Serializable;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ControlAp;

public abstract class EntryParamContainer implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private String name;
    private boolean hidden;
    private String textAlign;
    private String width;
    private String lock;
    private transient EntityMetadata entityMetadata;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /** The statuses (e.g. "new,edit,view,submit,audit") in which the column is locked. */
    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    /** The designer entity the column's field is added to when its control is built; may be null. */
    public EntityMetadata getEntityMetadata() {
        return entityMetadata;
    }

    public void setEntityMetadata(EntityMetadata entityMetadata) {
        this.entityMetadata = entityMetadata;
    }

    /** The client control of this column (a grid column, or a header grouping columns). */
    public abstract ControlAp<?> createControlAp();

    /** Registers the runtime properties of this column on the given type. */
    public abstract void registerProperty(DynamicObjectType type);
}
