package kd.swc.hcdm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * Monetary unit of the amounts of a salary standard; the code is the value of the standard's
 * monetaryunit field.
 */
public enum SalaryStandardMonetaryUnitEnum {

    ONE("1", new MultiLangEnumBridge("元", "SalaryStandardMonetaryUnitEnum_0", "swc-hcdm-common")),
    THOUSAND("2", new MultiLangEnumBridge("千元", "SalaryStandardMonetaryUnitEnum_1", "swc-hcdm-common")),
    TEN_THOUSAND("3", new MultiLangEnumBridge("万元", "SalaryStandardMonetaryUnitEnum_2", "swc-hcdm-common"));

    /**
     * Codes are strings "1" to "3". Resolve them with getFromCode, not by ordinal.
     */
    private final String code;

    private final MultiLangEnumBridge i18NParam;

    SalaryStandardMonetaryUnitEnum(String code, MultiLangEnumBridge i18NParam) {
        this.code = code;
        this.i18NParam = i18NParam;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getI18NParam() {
        return i18NParam;
    }

    /**
     * @return the unit with the given code, or null when the code is unknown
     */
    public static SalaryStandardMonetaryUnitEnum getFromCode(String code) {
        // A null code gives null rather than an exception, because the constant's code is the
        // receiver of equals.
        for (SalaryStandardMonetaryUnitEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
