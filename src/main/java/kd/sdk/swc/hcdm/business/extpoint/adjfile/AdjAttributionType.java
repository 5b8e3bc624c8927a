/*
 * Maps the two attribution codes, "1" and "2", to constants that each carry a localized label.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 定调薪归属类型（定调薪原因的归属类型 attributiontype）
 */
public enum AdjAttributionType {

    /**
     * 定薪
     */
    DECATTRTYPE("1", "定薪", "AdjAttributionType_0"),

    /**
     * 调薪
     */
    ADJATTRTYPE("2", "调薪", "AdjAttributionType_1");

    private final String code;

    private final String name;

    private final String resKey;

    AdjAttributionType(String code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    /**
     * Resolves the label through ResManager, passing the stored name, resKey and the
     * swc-hcdm-business project.
     */
    public String getDisplayName() {
        return ResManager.loadKDString(name, resKey, "swc-hcdm-business", new Object[0]);
    }

    /**
     * 按编码取归属类型，编码未知时返回 null
     */
    public static AdjAttributionType getByCode(String code) {
        // Scans both constants in turn, calling equals on the constant's own code. A null argument
        // therefore matches nothing and returns null instead of throwing. For example,
        // getByCode("2") returns ADJATTRTYPE.
        for (AdjAttributionType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
