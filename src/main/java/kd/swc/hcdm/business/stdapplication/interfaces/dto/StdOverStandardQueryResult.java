/*
 * Pairs a caller's unionId with the over-standard type found for it, so that results can be
 * matched back to the parameters that produced them.
 */
package kd.swc.hcdm.business.stdapplication.interfaces.dto;

import java.io.Serializable;

import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;

/**
 * 超标类型查询结果
 */
public class StdOverStandardQueryResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;

    private OverStandardTypeEnum overStandardTypeEnum;

    /**
     * Holds the same key the caller put in StdOverStandardQueryParam.unionId.
     */
    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    /**
     * Null until a type is set.
     */
    public OverStandardTypeEnum getOverStandardTypeEnum() {
        return overStandardTypeEnum;
    }

    public void setOverStandardTypeEnum(OverStandardTypeEnum overStandardTypeEnum) {
        this.overStandardTypeEnum = overStandardTypeEnum;
    }
}
