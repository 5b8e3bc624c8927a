/*
 * Holds one salary-adjustment event, built bare from an event key or id, or wrapped around a
 * source DynamicObject whose "event", "id" and "needrepush" fields seed the matching fields. The
 * abandon and expire checks and the getLong/getString readers all read the wrapped object, and
 * they return false or null when none is set. setSrcEntity only swaps the wrapped object, so
 * unlike init it leaves eventKey, eventId and needRePush unchanged.
 */
package kd.swc.hcdm.business.salaryadjsync;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 调薪执行事件
 */
public class SalaryAdjEvent {
    private long eventId;
    private String eventKey;
    private Long srcBillId;
    private String srcBillDesc;
    private String dataSource;
    private String needRePush;
    private DynamicObject srcEntity;

    /**
     * Only the key is set; eventId stays 0 and there is no source entity.
     */
    public SalaryAdjEvent(String eventKey) {
        this.eventKey = eventKey;
    }

    public SalaryAdjEvent(long eventId) {
        this.eventId = eventId;
    }

    /**
     * Delegates to init, so a null entity gives an event with no key and id 0.
     */
    public SalaryAdjEvent(DynamicObject srcEntity) {
        init(srcEntity);
    }

    /**
     * Declared final, so a subclass cannot change what the constructor runs; with a null entity it
     * stores null and keeps the current key, id and re-push flag.
     */
    public final void init(DynamicObject srcEntity) {
        this.srcEntity = srcEntity;
        if (srcEntity != null) {
            this.eventKey = srcEntity.getString("event");
            this.eventId = srcEntity.getLong("id");
            this.needRePush = srcEntity.getString("needrepush");
        }
    }

    public boolean isAbandon() {
        // Compares the entity's "eventtype" with the abandon code; an event with no entity is
        // never abandoned.
        return srcEntity != null && SalaryAdjSyncConstants.ADJ_EVENT_TYPE_ADJ_ABANDON.equals(srcEntity.getString("eventtype"));
    }

    /**
     * Same check against the expire code.
     */
    public boolean isExpire() {
        return srcEntity != null && SalaryAdjSyncConstants.ADJ_EVENT_TYPE_ADJ_EXPIRE.equals(srcEntity.getString("eventtype"));
    }

    public Long getLong(String propName) {
        return srcEntity == null ? null : srcEntity.getLong(propName);
    }

    public String getString(String propName) {
        return srcEntity == null ? null : srcEntity.getString(propName);
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public Long getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(Long srcBillId) {
        this.srcBillId = srcBillId;
    }

    public String getSrcBillDesc() {
        return srcBillDesc;
    }

    public void setSrcBillDesc(String srcBillDesc) {
        this.srcBillDesc = srcBillDesc;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getNeedRePush() {
        return needRePush;
    }

    public void setNeedRePush(String needRePush) {
        this.needRePush = needRePush;
    }

    public void setSrcEntity(DynamicObject srcEntity) {
        this.srcEntity = srcEntity;
    }

    public DynamicObject getSrcEntity() {
        return srcEntity;
    }
}
