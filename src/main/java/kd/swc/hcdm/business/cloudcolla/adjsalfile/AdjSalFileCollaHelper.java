/*
 * Supports cloud-collaboration handlers for salary adjustment files (hcdm_adjfileinfo). Most
 * helpers read the CollaRuleExecuteContext stored under "executeInfo" in the commonParams map to
 * find task-center entries, converted API objects, and person and organization-person records.
 * Query helpers load current-version files in a valid status. Incoming files are sorted into "NEW"
 * or "CHANGE" lists of a caller-owned result map. Files are also turned into parameter maps for
 * save or lose-effect calls, and each file's random unique code is registered in a caller-supplied
 * map so results can be matched back to their files.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.cloudcolla.adjsalfile.handler.CollaAdjSalFileFlowOutHandler;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hsbp.business.cloudcolla.CloudCollaContextHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪档案协作工具类
 */
public class AdjSalFileCollaHelper {

    /**
     * The logger is obtained for the flow-out handler class, so entries from this helper appear
     * under that handler's logger name.
     */
    private static final Log log = LogFactory.getLog(CollaAdjSalFileFlowOutHandler.class);



    /**
     * 根据组织人id查询定调薪档案
     * @param depEmpId 组织人id
     */
    public static DynamicObject[] queryAdjSalFile(Long depEmpId){
        // A zero organization-person id is rejected here because the six-argument query would drop
        // a zero id from the filter and return every current file.
        if (depEmpId == 0){
            throw new KDBizException(ResManager.loadKDString("组织人ID为空，请联系管理员。","AdjSalFileCollaHelper_0","swc-hcdm-business"));
        }
        // All other criteria are null, so only the current-version, valid-status and depemp
        // conditions apply.
        return queryAdjSalFile(depEmpId,null,null,null,null,null);
    }

    /**
     * 根据组织人、企业人、薪酬管理组织、薪酬管理属地、薪酬体系、档案类型、查询定调薪档案
     * @param depEmpId          组织人
     * @param employeeId        企业人
     * @param orgId             薪酬管理组织
     * @param countryId         薪酬管理属地
     * @param stdscmId          薪酬体系
     * @param type              档案类型
     */
    public static DynamicObject[] queryAdjSalFile(Long depEmpId, Long employeeId, Long orgId, Long countryId, Long stdscmId, String type){
        // The base filter keeps only current-version rows whose status is in the valid set. Each
        // further argument adds an AND condition only when it is non-null and non-zero, or a
        // non-empty string. With every argument null, all current valid files are returned.
        QFilter filter = new QFilter("iscurrentversion", "=", "1");
        filter.and("status","in", CommonHcdmBizHelper.VALIDATE_STATUS);
        if (depEmpId != null && depEmpId != 0){
            filter.and("depemp", "=", depEmpId);
        }
        if (employeeId != null && employeeId != 0){
            filter.and("employee", "=",employeeId);
        }
        if (orgId != null && orgId != 0){
            filter.and("org", "=", orgId);
        }
        if (countryId != null && countryId != 0){
            filter.and("country", "=", countryId);
        }
        if (stdscmId != null && stdscmId != 0){
            filter.and("stdscm", "=", stdscmId);
        }
        if (!StringUtils.isEmpty(type)){
            filter.and("type", "=", type);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        // Results are sorted by bsed descending, so callers that take element [0] receive the file
        // with the latest bsed.
        return serviceHelper.query(SWCHisBaseDataHelper.getSelectProperties("hcdm_adjfileinfo"),new QFilter[] {filter},"bsed desc");
    }

    /**
     * Reads chgCategory from the message entity of the execution context and reloads the full
     * hpfs_chgcategory record by id so that chgevent.id is read from the stored record. Any
     * failure, such as a missing executeInfo or chgCategory, is logged and rethrown as a
     * KDBizException with the cause in the message.
     */
    public static Long getChgEvent(Map<String, Object> commonParams){
        try{
            CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext)commonParams.get("executeInfo");
            DynamicObject chgCategory = (DynamicObject)executeInfo.getMsgEntity().get("chgCategory");
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hpfs_chgcategory");
            chgCategory = serviceHelper.loadSingle(chgCategory.getLong("id"));
            return chgCategory.getLong("chgevent.id");

        }catch (Exception e){
            log.info("[colla]AdjSalFileCollaHelper getChgEvent error:",e);
            throw new KDBizException(ResManager.loadKDString("获取变动大类异常，请联系管理员: {0}。",
                    "AdjSalFileCollaHelper_6","swc-hcdm-business",new Object[]{e}));
        }
    }


    /**
     * 查询任务中心
     * @param taskCenterClass       任务中心实体编码
     * @param taskCenterId          任务中心ID
     */
    public static DynamicObject queryTaskCenterDyn(String taskCenterClass, Long taskCenterId){
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(taskCenterClass);
        // The entity code comes from the caller, and the single record whose id matches is loaded.
        return serviceHelper.loadDynamicObject(new QFilter("id","=",taskCenterId));
    }


    /**
     * 获取任务中心
     * @param commonParams          协作规则从适配器获取的扩展参数
     */
    public static DynamicObject getTaskCenterDyn(Map<String,Object> commonParams){
        // Returns null when the context is absent; otherwise it uses the task-center entity code
        // and id held by the context.
        CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext)commonParams.get("executeInfo");
        if (executeInfo == null){
            return null;
        }
        String taskCenterClass = executeInfo.getTaskCenterClass();
        Long taskCenterId = executeInfo.getTaskCenterId();
        return queryTaskCenterDyn(taskCenterClass,taskCenterId);
    }


    /**
     * 从批量对象中获取相应的任务中心数据对象
     * @param commonParams          协作规则从适配器获取的扩展参数
     * @param flowType              流向类型（参考基础设置-服务云-任务中心）
     * @param collaApp              协作应用
     * @param orgMsgRecvCenterId    协同云云客组织信息接收中心ID
     * @return 与参数匹配的任务中心数据对象（Map），若没找到相应的数据对象，则返回null
     */
    public static Map<String,Object> getTaskCenterMap(Map<String,Object> commonParams,String flowType,String collaApp, Long orgMsgRecvCenterId){
        // An empty flowType means "the current task": the context's own flow type is used, and an
        // entry matches only by taskCenterId. A given flowType instead returns the first entry
        // whose msgSubId equals orgMsgRecvCenterId, or simply the first entry when that id is
        // null. In both cases the entry's "collaApp" set must contain collaApp. Example: flowType
        // "2", collaApp "hcdm", id 5 scans the list stored under "2" and returns the first entry
        // with "hcdm" in collaApp and msgSubId 5.
        CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext)commonParams.get("executeInfo");
        if (executeInfo == null){
            return null;
        }
        Long taskCenterId = executeInfo.getTaskCenterId();
        boolean isCurrentTask = SWCStringUtils.isEmpty(flowType);
        flowType = isCurrentTask ? executeInfo.getFlowType() : flowType;
        List<Map<String,Object>> specTasks = (List<Map<String,Object>>) executeInfo.getBatchTaskCenterData().get(flowType);
        if (CollectionUtils.isEmpty(specTasks)){
            return null;
        }
        for (Map<String,Object> task : specTasks){
            Set<String> collaAppSet = (Set<String>) task.get("collaApp");
            if (CollectionUtils.isEmpty(collaAppSet) || !collaAppSet.contains(collaApp)){
                continue;
            }
            if (isCurrentTask){
                // The ids are compared with equals, so two Long objects with the same value match
                // even when they are different instances.
                if (MapUtils.getLong(task,"taskCenterId").equals(taskCenterId)){
                    return task;
                }
            }else{
                // 未指定接收中心时取第一个匹配的任务
                if (null == orgMsgRecvCenterId || orgMsgRecvCenterId.equals(MapUtils.getLong(task,"msgSubId"))){
                    return task;
                }
            }
        }
        return null;
    }


    /**
     * 从换算后数据对象中获取相应的数据实体
     * @param commonParams          协作规则从适配器获取的扩展参数
     * @param apiNumber             接口编码
     * @param entityId              数据实体的id
     * @return 与参数匹配的数据实体，若未找到该实体，则返回null
     */
    public static DynamicObject getDynamicObjectById(Map<String,Object> commonParams,String apiNumber,Long entityId){
        // Searches the converted API data list stored under apiNumber and returns the first
        // DynamicObject whose id equals entityId. Entries that are not DynamicObject are skipped.
        // A missing context, an empty map or an empty list gives null.
        CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext)commonParams.get("executeInfo");
        if (executeInfo == null){
            return null;
        }
        Map<String, List<Object>> apiData = executeInfo.getConvertedApiDatas();
        if (CollectionUtils.isEmpty(apiData)){
            return null;
        }
        List<Object> specObjects = apiData.get(apiNumber);
        if (CollectionUtils.isEmpty(specObjects)){
            return null;
        }
        for (Object obj : specObjects){
            if (obj instanceof DynamicObject){
                DynamicObject dy = (DynamicObject)obj;
                // The ids are compared as primitive longs, which avoids a reference comparison of
                // boxed values.
                if (dy.getLong("id") == entityId.longValue()){
                    return dy;
                }
            }
        }
        return null;
    }

    /**
     * 获取组织人信息
     */
    public static DynamicObject getDepEmpById(Map<String,Object> commonParams,Long entityId){
        // Resolves the API number through the context's id-to-number map using a fixed id key,
        // then looks up the organization-person record by entityId in the converted data.
        CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext)commonParams.get("executeInfo");
        if (executeInfo == null){
            return null;
        }
        Map<Long, String> apiIdNumMap = executeInfo.getApiIdNumberMap();
        if (CollectionUtils.isEmpty(apiIdNumMap)){
            return null;
        }
        return getDynamicObjectById(commonParams,apiIdNumMap.get(1355810811012109312L),entityId);
    }

    /**
     * 获取人员信息
     */
    public static DynamicObject getPersonById(Map<String,Object> commonParams,Long entityId){
        // Same lookup as getDepEmpById, but with a different fixed id key, and it returns the
        // person record.
        CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext)commonParams.get("executeInfo");
        if (executeInfo == null){
            return null;
        }
        Map<Long, String> apiIdNumMap = executeInfo.getApiIdNumberMap();
        if (CollectionUtils.isEmpty(apiIdNumMap)){
            return null;
        }
        return getDynamicObjectById(commonParams,apiIdNumMap.get(1355771386509054976L),entityId);
    }

    public static Long getTaskCenterId(Map<String,Object> commonParams){
        // Returns null when there is no execution context in the parameters.
        CollaRuleExecuteContext executeInfo = (CollaRuleExecuteContext)commonParams.get("executeInfo");
        if (executeInfo == null){
            return null;
        }
        return executeInfo.getTaskCenterId();
    }

    /**
     * Loads the hpdi_taskcenter rows that share the input task's orgmsgrecvcenter, have flowtype
     * "2" and have enable other than "0". Flow type "2" is the same value
     * getOutTaskFileByInputTask uses to locate the outgoing task.
     */
    public static DynamicObject[] queryOutTaskCenterDyn(DynamicObject inputTaskCenterDyn){
        long orgMsgRecvCenterId = inputTaskCenterDyn.getLong("orgmsgrecvcenter.id");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hpdi_taskcenter");
        QFilter filter = new QFilter("orgmsgrecvcenter", "=", orgMsgRecvCenterId);
        filter.and("flowtype","=","2");
        filter.and("enable","!=","0");
        return serviceHelper.loadDynamicObjectArray(new QFilter[] {filter});
    }

    /**
     * Replaces the four reference fields with id-only objects built from the task-center map ids.
     * A missing or zero id sets that field to null; for example, depEmpId 0 clears depemp.
     */
    public static void fillAdjSalFile(DynamicObject adjSalFile, Map<String, Object> taskCenterMap) {
        adjSalFile.set("depemp", generateEmptyDynamicObject("hrpi_depemp", MapUtils.getLong(taskCenterMap, "depEmpId")));
        adjSalFile.set("employee", generateEmptyDynamicObject("hrpi_employee", MapUtils.getLong(taskCenterMap, "employeeId")));
        adjSalFile.set("position", generateEmptyDynamicObject("hbpm_positionhr", MapUtils.getLong(taskCenterMap, "dutyWorkRoleId")));
        adjSalFile.set("adminorg", generateEmptyDynamicObject("haos_adminorghr", MapUtils.getLong(taskCenterMap, "orgTeamId")));
        log.info("[colla]AdjSalFileCollaHelper fillAdjSalFile depemp is{}",MapUtils.getLong(taskCenterMap, "depEmpId"));
        log.info("[colla]AdjSalFileCollaHelper fillAdjSalFile adminorg is{}",MapUtils.getLong(taskCenterMap, "orgTeamId"));
    }

    /**
     * Builds an empty object of the entity with only its id set, which is enough to assign a
     * reference without loading the record. Returns null for a null or zero id.
     */
    public static DynamicObject generateEmptyDynamicObject(String entityCode, Long id){
        if (id != null && id != 0){
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityCode);
            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
            dynamicObject.set("id", id);
            return dynamicObject;
        }
        return null;
    }

    /**
     * 定调薪档案协作保存参数
     * @param files                 定调薪档案实体
     * @param ruleEngineData        规则引擎返回参数
     * @param taskCenterId          任务中心id
     */
    public static List<Map<String, Object>> transToSaveParaMap(List<DynamicObject> files, Map<String, Object> ruleEngineData, Long taskCenterId, DynamicObject trigger, Map<String, DynamicObject> uniqueCodeObjectMap) {
        // Returns null, not an empty list, when there are no files. Each file becomes one map: the
        // fields chosen by the trigger's parameter entries, followed by fixed keys.
        if (CollectionUtils.isEmpty(files)){
            return null;
        }
        List<Map<String, Object>> fileList = Lists.newArrayListWithCapacity(files.size());
        for (DynamicObject file : files) {
            long depempId = file.getLong("depemp.id");
            Map<String, Object> fileFieldMap = dynamicObjectToMap(file, ruleEngineData,trigger);
            // The uuid joins "8&" with the task-center id; for example, task-center id 42 gives
            // "8&42".
            fileFieldMap.put("uuid", "8&" + taskCenterId);
            fileFieldMap.put("endOperate", Boolean.TRUE);
            // A fresh random code is recorded in the caller's uniqueCodeObjectMap so that results
            // keyed by uniquecode can be traced back to this file object.
            String uniqueCode = UUID.randomUUID().toString();
            uniqueCodeObjectMap.put(uniqueCode,file);
            fileFieldMap.put("uniquecode", uniqueCode);
            fileFieldMap.put("operationcode", "C");
            fileFieldMap.put("datasource", "8");
            // These four reference ids are written after the rule-chosen fields, so they are
            // always present and replace any value under the same key from dynamicObjectToMap.
            fileFieldMap.put("depemp", depempId);
            fileFieldMap.put("employee", file.getLong("employee.id"));
            fileFieldMap.put("position", file.getLong("position.id"));
            fileFieldMap.put("adminorg", file.getLong("adminorg.id"));
            long fileId = file.getLong("id");
            // Only files that already have an id carry adjfileinfo; a new file with id 0 omits the
            // key.
            if (fileId != 0) {
                fileFieldMap.put("adjfileinfo", fileId);
            }
            fileList.add(fileFieldMap);
        }
        log.info("[colla]AdjSalFileCollaHelper transToSaveParaMap fileList is {}",fileList);
        return fileList;
    }

    /**
     * Never returns null. It returns an empty map when dyn is null, ruleEngineData is empty,
     * trigger is null or the trigger has no parameter entries; ruleEngineData is checked only for
     * emptiness. Each entry's fieldkey that is a property of dyn's type is copied: a reference
     * becomes its id, a collection becomes a list of ids, and other values are copied as they are.
     * Keys unknown to the type are skipped. Example: "stdscm" pointing at an object with id 7 maps
     * to 7L.
     */
    public static Map<String, Object> dynamicObjectToMap(DynamicObject dyn, Map<String, Object> ruleEngineData, DynamicObject trigger) {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
        if (dyn == null || CollectionUtils.isEmpty(ruleEngineData)) {
            return map;
        }
        DataEntityPropertyCollection properties = dyn.getDataEntityType().getProperties();
        // 获取协作 传入参数及传入值
        if (null == trigger) {
            return map;
        }
        DynamicObjectCollection entry = trigger.getDynamicObjectCollection("paramentryentity");
        if (CollectionUtils.isEmpty(entry)) {
            return map;
        }
        for (DynamicObject dynamicObject: entry) {
            String fieldCode = dynamicObject.getString("fieldkey");
            IDataEntityProperty property = properties.get(fieldCode);
            if (property == null) {
                continue;
            }
            Object value = dyn.get(fieldCode);
            if (value instanceof DynamicObject) {
                map.put(fieldCode, ((DynamicObject)value).getLong("id"));
            } else if (value instanceof DynamicObjectCollection) {
                // Element order of the collection is kept, so objects with ids 3 and 4 give the
                // list [3, 4].
                List<Long> ids = ((DynamicObjectCollection)value).stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
                map.put(fieldCode, ids);
            } else {
                map.put(fieldCode, value);
            }
        }
        return map;
    }

    /**
     * 定调薪档案失效参数
     */
    public static List<Map<String, Object>> transToLoseEffectParaMap(List<DynamicObject> files,
                                                                     Map<String, DynamicObject> uniqueCodeObjectMap) {
        // Returns null for an empty list. Otherwise each file gives one map holding its id, its
        // bsled date and a random uniquecode, and that code is also registered in
        // uniqueCodeObjectMap.
        if (CollectionUtils.isEmpty(files)){
            return null;
        }
        List<Map<String, Object>> fileList = Lists.newArrayListWithCapacity(files.size());
        for (DynamicObject file : files) {
            Map<String, Object> para = Maps.newHashMapWithExpectedSize(16);
            para.put("adjfileinfo", file.getLong("id"));
            para.put("bsled", file.getDate("bsled"));
            // The map is added to the list before the uniquecode put, but the list holds the same
            // map instance, so the code still appears in the returned entry.
            fileList.add(para);
            String uuid = UUID.randomUUID().toString();
            para.put("uniquecode", uuid);
            uniqueCodeObjectMap.put(uuid, file);
        }
        return fileList;
    }

    /**
     * 根据流入任务获取流出定调薪档案
     */
    public static DynamicObject getOutTaskFileByInputTask(Map<String, Object> taskCenterMap, Map<String, Object> commonParams) {
        // The input task's msgSubId serves as the receive-center id when searching the batch data
        // for the flow type "2" task of collaboration app "hcdm".
        Long orgMsgRecvCenterId = MapUtils.getLong(taskCenterMap,"msgSubId");
        Map<String, Object> outTaskCenterMap = getTaskCenterMap(commonParams, "2", "hcdm", orgMsgRecvCenterId);
        if (CollectionUtils.isEmpty(outTaskCenterMap)) {
            log.info("[colla]CollaAdjSalFileFlowInHandler getOutTaskFileByInputTask outTaskCenterMap == null.");
            return null;
        }
        // isFlowOut is false, so a missing file yields null rather than an exception.
        return getFileByTask(outTaskCenterMap, commonParams, false);
    }

    /**
     * 根据任务获取定调薪档案
     * @param isFlowOut 是否流出任务
     */
    public static DynamicObject getFileByTask(Map<String, Object> taskCenterMap, Map<String, Object> commonParams, boolean isFlowOut) {
        // The person and the organization-person record are looked up only to fill the error
        // message text.
        log.info("[colla]AdjSalFileCollaHelper getFileByOutTask start...");
        Long depEmpId = MapUtils.getLong(taskCenterMap,"depEmpId");
        DynamicObject person = getPersonById(commonParams,MapUtils.getLong(taskCenterMap,"personId"));
        DynamicObject depEmp = getDepEmpById(commonParams,depEmpId);
        String personName = null;
        String personNumber = null;
        if (null != person && !SWCObjectUtils.isEmpty(person)){
            personName = person.getString("name");
            personNumber = person.getString("number");
        }
        String depEmpNum = (null == depEmp || SWCObjectUtils.isEmpty(depEmp)) ? null : depEmp.getString("number");

        log.info("[colla]AdjSalFileCollaHelper getFileByOutTask depEmpId{}",depEmpId);
        DynamicObject[] existAdjSalFiles = queryAdjSalFile(depEmpId);
        if (existAdjSalFiles == null || existAdjSalFiles.length == 0){
            // With no file found, a flow-out task fails with a message naming the person and post,
            // while other callers receive null.
            if (isFlowOut) {
                throw new KDBizException(ResManager.loadKDString("{0}({1})的岗位({2})不存在定调薪档案，无法进行协作。",
                        "AdjSalFileCollaHelper_2","swc-hcdm-business",new Object[]{personName,personNumber,depEmpNum}));
            }
            return null;
        }

        // Several current files are narrowed to one by filterLoseEffectFile, which throws if more
        // than one file remains.
        if (existAdjSalFiles.length > 1){
            existAdjSalFiles = filterLoseEffectFile(existAdjSalFiles, taskCenterMap);
        }
        // By this point the array holds exactly one element: either the single query result or the
        // single entry left after filtering.
        return existAdjSalFiles[0];
    }

    /**
     * 根据组织人获取到多版本的处理
     */
    public static DynamicObject[] filterLoseEffectFile(DynamicObject[] existAdjSalFiles, Map<String, Object> taskCenterMap) {
        // Removes files whose status is "D". If every file is "D", only the first original one is
        // kept; with the query's bsed ordering, that is the latest. Examples: statuses [D, C]
        // return the C file, [D, D] return the first D file, and [C, C] throw an exception that
        // lists both numbers joined by commas along with the type name.
        if (existAdjSalFiles == null || existAdjSalFiles.length == 0) {
            return existAdjSalFiles;
        }
        List<DynamicObject> collect = Arrays.stream(existAdjSalFiles).filter(obj -> (!StringUtils.equals(obj.getString("status"), "D"))).collect(Collectors.toList());
        if (collect == null || collect.size() == 0) {
            return new DynamicObject [] {existAdjSalFiles[0]};
        } else if (collect.size() == 1) {
            return collect.toArray(new DynamicObject[0]);
        } else {
            String typeName = getTypeName(taskCenterMap);
            List<String> numberList = collect.stream().map(obj -> obj.getString("number")).collect(Collectors.toList());
            String numberMsg = StringUtils.join(numberList,",");
            throw new KDBizException(ResManager.loadKDString("查询到多份档案类型为{0}的定调薪档案（{1}），请手工调整定调薪档案。",
                    "CollaAdjSalFileFlowInHandler_3", "swc-hcdm-business", new Object[]{typeName, numberMsg}));
        }
    }

    /**
     * Converts the file-type code into its display name from the "type" combo property of the
     * hcdm_adjfileinfo metadata. Returns an empty string only when getFileType gives no code,
     * which happens for a null map.
     */
    private static String getTypeName(Map<String, Object> taskCenterMap) {
        String type = getFileType(taskCenterMap);
        if (StringUtils.isEmpty(type)) {
            return "";
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("hcdm_adjfileinfo");
        ComboProp property = (ComboProp)mainEntityType.getProperties().get("type");
        return property.getItemByName(type);
    }

    /**
     * isPrimary true maps to type "0" and false maps to "1". A null map gives null.
     */
    public static String getFileType(Map<String, Object> taskCenterMap) {
        if (taskCenterMap == null) {
            return null;
        }
        Boolean isPrimary = MapUtils.getBoolean(taskCenterMap,"isPrimary");
        log.info("[colla] AdjSalFileCollaHelper getFileType isPrimary{}",isPrimary);
        return isPrimary ? "0" : "1";
    }

    /**
     * 根据流入定调薪档案获取其企业人、薪酬管理组织、薪酬管理属地、薪酬体系、档案类型都相同的定调薪档案
     */
    public static DynamicObject[] getSameEmployeeFiles(DynamicObject adjSalFile, Map<String, Object> taskCenterMap) {
        // getLong yields zero rather than null for an empty reference, so the check below tests
        // against zero. depemp is passed as null, so files for any organization person with the
        // same employee, org, country, scheme and type are returned.
        Long employeeId = adjSalFile.getLong("employee.id");
        Long orgId = adjSalFile.getLong("org.id");
        Long countryId = adjSalFile.getLong("country.id");
        Long stdscmId = adjSalFile.getLong("stdscm.id");
        String type = getFileType(taskCenterMap);
        if (employeeId == 0 || orgId == 0 || countryId == 0 || stdscmId == 0
                || StringUtils.isEmpty(type)) {
            throw new KDBizException(ResManager.loadKDString("“企业人({0})、薪酬管理组织({1})、薪酬管理属地({2})、薪酬体系({3})、档案类型({4})”存在为空的值，" +
                    "请联系管理员。", "CollaAdjSalFileFlowInHandler_2", "swc-hcdm-business",
                    new Object[]{employeeId, orgId, countryId, stdscmId, type}));
        }
        DynamicObject[] sameEmpFiles = queryAdjSalFile(null, employeeId, orgId, countryId, stdscmId, type);
        return sameEmpFiles;
    }


    /**
     * 处理相同定调薪档案
     * 存在相同的数据（变更）时：检查状态
     * 1.A、B -> 报错
     * 2.C -> 更新结果
     * 3.D -> 更新
     */
    public static void dealWithSameEmpFile(DynamicObject sameEmpFile, DynamicObject adjSalFile,
                                       Map<String, Object> taskCenterMap, Map<String, Object> commonParams,
                                       Map<String, List<DynamicObject>> result) {
        // The person is looked up only for the error message. Status A or B on the existing file
        // throws. Status D forces the incoming file to C, and status C leaves the incoming status
        // as it is.
        DynamicObject person = getPersonById(commonParams,MapUtils.getLong(taskCenterMap,"personId"));
        String personName = null;
        String personNumber = null;
        if (null != person && !SWCObjectUtils.isEmpty(person)){
            personName = person.getString("name");
            personNumber = person.getString("number");
        }

        String status = sameEmpFile.getString("status");
        log.info("[colla]CollaAdjSalFileFlowInHandler dealWithUpdateFile, AdjSalFile status is {}", status);
        if (StringUtils.equals(status, "A") ||
                StringUtils.equals(status, "B")) {
            throw new KDBizException(ResManager.loadKDString("{0}({1})的定调薪档案({2})未审核，无法进行协作。", "AdjSalFileCollaHelper_4",
                    "swc-hcdm-business", new Object[]{personName, personNumber, sameEmpFile.getString("number")}));
        }

        if (StringUtils.equals(status, "D")) {
            adjSalFile.set("status", "C");
        }
        // Copying the existing id makes the later save update that record instead of creating a
        // new one, and the context helper then applies its custom results against the existing
        // file.
        adjSalFile.set("id", sameEmpFile.getLong("id"));
        CloudCollaContextHelper contextHelper = CloudCollaContextHelper.getInstance();
        contextHelper.parseAndSetCustomizeResultOnlyExistData(adjSalFile, commonParams, sameEmpFile);
        // The "CHANGE" list is created on first use and shared by every later call that uses the
        // same result map.
        List<DynamicObject> dynamicObjects = result.computeIfAbsent("CHANGE", (item) -> new ArrayList<>(10));
        dynamicObjects.add(adjSalFile);
    }

    /**
     * 创建定调薪档案
     * 检查是否有相同人岗
     */
    public static void createAdjSalFile(DynamicObject adjSalFile, Map<String, Object> taskCenterMap,
                           Map<String, Object> commonParams, Map<String, List<DynamicObject>> result) {
        // Finds the existing file for this task's organization person; this lookup itself throws
        // when several non-"D" files exist. Without a file, the incoming one goes to the "NEW"
        // list.
        DynamicObject existsAdjSalFile = getFileByTask(taskCenterMap, commonParams, false);
        if (null == existsAdjSalFile || SWCObjectUtils.isEmpty(existsAdjSalFile)) {
            // 不存在历史档案 新增定调薪档案
            List<DynamicObject> dynamicObjects = result.computeIfAbsent("NEW", (item) -> new ArrayList<>(10));
            dynamicObjects.add(adjSalFile);
            return;
        }
        DynamicObject person = getPersonById(commonParams,MapUtils.getLong(taskCenterMap,"personId"));
        String personName = null;
        String personNumber = null;
        if (null != person && !SWCObjectUtils.isEmpty(person)){
            personName = person.getString("name");
            personNumber = person.getString("number");
        }
        String status = existsAdjSalFile.getString("status");
        log.info("[colla]CollaAdjSalFileFlowInHandler createAdjSalFile, AdjSalFile status is {}", status);
        if (StringUtils.equals(status, "A") ||
                StringUtils.equals(status, "B")) {
            throw new KDBizException(ResManager.loadKDString("{0}({1})的定调薪档案({2})未审核，无法进行协作。", "AdjSalFileCollaHelper_4",
                    "swc-hcdm-business", new Object[]{personName, personNumber, existsAdjSalFile.getString("number")}));
        }

        // An existing file in status C blocks the creation, so a file cannot be added twice for
        // the same post.
        if (StringUtils.equals(status, "C")) {
            throw new KDBizException(ResManager.loadKDString("{0}({1})的定调薪档案（{2}）已存在，无法重复新增。",
                    "CollaAdjSalFileFlowInHandler_7", "swc-hcdm-business", new Object[]{personName, personNumber, existsAdjSalFile.getString("number")}));
        }
        // Only statuses other than A, B and C reach this point. The incoming file is set to C and
        // reuses the existing id, so it is saved as a change.
        adjSalFile.set("status","C");
        adjSalFile.set("id", existsAdjSalFile.getLong("id"));
        CloudCollaContextHelper contextHelper = CloudCollaContextHelper.getInstance();
        contextHelper.parseAndSetCustomizeResultOnlyExistData(adjSalFile, commonParams, existsAdjSalFile);
        List<DynamicObject> dynamicObjects = result.computeIfAbsent("CHANGE", (item) -> new ArrayList<>(10));
        dynamicObjects.add(adjSalFile);
    }
}
