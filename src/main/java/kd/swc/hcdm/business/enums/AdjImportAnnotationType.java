/*
 * Maps import-template column keys to localized cell annotations. Each constant pairs a column key
 * with a multilingual resource, and getDisplayNameByCode lets a caller fetch the note for a column
 * key.
 */
package kd.swc.hcdm.business.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 定调薪明细导入模板中列的批注；薪等、薪档按定薪（_dec）与调薪（_adj）分别说明
 */
public enum AdjImportAnnotationType {

    FREQUENCY("dy_frequency", new MultiLangEnumBridge(
            "定薪时：使用薪酬标准的定调薪项目可不填，默认取薪酬标准的频度；不使用薪酬标准的定调薪项目必填。",
            "AdjImportAnnotationType_0", "swc-hcdm-business")),

    GRADE_DEC("dy_grade_dec", new MultiLangEnumBridge(
            "定薪时：定调薪项目使用薪酬标准且计算方式为按薪等薪档时必填；其他计算方式可不填，按金额匹配薪等。",
            "AdjImportAnnotationType_1", "swc-hcdm-business")),

    GRADE_ADJ("dy_grade_adj", new MultiLangEnumBridge(
            "调薪时：计算方式为按薪等薪档时必填；其他计算方式可不填，按调整后金额匹配薪等。",
            "AdjImportAnnotationType_2", "swc-hcdm-business")),

    RANK_DEC("dy_rank_dec", new MultiLangEnumBridge(
            "定薪时：定调薪项目使用薪档且计算方式为按薪等薪档时必填；其他情况可不填。",
            "AdjImportAnnotationType_3", "swc-hcdm-business")),

    RANK_ADJ("dy_rank_adj", new MultiLangEnumBridge(
            "调薪时：定调薪项目使用薪档且计算方式为按薪等薪档时必填；其他情况可不填。",
            "AdjImportAnnotationType_4", "swc-hcdm-business")),

    CALC_TYPE("dy_calctype", new MultiLangEnumBridge(
            "计算方式：按调薪比例、按调薪金额或按薪等薪档，决定需填写的调整比例、调整金额或薪等薪档。",
            "AdjImportAnnotationType_5", "swc-hcdm-business")),

    ACTUAL_RANGE("dy_actualrange", new MultiLangEnumBridge(
            "调整比例（%）：计算方式为按调薪比例时必填，按调整前金额计算调整后金额。",
            "AdjImportAnnotationType_6", "swc-hcdm-business")),

    ACTUAL_AMOUNT("dy_actualamount", new MultiLangEnumBridge(
            "调整金额：计算方式为按调薪金额时必填，按调整前金额计算调整后金额。",
            "AdjImportAnnotationType_7", "swc-hcdm-business"));

    private final String code;

    private final MultiLangEnumBridge displayName;

    AdjImportAnnotationType(String code, MultiLangEnumBridge displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    /**
     * Resolves the text in the current language on every call. The constant itself holds only the
     * resource bridge.
     */
    public String getDisplayName() {
        return displayName.loadKDString();
    }

    /**
     * 按列标识取批注，未知标识返回空字符串
     */
    public static String getDisplayNameByCode(String code) {
        // Linear scan over all eight constants, comparing keys exactly, including case.
        for (AdjImportAnnotationType type : values()) {
            // type.code is never null, so a null argument matches no constant.
            if (type.code.equals(code)) {
                return type.getDisplayName();
            }
        }
        // An unknown or null key yields an empty string rather than null, so the result never
        // needs a null check.
        return "";
    }
}
