/*
 * Fixes the scope for generating salary-adjustment sync records from one adjustment event, found
 * by id or by event key, plus an optional list of record boids. newInstance reduces the given
 * adjustment records to their distinct "boid" values. doInitEvent loads the event row from
 * hcdm_salaryadjevent and initializes the inherited event field, then runs initEventExtend.
 * salaryAdjRecordVidSet runs plain SQL over the event relation tables and returns the "fvid"
 * values for that event, limited to the boids when any were given.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪同步单生成: 按定调薪事件及定调薪记录滚动编号确定同步范围
 */
public class SalaryAdjSyncGenEventAndBoIdServiceImpl extends BaseSalaryAdjSyncGenServiceImpl{
    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncGenEventAndBoIdServiceImpl.class);

    /** 定调薪记录滚动编号, 来自hcdm_salaryadjrecord实体 */
    private final List<Long> adjSalaryRecBoIds;

    /**
     * A Long becomes an id-based event; any other value is turned into a key with String.valueOf,
     * so a null event becomes the text "null".
     */
    public SalaryAdjSyncGenEventAndBoIdServiceImpl(Object event, List<Long> adjSalaryRecBoIds){
        if(event instanceof Long){
            this.event = new SalaryAdjEvent((Long) event);
        }else{
            this.event = new SalaryAdjEvent(String.valueOf(event));
        }
        // A null list is replaced by an empty one so later size and isEmpty calls work; an empty
        // list means no boid restriction.
        this.adjSalaryRecBoIds = adjSalaryRecBoIds == null ? Lists.newArrayList() : adjSalaryRecBoIds;
    }

    /**
     * 工厂方法,用于获取定调薪同步生成的数据工厂
     *
     * @param event 事件编号 or id
     * @param adjSalaryRecs       定调薪记录
     * @param relPersonDys        关联人员
     * @return 定调薪同步的生成工厂
     */
    public static SalaryAdjSyncGenEventAndBoIdServiceImpl newInstance(Object event, List<DynamicObject> adjSalaryRecs, List<DynamicObject> relPersonDys){
        // Null or empty records give a service with no boid restriction.
        if(  CollectionUtils.isEmpty(adjSalaryRecs)){
            return new SalaryAdjSyncGenEventAndBoIdServiceImpl(event, null);
        }
        // The set drops duplicate boids; records (id 5, boid 5) and (id 7, boid 5) give the list
        // [5].
        Set<Long> recBoIds   = Sets.newHashSetWithExpectedSize(adjSalaryRecs.size());

        // Iterating a copy means the iterator removals never touch the caller's list.
        ArrayList<DynamicObject> copyList = Lists.newArrayList(adjSalaryRecs);
        Iterator<DynamicObject> iterator = copyList.iterator();
        DynamicObject next;
        while(iterator.hasNext()){
            next = iterator.next();
            long boId = next.getLong("boid");
            recBoIds.add(boId);
            if(next.getLong("id") == boId){
                iterator.remove();
            }
        }
        return new SalaryAdjSyncGenEventAndBoIdServiceImpl(event, Lists.newArrayList(recBoIds));
    }

    @Override
    protected void doInitEvent(){
        LOGGER.info("Trace By Quinn: SalaryAdjSyncGenEventAndBoIdServiceImpl.doInitEvent start");
        QFilter filter;
        // A nonzero event id selects by "id"; otherwise the row is found by the "event" key field.
        if(this.event.getEventId() != 0L){
            filter = new QFilter("id", "=", this.event.getEventId());
        }else{
            filter = new QFilter("event", "=", this.event.getEventKey());
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_salaryadjevent");
        DynamicObject eventEntity = serviceHelper.queryOne(
            "id,event,eventtype,eventdate,comment,eventstatus,needrepush",new QFilter[]{filter});
        // When no event row matches, init and initEventExtend are both skipped and the event keeps
        // only what the constructor gave it.
        if(eventEntity == null){
            LOGGER.info("Trace By Quinn: SalaryAdjSyncGenEventAndBoIdServiceImpl.doInitEvent eventEntity is null");
            return;
        }
        this.event.init(eventEntity);
        this.initEventExtend();
        LOGGER.info("Trace By Quinn: SalaryAdjSyncGenEventAndBoIdServiceImpl.doInitEvent initEventExtend complete");

    }

    @Override
    protected Set<Long> salaryAdjRecordVidSet(){
        // Joins relation history to event relations, limited to one event id and to relations
        // whose source entity is hcdm_salaryadjrecord.
        StringBuilder sql = new StringBuilder()
            .append("select a.fvid from t_hcdm_eventrelhis a join t_hcdm_busieventrel b ON a.fbusieventid = b.fid ")
            .append("where b.feventid = ?")
            .append(" and b.fsourceentity = 'hcdm_salaryadjrecord'");
        if(! CollectionUtils.isEmpty(adjSalaryRecBoIds)){
            // The list starts with a literal 0 so each boid can be appended as ",?"; boids [11,
            // 12] give "in (0,?,?)".
            sql.append(" and b.fboid in (0");
            adjSalaryRecBoIds.forEach(ele -> sql.append(",?"));
            sql.append(')');
        }
        // Parameter order has to match the placeholders: the event id first, then the boids in
        // list order, e.g. [eventId, 11, 12].
        List<Object> paramList = Lists.newArrayListWithExpectedSize(1 + adjSalaryRecBoIds.size());
        paramList.add(this.event.getLong("id"));
        paramList.addAll(adjSalaryRecBoIds);
        Set<Long> vidList = Sets.newHashSetWithExpectedSize(adjSalaryRecBoIds.isEmpty() ? 2000 : adjSalaryRecBoIds.size() * 2);

        // try-with-resources closes the DataSet even when reading a row throws.
        try (
            DataSet dataSet = HCDMDbHelper.queryDataSet(sql.toString(), paramList.toArray())){
            while( dataSet.hasNext()){
                vidList.add(dataSet.next().getLong("fvid"));
            }
        }
        LOGGER.info("Trace By Quinn: SalaryAdjSyncGenEventAndBoIdServiceImpl.salaryAdjRecordVidSet vid size is {}", vidList.size());

        return vidList;
    }
}
