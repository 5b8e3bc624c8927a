/*
 * Serves the salary adjustment file interface, with two entry points: saving files (new or
 * changed) with their optional adjustment records, and disabling files from a given end date.
 * saveAdjFile validates each row's uniquecode and uuid and groups the good rows by uuid. Each
 * group then goes through saveFilesOfEvent, which finds or creates the adjustment event,
 * batch-loads referenced basedata and the current file versions, and calls saveOneFile per row.
 * saveOneFile builds a time version, either a copy of the current file or a new one, saves it
 * through the history helper, and passes any decadj_data rows to DecAdjInfoServiceHelper. Every
 * row failure is reported in that row's result map rather than thrown, and an event is ended only
 * when endOperate is requested and every file and record succeeded.
 */
package kd.swc.hcdm.business.salaryadjfile;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.enums.AdjFileErrorMessageEnum;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 定调薪档案接口：新增或变更定调薪档案（可同时带定调薪数据 decadj_data），以及按失效日期失效档案。
 * <p>
 * 每行参数以 uniquecode 标识，以 uuid 归入定调薪事件；返回
 * {success, message, data:[{uniquecode, success, code, errormsg, salaryfileid, decadj_data:[{uniquecode, success, message}]}]}。
 * 参数中 adjfileinfo 为已有档案id时变更该档案（从 bsed 起生成新的时间版本），否则新增档案；
 * 其余与档案字段同名的键写入档案，基础资料字段传id。
 */
public class AdjFileInfoServiceHelper extends AbstractAdjfileServiceHelper {

    private static final Log logger = LogFactory.getLog(AdjFileInfoServiceHelper.class);

    private static final String SWC_HCDM_BUSINESS = "swc-hcdm-business";

    private static final String ENTITY_ADJFILE = "hcdm_adjfileinfo";

    private static final String KEY_SUCCESS = "success";
    private static final String KEY_MSG = "message";
    private static final String KEY_DATA = "data";
    private static final String KEY_CODE = "code";
    private static final String KEY_ERRORMSG = "errormsg";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_UNIQUECODE = "uniquecode";
    private static final String KEY_ADJFILEINFO = "adjfileinfo";
    private static final String KEY_SALARYFILEID = "salaryfileid";
    private static final String KEY_DECADJ_DATA = "decadj_data";
    private static final String KEY_OPERATIONCODE = "operationcode";
    private static final String KEY_DATASOURCE = "datasource";
    private static final String KEY_BSED = "bsed";
    private static final String KEY_BSLED = "bsled";

    /**
     * 新增档案的必填项
     */
    private static final String[] NEW_FILE_MUST_FIELDS = {"depemp", "org", "country", "stdscm"};

    /**
     * 档案可用的审核状态
     */
    private static final Set<String> FILE_STATUS = new HashSet<>(Arrays.asList("A", "B", "C"));

    /**
     * 事件已推送
     */
    private static final String EVENT_STATUS_PUSHED = "1";

    /**
     * Domain service used here only to end events once all rows under a uuid have succeeded.
     */
    private final AdjFileApplicationService adjFileApplicationService =
            DomainFactory.getInstance(AdjFileApplicationService.class);

    /**
     * 档案业务主键：任职经历、薪酬管理组织、薪酬管理属地、薪酬体系
     */
    public static String buildKey(long depempId, long orgId, long countryId, long stdScmId) {
        // For example, depemp 1, org 2, country 3 and scheme 4 give "1_2_3_4";
        // getAdjFileInfoGroupByKeyword uses the same format so callers can look up its groups.
        return depempId + "_" + orgId + "_" + countryId + "_" + stdScmId;
    }

    /**
     * 按业务主键分组查询定调薪档案的有效历史版本（含 number、boid、bsed、bsled），键见 {@link #buildKey}
     */
    public static Map<String, List<DynamicObject>> getAdjFileInfoGroupByKeyword(Set<Long> depempIds, Set<Long> orgIds,
            Set<Long> countryIds, Set<Long> stdScmIds) {
        Map<String, List<DynamicObject>> result = new HashMap<>(16);
        // An empty or null set for any of the four dimensions would make the IN filter
        // meaningless, so an empty map is returned without querying.
        if (isEmpty(depempIds) || isEmpty(orgIds) || isEmpty(countryIds) || isEmpty(stdScmIds)) {
            return result;
        }
        QFilter filter = new QFilter("depemp.id", "in", depempIds);
        filter.and("org.id", "in", orgIds);
        filter.and("country.id", "in", countryIds);
        filter.and("stdscm.id", "in", stdScmIds);
        // iscurrentversion false selects the dated history versions, not the current record;
        // together with enable 1, status C and the datastatus values, only audited, enabled
        // versions are returned.
        filter.and("iscurrentversion", "=", Boolean.FALSE);
        filter.and("enable", "=", "1");
        filter.and("status", "=", "C");
        filter.and("datastatus", "in", new String[]{"0", "1", "2"});
        // Sorting by bsed ascending makes each grouped list run in effective-date order, because
        // rows are appended as they are read.
        DynamicObject[] files = new SWCDataServiceHelper(ENTITY_ADJFILE).query(
                "id,boid,number,bsed,bsled,depemp.id,org.id,country.id,stdscm.id", new QFilter[]{filter}, "bsed asc");
        if (files == null) {
            return result;
        }
        // Each dimension is filtered with its own IN, so keys can appear for any combination of
        // the given ids, not only for the tuples a caller had in mind.
        for (DynamicObject file : files) {
            String key = buildKey(file.getLong("depemp.id"), file.getLong("org.id"), file.getLong("country.id"),
                    file.getLong("stdscm.id"));
            result.computeIfAbsent(key, k -> new ArrayList<>(4)).add(file);
        }
        return result;
    }

    /**
     * 新增或变更定调薪档案，按 uuid 分事件处理
     */
    public Map<String, Object> saveAdjFile(List<Map<String, Object>> paramsList) {
        // A non-null result from the base class's empty-list check is returned unchanged, and
        // nothing is saved.
        Map<String, Object> checkEmptyResult = getCheckParamIsEmptyResult(paramsList);
        if (checkEmptyResult != null) {
            return checkEmptyResult;
        }
        Map<String, Object> result = new HashMap<>(4);
        try {
            List<Map<String, Object>> dataList = new ArrayList<>(paramsList.size());
            // LinkedHashMap keeps uuids in order of first appearance, so events are processed, and
            // their results listed, in request order.
            Map<String, List<Map<String, Object>>> uuidMap = new LinkedHashMap<>(4);
            Set<String> uniqueCodes = new HashSet<>(paramsList.size());
            for (Map<String, Object> paramMap : paramsList) {
                // A row with a missing key or a duplicate uniquecode gets its failure result at
                // once and joins no event. Rejected rows therefore appear in data ahead of all
                // event results.
                String errorMsg = checkRowKeys(paramMap, uniqueCodes);
                if (errorMsg != null) {
                    dataList.add(genFileResult(paramMap, false, AdjFileErrorMessageEnum.MUST_FIELD_ERROR, errorMsg));
                    continue;
                }
                uuidMap.computeIfAbsent((String) paramMap.get(KEY_UUID), k -> new ArrayList<>(10)).add(paramMap);
            }
            for (Map.Entry<String, List<Map<String, Object>>> entry : uuidMap.entrySet()) {
                dataList.addAll(saveFilesOfEvent(entry.getKey(), entry.getValue()));
            }
            // Overall success also requires every nested decadj_data result to have succeeded.
            result.put(KEY_SUCCESS, isAllSuccess(dataList));
            result.put(KEY_MSG, EMPTY_STR);
            result.put(KEY_DATA, dataList);
        } catch (Exception e) {
            logger.error("AdjFileInfoServiceHelper saveAdjFile error: ", e);
            result.put(KEY_SUCCESS, Boolean.FALSE);
            result.put(KEY_MSG, ResManager.loadKDString("处理失败：{0}。", "AdjFileInfoServiceHelper_1",
                    SWC_HCDM_BUSINESS, e.getMessage()));
        }
        return result;
    }

    /**
     * 按失效日期（含当日有效）失效定调薪档案：自失效日期次日起禁用档案
     *
     * @param uuid       事件标识
     * @param endOperate 全部成功时是否结束事件
     * @param fileList   [{adjfileinfo, bsled, uniquecode}]
     */
    public Map<String, Object> unableAdjFile(String uuid, boolean endOperate, List<Map<String, Object>> fileList) {
        Map<String, Object> checkEmptyResult = getCheckParamIsEmptyResult(fileList);
        if (checkEmptyResult != null) {
            return checkEmptyResult;
        }
        Map<String, Object> result = new HashMap<>(4);
        try {
            if (SWCStringUtils.isEmpty(uuid)) {
                result.put(KEY_SUCCESS, Boolean.FALSE);
                result.put(KEY_MSG, ResManager.loadKDString("必填项{0}不可为空，请调整。", "AdjFileInfoServiceHelper_0",
                        SWC_HCDM_BUSINESS, KEY_UUID));
                return result;
            }
            // Files of an event that has already been pushed cannot be changed, so the whole call
            // is refused before any event or file is touched.
            if (isEventPushed(uuid)) {
                result.put(KEY_SUCCESS, Boolean.FALSE);
                result.put(KEY_MSG, MessageFormat.format(ResManager.loadKDString("当前uuid：{0}事件已被推送。",
                        "AdjFileInfoServiceHelper_26", SWC_HCDM_BUSINESS), uuid));
                return result;
            }
            // No data source is passed, so an event created here has no event type taken from the
            // request.
            Long eventPkId = getOrCreateEvent(uuid, null);
            // Current versions of all listed files are loaded in one query. A file id that is
            // unknown or not current is missing from the map and fails in unableOneFile.
            Map<Long, DynamicObject> fileMap = queryCurrentFiles(collectIds(fileList, KEY_ADJFILEINFO));
            List<Map<String, Object>> dataList = new ArrayList<>(fileList.size());
            for (Map<String, Object> fileParam : fileList) {
                Map<String, Object> fileResult;
                // Per-row try/catch, so one file's exception becomes that row's failure and the
                // remaining files are still processed.
                try {
                    fileResult = unableOneFile(fileParam, fileMap, eventPkId);
                } catch (Exception e) {
                    logger.error("AdjFileInfoServiceHelper unable file error: ", e);
                    fileResult = genFileResult(fileParam, false, AdjFileErrorMessageEnum.UNKNOW_ERROR, e.getMessage());
                }
                dataList.add(fileResult);
            }
            boolean success = isAllSuccess(dataList);
            // The event ends only when requested and every row succeeded; a partial failure leaves
            // it open for a retry under the same uuid.
            if (endOperate && success) {
                adjFileApplicationService.endEvent(Collections.singletonList(uuid));
            }
            result.put(KEY_SUCCESS, success);
            result.put(KEY_MSG, EMPTY_STR);
            result.put(KEY_DATA, dataList);
        } catch (Exception e) {
            logger.error("AdjFileInfoServiceHelper unableAdjFile error: ", e);
            result.put(KEY_SUCCESS, Boolean.FALSE);
            result.put(KEY_MSG, ResManager.loadKDString("处理失败：{0}。", "AdjFileInfoServiceHelper_1",
                    SWC_HCDM_BUSINESS, e.getMessage()));
        }
        return result;
    }

    private Map<String, Object> unableOneFile(Map<String, Object> fileParam, Map<Long, DynamicObject> fileMap,
            Long eventPkId) throws ParseException {
        Long fileId = getLongId(fileParam.get(KEY_ADJFILEINFO));
        Date bsled = covert2DateOfNoTime(fileParam.get(KEY_BSLED));
        if (fileId == null || bsled == null) {
            // When both values are missing, only adjfileinfo is named, because it is checked
            // first.
            String missing = fileId == null ? KEY_ADJFILEINFO : KEY_BSLED;
            return genFileResult(fileParam, false, AdjFileErrorMessageEnum.MUST_FIELD_ERROR,
                    ResManager.loadKDString("必填项{0}不可为空，请调整。", "AdjFileInfoServiceHelper_0",
                            SWC_HCDM_BUSINESS, missing));
        }
        DynamicObject file = fileMap.get(fileId);
        if (file == null) {
            return genFileResult(fileParam, false, AdjFileErrorMessageEnum.DATA_WRONG,
                    MessageFormat.format(ResManager.loadKDString("定调薪档案：{0}不存在或不是有效状态。",
                            "AdjFileInfoServiceHelper_30", SWC_HCDM_BUSINESS), String.valueOf(fileId)));
        }
        Date fileBsed = file.getDate(KEY_BSED);
        // A file without a bsed skips this check; otherwise an end date earlier than the file's
        // start date is refused before anything is written.
        if (fileBsed != null && SWCDateTimeUtils.dayBefore(bsled, fileBsed)) {
            return genFileResult(fileParam, false, AdjFileErrorMessageEnum.DATA_WRONG,
                    ResManager.loadKDString("失效日期不能早于档案的生效日期。", "AdjFileInfoServiceHelper_31",
                            SWC_HCDM_BUSINESS));
        }
        // A boid of 0 marks a record that is its own business object, so its id is used as the
        // boid; genChangeVersion resolves the boid the same way.
        long boId = file.getLong("boid") == 0L ? file.getLong("id") : file.getLong("boid");
        Set<Long> boIds = new HashSet<>(1);
        boIds.add(boId);
        // The file stays valid through the whole bsled day: if bsled is day D, the disable takes
        // effect from day D+1, truncated to the start of that day.
        SalaryAdjFileServiceHelper.enableToHis(ENTITY_ADJFILE, boIds,
                SWCDateTimeUtils.getDayDate(SWCDateTimeUtils.addDay(bsled, 1L)), true, eventPkId);
        Map<String, Object> fileResult = genFileResult(fileParam, true, null, EMPTY_STR);
        fileResult.put(KEY_ADJFILEINFO, fileId);
        return fileResult;
    }

    /**
     * 保存一个事件下的档案：全部成功且 endOperate 为 true 时结束事件
     */
    private List<Map<String, Object>> saveFilesOfEvent(String uuid, List<Map<String, Object>> params)
            throws ParseException {
        List<Map<String, Object>> dataList = new ArrayList<>(params.size());
        // An event already ended is taken up again: a collaboration run first disables the old file and
        // ends the event, then saves the new file under the same uuid.
        Long eventPkId = getOrCreateEvent(uuid, (String) params.get(0).get(KEY_DATASOURCE));
        // Basedata referenced by any row of this event is loaded in one batch and shared by
        // checkBasedataExist and the version builders.
        Map<String, Map<Long, DynamicObject>> fieldDataMap =
                batchGetFieldDatas(getFieldEntityAndIds(ENTITY_ADJFILE, params));
        Map<Long, DynamicObject> fileMap = queryCurrentFiles(collectIds(params, KEY_ADJFILEINFO));
        boolean endOperate = false;
        for (Map<String, Object> paramMap : params) {
            // endOperate counts if any single row of the event sets it to Boolean TRUE;
            // non-Boolean values such as the string "true" are ignored.
            if (Boolean.TRUE.equals(paramMap.get("endOperate"))) {
                endOperate = true;
            }
            Map<String, Object> fileResult;
            try {
                fileResult = saveOneFile(uuid, paramMap, fieldDataMap, fileMap, eventPkId);
            } catch (Exception e) {
                logger.error("AdjFileInfoServiceHelper save file error: ", e);
                fileResult = genFileResult(paramMap, false, AdjFileErrorMessageEnum.UNKNOW_ERROR, e.getMessage());
            }
            dataList.add(fileResult);
        }
        // Ending needs every file and every nested adjustment record to have succeeded.
        if (endOperate && isAllSuccess(dataList)) {
            adjFileApplicationService.endEvent(Collections.singletonList(uuid));
        }
        return dataList;
    }

    private Map<String, Object> saveOneFile(String uuid, Map<String, Object> paramMap,
            Map<String, Map<Long, DynamicObject>> fieldDataMap, Map<Long, DynamicObject> fileMap, Long eventPkId)
            throws ParseException {
        // Basedata ids are checked first, so a bad reference fails the row before a version is
        // built or saved.
        String notFoundFields = checkBasedataExist(paramMap, fieldDataMap);
        if (notFoundFields.length() > 0) {
            return genFileResult(paramMap, false, AdjFileErrorMessageEnum.DATA_WRONG,
                    MessageFormat.format(ResManager.loadKDString("“{0}”不存在或不是有效状态。", "DecAdjInfoServiceHelper_2",
                            SWC_HCDM_BUSINESS), notFoundFields));
        }
        Long fileId = getLongId(paramMap.get(KEY_ADJFILEINFO));
        DynamicObject version;
        // A null or 0 adjfileinfo means a new file; any other value must match a file loaded by
        // queryCurrentFiles.
        if (fileId != null && fileId != 0L) {
            DynamicObject file = fileMap.get(fileId);
            if (file == null) {
                return genFileResult(paramMap, false, AdjFileErrorMessageEnum.DATA_WRONG,
                        MessageFormat.format(ResManager.loadKDString("定调薪档案：{0}不存在或不是有效状态。",
                                "AdjFileInfoServiceHelper_30", SWC_HCDM_BUSINESS), String.valueOf(fileId)));
            }
            version = genChangeVersion(file, paramMap, fieldDataMap);
        } else {
            String mustErr = checkNewFileMustFields(paramMap);
            if (mustErr != null) {
                return genFileResult(paramMap, false, AdjFileErrorMessageEnum.MUST_FIELD_ERROR, mustErr);
            }
            // This duplicate check runs per row against stored data, so two new rows in one
            // request with the same four ids are both checked before either is saved.
            if (existSameFile(paramMap)) {
                return genFileResult(paramMap, false, AdjFileErrorMessageEnum.DATA_WRONG,
                        ResManager.loadKDString("已存在相同“定调薪人员”、“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”的定调薪档案，无法新增。",
                                "AdjFileSaveValidator_0", SWC_HCDM_BUSINESS));
            }
            version = genNewVersion(paramMap, fieldDataMap);
        }
        // Both dates are set by this point, because the version builders fill defaults; a start
        // date after the end date is refused.
        if (SWCDateTimeUtils.dayAfter(version.getDate(KEY_BSED), version.getDate(KEY_BSLED))) {
            return genFileResult(paramMap, false, AdjFileErrorMessageEnum.DATA_WRONG,
                    ResManager.loadKDString("生效日期必须早于失效日期。", "AdjFileSaveValidator_1", SWC_HCDM_BUSINESS));
        }
        // The single version is saved as a time version linked to the event; a non-empty error
        // message from the response marks the row failed.
        HisResponse<VersionChangeRespData> response =
                BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{version}, true, eventPkId);
        if (SWCStringUtils.isNotEmpty(response.getErrorMessage())) {
            return genFileResult(paramMap, false, AdjFileErrorMessageEnum.UNKNOW_ERROR, response.getErrorMessage());
        }
        // The returned salaryfileid is the version's boid as read after the save.
        long boId = version.getLong("boid");
        Map<String, Object> fileResult = genFileResult(paramMap, true, null, EMPTY_STR);
        fileResult.put(KEY_SALARYFILEID, boId);
        List<Map<String, Object>> decAdjData = (List<Map<String, Object>>) paramMap.get(KEY_DECADJ_DATA);
        // Adjustment records are saved only after their file saved successfully, and their results
        // are nested under the file's result.
        if (decAdjData != null && !decAdjData.isEmpty()) {
            List<Map<String, Object>> decAdjResults = saveDecAdjData(uuid, boId, paramMap, decAdjData);
            fileResult.put(KEY_DECADJ_DATA, decAdjResults);
        }
        return fileResult;
    }

    /**
     * 新增档案的版本：档案字段取自参数，状态取 operationcode（默认已审核），启用，生效日期默认今天、失效日期默认 2999-12-31
     */
    private DynamicObject genNewVersion(Map<String, Object> paramMap, Map<String, Map<Long, DynamicObject>> fieldDataMap)
            throws ParseException {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_ADJFILE);
        DynamicObject version = helper.generateEmptyDynamicObject();
        covert2DynamicObject(version, ENTITY_ADJFILE, paramMap, fieldDataMap);
        // boid 0 marks the version as a new business object for the history save.
        version.set("boid", 0L);
        if (version.getDate(KEY_BSED) == null) {
            version.set(KEY_BSED, SWCDateTimeUtils.getTodayDateWithoutTime());
        }
        if (version.getDate(KEY_BSLED) == null) {
            version.set(KEY_BSLED, getDefaultMaxDate());
        }
        // A number is generated from the code rule only when the request did not supply one.
        if (SWCStringUtils.isEmpty(version.getString("number"))) {
            version.set("number", CodeRuleServiceHelper.getNumbers(ENTITY_ADJFILE,
                    Collections.singletonList(version)).get(0));
        }
        version.set("status", getFileStatus(paramMap));
        version.set("enable", "1");
        return version;
    }

    /**
     * 变更档案的版本：复制档案当前数据，覆盖参数中的字段；生效日期默认为当前生效版本的生效日期
     */
    private DynamicObject genChangeVersion(DynamicObject file, Map<String, Object> paramMap,
            Map<String, Map<Long, DynamicObject>> fieldDataMap) throws ParseException {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_ADJFILE);
        DynamicObject version = helper.generateEmptyDynamicObject();
        Set<String> ignoreField = new HashSet<>(4);
        ignoreField.add("id");
        ignoreField.add("iscurrentversion");
        // Every field except id and iscurrentversion is copied from the current file, so the new
        // version starts as an exact copy of current data and keeps the same business object.
        SWCHisBaseDataHelper.transferDynamicObject(file, version, ignoreField, null);
        // Request fields are applied after the copy, so they override copied values.
        covert2DynamicObject(version, ENTITY_ADJFILE, paramMap, fieldDataMap);
        long boId = file.getLong("boid") == 0L ? file.getLong("id") : file.getLong("boid");
        version.set("boid", boId);
        // Without a bsed in the request, the version starts on the current version's start date.
        if (version.getDate(KEY_BSED) == null) {
            version.set(KEY_BSED, file.getDate(KEY_BSED));
        }
        // The request map is checked here, not the version. A change that omits bsled therefore
        // resets the end date to the default maximum even when the current file had an earlier
        // end.
        if (paramMap.get(KEY_BSLED) == null) {
            version.set(KEY_BSLED, getDefaultMaxDate());
        }
        version.set("status", getFileStatus(paramMap));
        version.set("enable", "1");
        return version;
    }

    /**
     * 档案下的定调薪数据交由定调薪记录接口保存，档案取刚保存的档案
     */
    private List<Map<String, Object>> saveDecAdjData(String uuid, long boId, Map<String, Object> fileParam,
            List<Map<String, Object>> decAdjData) {
        List<Map<String, Object>> recordParams = new ArrayList<>(decAdjData.size());
        for (Map<String, Object> decAdj : decAdjData) {
            // Each record map is copied before being changed, so the caller's decadj_data rows
            // stay as sent.
            Map<String, Object> recordParam = new HashMap<>(decAdj);
            // salaryadjfile is always overwritten with the saved file's boid, whatever the caller
            // put there. datasource and datamode "1" are filled only when absent.
            recordParam.put("salaryadjfile", boId);
            recordParam.putIfAbsent(KEY_DATASOURCE, fileParam.get(KEY_DATASOURCE));
            recordParam.putIfAbsent("datamode", "1");
            recordParams.add(recordParam);
        }
        Map<String, Object> saveResult = new DecAdjInfoServiceHelper().saveBatchDecAdjRecord(uuid, false, recordParams);
        List<Map<String, Object>> rowResults = (List<Map<String, Object>>) saveResult.get(KEY_DATA);
        List<Map<String, Object>> decAdjResults = new ArrayList<>(decAdjData.size());
        // When the record service returns no row results, for example when it fails as a whole,
        // every record gets the overall success flag and message.
        if (rowResults == null || rowResults.isEmpty()) {
            boolean success = Boolean.TRUE.equals(saveResult.get(KEY_SUCCESS));
            for (Map<String, Object> recordParam : recordParams) {
                decAdjResults.add(genDecAdjResult(recordParam.get(KEY_UNIQUECODE), success,
                        (String) saveResult.get(KEY_MSG)));
            }
            return decAdjResults;
        }
        for (Map<String, Object> rowResult : rowResults) {
            // A row counts as failed only when its success is explicitly Boolean FALSE; a missing
            // success value counts as success.
            decAdjResults.add(genDecAdjResult(rowResult.get(KEY_UNIQUECODE),
                    !Boolean.FALSE.equals(rowResult.get(KEY_SUCCESS)), (String) rowResult.get(KEY_ERRORMSG)));
        }
        return decAdjResults;
    }

    private Map<String, Object> genDecAdjResult(Object uniqueCode, boolean success, String message) {
        Map<String, Object> decAdjResult = new HashMap<>(4);
        decAdjResult.put(KEY_UNIQUECODE, uniqueCode);
        decAdjResult.put(KEY_SUCCESS, success);
        decAdjResult.put(KEY_MSG, message);
        return decAdjResult;
    }

    /**
     * 行的 uuid、uniquecode 必填且 uniquecode 在本次请求中唯一；通过时返回 null
     */
    private String checkRowKeys(Map<String, Object> paramMap, Set<String> uniqueCodes) {
        Object uniqueCode = paramMap.get(KEY_UNIQUECODE);
        StringJoiner missing = new StringJoiner("、");
        if (uniqueCode == null || SWCStringUtils.isEmpty(uniqueCode.toString())) {
            missing.add(KEY_UNIQUECODE);
        }
        Object uuid = paramMap.get(KEY_UUID);
        // uuid must be a non-empty String, while uniquecode only needs a non-empty toString(), so
        // numeric codes are accepted.
        if (!(uuid instanceof String) || SWCStringUtils.isEmpty((String) uuid)) {
            missing.add(KEY_UUID);
        }
        if (missing.length() > 0) {
            return ResManager.loadKDString("必填项{0}不可为空，请调整。", "AdjFileInfoServiceHelper_0", SWC_HCDM_BUSINESS,
                    missing.toString());
        }
        // Only rows with both keys present are recorded as seen. For two rows with uniquecode "a",
        // the first is kept and the second is refused as a duplicate.
        if (!uniqueCodes.add(uniqueCode.toString())) {
            return ResManager.loadKDString("uniquecode:{0}重复，请检查。", "AdjFileInfoServiceHelper_3", SWC_HCDM_BUSINESS,
                    uniqueCode);
        }
        return null;
    }

    private String checkNewFileMustFields(Map<String, Object> paramMap) {
        StringJoiner missing = new StringJoiner("、");
        for (String field : NEW_FILE_MUST_FIELDS) {
            Long id = getLongId(paramMap.get(field));
            // An id of 0 is treated like a missing value.
            if (id == null || id == 0L) {
                missing.add(field);
            }
        }
        if (missing.length() > 0) {
            return ResManager.loadKDString("必填项{0}不可为空，请调整。", "AdjFileInfoServiceHelper_0", SWC_HCDM_BUSINESS,
                    missing.toString());
        }
        return null;
    }

    /**
     * 参数中基础资料字段的id须在有效数据中存在；返回不存在的字段名，全部存在时为空字符串
     */
    private String checkBasedataExist(Map<String, Object> paramMap, Map<String, Map<Long, DynamicObject>> fieldDataMap) {
        StringJoiner notFound = new StringJoiner(",");
        Map<String, IDataEntityProperty> fields = EntityMetadataCache.getDataEntityType(ENTITY_ADJFILE).getFields();
        for (Map.Entry<String, Object> entry : paramMap.entrySet()) {
            IDataEntityProperty prop = fields.get(entry.getKey());
            if (!(prop instanceof BasedataProp)) {
                continue;
            }
            Object value = entry.getValue();
            // Only Long or Integer values are checked against loaded basedata; values of other
            // types and id 0 are skipped here.
            if (!(value instanceof Long || value instanceof Integer)) {
                continue;
            }
            Long id = getLongId(value);
            if (id == 0L) {
                continue;
            }
            Map<Long, DynamicObject> dataMap = fieldDataMap.get(entry.getKey());
            if (dataMap == null || !dataMap.containsKey(id)) {
                // The field's localized display name is reported when it has one; otherwise its
                // key is reported.
                notFound.add(prop.getDisplayName() == null ? entry.getKey() : prop.getDisplayName().getLocaleValue());
            }
        }
        return notFound.toString();
    }

    /**
     * 同一任职经历、组织、属地、薪酬体系下是否已有未作废的启用档案
     */
    private boolean existSameFile(Map<String, Object> paramMap) {
        QFilter filter = new QFilter("depemp.id", "=", getLongId(paramMap.get("depemp")));
        filter.and("org.id", "=", getLongId(paramMap.get("org")));
        filter.and("country.id", "=", getLongId(paramMap.get("country")));
        filter.and("stdscm.id", "=", getLongId(paramMap.get("stdscm")));
        // Only current, enabled versions whose status is not E count as an existing file.
        filter.and("iscurrentversion", "=", Boolean.TRUE);
        filter.and("enable", "=", "1");
        filter.and("status", "!=", "E");
        DynamicObject[] files = new SWCDataServiceHelper(ENTITY_ADJFILE).query("id", new QFilter[]{filter});
        return files != null && files.length > 0;
    }

    /**
     * 按档案id（当前版本id即 boid）查询档案当前版本
     */
    private Map<Long, DynamicObject> queryCurrentFiles(Set<Long> fileIds) {
        Map<Long, DynamicObject> fileMap = new HashMap<>(fileIds.size());
        if (fileIds.isEmpty()) {
            return fileMap;
        }
        // Only current versions are loaded, so an id that points at a history version is treated
        // as not found.
        QFilter filter = new QFilter("id", "in", fileIds);
        filter.and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] files = new SWCDataServiceHelper(ENTITY_ADJFILE).loadDynamicObjectArray(new QFilter[]{filter});
        if (files != null) {
            for (DynamicObject file : files) {
                fileMap.put(file.getLong("id"), file);
            }
        }
        return fileMap;
    }

    private Set<Long> collectIds(List<Map<String, Object>> params, String key) {
        Set<Long> ids = new HashSet<>(params.size());
        for (Map<String, Object> param : params) {
            Long id = getLongId(param.get(key));
            // Null and 0 ids are skipped, so rows asking for a new file add nothing to the file
            // query.
            if (id != null && id != 0L) {
                ids.add(id);
            }
        }
        return ids;
    }

    private boolean isEventPushed(String uuid) {
        Set<String> uuids = new HashSet<>(1);
        uuids.add(uuid);
        // Only the status value "1" counts as pushed; a uuid with no event gives null and is
        // treated as not pushed.
        return EVENT_STATUS_PUSHED.equals(getSalaryAdjEventStatus(uuids).get(uuid));
    }

    /**
     * 取 uuid 对应的定调薪事件，不存在时新建；事件类型取数据来源
     */
    private Long getOrCreateEvent(String uuid, String dataSource) {
        // An existing event is reused whatever its status, so an event that was already ended can
        // take new files under the same uuid.
        DynamicObject eventDyn = adjFileDomainService.queryByEvent(uuid);
        if (eventDyn != null) {
            return eventDyn.getLong("id");
        }
        List<DynamicObject> eventDynList = new ArrayList<>(1);
        // genEventDyn builds the new event into the list and returns its id, and the list is then
        // saved.
        Long eventPkId = genEventDyn(uuid, eventDynList, dataSource);
        adjFileDomainService.saveDecAdjEvent(eventDynList);
        return eventPkId;
    }

    private String getFileStatus(Map<String, Object> paramMap) {
        Object operationCode = paramMap.get(KEY_OPERATIONCODE);
        // Only A, B or C are accepted; any other or missing operationcode, such as "D", gives C.
        if (operationCode instanceof String && FILE_STATUS.contains(operationCode)) {
            return (String) operationCode;
        }
        return "C";
    }

    private Map<String, Object> genFileResult(Map<String, Object> paramMap, boolean success,
            AdjFileErrorMessageEnum errorEnum, String errorMsg) {
        Map<String, Object> fileResult = new HashMap<>(8);
        fileResult.put(KEY_UNIQUECODE, paramMap.get(KEY_UNIQUECODE));
        fileResult.put(KEY_SUCCESS, success);
        // A failed result must carry an error enum for its code; successful rows use the shared
        // success code.
        fileResult.put(KEY_CODE, success ? SUCCESS_STATUS_CODE : errorEnum.getCode());
        fileResult.put(KEY_ERRORMSG, errorMsg == null ? EMPTY_STR : errorMsg);
        return fileResult;
    }

    /**
     * 档案行与其定调薪数据全部成功
     */
    private boolean isAllSuccess(List<Map<String, Object>> dataList) {
        // An empty list counts as all successful.
        for (Map<String, Object> data : dataList) {
            if (!Boolean.TRUE.equals(data.get(KEY_SUCCESS))) {
                return false;
            }
            List<Map<String, Object>> decAdjResults = (List<Map<String, Object>>) data.get(KEY_DECADJ_DATA);
            if (decAdjResults != null) {
                for (Map<String, Object> decAdjResult : decAdjResults) {
                    if (!Boolean.TRUE.equals(decAdjResult.get(KEY_SUCCESS))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
