/*
 * Each constant pairs a short string code with a multi-language message bridge. Both are fixed per
 * constant and read through two getters, and there is no lookup from a code back to a constant.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * Reasons why no usable salary adjustment file version was found for a period.
 */
public enum AdjfileNotFoundErrorEnum {

    NOT_EXISIT_FILE("1", new MultiLangEnumBridge("定调薪档案不存在。", "AdjfileNotFoundErrorEnum_0", "swc-hcdm-common")),
    BSED_NOTMATCH_FILE("2", new MultiLangEnumBridge("生效日期无法匹配定调薪档案。", "AdjfileNotFoundErrorEnum_1", "swc-hcdm-common")),
    BSED_BEFORE_FILE("3", new MultiLangEnumBridge("生效日期早于定调薪档案的最早生效日期。", "AdjfileNotFoundErrorEnum_2", "swc-hcdm-common")),
    COVER_UNABLE_FILE("4", new MultiLangEnumBridge("有效期覆盖了已禁用的定调薪档案版本。", "AdjfileNotFoundErrorEnum_3", "swc-hcdm-common"));

    /**
     * Codes run from "1" to "4" in declaration order and are held as strings, not ints.
     */
    private final String code;

    private final MultiLangEnumBridge localeName;

    AdjfileNotFoundErrorEnum(String code, MultiLangEnumBridge localeName) {
        this.code = code;
        this.localeName = localeName;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getLocaleName() {
        return localeName;
    }
}
