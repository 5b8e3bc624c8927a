package kd.swc.hcdm.business.converter;

import kd.swc.hsbp.business.imports.ValidateResults;

/**
 * 值转换器：校验类型与取值范围，并转换为目标类型
 */
public interface Converter {

    /**
     * 校验值的类型
     */
    ValidateResults checkType(Object val);

    /**
     * 校验值的范围
     */
    ValidateResults checkVal(Object val);

    /**
     * 转换为目标类型
     */
    Object convert(Object val);
}
