package kd.sdk.swc.hcdm.common.stdtab;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * Label of a rank of a standard table; the constant name is the value stored in the rank's
 * ranklabel field.
 */
public enum SalaryRankLabelEnum {

    /** A rank defined by the user. */
    STANDARD(new MultiLangEnumBridge("标准薪档", "SalaryRankLabelEnum_0", "swc-hcdm-common")),
    /** A system rank such as the median value or the width. */
    SPECIAL(new MultiLangEnumBridge("特殊薪档", "SalaryRankLabelEnum_1", "swc-hcdm-common"));

    /**
     * Holds only the display name; the constant name is what is stored, so renaming a constant
     * breaks stored ranklabel values.
     */
    private final MultiLangEnumBridge i18nName;

    SalaryRankLabelEnum(MultiLangEnumBridge i18nName) {
        this.i18nName = i18nName;
    }

    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }
}
