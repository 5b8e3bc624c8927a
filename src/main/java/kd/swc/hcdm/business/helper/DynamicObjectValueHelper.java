/*
 * Reads a property from a dynamic object only when its entity type declares that property, and
 * otherwise returns a caller-supplied default.
 */
package kd.swc.hcdm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 动态对象取值工具
 */
public class DynamicObjectValueHelper {

    private DynamicObjectValueHelper() {
    }

    /**
     * 对象的类型含有该属性时返回属性值，否则返回默认值
     *
     * @param dyObj        动态对象
     * @param propKey      属性标识
     * @param defaultValue 默认值
     * @return 属性值或默认值
     */
    public static Object dyObjGetValueIfExist(DynamicObject dyObj, String propKey, Object defaultValue) {
        if (dyObj == null || propKey == null) {
            return defaultValue;
        }
        // The check is made against the entity type's declared properties. A declared property
        // whose value is null therefore returns null, not the default. Example: an undeclared key
        // "x" returns defaultValue.
        if (dyObj.getDataEntityType().getProperties().containsKey(propKey)) {
            return dyObj.get(propKey);
        }
        return defaultValue;
    }
}
