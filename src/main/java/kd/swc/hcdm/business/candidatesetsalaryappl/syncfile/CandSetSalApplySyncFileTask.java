/*
 * Runs one of two cooperating actions against a shared sync config to push candidate
 * salary-setting application rows into salary adjustment files. The producer action loads the
 * configured bill ids page by page, validates each bill and its candidate rows, turns every
 * eligible row into a parameter map and adds it to the config's data queue, then sets the config's
 * query-complete flag. The consumer action polls that queue in batches and passes each batch to
 * the adjustment-file save helper. It turns the response into one log record per map, then saves
 * the logs and writes each row's sync status back onto its bill in one transaction. The consumer
 * stops once the flag is set and the queue is empty, or after six empty one-minute polls in a row.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.swc.hcdm.business.extpoint.candsetsalapply.ICandSetSalApplySyncFileExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.candsetsalapply.event.AddSyncFieldsEvent;
import kd.swc.hcdm.business.candidatesetsalaryappl.CandidateSetSalApplyService;
import kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.extimp.CandSetSalApplySyncFileExtPlugin;
import kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.log.SyncAdjFileLogInfo;
import kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.log.SyncAdjFileLogService;
import kd.swc.hcdm.business.salaryadjfile.AdjFileInfoServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 归档任务实现类
 */
public class CandSetSalApplySyncFileTask implements Runnable {
    private static final Log log = LogFactory.getLog(CandSetSalApplySyncFileTask.class);
    /**
     * Action names that run accepts; any other value makes run return without doing anything.
     */
    public static final String ACTION_PREPAREDATA = "prepareData";
    public static final String ACTION_SYNCDATA = "syncData";
    // 请求上下文
    private RequestContext reqContext;
    // 任务执行参数
    private CandSetSalApplySyncConfig conf;
    // 任务执行动作
    private String action;

    /**
     * The producer and consumer share only what the config returns, so they work as a pair only
     * when both are built with the same config instance.
     */
    public CandSetSalApplySyncFileTask(RequestContext reqContext, CandSetSalApplySyncConfig conf, String action) {
        this.reqContext = reqContext;
        this.conf = conf;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            // Binds the caller's context to the worker thread, because ORM calls and the current
            // user id read in updateApplySyncInfo depend on it; the finally block clears it again
            // for the pooled thread.
            RequestContext.copyAndSet(reqContext);
            switch (action) {
                case ACTION_PREPAREDATA -> {
                    log.info("CandSetSalApplySyncFileTask run prepareData start...");
                    prepareData();
                    log.info("CandSetSalApplySyncFileTask run prepareData end...");
                }
                case ACTION_SYNCDATA -> {
                    log.info("CandSetSalApplySyncFileTask run syncData start...");
                    syncData();
                    log.info("CandSetSalApplySyncFileTask run syncData end...");
                }
                default -> {
                }
            }
        } catch (Exception e) {
            // Every exception ends here, including InterruptedException from the consumer's poll.
            // If the producer fails before it sets the query-complete flag, the consumer can stop
            // only through its empty-poll counter.
            log.error("CandSetSalApplySyncFileTask run error + {} ; msg: {}", action, e);
        } finally {
            RequestContext.set(null);
        }
    }

    /**
     * 准备数据
     */
    protected void prepareData() {
        List<Long> applyIds = this.conf.getApplyIds();
        // On an empty id list this returns without setting the query-complete flag, so the
        // consumer waits out its empty-poll limit before stopping.
        if (CollectionUtils.isEmpty(applyIds)) {
            return;
        }

        // 分页查询任务
        List<List<Long>> partition = Lists.partition(applyIds, conf.getPageSize());
        // Guava partition needs a positive page size. For example, 250 ids with page size 100 give
        // pages of 100, 100 and 50, each loaded with one query.
        for (List<Long> ids : partition) {
            DynamicObject[] applyDyns = queryData(ids);

            // 数据打包
            packageData(applyDyns);
        }

        // 查询完成
        this.conf.setQueryComplete(true);
    }

    /**
     * 执行同步
     */
    protected void syncData() throws InterruptedException {
        LinkedBlockingQueue<Map<String, Object>> dataQueue = this.conf.getDataQueue();

        // Counts consecutive empty polls and is reset whenever data arrives. The check runs at the
        // top of the loop, so the seventh pass after six empty one-minute polls breaks out, about
        // six minutes of silence.
        int timeout = 0;
        // 读取数据，执行同步
        while (!this.conf.isQueryComplete() || !dataQueue.isEmpty()) {
            if (timeout > 5) {
                log.info("time out");
                break;
            }

            List<Map<String, Object>> dataList = Lists.newArrayListWithExpectedSize(conf.getPageSize());
            // Blocks for up to one minute. A null result (nothing arrived) and an empty map are
            // both counted as empty polls.
            Map<String, Object> data = dataQueue.poll(1, TimeUnit.MINUTES);
            if (null == data || data.isEmpty()) {
                log.info("...read...null");
                timeout++;
                continue;
            }
            dataList.add(data);
            // Takes up to pageSize more maps that are already waiting, without blocking, so one
            // batch holds at most pageSize + 1 maps (101 for a page size of 100).
            dataQueue.drainTo(dataList, conf.getPageSize());
            timeout = 0;

            // 执行同步
            doSyncData(dataList);
        }
    }

    /**
     * 查询数据
     *
     * @param ids
     * @return
     */
    protected DynamicObject[] queryData(List<Long> ids) {
        // Only bills whose id is in the page and that also match the service's sync-file filter
        // are loaded, so ids that fail the filter simply drop out.
        QFilter idFilter = new QFilter("id", "in", ids);
        QFilter syncFileFilter = CandidateSetSalApplyService.getSyncFileFilter();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalappl");
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{idFilter, syncFileFilter});
    }

    /**
     * 打包数据，存放到队列中
     *
     * @param applyDyns
     */
    protected void packageData(DynamicObject[] applyDyns) {
        if (applyDyns == null || applyDyns.length == 0) {
            return;
        }
        LinkedBlockingQueue<Map<String, Object>> dataQueues = conf.getDataQueue();
        for (DynamicObject applyDyn : applyDyns) {
            DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");
            // Bills without candidate rows produce nothing.
            if (CollectionUtils.isEmpty(personDyns)) {
                continue;
            }

            // 数据校验
            String msg = validateApply(applyDyn);
            // A non-empty validation message only causes the bill or row to be skipped. It is
            // neither queued nor written to the log table.
            if (StringUtils.isEmpty(msg)) {
                // 定薪申请单校验成功
                for (DynamicObject personDyn : personDyns) {
                    msg = validatePerson(personDyn);
                    if (!StringUtils.isEmpty(msg)) {
                        continue;
                    }
                    Map<String, Object> paraMap = CandSetSalApplySyncParaMapper.transformToMap(applyDyn, personDyn);

                    // 同步操作为4时，标记需重新下推
                    if (StringUtils.equals(conf.getSyncOperation(), "4")) {
                        // Only sync operation "4" adds this flag; the operation value is also
                        // copied into every log record in parseResult.
                        paraMap.put("needrepush", "1");
                    }

                    // 字段扩展点
                    addSyncFieldsExtPoint(paraMap, applyDyn, personDyn);
                    // add throws rather than waits if the queue has a capacity limit and is full.
                    dataQueues.add(paraMap);
                }
            }
        }
    }

    /**
     * 校验定薪申请单
     *
     * @param applyDyn
     * @return
     */
    protected String validateApply(DynamicObject applyDyn) {
        // Only status "C" passes. A missing status also fails, because StringUtils.equals treats
        // null as unequal to "C".
        String billStatus = applyDyn.getString("billstatus");
        if (!StringUtils.equals(billStatus, "C")) {
            return ResManager.loadKDString("候选人定薪申请单未审批通过，不能下推档案。", "CandSetSalApplySyncFileTask_4",
                    "swc-hcdm-business", new Object[] {});
        }
        return null;
    }

    /**
     * 校验候选人信息
     *
     * @param personDyn
     * @return
     */
    protected String validatePerson(DynamicObject personDyn) {
        // A row must have sync status "30" and must not already have file status "1". Rows that
        // updateApplySyncInfo marked "2" after a failed push pass this check again and can be
        // retried.
        String synchStatus = personDyn.getString("synchstatus");
        if (!StringUtils.equals(synchStatus, "30")) {
            return ResManager.loadKDString("候选人未确认入职，不能下推档案。", "CandSetSalApplySyncFileTask_0",
                    "swc-hcdm-business", new Object[] {});
        }
        String syncFileStatus = personDyn.getString("syncfilestatus");
        if (StringUtils.equals(syncFileStatus, "1")) {
            return ResManager.loadKDString("候选人定薪已下推至定调薪档案，不可重复下推。", "CandSetSalApplySyncFileTask_1",
                    "swc-hcdm-business", new Object[] {});
        }
        return null;
    }

    /**
     * 调用调薪档案 暂入档接口
     *
     * @param dataList
     */
    protected void doSyncData(List<Map<String, Object>> dataList) {
        if (CollectionUtils.isEmpty(dataList)) {
            return;
        }
        // On an exception the result is replaced by a map with success false and the exception
        // text. parseResult finds no "data" list in it, so every row in the batch is logged as
        // failure code 500 with that text.
        Map<String, Object> result = null;
        try {
            // 调用暂入档接口
            AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
            result = helper.saveAdjFile(dataList);
            log.info("[SyncFileTask] doSyncData result{}", result);
        } catch (Exception e) {
            log.error("CandSetSalApplySyncFileTask doSyncData error : ", e);
            result = Maps.newLinkedHashMapWithExpectedSize(2);
            result.put("success", Boolean.FALSE);
            result.put("message", e.toString());
        }

        // 解析结果
        List<SyncAdjFileLogInfo> logInfos = parseResult(dataList, result);

        // 存日志表、更新候选人定薪申请单暂入档数据
        saveLog(logInfos);
    }

    /**
     * 保存日志表、并更新定薪申请单中数据
     *
     * @param logInfos
     */
    protected void saveLog(List<SyncAdjFileLogInfo> logInfos) {
        if (CollectionUtils.isEmpty(logInfos)) {
            return;
        }
        // Joins or starts a transaction covering both the log insert and the bill update. Only
        // KDBizException marks rollback and is swallowed here; any other exception propagates up
        // to run.
        TXHandle txHandle = TX.required();
        try {
            // 定薪申请单ID、候选人ID - 日志
            Map<Long, Map<String, SyncAdjFileLogInfo>> applyAndCandMap = Maps.newHashMapWithExpectedSize(logInfos.size());
            doSaveLog(logInfos, applyAndCandMap);

            // 根据获取的 applyAndCandMap 更新候选人定薪信息
            updateApplySyncInfo(applyAndCandMap);
        } catch (KDBizException e) {
            log.info("CandSetSalApplySyncFileTask saveLog error : ", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }

    }

    /**
     * 执行保存记录，并组织需要更新定薪表单数据
     *
     * @param logInfos
     * @param applyAndCandMap
     */
    private void doSaveLog(List<SyncAdjFileLogInfo> logInfos,
                           Map<Long, Map<String, SyncAdjFileLogInfo>> applyAndCandMap) {
        // Array slots follow the order of logInfos one to one.
        DynamicObject[] logDynArray = new DynamicObject[logInfos.size()];
        HRBaseServiceHelper logService = new HRBaseServiceHelper("hcdm_syncadjfilelog");
        for (int i = 0; i < logInfos.size(); i++) {
            SyncAdjFileLogInfo logInfo = logInfos.get(i);
            DynamicObject logInfoDyn = SyncAdjFileLogService.toDynamic(logInfo, logService);
            logDynArray[i] = logInfoDyn;

            // 组织需要更新定薪表单数据
            Map<String, SyncAdjFileLogInfo> candLogMap = applyAndCandMap.computeIfAbsent(logInfo.getApplyBillId(),
                    key -> Maps.newLinkedHashMapWithExpectedSize(16));
            // updateApplySyncInfo looks these entries up by the candidate entry row's id, so an
            // outcome is applied only when the unique code equals that id. A repeated unique code
            // within one bill keeps the later record.
            candLogMap.put(logInfo.getUniqueCode(), logInfo);
        }

        // All log records of the batch are saved in one call.
        logService.save(logDynArray);
    }

    /**
     * 更新定薪申请单中当前人 暂入档状态&暂入档档案ID
     *
     * @param applyAndCandMap
     */
    private void updateApplySyncInfo(Map<Long, Map<String, SyncAdjFileLogInfo>> applyAndCandMap) {
        HRBaseServiceHelper applyService = new HRBaseServiceHelper("hcdm_candsetsalappl");
        // Loads only the fields written below, and update then saves these partial objects back.
        DynamicObject[] applyDyns = applyService.query("id,candsetsalperson.candidate,candsetsalperson.syncfilestatus,candsetsalperson.salaryadjfile,modifier,modifytime",
                new QFilter[]{new QFilter("id", "in", applyAndCandMap.keySet())});

        // Needs the request context that run bound to this thread.
        long currUserId = RequestContext.get().getCurrUserId();
        Date currDate = new Date();
        for (DynamicObject applyDyn : applyDyns) {
            long applyId = applyDyn.getLong("id");
            DynamicObjectCollection personList = applyDyn.getDynamicObjectCollection("candsetsalperson");
            if (CollectionUtils.isEmpty(personList)) {
                continue;
            }
            // 标记是否需要修改
            boolean isModify = false;
            // Not null, because the query only returns bills whose ids are keys of this map.
            Map<String, SyncAdjFileLogInfo> candLogMap = applyAndCandMap.get(applyId);
            for (DynamicObject personDyn : personList) {
                String personDynId = personDyn.getString("id");
                SyncAdjFileLogInfo logInfo = candLogMap.get(personDynId);
                if (logInfo == null) {
                    continue;
                }

                if (logInfo.isSuccess()) {
                    // 暂入档成功
                    personDyn.set("syncfilestatus", "1");
                    personDyn.set("salaryadjfile", logInfo.getAdjFileId());
                } else {
                    // 暂入档失败
                    personDyn.set("syncfilestatus", "2");
                }

                isModify = true;
            }

            // Modifier and modify time change only on bills where a row was updated, although
            // update is still called for every loaded bill.
            if (isModify) {
                applyDyn.set("modifier", currUserId);
                applyDyn.set("modifytime", currDate);
            }
        }
        applyService.update(applyDyns);
    }

    /**
     * 解析结果
     *
     * @param dataList
     * @param result
     * @return
     */
    protected List<SyncAdjFileLogInfo> parseResult(List<Map<String, Object>> dataList, Map<String, Object> result) {
        // One log record is built per queued map, whatever the response contains.
        List<SyncAdjFileLogInfo> logInfos = Lists.newArrayListWithExpectedSize(dataList.size());
        if (CollectionUtils.isEmpty(dataList)) {
            return null;
        }

        // 档案结果
        Map<String, Map<String, Object>> fileResultMap = new HashMap<>(0);
        String errorMsg;
        // The top-level message becomes the fallback text for every row that has no usable message
        // of its own.
        if (CollectionUtils.isEmpty(result)) {
            errorMsg = ResManager.loadKDString("接口返回信息为空。", "CandSetSalApplySyncFileTask_2",
                    "swc-hcdm-business", new Object[] {});
        } else {
            errorMsg = (String) result.get("message");
            // The response's "data" is a list of per-file maps. Duplicate unique codes keep the
            // first entry, so toMap does not throw on a collision.
            List<Map<String, Object>> fileMsgMap = (List<Map<String, Object>>) result.get("data");
            if (!CollectionUtils.isEmpty(fileMsgMap)) {
                // 唯一码重复时保留第一条，避免列表出现重复数据
                fileResultMap = fileMsgMap.stream()
                        .collect(Collectors.toMap(obj -> (String) obj.get("uniquecode"), obj -> obj, (existing, replacement) -> existing));
            }
        }

        for (Map<String, Object> data : dataList) {
            String uniqueCode = (String) data.get("uniquecode");
            SyncAdjFileLogInfo logInfo = new SyncAdjFileLogInfo();
            logInfos.add(logInfo);
            logInfo.setApplyBillId((Long) data.get("bussinessid"));
            logInfo.setApplBillNum((String) data.get("billno"));
            Object depEmp = data.get("depemp");
            if (depEmp != null) {
                logInfo.setDepEmpId((Long) depEmp);
            }
            logInfo.setUniqueCode(uniqueCode);
            logInfo.setApplyBillType("candsetsalappl");
            logInfo.setOperation(conf.getSyncOperation());
            // String.valueOf turns a null unique code into the text "null", which then matches
            // only a response entry with that code.
            Map<String, Object> fileMsg = fileResultMap.get(String.valueOf(uniqueCode));
            if (CollectionUtils.isEmpty(fileMsg)) {
                // 档案返回信息为空，直接记录失败
                logInfo.log(false, "500", errorMsg);
                continue;
            }
            boolean fileIsSuccess = (Boolean) fileMsg.get("success");
            if (!fileIsSuccess) {
                // 档案记录失败
                String fileErrorMsg = (String) fileMsg.get("errormsg");
                // An empty per-file error message falls back to the top-level message.
                fileErrorMsg = StringUtils.isEmpty(fileErrorMsg) ? errorMsg : fileErrorMsg;
                logInfo.log(false, "401", fileErrorMsg);
                continue;
            }

            // 档案单据项失败原因
            List<Map<String, Object>> itemMsgList = (List<Map<String, Object>>) fileMsg.get("decadj_data");
            if (!CollectionUtils.isEmpty(itemMsgList)) {
                // Each failed item is logged as code 402, so a file with two failed items records
                // two failures on the same log info.
                for (Map<String, Object> itemMsg : itemMsgList) {
                    fileIsSuccess = (Boolean) itemMsg.get("success");
                    if (!fileIsSuccess) {
                        String fileErrorMsg = (String) itemMsg.get("message");
                        fileErrorMsg = StringUtils.isEmpty(fileErrorMsg) ? errorMsg : fileErrorMsg;
                        logInfo.log(false, "402", fileErrorMsg);
                    }
                }
            }

            // Once any failure was recorded, the file id is not read, so only fully successful
            // rows reach the id check.
            if (!logInfo.isSuccess()) {
                continue;
            }

            // 档案成功，档案id
            Long fileId = (Long) fileMsg.get("salaryfileid");
            // A missing id or an id of 0 counts as failure 401 even when the file reported
            // success.
            if (fileId == null || fileId == 0L) {
                String fileErrorMsg = ResManager.loadKDString("档案id未返回。", "CandSetSalApplySyncFileTask_3",
                        "swc-hcdm-business", new Object[] {});
                logInfo.log(false, "401", fileErrorMsg);
                continue;
            }
            // This id is what updateApplySyncInfo writes into the row's salary adjustment file
            // field.
            logInfo.setAdjFileId(fileId);
        }
        return logInfos;
    }

    /**
     * 字段扩展点
     *
     * @param paraMap
     */
    private void addSyncFieldsExtPoint(Map<String, Object> paraMap, DynamicObject applyDyn, DynamicObject personDyn) {
        // The event wraps the queued map itself, so fields an extension adds land in the data sent
        // to the save helper.
        AddSyncFieldsEvent paramEvent = new AddSyncFieldsEvent(paraMap, applyDyn, personDyn);
        // 获取扩展点
        ICandSetSalApplySyncFileExtPlugin extPlugin = new CandSetSalApplySyncFileExtPlugin();
        // A new proxy is built for every candidate row, with the built-in plugin passed as the
        // default target for this extension point.
        HRPluginProxy<ICandSetSalApplySyncFileExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(extPlugin, ICandSetSalApplySyncFileExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.candsetsalapply.ICandSetSalApplySyncFileExtPlugin#addSyncFields", null);
        // 调用扩展点
        hrPluginProxy.callReplaceIfPresent(proxy -> {
            proxy.addSyncFields(paramEvent);
            return null;
        });
    }
}
