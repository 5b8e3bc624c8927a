/*
 * Sorts the salary adjustment file tied to a collaboration task into an action bucket, without
 * saving anything itself. The single shared handler first resolves the task-center record and
 * finds the file linked to that task. It looks up the person and post records only to fill
 * messages. The file's status and the change event then choose the outcome: an error for status A
 * or B, a warning plus DO_NOTHING for status D, a DISABLE entry with an end date from the
 * rule-engine data for events 1030 and 1070, and DO_NOTHING otherwise.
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
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class CollaAdjSalFileFlowOutHandler implements ICollaAdjSalFileHandler {

    private static final Log log = LogFactory.getLog(CollaAdjSalFileFlowOutHandler.class);

    /**
     * Holder idiom: the JVM builds INSTANCE once, when getInstance first touches this class, and
     * class initialisation makes that thread-safe.
     */
    private static class Load {
        private static final CollaAdjSalFileFlowOutHandler INSTANCE = new CollaAdjSalFileFlowOutHandler();
    }

    /**
     * getInstance.
     *
     * @return CollaAdjSalFileFlowOutHandler
     */
    public static CollaAdjSalFileFlowOutHandler getInstance() {
        return Load.INSTANCE;
    }

    @Override
    public Map<String, List<DynamicObject>> assembleData(DynamicObject adjSalFile,
                                                         Map<String, List<DynamicObject>> fieldMapResult,
                                                         Map<String, Object> fieldRuleResult,
                                                         Map<String, List<DynamicObject>> assembleSaveData,
                                                         Map<String, Object> commonParams,
                                                         Map<String, Object> ruleEngineData) {
        log.info("[colla]CollaAdjSalFileFlowOutHandler assembleData start...");
        String entityId = "hcdm";
        // The task-center map supplies personId and depEmpId below. A null or empty map stops the
        // whole assembly with a business error.
        Map<String, Object> taskCenterMap = AdjSalFileCollaHelper.getTaskCenterMap(commonParams, null, entityId, null);
        if (taskCenterMap == null || taskCenterMap.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("协作任务中心不存在，请联系管理员。", "CollaAdjSalFileFlowOutHandler_0", "swc-hcdm-business", new Object[0]));
        }
        // Keys are action names (DISABLE or DO_NOTHING) mapped to the files they apply to; 16 is
        // only a sizing hint.
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);

        // 获取需要处理的档案
        DynamicObject existAdjSalFile = AdjSalFileCollaHelper.getFileByTask(taskCenterMap, commonParams, true);
        // When no file is linked to the task, the method returns an empty map, so there is nothing
        // to act on.
        if (existAdjSalFile == null) {
            log.info("[colla]CollaAdjSalFileFlowOutHandler assembleData existAdjSalFile is null...");
            return result;
        }

        // 获取在职任职/员工对象
        DynamicObject person = AdjSalFileCollaHelper.getPersonById(commonParams,
                MapUtils.getLong(taskCenterMap, "personId"));
        DynamicObject depEmp = AdjSalFileCollaHelper.getDepEmpById(commonParams, MapUtils.getLong(taskCenterMap, "depEmpId"));
        // Person and post may be absent; their name and number slots in the messages then stay
        // null.
        String personName = null;
        String personNumber = null;
        if (!SWCObjectUtils.isEmpty(person)) {
            personName = person.getString("name");
            personNumber = person.getString("number");
        }
        String depEmpNum = SWCObjectUtils.isEmpty(depEmp) ? null : depEmp.getString("number");

        String status = existAdjSalFile.getString("status");
        // Status A or B (logged as save/submit) aborts the collaboration with an error naming the
        // person and the file number.
        if (StringUtils.equals(status, "A")
                || StringUtils.equals(status, "B")) {
            log.info("[colla]CollaAdjSalFileFlowOutHandler assembleData end, AdjSalFile status is SAVE/SUBMIT ...");
            throw new KDBizException(ResManager.loadKDString("{0}({1})的定调薪档案({2})未审核，无法进行协作。", "AdjSalFileCollaHelper_4", "swc-hcdm-business", new Object[]{
                    personName, personNumber, existAdjSalFile.getString("number")
            }));
        } else if (StringUtils.equals(status, "D")) {
            log.info("[colla]CollaAdjSalFileFlowOutHandler assembleData end, AdjSalFile status is LOSEEFFECT ...");
            // commonParams must carry a CollaRuleExecuteContext under executeInfo. The warning is
            // collected there, and the file is still returned under DO_NOTHING.
            CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext) commonParams.get("executeInfo");
            executeInfo.getWarnMsgs().add(ResManager.loadKDString("{0}({1})的岗位({2})所在的档案{3}已失效。", "AdjSalFileCollaHelper_5", "swc-hcdm-business", new Object[]{
                    personName, personNumber, depEmpNum, existAdjSalFile.getString("number")
            }));
            List<DynamicObject> dynamicObjects = result.computeIfAbsent("DO_NOTHING", (item) -> new ArrayList<>(10));
            dynamicObjects.add(existAdjSalFile);
            return result;
        } else {
            Long chgEventId = AdjSalFileCollaHelper.getChgEvent(commonParams);
            log.info("[colla]CollaAdjSalFileFlowOutHandler assembleData chgEventId{}", chgEventId);
            // 走向调出流，判断是否为标准流转
            if (chgEventId == 1030L || chgEventId == 1070L) {
                String flowOutBsledString = MapUtils.getString(ruleEngineData, "hcdm_adjfileinfo_flowoutbsled");
                Date flowOutBled = null;
                // An absent or empty rule-engine value skips parsing and reaches the null check,
                // so both cases end in the missing-date error. An unparsable value becomes a
                // business error that wraps the ParseException.
                if (!SWCStringUtils.isEmpty(flowOutBsledString)) {
                    try {
                        flowOutBled = SWCDateTimeUtils.parseDate(flowOutBsledString);
                    } catch (ParseException ex) {
                        log.info("[colla] parse date error, date = {}", flowOutBsledString);
                        throw new KDBizException(ex, new ErrorCode("dealSameEmployeeFile", ex.getMessage()), new Object[0]);
                    }
                }

                // 变动前结束日期 必填校验
                if (flowOutBled == null) {
                    throw new KDBizException(ResManager.loadKDString("“变动前档案失效日期”为空，{0}({1})的岗位({2}）的档案{3}失效失败，无法进行协作。",
                            "CollaAdjSalFileFlowOutHandler_2", "swc-hcdm-business",
                            new Object[]{personName, personNumber, depEmpNum, existAdjSalFile.getString("number")}));
                }

                // The parsed date is set on the file object itself, so the DISABLE entry carries
                // the new bsled.
                existAdjSalFile.set("bsled", flowOutBled);
                List<DynamicObject> dynamicObjects = result.computeIfAbsent("DISABLE", (item) -> new ArrayList<>(10));
                dynamicObjects.add(existAdjSalFile);
            } else {
                List<DynamicObject> dynamicObjects = result.computeIfAbsent("DO_NOTHING", (item) -> new ArrayList<>(10));
                dynamicObjects.add(existAdjSalFile);
            }
        }

        log.info("[colla]CollaAdjSalFileFlowOutHandler assembleData end...");
        return result;
    }

}
