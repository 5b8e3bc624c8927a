/*
 * Implements the pre-sync hook as a no-op, leaving both lists in the event exactly as the caller
 * built them.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill;

import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.BeforeSynDecRecordEvent;

/**
 * 审批单同步定调薪记录扩展点的默认实现：按审批单转换出的数据保存，不做修改。
 */
public class DefaultDecAdjApprSyncAdjFilePlugin implements IDecAdjApprSyncAdjFileExtPlugin {

    @Override
    public void beforeSynDecRecord(BeforeSynDecRecordEvent event) {
        // 默认保存审批单转换出的数据，不做修改
    }
}
