/*
 * Static entry points for generating and pushing salary-adjustment sync data. Generation calls
 * build a SalaryAdjSyncGenEventAndBoIdServiceImpl from an event ID and optional record data. Push
 * calls choose a push service by event IDs, sync record IDs, batch numbers, organisation and
 * country, or detail rows, and return a SalaryAdjSyncPushResult. Record and detail pushes first
 * reload rows from hcdm_adjsalsyn and hcdm_adjsalsyndetail and run dealBatchnumber, which
 * regenerates batch numbers for records flagged with the 4206 or 4207 code. updateSyncRecStatus
 * recounts detail statuses into the record's status and counters.
 */
package kd.swc.hcdm.business.salaryadjsync;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncGenEventAndBoIdServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushBatchNumberServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushBuAndCountryServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushEventServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushSyncDetailServiceImpl;
import kd.swc.hcdm.business.salaryadjsync.impl.SalaryAdjSyncPushSyncRecordServiceImpl;
import kd.swc.hcdm.common.constants.AdjSalSynConstants;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.model.BaseResult;
import kd.swc.hsbp.common.model.Message;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 定调薪同步 Facade
 *
 */
public class SalaryAdjSyncFacade {

    private static final Log LOGGER = LogFactory.getLog(SalaryAdjSyncFacade.class);

    /**
     * 根据事件ID生成同步数据
     *
     * @param eventId 定调薪事件ID
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncGenResult generateSyncData(Object eventId) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.generateSyncData start");
        // Passes null as the BO ID list, so the service receives only the event ID.
        return new SalaryAdjSyncGenEventAndBoIdServiceImpl(eventId, null).generateSyncData();
    }

    /**
     * 根据薪酬异动记录生成同步数据
     *
     * @param eventId     定调薪事件ID
     * @param adjRecBoIds 定调薪异动记录Bo ID列表
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncGenResult generateSyncDataFromBoId(Object eventId, List<Long> adjRecBoIds) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.generateSyncDataFromBoId start");
        return new SalaryAdjSyncGenEventAndBoIdServiceImpl(eventId, adjRecBoIds).generateSyncData();
    }

    /**
     * 根据薪酬异动记录生成同步数据
     *
     * @param eventId         定调薪事件ID
     * @param adjRecBoIds     定调薪异动记录
     * @param adjRelPersonDys 异动记录关联的人员数据
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncGenResult generateSyncDataFromRec(Object eventId, List<DynamicObject> adjRecBoIds, List<DynamicObject> adjRelPersonDys) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.generateSyncDataFromBoId start");
        // Uses the factory method rather than the constructor, because the records are passed as
        // loaded objects together with their related person data.
        return SalaryAdjSyncGenEventAndBoIdServiceImpl.newInstance(eventId, adjRecBoIds, adjRelPersonDys).generateSyncData();
    }

    /**
     * 根据作废的异动记录生成同步数据
     *
     * @param eventId 定调薪事件ID
     * @param adjRecs 定调薪异动记录Bo ID列表
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncGenResult generateSyncDataFromAbandonBoId(Object eventId, Collection<Long> adjRecs) {
        // An event ID is rejected when it is null, an empty string or a Long zero.
        // Long.valueOf(0).equals only matches a Long, so an Integer 0 or the string "0" passes
        // this check.
        if (eventId == null || "".equals(eventId) || Long.valueOf(0).equals(eventId)) {
            LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.generateSyncDataFromAbandonBoId start");
            String message = ResManager.loadKDString("无效的定调薪事件。", "BaseSalaryAdjSyncGenServiceImpl_0",
                    "swc-hcdm-business");
            throw new KDBizException(message);
        } else {
            // Copies the collection into a new list because the delegate takes List<Long>. Guava's
            // Lists.newArrayList throws NullPointerException for a null collection.
            return generateSyncDataFromBoId(eventId, Lists.newArrayList(adjRecs));
        }
    }

    /**
     * 根据失效的异动记录生成同步数据
     *
     * @param eventId 定调薪事件ID
     * @param adjRecs 定调薪异动记录Bo ID列表
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncGenResult generateSyncDataFromExpireBoId(Object eventId, Collection<Long> adjRecs, Date expireDate) {
        // Applies the same event ID check as the abandon variant before delegating with the record
        // IDs.
        if (eventId == null || "".equals(eventId) || Long.valueOf(0).equals(eventId)) {
            LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.generateSyncDataFromExpireBoId start");
            String message = ResManager.loadKDString("无效的定调薪事件。", "BaseSalaryAdjSyncGenServiceImpl_0",
                    "swc-hcdm-business");
            throw new KDBizException(message);
        } else {
            return generateSyncDataFromBoId(eventId, Lists.newArrayList(adjRecs));
        }
    }

    /**
     * 触发发送同步记录中的数据
     *
     * @param eventIds 事件ID 集合
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncPushResult triggerPushSyncData(Collection<?> eventIds) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.triggerPushSyncData start");
        // Uses the single-argument factory, unlike pushSyncData below, which passes an explicit
        // false flag.
        SalaryAdjSyncPushService service = SalaryAdjSyncPushEventServiceImpl.newInstance(eventIds);
        // When the factory returns null, nothing is pushed and an empty result with no message is
        // returned.
        if (service == null) {
            return new SalaryAdjSyncPushResult(Lists.newArrayList(), null);
        }
        return service.pushSyncData();
    }

    /**
     * 发送同步记录中的数据
     *
     * @param eventIds 事件ID 集合
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncPushResult pushSyncData(Collection<?> eventIds) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.pushSyncData start");
        // The second argument is the flag that pushAdjSalSynRecord fills from "isTrigger", so this
        // is the non-trigger variant of the event push.
        SalaryAdjSyncPushService service = SalaryAdjSyncPushEventServiceImpl.newInstance(eventIds, false);
        if (service == null) {
            return new SalaryAdjSyncPushResult(Lists.newArrayList(), null);
        }
        return service.pushSyncData();
    }

    /**
     * 发送同步记录中的数据
     *
     * @param eventId 事件 ID
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncPushResult pushSyncData(Object eventId) {
        // Collections.singleton yields a Set, so the call resolves to the Collection<?> overload.
        // A List<Long> argument would instead select the sync-record-ID overload.
        return pushSyncData(Collections.singleton(eventId));
    }

    /**
     * 发送同步记录中的数据
     *
     * @param syncRecordIds 同步记录ID
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncPushResult pushSyncData(List<Long> syncRecordIds) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.pushSyncData start");
        // Sync record IDs go to the batch-number push service. A null service turns into an empty
        // result carrying a 400 message rather than a null message.
        SalaryAdjSyncPushService service = SalaryAdjSyncPushBatchNumberServiceImpl.newInstance(syncRecordIds);
        if (service == null) {
            return new SalaryAdjSyncPushResult(Lists.newArrayList(), new Message("Parameter not correct", 400));
        }
        return service.pushSyncData();
    }

    /**
     * 发送同步记录的数据
     *
     * @param salaryAdjSyncs 定调薪同步记录
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncPushResult pushSyncDataBySyncs(DynamicObject[] salaryAdjSyncs) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.pushSyncDataBySyncs start");
        // Only the IDs of the passed objects are used, and duplicates collapse in the set; every
        // other field is reloaded below.
        Set<Long> syncIds = Arrays.stream(salaryAdjSyncs).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        // Reloads the records with a fixed field list, so that batchnumber, errormsg and the other
        // fields read by dealBatchnumber and the push come from storage rather than from the
        // caller's objects.
        DynamicObject[] _salarySyncs = new SWCDataServiceHelper("hcdm_adjsalsyn")
                .query("id,org,country,salaryadjevent,syncschedule.id,syncstrategy,batchnumber,syntypes,synstatus,syntime,modifier,adjsalarysynset,totalnum,successnum,failnum,errormsg,datasource,srcbill,srcbillid,createtime,needrepush,syntimes", new QFilter[] {
                        new QFilter("id", "in", syncIds)
                });
        // Loads every detail of these records, so that a regenerated batch number can be copied to
        // all of them.
        final DynamicObject[] _syncDetails = new SWCDataServiceHelper("hcdm_adjsalsyndetail")
                .query(SalaryAdjSyncConstants.SYNC_DETAIL_QUERY_PROPS, new QFilter[] {
                        new QFilter("adjsalsyn", "in", syncIds)
                });
        // Groups the details by owning record ID. A record without details has no key, and
        // dealBatchnumber skips it when copying numbers.
        final Map<Long, List<DynamicObject>> detailsOfSyn = Arrays.stream(_syncDetails)
                .collect(Collectors.groupingBy(ele -> ele.getLong("adjsalsyn")));
        List<DynamicObject> needHandledSalarySyncs = dealBatchnumber(_salarySyncs, detailsOfSyn);
        // Pushes all reloaded records: untouched ones first, then those whose batch numbers were
        // just regenerated.
        return new SalaryAdjSyncPushSyncRecordServiceImpl(needHandledSalarySyncs.toArray(new DynamicObject[0])).pushSyncData();
    }

    /**
     * 发送同步明细的数据
     *
     * @param syncId 同步记录id
     * @param boIds  同步明细 id
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncPushResult pushSyncData(Long syncId, List<Long> boIds) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.pushSyncData start");
        Map<Long, Long> datas = null;
        // A null boIds leaves datas null for the detail service. Otherwise each BO ID maps to 0L,
        // and duplicate IDs collapse into one key.
        if (boIds != null) {
            datas = Maps.newHashMapWithExpectedSize(boIds.size());
            for (Long boId : boIds) {
                datas.put(boId, 0L);
            }
        }
        return new SalaryAdjSyncPushSyncDetailServiceImpl(syncId, datas, null).pushSyncData();
    }

    /**
     * 按同步类型分组发送同步明细的数据
     *
     * @param syncRecord  同步记录
     * @param syncDetails 同步的明细
     *
     * @return 执行结果
     * @see SalaryAdjSyncFacade#pushSyncDataByDetails(DynamicObject[])
     */
    public static SalaryAdjSyncPushResult pushSyncData(DynamicObject syncRecord, Collection<DynamicObject> syncDetails) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.pushSyncData start");
        // Groups the details by "syntype" so that each type is pushed as its own sub-group.
        // Collectors.groupingBy throws NullPointerException if any detail has a null syntype.
        Map<String, List<DynamicObject>> syncDetailToBoIdsOfTypes = syncDetails.stream()
                .collect(Collectors.groupingBy(detail -> detail.getString("syntype"
                )));
        // A single result is sized to the detail count, and each subGroupPush call adds its
        // outcome to this shared instance.
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(Lists.newArrayListWithCapacity(syncDetails.size()), null);
        for (Map.Entry<String, List<DynamicObject>> entry : syncDetailToBoIdsOfTypes.entrySet()) {
            SalaryAdjSyncPushSyncDetailServiceImpl.subGroupPush(result, entry.getKey(), syncRecord, entry.getValue());
        }
        return result;
    }

    /**
     * 发送同步明细的数据
     *
     * @param syncDetails 定调薪同步明细记录
     *
     * @return 执行结果
     */
    public static SalaryAdjSyncPushResult pushSyncDataByDetails(DynamicObject[] syncDetails) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.pushSyncDataByDetails start");
        // Groups the caller's details by record ID. The keys decide which records and full detail
        // sets are loaded; the values decide what is pushed later.
        final Map<Long, List<DynamicObject>> detailsOfSyn = Arrays.stream(syncDetails)
                .collect(Collectors.groupingBy(ele -> ele.getLong("adjsalsyn")));

        // 1. 查询同步记录
        final DynamicObject[] _salarySyncs = new SWCDataServiceHelper("hcdm_adjsalsyn")
                .query("id,org,country,salaryadjevent,syncschedule.id,syncstrategy,batchnumber,syntypes,synstatus,syntime,modifier,adjsalarysynset,totalnum,successnum,failnum,errormsg,datasource,srcbill,srcbillid,createtime,needrepush,syntimes", new QFilter[] {
                        new QFilter("id", "in", detailsOfSyn.keySet())
                });

        // 2. 查询同步明细
        final DynamicObject[] _syncDetails = new SWCDataServiceHelper("hcdm_adjsalsyndetail")
                .query(SalaryAdjSyncConstants.SYNC_DETAIL_QUERY_PROPS, new QFilter[] {
                        new QFilter("adjsalsyn", "in", detailsOfSyn.keySet())
                });

        // Unlike detailsOfSyn, this map holds every stored detail of each record. dealBatchnumber
        // therefore stamps a new batch number on all details, not only the ones being pushed.
        final Map<Long, List<DynamicObject>> allDetailsOfSyn = Arrays.stream(_syncDetails)
                .collect(Collectors.groupingBy(ele -> ele.getLong("adjsalsyn")));

        // 3. 处理批次号
        // 4. 推送
        SalaryAdjSyncPushResult result = new SalaryAdjSyncPushResult(Lists.newArrayListWithCapacity(syncDetails.length), null);

        // Records whose batch number is regenerated still come back in the list, so they are
        // pushed with their new number or failure code.
        List<DynamicObject> needHandledSalarySyncs = dealBatchnumber(_salarySyncs, allDetailsOfSyn);

        for (DynamicObject syncRecord : needHandledSalarySyncs) {
            // Only the caller's details for this record are pushed. Each record was queried by a
            // key of detailsOfSyn, so an entry exists for it.
            List<DynamicObject> details = detailsOfSyn.get(syncRecord.getLong("id"));
            // Each record's per-type push result is merged into the combined result.
            result.merge(pushSyncData(syncRecord, details));
        }
        return result;
    }

    /**
     * 同步记录推送
     *
     * @param args: 同步记录推送逻辑中需要的参数信息
     * @return: 请求的执行结果
     */
    public static Map<String, Object> pushAdjSalSynRecord(Map<String, Object> args) {
        // Starts as a failure with a parameter-error message. Every early return below hands back
        // this default unchanged.
        final HashMap<String, Object> result = Maps.newHashMap();
        result.put("success", false);
        result.put("message", ResManager.loadKDString("参数不正确，请参照接口文档进行调整。", "SalaryAdjSyncFacade_0", "swc-hcdm-business"));

        if (args == null || args.isEmpty()) {
            return result;
        }

        // "BT" selects push by batch numbers, and "BU" selects push by organisations with optional
        // countries. Any other value, including a missing one, falls through to push by events.
        final String pushWay = MapUtils.getString(args, "pushWay");

        final SalaryAdjSyncPushService pushService;
        if ("BT".equals(pushWay)) {
            final Object batchNumbers = args.get("batchNumbers");
            if (batchNumbers == null) {
                return result;
            } else {
                pushService = SalaryAdjSyncPushBatchNumberServiceImpl.newInstance(batchNumbers);
            }
        } else if ("BU".equals(pushWay)) {
            final Object orgIds = args.get("orgs");
            if (orgIds == null) {
                return result;
            } else {
                // Countries are optional and may be passed on as null; only the organisations are
                // required.
                final Object countries = args.get("countries");
                pushService = SalaryAdjSyncPushBuAndCountryServiceImpl.newInstance(orgIds, countries);
            }
        } else {
            final Object eventIds = args.get("events");
            // isTrigger defaults to false when it is absent or not convertible.
            final boolean isTrigger = MapUtils.getBooleanValue(args, "isTrigger", false);
            if (eventIds == null) {
                return result;
            } else {
                pushService = SalaryAdjSyncPushEventServiceImpl.newInstance(eventIds, isTrigger);
            }
        }

        // If the chosen factory returns null, the default failure result is returned.
        if (pushService != null) {
            // 校验
            final BaseResult<List<String>> baseResult = pushService.validateBefore();
            // 异步推送
            SWCThreadPoolFactory.getAsyncPushThreadpool().execute(pushService::pushSyncData);

            // success is true whenever a service was built, even when validation matched no
            // records.
            result.put("success", true);
            result.put("data", baseResult.getData());
            String message = baseResult.getMsg();
            // Message choice: no data and no message gives "no sync records found"; data and no
            // message gives plain success; data and a message gives success with the message
            // inserted into {0}. With no data but a message, the validation message is kept as is.
            if (CollectionUtils.isEmpty(baseResult.getData())) {
                if (StringUtils.isEmpty(message)) {
                    message = ResManager.loadKDString("根据接口参数没有找到定调薪同步记录，请核对。", "SalaryAdjSyncFacade_3",
                            "swc-hcdm-business");
                }
            } else {
                if (StringUtils.isEmpty(message)) {
                    message = ResManager.loadKDString("接口调用成功，系统将对命中的定调薪同步记录进行异步推送。", "SalaryAdjSyncFacade_1",
                            "swc-hcdm-business");
                } else {
                    message = ResManager.loadKDString("接口调用成功，系统将对命中的定调薪同步记录进行异步推送，但参数存在问题如下：{0}", "SalaryAdjSyncFacade_2",
                            "swc-hcdm-business", message);
                }
            }
            result.put("message", message);
        }
        return result;
    }

    /**
     * 更新同步记录状态
     *
     * @param syncId 同步记录ID
     *
     * @see SalaryAdjSyncFacade#updateSyncRecStatus(SWCDataServiceHelper, DynamicObject)
     */
    public static void updateSyncRecStatus(final long syncId) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.updateSyncRecStatus start");
        SWCDataServiceHelper syncRecServiceHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        // Loads only the fields this update writes. If the record does not exist, the method
        // returns silently without any update.
        DynamicObject syncRecord = syncRecServiceHelper.queryOne("id,synstatus,modifier,syntime,successnum,failnum", syncId);
        if (syncRecord == null) {
            return;
        }

        updateSyncRecStatus(syncRecServiceHelper, syncRecord);
    }

    /**
     * 根据同步明细的状态统计更新同步记录状态
     *
     * @param syncRecServiceHelper 同步记录的数据库查询工具类
     * @param syncRecord           同步记录
     */
    public static void updateSyncRecStatus(final SWCDataServiceHelper syncRecServiceHelper, final DynamicObject syncRecord) {
        LOGGER.info("Trace By Avery: SalaryAdjSyncFacade.updateSyncRecStatus start");
        SWCDataServiceHelper syncDetailServiceHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        // Reads the status of every detail of this record. Both DataSets sit in try-with-resources
        // so that they are closed after counting.
        try (DataSet countSet = syncDetailServiceHelper.queryDataSet("SalaryAdjSyncFacade.updateSyncRecStatus",
                "status",
                new QFilter[] {new QFilter("adjsalsyn", "=", syncRecord.getLong("id"))})) {
            // Grouping by status with count("num") yields one row per distinct status with its
            // detail count.
            try (DataSet taskCount = countSet.groupBy(new String[] {"status"}).count("num").finish()) {
                int successNum = 0;
                int failNum = 0;
                int ingNum = 0;
                for (Row row : taskCount) {
                    String status = row.getString("status");
                    Integer num = row.getInteger("num");
                    // Rows with a null status or count are skipped and add to no counter.
                    if (status == null || num == null) {
                        continue;
                    }
                    // Statuses "0" and "9" count as in progress, "1" as failed and "3" as
                    // succeeded. Any other status is left out of all three counters.
                    switch (status) {
                        case "0":
                        case "9":
                            ingNum += num;
                            break;
                        case "1":
                            failNum += num;
                            break;
                        case "3":
                            successNum += num;
                            break;
                        default:
                    }
                }

                // With nothing in progress the record becomes "1". For example, 2 succeeded, 1
                // failed and 0 in progress gives "1" with successnum 2 and failnum 1. This also
                // happens when the record has no details at all.
                if (ingNum == 0) {
                    syncRecord.set("synstatus", "1");
                } else {
                    // While details are still in progress, the status becomes "0" only if some
                    // have finished. If all are in progress, the status keeps its previous value,
                    // but the counters below are still reset to 0.
                    if (successNum > 0 || failNum > 0) {
                        syncRecord.set("synstatus", "0");
                    }
                }

                // Modifier, sync time and both counters are written on every call, whatever branch
                // set the status, and then the record is saved.
                syncRecord.set("modifier", RequestContext.get().getCurrUserId());
                syncRecord.set("syntime", new Date());
                syncRecord.set("successnum", successNum);
                syncRecord.set("failnum", failNum);
                syncRecServiceHelper.saveOne(syncRecord);
            }
        }
    }

    /**
     * 生成批次号
     *
     * @param salaryAdjSyncs 同步记录数据
     * @param detailsOfSyn   同步记录对应的同步明细
     * @return 同步记录数据
     */
    private static List<DynamicObject> dealBatchnumber(DynamicObject[] salaryAdjSyncs, Map<Long, List<DynamicObject>> detailsOfSyn) {
        // Splits the records by errormsg. Records carrying the 4206 or 4207 code need a new batch
        // number; all others keep their current one.
        List<DynamicObject> hasNumberSynRecList = Lists.newArrayListWithExpectedSize(salaryAdjSyncs.length);
        List<DynamicObject> noBatchNumbersDys = Lists.newArrayListWithExpectedSize(salaryAdjSyncs.length);
        for (DynamicObject synRecDys : salaryAdjSyncs) {
            String errormsg = synRecDys.getString("errormsg");
            if (!AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode().equals(errormsg) &&
                    !AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode().equals(errormsg)) {
                // 已有批次号
                hasNumberSynRecList.add(synRecDys);
            } else {
                // 批次号生成失败，需重新生成
                noBatchNumbersDys.add(synRecDys);
            }
        }

        // Collects only details that received a real new batch number. These are the only rows
        // this method persists.
        final List<DynamicObject> updateSynDteailList = Lists.newArrayListWithExpectedSize(10);
        if (!CollectionUtils.isEmpty(noBatchNumbersDys)) {
            try {
                // 按编码规则生成批次号，同步明细沿用同步记录的批次号
                List<String> numbers = CodeRuleServiceHelper.getNumbers("hcdm_adjsalsyn", noBatchNumbersDys);
                for (int i = 0; i < noBatchNumbersDys.size(); i++) {
                    String number = numbers.get(i);
                    DynamicObject syncRec = noBatchNumbersDys.get(i);
                    // An empty number is replaced by the failure placeholder, and errormsg is
                    // cleared before the details decide whether code 4206 is set again.
                    final String batchNumber = SWCStringUtils.isEmpty(number)
                            ? AdjSalSynConstants.BATCHNUMBER_FAILED() : numbers.get(i);
                    syncRec.set("batchnumber", batchNumber);
                    syncRec.set("errormsg", null);
                    List<DynamicObject> synDetails = detailsOfSyn.get(syncRec.getLong("id"));
                    if (null == synDetails) {
                        continue;
                    }
                    for (DynamicObject syncDetail : synDetails) {
                        syncDetail.set("batchnumber", batchNumber);
                        // An empty number marks both the record and each detail with 4206, so a
                        // later call retries them. A detail with a valid number is queued for
                        // saving.
                        if (SWCStringUtils.isEmpty(number)) {
                            syncRec.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode());
                            syncDetail.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode());
                        } else {
                            updateSynDteailList.add(syncDetail);
                        }
                    }
                }
            } catch (KDException ex) {
                // A KDException from the code rule service marks every record being regenerated
                // with the failure placeholder and 4207. Their details get the 4207 code only,
                // without a batch number, and none of them are saved here.
                for (int i = 0; i < noBatchNumbersDys.size(); i++) {
                    DynamicObject syncRec = noBatchNumbersDys.get(i);
                    final String batchNumber = AdjSalSynConstants.BATCHNUMBER_FAILED();
                    syncRec.set("batchnumber", batchNumber);
                    syncRec.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode());
                    List<DynamicObject> synDetails = detailsOfSyn.get(syncRec.getLong("id"));
                    if (null == synDetails) {
                        continue;
                    }
                    for (DynamicObject syncDetail : synDetails) {
                        syncDetail.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode());
                    }
                }
            }
        }
        // Regenerated records are appended after the untouched ones. Their in-memory changes reach
        // the push service, but the records themselves are not saved by this method.
        hasNumberSynRecList.addAll(noBatchNumbersDys);

        // Details are saved to hcdm_adjsalsyndetail only when at least one received a valid new
        // batch number. Error codes set on details in the failure paths are not persisted here.
        if (!CollectionUtils.isEmpty(updateSynDteailList)) {
            final SWCDataServiceHelper detailServiceHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
            detailServiceHelper.update(updateSynDteailList.toArray(new DynamicObject[0]));
        }

        return hasNumberSynRecList;
    }

}
