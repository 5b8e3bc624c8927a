/*
 * Hands the sync record to the after-create hook, along with a flag saying whether the record was
 * newly created.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪同步记录创建（或取得）之后的事件
 */
public class AdjSalSynRecordEvent {

    /**
     * 同步记录
     */
    private final DynamicObject adjSalarySyn;

    /**
     * 是否本次新建（未从数据库加载）
     */
    private boolean newCreated;

    /**
     * Only the record is required. newCreated stays false until setNewCreated(true) is called, so
     * a caller that skips that call reports the record as loaded.
     */
    public AdjSalSynRecordEvent(DynamicObject adjSalarySyn) {
        this.adjSalarySyn = adjSalarySyn;
    }

    public DynamicObject getAdjSalarySyn() {
        return adjSalarySyn;
    }

    public boolean isNewCreated() {
        return newCreated;
    }

    public void setNewCreated(boolean newCreated) {
        this.newCreated = newCreated;
    }
}
