package kd.sdk.swc.hcdm.business.extpoint.candsetsalapply;

import kd.sdk.swc.hcdm.business.extpoint.candsetsalapply.event.AddSyncFieldsEvent;

/**
 * 扩展点：候选人定薪申请同步定调薪档案
 */
public interface ICandSetSalApplySyncFileExtPlugin {

    /**
     * 补充同步字段
     */
    default void addSyncFields(AddSyncFieldsEvent event) {
    }
}
