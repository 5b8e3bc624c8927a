/*
 * The two dimensions of a salary standard table, each carrying a multilingual display name.
 */
package kd.swc.hcdm.business.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 薪酬标准表的维度：薪等、薪档
 */
public enum StdDimensionsType {

    GRADE(new MultiLangEnumBridge("薪等", "StdDimensionsType_0", "swc-hcdm-business")),

    RANK(new MultiLangEnumBridge("薪档", "StdDimensionsType_1", "swc-hcdm-business"));

    private final MultiLangEnumBridge nameParam;

    StdDimensionsType(MultiLangEnumBridge nameParam) {
        this.nameParam = nameParam;
    }

    /**
     * Returns the resource bridge itself. The localized text is produced only when loadKDString is
     * called on it.
     */
    public MultiLangEnumBridge getNameParam() {
        return nameParam;
    }
}
