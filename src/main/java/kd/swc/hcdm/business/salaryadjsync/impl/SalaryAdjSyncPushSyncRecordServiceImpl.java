/*
 * Pushes salary-adjustment sync records by handing each one to
 * SalaryAdjSyncPushSyncDetailServiceImpl and merging every push result into one result. A record
 * is pushed once with no type, or once per listed type in the fixed order 0, 2, 1. When a record
 * allows repush, has not been retried yet and its push fails, it is marked and saved, then retried
 * on a background thread up to three times with growing waits. validateBefore reports missing
 * records, adds any message from the subValidate hook and returns the records' batch numbers.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.BaseResult;
import kd.swc.hsbp.common.model.Message;

/**
 * 定调薪同步记录推送服务类。
 *
 */
public class SalaryAdjSyncPushSyncRecordServiceImpl extends BaseSalaryAdjSyncPushServiceImpl {

    private final static Log logger = LogFactory.getLog(SalaryAdjSyncPushSyncRecordServiceImpl.class);
    
    /**
     * Set at construction and read by both pushSyncData and validateBefore; may be null or empty.
     */
    private final DynamicObject[] syncRecords;

    public SalaryAdjSyncPushSyncRecordServiceImpl(DynamicObject[] syncRecords) {
        this.syncRecords = syncRecords;
    }

    @Override
    public SalaryAdjSyncPushResult pushSyncData() {
        // A null or empty array gives an empty result without any push.
        if (ArrayUtils.isEmpty(syncRecords)) {
            return new SalaryAdjSyncPushResult(Lists.newArrayList(), null);
        }
        
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(Lists.newArrayListWithExpectedSize(1000), null);
        for (DynamicObject syncRecord : syncRecords) {
            // Records with synstatus "0" are skipped entirely: they are neither pushed nor
            // retried.
            if ("0".equals(syncRecord.getString("synstatus"))) {
                continue;
            }
            String synTypes = syncRecord.getString("syntypes");
            if (StringUtils.isEmpty(synTypes)) {
                SalaryAdjSyncPushResult res = new SalaryAdjSyncPushSyncDetailServiceImpl(syncRecord, null, null).pushSyncData();
                result.merge(res);
                // A retry cycle starts only when needrepush is "1", syntimes is still 0 and this
                // record's push failed. synRePushSyncRecord saves syntimes as 1, so a later call
                // will not start a second cycle.
                if ("1".equals(syncRecord.getString("needrepush")) && syncRecord.getInt("syntimes") == 0
                    && res.hasFailMsg()) {
                    synRePushSyncRecord(syncRecord, null);
                }
            } else {
                // retainAll keeps this list's order and drops unknown codes and duplicates. For
                // example, "1,0,9,0" becomes [0, 1].
                List<String> synTypeList = Lists.newArrayList("0", "2", "1");
                String[] synTypeArr = synTypes.split(",");
                synTypeList.retainAll(Arrays.asList(synTypeArr));
                // Failures are collected per record, so one record's failure cannot trigger a
                // retry of another record.
                SalaryAdjSyncPushResult resultTemp = new SalaryAdjSyncPushResult(Lists.newArrayListWithExpectedSize(1000), null);
                for (String synType : synTypeList) {
                    SalaryAdjSyncPushResult res = new SalaryAdjSyncPushSyncDetailServiceImpl(syncRecord, null, synType).pushSyncData();
                    resultTemp.merge(res);
                    result.merge(res);
                }
                if ("1".equals(syncRecord.getString("needrepush")) && syncRecord.getInt("syntimes") == 0
                    && resultTemp.hasFailMsg()) {
                    synRePushSyncRecord(syncRecord, synTypeList);
                }
            }
        }
        return result;
    }
    
    private void synRePushSyncRecord(DynamicObject syncRecord, List<String> synTypeList) {
        // The attempt count is saved on the calling thread before the background work is
        // scheduled.
        syncRecord.set("syntimes", 1);
        syncRecord.set("syntime", new Date());
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        serviceHelper.saveOne(syncRecord);
        
        // 异步重推，按递增的间隔重试
        RequestContext ctx = RequestContext.getOrCreate();
        ThreadPools.executeOnce("SalaryAdjSyncPushSyncRecordServiceImpl.synRePushSyncRecord", () -> {
            RequestContext.copyAndSet(ctx);
            rePushSyncRecord(syncRecord, synTypeList, 1);
        });
    }

    /**
     * Waits in milliseconds before retry attempts 1, 2 and 3: 5 s, 20 s and 120 s.
     */
    private final static long[] RE_PUSH_DURATIONS = { 5 * 1000, 20 * 1000, 120 * 1000};
    
    /**
     * synTimes is the attempt number and picks the wait RE_PUSH_DURATIONS[synTimes - 1]. Attempt 1
     * waits 5 s and pushes. On failure, attempt 2 waits 20 s, saves syntimes 2 and pushes. Attempt
     * 3 waits 120 s and saves 3; after it there is no further attempt, since 3 is not less than 3.
     */
    private void rePushSyncRecord(DynamicObject syncRecord, List<String> synTypeList, int synTimes) {
        if (synTimes > RE_PUSH_DURATIONS.length) {
            return;
        }
        long duration = RE_PUSH_DURATIONS[synTimes - 1];
        sleep(duration);
        // Attempt 1 does not save, because synRePushSyncRecord already stored syntimes 1.
        if (synTimes > 1) {
            syncRecord.set("syntimes", synTimes);
            syncRecord.set("syntime", new Date());
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
            serviceHelper.saveOne(syncRecord);
        }
        
        if (CollectionUtils.isEmpty(synTypeList)) {
            SalaryAdjSyncPushResult res = new SalaryAdjSyncPushSyncDetailServiceImpl(syncRecord, null, null).pushSyncData();
            // Unlike the first push, retries check only needrepush and the failure, not syntimes.
            if ("1".equals(syncRecord.getString("needrepush")) && res.hasFailMsg()) {
                if (synTimes < RE_PUSH_DURATIONS.length) {
                    rePushSyncRecord(syncRecord, null, synTimes + 1);
                }
            }
        } else {
            SalaryAdjSyncPushResult resultTemp = new SalaryAdjSyncPushResult(Lists.newArrayListWithExpectedSize(1000), null);
            for (String synType : synTypeList) {
                SalaryAdjSyncPushResult res = new SalaryAdjSyncPushSyncDetailServiceImpl(syncRecord, null, synType).pushSyncData();
                resultTemp.merge(res);
            }
            if ("1".equals(syncRecord.getString("needrepush")) && resultTemp.hasFailMsg() && synTimes < RE_PUSH_DURATIONS.length) {
                rePushSyncRecord(syncRecord, synTypeList, synTimes + 1);
            }
        }
    }
    
    /**
     * The value goes straight to Thread.sleep, which counts milliseconds. An interrupt is logged
     * and the retry goes ahead at once.
     */
    private void sleep(long seconds) {
        try {
            Thread.sleep(seconds);
        } catch (InterruptedException ex) {
            logger.error(ex);
        }
    }
    
    @Override
    public BaseResult<List<String>> validateBefore() {
        // The result is always a success; problems are reported only through a message with code
        // 200.
        BaseResult<List<String>> success = BaseResult.success(null);

        String message = subValidate();

        // With no records, the not-found text is placed before any subValidate message, and the
        // data is an empty list.
        if (ArrayUtils.isEmpty(syncRecords)) {
            success.setData(Lists.newArrayList());
            String notFound = ResManager.loadKDString("根据接口参数没有找到定调薪同步记录，请核对。", "SalaryAdjSyncPushSyncRecordServiceImpl_0", "swc-hcdm-business", new Object[0]);
            if (!StringUtils.isEmpty(message)) {
                message = notFound + message;
            } else {
                message = notFound;
            }
            success.setMessage(new Message(message, 200));
            return success;
        }
       
        
        if (!StringUtils.isEmpty(message)) {
            success.setMessage(new Message(message, 200));
        }

        // Data lists each record's batchnumber in array order.
        success.setData(Arrays.stream(syncRecords).map(ele -> ele.getString("batchnumber")).collect(Collectors.toList()));
        return success;
    }

    /**
     * Hook for subclasses to add a validation message; null means nothing to add.
     */
    protected String subValidate() {
        return null;
    }

}
