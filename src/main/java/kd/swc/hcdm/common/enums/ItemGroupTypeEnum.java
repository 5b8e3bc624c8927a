package kd.swc.hcdm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * Groups of standard table items in the grid, by how the salary item is paid.
 */
public enum ItemGroupTypeEnum {

    /** Fixed salary items. */
    FIXED(new MultiLangEnumBridge("固定薪酬", "ItemGroupTypeEnum_0", "swc-hcdm-common")),
    /** Floating (unfixed) salary items. */
    UNFIXED(new MultiLangEnumBridge("浮动薪酬", "ItemGroupTypeEnum_1", "swc-hcdm-common")),
    /** Special items such as totals and ratios, shown without a group header. */
    SPECIAL(new MultiLangEnumBridge("特殊项目", "ItemGroupTypeEnum_2", "swc-hcdm-common"));

    /**
     * Resource keys follow ItemGroupTypeEnum_n in declaration order. A new constant takes the next
     * free number.
     */
    private final MultiLangEnumBridge i18nName;

    ItemGroupTypeEnum(MultiLangEnumBridge i18nName) {
        this.i18nName = i18nName;
    }

    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }
}
