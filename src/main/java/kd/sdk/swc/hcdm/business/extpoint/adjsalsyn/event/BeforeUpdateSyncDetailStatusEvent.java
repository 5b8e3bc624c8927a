/*
 * Has no constructor arguments. The caller sets the sync record and the details through setters,
 * and both stay null until then.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 保存同步明细状态之前的事件：details 为将要保存的同步明细，可替换
 */
public class BeforeUpdateSyncDetailStatusEvent {

    /**
     * 同步记录
     */
    private DynamicObject syncRecord;

    /**
     * 将要保存的同步明细
     */
    private List<DynamicObject> details;

    public DynamicObject getSyncRecord() {
        return syncRecord;
    }

    public void setSyncRecord(DynamicObject syncRecord) {
        this.syncRecord = syncRecord;
    }

    public List<DynamicObject> getDetails() {
        return details;
    }

    /**
     * A hook may pass a new list here. The caller must read getDetails() again after the hook runs
     * to pick up the replacement.
     */
    public void setDetails(List<DynamicObject> details) {
        this.details = details;
    }
}
