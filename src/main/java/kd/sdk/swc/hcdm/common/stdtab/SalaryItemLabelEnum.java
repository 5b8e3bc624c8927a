package kd.sdk.swc.hcdm.common.stdtab;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * Label of a standard table item; the constant name is the value stored in the item's itemlabel
 * field.
 */
public enum SalaryItemLabelEnum {

    /** An ordinary salary item. */
    STANDARD(new MultiLangEnumBridge("标准项目", "SalaryItemLabelEnum_0", "swc-hcdm-common")),
    /** A system item (totals, variable or predicted items). */
    SPECIAL(new MultiLangEnumBridge("特殊项目", "SalaryItemLabelEnum_1", "swc-hcdm-common")),
    /** The fixed salary scale (ratio) item. */
    FIXEDSALARYSCALE(new MultiLangEnumBridge("固浮比(%)", "SalaryItemLabelEnum_2", "swc-hcdm-common"));

    /**
     * Holds only the display name; the stored value is the constant name, so renaming a constant
     * breaks existing rows.
     */
    private final MultiLangEnumBridge i18nName;

    SalaryItemLabelEnum(MultiLangEnumBridge i18nName) {
        this.i18nName = i18nName;
    }

    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }
}
