package kd.swc.hcdm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * Failure codes of the salary adjustment synchronisation, stored in the errormsg field of sync
 * records and details; the name is the message shown for the code.
 */
public enum AdjSalSynStatusEnum {

    /** More than one sync setting matches the organisation and country. */
    HCDM_FAIL_STATUS_1000("1000"),
    /** No sync setting matches the organisation and country. */
    HCDM_FAIL_STATUS_1001("1001"),
    /** Earlier batches of the employee are not synchronised yet. */
    HCDM_FAIL_STATUS_1002("1002"),
    /** No business item matches the salary item. */
    HCDM_FAIL_STATUS_1005("1005"),
    /** The person has no employee number. */
    HCDM_FAIL_STATUS_1006("1006"),
    /** Message listing the unsynchronised earlier batches ({0}). */
    HCDM_FAIL_STATUS_1007("1007"),
    /** The coding rule returned no batch number. */
    HCDM_FAIL_STATUS_4206("4206"),
    /** Generating the batch number failed. */
    HCDM_FAIL_STATUS_4207("4207");

    /**
     * This code is what errormsg stores. The codes have gaps, so look a constant up by its code,
     * never by ordinal.
     */
    private final String code;

    AdjSalSynStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        // Loaded on each call in the current language. The 1007 text holds a {0} placeholder that
        // the caller must fill with the batch numbers. A constant without a case falls back to its
        // code.
        switch (this) {
            case HCDM_FAIL_STATUS_1000:
                return ResManager.loadKDString("匹配到多个定调薪同步设置。", "AdjSalSynStatusEnum_0", "swc-hcdm-common");
            case HCDM_FAIL_STATUS_1001:
                return ResManager.loadKDString("未匹配到定调薪同步设置。", "AdjSalSynStatusEnum_1", "swc-hcdm-common");
            case HCDM_FAIL_STATUS_1002:
                return ResManager.loadKDString("该员工存在未同步成功的历史批次。", "AdjSalSynStatusEnum_2", "swc-hcdm-common");
            case HCDM_FAIL_STATUS_1005:
                return ResManager.loadKDString("未匹配到对应的薪酬项目。", "AdjSalSynStatusEnum_3", "swc-hcdm-common");
            case HCDM_FAIL_STATUS_1006:
                return ResManager.loadKDString("员工工号为空。", "AdjSalSynStatusEnum_4", "swc-hcdm-common");
            case HCDM_FAIL_STATUS_1007:
                return ResManager.loadKDString("存在未同步成功的历史批次：{0}", "AdjSalSynStatusEnum_5", "swc-hcdm-common");
            case HCDM_FAIL_STATUS_4206:
                return ResManager.loadKDString("编码规则未生成批次号。", "AdjSalSynStatusEnum_6", "swc-hcdm-common");
            case HCDM_FAIL_STATUS_4207:
                return ResManager.loadKDString("批次号生成失败。", "AdjSalSynStatusEnum_7", "swc-hcdm-common");
            default:
                return code;
        }
    }
}
