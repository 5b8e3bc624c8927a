/*
 * Resolves a field of a platform entity type, given by entity name and a key that may be a dot
 * path through base-data references, to its property metadata and, when a source object is given,
 * to a display-ready value. The private propertyOf walks the path, moving both the entity type and
 * the source object at each hop, and packs the result in PropResult. dataTypeOf and dataTypesOf
 * use only the metadata, while valueOf first picks the source object whose type name equals the
 * group. PropResult.formatValue rounds amounts and decimals and turns dates into strings, and
 * valueOf also maps combo values to item names.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 调薪同步-字段获取工厂
 */
public class SalaryAdjFieldFactory {
    private static final Log LOGGER = LogFactory.getLog(SalaryAdjFieldFactory.class);

    public static DataTypeEnum dataTypeOf(String fieldGroup, String fieldNumber) {
        PropResult p = propertyOf(fieldGroup, fieldNumber, null);

        // A null result means some segment before the last was not a base-data reference.
        return p == null ? DataTypeEnum.NULL : DataTypeEnum.getDataType(p.getProperty());
    }

    public static List<Long> dataTypesOf(String fieldGroup, String fieldNumber) {
        PropResult p = propertyOf(fieldGroup, fieldNumber, null);
        if (p == null) {
            return Collections.singletonList(DataTypeEnum.NULL.getDbId());
        }
        DataTypeEnum dataType = DataTypeEnum.getDataType(p.getProperty());
        // Amount fields yield a list of two ids, amount and numeric; every other type yields one.
        if (dataType == DataTypeEnum.AMOUNT) {
            return Arrays.asList(DataTypeEnum.AMOUNT.getDbId(), DataTypeEnum.NUMBERIC.getDbId());
        } else {
            return Collections.singletonList(dataType.getDbId());
        }
    }

    /**
     * @param fieldGroup  表单 或 单据数据对象类型
     * @param fieldNumber 字段键
     * @param srcObjs     单据数据或单据关联数据
     */
    public static Object valueOf(String fieldGroup, String fieldNumber, DynamicObject... srcObjs) {
        // A null or empty vararg array gives null before any metadata lookup.
        if (ArrayUtils.isEmpty(srcObjs)) {
            return null;
        }
        DynamicObject src = null;
        // The first non-null object whose entity type name equals fieldGroup is used; later
        // matches are ignored, and no match returns null.
        for (DynamicObject srcObj : srcObjs) {
            if (srcObj != null && SWCStringUtils.equals(srcObj.getDataEntityType().getName(), fieldGroup)) {
                src = srcObj;
                break;
            }
        }
        if (src == null) {
            return null;
        }

        PropResult propResult = propertyOf(fieldGroup, fieldNumber, src);

        Object value;
        // value() is null when the last segment names no property or the path lost its source
        // object.
        if (propResult != null && (value = propResult.value()) != null) {
            // 下拉框的值
            IDataEntityProperty property = propResult.getProperty();
            if (property instanceof ComboProp) {
                List<ValueMapItem> comboItems = ((ComboProp) property).getComboItems();
                // Each item's stored value is compared by equals; on a match the item's name is
                // returned as a string, otherwise the formatted raw value falls through.
                for (ValueMapItem comboItem : comboItems) {
                    if (value.equals(comboItem.getValue())) {
                        return comboItem.getName().toString();
                    }
                }
            }
            return value;
        }

        return null;
    }

    /**
     * 获取单据基础资料键值id
     */
    public static Long getIdOfBaseProp(DynamicObject object, String baseProp) {
        // A Long is returned as is and a referenced DynamicObject gives its "id", so a reference
        // to an object with id 1001 yields 1001. A null object, a blank name or a null value gives
        // 0L, and any other value type throws a KDBizException.
        if (object != null && !StringUtils.isBlank(baseProp)) {
            Object value = object.get(baseProp);
            if (value instanceof Long) {
                return (Long) value;
            } else if (value instanceof DynamicObject) {
                return ((DynamicObject) value).getLong("id");
            } else if (value == null) {
                return 0L;
            } else {
                throw new KDBizException("");
            }
        }
        return 0L;
    }

    private static PropResult propertyOf(String fieldGroup, String fieldNumber, DynamicObject srcObj) {
        // The type comes from the platform's metadata cache by entity name.
        IDataEntityType entityType = EntityMetadataCache.getDataEntityType(fieldGroup);
        return propertyOf(entityType, fieldNumber, srcObj);
    }

    /**
     * 获取指定数据实体类型所指定的属性
     *
     * @param entityType  单据数据实体类型
     * @param fieldNumber 字段名称，可指定复合属性
     * @param srcObj      复合属性数据对象
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static PropResult propertyOf(IDataEntityType entityType, String fieldNumber, DynamicObject srcObj) {
        IDataEntityProperty property;

        // 若属于复合属性，则获取
        String[] split = fieldNumber.split("\\.");
        if (split.length == 1) {
            property = entityType.getProperties().get(fieldNumber);
        } else {
            for (int i = 0; i < split.length - 1; i++) {
                IDataEntityProperty temp = entityType.getProperties().get(split[i]);
                if (!(temp instanceof BasedataProp)) {
                    return null;
                }
                // A null srcObj means a metadata-only call and skips this. Once a hop yields
                // something other than a DynamicObject, srcObj stays null for the rest of the
                // path, so the property still resolves but value() returns null.
                if (srcObj != null) {
                    Object value = temp.getValue(srcObj);
                    if (value instanceof DynamicObject) {
                        srcObj = (DynamicObject) value;
                    } else {
                        srcObj = null;
                        LOGGER.info("Trace By Avery: need DynamicObject, actual {}", value);
                    }
                }
                entityType = ((BasedataProp) temp).getComplexType();
            }
            property = entityType.getProperties().get(split[split.length - 1]);
        }
        // property is null when the last segment is unknown, yet the result itself is not null.
        return new PropResult(property, entityType, srcObj);
    }

    /**
     * Immutable result of a path walk: the final property, the type that owns it and the object
     * reached at the end of the path.
     */
    public static class PropResult {
        private final IDataEntityProperty property;
        private final IDataEntityType entityType;
        private final Object srcObj;

        private PropResult(IDataEntityProperty property, IDataEntityType entityType, DynamicObject srcObj) {
            this.property = property;
            this.entityType = entityType;
            this.srcObj = srcObj;
        }

        public Object value() {
            // Reads the property from the object reached at the end of the path, then formats it.
            return property == null || srcObj == null ? null : formatValue(property.getValue(srcObj), property);
        }

        @SuppressWarnings("rawtypes")
        public Object value(String propName) {
            if (entityType == null || srcObj == null) {
                return null;
            }
            if (srcObj instanceof DynamicObject) {
                DynamicObject obj = (DynamicObject) srcObj;
                return formatValue(obj.get(propName), obj.getDataEntityType().getProperties().get(propName));
            }
            StringBuilder result = new StringBuilder();
            if (srcObj instanceof DynamicObjectCollection) {
                DynamicObjectCollection collection = (DynamicObjectCollection) srcObj;
                IDataEntityProperty prop = collection.getDynamicObjectType().getProperties().get(propName);
                for (DynamicObject object : collection) {
                    result.append(formatValue(object.get(propName), prop));
                }
            }
            return result.toString();
        }

        /**
         * 格式化show的值
         */
        @SuppressWarnings({"rawtypes", "unchecked"})
        public Object formatValue(Object value, IDataEntityProperty property) {
            // ObjectUtils.isEmpty also counts empty strings, arrays and collections, so they
            // become null as well.
            if (ObjectUtils.isEmpty(value)) {
                return null;
            }
            // Amount properties are tested first, so their scale follows the currency named by the
            // control property, read through value(String). For example, 12.345 with amtprecision
            // 2 and HALF_UP rounding becomes 12.35; with no currency the amount is left unrounded.
            if (property instanceof AmountProp) {
                AmountProp amountProp = (AmountProp) property;
                String controlPropName = amountProp.getControlPropName();
                DynamicObject currency = (DynamicObject) this.value(controlPropName);
                if (currency != null) {
                    value = ((BigDecimal) value).setScale(currency.getInt("amtprecision"),
                            amountProp.getRoundingMode());
                }
            } else if (property instanceof DecimalProp) {
                DecimalProp decimalProp = (DecimalProp) property;
                LOGGER.info(" value is:{},decimalProp is:{}", value, decimalProp);
                // Other decimals take the scale and rounding mode set on the property itself.
                value = ((BigDecimal) value).setScale(decimalProp.getScale(), decimalProp.getRoundingMode());
            } else if (property instanceof DateTimeProp) {
                // An explicit display format wins even for date-only properties; without one,
                // DateProp gets the date-only format and other date-times the default full format.
                Date date = (Date) value;
                String format = ((DateTimeProp) property).getDisplayFormatString();
                if (!StringUtils.isEmpty(format)) {
                    value = SWCDateTimeUtils.format(date, format);
                } else if (property instanceof DateProp) {
                    value = SWCDateTimeUtils.formatDate(date);
                } else {
                    value = SWCDateTimeUtils.format(date);
                }
            }
            return value;
        }

        public IDataEntityProperty getProperty() {
            return this.property;
        }

        public IDataEntityType getEntityType() {
            return this.entityType;
        }

        public Object getSrcObj() {
            return this.srcObj;
        }
    }
}
