/*
 * Generation service used at push time to regenerate details under their existing sync record,
 * reusing BaseSalaryAdjSyncGenServiceImpl's flow with two hooks overridden. doInitEvent reloads
 * the event row by id and then the event extension. salaryAdjRecordVidSet supplies the record ids
 * taken from the caller's detail-to-record map, so only those records are regenerated.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 推送时重新生成同步数据：推送前为之前失败的同步明细，按其定调薪记录在原同步记录（setAdjSalSynId）下重新生成明细，
 * 使明细取到模板和定调薪记录的最新数据。
 */
public class SalaryAdjSyncGenBackAtPushServiceImpl extends BaseSalaryAdjSyncGenServiceImpl {

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncGenBackAtPushServiceImpl.class);

    /** key：同步明细ID，value：定调薪记录ID */
    private final Map<Long, Long> detailIdToRecIds;

    public SalaryAdjSyncGenBackAtPushServiceImpl(DynamicObject salaryAdjEvent, Map<Long, Long> detailIdToRecIds) {
        this.event = new SalaryAdjEvent(salaryAdjEvent);
        this.detailIdToRecIds = detailIdToRecIds;
    }

    @Override
    protected void doInitEvent() {
        // An event id of 0 means no event was given, so nothing is loaded and the event stays as
        // constructed.
        if (this.event == null || this.event.getEventId() == 0L) {
            return;
        }
        DynamicObject eventEntity = new SWCDataServiceHelper("hcdm_salaryadjevent").queryOne(
                "id,event,eventtype,eventdate,comment,eventstatus,needrepush",
                new QFilter[]{new QFilter("id", "=", this.event.getEventId())});
        // A missing event row is logged and the event is initialised with null; the extension init
        // is skipped.
        if (eventEntity == null) {
            LOGGER.info("SalaryAdjSyncGenBackAtPushServiceImpl doInitEvent event not found: {}", this.event.getEventId());
            this.event.init(null);
            return;
        }
        this.event.init(eventEntity);
        // The extension init runs only after the event row has been loaded into the event.
        this.initEventExtend();
    }

    @Override
    protected Set<Long> salaryAdjRecordVidSet() {
        // A null map gives an empty set.
        Set<Long> recIds = new HashSet<>(detailIdToRecIds == null ? 0 : detailIdToRecIds.size());
        if (detailIdToRecIds != null) {
            for (Long recId : detailIdToRecIds.values()) {
                // Null and 0 ids are skipped. Several details can point to one record, and the set
                // keeps each record once.
                if (recId != null && recId != 0L) {
                    recIds.add(recId);
                }
            }
        }
        return recIds;
    }
}
