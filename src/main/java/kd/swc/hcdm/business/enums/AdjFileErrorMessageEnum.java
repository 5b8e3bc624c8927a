/*
 * Numeric error codes returned by the adjustment-file and record interfaces: 400, 401 and 402 for
 * data, required-field and save failures, and 500 for anything else.
 */
package kd.swc.hcdm.business.enums;

/**
 * 定调薪档案与定调薪记录接口的错误码（成功为 200）
 */
public enum AdjFileErrorMessageEnum {

    /**
     * 数据错误
     */
    DATA_WRONG(400L),

    /**
     * 必填字段为空
     */
    MUST_FIELD_ERROR(401L),

    /**
     * 定调薪数据保存失败
     */
    DECADJ_SAVE_ERROR(402L),

    /**
     * 未知错误
     */
    UNKNOW_ERROR(500L);

    private final Long code;

    AdjFileErrorMessageEnum(Long code) {
        this.code = code;
    }

    public Long getCode() {
        return code;
    }
}
