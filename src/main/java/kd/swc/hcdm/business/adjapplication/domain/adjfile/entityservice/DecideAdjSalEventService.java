/*
 * Data access for the salary adjustment event entity. Callers reserve ids with genEventPkId, build
 * rows from generateEmptyEntity, persist them with save, look one up by its event identifier, and
 * later mark events done in bulk. Every method works through the single SWCDataServiceHelper bound
 * to the entity number; that helper is the only state they share.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 定调薪事件（hcdm_salaryadjevent）实体服务。
 * 事件状态 eventstatus：0 处理中，1 已完成（完成后才推送同步数据）。
 */
@HrDomainEntity
public class DecideAdjSalEventService {

    private static final String ENTITY_NUMBER = "hcdm_salaryadjevent";

    /** 事件状态：已完成 */
    private static final String EVENT_STATUS_DONE = "1";

    /**
     * Bound to ENTITY_NUMBER when the service is built, so every query, save and update below
     * targets the event entity.
     */
    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    /**
     * Ids come from the entity's database id generator, so callers can set them on objects from
     * generateEmptyEntity before calling save.
     */
    public long[] genEventPkId(int size) {
        return DB.genLongIds(ENTITY_NUMBER, size);
    }

    /**
     * @param event 事件标识
     * @return 事件，不存在时返回 null
     */
    public DynamicObject queryByEvent(String event) {
        return helper.queryOne("id,event,eventtype,eventdate,eventstatus,needrepush",
                new QFilter[]{new QFilter("event", "=", event)});
    }

    public void save(List<DynamicObject> saveList) {
        if (CollectionUtils.isEmpty(saveList)) {
            return;
        }
        helper.save(saveList.toArray(new DynamicObject[0]));
    }

    public DynamicObject generateEmptyEntity() {
        return helper.generateEmptyDynamicObject();
    }

    /**
     * 把指定事件标记为已完成。没有保存过的事件（事件内没有生成记录）不做处理。
     *
     * @param events 事件标识
     */
    public void updateStatusDone(Collection<String> events) {
        if (CollectionUtils.isEmpty(events)) {
            return;
        }
        // One query loads all identifiers through an in filter. Identifiers whose event was never
        // saved match nothing, which is how unsaved events are left untouched.
        DynamicObject[] loaded = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("event", "in", events)});
        if (loaded == null || loaded.length == 0) {
            return;
        }
        for (DynamicObject eventDy : loaded) {
            eventDy.set("eventstatus", EVENT_STATUS_DONE);
        }
        // The status is changed on the loaded objects in memory and written back in one update
        // call. The early return above keeps update from running with no rows.
        helper.update(loaded);
    }
}
