// Stand-in for the platform's kd.bos.dataentity.metadata.IDataEntityProperty.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty extends IMetadata {
    Class<?> getPropertyType();

    IDataEntityType getParent();

    int getOrdinal();

    String getAlias();

    LocaleString getDisplayName();

    /** Whether the field may stay empty (a zero number shows as empty). */
    boolean isEnableNull();

    Object getValue(Object dataEntity);

    void setValue(Object dataEntity, Object value);
}
