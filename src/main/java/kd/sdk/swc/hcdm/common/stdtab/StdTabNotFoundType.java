/*
 * Lists reasons no standard table could be matched, each with a code string and a message bridge;
 * getNameByCode scans the constants in declaration order and returns the text of the first whose
 * code equals the input.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * Reasons why no salary standard table could be matched for an item.
 */
public enum StdTabNotFoundType {

    /**
     * Codes run from "1" to "5" in declaration order; getNameByCode matches on them, so changing
     * one changes which input resolves.
     */
    NOSTDSCM_INBSED("1", new MultiLangEnumBridge("生效日期下没有可用的薪酬体系。", "StdTabNotFoundType_0", "swc-hcdm-common")),
    ITEM_NOTEXIST_INSCM("2", new MultiLangEnumBridge("定调薪项目在薪酬体系或薪酬结构中不可用。", "StdTabNotFoundType_1", "swc-hcdm-common")),
    ITEM_NOTSETSTD_INSCM("3", new MultiLangEnumBridge("定调薪项目在薪酬体系中未设置薪酬标准表。", "StdTabNotFoundType_2", "swc-hcdm-common")),
    STD_UNUSEABLE("4", new MultiLangEnumBridge("生效日期下没有可用的薪酬标准表。", "StdTabNotFoundType_3", "swc-hcdm-common")),
    ITEM_NOTEXIST_INSTD("5", new MultiLangEnumBridge("定调薪项目不存在所属的标准表。", "StdTabNotFoundType_4", "swc-hcdm-common"));

    private final String code;

    private final MultiLangEnumBridge localeName;

    StdTabNotFoundType(String code, MultiLangEnumBridge localeName) {
        this.code = code;
        this.localeName = localeName;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getLocaleName() {
        return localeName;
    }

    /**
     * @return the localized text of the reason with the given code, or null when unknown
     */
    public static String getNameByCode(String code) {
        // Example: "3" resolves to ITEM_NOTSETSTD_INSCM's text, "6" to null; the constant's code
        // is the receiver of equals, so a null input returns null rather than throwing.
        for (StdTabNotFoundType value : values()) {
            if (value.code.equals(code)) {
                // Returns the localized text, not the constant; use getLocaleName for the bridge
                // itself.
                return value.localeName.loadKDString();
            }
        }
        return null;
    }
}
