/*
 * Immutable, serializable key for one base data record, made of an entity number and a primary
 * key. equals and hashCode use both fields, so it can key hash maps and sets.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import java.io.Serializable;
import java.util.Objects;

/**
 * 一条基础资料数据的键：实体编码 + 主键
 */
public class EntityDataKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String entityNumber;

    private final Long id;

    public EntityDataKey(String entityNumber, Long id) {
        this.entityNumber = entityNumber;
        this.id = id;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass comparison means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EntityDataKey that = (EntityDataKey) o;
        return Objects.equals(entityNumber, that.entityNumber) && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts nulls, consistent with equals using Objects.equals.
        return Objects.hash(entityNumber, id);
    }

    @Override
    public String toString() {
        // The format is entity number, "#", then id. A null id prints as "null".
        return entityNumber + "#" + id;
    }
}
