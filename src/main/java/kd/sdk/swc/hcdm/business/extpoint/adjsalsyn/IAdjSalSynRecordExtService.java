package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn;

import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.AdjSalSynRecordEvent;

/**
 * 扩展点：定调薪同步记录
 */
public interface IAdjSalSynRecordExtService {

    /**
     * 同步记录创建之后
     */
    default void extDealAfterCreate(AdjSalSynRecordEvent event) {
    }
}
