// Stand-in for the platform's kd.swc.hsbp.common.enums.DataTypeEnum: the salary cloud's data types, each with the id of its data-type record, derived from a field's property type.
package kd.swc.hsbp.common.enums;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;

public enum DataTypeEnum {
    NULL(0L),
    TEXT(1010L),
    NUMBERIC(1020L),
    AMOUNT(1030L),
    DATE(1050L);

    private final Long dbId;

    DataTypeEnum(Long dbId) {
        this.dbId = dbId;
    }

    public Long getDbId() {
        return dbId;
    }

    /** The data type of a field: amounts, numbers, dates and texts; anything else is NULL. */
    public static DataTypeEnum getDataType(IDataEntityProperty property) {
        if (property == null) {
            return NULL;
        }
        if (property instanceof AmountProp) {
            return AMOUNT;
        }
        if (property instanceof DecimalProp || property instanceof IntegerProp || property instanceof LongProp) {
            return NUMBERIC;
        }
        if (property instanceof DateTimeProp) {
            return DATE;
        }
        Class<?> type = property.getPropertyType();
        if (type == BigDecimal.class || type == Integer.class || type == Long.class) {
            return NUMBERIC;
        }
        if (type == Date.class) {
            return DATE;
        }
        if (type == String.class) {
            return TEXT;
        }
        return NULL;
    }
}
