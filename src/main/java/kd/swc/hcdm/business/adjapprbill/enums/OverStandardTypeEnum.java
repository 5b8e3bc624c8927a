/*
 * Over-standard codes: "0" within the limits, "1" below the lower limit, "2" above the upper
 * limit.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 超标类型：标准内、低于下限、高于上限
 */
public enum OverStandardTypeEnum {
    WITHIN_LIMIT("0"),
    BELOW_LIMIT("1"),
    UPPER_LIMIT("2");

    private final String code;

    OverStandardTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
