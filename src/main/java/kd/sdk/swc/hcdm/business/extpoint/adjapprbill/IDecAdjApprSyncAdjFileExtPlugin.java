package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.BeforeSynDecRecordEvent;

/**
 * 扩展点：定调薪审批单同步定调薪记录
 */
public interface IDecAdjApprSyncAdjFileExtPlugin {

    /**
     * 同步到定调薪记录之前
     */
    default void beforeSynDecRecord(BeforeSynDecRecordEvent event) {
    }
}
