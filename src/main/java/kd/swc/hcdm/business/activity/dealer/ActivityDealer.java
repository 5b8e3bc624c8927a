package kd.swc.hcdm.business.activity.dealer;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 活动处理器：为流程中的活动实例生成业务活动，并在流程同意、作废时处理活动。
 */
public interface ActivityDealer {

    /**
     * 生成活动（父活动 hcdm_activitybase 和业务子活动）
     *
     * @param bindBizKey 绑定的业务标识
     * @param bizBillKey 业务单据实体
     * @param bizBillId 业务单据ID
     * @param instanceId 活动实例ID
     * @return 业务子活动，实例已有未关闭的活动时返回 null
     */
    DynamicObject generateActivity(String bindBizKey, String bizBillKey, Long bizBillId, Long instanceId);

    /**
     * 创建业务子活动（不保存）
     */
    DynamicObject createBizActivity(DynamicObject activityBase, String bizBillKey, Long bizBillId);

    /**
     * 流程同意时批量完成活动
     */
    void batchConsentActivity(DynamicObject[] bizActDyns);

    /**
     * 批量关闭活动
     *
     * @param bizActDyns 业务子活动
     * @param cancelOp 为 "2" 时同时终止活动实例
     */
    void batchCancelActivity(DynamicObject[] bizActDyns, String cancelOp);
}
