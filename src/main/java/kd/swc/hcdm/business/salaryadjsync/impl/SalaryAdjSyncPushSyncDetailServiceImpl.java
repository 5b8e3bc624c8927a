/*
 * Pushes the details of one salary-adjustment sync record. Without both a detail-to-employee map
 * and a sync type, pushSyncData loads the record's pending details and groups them by sync type,
 * handling types "0", "2" and "1" in that order. It cuts large groups into batches and hands each
 * batch to a fresh instance through subGroupPush. With both given, doPushSyncData does the work
 * directly. It fails details whose employee still has pending details in an earlier record,
 * regenerates data for previously failed details, and calls the type's pusher. It then saves
 * detail statuses after an extension point and refreshes the record status. Batch results merge
 * into one SalaryAdjSyncPushResult.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.BeforeUpdateSyncDetailStatusEvent;
import kd.swc.hcdm.business.salaryadjsync.AdjSalSynExtService;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPushResult;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncPusher;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.model.BaseResult;
import kd.swc.hsbp.common.model.Message;

public class SalaryAdjSyncPushSyncDetailServiceImpl extends BaseSalaryAdjSyncPushServiceImpl {

    /**
     * Reads and saves sync detail rows.
     */
    private static final SWCDataServiceHelper ADJ_SALARY_SYN_DETAIL_HELPER =
            new SWCDataServiceHelper("hcdm_adjsalsyndetail");

    /**
     * Loads sync records and is passed on when the record status is refreshed.
     */
    private static final SWCDataServiceHelper ADJ_SAL_SYN_HELPER =
            new SWCDataServiceHelper("hcdm_adjsalsyn");

    /**
     * Size at which a batch may be closed, but only at a change of record BO id.
     */
    private static final int BATCH_SIZE = 1000;

    private static final int BATCH_WITH_BUFFER = 1020;

    // 同步记录
    private final DynamicObject syncRecord;

    /**
     * {syncDetail.id,empBO.id}
     */
    private final Map<Long, Long> syncDetailIdToRecEmployeeIds;

    /**
     * Picks the SalaryAdjSyncPusher; when empty, pushSyncData takes the query-and-batch path.
     */
    private final String syncType;

    /**
     * Detail id to salary adjustment record id for details that already carried an error message;
     * set only through the setter, so it may be null.
     */
    private Map<Long, Long> failDetailIdRecIds;

    /**
     * Loads the record by id with the same field list used by the filter service, then delegates.
     */
    public SalaryAdjSyncPushSyncDetailServiceImpl(Long syncRecordId, Map<Long, Long> syncDetailIdToRecBoIds,
                                                  String syncType) {
        this(ADJ_SAL_SYN_HELPER.queryOne("id," +
                        "org," +
                        "country," +
                        "salaryadjevent," +
                        "syncschedule.id," +
                        "syncstrategy," +
                        "batchnumber," +
                        "syntypes," +
                        "synstatus," +
                        "syntime," +
                        "modifier," +
                        "adjsalarysynset," +
                        "totalnum," +
                        "successnum," +
                        "failnum," +
                        "errormsg," +
                        "datasource," +
                        "srcbill," +
                        "srcbillid," +
                        "createtime," +
                        "needrepush," +
                        "syntimes",
                syncRecordId), syncDetailIdToRecBoIds, syncType);
    }

    public SalaryAdjSyncPushSyncDetailServiceImpl(DynamicObject syncRecord,
                                                  Map<Long, Long> syncDetailIdToRecEmployeeIds, String syncType) {
        this.syncRecord = syncRecord;
        this.syncDetailIdToRecEmployeeIds = syncDetailIdToRecEmployeeIds;
        this.syncType = syncType;
    }

    @Override
    public SalaryAdjSyncPushResult pushSyncData() {
        // 手动推送没有传员工boId 或者syncType
        if (CollectionUtils.isEmpty(syncDetailIdToRecEmployeeIds) || StringUtils.isEmpty(syncType)) {
            List<QFilter> filterList = Lists.newArrayListWithExpectedSize(4);
            filterList.add(new QFilter("adjsalsyn", QCP.equals, syncRecord.getLong("id")));
            // Statuses "1" and "9" count as pending here and in the earlier-record check in
            // doPushSyncData.
            filterList.add(new QFilter("status", QCP.in, new String[]{"1", "9"}));

            if (!CollectionUtils.isEmpty(syncDetailIdToRecEmployeeIds)) {
                filterList.add(new QFilter("id", QCP.in, syncDetailIdToRecEmployeeIds.keySet()));
            }
            if (!StringUtils.isEmpty(syncType)) {
                filterList.add(new QFilter("syntype", QCP.equals, syncType));
            }
            DynamicObject[] ids = ADJ_SALARY_SYN_DETAIL_HELPER.query(
                    "id,syntype,adjsalsyn,salaryadjrecordboid,salaryadjrecord.id,employee.id,status,errormsg,errormessage", filterList.toArray(new QFilter[0]),
                    "salaryadjrecordboid asc");
            if (ArrayUtils.isEmpty(ids)) {
                // No pending details gives an empty result with no message.
                return new SalaryAdjSyncPushResult(Lists.newArrayList(), null);
            }
            SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(Lists.newArrayListWithExpectedSize(ids.length),
                    null);
            //按照同步类型进行分组,然后根据类型执行对应的同步方式
            Map<String, List<DynamicObject>> idOfType =
                    Arrays.stream(ids).collect(Collectors.groupingBy(ele -> ele.getString("syntype"),
                            HashMap::new, Collectors.toList()));

            // Types outside these three are grouped but never pushed on this path.
            List<String> synTypeList = Lists.newArrayList("0", "2", "1");
            for (String synType : synTypeList) {
                List<DynamicObject> value = idOfType.get(synType);
                if (CollectionUtils.isEmpty(value)) {
                    continue;
                }
                // A group of up to 1000 details is pushed as one batch; larger groups are split
                // below.
                if (value.size() > BATCH_SIZE) {
                    List<DynamicObject> split = Lists.newArrayListWithCapacity(BATCH_WITH_BUFFER);
                    long latestRecBoId = 0L;
                    for (DynamicObject object : value) {
                        // A batch is only closed once it holds 1000 details and the record BO
                        // id changes, so one record's details never straddle two batches; the
                        // buffer capacity of 1020 assumes few overflow details.
                        long boId = object.getLong("salaryadjrecordboid");
                        if (split.size() >= BATCH_SIZE) {
                            if (latestRecBoId != boId) {
                                subGroupPush(result, synType, syncRecord, split);
                                split = Lists.newArrayListWithCapacity(BATCH_WITH_BUFFER);
                            }
                        }
                        split.add(object);
                        latestRecBoId = boId;
                    }
                    // Pushes the final partial batch.
                    if (!split.isEmpty()) {
                        subGroupPush(result, synType, syncRecord, split);
                    }
                } else {
                    subGroupPush(result, synType, syncRecord, value);
                }
            }
            return result;
        }
        // Both inputs present, so this instance is already one batch.
        return doPushSyncData();
    }

    @Override
    public BaseResult<List<String>> validateBefore() {
        if (syncRecord == null) {
            return BaseResult.success(Lists.newArrayList());
        }
        return BaseResult.success(Lists.newArrayList(syncRecord.getString("batchnumber")));
    }

    /**
     * Builds the detail id to employee id map for one batch and notes details with a non-empty
     * errormsg. It then runs a new instance whose map is non-empty. With a non-empty type this
     * goes straight to doPushSyncData, and the outcome merges into the shared result.
     */
    public static void subGroupPush(SalaryAdjSyncPushResult result, String syncType, DynamicObject syncRecord,
                                    List<DynamicObject> details) {

        Map<Long, Long> detailIdToEmployeeId = Maps.newHashMapWithExpectedSize(details.size());
        Map<Long, Long> failDetailIdRecIdsTemp = Maps.newHashMapWithExpectedSize(details.size());
        for (DynamicObject detail : details) {
            long employeeId = detail.getLong("employee.id");
            long id = detail.getLong("id");
            detailIdToEmployeeId.put(id, employeeId);
            if (!StringUtils.isEmpty(detail.getString("errormsg"))) {
                long salaryAdjRecordId = detail.getLong("salaryadjrecord.id");
                failDetailIdRecIdsTemp.put(id, salaryAdjRecordId);
            }
        }
        SalaryAdjSyncPushSyncDetailServiceImpl syncDetailService = new SalaryAdjSyncPushSyncDetailServiceImpl(
                syncRecord, detailIdToEmployeeId, syncType);
        if (!CollectionUtils.isEmpty(failDetailIdRecIdsTemp)) {
            syncDetailService.setFailDetailIdRecIds(failDetailIdRecIdsTemp);
        }
        result.merge(syncDetailService.pushSyncData());
    }

    public SalaryAdjSyncPushResult doPushSyncData() {
        // A null pusher returns every detail id with a 400 message, and nothing is saved.
        SalaryAdjSyncPusher pusher = SalaryAdjSyncPusher.bySyncType(syncType);
        // 不支持此同步方式
        if (pusher == null) {
            return new SalaryAdjSyncPushResult(Lists.newArrayList(syncDetailIdToRecEmployeeIds.keySet()),
                    new Message("syncType not supported", 400));
        }
        // 需要过滤掉存在前序的未推送明细 作为异常记录
        QFilter boIdFilter = new QFilter("employee.id", QCP.in,
                syncDetailIdToRecEmployeeIds.values());
        // Records with a smaller id are treated as earlier, so only their pending details block
        // this batch.
        QFilter syncIdFilter = new QFilter("adjsalsyn", QCP.less_than, syncRecord.getLong("id"));
        QFilter statusFilter = new QFilter("status", QCP.in, new String[]{"1", "9"});
        DynamicObject[] notReadyOld =
                ADJ_SALARY_SYN_DETAIL_HELPER.queryOriginalArray("id," +
                        "employee.id," +
                        "batchnumber", new QFilter[]{boIdFilter, syncIdFilter, statusFilter});
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(
                Lists.newArrayListWithExpectedSize(syncDetailIdToRecEmployeeIds.size()),
                null);
        if (!ArrayUtils.isEmpty(notReadyOld)) {
            // 员工对应的批次号，一个员工可能对应多个批次号
            Map<Long, Set<String>> employeeBatchNumberMap = Maps.newHashMapWithExpectedSize(16);
            for (DynamicObject detailSynDy : notReadyOld) {
                long employeeId = detailSynDy.getLong("employee.id");
                String batchNumber = detailSynDy.getString("batchnumber");
                Set<String> batchNums = employeeBatchNumberMap.computeIfAbsent(employeeId, key -> new HashSet<>());
                batchNums.add(batchNumber);
            }

            Set<Long> employeeIds = employeeBatchNumberMap.keySet();
            // 此批次有重复的同步明细，需要同步失败
            List<Long> failIds = Lists
                    .newArrayListWithCapacity(Math.min(employeeIds.size(), syncDetailIdToRecEmployeeIds.size()));
            // Iterator removal edits the map given to the constructor, so blocked details drop out
            // of the push below. The earlier-record query was limited to this map's employees, so
            // each employee found matches at least one detail here and failIds is never empty.
            for (Iterator<Map.Entry<Long, Long>> iterator = syncDetailIdToRecEmployeeIds.entrySet().iterator(); iterator
                    .hasNext(); ) {
                Map.Entry<Long, Long> next = iterator.next();
                if (employeeIds.contains(next.getValue())) {
                    failIds.add(next.getKey());
                    iterator.remove();
                }
            }
            // 查询本批次中需要失败的明细，写入结果
            DynamicObject[] query = ADJ_SALARY_SYN_DETAIL_HELPER.query("id,bizdatacode,status,errormsg,errormessage,employee.id",
                    new QFilter[]{new QFilter("id", QCP.in, failIds)});
            // 按员工生成前序批次未同步完成的错误信息
            Map<Long, String> empErrorMap = convertErrorMsg(employeeBatchNumberMap);
            // Blocked details get code 1002 plus the text built for their employee.
            result.addSyncDetailsWith(query, new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1002.getCode(),
                    400),empErrorMap);
        }
        // 调用同步
        if (!CollectionUtils.isEmpty(syncDetailIdToRecEmployeeIds)) {
            // retainAll drops details just removed as blocked, so only details still being pushed
            // have their data regenerated, before the pusher runs.
            if (!CollectionUtils.isEmpty(failDetailIdRecIds)) {
                failDetailIdRecIds.keySet().retainAll(syncDetailIdToRecEmployeeIds.keySet());
                if (!failDetailIdRecIds.isEmpty()) {
                    SalaryAdjSyncGenBackAtPushServiceImpl backAtPushService = new SalaryAdjSyncGenBackAtPushServiceImpl(
                            syncRecord.getDynamicObject("salaryadjevent"), failDetailIdRecIds);
                    backAtPushService.setAdjSalSynId(syncRecord.getLong("id"));
                    backAtPushService.generateSyncData();
                }
            }
            SalaryAdjSyncPushResult pushResult = pusher.push(syncRecord,
                    Lists.newArrayList(syncDetailIdToRecEmployeeIds.keySet()));
            result.merge(pushResult);
        }
        // 更新同步并写反馈信息
        updateSyncDetailStatus(result);
        // 更新同步推送记录
        SalaryAdjSyncFacade.updateSyncRecStatus(ADJ_SAL_SYN_HELPER, syncRecord);
        return result;
    }

    /**
     * Builds one message per employee from the 1007 template, filled with that employee's batch
     * numbers joined by a full-width semicolon. Joining stops once the text passes 500 characters,
     * so it can exceed 500 by one batch number. Set order is unspecified, e.g. {B1, B2} may give
     * "B1；B2" or "B2；B1".
     */
    private Map<Long, String> convertErrorMsg(Map<Long, Set<String>> employeeBatchNumberMap) {
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(employeeBatchNumberMap.size());
        String errorMsg = AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1007.getName();
        for (Map.Entry<Long, Set<String>> entry : employeeBatchNumberMap.entrySet()) {
            Set<String> batchNumberSet = entry.getValue();
            StringJoiner stringJoiner = new StringJoiner("；");
            for (String batchNumber : batchNumberSet) {
                // 字符过长，不影响当前结果
                if (stringJoiner.length() > 500) {
                    break;
                }
                stringJoiner.add(batchNumber);
            }
            resultMap.put(entry.getKey(), MessageFormat.format(errorMsg, stringJoiner.toString()));
        }
        return resultMap;
    }

    protected void updateSyncDetailStatus(SalaryAdjSyncPushResult result) {
        List<DynamicObject> details = result.detailsWithStatus();
        // With no details, nothing is saved and the extension point is not called.
        if (CollectionUtils.isEmpty(details)) {
            return;
        }


        // 保存前触发扩展点，之后将1002失败明细与其余明细分开保存
        BeforeUpdateSyncDetailStatusEvent event = new BeforeUpdateSyncDetailStatusEvent();
        event.setSyncRecord(syncRecord);
        event.setDetails(details);
        //执行扩展点
        HRPlugInProxyFactory.create(
                new AdjSalSynExtService(), IAdjSalSynExtService.class,
                "kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynExtService#beforeUpdateSyncDetailStatus", null
        ).callReplaceIfPresent((service) -> {
            ((IAdjSalSynExtService) service).beforeUpdateSyncDetailStatus(event);
            return null;
        });

        // The list is read back from the event because an extension may replace it.
        details = event.getDetails();

        List<DynamicObject> status1002List = Lists.newArrayListWithExpectedSize(10);
        List<DynamicObject> statusOtherList = Lists.newArrayListWithExpectedSize(details.size());
        for (DynamicObject detail : details) {
            // Details whose errormsg equals the 1002 code are saved in a separate, later call than
            // all others.
            if (AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1002.getCode().equals(detail.getString("errormsg"))) {
                status1002List.add(detail);
            } else {
                statusOtherList.add(detail);
            }
        }
        if (!CollectionUtils.isEmpty(statusOtherList)) {
            ADJ_SALARY_SYN_DETAIL_HELPER.save(statusOtherList.toArray(new DynamicObject[0]));
        }
        if (!CollectionUtils.isEmpty(status1002List)) {
            ADJ_SALARY_SYN_DETAIL_HELPER.save(status1002List.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Takes effect only if called before doPushSyncData; the map is trimmed there in place.
     */
    public void setFailDetailIdRecIds(Map<Long, Long> failDetailIdRecIds) {
        this.failDetailIdRecIds = failDetailIdRecIds;
    }

}
