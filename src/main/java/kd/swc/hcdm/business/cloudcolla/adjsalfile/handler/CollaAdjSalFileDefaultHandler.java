/*
 * Builds the save plan for an incoming salary adjustment file in a collaboration task, returning a
 * map from action key to files: "DISABLE" for an existing file given a new end date (bsled) and
 * "NEW" for the incoming file. It loads the task-center data, fills the incoming file from it,
 * then branches on the rule-engine flag hcdm_adjfileinfo_isinputnewfile. The update branch hands
 * an existing file of the same employee to AdjSalFileCollaHelper.dealWithSameEmpFile. Otherwise
 * the file already linked to the task is checked by status and, for status C, disabled before the
 * incoming file is added as new. Callers obtain the single shared instance through getInstance.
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
import kd.swc.hcdm.business.cloudcolla.adjsalfile.AdjSalFileCollaHelper;
import kd.swc.hsbp.business.cloudcolla.CloudCollaContextHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p> 默认的协作的转调处理器
 */
public class CollaAdjSalFileDefaultHandler implements ICollaAdjSalFileHandler {

    /**
     * Shared by every call; the handler keeps no other state, so the single instance can serve
     * concurrent calls as far as this class is concerned.
     */
    private static final Log log = LogFactory.getLog(CollaAdjSalFileDefaultHandler.class);

    /**
     * Holder idiom: the JVM initializes Load only on the first getInstance call, so the instance
     * is created lazily and exactly once through class initialization.
     */
    private static class Load {
        private static final CollaAdjSalFileDefaultHandler INSTANCE = new CollaAdjSalFileDefaultHandler();
    }

    public static CollaAdjSalFileDefaultHandler getInstance() {
        return Load.INSTANCE;
    }

    /**
     * Only adjSalFile, commonParams and ruleEngineData are read; fieldMapResult, fieldRuleResult
     * and assembleSaveData are ignored here. A new result map is built on each call, and any
     * failure is raised as KDBizException.
     */
    @Override
    public Map<String, List<DynamicObject>> assembleData(DynamicObject adjSalFile,
                                                         Map<String, List<DynamicObject>> fieldMapResult,
                                                         Map<String, Object> fieldRuleResult,
                                                         Map<String, List<DynamicObject>> assembleSaveData,
                                                         Map<String, Object> commonParams,
                                                         Map<String, Object> ruleEngineData) {
        log.info("[colla]CollaAdjSalFileDefaultHandler assembleData start...");
        // 获取协作任务中心的数据
        Map<String, Object> taskCenterMap = AdjSalFileCollaHelper.getTaskCenterMap(commonParams, null, "hcdm", null);
        // Checked before filling because fillAdjSalFile and every later lookup read this map; both
        // null and empty abort the whole assembly.
        if (taskCenterMap == null || taskCenterMap.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("协作任务中心不存在，请联系管理员。", "CollaAdjSalFileFlowOutHandler_0", "swc-hcdm-business"));
        }
        // Mutates adjSalFile in place before branching, so both branches and the returned "NEW"
        // entry see the filled values.
        AdjSalFileCollaHelper.fillAdjSalFile(adjSalFile, taskCenterMap);
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        // 是否纳入新档案
        Boolean isAddFile = MapUtils.getBoolean(ruleEngineData, "hcdm_adjfileinfo_isinputnewfile", Boolean.FALSE);
        // A missing key yields the FALSE default, so the update path is the fallback.
        if (isAddFile) {
            dealWithAddFile(adjSalFile, taskCenterMap, commonParams, ruleEngineData, result);
        } else {
            dealWithUpdateFile(adjSalFile, taskCenterMap, commonParams, ruleEngineData, result);
        }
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
        // 同一岗位员工
        dealWithSameDepEmpFile(adjSalFile, taskCenterMap, commonParams, ruleEngineData, result);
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
        // 无同一人员档案时按同一岗位员工处理，否则多份档案时先过滤失效档案，再处理第一份
        if (SWCArrayUtils.isEmpty(sameEmpFileArr)) {
            // With no file for the same employee, the update path behaves exactly like the add
            // path.
            dealWithSameDepEmpFile(adjSalFile, taskCenterMap, commonParams, ruleEngineData, result);
        } else {
            // The filter runs only for two or more files; a single file is used as is, without any
            // validity check.
            if (sameEmpFileArr.length > 1) {
                sameEmpFileArr = AdjSalFileCollaHelper.filterLoseEffectFile(sameEmpFileArr, taskCenterMap);
            }
            // Only the first element is used; the rest of the array is not processed.
            DynamicObject sameEmpFile = sameEmpFileArr[0];
            AdjSalFileCollaHelper.dealWithSameEmpFile(sameEmpFile, adjSalFile, taskCenterMap, commonParams, result);
        }
    }

    /**
     * 处理相同岗位员工档案
     *
     * @param adjSalFile 流入的档案
     * @param taskCenterMap 协作任务中心的数据
     * @param commonParams 通用参数
     * @param ruleEngineData 规则引擎中的数据
     * @param result 处理结果
     */
    private void dealWithSameDepEmpFile(DynamicObject adjSalFile,
                                        Map<String, Object> taskCenterMap,
                                        Map<String, Object> commonParams,
                                        Map<String, Object> ruleEngineData,
                                        Map<String, List<DynamicObject>> result) {
        // 根据任务获取已存在的档案
        DynamicObject existsAdjSalFile = AdjSalFileCollaHelper.getFileByTask(taskCenterMap, commonParams, false);
        // When no file is linked to the task, the status checks are skipped, but the possibly
        // empty existsAdjSalFile is still passed to parseAndSetCustomizeResultOnlyExistData below.
        if (!SWCObjectUtils.isEmpty(existsAdjSalFile)) {
            // Person data is used only for message text; if the lookup finds nothing, name and
            // number stay null in the message.
            DynamicObject person = AdjSalFileCollaHelper.getPersonById(commonParams, MapUtils.getLong(taskCenterMap, "personId"));
            String personName = null;
            String personNumber = null;
            if (!SWCObjectUtils.isEmpty(person)) {
                personName = person.getString("name");
                personNumber = person.getString("number");
            }
            String status = existsAdjSalFile.getString("status");
            log.info("[colla]CollaAdjSalFileFlowInHandler dealWithSameDepEmpFile, AdjSalFile status is {}", status);
            // Status A or B aborts the whole collaboration with the not-audited message. Status C
            // goes on to disable the existing file, and any other status leaves it untouched while
            // the incoming file is still added as new.
            if (StringUtils.equals(status, "A") || StringUtils.equals(status, "B")) {
                throw new KDBizException(ResManager.loadKDString("{0}({1})的定调薪档案({2})未审核，无法进行协作。", "AdjSalFileCollaHelper_4", "swc-hcdm-business",
                        new Object[]{personName, personNumber, existsAdjSalFile.getString("number")}));
            } else if (StringUtils.equals(status, "C")) {
                // 岗位员工编号
                DynamicObject depEmp = AdjSalFileCollaHelper.getDepEmpById(commonParams, MapUtils.getLong(taskCenterMap, "depEmpId"));
                String depEmpNum = SWCObjectUtils.isEmpty(depEmp) ? null : depEmp.getString("number");
                // A missing or empty value leaves flowOutBsled null and leads to the error below;
                // an unparsable value is wrapped in a KDBizException whose ErrorCode carries the
                // parse message.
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
                // For status C, an end date is required; without one, nothing is disabled and the
                // collaboration fails.
                if (null == flowOutBsled) {
                    throw new KDBizException(ResManager.loadKDString("“变动前档案失效日期”为空，{0}({1})的岗位({2}）的档案{3}失效失败，无法进行协作。",
                            "CollaAdjSalFileFlowOutHandler_2", "swc-hcdm-business", new Object[]{personName, personNumber,  depEmpNum,
                                    existsAdjSalFile.getString("number")}));
                } else {
                    // The existing file ends on the flow-out date and is queued under "DISABLE";
                    // the list is created on first use.
                    existsAdjSalFile.set("bsled", flowOutBsled);
                    List<DynamicObject> dynamicObjects = result.computeIfAbsent("DISABLE", item -> new ArrayList<>(10));
                    dynamicObjects.add(existsAdjSalFile);

                }
            }
        }
        // 解析并设置自定义结果后，将流入的档案作为新档案
        CloudCollaContextHelper contextHelper = CloudCollaContextHelper.getInstance();
        // Runs on every path that did not throw, whether or not an existing file was found.
        contextHelper.parseAndSetCustomizeResultOnlyExistData(adjSalFile, commonParams, existsAdjSalFile);
        // The incoming file is always queued under "NEW", after any "DISABLE" entry has been
        // added.
        List<DynamicObject> dynamicObjects = result.computeIfAbsent("NEW", item -> new ArrayList<>(10));
        dynamicObjects.add(adjSalFile);
    }

}
