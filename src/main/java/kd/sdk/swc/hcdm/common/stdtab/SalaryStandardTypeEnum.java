package kd.sdk.swc.hcdm.common.stdtab;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * Type of a salary standard table; the code is the value stored in the standard's type field
 * (and in an item's salarystdtype field).
 */
public enum SalaryStandardTypeEnum {

    /** 薪点表: values per grade and rank, optionally with salary counts. */
    SALARYCOUNT("1", new MultiLangEnumBridge("薪点表", "SalaryStandardTypeEnum_0", "swc-hcdm-common")),
    /** 宽带: min/middle/max bands per grade. */
    BROADBAND("2", new MultiLangEnumBridge("宽带", "SalaryStandardTypeEnum_1", "swc-hcdm-common"));

    /**
     * Codes are the stored values and getFromCode matches on them, so a code must not change once
     * stored. Constants may be reordered freely.
     */
    private final String code;

    private final MultiLangEnumBridge i18nName;

    SalaryStandardTypeEnum(String code, MultiLangEnumBridge i18nName) {
        this.code = code;
        this.i18nName = i18nName;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }

    /**
     * @return the type with the given code, or null when the code is unknown
     */
    public static SalaryStandardTypeEnum getFromCode(String code) {
        for (SalaryStandardTypeEnum value : values()) {
            // equals is called on the constant's code, so a null argument never throws. It matches
            // nothing and the method returns null.
            if (value.code.equals(code)) {
                return value;
            }
        }
        // An unknown code is not an error here; callers must handle the null.
        return null;
    }
}
