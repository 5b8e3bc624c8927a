/*
 * Runs the cloud-collaboration execute step for salary adjustment file base info in two calls on
 * one instance. afterAssembleData takes the first inflow record and builds type-keyed record lists
 * with a handler chosen by flowType. It keeps those lists, the task center id, the execution
 * context and the trigger id in fields, which execute needs, so execute must come later on the
 * same instance. execute disables records first and saves second, and stops at the first phase
 * that returns messages. Only when both phases pass does it write per-record outcomes into the
 * context result. The parse methods turn service result maps into error lists, where an empty list
 * means success.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.cloudcolla.adjsalfile.handler.CollaAdjSalFileHandlerFactory;
import kd.swc.hcdm.business.cloudcolla.adjsalfile.handler.ICollaAdjSalFileHandler;
import kd.swc.hcdm.business.salaryadjfile.AdjFileInfoServiceHelper;
import kd.swc.hsbp.business.cloudcolla.CloudCollaContextHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.AbstractCloudCollaExecutePlugin;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 调薪档案基础信息 云协同执行插件类.
 */
public class AdjSalFileCloudCollaExecutePlugin implements AbstractCloudCollaExecutePlugin {

    /**
     * 日志.
     */
    private static final Log log = LogFactory.getLog(AdjSalFileCloudCollaExecutePlugin.class);
    /**
     * Maps the keys "NEW", "CHANGE", "DISABLE" and "DO_NOTHING" to the records for that action; it
     * is set only by afterAssembleData.
     */
    private Map<String, List<DynamicObject>> dataList;
    /**
     * Both ids stay 0 until afterAssembleData sets them; with the default, loseEffectFile sends
     * the source "8&0".
     */
    private Long taskCenterId = 0L;
    private CollaRuleExecuteContext executeInfo;
    private Long currentTriggerId = 0L;

    /**
     * Always returns null; all of its effect is stored in the fields that execute reads later.
     */
    @Override
    public List<String> afterAssembleData(Map<String, List<DynamicObject>> fieldMapResult, Map<String, Object> fieldRuleResult, Map<String, List<DynamicObject>> assembleSaveData, Map<String, Object> commonParams, Map<String, Object> ruleEngineData, String currentTriggerObjectName) {
        log.info("[colla]AdjSalFileCloudCollaExecutePlugin afterAssembleData start...");
        log.info("[colla]AdjSalFileCloudCollaExecutePlugin afterAssembleData ruleEngineData{}", ruleEngineData);
        executeInfo = (CollaRuleExecuteContext) commonParams.get("executeInfo");
        currentTriggerId = MapUtils.getLong(commonParams, "currentTriggerId", 0L);

        // These early returns come after executeInfo and currentTriggerId are set but before
        // dataList is, so dataList keeps any earlier value or stays null.
        if (CollectionUtils.isEmpty(fieldRuleResult)) {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin afterAssembleData fieldRuleResult is empty.");
            return null;
        }
        // 获取流入数据
        List<DynamicObject> datas = (List<DynamicObject>) fieldRuleResult.getOrDefault(currentTriggerObjectName, new ArrayList<>(0));
        if (CollectionUtils.isEmpty(datas)) {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin afterAssembleData datas is empty.");
            return null;
        }
        // Only the first inflow record is processed, and any further records in the list are
        // ignored.
        DynamicObject file = datas.get(0);
        String flowType = (String) commonParams.get("flowType");
        ICollaAdjSalFileHandler handler = CollaAdjSalFileHandlerFactory.create(flowType);
        CloudCollaContextHelper contextHelper = CloudCollaContextHelper.getInstance();
        // 解析流出数据到云协作上下文
        contextHelper.parseAndSetCustomizeResultOnlyFlowOutData(file, commonParams);
        dataList = handler.assembleData(file, fieldMapResult, fieldRuleResult, assembleSaveData, commonParams, ruleEngineData);
        taskCenterId = AdjSalFileCollaHelper.getTaskCenterId(commonParams);
        log.info("[colla]AdjSalFileCloudCollaExecutePlugin afterAssembleData end...");
        return null;
    }

    /**
     * Returns null or an empty list when nothing fails; otherwise it returns the messages from the
     * first failing phase.
     */
    @Override
    public List<String> execute(List<DynamicObject> executeData, Map<String, Object> ruleEngineData) {
        if (CollectionUtils.isEmpty(dataList)) {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin execute saveType is empty.");
            return null;
        }
        SWCDataServiceHelper triggerHelper = new SWCDataServiceHelper("hsbs_triggercolla");
        // The trigger record is loaded only to be passed on to the save parameters.
        DynamicObject trigger = triggerHelper.queryOne(currentTriggerId);
        List<String> msg = null;
        // 需要失效的数据
        List<DynamicObject> waitDisableFiles = new ArrayList<>(10);
        // 需要保存的数据
        List<DynamicObject> waitSaveFiles = new ArrayList<>(10);
        for (Map.Entry<String, List<DynamicObject>> entry : dataList.entrySet()) {
            String type = entry.getKey();
            List<DynamicObject> files = entry.getValue();
            if (CollectionUtils.isEmpty(files)) {
                continue;
            }
            // "DO_NOTHING" and unknown keys are not sent to either service, but writeBackResult
            // still reports "DO_NOTHING" records.
            switch (type) {
                case "DISABLE":
                    waitDisableFiles.addAll(files);
                    break;
                case "NEW":
                case "CHANGE":
                    waitSaveFiles.addAll(files);
                    break;
                default:
                    break;
            }
        }
        // Disabling runs before saving, so a disable failure returns before any record is saved.
        if (!CollectionUtils.isEmpty(waitDisableFiles)) {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin execute loseEffectFile...");
            msg = loseEffectFile(waitDisableFiles, taskCenterId);
            if (!CollectionUtils.isEmpty(msg)) {
                return msg;
            }
        }
        if (!CollectionUtils.isEmpty(waitSaveFiles)) {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin execute saveFile...");
            msg = saveFile(waitSaveFiles, ruleEngineData, taskCenterId, trigger);
            if (!CollectionUtils.isEmpty(msg)) {
                return msg;
            }
        }
        // Reached only when both phases returned no messages, so outcomes are written back only
        // after a fully successful run.
        writeBackResult(dataList);
        return msg;
    }

    /**
     * Builds one result entry per distinct record id and action type, and stores the whole list in
     * the shared execution context.
     */
    private void writeBackResult(Map<String, List<DynamicObject>> dataList) {
        List<Map<String, Object>> tempList = new ArrayList<>(10);
        dataList.forEach((type, list) -> {
            // Ids are gathered into a set, so records that share an id collapse into one entry;
            // for example, two "NEW" records that both still have id 0 give a single entry.
            Set<Long> idSet = list.stream().map(item -> item.getLong("id")).collect(Collectors.toSet());
            switch (type) {
                case "NEW":
                    tempList.addAll(processTempMap(idSet, "NEW"));
                    break;
                case "CHANGE":
                    tempList.addAll(processTempMap(idSet, "CHANGE"));
                    break;
                case "DISABLE":
                    tempList.addAll(processTempMap(idSet, "DISABLE"));
                    break;
                case "DO_NOTHING":
                    tempList.addAll(processTempMap(idSet, "DO_NOTHING"));
                    break;
                default:
                    break;
            }
        });
        // Replaces any earlier list under this key; executeInfo must have been set by
        // afterAssembleData.
        executeInfo.getResult().put("hcdm_adjfileinfo", tempList);
    }

    private List<Map<String, Object>> processTempMap(Set<Long> datas, String type) {
        if (CollectionUtils.isEmpty(datas)) {
            return Collections.emptyList();
        }
        return datas.stream().map(item -> {
            // For example, id 101 with type "NEW" becomes {entityNumber=hcdm_adjfileinfo,
            // type=NEW, dataId=101}.
            Map<String, Object> temp = ImmutableMap.of("entityNumber", "hcdm_adjfileinfo",
                    "type", type, "dataId", item);
            return temp;
        }).collect(Collectors.toList());
    }

    /**
     * 保存调薪档案基础信息
     *
     * @param files      调薪档案基础信息
     * @param taskCenterId   任务中心ID
     *
     * @return 错误信息
     */
    private List<String> saveFile(List<DynamicObject> files, Map<String, Object> ruleEngineData,
                                  Long taskCenterId, DynamicObject trigger) {
        // Starts empty and is handed first to transToSaveParaMap and then to parseSaveResult,
        // which looks records up in it by uniquecode.
        Map<String, DynamicObject> uniqueCodeObjectMap = new HashMap<>(16);
        List<Map<String, Object>> para = AdjSalFileCollaHelper.transToSaveParaMap(files, ruleEngineData,
                taskCenterId, trigger, uniqueCodeObjectMap);
        Map<String, Object> result = null;
        try {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin saveFile para{}", para);
            AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
            result = helper.saveAdjFile(para);
        } catch (Exception e) {
            log.error("[colla]AdjSalFileCloudCollaExecutePlugin saveFile error : ", e);
            // A thrown exception is turned into a failed result whose message is the exception
            // text, so the caller sees it as an error message.
            result = Maps.newLinkedHashMapWithExpectedSize(2);
            result.put("success", Boolean.FALSE);
            result.put("message", e.toString());
        }
        log.info("[colla]AdjSalFileCloudCollaExecutePlugin saveFile result{}", result);
        return parseSaveResult(para, result, uniqueCodeObjectMap);
    }

    /**
     * 失效调薪档案基础信息
     *
     * @param files      调薪档案基础信息
     * @param taskCenterId   任务中心ID
     *
     * @return 错误信息
     */
    private List<String> loseEffectFile(List<DynamicObject> files, Long taskCenterId) {
        Map<String, DynamicObject> uniqueCodeObjectMap = new HashMap<>(16);
        List<Map<String, Object>> fileList = AdjSalFileCollaHelper.transToLoseEffectParaMap(files, uniqueCodeObjectMap);
        Map<String, Object> result = null;
        try {
            log.info("[colla]AdjSalFileCloudCollaExecutePlugin loseEffectFile files{}", fileList);
            AdjFileInfoServiceHelper helper = new AdjFileInfoServiceHelper();
            // 来源，任务中心
            result = helper.unableAdjFile("8&" + taskCenterId, true, fileList);
        } catch (Exception e) {
            log.error("[colla]AdjSalFileCloudCollaExecutePlugin loseEffectFile error : ", e);
            result = Maps.newLinkedHashMapWithExpectedSize(2);
            result.put("success", Boolean.FALSE);
            result.put("message", e.toString());
        }
        log.info("[colla]AdjSalFileCloudCollaExecutePlugin loseEffectFile result{}", result);
        return parseDisableResult(fileList, result);
    }

    /**
     * 解析保存调薪档案基础信息接口返回值
     * @param dataList 业务数据
     * @param result 接口返回结果
     * @param uniqueCodeObjectMap 唯一码 对象映射
     * @return 错误信息
     */
    private List<String> parseSaveResult(List<Map<String, Object>> dataList, Map<String, Object> result,
                                         Map<String, DynamicObject> uniqueCodeObjectMap) {
        // With no request rows, an empty list is returned whatever the result says, so it counts
        // as success.
        if (CollectionUtils.isEmpty(dataList)) {
            return Collections.emptyList();
        }
        // 更新档案接口返回信息为空
        String nullMsg = ResManager.loadKDString("更新档案接口返回信息为空。",
                "AdjSalFileCloudCollaExecutePlugin_0", "swc-hcdm-business", new Object[0]);
        if (CollectionUtils.isEmpty(result)) {
            return Lists.newArrayList(nullMsg);
        }
        // success is read with no default, unlike the other flags in this class.
        boolean success = MapUtils.getBoolean(result, "success");
        List<Map<String, Object>> fileMsgMap = (List<Map<String, Object>>) MapUtils.getObject(
                result, "data", Collections.emptyList());
        // Indexes the per-file results by uniquecode; two entries with the same uniquecode make
        // Collectors.toMap throw IllegalStateException.
        Map<String, Map<String, Object>> fileResultMap = fileMsgMap.stream().collect(Collectors.toMap(
                obj -> MapUtils.getString(obj, "uniquecode"), Function.identity()));
        if (success) {
            for (Map<String, Object> data : dataList) {
                String uniqueCode = MapUtils.getString(data, "uniquecode");
                DynamicObject dynamicObject = uniqueCodeObjectMap.get(uniqueCode);
                Map<String, Object> fileMsg = fileResultMap.get(uniqueCode);
                // Only records whose id is still 0 take the salaryfileid the service returned for
                // the same uniquecode; for example, a new record "A" with id 0 gets the
                // salaryfileid of the data entry keyed "A".
                if (dynamicObject != null && dynamicObject.getLong("id") == 0) {
                    dynamicObject.set("id", MapUtils.getLong(fileMsg, "salaryfileid"));
                }
            }
            return Collections.emptyList();
        }
        // Collects the top-level message, each failed file's errormsg and the message of each
        // failed decadj_data entry.
        List<String> errorMsgList = Lists.newArrayListWithCapacity(dataList.size());
        String errorMsg = MapUtils.getString(result, "message");
        if (!StringUtils.isEmpty(errorMsg)) {
            errorMsgList.add(errorMsg);
        }
        for (Map<String, Object> data : dataList) {
            String uniqueCode = MapUtils.getString(data, "uniquecode");
            Map<String, Object> fileMsg = MapUtils.getObject(fileResultMap, uniqueCode,
                    Collections.emptyMap());
            Boolean fileIsSuccess = MapUtils.getBoolean(fileMsg, "success", false);
            if (fileIsSuccess) {
                continue;
            }
            String fileErrorMsg = MapUtils.getString(fileMsg, "errormsg");
            if (SWCStringUtils.isNotEmpty(fileErrorMsg)) {
                errorMsgList.add(fileErrorMsg);
            }
            List<Map<String, Object>> decAdjResultList = (List<Map<String, Object>>) MapUtils.getObject(
                    fileMsg, "decadj_data", Collections.emptyList());
            if (CollectionUtils.isEmpty(decAdjResultList)) {
                continue;
            }
            for (Map<String, Object> decAdjResult : decAdjResultList) {
                Boolean isSuccess = MapUtils.getBoolean(decAdjResult, "success", false);
                if (isSuccess) {
                    continue;
                }
                errorMsgList.add(MapUtils.getString(decAdjResult, "message"));
            }
        }
        // A failed save always yields at least one message, so execute stops instead of writing
        // back results.
        if (CollectionUtils.isEmpty(errorMsgList)) {
            errorMsgList.add(nullMsg);
        }
        return errorMsgList;
    }

    /**
     * 解析失效档案接口返回值
     * @param dataList 业务数据
     * @param result 接口返回信息
     * @return 返回错误信息
     */
    private List<String> parseDisableResult(List<Map<String, Object>> dataList, Map<String, Object> result) {
        if (CollectionUtils.isEmpty(dataList)) {
            return Collections.emptyList();
        }
        // 失效档案接口返回信息为空
        String nullMsg = ResManager.loadKDString("失效档案接口返回信息为空。",
                "AdjSalFileCloudCollaExecutePlugin_1", "swc-hcdm-business", new Object[0]);
        if (CollectionUtils.isEmpty(result)) {
            return Lists.newArrayList(nullMsg);
        }
        if (MapUtils.getBoolean(result, "success", false)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> resultData = (List<Map<String, Object>>) MapUtils.getObject(
                result, "data", Collections.emptyList());
        List<String> errorMsgList = Lists.newArrayListWithCapacity(dataList.size());
        String errorMsg = MapUtils.getString(result, "message");
        if (!StringUtils.isEmpty(errorMsg)) {
            errorMsgList.add(errorMsg);
        }
        for (Map<String, Object> data : resultData) {
            Boolean fileIsSuccess = MapUtils.getBoolean(data, "success", false);
            if (fileIsSuccess) {
                continue;
            }
            String fileErrorMsg = MapUtils.getString(data, "errormsg");
            if (SWCStringUtils.isNotEmpty(fileErrorMsg)) {
                errorMsgList.add(fileErrorMsg);
            }
        }
        // Keeps a failed disable from producing an empty list, which execute would read as
        // success.
        if (CollectionUtils.isEmpty(errorMsgList)) {
            errorMsgList.add(nullMsg);
        }
        return errorMsgList;
    }

}
