package kd.swc.hcdm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * The pages of the salary adjustment file detail view: the form shown, the container it is
 * shown in and its title.
 */
public enum SalaryAdjFilePartViewEnum {

    baseInfo("hcdm_adjfileinfo", "flexbaseinfo",
            new MultiLangEnumBridge("基本信息", "SalaryAdjFilePartViewEnum_0", "swc-hcdm-common")),
    salaryadjrecord("hcdm_salaryadjrecordview", "flexsalaryadjrecord",
            new MultiLangEnumBridge("定调薪记录", "SalaryAdjFilePartViewEnum_1", "swc-hcdm-common"));

    private final String entityId;

    /**
     * Key of the container the page is shown in, e.g. "flexbaseinfo".
     */
    private final String targetKey;

    private final MultiLangEnumBridge nameParam;

    SalaryAdjFilePartViewEnum(String entityId, String targetKey, MultiLangEnumBridge nameParam) {
        this.entityId = entityId;
        this.targetKey = targetKey;
        this.nameParam = nameParam;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public MultiLangEnumBridge getNameParam() {
        return nameParam;
    }

    /**
     * @return the page showing the given entity, or null when no page shows it
     */
    public static SalaryAdjFilePartViewEnum getEnumByEntityId(String entityId) {
        for (SalaryAdjFilePartViewEnum value : values()) {
            // A null argument gives null, because equals is called on the constant's id.
            // "hcdm_salaryadjrecord" also gives null, since its page shows
            // "hcdm_salaryadjrecordview".
            if (value.entityId.equals(entityId)) {
                return value;
            }
        }
        return null;
    }
}
