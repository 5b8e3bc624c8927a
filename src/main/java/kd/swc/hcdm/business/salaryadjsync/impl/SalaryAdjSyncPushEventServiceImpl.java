/*
 * Builds a push service over sync records that belong to given salary-adjustment events, named by
 * id or by event key. newInstance normalizes the argument with adapterParams, notes events missing
 * from hcdm_salaryadjevent, and queries sync records through the "salaryadjevent" reference. In
 * trigger mode only records with sync strategy "1" are kept. subValidate reports the missing
 * events.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushService;

/**
 * 定调薪同步推送业务实现类根据定调薪事件
 */
public class SalaryAdjSyncPushEventServiceImpl extends SalaryAdjSyncPushFilterServiceImpl{

    /** 无效的事件 */
    private Collection<Object> notExistEvent;


    public SalaryAdjSyncPushEventServiceImpl(DynamicObject[] syncRecords){
        super(syncRecords);
    }

    /**
     * 工厂方法,用于获取定调薪同步推送的数据工厂
     *
     * @param events    定调薪事件id或编号
     * @param isTrigger 是否只查询同步策略为“1”的同步记录
     * @return 定调薪同步推送的具体工厂
     */
    public static SalaryAdjSyncPushService newInstance(Object events, boolean isTrigger) {
        List<Object> params = Lists.newLinkedList();
        Class<?> paramClazz = adapterParams(events, params);
        Collection<Object> notExistEvent;
        QFilter eventFilter;
        // Long values match the event "id", String values match the "event" key, and any other
        // type makes the factory return null.
        if(paramClazz == Long.class){
            notExistEvent = notExistBaseData("hcdm_salaryadjevent", "id", params);
            // One value uses "=", several use "in".
            if(params.size() == 1){
                eventFilter = new QFilter("salaryadjevent.id", "=", params.get(0));
            }else{
                eventFilter = new QFilter("salaryadjevent.id","in", params);
            }
        }else if(paramClazz == String.class){
            notExistEvent = notExistBaseData("hcdm_salaryadjevent", "event", params);
            if(params.size() == 1){
                eventFilter = new QFilter("salaryadjevent.event", "=", params.get(0));
            }else{
                eventFilter = new QFilter("salaryadjevent.event","in", params);
            }
        }else{
            return null;
        }
        // 触发场景下只同步同步策略为“1”的定调薪同步记录
        if(isTrigger){
            eventFilter = eventFilter.and(new QFilter("syncstrategy", "=", "1"));
        }
        SalaryAdjSyncPushEventServiceImpl service = new SalaryAdjSyncPushEventServiceImpl(
            querySynRecord(eventFilter));
        // Set after construction for later use by subValidate.
        service.notExistEvent = notExistEvent;
        return service;
    }

    /**
     * 按触发场景获取数据工厂
     * @param events 定调薪事件id或编号
     */
    public static SalaryAdjSyncPushService newInstance(Object events) {
        // The one-argument form always runs in trigger mode, so it sees only strategy "1" records.
        return newInstance(events, true);
    }

    @Override
    protected String subValidate(){
        // Null or empty means every event was found, and no message is returned.
        if(CollectionUtils.isEmpty(notExistEvent)){
            return null;
        }
        return ResManager.loadKDString("参数中事件“{0}”无效，请核对。",
            "SalaryAdjSyncPushEventServiceImpl_0", "swc-hcdm-business",
            StringUtils.join(notExistEvent.toArray(new Object[0]),","));
    }
}
