// Stand-in for the platform's kd.bos.metadata.entity.EntityMetadata: designer metadata of an entity: its fields.
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.commonfield.Field;

public class EntityMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 1L;
    private final List<Field<?>> items = new ArrayList<>();

    /** The fields of the entity (header and entries). */
    public List<Field<?>> getItems() {
        return items;
    }

    /** The field of the given key, or null. */
    public Field<?> getFieldByKey(String key) {
        for (Field<?> field : items) {
            if (field.getKey() != null && field.getKey().equalsIgnoreCase(key)) {
                return field;
            }
        }
        return null;
    }
}
