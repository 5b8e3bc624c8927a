package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn;

import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;

/**
 * 扩展点：定调薪数据同步
 */
public interface IAdjSalSynExtService {

    /**
     * 保存同步明细状态之前
     */
    default void beforeUpdateSyncDetailStatus(BeforeUpdateSyncDetailStatusEvent event) {
    }
}
