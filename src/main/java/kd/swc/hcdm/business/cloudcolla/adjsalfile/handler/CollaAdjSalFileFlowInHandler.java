/*
 * Handles the inflow side of a salary adjustment collaboration: it fills the incoming file from
 * task-center data, optionally closes out the file tied to the matching outflow task, and then
 * creates the incoming file through AdjSalFileCollaHelper.createAdjSalFile. The outflow task is
 * found by passing this task's msgSubId with type "2" to getTaskCenterMap. The outflow file's
 * status decides the outcome: A or B aborts, D is queued under "DO_NOTHING", and other statuses
 * are queued under "DISABLE" with the flow-out end date. When that date is empty and the change
 * event id is 1050, the file instead becomes a warning plus a "DO_NOTHING" entry. In the update
 * path, an existing file of the same employee goes to dealWithSameEmpFile instead.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile.handler;

import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.cloudcolla.adjsalfile.AdjSalFileCollaHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>定调薪档案协作流入处理器
 */
public class CollaAdjSalFileFlowInHandler implements ICollaAdjSalFileHandler {

    private static final Log log = LogFactory.getLog(CollaAdjSalFileFlowOutHandler.class);

    /**
     * Holder idiom: the single instance is created lazily and exactly once when getInstance first
     * touches Load.
     */
    private static class Load {
        private static final CollaAdjSalFileFlowInHandler INSTANCE = new CollaAdjSalFileFlowInHandler();
    }

    public static final CollaAdjSalFileFlowInHandler getInstance() {
        return Load.INSTANCE;
    }

    /**
     * Only adjSalFile, commonParams and ruleEngineData are read. The result map is new per call
     * and may gain keys from dealWithFlowOutFile and from the helper calls.
     */
    @Override
    public Map<String, List<DynamicObject>> assembleData(DynamicObject adjSalFile,
                                                         Map<String, List<DynamicObject>> fieldMapResult,
                                                         Map<String, Object> fieldRuleResult,
                                                         Map<String, List<DynamicObject>> assembleSaveData,
                                                         Map<String, Object> commonParams,
                                                         Map<String, Object> ruleEngineData) {
        // 获取协作任务中心的数据, 根据任务中心获取档案数据
        Map<String, Object> taskCenterMap = AdjSalFileCollaHelper.getTaskCenterMap(commonParams, null, "hcdm", null);
        // Null and empty both abort, because the fill and every outflow lookup depend on this map.
        if (taskCenterMap == null || taskCenterMap.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("协作任务中心不存在，请联系管理员。", "CollaAdjSalFileFlowInHandler_0", "swc-hcdm-business"));
        }
        // Logs the full task-center map so the values used for the later lookups can be traced.
        log.info("[colla]CollaAdjSalFileFlowInHandler assembleData taskCenterMap is {}",taskCenterMap);
        // 用任务中心数据补充流入档案
        AdjSalFileCollaHelper.fillAdjSalFile(adjSalFile, taskCenterMap);
        // The expected size 1 is only a sizing hint; the map grows as "DISABLE", "DO_NOTHING" or
        // helper-added keys appear.
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(1);
        // 是否纳入新档案
        Boolean isAddFile = MapUtils.getBoolean(ruleEngineData, "hcdm_adjfileinfo_isinputnewfile", Boolean.FALSE);
        // A missing flag defaults to FALSE, so the update path is the fallback.
        if(isAddFile){
            dealWithAddFile(adjSalFile, taskCenterMap, commonParams, ruleEngineData, result);
        } else {
            dealWithUpdateFile(adjSalFile, taskCenterMap, commonParams, ruleEngineData, result);
        }
        log.info("[colla]CollaAdjSalFileFlowInHandler assembleData end, AdjSalFile is {}", adjSalFile);
        return result;
    }

    /**
     * 处理新增档案
     * @param adjSalFile 流入的档案
     * @param taskCenterMap 协作任务中心的数据
     * @param commonParams 通用参数
     * @param ruleEngineData 规则引擎中的数据
     * @param result 处理结果
     */
    private void dealWithAddFile(DynamicObject adjSalFile,
                                 Map<String, Object> taskCenterMap,
                                 Map<String, Object> commonParams,
                                 Map<String, Object> ruleEngineData,
                                 Map<String, List<DynamicObject>> result) {
        // 对流出的档案改变状态
        dealWithFlowOutFile(taskCenterMap, commonParams, ruleEngineData, result);
        // Runs only after dealWithFlowOutFile returns normally; any status or date error there
        // prevents creation.
        AdjSalFileCollaHelper.createAdjSalFile(adjSalFile, taskCenterMap, commonParams, result);
    }

    /**
     * 处理更新档案
     * @param adjSalFile 流入的档案
     * @param taskCenterMap 协作任务中心的数据
     * @param commonParams 通用参数
     * @param ruleEngineData 规则引擎中的数据
     * @param result 处理结果
     */
    private void dealWithUpdateFile(DynamicObject adjSalFile,
                                    Map<String, Object> taskCenterMap,
                                    Map<String, Object> commonParams,
                                    Map<String, Object> ruleEngineData,
                                    Map<String, List<DynamicObject>> result) {
        // 获取同一人员的所有档案
        DynamicObject[] sameEmpFileArr = AdjSalFileCollaHelper.getSameEmployeeFiles(adjSalFile, taskCenterMap);
        // 无同一人员档案时处理流出档案并新建档案，否则多份档案时先过滤失效档案，再处理第一份
        if (SWCArrayUtils.isEmpty(sameEmpFileArr)) {
            // 无同一人员档案
            dealWithFlowOutFile(taskCenterMap, commonParams, ruleEngineData, result);
            // Same sequence as the add path: close out the outflow file first, then create the
            // incoming file.
            AdjSalFileCollaHelper.createAdjSalFile(adjSalFile, taskCenterMap, commonParams, result);
        } else {
            // Filtering happens only for two or more files; a single file is used unchecked, and
            // only element 0 is processed.
            if (sameEmpFileArr.length > 1) {
                sameEmpFileArr = AdjSalFileCollaHelper.filterLoseEffectFile(sameEmpFileArr, taskCenterMap);
            }
            DynamicObject sameEmpFile = sameEmpFileArr[0];
            AdjSalFileCollaHelper.dealWithSameEmpFile(sameEmpFile, adjSalFile, taskCenterMap, commonParams, result);
        }
    }

    /**
     * 处理流出档案
     * @param taskCenterMap 协作任务中心的数据
     * @param commonParams 通用参数
     * @param ruleEngineData 规则引擎中的数据
     * @param result 处理结果
     */
    private void dealWithFlowOutFile(Map<String, Object> taskCenterMap,
                                     Map<String, Object> commonParams,
                                     Map<String, Object> ruleEngineData,
                                     Map<String, List<DynamicObject>> result) {
        // This task's msgSubId is the key used to fetch the related task of type "2", whose file
        // is the one flowing out.
        Long orgMsgRecvCenterId = MapUtils.getLong(taskCenterMap, "msgSubId");
        Map<String, Object> outTaskCenterMap = AdjSalFileCollaHelper.getTaskCenterMap(commonParams, "2", "hcdm", orgMsgRecvCenterId);
        // Without a linked outflow task there is nothing to close, and the caller still creates
        // the incoming file.
        if (CollectionUtils.isEmpty(outTaskCenterMap)) {
            log.info("[colla]CollaAdjSalFileFlowInHandler getOutTaskFileByInputTask outTaskCenterMap == null.");
            return;
        }
        // 根据接口传入的任务中心找它关联的流出的档案
        DynamicObject flowOutFile = AdjSalFileCollaHelper.getFileByTask(outTaskCenterMap, commonParams, false);
        // 原任务中的档案如果为空直接返回
        if (SWCObjectUtils.isEmpty(flowOutFile)) {
            // The outflow task exists but has no file, so there is nothing to disable.
            return;
        }
        // 该人员信息
        DynamicObject person = AdjSalFileCollaHelper.getPersonById(commonParams, MapUtils.getLong(outTaskCenterMap, "personId"));
        // 源流出的岗位员工信息
        DynamicObject depEmp = AdjSalFileCollaHelper.getDepEmpById(commonParams, MapUtils.getLong(outTaskCenterMap, "depEmpId"));
        String personName = null;
        String personNumber = null;
        if (!SWCObjectUtils.isEmpty(person)) {
            personName = person.getString("name");
            personNumber = person.getString("number");
        }
        // The position number comes from the lookup, or from the outflow file's own depemp.number
        // when the lookup is empty; it is used only in messages.
        String depEmpNum = SWCObjectUtils.isEmpty(depEmp) ? flowOutFile.getString("depemp.number") : depEmp.getString("number");
        String status = flowOutFile.getString("status");
        // Status A or B aborts the collaboration with the not-audited message, so no incoming file
        // is created either.
        if (StringUtils.equals(status, "A") || StringUtils.equals(status, "B")) {
            log.info("[colla]CollaAdjSalFileFlowInHandler dealWithFlowOutFile end, AdjSalFile status is SAVE/SUBMIT ...");
            throw new KDBizException(ResManager.loadKDString("{0}({1})的定调薪档案({2})未审核，无法进行协作。", "AdjSalFileCollaHelper_4", "swc-hcdm-business",
                    new Object[]{personName, personNumber, flowOutFile.getString("number")}));
        } else if(StringUtils.equals(status, "D")) {
            // Status D is recorded under "DO_NOTHING" so the caller can see the file without
            // changing it.
            List<DynamicObject> dynamicObjects = result.computeIfAbsent("DO_NOTHING", item -> new ArrayList<>(10));
            dynamicObjects.add(flowOutFile);
            return;
        } else {

            // All statuses other than A, B and D reach this point and need the flow-out end date
            // from the rule engine; an unparsable value throws a KDBizException wrapping the
            // ParseException.
            String flowOutBsledString = MapUtils.getString(ruleEngineData, "hcdm_adjfileinfo_flowoutbsled");
            Date flowOutBsled = null;
            if (!SWCStringUtils.isEmpty(flowOutBsledString)) {
                try {
                    flowOutBsled = SWCDateTimeUtils.parseDate(flowOutBsledString);
                } catch (ParseException ex) {
                    log.info("[colla] parse date error, date = {}", flowOutBsledString);
                    throw new KDBizException(ex, new ErrorCode("dealSameEmployeeFile", ex.getMessage()));
                }
            }
            // With a date, the outflow file ends on it and is queued under "DISABLE".
            if (null != flowOutBsled) {
                flowOutFile.set("bsled", flowOutBsled);
                List<DynamicObject> dynamicObjects = result.computeIfAbsent("DISABLE", item -> new ArrayList<>(10));
                dynamicObjects.add(flowOutFile);
            } else {
                // Without a date, only change event 1050 is tolerated; every other event id aborts
                // with the empty-end-date message.
                Long chgEventId = AdjSalFileCollaHelper.getChgEvent(commonParams);
                log.info("[colla]CollaAdjSalFileFlowInHandler dealWithFlowOutFile chgEventId{}",chgEventId);
                if(chgEventId != 1050){
                    throw new KDBizException(ResManager.loadKDString("“变动前档案失效日期”为空，{0}({1})的岗位({2}）的档案{3}失效失败，无法进行协作。",
                            "CollaAdjSalFileFlowOutHandler_2", "swc-hcdm-business", new Object[]{personName, personNumber, depEmpNum,
                                    flowOutFile.getString("number")}));
                }else {
                    // The execute context comes from commonParams under "executeInfo"; appending
                    // to its warning list reports the skipped file without stopping the
                    // collaboration.
                    CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext) commonParams.get("executeInfo");
                    executeInfo.getWarnMsgs().add(ResManager.loadKDString("“变动前档案失效日期”为空，{0}({1})的岗位({2}）的档案{3}不处理。",
                            "CollaAdjSalFileFlowInHandler_6", "swc-hcdm-business", new Object[]{personName, personNumber, depEmpNum,
                                    flowOutFile.getString("number")}));
                    // The skipped outflow file is queued under "DO_NOTHING", and the incoming file
                    // is still created by the caller.
                    List<DynamicObject> dynamicObjects = result.computeIfAbsent("DO_NOTHING", item -> new ArrayList<>(10));
                    dynamicObjects.add(flowOutFile);
                    return;
                }

            }
        }
    }
}
