/*
 * Builds a push service over hcdm_adjsalsyn sync records chosen by batch number text or by record
 * id. newInstance normalizes the argument with the inherited adapterParams, notes the values that
 * match no record, queries the matching records and hands them to the constructor. subValidate
 * later turns the unmatched values into a message.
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
 * 定调薪同步推送业务实现类批量编号
 */
public class SalaryAdjSyncPushBatchNumberServiceImpl extends SalaryAdjSyncPushFilterServiceImpl{

    /** 无效的定调薪同步记录 */
    private Collection<Object> notExistRecord;

    public SalaryAdjSyncPushBatchNumberServiceImpl(DynamicObject[] syncRecords){
        super(syncRecords);
    }

    /**
     * 工厂方法,用于获取定调薪同步推送的数据工厂
     *
     * @param batchNumbers 批量数据编号Id
     * @return 定调薪同步推送的具体工厂
     */
    public static SalaryAdjSyncPushService newInstance(Object batchNumbers) {
        List<Object> params = Lists.newLinkedList();
        // The element class that adapterParams reports picks the match field: String selects
        // "batchnumber", Long selects "id", and any other type makes the factory return null.
        Class<?> paramClazz = adapterParams(batchNumbers, params);
        Collection<Object> notExistRecord;
        QFilter filter;
        if(paramClazz == String.class){
            notExistRecord = notExistBaseData("hcdm_adjsalsyn", "batchnumber", params);
            // One value uses "=", several use "in".
            if(params.size() == 1){
                filter = new QFilter("batchnumber", "=", params.get(0));
            }else{
                filter = new QFilter("batchnumber","in", params);
            }
        }else if(paramClazz == Long.class){
            notExistRecord = notExistBaseData("hcdm_adjsalsyn", "id", params);
            if(params.size() == 1){
                filter = new QFilter("id", "=", params.get(0));
            }else{
                filter = new QFilter("id","in", params);
            }
        }else{
            return null;
        }
        SalaryAdjSyncPushBatchNumberServiceImpl service = new SalaryAdjSyncPushBatchNumberServiceImpl(
            querySynRecord(filter));
        // Stored after construction so that subValidate can report the unmatched values.
        service.notExistRecord = notExistRecord;
        return service;
    }

    @Override
    protected String subValidate(){
        // Null or empty means every value matched, and no message is returned.
        if(CollectionUtils.isEmpty(notExistRecord)){
            return null;
        }
        return ResManager.loadKDString("参数中定调薪同步记录“{0}”无效，请核对。",
            "SalaryAdjSyncPushBatchNumberServiceImpl_0", "swc-hcdm-business",
            StringUtils.join(notExistRecord.toArray(new Object[0]),","));
    }
}
