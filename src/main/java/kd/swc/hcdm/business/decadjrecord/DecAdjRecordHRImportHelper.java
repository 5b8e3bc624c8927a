/*
 * Validates the rows of a salary-adjustment import and then turns the accepted rows into records
 * that are ready to save. dataValidate runs the checks in a fixed order. fileValidate resolves
 * each row to a file business id under permission rules, fileVersionConfirm swaps that id for the
 * effective file version, and validateAfterDeterFile checks dates, types, items, frequency, the
 * standard table and person data against that version. The stages pass results through
 * baseDataMap, keyed by Excel row index, and report errors to ImportLog through writeErrorLog.
 * Afterwards packBaseDataForDynamicObject fills the objects to be saved from those maps, and
 * recordVersionSlice saves them as time versions in a new transaction.
 */
package kd.swc.hcdm.business.decadjrecord;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.AdjBillEntryImpHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.imports.perm.AdjFilePermissionHandler;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class DecAdjRecordHRImportHelper {

    private static final Log logger = LogFactory.getLog(DecAdjRecordHRImportHelper.class);

    /**
     * Columns read by getAdjFileList. boid is the value fileValidate stores per row, number and
     * employee.empnumber are the grouping keys in fileValidate, and status with datastatus feed
     * the filter in matchFileWithStatus.
     */
    private static final String adjfileInfoProp = "id,boid,employee,employee.empnumber,employee.id,"
            + "status,iscurrentversion,datastatus,number,bsed,bsled";

    /**
     * Resource project name passed to ResManager.loadKDString for the messages in this class; some
     * calls pass the same literal inline instead of this constant.
     */
    private static final String SWC_HCDM_BUSINESS = "swc-hcdm-business";

    /**
     * 获取可操作的档案权限
     * @return QFilter[]
     */
    public static QFilter[] getAdjFilePermissionFilter() {
        // The handler's filters are returned unchanged. fileValidate reads an empty array as no
        // restriction and then reuses the unfiltered query results as the permitted ones.
        AdjFilePermissionHandler adjFilePermissionHandler = new AdjFilePermissionHandler();
        return adjFilePermissionHandler.getPermissionFilter();
    }

    /**
     * 标准表查询、校验
     */
    public static void dataValidate(Set<String> employeeNumbers, ImportLog importLog, Set<String> adjFileNum,
                                    List<ImportBillData> list, Map<String, Object> baseDataMap) {

        // The three stages must run in this order. fileValidate seeds "salaryadjfile.number" with
        // boids and fills salaryadjrsnToType. fileVersionConfirm replaces those boids with file
        // version objects. validateAfterDeterFile reads the versions together with the type map.
        long startTime = System.currentTimeMillis();
        // Maps a salaryadjrsn id to its attribution type. It starts empty, fileValidate fills it
        // with one query, and validateAfterDeterFile reads it for the previous-effective-date
        // check; the list size is only a capacity hint.
        Map<Long, String> salaryadjrsnToType = new HashMap<>(list.size());
        fileValidate(employeeNumbers, importLog, adjFileNum, list, baseDataMap, salaryadjrsnToType);
        logger.info("fileValidate user time:{}", System.currentTimeMillis() - startTime);

        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        startTime = System.currentTimeMillis();
        fileVersionConfirm(importLog, list, baseDataMap, adjFileApplicationService);
        logger.info("fileVersionConfirm user time:{}", System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();
        validateAfterDeterFile(list, baseDataMap, importLog, adjFileApplicationService,salaryadjrsnToType);
        logger.info("validateAfterDeterFile user time:{}", System.currentTimeMillis() - startTime);

        // Turns the per-row file map into a serializable form. Each resolved version object is
        // replaced by its version id, while rows that never resolved still hold the boid Long that
        // fileValidate wrote, because only DynamicObject values are converted.
        if (ObjectUtils.isNotEmpty(baseDataMap.get("salaryadjfile.number"))) {
            Map<Integer, Object> deterFileMap = (Map<Integer, Object>) baseDataMap.get("salaryadjfile.number");
            for (Map.Entry<Integer, Object> subMap : deterFileMap.entrySet()) {
                Object value = subMap.getValue();
                if (value instanceof DynamicObject) {
                    subMap.setValue(((DynamicObject) value).getLong("id"));
                }
            }
            // The Base64 string replaces the map under the same key. Any code that reads this key
            // after dataValidate must deserialize it and cannot cast it to a map.
            baseDataMap.put("salaryadjfile.number", SerializationUtils.serializeToBase64(deterFileMap));
        }
    }

    /**
     * 通过鉴权，查询档案，校验档案编号
     * @param salaryadjrsnToType 定调薪类型主键与归属类型
     */
    public static void fileValidate(Set<String> employeeNumbers, ImportLog importLog,
                                    Set<String> adjFileNum, List<ImportBillData> list, Map<String, Object> baseDataMap,
                                    Map<Long, String> salaryadjrsnToType) {

        // Per-row file map, from Excel row index to file boid. adjBillNoValidate writes an entry
        // only when a row passes every file check, so a row with no entry could not be resolved to
        // a file.
        Map<Integer, Object> baseFileMap = new HashMap<>(16);
        baseDataMap.put("salaryadjfile.number", baseFileMap);

        long startTime = System.currentTimeMillis();
        QFilter[] filePermFilter = getAdjFilePermissionFilter();
        logger.info("getAdjFilePermissionFilter user time:{}", System.currentTimeMillis() - startTime);
        logger.info("filePermFilter is:{}", JSON.toJSONString(filePermFilter));

        startTime = System.currentTimeMillis();
        // Employee ids found by employee number drive the employee-based file lookups; an employee
        // number with no match adds no id, so its rows later fail in adjBillNoValidate with no
        // file found.
        DynamicObject[] employeeDyns = AdjBillEntryImpHelper.getEmployeeByEmpnumber(employeeNumbers);
        logger.info("getEmployeeByEmpnumber user time:{}", System.currentTimeMillis() - startTime);

        Set<Long> employeeIds = Arrays.stream(employeeDyns).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
        startTime = System.currentTimeMillis();
        // Each file lookup runs twice, once without and once with the permission filter. This lets
        // adjBillNoValidate tell a file that exists but is not permitted from a file that does not
        // exist. When the filter is empty, the unfiltered result is reused and no second query
        // runs.
        DynamicObject[] adjFileLists = getAdjFileList(null, employeeIds, null);
        logger.info("getAdjFileList with employeeIds noperm user time:{}", System.currentTimeMillis() - startTime);
        // Groups files by employee number and drops files with a blank number, so one employee may
        // map to several files, for example a current one and an expired one, each of which is
        // later filtered by status.
        Map<String, List<DynamicObject>> noPerAdjFileForEmpMap = Arrays.stream(adjFileLists).filter(obj -> StringUtils
                .isNotBlank(obj.getString("employee.empnumber")))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getString("employee.empnumber")));

        startTime = System.currentTimeMillis();
        DynamicObject[] adjFileAuthorList = ArrayUtils.isNotEmpty(filePermFilter)
                ? getAdjFileList(null, employeeIds, filePermFilter)
                : adjFileLists;
        logger.info("getAdjFileList with employeeIds perm user time:{}", System.currentTimeMillis() - startTime);
        Map<String, List<DynamicObject>> perAdjFileForEmpMap = Arrays.stream(adjFileAuthorList).filter(obj -> StringUtils
                .isNotBlank(obj.getString("employee.empnumber")))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getString("employee.empnumber")));

        startTime = System.currentTimeMillis();
        // Lookup by the file numbers typed in the sheet. getAdjFileList returns an empty array
        // when adjFileNum is empty, so a sheet without file numbers costs no query here.
        DynamicObject[] noPerFileDyns = getAdjFileList(adjFileNum, null, null);
        logger.info("getAdjFileList with adjFileNum noperm user time:{}", System.currentTimeMillis() - startTime);

        Map<String, List<DynamicObject>> noperFileMap = Arrays.stream(noPerFileDyns)
                .filter(adjFile -> StringUtils.isNotBlank(adjFile.getString("number")))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getString("number")));

        startTime = System.currentTimeMillis();
        DynamicObject[] adjFileDyns = ArrayUtils.isNotEmpty(filePermFilter)
                ?getAdjFileList(adjFileNum, null, filePermFilter)
                :noPerFileDyns;
        logger.info("getAdjFileList with adjFileNum perm user time:{}", System.currentTimeMillis() - startTime);

        Map<String, List<DynamicObject>> perFileMap = Arrays.stream(adjFileDyns).filter(adjFile -> StringUtils
                .isNotBlank(adjFile.getString("number"))).collect(Collectors
                .groupingBy(adjFile -> adjFile.getString("number")));

        Set<Long> salaryadjrsnIds = Sets.newHashSetWithExpectedSize(16);
        Date sysMaxDate = SWCBaseUtils.getMaxLoseEffectDate();
        Date sysMinDate = SWCBaseUtils.getMinEffectDate();
        // Each bill carries one header in hcdm_adjfileinfo, and its employee number applies to
        // every record row under hcdm_salaryadjrecord in that bill.
        for (ImportBillData billData : list) {
            JSONObject jsonObject = billData.getData();
            JSONObject jsonFile = jsonObject.getJSONObject("hcdm_adjfileinfo");
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            String empnumber = jsonFile.getJSONObject("employee").getString("empnumber");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject) jsonRecord.get(i);
                // $excelIndex is the key for every per-row map in this class and the row number
                // given to writeErrorLog, so the maps and the error log stay aligned.
                Integer rowIndex = record.getInteger("$excelIndex");

                //定薪档案校验
                adjBillNoValidate(importLog, noPerAdjFileForEmpMap, perAdjFileForEmpMap, noperFileMap, perFileMap,
                        baseFileMap, billData, empnumber, record);

                // Collects salaryadjrsn ids from all rows so that their attribution types are
                // fetched in one query after the loop.
                if (ObjectUtils.isNotEmpty(record.get("salaryadjrsn"))) {
                    JSONObject salaryadjrsn = record.getJSONObject("salaryadjrsn");
                    if (salaryadjrsn.containsKey("id")) {
                        salaryadjrsnIds.add(salaryadjrsn.getLong("id"));
                    }
                }

                // Dates are checked only when the cell was parsed into a Date, and other values
                // are ignored here. A date cannot be both after the maximum and before the
                // minimum, so a bad date yields one message.
                Object excBsed = record.get("bsed");
                if (ObjectUtils.isNotEmpty(excBsed) && excBsed instanceof Date) {
                    if (((Date) excBsed).after(sysMaxDate)) {
                        writeErrorLog(ResManager
                                .loadKDString("生效日期不存在，需填写早于或等于2999.12.31的日期。",
                                        "DecAdjRecordHRImportHelper_50", SWC_HCDM_BUSINESS, new Object[0]), rowIndex,
                                importLog, billData);
                    }
                    if (((Date) excBsed).before(sysMinDate)) {
                        writeErrorLog(ResManager
                                .loadKDString("生效日期不存在，需填写晚于或等于1900.01.01的日期。",
                                        "DecAdjRecordHRImportHelper_51", SWC_HCDM_BUSINESS, new Object[0]), rowIndex,
                                importLog, billData);
                    }
                }

                Object excBsled = record.get("bsled");
                if (ObjectUtils.isNotEmpty(excBsled) && excBsled instanceof Date) {
                    if (((Date) excBsled).after(sysMaxDate)) {
                        writeErrorLog(ResManager
                                .loadKDString("失效日期不存在，需填写早于或等于2999.12.31的日期。",
                                        "DecAdjRecordHRImportHelper_52", SWC_HCDM_BUSINESS, new Object[0]), rowIndex,
                                importLog, billData);
                    }
                    if (((Date) excBsled).before(sysMinDate)) {
                        writeErrorLog(ResManager
                                .loadKDString("失效日期不存在，需填写晚于或等于1900.01.01的日期。",
                                        "DecAdjRecordHRImportHelper_53", SWC_HCDM_BUSINESS, new Object[0]), rowIndex,
                                importLog, billData);
                    }
                }
            }
        }
        // One query returns the attribution type for all collected ids. An id the query does not
        // return gets no entry, so the type-based previous-date checks in validateAfterDeterFile
        // skip rows that use it.
        if (CollectionUtils.isNotEmpty(salaryadjrsnIds)) {
            DynamicObject[] salarySrn = querySalaryadjustrsn(salaryadjrsnIds);
            if (ArrayUtils.isNotEmpty(salarySrn)) {
                Arrays.stream(salarySrn).forEach(obj -> salaryadjrsnToType.put(obj.getLong("id"),
                        obj.getString("attributiontype")));
            }
        }
    }

    /**
     * 定薪档案版本确认
     */
    public static void fileVersionConfirm(ImportLog importLog, List<ImportBillData> list,
                                          Map<String, Object> baseDataMap,
                                          AdjFileApplicationService adjFileApplicationService) {
        // Returns without change when fileValidate resolved no row. The key then keeps its empty
        // map, and validateAfterDeterFile returns early.
        if (ObjectUtils.isEmpty(baseDataMap.get("salaryadjfile.number"))) {
            return;
        }
        Map<Integer, Object> baseFileMap = (Map<Integer, Object>) baseDataMap.get("salaryadjfile.number");
        List<AdjFileMatchParam> fileMatchParams = Lists.newArrayListWithExpectedSize(baseFileMap.size());
        // The "package" pass builds one AdjFileMatchParam for each distinct unionId. It also
        // reports duplicate items and reversed date ranges at this stage.
        assembleFileParams("package", importLog, list, baseFileMap, fileMatchParams, null);

        if (CollectionUtils.isNotEmpty(fileMatchParams)) {
            long startTime = System.currentTimeMillis();
            // Columns of the matched version that later checks read, such as depemp.id for
            // in-transit bills, salaystructure.id for item membership, country.id for frequency,
            // and org, stdscm, adminorg and position for personDataValidate.
            String selectFiles = "id,boid,number,depemp.id,employee.id,salaystructure.id,"
                    + "salaystructure.name,"
                    + "adminorg.id,position.id,"
                    + "employee.empnumber,person.name,"
                    + "bsed,org.id,country.id,stdscm.id,enable,bsled";
            Map<String, AdjfileMatchResult> matchResultMap = adjFileApplicationService
                    .batchMatchEffectiveAdjfileVersion(fileMatchParams, selectFiles);
            logger.info("batchMatchEffectiveAdjfileVersion use time:{}", System.currentTimeMillis() - startTime);
            if (MapUtils.isNotEmpty(matchResultMap)) {
                // The "unpackage" pass writes the matched version objects into baseFileMap in
                // place, replacing the boids at the same row keys.
                assembleFileParams("unpackage", importLog, list, baseFileMap, null, matchResultMap);
            } else {
                logger.info("matchResultMap is empty !!!");
                // When nothing could be matched, the key is reset to an empty map. This makes
                // validateAfterDeterFile return early and leaves fileEqualValidate to report the
                // rows.
                baseFileMap = new HashMap<>(16);
            }
        } else {
            logger.info(" fileMatchParams is empty !!!");
            baseFileMap = new HashMap<>(16);
        }
        baseDataMap.put("salaryadjfile.number", baseFileMap);
    }

    /**
     * Runs in two modes over every record row. "package" fills fileMatchParams and reports errors,
     * and "unpackage" reads matchResultMap and writes versions into baseFileMap. Both modes build
     * the unionId in the same way, so each match result returns to the rows that produced it.
     */
    private static void assembleFileParams(String type, ImportLog importLog, List<ImportBillData> list,
                                           Map<Integer, Object> baseFileMap,
                                           List<AdjFileMatchParam> fileMatchParams,
                                           Map<String, AdjfileMatchResult> matchResultMap) {

        final String bsledMustBigbsed = ResManager.loadKDString(
                "定调薪失效日期（{0}）必须大于生效日期（{1}）。",
                "DecAdjRecordHRImportHelper_25",
                "swc-hcdm-business", new Object[0]);

        // Holds unionIds already seen in this call, across all bills in the list; it is used only
        // in "package" mode.
        Set<String> standarditemSet = new HashSet<>(16);
        for (ImportBillData billData : list) {
            JSONArray jsonRecord = billData.getData().getJSONArray("hcdm_salaryadjrecord");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject) jsonRecord.get(i);
                JSONObject item = record.getJSONObject("standarditem");
                Integer rowIndex = record.getInteger("$excelIndex");
                // Skips rows without an item id or without a resolved boid. Such rows keep
                // whatever baseFileMap holds, and a remaining Long is later reported by
                // validateAfterDeterFile as "no usable version".
                if (ObjectUtils.isEmpty(item) || !item.containsKey("id")
                        || ObjectUtils.isEmpty(baseFileMap.get(rowIndex))) {
                    continue;
                }

                Object bsedOjb = record.get("bsed");
                // A missing or unparsed effective date skips the row, so no version is matched for
                // it and it fails later for lack of a version.
                if (bsedOjb == null || !(bsedOjb instanceof Date)) {
                    continue;
                }
                Date bsed = (Date) bsedOjb;

                Long boid = (Long) baseFileMap.get(rowIndex);
                Long itemId = item.getLong("id");
                Object bsledObj = record.get("bsled");
                // A non-Date expiry skips the row. A null expiry means the range is open-ended and
                // is replaced by the system maximum date.
                if (bsledObj != null && !(bsledObj instanceof Date)) {
                    continue;
                }
                Date bsled = SWCBaseUtils.getMaxLoseEffectDate();
                if (bsledObj != null) {
                    bsled = (Date) bsledObj;
                    // With bsed on day D+1 and bsled on day D, the "package" pass reports the
                    // reversed range. The "unpackage" pass only skips the row, so the error is
                    // written once.
                    if (bsed.after(bsled)) {
                        if (type.equals("package")) {
                            writeErrorLog(MessageFormat.format(bsledMustBigbsed,
                                SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"),
                                SWCDateTimeUtils.format(bsed, "yyyy-MM-dd")),
                                rowIndex, importLog, billData);
                        }
                        continue;
                    }
                }
                // Joins boid, item id and both dates. Two rows with boid 100, item 7 and the same
                // two dates produce the same unionId, so the second row counts as a duplicate.
                String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(boid),
                        String.valueOf(itemId),
                        SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"),
                        SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"));

                logger.info(" boid:{},itemid:{},bsed:{},bsled:{},unionId:{}",
                        boid, itemId, bsed, bsled, unionId);

                if (type.equals("package")) {
                    // Duplicate rows get an error and no parameter. In "unpackage" mode a
                    // duplicate row has the same unionId, so it still receives the version matched
                    // for the first row.
                    if (standarditemSet.contains(unionId)) {
                        writeErrorLog(ResManager.loadKDString("当前档案下存在重复的定调薪项目，请调整。",
                                "DecAdjRecordHRImportHelper_13", SWC_HCDM_BUSINESS,
                                new Object[0]), rowIndex,
                                importLog, billData);
                        continue;
                    } else {
                        AdjFileMatchParam fileMatchParam = new AdjFileMatchParam();
                        fileMatchParam.setAdjFileBoId(boid);
                        fileMatchParam.setBsed(bsed);
                        fileMatchParam.setBsled(bsled);
                        fileMatchParam.setUnionId(unionId);
                        fileMatchParams.add(fileMatchParam);
                        standarditemSet.add(unionId);
                    }
                } else if (type.equals("unpackage")) {
                    // When there is no result for the unionId, the row keeps its boid Long. A
                    // result without a version writes the not-found reason that the match service
                    // attached.
                    AdjfileMatchResult adjfileMatchResult = matchResultMap.get(unionId);
                    if (null != adjfileMatchResult) {
                        DynamicObject adjfileVersion = adjfileMatchResult.getAdjfileVersion();
                        if (null == adjfileVersion) {
                            writeErrorLog(adjfileMatchResult
                                    .getAdjfileNotFoundErrorEnum()
                                    .getLocaleName()
                                    .loadKDString(), rowIndex,
                                    importLog, billData);
                        } else {
                            baseFileMap.put(rowIndex, adjfileVersion);
                        }
                    }
                }
            }
        }
    }

    /**
     * Requires "salaryadjfile.number" to hold file version objects. All lookups run in batch
     * before the row loop, and then each row is checked. The method also publishes the frequency,
     * job level/grade, grade and rank maps into baseDataMap for packBaseDataForDynamicObject.
     */
    public static void validateAfterDeterFile(List<ImportBillData> list, Map<String, Object> baseDataMap,
                                              ImportLog importLog,
                                              AdjFileApplicationService adjFileApplicationService,
                                              Map<Long, String> salaryadjrsnToType) {
        if (MapUtils.isEmpty(baseDataMap) || ObjectUtils.isEmpty(baseDataMap.get("salaryadjfile.number"))) {
            return;
        }
        Map<Integer, Object> deterFileMap = (Map<Integer, Object>) baseDataMap.get("salaryadjfile.number");
        Set<Long> depEmpIds = new HashSet<>(deterFileMap.size());
        Set<Long> employeeIds = new HashSet<>(deterFileMap.size());
        // Only resolved versions contribute. Rows still holding a Long boid add no depemp or
        // employee id, so they are left out of the batched lookups.
        deterFileMap.values().stream().forEach(obj -> {
            if (obj instanceof DynamicObject) {
                DynamicObject fileObj = (DynamicObject) obj;
                depEmpIds.add(fileObj.getLong("depemp.id"));
                employeeIds.add(fileObj.getLong("employee.id"));
            }
        });

        //标准表参数
        Set<MatchStdTableWithAdjFileParam> matchParams = Sets.newHashSetWithExpectedSize(16);

        Set<String> frequencyNames = Sets.newHashSetWithExpectedSize(16);
        Set<Long> decFileBoids = Sets.newHashSetWithExpectedSize(16);
        Map<Long, Set<Long>> adjFileBoidToItemMap = Maps.newHashMapWithExpectedSize(16);

        Set<Long> decAdjFileBoidIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> structIds = new HashSet<>(16);
        // Fills the parameter sets and id sets declared above from the rows that have a resolved
        // version.
        extractParams(list, deterFileMap, frequencyNames, decFileBoids, adjFileBoidToItemMap, salaryadjrsnToType,
                matchParams, decAdjFileBoidIds, structIds);

        Map<Integer, Object> gradeBaseMap = new HashMap<>(16);
        Map<Integer, Object> rankBaseMap = new HashMap<>(16);
        final Map<Integer, Object> frequencyBaseMap = new HashMap<>(16); //频度基础资料集合
        final Map<Integer, Object> jobLevelGradeBaseMap = new HashMap<>(16); //职级职等基础资料集合

        // These two maps are stored before the row loop and filled during it, so baseDataMap holds
        // the live maps. Unlike grade and rank, they are not serialized.
        baseDataMap.put("frequency.name", frequencyBaseMap);
        baseDataMap.put("joblevel.grade.name", jobLevelGradeBaseMap); //职级基础资料集合

        Map<String, List<DynamicObject>> nameToFrequencyMap = Maps.newHashMapWithExpectedSize(16);
        // Frequencies are fetched by name in one query and grouped by name, because the same name
        // can exist globally and for several countries. frequencyMatch picks one of them per row.
        if (CollectionUtils.isNotEmpty(frequencyNames)) {
            DynamicObject[] frerDyns = AdjBillEntryImpHelper.getFrequencyByName(frequencyNames);
            nameToFrequencyMap = Arrays.stream(frerDyns).collect(Collectors.groupingBy(obj -> obj.getString("name")));
        }
        Map<Long, List<DynamicObject>> jobLevelGradeMap = queryEmpjobrel(employeeIds);
        long startTime = System.currentTimeMillis();
        // The result is nested: file version id, then item id, then the standard-table match
        // result. The frequency check, stdTableValidate and packBaseDataForDynamicObject all index
        // it this way.
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap = AdjBillEntryImpHelper.getMatchStdResult(
                Lists.newArrayList(matchParams));
        logger.info("AdjBillEntryImpHelper.getMatchStdResult use time:{}", System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();
        Map<String, Map<Long, DynamicObject>> tableAndCoeffObjs = getStdTableAndCoeff(resultMap);
        logger.info("DecAdjRecordHRImportHelper.getStdTableAndCoeff use time:{}",
                System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();
        Map<String, Map<Long, String>> rankAndGradeNameMaps = getGradeAndRankById(resultMap);
        logger.info("getGradeAndRankById use time:{}", System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();
        Map<Long, Map<Long, Boolean>> openRankMap = AdjBillEntryImpHelper.getUseRankFlag(resultMap);
        logger.info("getUseRankFlag use time:{}", System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();
        Map<Long, Set<String>> candSet = CommonHcdmBizHelper.getCandSetSalApplidInTransitMap(depEmpIds);
        logger.info("getCandSetSalApplidInTransitMap use time:{}", System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();
        Map<Long, Set<String>> adjBillMap = CommonHcdmBizHelper.getInvalidAdjBillByDepEmpId(depEmpIds);
        logger.info("getInvalidAdjBillByDepEmpId use time:{}", System.currentTimeMillis() - startTime);

        Map<Long, List<DynamicObject>> initMap = new HashMap<>(16);
        // A failure here is logged and swallowed. initMap then stays empty, and the in-progress
        // initialization check finds nothing.
        try {
            startTime = System.currentTimeMillis();
            //初始化定薪档案集合
            initMap.putAll(CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(decAdjFileBoidIds));
            logger.info("getInvalidAdjRecordByAdjFileId use time:{}", System.currentTimeMillis() - startTime);
        } catch (Exception ex) {
            logger.error("CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId error:", ex);
        }

        logger.info("depEmpIds:{},candSet:{},initMap:{}", JSON.toJSONString(depEmpIds), JSON.toJSONString(candSet));

        DynamicObject[] structObjs = AdjBillEntryImpHelper.getSalayStructure(structIds);
        // Maps each structure id to the item ids in its entryentity. The row loop uses it to check
        // that the imported item belongs to the file version's structure.
        Map<Long, Set<Long>> structIdToItemIdMap = Arrays.stream(structObjs)
                .collect(Collectors.toMap(key -> key.getLong("id"), dy -> dy.getDynamicObjectCollection("entryentity")
                        .stream().map(obj -> obj.getLong("standarditem.id")).collect(
                                Collectors.toSet())));

        startTime = System.currentTimeMillis();
        // Latest existing effective date per boid, used for rows whose type has the DECATTRTYPE
        // code.
        Map<Long, Date> decRecMaxDateMap = adjFileApplicationService.getMaxBsedOfRecordForDecType(decFileBoids);
        logger.info("getMaxBsedOfRecordForDecType use time:{}", System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();
        // Latest existing effective date per boid and item, used for rows whose type has the
        // ADJATTRTYPE code, so each item is compared with its own history.
        Map<Long, Map<Long, Date>> adjRecMaxDateMap = adjFileApplicationService
                .getMaxBsedOfRecordForAdjType(adjFileBoidToItemMap);
        logger.info("getMaxBsedOfRecordForAdjType use time:{}", System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();
        Map<Long, Boolean> checkResult = adjFileApplicationService.checkEmpposorgrelAvailable(decAdjFileBoidIds);
        logger.info("checkEmpposorgrelAvailable use time:{}", System.currentTimeMillis() - startTime);

        final String candBillExist = ResManager.loadKDString(
                "员工存在正在进行中的候选人定薪申请单（单据编号：{0}），无法导入定调薪数据。",
                "DecAdjRecordHRImportHelper_45",
                "swc-hcdm-business", new Object[0]);

        final String adjBillExist = ResManager.loadKDString(
                "员工存在正在进行中的定调薪申请单（单据编号：{0}），无法导入定调薪数据。",
                "DecAdjRecordHRImportHelper_46",
                "swc-hcdm-business", new Object[0]);

        final String initExit = ResManager.loadKDString(
                "员工存在正在进行中的初始化数据，无法导入定调薪数据。",
                "DecAdjRecordHRImportHelper_47",
                "swc-hcdm-business", new Object[0]);

        final String jrsnRepeat = ResManager.loadKDString("当前档案下存在不同的定调薪类型，请调整。",
                "DecAdjRecordHRImportHelper_12",
                SWC_HCDM_BUSINESS, new Object[0]);

        final String itemRepeat = ResManager.loadKDString("当前档案下存在重复的定调薪项目，请调整。",
                "DecAdjRecordHRImportHelper_13",
                SWC_HCDM_BUSINESS, new Object[0]);
        final String empopoAbandon = ResManager.loadKDString("档案版本关联任职已废弃，请调整档案基本信息。",
                "DecAdjRecordHRImportHelper_22",
                SWC_HCDM_BUSINESS, new Object[0]);

        final String frequencyNoMatch = ResManager.loadKDString("频度所属国家地区与薪酬管理属地不一致，请调整。",
                "DecAdjRecordHRImportHelper_19",
                SWC_HCDM_BUSINESS, new Object[0]);

        final String bsedAfterMaxDate = ResManager.loadKDString(
                "定调薪生效日期（{0}）必须大于上一次定调薪生效日期（{1}）。",
                "DecAdjRecordHRImportHelper_24",
                "swc-hcdm-business", new Object[0]);

        // These two maps are shared by all bills in the list, so duplicate items and conflicting
        // types are found across bills that resolve to the same file version. Only
        // indexToPersonMap is reset for each bill.
        Set<String> standarditemSet = new HashSet<>(16);
        Map<Long, Long> fileJrsnMap = new HashMap<>(16);
        Map<Integer, JSONObject> indexToPersonMap = new HashMap<>(16);
        Date sysMinDate = SWCBaseUtils.getMinEffectDate();
        for (ImportBillData billData : list) {
            indexToPersonMap.clear();
            JSONObject jsonObject = billData.getData();
            JSONObject jsonFile = jsonObject.getJSONObject("hcdm_adjfileinfo");
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");

            // Person rows are joined to record rows by $excelIndex, because both come from the
            // same Excel row.
            JSONArray jsonPerson = jsonObject.getJSONArray("hcdm_decadjrelperson");
            if (jsonPerson != null) {
                jsonPerson.stream().forEach(person -> indexToPersonMap
                        .put(((JSONObject) person).getInteger("$excelIndex"),
                                (JSONObject) person));
            }

            String empnumber = jsonFile.getJSONObject("employee").getString("empnumber");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject) jsonRecord.get(i);
                Integer rowIndex = record.getInteger("$excelIndex");
                Object fileObj = deterFileMap.get(rowIndex);
                // A missing entry or a leftover Long boid means that no version was matched. The
                // row gets one error and skips every other check.
                if (ObjectUtils.isEmpty(fileObj)
                        || !(fileObj instanceof DynamicObject)) {
                    writeErrorLog(ResManager.loadKDString("未找到可用的档案版本。",
                            "DecAdjRecordHRImportHelper_49", SWC_HCDM_BUSINESS, new Object[0]),
                            rowIndex,
                            importLog, billData);
                    continue;

                }
                DynamicObject deterFile = (DynamicObject) fileObj;

                //获取不到关联任职的档案作废校验
                if (MapUtils.isNotEmpty(checkResult) && !checkResult
                        .getOrDefault(deterFile.getLong("boid"),
                                false)) {
                    writeErrorLog(empopoAbandon, rowIndex, importLog, billData);
                }

                //员工是否存在正在进行中的候选人定薪
                Long depempId = deterFile.getLong("depemp.id");
                //员工是否存在正在进行中的初始化
                if (MapUtils.isNotEmpty(initMap) && initMap
                        .containsKey(deterFile.getLong("boid"))) {

                    writeErrorLog(initExit, rowIndex, importLog, billData);

                }
                if (MapUtils.isNotEmpty(candSet) && candSet
                        .containsKey(depempId)) {
                    // The message lists every in-transit bill number for the depemp, joined with
                    // commas.
                    writeErrorLog(MessageFormat
                                    .format(candBillExist, Joiner.on(",").join(candSet.get(depempId))), rowIndex,
                            importLog,
                            billData);

                }
                if (MapUtils.isNotEmpty(adjBillMap) && adjBillMap
                        .containsKey(depempId)) {
                    writeErrorLog(MessageFormat
                                    .format(adjBillExist, Joiner.on(",").join(adjBillMap.get(depempId))), rowIndex,
                            importLog,
                            billData);

                }

                Long fileId = deterFile.getLong("id"); //档案版本主键
                JSONObject sjrsn = record.getJSONObject("salaryadjrsn");
                // A missing type is reported but the row continues, so later checks still run.
                if (ObjectUtils.isEmpty(sjrsn)) {
                    writeErrorLog(ResManager.loadKDString("定调薪类型错误，请调整。",
                            "DecAdjRecordHRImportHelper_54",
                            SWC_HCDM_BUSINESS, new Object[0]), rowIndex, importLog, billData);
                }
                // The first type seen for a file version wins. If the first row of version 100 has
                // type 7, a later row of version 100 with type 8 is reported.
                if (ObjectUtils.isNotEmpty(sjrsn) && sjrsn.containsKey("id")) {
                    Long value = fileJrsnMap.get(fileId);
                    Long sjrsnId = sjrsn.getLong("id");
                    if (ObjectUtils.isEmpty(value)) {
                        fileJrsnMap.put(fileId, sjrsnId);
                    } else if (value.compareTo(sjrsnId) != 0) {
                        writeErrorLog(jrsnRepeat, rowIndex, importLog, billData);
                    }

                }

                JSONObject item = record.getJSONObject("standarditem");
                if (item.containsKey("id")) {
                    // The key is version id plus item id. The first row with a key is accepted,
                    // and every later row with the same key is reported.
                    String key = fileId + "_" + item.getLong("id");
                    if (standarditemSet.contains(key)) {

                        writeErrorLog(itemRepeat, rowIndex, importLog, billData);
                    }
                    // An empty or unknown structure skips the membership check.
                    Set<Long> itemSet = structIdToItemIdMap.get(deterFile.getLong("salaystructure.id"));
                    if (CollectionUtils.isNotEmpty(itemSet) && !itemSet.contains(item.getLong("id"))) {

                        writeErrorLog(MessageFormat
                                .format(ResManager.loadKDString("定调薪项目（{0}）不属于该人员薪酬结构中的定调薪项目，请调整",
                                        "DecAdjRecordHRImportHelper_35",
                                        SWC_HCDM_BUSINESS, new Object[0]),
                                        item.getString("name")),
                                rowIndex, importLog, billData);

                    }

                    standarditemSet.add(key);
                }
                JSONObject personJson = indexToPersonMap.get(rowIndex);

                JSONObject frequency = record.getJSONObject("frequency");
                // Runs only when the frequency cell resolved to an id. The frequency is then
                // matched again by name, together with the country of the file or of the person
                // row.
                if (ObjectUtils.isNotEmpty(frequency) && frequency.containsKey("id")) {
                    List<DynamicObject> frequencyList = nameToFrequencyMap
                            .get(record.getJSONObject("frequency").getString("name"));
                    Long countryId = deterFile.getLong("country.id");

                    // A country entered on the person row overrides the file version's country for
                    // the frequency match.
                    if (ObjectUtils.isNotEmpty(personJson) && ObjectUtils
                            .isNotEmpty(personJson.getJSONObject("country"))
                            && personJson.getJSONObject("country").containsKey("id")) {
                        countryId = personJson.getJSONObject("country").getLong("id");
                    }
                    DynamicObject matchFrequency = frequencyMatch(countryId, frequencyList);
                    // The match is stored even when it is null, so baseDataMap keeps one entry per
                    // checked row.
                    frequencyBaseMap.put(rowIndex, matchFrequency);

                    //匹配到的频度为空
                    if (matchFrequency == null) {
                        writeErrorLog(frequencyNoMatch, rowIndex, importLog, billData);
                    }
                    //频度跟薪酬标准表中频度不一致
                    if (MapUtils.isNotEmpty(resultMap) && MapUtils
                            .isNotEmpty(resultMap.get(deterFile.getLong("id")))
                            && item.containsKey("id")) {
                        SalaryStdMatchResultNew sMatchResult = resultMap.get(deterFile.getLong("id"))
                                .get(item.getLong("id"));

                        // The frequency is compared with the standard table only when the match
                        // result names a table version and that table was loaded with a frequency.
                        if (MapUtils.isNotEmpty(tableAndCoeffObjs) && MapUtils
                                .isNotEmpty(tableAndCoeffObjs.get("stdTableVid"))
                                && ObjectUtils.isNotEmpty(sMatchResult)
                                && sMatchResult.getStdTableVid() != null) {
                            DynamicObject stdTable = tableAndCoeffObjs.get("stdTableVid")
                                    .get(sMatchResult.getStdTableVid());
                            if (ObjectUtils.isNotEmpty(stdTable) && ObjectUtils
                                    .isNotEmpty(stdTable.get("frequency"))
                                    && matchFrequency != null
                                    && matchFrequency.getLong("id") != stdTable
                                    .getLong("frequency.id")) {
                                writeErrorLog(ResManager.loadKDString("频度与薪酬标准表中频度不一致，请调整。",
                                        "DecAdjRecordHRImportHelper_37",
                                        SWC_HCDM_BUSINESS,
                                        new Object[0]), rowIndex, importLog, billData);
                            }
                        }
                    }
                }
                // Grade and rank checks need the match results of this row's file version; the
                // method returns early when this version has none.
                if (MapUtils.isNotEmpty(resultMap)) {
                    //标准表校验
                    stdTableValidate(empnumber, gradeBaseMap, rankBaseMap,
                            resultMap.get(deterFile.getLong("id")), record, deterFile,
                            importLog, billData, rankAndGradeNameMaps, openRankMap);

                }
                // Person checks run only when the Excel row also carries a person part.
                if (ObjectUtils.isNotEmpty(personJson)) {
                    personDataValidate(empnumber, personJson, record, deterFile, importLog, billData, jobLevelGradeMap,
                            jobLevelGradeBaseMap);
                }
                if (item.containsKey("id")) {
                    // The previous-date check needs a known attribution type. Rows whose type id
                    // was not returned by querySalaryadjustrsn skip it.
                    String type = salaryadjrsnToType == null || sjrsn == null
                            ? null
                            : salaryadjrsnToType.get(sjrsn.get("id"));
                    if (type != null) {
                        Long fileBoid = deterFile.getLong("boid");
                        Date maxDate = null;
                        Date bsed = record.getDate("bsed");
                        if (AdjAttributionType.DECATTRTYPE.getCode().equals(type)
                                && MapUtils.isNotEmpty(decRecMaxDateMap)) {
                            maxDate = decRecMaxDateMap.get(fileBoid);
                        }
                        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(type)
                                && MapUtils.isNotEmpty(adjRecMaxDateMap)) {
                            maxDate = adjRecMaxDateMap.get(fileBoid).get(item.getLong("id"));
                        }

                        logger.info("decAdjType is:{},match maxDate is:{}, item bsed is:{}", type,
                                SWCDateTimeUtils
                                        .format(maxDate, "yyyy-MM-dd"),
                                SWCDateTimeUtils
                                        .format(bsed, "yyyy-MM-dd"));

                        // With a latest existing date D, a row dated on D or earlier is reported
                        // and a row dated D+1 passes. A D that is not after the system minimum is
                        // ignored.
                        if (bsed != null && maxDate != null && (!bsed.after(maxDate)
                                && maxDate.after(sysMinDate))) {
                            writeErrorLog(MessageFormat.format(bsedAfterMaxDate, SWCDateTimeUtils
                                            .format(bsed, "yyyy-MM-dd"),
                                    SWCDateTimeUtils
                                            .format(maxDate, "yyyy-MM-dd")), rowIndex,
                                    importLog, billData);
                        }
                    }

                }


            }
        }
        // Grade and rank ids are stored as Base64 strings, and packBaseDataForDynamicObject
        // deserializes them. The frequency and job level/grade maps above stay live objects.
        baseDataMap.put("grade.name", SerializationUtils.serializeToBase64(gradeBaseMap));
        baseDataMap.put("rank.name", SerializationUtils.serializeToBase64(rankBaseMap));
    }

    /**
     * Reads only rows that have a resolved version, an item id and a type cell. Each such row adds
     * its structure id, a standard-table match parameter when it has a date, a boid to the
     * type-specific date queries, and a boid to the general set. Frequency names come from every
     * row.
     */
    private static void extractParams(List<ImportBillData> list, Map<Integer, Object> deterFileMap,
                                      Set<String> frequencyNames,
                                      Set<Long> decFileBoids,
                                      Map<Long, Set<Long>> adjFileBoidToItemMap,
                                      Map<Long, String> salaryadjrsnToType,
                                      Set<MatchStdTableWithAdjFileParam> matchParams, Set<Long> decAdjFileBoidIds,
                                      Set<Long> structIds) {

        //抽数据
        for (ImportBillData billData : list) {
            JSONObject jsonObject = billData.getData();
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject) jsonRecord.get(i);
                Integer rowIndex = record.getInteger("$excelIndex");
                Object file = deterFileMap.get(rowIndex);
                JSONObject standarditem = record.getJSONObject("standarditem");
                JSONObject salaryadjrsn = record.getJSONObject("salaryadjrsn");
                // The standarditem object must exist on every row that reaches this test, because
                // containsKey is called on it directly.
                if (ObjectUtils.isNotEmpty(file) && file instanceof DynamicObject
                        && standarditem.containsKey("id") && ObjectUtils.isNotEmpty(salaryadjrsn)) {
                    DynamicObject deterFile = (DynamicObject) file;
                    Long fileId = deterFile.getLong("id");
                    Long boid = deterFile.getLong("boid");
                    structIds.add(deterFile.getLong("salaystructure.id"));

                    Long itemId = standarditem.getLong("id");
                    Date bsed = record.getDate("bsed");
                    // A match parameter needs the effective date, so rows without a date get no
                    // standard-table result and skip the grade and rank checks.
                    if (ObjectUtils.isNotEmpty(bsed)) {
                        MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
                        param.setAdjFileId(fileId);
                        param.setStdItemId(itemId);
                        param.setBsed(bsed);
                        matchParams.add(param);
                    }

                    String type = salaryadjrsnToType == null
                            ? null
                            : salaryadjrsnToType.get(salaryadjrsn.get("id"));
                    // The type decides which previous-date query needs this file. DECATTRTYPE adds
                    // the boid alone, and ADJATTRTYPE adds the boid with this item.
                    if (type != null) {
                        if (AdjAttributionType.DECATTRTYPE.getCode().equals(type)) {
                            decFileBoids.add(boid);
                        }
                        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(type)) {
                            adjFileBoidToItemMap.computeIfAbsent(boid, vo -> Sets.newHashSetWithExpectedSize(16))
                                    .add(itemId);
                        }
                    }
                    // Every resolved boid is added, whatever its type, for the initialization and
                    // assignment-availability checks.
                    decAdjFileBoidIds.add(boid);
                }
                JSONObject frequency = record.getJSONObject("frequency");
                if (ObjectUtils.isNotEmpty(frequency)) {
                    frequencyNames.add(frequency.getString("name"));
                }
            }
        }
    }

    /**
     * Frequencies named X may include a global one G and one F5 for country 5. With countryId 5,
     * F5 is returned. With countryId 9, G is returned. If only F5 exists and countryId is 9, null
     * is returned and the caller reports the mismatch.
     */
    private static DynamicObject frequencyMatch(Long countryId, List<DynamicObject> frequencyList) {
        DynamicObject result = null;
        if (CollectionUtils.isNotEmpty(frequencyList)) {
            //  1. 若已全局共享则不管所属国家、地区是哪个，都可以匹配到该频度。
            //  2. 若非全局共享，则需要满足与属地一致才能匹配到该频度。
            //  3. 若存在全局共享和非全局共享两个频度，则优先取和薪酬管理属地一致的
            List<DynamicObject> matchList = frequencyList.stream().filter(obj -> ObjectUtils.isEmpty(obj.get("country"))
                    || (ObjectUtils.isNotEmpty(obj.get("country")) && countryId
                    .longValue() == obj.getLong("country.id"))).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(matchList)) {
                DynamicObject matchObj = matchList.stream()
                        .filter(obj -> ObjectUtils.isNotEmpty(obj.get("country")) && countryId.compareTo(obj.getLong(
                                "country.id")) == 0)
                        .findFirst()
                        .orElse(null);
                // When no same-country frequency exists, the first remaining one is taken, which
                // can only be a global frequency.
                result = (matchObj == null) ? matchList.get(0) : matchObj;
            }
        }
        return result;
    }

    /**
     * Checks one row against its standard-table match. It returns early when there is no result,
     * no item id or no match for the item. Most branches write one message and return, so a row
     * reports at most one grade, rank or table error, plus the possible "no grade and rank
     * available" message.
     */
    public static void stdTableValidate(String empNumber, Map<Integer, Object> gradeBaseMap,
                                        Map<Integer, Object> rankBaseMap,
                                        Map<Long, SalaryStdMatchResultNew> matchValues, JSONObject record,
                                        DynamicObject deterFile,
                                        ImportLog importLog, ImportBillData billData,
                                        Map<String, Map<Long, String>> rankAndGradeNameMaps,
                                        Map<Long, Map<Long, Boolean>> openRankMap) {

        final String gradeOrRankNoMatch = ResManager.loadKDString("当前所填薪等、薪档不在员工当前薪酬标准范围内“{0}”，请调整。",
                "DecAdjRecordHRImportHelper_16", SWC_HCDM_BUSINESS, new Object[0]);
        final String frequencyMustInput = ResManager.loadKDString("未关联标准表，频度为必填。",
                "DecAdjRecordHRImportHelper_20", SWC_HCDM_BUSINESS, new Object[0]);

        logger.info("matchValues is:{}", JSON.toJSONString(matchValues));
        if (MapUtils.isEmpty(matchValues)) {
            return;
        }
        JSONObject item = record.getJSONObject("standarditem");
        if (!item.containsKey("id")) {
            return;
        }
        Long itemId = item.getLong("id");
        SalaryStdMatchResultNew sMatchResult = matchValues.get(itemId);
        if (ObjectUtils.isEmpty(sMatchResult)) {
            return;
        }
        Integer rowIndex = record.getInteger("$excelIndex");
        JSONObject grade = record.getJSONObject("grade");
        JSONObject rank = record.getJSONObject("rank");

        logger.info("sMatchResult is:{}", JSON.toJSONString(sMatchResult));
        StdTabNotFoundType stdTabNotFoundType = sMatchResult.getStdTableNotFoundType();
        String isMatchGradeRank = sMatchResult.getIsMatchGradeRank();

        logger.info("isMatchGradeRank is:{}", isMatchGradeRank);
        // When the flag is "0" and grade or rank was filled, this is reported without returning,
        // so the later checks still run.
        if (isMatchGradeRank != null && isMatchGradeRank.equals("0") && (ObjectUtils.isNotEmpty(grade) || ObjectUtils
                .isNotEmpty(rank))) {

            writeErrorLog(MessageFormat.format(ResManager.loadKDString("当前定调薪项目（{0}）没有可用薪等、薪档，请确认。",
                            "DecAdjRecordHRImportHelper_34",
                            SWC_HCDM_BUSINESS, new Object[0]),
                            item.getString("name")),
                    rowIndex,
                    importLog, billData);
        }

        // Each not-found type listed below writes its message and ends validation for the row.
        // Other types fall through to the frequency and range checks.
        if (ObjectUtils.isNotEmpty(stdTabNotFoundType)) {
            logger.info("stdTabNotFoundType.code:{},stdTabNotFoundType.name:{}", stdTabNotFoundType.getCode(),
                    stdTabNotFoundType.getLocaleName());
            String structName = deterFile.getString("salaystructure.name");
            String errorMsg = StdTabNotFoundType.getNameByCode(stdTabNotFoundType.getCode());
            logger.info(
                    "stdTabNotFoundType info itemName is:{}, StdTabNotFoundType msg is:{}, structName is :{}",
                    item.getString("name"), errorMsg, structName);
            //在匹配的生效日期范围内，无可用的薪酬体系
            if (StdTabNotFoundType.NOSTDSCM_INBSED.getCode().equals(stdTabNotFoundType.getCode())) {
                writeErrorLog(MessageFormat.format(ResManager.loadKDString("工号{0}：生效日期下没有可用的薪酬体系，请确认。",
                                "DecAdjRecordHRImportHelper_38",
                                "swc-hcdm-business", new Object[0]), empNumber),
                        rowIndex, importLog, billData);
                return;
            }
            //定调薪项目在薪酬体系或薪酬结构中不可用
            if (StdTabNotFoundType.ITEM_NOTEXIST_INSCM.getCode().equals(stdTabNotFoundType.getCode())) {
                writeErrorLog(MessageFormat.format(ResManager.loadKDString("当前定调薪项目在薪酬体系或薪酬结构中不可用，请确认。",
                                "DecAdjRecordHRImportHelper_32",
                                "swc-hcdm-business", new Object[0]),
                        empNumber), rowIndex,
                        importLog, billData);
                return;
            }
            //在匹配的生效日期范围内，无可用的薪酬标准表
            if (StdTabNotFoundType.STD_UNUSEABLE.getCode().equals(stdTabNotFoundType.getCode())) {
                writeErrorLog(MessageFormat.format(ResManager.loadKDString("工号{0}：生效日期下没有可用的薪酬标准表，请确认。",
                                "DecAdjRecordHRImportHelper_39",
                                "swc-hcdm-business", new Object[0]),
                        empNumber), rowIndex,
                        importLog, billData);
                return;
            }
            //定调薪项目不存在所属的标准表
            if (StdTabNotFoundType.ITEM_NOTEXIST_INSTD.getCode().equals(stdTabNotFoundType.getCode())) {
                writeErrorLog(MessageFormat.format(ResManager.loadKDString("工号{0}：定调薪项目不存在所属的标准表，请调整。",
                                "DecAdjRecordHRImportHelper_40",
                                "swc-hcdm-business", new Object[0]),
                        empNumber), rowIndex,
                        importLog, billData);
                return;
            }
        }
        Map<Long, List<Long>> gradeRankKeys = sMatchResult.getRangeData(); //薪等与薪档的范围
        logger.info("rowIndex:{}, isMatchGradeRank is:{}", rowIndex, isMatchGradeRank);
        Long stdTableId = sMatchResult.getStdTableVid();
        logger.info("rowIndex:{},match stdTableId:{}", rowIndex, stdTableId);
        //可能存在不关联标准表，但是不可用的，那么就拿不到标准表id，，所以先判断频度是否存在
        if (!(stdTableId != null && stdTableId > 0)
                && ObjectUtils.isEmpty(record.get("frequency"))) {
            writeErrorLog(frequencyMustInput, rowIndex, importLog, billData);
            return;
        }
        // This not-found type ends validation after the frequency check, so grade and rank are
        // never checked for it.
        if (ObjectUtils.isNotEmpty(stdTabNotFoundType)
                && StdTabNotFoundType.ITEM_NOTSETSTD_INSCM.getCode()
                .equals(stdTabNotFoundType.getCode())) {
            return;
        }

        boolean isOpenRank = false;
        // Ranks count as open only when the flag for this table and item is explicitly true; a
        // missing table, missing item or null flag means closed.
        Map<Long, Boolean> itemIsOpMap = openRankMap.get(stdTableId);

        if (MapUtils.isNotEmpty(itemIsOpMap) && itemIsOpMap.get(itemId) != null && itemIsOpMap.get(itemId)) {
            isOpenRank = true;
        }

        if (isMatchGradeRank != null) {

            // When the flag is "1", grade is required. Rank is required only when ranks are open
            // for this table and item.
            if (isMatchGradeRank.equals("1")) {
                if (ObjectUtils.isEmpty(grade) && ObjectUtils.isEmpty(rank)) {
                    writeErrorLog(ResManager.loadKDString("请填写薪等，薪档。",
                            "DecAdjRecordHRImportHelper_26",
                            SWC_HCDM_BUSINESS, new Object[0]), rowIndex, importLog, billData);
                    return;
                }
                if (ObjectUtils.isEmpty(grade)) {
                    writeErrorLog(ResManager.loadKDString("请填写薪等。",
                            "DecAdjRecordHRImportHelper_27",
                            SWC_HCDM_BUSINESS, new Object[0]), rowIndex, importLog, billData);
                    return;
                }
                if (ObjectUtils.isEmpty(rank) && isOpenRank) {
                    writeErrorLog(ResManager.loadKDString("请填写薪档。",
                            "DecAdjRecordHRImportHelper_28",
                            SWC_HCDM_BUSINESS, new Object[0]), rowIndex, importLog, billData);
                    return;
                }
            }
        }
        //未匹配到薪等、薪档范围
        if (MapUtils.isEmpty(gradeRankKeys)) {
            writeErrorLog(MessageFormat.format(ResManager.loadKDString("{0}未匹配到符合条件的薪酬标准表，请核实后再添加。",
                            "DecAdjRecordHRImportHelper_42",
                            SWC_HCDM_BUSINESS, new Object[0]),
                            item.getString("name")),
                    rowIndex,
                    importLog, billData);
            return;
        }

        //只处理填了薪等的场景
        if (ObjectUtils.isEmpty(grade)) {
            return;
        }
        // The grade is matched by name, only among the grade ids that are keys of this row's range
        // data.
        Long gradeMatchObj = gradeRankMatch("grade", grade.getString("name"), rankAndGradeNameMaps, gradeRankKeys,
                null);
        // The id is stored even when it is null. packBaseDataForDynamicObject resolves it later,
        // and a null stays empty on the record.
        gradeBaseMap.put(rowIndex, gradeMatchObj);
        //薪等不存在于匹配到的范围
        if (gradeMatchObj == null) {
            // The range name for the message comes from the standard service and uses the row
            // index as its lookup key.
            String rangeName = getStdRangeNameByRangeId(String.valueOf(rowIndex), stdTableId, isOpenRank, gradeRankKeys);
            logger.info(" rangeName is:{}", rangeName);
            writeErrorLog(MessageFormat.format(gradeOrRankNoMatch, rangeName),
                    rowIndex, importLog, billData);
            return;
        }

        if (gradeMatchObj != null) {
            //薪档不为空
            if (ObjectUtils.isNotEmpty(rank)) {
                // The rank is matched by name, only within the rank list of the grade matched
                // above.
                Long rankMatchObj = gradeRankMatch("rank", rank.getString("name"), rankAndGradeNameMaps, gradeRankKeys,
                        gradeMatchObj);
                rankBaseMap.put(rowIndex, rankMatchObj);
                if (rankMatchObj == null) {
                    String rangeName = getStdRangeNameByRangeId(String.valueOf(rowIndex), stdTableId, isOpenRank,
                            gradeRankKeys);
                    logger.info(" rangeName is:{}", rangeName);
                    writeErrorLog(MessageFormat.format(gradeOrRankNoMatch, rangeName),
                            rowIndex, importLog, billData);
                    return;
                }
            }
        }
    }

    /**
     * Runs after the row checks. Within one bill, if any row on a file version has an error, every
     * other row of that bill on the same version is also marked. Rows without a resolved version
     * are marked as unmatched.
     */
    public static void fileEqualValidate(List<ImportBillData> list, Map<String, Object> baseDataMap,
                                         ImportLog importLog) {

        final String rowHasErrorMsg = ResManager.loadKDString("本次导入数据中，该行存在其他的定调薪数据校验未通过，系统要求每次导入的同一个档案数据需同时校验通过后才可导入，请调整。",
                "DecAdjRecordHRImportHelper_48",
                SWC_HCDM_BUSINESS, new Object[0]);

        final String noMatchFile = ResManager.loadKDString("没有匹配到有效的档案版本。",
                "DecAdjRecordHRImportHelper_18",
                SWC_HCDM_BUSINESS, new Object[0]);

        Map<Integer, Object> deterFileMap = (Map<Integer, Object>) baseDataMap.get("salaryadjfile.number");
        // Returns when the list is empty or the first bill's sheet has no row errors. The whole
        // list is assumed to share that sheet.
        if (MapUtils.isEmpty(importLog.getRowErrors()) || CollectionUtils.isEmpty(list)
                || MapUtils.isEmpty((Map<?, ?>) importLog.getRowErrors().get(list.get(0).getSheetName()))) {
            return;
        }
        // The cast needs the sheet's row-error map to be a ConcurrentHashMap; its keys are the
        // Excel row indexes already reported.
        Set<Integer> errorIndexSet = ((ConcurrentHashMap<Integer, ?>) importLog.getRowErrors()
                .get(list.get(0).getSheetName())).keySet();
        if (MapUtils.isEmpty(deterFileMap) || CollectionUtils.isEmpty(errorIndexSet)) {
            return;
        }
        Set<Long> errorFileIds = new HashSet<>(16);
        for (ImportBillData billData : list) {
            errorFileIds.clear();
            JSONArray jsonRecord = billData.getData().getJSONArray("hcdm_salaryadjrecord");
            // First pass: collects the version ids of the failing rows and reports rows that have
            // no version object.
            jsonRecord.stream().forEach(obj -> {
                Integer rowIndex = ((JSONObject) obj).getInteger("$excelIndex");
                Object fileObj = deterFileMap.get(rowIndex);
                if (!ObjectUtils.isEmpty(fileObj) && fileObj instanceof DynamicObject) {
                    if (errorIndexSet.contains(rowIndex)) {
                        errorFileIds.add(((DynamicObject) fileObj).getLong("id"));
                    }
                } else {
                    writeErrorLog(noMatchFile, rowIndex, importLog, billData);
                }
            });
            if (CollectionUtils.isEmpty(errorFileIds)) {
                continue;
            }
            // Second pass: for a bill whose rows 3, 4 and 5 are on version 100, an error on row 4
            // marks rows 3 and 5. A row already reported gets no second message.
            jsonRecord.stream().forEach(obj -> {
                Integer rowIndex = ((JSONObject) obj).getInteger("$excelIndex");
                if (ObjectUtils.isNotEmpty(deterFileMap.get(rowIndex)) && !errorIndexSet
                        .contains(rowIndex) && errorFileIds
                        .contains(((DynamicObject) deterFileMap.get(rowIndex))
                        .getLong("id"))) {
                    writeErrorLog(rowHasErrorMsg, rowIndex, importLog, billData);
                }
            });

        }

    }

    /**
     * Compares the person part of a row with the resolved file version. Checks run in order and
     * stop at the first mismatch, so each row reports at most one person error. Matched job level
     * and grade are stored per row for packing.
     */
    public static void personDataValidate(String empnumber, JSONObject person, JSONObject record,
                                          DynamicObject adjFile, ImportLog importLog, ImportBillData billData,
                                          Map<Long, List<DynamicObject>> jobLevelGradeMap,
                                          final Map<Integer, Object> jobLevelGradeBaseMap) {

        final String adminorgnotequal = ResManager
                .loadKDString("行政组织与定调薪档案基本信息不一致，请调整。",
                        "DecAdjRecordHRImportHelper_5", SWC_HCDM_BUSINESS, new Object[0]);

        final String positionnotequal = ResManager.loadKDString("岗位与定调薪档案基本信息不一致，请调整。",
                "DecAdjRecordHRImportHelper_6",
                SWC_HCDM_BUSINESS, new Object[0]);

        final String nameNotMatchFile = ResManager.loadKDString("姓名{0}与工号{1}不匹配，请确认。",
                "DecAdjRecordHRImportHelper_7",
                SWC_HCDM_BUSINESS, new Object[0]);

        final String empNumNotMatchFile = ResManager.loadKDString("工号{0}与档案编号{1}不匹配，请确认。",
                "DecAdjRecordHRImportHelper_8",
                SWC_HCDM_BUSINESS, new Object[0]);

        JSONObject adminorg = person.getJSONObject("adminorg");
        JSONObject position = person.getJSONObject("position");
        Integer rowIndex = record.getInteger("$excelIndex");
        // Ids are compared only when the cell resolved to an id; an empty cell means there is
        // nothing to compare.
        if (ObjectUtils.isNotEmpty(adminorg) && adminorg.containsKey("id")) {
            if (adminorg.getLong("id").longValue() != adjFile.getLong("adminorg.id")) {

                writeErrorLog(adminorgnotequal, rowIndex, importLog, billData);

                return;
            }
        }
        if (ObjectUtils.isNotEmpty(position) && position.containsKey("id")) {
            if (position.getLong("id").longValue() != adjFile.getLong("position.id")) {

                writeErrorLog(positionnotequal, rowIndex, importLog, billData);
                return;
            }
        }
        String personname = person.getString("personname");
        String fileEmpNumber = adjFile.getString("employee.empnumber");
        // The sheet's employee number must equal the file version's. The message names the file
        // number, so the user sees which file failed to match.
        if (!empnumber.equals(fileEmpNumber)) {
            writeErrorLog(MessageFormat.format(empNumNotMatchFile, empnumber, adjFile.getString("number")), rowIndex, importLog,
                    billData);
            return;
        }
        String filePersonName = adjFile.getString("person.name");
        if (StringUtils.isNotBlank(personname) && !personname.equals(filePersonName)) {
            writeErrorLog(MessageFormat.format(nameNotMatchFile, personname, empnumber), rowIndex, importLog,
                    billData);
            return;
        }

        // The file version's effective date appears in the org, country and scheme messages, to
        // show the point in time that was compared.
        String bsed = SWCDateTimeUtils.format(adjFile.getDate("bsed"), "yyyy-MM-dd");

        JSONObject org1 = person.getJSONObject("org");
        if (ObjectUtils.isNotEmpty(org1) && org1.containsKey("id")) {
            if (org1.getLong("id").longValue() != adjFile.getLong("org.id")) {

                writeErrorLog(
                        MessageFormat.format(ResManager.loadKDString("您填写的薪酬管理组织与定调薪档案基本信息在{0}的信息不符，请确认。",
                                        "DecAdjRecordHRImportHelper_29",
                                        SWC_HCDM_BUSINESS, new Object[0]),
                                bsed), rowIndex, importLog, billData);
                return;
            }
        }
        JSONObject country = person.getJSONObject("country");
        if (ObjectUtils.isNotEmpty(country) && country.containsKey("id")) {
            if (country.getLong("id").longValue() != adjFile.getLong("country.id")) {

                writeErrorLog(
                        MessageFormat.format(ResManager.loadKDString("您填写的薪酬管理属地与定调薪档案基本信息在{0}的信息不符，请确认。",
                                        "DecAdjRecordHRImportHelper_30",
                                        SWC_HCDM_BUSINESS, new Object[0]),
                                bsed), rowIndex, importLog, billData);
                return;
            }
        }
        JSONObject stdscm = person.getJSONObject("stdscm");
        if (ObjectUtils.isNotEmpty(stdscm) && stdscm.containsKey("id")) {
            if (stdscm.getLong("id").longValue() != adjFile.getLong("stdscm.id")) {

                writeErrorLog(
                        MessageFormat.format(ResManager.loadKDString("您填写的薪酬体系与定调薪档案基本信息在{0}的信息不符，请确认。",
                                        "DecAdjRecordHRImportHelper_36",
                                        SWC_HCDM_BUSINESS, new Object[0]),
                                bsed), rowIndex, importLog, billData);
                return;
            }
        }

        final String levelNoMatch = ResManager.loadKDString(
                "职级、职等与员工当前生效日期下职级职等不符，请确认。",
                "DecAdjRecordHRImportHelper_41",
                SWC_HCDM_BUSINESS, new Object[0]);

        JSONObject joblevel = person.getJSONObject("joblevel");
        Long employeeId = adjFile.getLong("employee.id");

        // Matched against the employee's job relation rows that cover the record's effective date.
        // Without a match the row is reported, and the job grade is not checked.
        if (ObjectUtils.isNotEmpty(joblevel) && joblevel.containsKey("id")) {
            if (jobLevelGradeMap != null) {
                DynamicObject matchObj = matchJobGrade("joblevel.name", joblevel.getString("name"),
                        record, jobLevelGradeMap.get(employeeId));
                if (matchObj == null) {
                    writeErrorLog(levelNoMatch, rowIndex, importLog, billData);
                    return;
                } else {
                    // Creates the per-row map once and fills it with up to two keys, "joblevel"
                    // and "jobgrade", for supplyDecadjrelperson to read.
                    HashMap<String, Object> valueMap = (HashMap<String, Object>) jobLevelGradeBaseMap
                            .computeIfAbsent(rowIndex,
                                    value -> new HashMap<>(16));
                    valueMap.put("joblevel",
                            matchObj.get("joblevel"));
                }
            }
        }
        JSONObject jobgrade = person.getJSONObject("jobgrade");
        if (ObjectUtils.isNotEmpty(jobgrade) && jobgrade.containsKey("id")) {
            if (jobLevelGradeMap != null) {
                DynamicObject matchObj = matchJobGrade("jobgrade.name", jobgrade.getString("name"),
                        record, jobLevelGradeMap.get(employeeId));
                if (matchObj == null) {
                    writeErrorLog(levelNoMatch, rowIndex, importLog, billData);
                    return;
                } else {
                    HashMap<String, Object> valueMap = (HashMap<String, Object>) jobLevelGradeBaseMap
                            .computeIfAbsent(rowIndex,
                                    value -> new HashMap<>(16));
                    valueMap.put("jobgrade",
                            matchObj.get("jobgrade"));
                }
            }
        }
    }

    /**
     * Returns the first job relation row whose date range covers the record's effective date and
     * whose property equals the name. It returns null for an empty list, a blank name or a
     * non-Date effective date.
     */
    private static DynamicObject matchJobGrade(String property, String name, JSONObject record,
                                               List<DynamicObject> list) {
        if (CollectionUtils.isEmpty(list) || StringUtils.isBlank(name)) {
            return null;
        }
        Object bsedObj = record.get("bsed");
        if (bsedObj != null && !(bsedObj instanceof Date)) {
            return null;
        }
        Date bsed = (Date) bsedObj;
        return list.stream()
                .filter(obj -> SWCDateTimeUtils
                        .isCover(bsed, obj.getDate("startdate"), obj.getDate("enddate"))
                        && obj.getString(property).equals(name)).findFirst()
                .orElse(null);
    }

    /**
     * Resolves one row to a file boid. A typed file number is checked first for permission,
     * existence and status. The employee's own files then go through the same steps, and the typed
     * file must be among the employee's matching files. On success the boid is stored in
     * baseFileMap for the row.
     */
    public static void adjBillNoValidate(ImportLog importLog, Map<String, List<DynamicObject>> noPerAdjFileForEmpMap,
                                         Map<String, List<DynamicObject>> perAdjFileForEmpMap,
                                         Map<String, List<DynamicObject>> noperFileMap,
                                         Map<String, List<DynamicObject>> perFileMap,
                                         Map<Integer, Object> baseFileMap, ImportBillData billData, String empnumber,
                                         JSONObject recObj) {
        final String noFilePerMsg = ResManager.loadKDString("无档案编号{0}的操作权限。",
                "DecAdjRecordHRImportHelper_1", SWC_HCDM_BUSINESS, new Object[0]);

        final String suitFileMsg = ResManager.loadKDString(
                "只有已审核、已失效的定调薪档案才支持导入定调薪数据。",
                "DecAdjRecordHRImportHelper_44",
                SWC_HCDM_BUSINESS, new Object[0]);

        final String findMuliFile = ResManager.loadKDString("系统为您找到多个定调薪档案，请填写档案编号。",
                "DecAdjRecordHRImportHelper_4",
                SWC_HCDM_BUSINESS, new Object[0]);

        final String notMatch = ResManager.loadKDString("工号{0}与档案编号{1}不匹配。",
                "DecAdjRecordHRImportHelper_23",
                SWC_HCDM_BUSINESS, new Object[0]);

        Integer rowIndex = recObj.getInteger("$excelIndex");
        DynamicObject fileFromNum = null;
        if (ObjectUtils.isNotEmpty(recObj.get("salaryadjfile"))) {
            JSONObject jsfile = recObj.getJSONObject("salaryadjfile");
            // When the file cell did not resolve to an id, the method returns without an error and
            // without a boid. The row later fails in validateAfterDeterFile for lack of a version.
            if (!jsfile.containsKey("id")) {
                return;
            }
            String fileNumber = jsfile.getString("number");
            List<DynamicObject> perFileList = perFileMap.get(fileNumber);
            List<DynamicObject> noperFileList = noperFileMap.get(fileNumber);
            //存在档案，且存在无权限的，且不存在可以操作的，则报无权限，找到可操作的，去进行档案编号校验
            if (CollectionUtils.isNotEmpty(noperFileList) && CollectionUtils.isEmpty(perFileList)) {
                writeErrorLog(MessageFormat.format(noFilePerMsg, fileNumber), rowIndex, importLog, billData);
                return;
            }
            if (CollectionUtils.isEmpty(perFileList)) {
                writeErrorLog(ResManager.loadKDString("未找到可用档案，请填写档案编号。",
                        "DecAdjRecordHRImportHelper_31",
                        SWC_HCDM_BUSINESS, new Object[0]), rowIndex, importLog, billData);

                return;
            }
            // The status filter runs after the permission checks, so a permitted file with the
            // wrong status gets its own message.
            List<DynamicObject> matchObj = matchFileWithStatus(perFileList);

            if (CollectionUtils.isEmpty(matchObj)) {
                //只有已审核、已失效的定调薪档案才支持导入定调薪数据
                writeErrorLog(suitFileMsg, rowIndex, importLog, billData);
                return;
            }
            fileFromNum = matchObj.get(0);
        }

        List<DynamicObject> noperList = noPerAdjFileForEmpMap.get(empnumber);
        List<DynamicObject> perList = perAdjFileForEmpMap.get(empnumber);
        if (CollectionUtils.isNotEmpty(noperList) && CollectionUtils.isEmpty(perList)) {
            writeErrorLog(MessageFormat.format(noFilePerMsg, empnumber), rowIndex, importLog, billData);
            return;
        }
        if (CollectionUtils.isEmpty(perList)) {
            writeErrorLog(ResManager.loadKDString("未找到可用档案，请填写档案编号。",
                    "DecAdjRecordHRImportHelper_31",
                    SWC_HCDM_BUSINESS, new Object[0]), rowIndex, importLog, billData);

            return;
        }
        List<DynamicObject> matchObj = matchFileWithStatus(perList);
        if (CollectionUtils.isEmpty(matchObj)) {
            writeErrorLog(ResManager.loadKDString(
                    "未找到可用档案，只有已审核、已失效的定调薪档案才支持导入定调薪数据。",
                    "DecAdjRecordHRImportHelper_43",
                    SWC_HCDM_BUSINESS, new Object[0]), rowIndex, importLog, billData);

            return;
        }
        // Without a typed number, matching files with two or more distinct numbers are ambiguous.
        // Versions that share one number count as one file.
        if (ObjectUtils.isEmpty(recObj.get("salaryadjfile"))) {
            Map<String, List<DynamicObject>> groupMap = matchObj.stream()
                    .collect(Collectors.groupingBy(obj -> obj.getString("number")));
            if (groupMap.size() > 1) {
                writeErrorLog(findMuliFile, rowIndex, importLog, billData);
                return;
            }
        }

        // For example, when the employee's matching files are A and B and A was typed, A passes. A
        // typed file C that belongs to another employee fails here with the not-matched message.
        if (fileFromNum != null) {
            Set<String> numberSet = matchObj.stream().map(obj -> obj.getString("number")).collect(Collectors.toSet());
            Set<String> empnumberSet = matchObj.stream().map(obj -> obj.getString("employee.empnumber"))
                    .collect(Collectors.toSet());
            String fileNumFromNum = fileFromNum.getString("number");
            if (!numberSet.contains(fileNumFromNum)) {
                writeErrorLog(MessageFormat.format(notMatch, empnumber, fileNumFromNum), rowIndex, importLog, billData);
                return;
            }
            if (!empnumberSet.contains(fileFromNum.getString("employee.empnumber"))) {
                writeErrorLog(MessageFormat.format(notMatch, empnumber, fileNumFromNum), rowIndex, importLog, billData);
                return;
            }
        } else {
            // With one distinct file number, the first matching version supplies the boid.
            fileFromNum = matchObj.get(0);
        }
        baseFileMap.put(rowIndex, fileFromNum.getLong("boid"));

    }

    /**
     * Fills the objects to be saved from the validation results. deterFileMap must map row index
     * to file version objects. Records are matched to Excel rows through their JSON ids. A person
     * row is created for every record that has none, and each record and its person are then
     * completed.
     */
    public static void packBaseDataForDynamicObject(Map<String, Object> baseDataMap,
                                                    List<ImportBillData> importBillData,
                                                    Object[] objects,
                                                    Map<Integer, Object> deterFileMap,
                                                    Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {

        // An empty file map means that no row can be saved, so packing stops with an exception.
        if (MapUtils.isEmpty(deterFileMap)) {
            logger.info(" packBaseDataForDynamicObject deterFileMap is empty~~ ");
            throw new KDBizException(
                    "DecAdjRecordHRImportPlugin.packBaseDataForDynamicObject deterFileMap is empty ~~");
        }
        Map<Integer, Object> gradeBaseMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("grade.name"))) {
            gradeBaseMap = (Map<Integer, Object>) SerializationUtils
                    .deSerializeFromBase64((String) baseDataMap.get("grade.name"));
        }
        // getGradeOrRankObjs replaces the deserialized ids with grade and rank objects in place.
        getGradeOrRankObjs("grade", gradeBaseMap);

        Map<Integer, Object> rankBaseMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("rank.name"))) {
            rankBaseMap = (Map<Integer, Object>) SerializationUtils
                    .deSerializeFromBase64((String) baseDataMap.get("rank.name"));
        }
        getGradeOrRankObjs("rank", rankBaseMap);

        Map<String, Map<Long, DynamicObject>> tableAndCoeffObjs = null;
        if (resultMap != null) {
            tableAndCoeffObjs = getStdTableAndCoeff(resultMap);
        }

        Map<Integer, Object> jobLevelGradeBaseMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("joblevel.grade.name"))) {
            jobLevelGradeBaseMap = (Map<Integer, Object>) baseDataMap.get("joblevel.grade.name");
        }

        SWCDataServiceHelper adjRelPersonService = new SWCDataServiceHelper("hcdm_decadjrelperson");
        // These maps translate object ids back to Excel row indexes, so the ids in the JSON rows
        // must equal the ids of the objects in objects.
        Map<Long, Integer> perRowIndexMap = new HashMap<>(16);
        Map<Long, Integer> recRowIndexMap = new HashMap<>(16);
        logger.info("packBaseDataForDynamicObject perRowIndexMap size:{},recRowIndexMap size:{}",
                perRowIndexMap.size(), recRowIndexMap.size());
        for (ImportBillData billData : importBillData) {
            JSONArray jsonPerson = billData.getData().getJSONArray("hcdm_decadjrelperson");
            if (jsonPerson != null) {
                jsonPerson.stream().forEach(per -> {
                    JSONObject person = (JSONObject) per;
                    perRowIndexMap.put(person.getLong("id"), person.getInteger("$excelIndex"));
                });
            }
            JSONArray jsonRecord = billData.getData().getJSONArray("hcdm_salaryadjrecord");
            jsonRecord.stream().forEach(rec -> {
                JSONObject record = (JSONObject) rec;
                recRowIndexMap.put(record.getLong("id"), record.getInteger("$excelIndex"));
            });
        }
        Map<Integer, DynamicObject> indexToPersonMap = new HashMap<>(16);
        for (Object obj : objects) {
            if (!ObjectUtils.isEmpty(((HashMap<?, ?>) obj).get("hcdm_decadjrelperson"))) {
                DynamicObjectCollection personCollection = (DynamicObjectCollection) ((HashMap<?, ?>) obj)
                        .get("hcdm_decadjrelperson");
                // Builds an index from Excel row to person object. When two person objects map to
                // the same row, the later one wins.
                indexToPersonMap.putAll(personCollection.stream()
                        .collect(Collectors.toMap(key -> perRowIndexMap.get(key.getLong("id")),
                                Function.identity(), (o1, o2) -> o2)));
            }
        }

        long[] personIds = null;
        int relPersonId = 0;

        final DynamicObject defaultCurrency = queryRMBcurrency();

        MainEntityType adjPersonEntity = MetadataServiceHelper.getDataEntityType("hcdm_decadjrelperson");
        Map<Long, String> contrastIdToRecordMap = getContrastIdToRecord();

        // Allocates one new person id per record row. This is enough because at most one person is
        // created for each record. The counter below is shared by all objects.
        personIds = ORM.create().genLongIds("hcdm_decadjrelperson", recRowIndexMap.size());
        SWCDataServiceHelper adjFileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
        for (Object obj : objects) {

            DynamicObjectCollection personCollection = null;
            if (ObjectUtils.isEmpty(((HashMap<?, ?>) obj).get("hcdm_decadjrelperson"))) {
                // Creates an empty person collection when none exists, so recordVersionSlice can
                // read the collection from every object.
                personCollection = new DynamicObjectCollection();
                ((HashMap<String, Object>) obj).put("hcdm_decadjrelperson", personCollection);
            } else {
                personCollection = (DynamicObjectCollection) ((HashMap<?, ?>) obj).get("hcdm_decadjrelperson");
            }
            DynamicObjectCollection recordCollection = (DynamicObjectCollection) ((HashMap<?, ?>) obj)
                    .get("hcdm_salaryadjrecord");
            for (DynamicObject record : recordCollection) {
                Integer rowIndex = recRowIndexMap.get(record.getLong("id"));
                // Records whose row has no file version are skipped and stay incomplete.
                if (ObjectUtils.isEmpty(deterFileMap.get(rowIndex))) {
                    continue;
                }
                DynamicObject perObj = indexToPersonMap.get(rowIndex);
                if (perObj == null) {
                    if (personIds == null || personIds.length < (relPersonId + 1)) {
                        throw new KDBizException(
                                "DecAdjRecordHRImportHelper.packBaseDataForDynamicObject new person index out of bound ~~~ ");
                    }
                    perObj = adjRelPersonService.generateEmptyDynamicObject();
                    perObj.set("id", personIds[relPersonId++]);
                    personCollection.add(perObj);
                }
                Object fileObj = deterFileMap.get(rowIndex);
                if (ObjectUtils.isEmpty(fileObj)) {
                    throw new KDBizException(
                            "DecAdjRecordHRImportHelper.packBaseDataForDynamicObject fileObj is null ~~~ ");
                }
                DynamicObject adjFile = (DynamicObject) fileObj;
                SalaryStdMatchResultNew stdMachResult = null;
                if (MapUtils.isNotEmpty(resultMap) && ObjectUtils
                        .isNotEmpty(resultMap.get(adjFile.getLong("id")))) {
                    stdMachResult = resultMap.get(adjFile.getLong("id"))
                            .get(record.getLong("standarditem.id"));
                }
                // relpersonid links the record to its person; setPersonRecordEntity uses it to
                // pair them when versions are saved.
                record.set("relpersonid", perObj.getLong("id"));
                supplyDecAdjRecord(deterFileMap, gradeBaseMap, rankBaseMap, tableAndCoeffObjs, record, rowIndex,
                        stdMachResult, defaultCurrency, adjFileService);

                supplyDecadjrelperson(rowIndex, record, perObj, adjFile, stdMachResult, jobLevelGradeBaseMap,
                        adjPersonEntity, contrastIdToRecordMap);
            }
        }
    }

    /**
     * 补充定调薪记录
     * @param deterFileMap  标记与档案
     * @param gradeBaseMap 标记与薪等
     * @param rankBaseMap  标记与薪档
     * @param tableAndCoeffObjs 标准表与系数
     * @param record  定调薪记录
     * @param rowIndex 当前行
     * @param stdMachResult 标准表匹配结果
     * @param defaultCurrency 默认币种
     * @param adjFileService 定薪服务
     */
    private static void supplyDecAdjRecord(Map<Integer, Object> deterFileMap, Map<Integer, Object> gradeBaseMap,
                                           Map<Integer, Object> rankBaseMap,
                                           Map<String, Map<Long, DynamicObject>> tableAndCoeffObjs,
                                           DynamicObject record, Integer rowIndex,
                                           SalaryStdMatchResultNew stdMachResult,
                                           final DynamicObject defaultCurrency, SWCDataServiceHelper adjFileService) {
        // Marks every imported record with the import event code; initDecAdjSalaryEntity uses the
        // same code as the datasource.
        record.set("datasource", EventTypeEnum.SALARYADJRECORD_IMPORT.getCode());

        if (ObjectUtils.isNotEmpty(deterFileMap.get(rowIndex))) {
            DynamicObject adjFile = (DynamicObject) deterFileMap.get(rowIndex);
            // salaryadjfile holds an empty adjfileinfo object carrying only the boid, and
            // salaryadjfilevid holds the full version. recordVersionSlice groups records by this
            // boid.
            DynamicObject dy = adjFileService.generateEmptyDynamicObject();
            dy.set("id", adjFile.getLong("boid"));
            record.set("salaryadjfile", dy);
            record.set("salaryadjfilevid", adjFile);
        }

        if (MapUtils.isNotEmpty(gradeBaseMap) && ObjectUtils.isNotEmpty(gradeBaseMap.get(rowIndex))) {
            record.set("grade", gradeBaseMap.get(rowIndex));
        }
        if (MapUtils.isNotEmpty(rankBaseMap) && ObjectUtils.isNotEmpty(rankBaseMap.get(rowIndex))) {
            record.set("rank", rankBaseMap.get(rowIndex));
        }
        // The range data found for the row is saved as JSON, so the record keeps the grade and
        // rank range it was checked against.
        if (stdMachResult != null && MapUtils.isNotEmpty(stdMachResult.getRangeData())) {
            Map<Long, List<Long>> rangeData = stdMachResult.getRangeData();
            String jsonRangeData = JSON.toJSONString(rangeData);

            logger.info("salargrel rangeResultData is:{}", jsonRangeData);
            record.set("salargrel", jsonRangeData);
        }

        // Runs only when queryRMBcurrency found a currency. With a precision of 2, an amount of
        // 1234.565 becomes 1234.57 because of half-up rounding.
        if (ObjectUtils.isNotEmpty(defaultCurrency)) {
            int amtPrecision = defaultCurrency != null ? defaultCurrency.getInt("amtprecision") : 2;
            logger.info("amtPrecision is [{}]", amtPrecision);
            BigDecimal amount = record.getBigDecimal("amount");
            logger.info("amount is {}", amount);
            record.set("amount", amount.setScale(amtPrecision, BigDecimal.ROUND_HALF_UP));
            record.set("currency", defaultCurrency);
        }
        // Both fields are cleared first, so a record without a matched table or coefficient saves
        // them as empty.
        record.set("salarystd", null);
        record.set("coefficient", null);
        if (tableAndCoeffObjs != null && stdMachResult != null) {
            Map<Long, DynamicObject> stdTableDynMap = tableAndCoeffObjs.get("stdTableVid");
            Map<Long, DynamicObject> coefficientMap = tableAndCoeffObjs.get("coefficientVid");

            if (MapUtils.isNotEmpty(stdTableDynMap) && stdMachResult.getStdTableVid() != null
                    && stdMachResult.getStdTableVid() > 0) {
                DynamicObject stdTable = stdTableDynMap.get(stdMachResult.getStdTableVid());
                record.set("salarystd", stdTable);

                // A record without a frequency inherits the table's frequency. stdTableValidate
                // requires a frequency only when there is no table.
                if (ObjectUtils.isEmpty(record.get("frequency"))) {
                    record.set("frequency", stdTable.get("frequency"));
                }
            }
            if (MapUtils.isNotEmpty(coefficientMap) && stdMachResult.getCoefficientVid() != null
                    && stdMachResult.getCoefficientVid() > 0) {
                record.set("coefficient", coefficientMap.get(stdMachResult.getCoefficientVid()));
            }
        }
        //设置需要推送
        if (StringUtils.isBlank(record.getString("needpush"))) {
            record.set("needpush", "1");
        }
        //生效金额等于0则置空
        if (ObjectUtils.isNotEmpty(record.get("actualamount"))
                && record.getBigDecimal("actualamount").compareTo(BigDecimal.ZERO) == 0) {
            record.set("actualamount", null);
        }
    }

    /**
     * Saves the packed records as time versions. Records are grouped by file boid into one
     * DecAdjSalaryEntity per file, and each record is paired with its person. The save then runs
     * in a new transaction inside a begin and end event pair.
     */
    public static void recordVersionSlice(Map<Long, String> salaryadjrsnToType, Object[] objects) {
        AdjFileApplicationService adjFileApplicationService = DomainFactory
                .getInstance(AdjFileApplicationService.class);
        List<DecAdjSalaryEntity> decSalaryEntityList = new ArrayList<>(objects.length);
        // 定调薪记录版本切割
        Map<Long, DynamicObject> idToPersonMap = new HashMap<>(objects.length);
        List<DynamicObject> recordList = new ArrayList<>(objects.length);
        for (Object obj : objects) {
            // Relies on every object having a person collection, which
            // packBaseDataForDynamicObject ensures.
            DynamicObjectCollection personCollection = (DynamicObjectCollection) ((HashMap<?, ?>) obj)
                    .get("hcdm_decadjrelperson");
            idToPersonMap.putAll(personCollection.stream()
                    .collect(Collectors.toMap(key -> key.getLong("id"), Function.identity(), (o1, o2) -> o2)));
            DynamicObjectCollection recordCollection = (DynamicObjectCollection) ((HashMap<?, ?>) obj)
                    .get("hcdm_salaryadjrecord");
            recordList.addAll((recordCollection.stream().collect(Collectors.toList())));
        }
        // Records without salaryadjfile, which packing skipped, are left out of the save.
        Map<Long, List<DynamicObject>> fileIdToRecords = recordList.stream()
                .filter(rec -> ObjectUtils.isNotEmpty(rec.get("salaryadjfile"))).collect(Collectors
                        .groupingBy(record -> record.getLong("salaryadjfile.id")));
        for (Map.Entry<Long, List<DynamicObject>> fileIdToRecord : fileIdToRecords.entrySet()) {
            List<DynamicObject> subrRecordList = fileIdToRecord.getValue();
            DecAdjSalaryEntity decAdjSalaryEntity = new DecAdjSalaryEntity();
            // The bill type for the whole file comes from the first record's adjustment type.
            // validateAfterDeterFile reports rows of one version with different types.
            initDecAdjSalaryEntity(subrRecordList.get(0), salaryadjrsnToType, decAdjSalaryEntity);
            List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = new ArrayList<>(
                    subrRecordList.size());
            setPersonRecordEntity(idToPersonMap, subrRecordList, salaryAdjRecordRelPersonDynEntities);

            decAdjSalaryEntity.setSalaryAdjRecordRelPersonDynEntities(salaryAdjRecordRelPersonDynEntities);
            decSalaryEntityList.add(decAdjSalaryEntity);
        }
        TXHandle txHandle = TX.requiresNew();
        String event = adjFileApplicationService
                .beginEvent(EventTypeEnum.SALARYADJRECORD_IMPORT.getCode());
        try {
            if (CollectionUtils.isNotEmpty(decSalaryEntityList)) {
                Map<String, String> decResultMap = adjFileApplicationService
                        .saveTimeVersionForBill(decSalaryEntityList,
                                new DecAdjSalaryEvent(event));
                // A non-empty result map from the save is treated as a failure and turned into an
                // exception.
                if (MapUtils.isNotEmpty(decResultMap)) {
                    logger.info(" DecAdjRecordHRImportHelper.recordVersionSlice decResultMap is error:{}",
                            JSON.toJSONString(decResultMap));
                    throw new KDBizException(ResManager.loadKDString("定调薪记录版本切割异常,详细请看日志！",
                            "DecAdjRecordHRImportHelper_21",
                            "swc-hcdm-business", new Object[0]));
                }
            }
        } catch (Exception ex) {
            logger.error("DecAdjRecordHRImportHelper.recordVersionSlice error:", ex);
            txHandle.markRollback();
            throw new KDBizException(ex, new ErrorCode("",
                    ResManager.loadKDString("定调薪记录版本切割异常,详细请看日志！", "DecAdjRecordHRImportHelper_21",
                            "swc-hcdm-business", new Object[0])), new Object[0]);
        } finally {
            // The transaction is closed and the event ended on every path, including after a
            // rollback.
            txHandle.close();
            adjFileApplicationService.endEvent(Lists.newArrayList(event));
        }
    }

    private static void setPersonRecordEntity(Map<Long, DynamicObject> idToPersonMap,
                                              List<DynamicObject> recordList,
                                              List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities) {
        // Each record is paired with the person whose id equals its relpersonid, or with null when
        // no such person exists.
        for (DynamicObject record : recordList) {
            SalaryAdjRecordRelPersonDynEntity sarPerRecord = new SalaryAdjRecordRelPersonDynEntity();
            sarPerRecord.setRelpersonDyn(idToPersonMap.get(record.getLong("relpersonid")));
            sarPerRecord.setSalaryAdjRecord(record);
            salaryAdjRecordRelPersonDynEntities.add(sarPerRecord);
        }
    }

    private static void initDecAdjSalaryEntity(DynamicObject record, Map<Long, String> salaryadjrsnToType,
                                               DecAdjSalaryEntity decAdjSalaryEntity) {
        Long salaryadjrsnId = record.getLong("salaryadjrsn.id");
        logger.info(" salaryadjrsnId is :{}", salaryadjrsnId);
        // The type comes from the map that fileValidate filled; an unknown id gives a null code to
        // AdjAttributionType.getByCode.
        String attributionType = salaryadjrsnToType.get(salaryadjrsnId);
        decAdjSalaryEntity.setSalaryadjfileId(record.getLong("salaryadjfile.id"));
        decAdjSalaryEntity.setSalaryAdjFileVId(record.getLong("salaryadjfilevid.id"));
        decAdjSalaryEntity.setBillType(AdjAttributionType.getByCode(attributionType));
        // The business id is the current clock time in milliseconds.
        decAdjSalaryEntity.setBussinessId(System.currentTimeMillis());
        decAdjSalaryEntity.setDatasource(EventTypeEnum.SALARYADJRECORD_IMPORT.getCode());
    }

    /**
     * Builds an AND filter from file numbers, employee ids and any permission filters, and always
     * requires enable = "1". When both number and employee sets are empty, it returns an empty
     * array without querying.
     */
    public static DynamicObject[] getAdjFileList(Set<String> adjFileNum, Set<Long> employeeIds,
                                                 QFilter[] adjFilePermFilter) {

        if (CollectionUtils.isEmpty(adjFileNum) && CollectionUtils.isEmpty(employeeIds)) {
            return new DynamicObject[0];
        }
        QFilter[] allFilter = new QFilter[0];
        if (CollectionUtils.isNotEmpty(adjFileNum)) {
            allFilter = ArrayUtils.addAll(allFilter, new QFilter("number", "in", adjFileNum));
        }
        if (CollectionUtils.isNotEmpty(employeeIds)) {
            allFilter = ArrayUtils.addAll(allFilter, new QFilter("employee.id", "in", employeeIds));

        }
        if (ArrayUtils.isNotEmpty(adjFilePermFilter)) {
            logger.info("import adjFileNumber permissionFilter:{}",
                    JSON.toJSONString(adjFilePermFilter));
            allFilter = ArrayUtils.addAll(allFilter, adjFilePermFilter);
        }
        QFilter qFilter = new QFilter("enable", "=", "1");
        allFilter = ArrayUtils.addAll(allFilter, qFilter);
        logger.info("import adjFileNumber allFilter:{}", JSON.toJSONString(allFilter));
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        return swcDataServiceHelper.query(adjfileInfoProp, allFilter);
    }

    public static Map<Integer, Object> queryAdjFileByIds(Map<Integer, Object> rowIndexToFileIdMap) {
        Map<Integer, Object> fileMap = new HashMap<>(rowIndexToFileIdMap.size());
        // Returns a map from row index to the first adjfileinfo row with that id. Values that are
        // not Long, and ids not found, are left out of the result.
        Set<Long> ids = rowIndexToFileIdMap.values().stream()
                .filter(obj -> ObjectUtils.isNotEmpty(obj) && obj instanceof Long).map(obj -> (Long) obj)
                .collect(Collectors.toSet());
        // These columns include the ones that supplyDecadjrelperson copies, such as person.name,
        // empgroup, empposorgrel.adminorg and assoadminorg.
        String selectProp =
                "id,boid,person,person.name,employee,employee.empnumber,country,org,empgroup,empposorgrel,"
                        + "empposorgrel.adminorg,depemp,assoadminorg,salaystructure";
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] dys = swcDataServiceHelper.query(selectProp, new QFilter[]{new QFilter("id", "in", ids)});
        Map<Long, List<DynamicObject>> dysMap = Arrays.stream(dys)
                .collect(Collectors.groupingBy(obj -> obj.getLong("id")));
        for (Map.Entry<Integer, Object> subMap : rowIndexToFileIdMap.entrySet()) {
            Object value = subMap.getValue();
            if (value instanceof Long) {
                List<DynamicObject> sbList = dysMap.get((Long) value);
                if (sbList != null) {
                    fileMap.put(subMap.getKey(), sbList.get(0));
                }
            }
        }

        return fileMap;
    }

    private static List<DynamicObject> matchFileWithStatus(List<DynamicObject> fileList) {
        List<DynamicObject> matchObj = new ArrayList<>(10);
        if (CollectionUtils.isNotEmpty(fileList)) {
            // Both tests are substring checks on literal lists. A status of "C" or "D" passes the
            // first test and "A" fails it, and datastatus is checked the same way against "0,1,2".
            matchObj.addAll(fileList.stream()
                    .filter(file -> "C,D".contains(file.getString("status")) &&
                            "0,1,2".contains(file.getString("datastatus")))
                    .collect(Collectors.toList())); //已审核、已失效的定调薪档案
        }
        return matchObj;
    }

    public static void writeErrorLog(String errorMsg, Integer rowIndex, ImportLog importLog,
                                     ImportBillData billData) {
        // With no ImportLog, nothing is written, so the checks can run without recording errors.
        // Otherwise each error is tied to the bill's sheet and row range.
        if (importLog != null) {
            importLog.writeRowLog(
                    billData.getSheetName(),
                    billData.getStartIndex(),
                    billData.getEndIndex(),
                    rowIndex,
                    errorMsg
            );
        }
    }

    /**
     * 获取薪等、薪档的名称map
     */
    private static Map<String, Map<Long, String>> getGradeAndRankById(
            Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        // Collects all grade ids (keys of the range data) and rank ids (values) across every match
        // result. The names are then fetched in two queries. The "grade" and "rank" entries appear
        // only when their name maps are non-empty.
        Map<String, Map<Long, String>> gradeAndRankMap = new HashMap<>(16);
        if (MapUtils.isEmpty(resultMap)) {
            return gradeAndRankMap;
        }

        Set<Long> gradeIdset = new HashSet<>(16);
        Set<Long> rankIdset = new HashSet<>(16);

        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> resultEntry : resultMap.entrySet()) {
            Map<Long, SalaryStdMatchResultNew> subResultMap = resultEntry.getValue();
            for (Map.Entry<Long, SalaryStdMatchResultNew> subResultEntry : subResultMap.entrySet()) {
                Map<Long, List<Long>> rangeData = subResultEntry.getValue().getRangeData();
                if (MapUtils.isNotEmpty(rangeData)) {
                    gradeIdset.addAll(rangeData.keySet());
                    if (CollectionUtils.isNotEmpty(rangeData.values())) {
                        rangeData.values().forEach(subList -> {
                            if (CollectionUtils.isNotEmpty(subList)) {
                                rankIdset.addAll(subList.stream().collect(Collectors.toSet()));
                            }
                        });
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(gradeIdset)) {
            DynamicObject[] gradDys = queryGrade(gradeIdset);
            Map<Long, String> gradIdToNameMap = Arrays.stream(gradDys)
                    .filter(obj -> ObjectUtils.isNotEmpty(obj))
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name"), (dy1, dy2) -> dy1));
            if (MapUtils.isNotEmpty(gradIdToNameMap)) {
                gradeAndRankMap.put("grade", gradIdToNameMap);
            }
        }
        if (CollectionUtils.isNotEmpty(rankIdset)) {
            DynamicObject[] rankDys = queryRank(rankIdset);
            Map<Long, String> rankIdToNameMap = Arrays.stream(rankDys)
                    .filter(obj -> ObjectUtils.isNotEmpty(obj))
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name"), (dy1, dy2) -> dy1));
            if (MapUtils.isNotEmpty(rankIdToNameMap)) {
                gradeAndRankMap.put("rank", rankIdToNameMap);
            }
        }
        return gradeAndRankMap;
    }

    /**
     * Returns the id whose name equals the sheet value and which lies in the allowed range. For
     * grades, the range is the keys of gradeRankKeys. For ranks, it is the list under gradeId. If
     * two allowed ids share a name, the last one in iteration order wins.
     */
    private static Long gradeRankMatch(String type, String excelValue, Map<String, Map<Long, String>> rankAndGradeMaps,
                                       Map<Long, List<Long>> gradeRankKeys, Long gradeId) {
        Long matchId = null;
        if (org.apache.commons.collections.MapUtils.isEmpty(rankAndGradeMaps)
                || org.apache.commons.collections.MapUtils.isEmpty(rankAndGradeMaps.get(type))
                || StringUtils.isBlank(excelValue)) {
            return matchId;
        }
        if ("grade".equals(type)) {
            if (org.apache.commons.collections.MapUtils.isEmpty(gradeRankKeys)
                    || org.apache.commons.collections.CollectionUtils.isEmpty(gradeRankKeys.keySet())) {
                return matchId;
            }

            Map<Long, String> gradeMap = rankAndGradeMaps.get(type);
            Set<Long> gradIds = gradeRankKeys.keySet();
            for (Map.Entry<Long, String> subMpa : gradeMap.entrySet()) {
                if (excelValue.equals(subMpa.getValue()) && gradIds.contains(subMpa.getKey())) {
                    matchId = subMpa.getKey();
                }
            }
        }
        if ("rank".equals(type)
                && org.apache.commons.collections.MapUtils.isNotEmpty(gradeRankKeys)
                && org.apache.commons.collections.CollectionUtils
                .isNotEmpty(gradeRankKeys.values())) {
            Map<Long, String> rankMap = rankAndGradeMaps.get(type);
            // Ranks are limited to the grade already matched, so a rank name valid only under
            // another grade does not match.
            List<Long> rankIds = gradeRankKeys.get(gradeId);
            for (Map.Entry<Long, String> subMpa : rankMap.entrySet()) {
                if (excelValue.equals(subMpa.getValue()) && rankIds.contains(subMpa.getKey())) {
                    matchId = subMpa.getKey();
                }

            }
        }

        return matchId;

    }

    /**
     * Sends one range-name request whose union id is the row index and reads the answer back by
     * that id. If the service returns an empty map, the default is returned.
     */
    public static String getStdRangeNameByRangeId(String rowIndex, Long stdTableId, boolean useRank,
                                                  Map<Long, List<Long>> rangeData) {
        String rangeName = "";
        StdRangeNameFormatParam param = new StdRangeNameFormatParam();
        param.setUnionId(rowIndex);
        param.setRangeData(rangeData);
        param.setStdTableId(stdTableId);
        param.setUseRank(useRank);

        List<StdRangeNameFormatParam> params = new ArrayList<>(10);
        params.add(param);
        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
        Map<String, String> rowIndexRangeNameMap = service.getStdRangeNameByRangeId(params);
        if (MapUtils.isNotEmpty(rowIndexRangeNameMap)) {
            rangeName = rowIndexRangeNameMap.get(rowIndex);
            logger.info("amountStdRangeName = {}", rangeName);
        }
        logger.info(" final amountStdRangeName = {}", rangeName);
        return rangeName;
    }

    /**
     * Completes a person object from its file version. Only empty fields are filled, except
     * empnumber, which is always taken from the file. Job level and grade are replaced with the
     * matched values, and the scheme and extra person properties come from the standard match.
     */
    public static void supplyDecadjrelperson(Integer rowIndex, DynamicObject record, DynamicObject personObj,
                                             DynamicObject adjFile, SalaryStdMatchResultNew stdMachResult,
                                             Map<Integer, Object> jobLevelGradeBaseMap, MainEntityType adjPersonEntity,
                                             Map<Long,
                                                     String> contrastIdToRecordMap) {

        if (StringUtils.isBlank(personObj.getString("personname"))) {
            personObj.set("personname", adjFile.get("person.name"));

        }
        personObj.set("empnumber", adjFile.get("employee.empnumber"));

        if (ObjectUtils.isEmpty(personObj.get("country"))) {
            personObj.set("country", adjFile.get("country"));
        }
        if (ObjectUtils.isEmpty(personObj.get("org"))) {
            personObj.set("org", adjFile.get("org"));
        }
        if (ObjectUtils.isEmpty(personObj.get("empgroup"))) {
            personObj.set("empgroup", adjFile.get("empgroup"));
        }
        if (ObjectUtils.isEmpty(personObj.get("adminorg"))) {
            personObj.set("adminorg", adjFile.get("empposorgrel.adminorg"));
        }
        if (ObjectUtils.isEmpty(personObj.get("depemp"))) {
            personObj.set("depemp", adjFile.get("depemp"));
        }
        if (ObjectUtils.isEmpty(personObj.get("assoadminorg"))) {
            personObj.set("assoadminorg", adjFile.get("assoadminorg"));
        }
        if (ObjectUtils.isEmpty(personObj.get("salaystructure"))) {
            personObj.set("salaystructure", adjFile.get("salaystructure"));
        }
        // The scheme version from the match is used only when it is positive and the row left the
        // scheme empty.
        if (ObjectUtils.isEmpty(personObj.get("stdscm"))
                && stdMachResult != null && stdMachResult.getStdScmVid() > 0) {
            personObj.set("stdscm", stdMachResult.getStdScmVid());
        }
        // A job level typed on the row is replaced with the object that personDataValidate matched
        // for this row, but only when such a match was stored.
        if (ObjectUtils.isNotEmpty(personObj.get("joblevel")) && jobLevelGradeBaseMap != null && ObjectUtils
                .isNotEmpty(jobLevelGradeBaseMap.get(rowIndex))) {
            Map<String, Object> levelGrade = (Map<String, Object>) jobLevelGradeBaseMap.get(rowIndex);
            personObj.set("joblevel", levelGrade.get("joblevel"));
        }
        if (ObjectUtils.isNotEmpty(personObj.get("jobgrade")) && jobLevelGradeBaseMap != null && ObjectUtils
                .isNotEmpty(jobLevelGradeBaseMap.get(rowIndex))) {
            Map<String, Object> levelGrade = (Map<String, Object>) jobLevelGradeBaseMap.get(rowIndex);
            personObj.set("jobgrade", levelGrade.get("jobgrade"));
        }
        // Extra person properties from the standard match are copied only when the record has a
        // grade or rank.
        if (stdMachResult != null && MapUtils.isNotEmpty(stdMachResult.getPersonPropValue()) && (ObjectUtils
                .isNotEmpty(record.get("grade")) || ObjectUtils.isNotEmpty(record.get("rank")))) {
            assembleFourPersonInfo(personObj, stdMachResult.getPersonPropValue(), adjPersonEntity, contrastIdToRecordMap);

        }

    }

    /**
     * Copies property values from the standard match into the person. Each contrast id is mapped
     * to a person column, and a column that already has a value is skipped. Single base data and
     * date values are set directly. Multi-value base data is added only for the schooltype column,
     * one entry per id.
     */
    public static void assembleFourPersonInfo(DynamicObject personObj, Map<Long, Object> conPropValMap,
                                              MainEntityType adjPersonEntity,
                                              Map<Long, String> contrastIdToRecordMap) {
        for (Map.Entry<Long, Object> subMap : conPropValMap.entrySet()) {
            Long contrastId = subMap.getKey();
            Object value = subMap.getValue();
            String colName = contrastIdToRecordMap.get(contrastId);
            logger.info("contrastId:{},value:{},colName:{}", contrastId, value, colName);
            DynamicProperty property = adjPersonEntity.getProperty(colName);
            if (ObjectUtils.isNotEmpty(personObj.get(colName))) {
                continue;
            }
            if (property instanceof BasedataProp) {

                Long obj = (Long) value;
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if (property instanceof DateProp) {
                Date obj = (Date) value;
                if (obj != null) {
                    personObj.set(colName, obj);
                }
            } else if (property instanceof MulBasedataProp) {

                List<Long> mulBaseBataIdList = (List) value;
                if (CollectionUtils.isEmpty(mulBaseBataIdList)) {
                    continue;
                }
                // Other multi-value columns are skipped.
                if (!colName.equals("schooltype")) {
                    continue;
                }
                DynamicObjectCollection multiBaseDataDyColl = personObj.getDynamicObjectCollection("schooltype");
                for (Long multiBaseData : mulBaseBataIdList) {
                    DynamicObject newMultiBaseData = new DynamicObject(
                            multiBaseDataDyColl.getDynamicObjectType());
                    newMultiBaseData.set("fbasedataid", multiBaseData);
                    multiBaseDataDyColl.add(newMultiBaseData);
                    logger.info("schooltype id:{}", multiBaseData);
                }
                personObj.set("schooltype", multiBaseDataDyColl);
            }
        }
    }

    /**
     * Returns only id and attributiontype, which is all that fileValidate needs to build
     * salaryadjrsnToType.
     */
    public static DynamicObject[] querySalaryadjustrsn(Set<Long> salaryadjrsnIds) {
        SWCDataServiceHelper salaryAdjsrnService = new SWCDataServiceHelper("hsbs_salaryadjustrsn");
        return salaryAdjsrnService.query("id,attributiontype", new QFilter[]{new QFilter("id", "in", salaryadjrsnIds)});
    }

    /**
     * Looks up the currency with id 1, number CNY and the system and enabled flags. It returns
     * null when none exists, and supplyDecAdjRecord then leaves amount and currency unchanged.
     */
    public static DynamicObject queryRMBcurrency() {
        QFilter qFilter = new QFilter("id", "=", 1L);
        qFilter.and("number", "=", "CNY");
        qFilter.and("issystem", "=", "1");
        qFilter.and("enable", "=", "1");
        SWCDataServiceHelper currencyService = new SWCDataServiceHelper("bd_currency");
        DynamicObject[] result = currencyService.query("id,amtprecision,number", new QFilter[]{qFilter});
        if (ArrayUtils.isNotEmpty(result)) {
            return result[0];
        }
        return null;
    }

    /**
     * Replaces each Long id in dataMap with the grade or rank object of that id, in place. A value
     * that is not a Long, or an id that was not found, becomes whatever is stored under 0L, so
     * normally null.
     */
    public static void getGradeOrRankObjs(String type, Map<Integer, Object> dataMap) {
        if (MapUtils.isNotEmpty(dataMap)) {
            DynamicObject[] dynas = null;
            if ("grade".equals(type)) {
                dynas = queryGrade(dataMap.values().stream()
                        .filter(obj -> ObjectUtils.isNotEmpty(obj) && obj instanceof Long)
                        .map(obj -> (Long) obj).collect(Collectors.toSet()));
            }
            if ("rank".equals(type)) {
                dynas = queryRank(dataMap.values().stream()
                        .filter(obj -> ObjectUtils.isNotEmpty(obj) && obj instanceof Long)
                        .map(obj -> (Long) obj).collect(Collectors.toSet()));

            }
            if (ArrayUtils.isEmpty(dynas)) {
                return;
            }
            // When an id appears twice in the query result, the first object is kept.
            Map<Long, DynamicObject> idToObject = Arrays.stream(dynas)
                    .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (dy1, dy2) -> dy1));

            for (Map.Entry<Integer, Object> subMap : dataMap.entrySet()) {
                Object mapValue = subMap.getValue();
                Long value = 0L;
                if (mapValue instanceof Long) {
                    value = (Long) mapValue;
                }
                subMap.setValue(idToObject.get(value));
            }
        }
    }

    /**
     * Returns a map with two entries, "stdTableVid" and "coefficientVid", each mapping a version
     * id to its loaded object. The frequency check and supplyDecAdjRecord read this map.
     */
    public static Map<String, Map<Long, DynamicObject>> getStdTableAndCoeff(Map<Long,
            Map<Long, SalaryStdMatchResultNew>> resultMap) {
        Map<String, Map<Long, DynamicObject>> result = new HashMap<>(16);
        Map<String, Set<Long>> stdSourceVids = AdjBillEntryImpHelper.getStdSourceVids(resultMap);

        Map<Long, DynamicObject> stdTableDynMap = AdjBillEntryImpHelper
                .getStdTableInfo(stdSourceVids.get("stdTableVid"));

        Map<Long, DynamicObject> coefficientMap = AdjBillEntryImpHelper
                .getCoefficientInfo(stdSourceVids.get("coefficientVid"));

        result.put("stdTableVid", stdTableDynMap);
        result.put("coefficientVid", coefficientMap);
        return result;
    }

    /**
     * Loads id, name and number for the given grade ids; getGradeAndRankById and
     * getGradeOrRankObjs use it.
     */
    public static DynamicObject[] queryGrade(Set<Long> gradeIdset) {
        HRBaseServiceHelper gradeHelper = new HRBaseServiceHelper("hcdm_salarygradeentrytodb");
        DynamicObject[] gradDys = gradeHelper.query("id,name,number", new QFilter[]{
                new QFilter("id", "in", gradeIdset)});
        return gradDys;
    }

    /**
     * Loads id, name and number for the given rank ids, in the same way as queryGrade.
     */
    public static DynamicObject[] queryRank(Set<Long> rankIdset) {
        HRBaseServiceHelper rankHelper = new HRBaseServiceHelper("hcdm_rankgradeentrytodb");
        DynamicObject[] rankDys = rankHelper.query("id,name,number", new QFilter[]{
                new QFilter("id", "in", rankIdset)});
        return rankDys;
    }

    /**
     * Loads the employees' job relation rows with businessstatus "1", grouped by employee id.
     * matchJobGrade later picks the row that covers the record's date.
     */
    private static Map<Long, List<DynamicObject>> queryEmpjobrel(Set<Long> employeeIds) {
        DynamicObject[] empjobrelObjArr = new SWCDataServiceHelper("hrpi_empjobrel").query(
                "id,joblevel,jobgrade,employee,joblevel.name,jobgrade.name,startdate,enddate",
                new QFilter[]{
                        new QFilter("employee.id", "in", employeeIds),
                        new QFilter("businessstatus", "=", "1")
                });
        Map<Long, List<DynamicObject>> empjobrelMap = Arrays.stream(empjobrelObjArr).collect(Collectors.groupingBy(
                adjFile -> adjFile.getLong("employee.id")));
        return empjobrelMap;
    }

    /**
     * Links two mappings through the detail field they share. A detail field f with contrast id 42
     * and record field "joblevel" gives 42 to "joblevel". Detail fields without a record field are
     * dropped, and if two share a contrast id, the later one overwrites the earlier.
     */
    private static Map<Long, String> getContrastIdToRecord() {
        Map<String, String> detailToRecord = AdjDetailFieldMappingHelper.getAdjDetailFieldToRecordField();
        Map<String, Long> detailToContrastId = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();
        Map<Long, String> recordToContrastId = new HashMap<>(detailToContrastId.size());
        for (Map.Entry<String, Long> subMap : detailToContrastId.entrySet()) {
            if (detailToRecord.get(subMap.getKey()) != null) {
                recordToContrastId.put(subMap.getValue(), detailToRecord.get(subMap.getKey()));
            }
        }
        return recordToContrastId;
    }
}
