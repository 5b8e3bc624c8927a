package kd.sdk.swc.hcdm.common.stdtab;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * How the values of a broadband standard are set; the code is the value stored in the
 * standard's calcmethod field.
 */
public enum CalculationMethodEnum {

    /** Every grade/rank value is entered. */
    GRADE_RANK(1, new MultiLangEnumBridge("按薪等薪档设置", "CalculationMethodEnum_0", "swc-hcdm-common")),
    /** Median value plus band width. */
    MEDIAN_WIDTH(2, new MultiLangEnumBridge("中位值+带宽", "CalculationMethodEnum_1", "swc-hcdm-common")),
    /** Median value plus gear difference. */
    MEDIAN_GEAR(3, new MultiLangEnumBridge("中位值+档差", "CalculationMethodEnum_2", "swc-hcdm-common"));

    /**
     * The code is the stored calcmethod value; renumbering it would misread existing standards.
     */
    private final int code;

    private final MultiLangEnumBridge i18nName;

    CalculationMethodEnum(int code, MultiLangEnumBridge i18nName) {
        this.code = code;
        this.i18nName = i18nName;
    }

    public int getCode() {
        return code;
    }

    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }

    /**
     * @return the method with the given code, or null when the code is unknown
     */
    public static CalculationMethodEnum getCalcMethodByCode(int code) {
        // Scans the three constants. An unknown code returns null, so check the result before
        // switching on it.
        for (CalculationMethodEnum value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
