/*
 * Finds, for each person key and standard item, the scm version, scm entry row, standard table
 * version, coefficient row and grade/rank range that apply on a given bsed, and packs them into
 * one result per item. The three batch entry points share one pipeline: pick scm versions by date,
 * find the entry row for the salary structure and item, pick the standard version by date, read
 * contrast property values, match them against the table's contrast rows in doMatchTable, apply
 * the entry's match strategy, then swap grade and rank identities for entity ids.
 * matchRangeWithStdTableId and assembleGradeAndRankByConfProp skip the scm steps and match given
 * property values against a given table. doMatchTable and the adj file path read table data
 * through a SalaryStdMatchContext that getMatchContext keeps in GlobalParam while the request
 * trace id stays the same.
 */
package kd.swc.hcdm.business.matchprop;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SimpleStdRangeMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdMatchParamWithDepEmp;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.matchprop.entity.SalaryStdMatchResult;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.enums.DimensionEnum;
import kd.swc.hcdm.common.utils.GlobalParam;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 传入薪酬标准中涉及到的属性信息值,和业务日期，输出匹配命中的标准表行索引和薪等薪档等信息
 */
public class SalaryStdMatchManager {

    /**
     * Shared logger; several calls serialize whole parameter lists, property values and contrast
     * rows to JSON, so log volume grows with batch size and table size.
     */
    private final Log log = LogFactory.getLog(SalaryStdMatchManager.class);

    /**
     * Public and non-final, so it can be replaced after construction; every scm and standard
     * version lookup in this class goes through it.
     */
    public SalaryStdApplicationService stdApplicationService = DomainFactory.getInstance(SalaryStdApplicationService.class);

    /**
     * 标准表匹配方法，匹配标准表的范围数据,
     * 和根据标准表步骤和薪档字段获取对应的薪等薪档实体（是否需要匹配标准定薪方案）
     */
    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTableWithAdjFile(List<MatchStdTableWithAdjFileParam> paramList) {
        // Start time for the total-cost log line written just before the method returns.
        long beginTime = TimeServiceHelper.now().getTime();
        // A null or empty list returns an immutable empty map, so callers must not add entries to
        // that result.
        if(CollectionUtils.isEmpty(paramList)) {
            return Collections.emptyMap();
        }
        // 存放员工key维度下,自己的数据的参数（薪酬标准薪酬项和业务日期）
        Map<Long, Map<Long, Date>> fileItemToBsedMap = Maps.newHashMapWithExpectedSize(paramList.size());
        // Keeps each file's items in input order; the final loop walks this map to build results,
        // while fileItemToBsedMap holds the same items keyed for date lookups.
        Map<Long, List<Long>> fileToItemMap = Maps.newHashMapWithExpectedSize(paramList.size());
        // Computed once so every param without a bsed in this call gets the same day, truncated to
        // the date by getDayDate.
        Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());

        // 存放档案维度的自定义人员属性值
        Map<Long, Map<Long, List<Long>>> fileToCustomPropMap = Maps.newHashMapWithExpectedSize(fileItemToBsedMap.size());

        // Each param must carry a positive adj file id and standard item id; one bad param aborts
        // the whole batch with KDBizException instead of being skipped.
        for(MatchStdTableWithAdjFileParam param : paramList) {
            if(param.getAdjFileId() == null || param.getAdjFileId() <= 0
                    || param.getStdItemId() == null || param.getStdItemId() <= 0) {
                throw new KDBizException("params has empty value,please check adjFileId or stdItemId");
            }
            // The per-file date map is created on first use; its key set becomes the set of items
            // requested for that file.
            Map<Long, Date> valueParam = fileItemToBsedMap.computeIfAbsent(param.getAdjFileId(), (val) -> Maps.newHashMapWithExpectedSize(16));
            if(param.getBsed() == null) {
                log.info("bsed is empty ,auto fill current system date ,param is {}", JSON.toJSONString(param));
            }
            // Example: two params for file 10 with items 1 and 2, one carrying a bsed and one
            // without, give item 1 its own date and item 2 today's date.
            Date bsed = param.getBsed() == null ? defaultBsed : param.getBsed();

            // A second param with the same file and item throws, so each (file, item) pair yields
            // exactly one result entry.
            if(!valueParam.containsKey(param.getStdItemId())) {
                valueParam.put(param.getStdItemId(), bsed);
                List<Long> items = fileToItemMap.computeIfAbsent(param.getAdjFileId(), (val) -> Lists.newArrayListWithExpectedSize(10));
                items.add(param.getStdItemId());
                // Custom property values are held per file, not per item: when several params of
                // one file carry a non-empty map, the last one seen replaces the earlier ones.
                if(MapUtils.isNotEmpty(param.getPersonPropValue())) {
                    fileToCustomPropMap.put(param.getAdjFileId(), param.getPersonPropValue());
                }
            } else {
                throw new KDBizException("exist dulpicate adjFileId and stdItemId");
            }
        }

        // Outer key is the adj file id, inner key the standard item id; every requested pair gets
        // an entry, including pairs whose match fails.
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap = Maps.newHashMapWithExpectedSize(fileItemToBsedMap.size());

        // 查询档案对应的标准定薪方案
        Map<Long, Long> fileToScmMap = Maps.newHashMapWithExpectedSize(fileItemToBsedMap.size());
        // key file  value salarystruture.id 对应的薪酬结构
        Map<Long, Long> fileToStructureMap = Maps.newHashMapWithExpectedSize(fileItemToBsedMap.size());

        // One query loads the scm and salary structure of all requested files; files not found in
        // hcdm_adjfileinfo get no scm and later end with NOSTDSCM_INBSED.
        DynamicObject[] adjfileObjArr = new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,stdscm,salaystructure", new QFilter[] {new QFilter("id", "in", fileItemToBsedMap.keySet())});
        for(DynamicObject fileObj : adjfileObjArr) {
            // putIfAbsent keeps the first row read for each file id.
            fileToScmMap.putIfAbsent(fileObj.getLong("id"), fileObj.getLong("stdscm.id"));
            fileToStructureMap.putIfAbsent(fileObj.getLong("id"), fileObj.getLong("salaystructure.id"));
        }

        // 根据业务日期获取scm版本，同一个file可能会用到不同版本的scm
        // 只接受根据boid关联到scm的版本,其他情况下不接受外来传入的scmid
        Map<Long, List<DynamicObject>> scmVersionMap = stdApplicationService.queryStdScmVersionObjWithBoId(fileToScmMap.values());
        // Each item of a file is looked up with its own bsed, so items of one file can land on
        // different scm versions.
        Map<Long, Map<Long, DynamicObject>> fileItemToScmVersionMap = matchScmVersionWithBsed(fileItemToBsedMap, fileToScmMap, scmVersionMap);

        long beginTime2 = TimeServiceHelper.now().getTime();
        // 获取scm匹配的relateItemId = stdItems对应的分录行对象
        Map<Long, Map<Long, DynamicObject>> matchScmEntryMap = matchScmEntry(fileItemToScmVersionMap, fileToStructureMap);
        log.info("batchMatchStdTableWithAdjFile matchScmEntry cost {}", TimeServiceHelper.now().getTime() - beginTime2);

        // 分别拿到对应标准表和标准表的属性配置
        HashSet<Long> allUsedStdIds = Sets.newHashSet();
        // Collects the standard ids set on the matched scm entry rows; rows whose standard id is 0
        // are left out so no version query is made for them.
        for(Map.Entry<Long, Map<Long, DynamicObject>> entry : matchScmEntryMap.entrySet()) {
            for(Map.Entry<Long, DynamicObject> objectEntry : entry.getValue().entrySet()) {
                long tabId = objectEntry.getValue().getLong("salarystandard.id");
                if(tabId != 0) {
                    allUsedStdIds.add(tabId);
                }
            }
        }

        // 需要根据定薪方案的“薪酬标准”与业务日期，获取实际使用的薪酬标准版本
        Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap = stdApplicationService.queryStdVersionObjWithBoId(allUsedStdIds);
        // As with the scm step, each item gets the standard version whose date range covers its
        // own bsed.
        Map<Long, Map<Long, DynamicObject>> fileItemToStdVersion = matchStdVersionWithBsed(fileItemToBsedMap, matchScmEntryMap, stdBoIdToVersionObjMap);

        // needMatchStdVersionIds drives the property, item and table loads;
        // fileToStdTableVersionIdMap lists per file the distinct versions doMatchTable must
        // evaluate, so two items on one version are matched once.
        HashSet<Long> needMatchStdVersionIds = Sets.newHashSet();
        Map<Long, List<Long>> fileToStdTableVersionIdMap = Maps.newHashMapWithExpectedSize(fileItemToBsedMap.size());
        for (Map.Entry<Long, Map<Long, DynamicObject>> mapEntry : fileItemToStdVersion.entrySet()) {
            Long fileId = mapEntry.getKey();
            List<Long> stdTableIds = fileToStdTableVersionIdMap.computeIfAbsent(fileId, (val) -> Lists.newArrayListWithExpectedSize(10));
            for(DynamicObject stdVersionObj : mapEntry.getValue().values()) {
                long tabVersionId = stdVersionObj.getLong("id");
                // Ids of 0 or less never reach the loads or the match.
                if (tabVersionId > 0) {
                    if (!stdTableIds.contains(tabVersionId)) {
                        stdTableIds.add(tabVersionId);
                    }
                    needMatchStdVersionIds.add(tabVersionId);
                }
            }
        }

        long beginTime6 = TimeServiceHelper.now().getTime();
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        // Workplace per file, used by the coefficient match as the admin division to compare
        // against coefficient rows.
        Map<Long, Long> workplaceMap = adjFileApplicationService.getWorkplaceByFile(fileToItemMap.keySet());

        // Independent of the property matching below; it depends only on scm entry rows,
        // workplaces and item dates.
        Map<Long, Map<Long, Long>> matchCoefficientResult = matchCoefficientVersionId(matchScmEntryMap, workplaceMap, fileItemToBsedMap);
        log.info("batchMatchStdTableWithAdjFile matchCoefficient cost {}", TimeServiceHelper.now().getTime() - beginTime6);

        // 构建当前线程的上下文
        SalaryStdMatchContext matchContext = getMatchContext();
        // On this path property configs and item entities per version come from the match context,
        // whereas the candidate and depemp paths query them directly through ContrastDataHelper
        // and SalaryStdItemHelper; the item map is keyed by version id then item id and backs the
        // ITEM_NOTEXIST_INSTD check.
        Map<Long, List<ContrastPropConfigEntity>> propsGroup = matchContext.getPropsGroupFromThreadCache(needMatchStdVersionIds);

        // 把所有的属性进行合并去重
        List<ContrastPropConfigEntity> distinctProp = mergeAndDistinct(propsGroup);

        // 标准表对应的定薪薪等薪档薪酬项实体行
        Map<Long, Map<Long, SalaryStdItemEntity>> stdItemMap = matchContext.getStdItemMapFromThreadCache(needMatchStdVersionIds);

        long beginTime1 = TimeServiceHelper.now().getTime();
        // 查询人员的属性的值，查询逻辑是统一查询人员的属性，得到属性实体行的对象（属性Id）
        AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
        // One query fetches values for the union of all configured properties of all versions, for
        // every file at once.
        Map<Long, Map<Long, Object>> contrastPropValue = adjApprovalApplicationService.getContrastPropValue(distinctProp, new ArrayList<>(fileToItemMap.keySet()), false);

        //对查询出来的属性替换适配页面传递过来的属性值
        Map<Long, Map<Long, List<Long>>> customPropBoValueMap = ContrastDataHelper.convertToBo(distinctProp, fileToCustomPropMap);
        // Custom values are first converted with convertToBo using the same distinct configs, then
        // override queried values only where the custom list is non-empty; matching uses these
        // values, and convertToVersion produces the shown values afterwards.
        coverPropWithCustomPropValue(contrastPropValue, customPropBoValueMap);

        log.info("batchMatchStdTableWithAdjFile afterGetContrastValue cost {}", TimeServiceHelper.now().getTime() - beginTime1);

        long beginTime3 = TimeServiceHelper.now().getTime();
        // Matching runs per file and standard version, not per item, so items sharing one version
        // share one SalaryStdMatchResult.
        Map<Long, List<SalaryStdMatchResult>> matchTableResult = doMatchTable(contrastPropValue, fileToStdTableVersionIdMap, propsGroup);
        log.info("batchMatchStdTableWithAdjFile afterDoMatchTable cost {}", TimeServiceHelper.now().getTime() - beginTime3);

        long beginTime5 = TimeServiceHelper.now().getTime();
        // The version form of the values replaces person property values in the match results only
        // after matching, so the match itself never sees these converted values.
        Map<Long, Map<Long, Object>> contrastPropVersionValue = ContrastDataHelper.convertToVersion(distinctProp, contrastPropValue);
        coverPropValueWithVersion(matchTableResult, contrastPropVersionValue);
        log.info("batchMatchStdTableWithAdjFile coverPropValueWithVersion cost {}", TimeServiceHelper.now().getTime() - beginTime5);

        // Builds one result per requested item; each check below records the first reason matching
        // stops and moves on, leaving the later fields of that result unset.
        for(Map.Entry<Long, List<Long>> entry : fileToItemMap.entrySet()) {
            Long fileId = entry.getKey();
            List<Long> itemIds = entry.getValue();
            Map<Long, SalaryStdMatchResultNew> itemResultMap = resultMap.computeIfAbsent(fileId, (o) -> Maps.newHashMap());
            List<SalaryStdMatchResult> tableMatchResults = matchTableResult.get(fileId);
            Map<Long, DynamicObject> itemToScmEntryMap = matchScmEntryMap.get(fileId);
            Map<Long, Long> itemToCoefficientMap = matchCoefficientResult.get(fileId);
            Map<Long, DynamicObject> itemToStdVersionMap = fileItemToStdVersion.get(fileId);
            Map<Long, DynamicObject> itemToScmVersionMap = fileItemToScmVersionMap.get(fileId);
            for(Long itemId : itemIds) {
                SalaryStdMatchResultNew itemResult = new SalaryStdMatchResultNew();
                itemResultMap.put(itemId, itemResult);

                // Id of the scm version picked for this item, or 0 when no version covers its
                // bsed.
                long stdScmId = 0L;
                if(!MapUtils.isEmpty(itemToScmVersionMap)) {
                    DynamicObject scmVersionObj = itemToScmVersionMap.get(itemId);
                    if(scmVersionObj != null) {
                        stdScmId = scmVersionObj.getLong("id");
                    }
                }
                // A missing coefficient stays 0 and does not stop the remaining checks.
                Long coefficientId = itemToCoefficientMap == null ? 0L : itemToCoefficientMap.getOrDefault(itemId, 0L);

                // Both ids are set before any check so they appear even on results that stop
                // early.
                itemResult.setStdScmVid(stdScmId);
                itemResult.setCoefficientVid(coefficientId);

                // Checks run in this order: no scm version, item absent from scm, no standard on
                // the entry, no usable standard version, item absent from the standard; each has
                // its own StdTabNotFoundType.
                if(stdScmId == 0L) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.NOSTDSCM_INBSED);
                    continue;
                }

                DynamicObject scmEntryRow = (itemToScmEntryMap == null) ? null : itemToScmEntryMap.get(itemId);
                if(scmEntryRow == null) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSCM);
                    continue;
                } else {
                    // Strategy and flags are copied as soon as the entry row is found, so results
                    // stopping at a later check still carry them.
                    itemResult.setMatchStrategy(scmEntryRow.getString("matchStrategy"));
                    itemResult.setIsMatchGradeRank(scmEntryRow.getString("isMatchGradeRank"));
                    itemResult.setExcessControl(scmEntryRow.getString("excesscontrol"));
                }
                if(scmEntryRow.getLong("salarystandard.id") == 0L) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTSETSTD_INSCM);
                    continue;
                }
                DynamicObject stdVersionObj = (itemToStdVersionMap == null) ? null : itemToStdVersionMap.get(itemId);
                long stdVersionId = (stdVersionObj == null) ? 0L : stdVersionObj.getLong("id");
                if(stdVersionId == 0L) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.STD_UNUSEABLE);
                    continue;
                }
                // Guards the later stdItemEntityMap.get(itemId) call, which uses the same version
                // id and so cannot meet a missing map once this check passed.
                if(stdItemMap.get(stdVersionId) == null || stdItemMap.get(stdVersionId).get(itemId) == null) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSTD);
                    continue;
                }
                // A null result means the version was not evaluated in doMatchTable; the item then
                // keeps no range and no not-found type.
                SalaryStdMatchResult stdMatchResult = findSalaryStdMatchResult(tableMatchResults, stdVersionId);
                if(stdMatchResult != null) {
                    itemResult.setStdTableVid(stdMatchResult.getStdTableVid());
                    // Range data starts keyed by grade identity with rank identities as values;
                    // batchReplaceGradeRankId later swaps both for entity ids.
                    itemResult.setRangeData(GradeRankHelper.groupByRangeKeyToIdentityMap(stdMatchResult.getRangeData()));
                    itemResult.setPersonPropValue(stdMatchResult.getPersonPropValue());
                    itemResult.setNoMatchProp(stdMatchResult.getNoMatchProp());
                    // Must follow setRangeData, because matchGradeRankId reads the ranks of the
                    // chosen grade from this result's range data.
                    matchGradeRankId(stdMatchResult, scmEntryRow.getString("matchStrategy"), itemResult);
                    Map<Long, SalaryStdItemEntity> stdItemEntityMap = stdItemMap.get(stdMatchResult.getStdTableVid());
                    // Runs after matchGradeRankId so that an item which does not use ranks also
                    // loses the rank id just chosen.
                    changeRangeDataByUseRankFlag(stdItemEntityMap.get(itemId), itemResult);
                }
            }
        }


        // Results of all files are gathered so grade and rank entities are queried once for every
        // table version used.
        Set<SalaryStdMatchResultNew> resultList = Sets.newHashSetWithExpectedSize(16);

        for(Map<Long, SalaryStdMatchResultNew> value : resultMap.values()) {
            resultList.addAll(value.values());
        }
        // Replaces identities with entity ids in place on the same objects held in resultMap, so
        // the returned map reflects the change.
        batchReplaceGradeRankId(resultList);

        log.info("batchMatchStdTableWithAdjFile costtime {} , param size = {}", TimeServiceHelper.now().getTime() - beginTime, fileToItemMap.size());
        return resultMap;
    }

    /**
     * 用参数中传入的自定义属性值覆盖查询出的属性值
     */
    private void coverPropWithCustomPropValue(Map<Long, Map<Long, Object>> contrastPropValue,
                                              Map<Long, Map<Long, List<Long>>> fileToCustomPropMap) {
        // With no custom values the queried map is left untouched; otherwise each file in the
        // custom map gets an entry, even a file with no queried values.
        if(MapUtils.isEmpty(fileToCustomPropMap)) {
            return;
        }
        for(Map.Entry<Long, Map<Long, List<Long>>> mapEntry : fileToCustomPropMap.entrySet()) {
            Map<Long, Object> finalValue = contrastPropValue.computeIfAbsent(mapEntry.getKey(), (val) -> Maps.newHashMap());
            Map<Long, List<Long>> customValue = mapEntry.getValue();
            if(MapUtils.isNotEmpty(customValue)) {
                for(Map.Entry<Long, List<Long>> propValues : customValue.entrySet()) {
                    // Example: custom {p1:[7], p2:[]} over queried {p1:3, p2:[4]} leaves {p1:[7],
                    // p2:[4]}, because the empty list is skipped.
                    if(CollectionUtils.isNotEmpty(propValues.getValue())) {
                        finalValue.put(propValues.getKey(), propValues.getValue());
                    }
                }
            }
        }
    }

    /**
     * Goes through the standard id on each item's scm entry row to the standard's dated versions
     * and keeps the one covering the item's bsed; persons without entry rows get no inner map, and
     * items without a row, a standard id or a covering version get no entry.
     */
    private Map<Long, Map<Long, DynamicObject>> matchStdVersionWithBsed(Map<Long, Map<Long, Date>> personkeyItemToBsedMap,
                                                                        Map<Long, Map<Long, DynamicObject>> matchScmEntryMap,
                                                                        Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap) {
        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(personkeyItemToBsedMap.size());
        for(Map.Entry<Long, Map<Long, Date>> entry : personkeyItemToBsedMap.entrySet()) {
            Map<Long, DynamicObject> itemToScmEntryMap = matchScmEntryMap.get(entry.getKey());
            if(MapUtils.isEmpty(itemToScmEntryMap)) {
                continue;
            }
            Map<Long, DynamicObject> subResultMap = Maps.newHashMapWithExpectedSize(entry.getValue().size());
            resultMap.put(entry.getKey(), subResultMap);
            for(Map.Entry<Long, Date> itemEntry : entry.getValue().entrySet()) {
                Long itemId = itemEntry.getKey();
                Date bsed = itemEntry.getValue();
                DynamicObject scmEntryRowObj = itemToScmEntryMap.get(itemId);
                if(scmEntryRowObj == null) {
                    continue;
                }
                long tabBoId = scmEntryRowObj.getLong("salarystandard.id");
                if(tabBoId == 0) {
                    continue;
                }
                // The version lists were loaded with queryStdVersionObjWithBoId, so the entry
                // row's standard id is used as the key into them.
                List<DynamicObject> stdVersionObjs = stdBoIdToVersionObjMap.get(tabBoId);
                DynamicObject versionObj = findVersionObjByBsed(bsed, stdVersionObjs);
                if(versionObj != null) {
                    subResultMap.put(itemId, versionObj);
                }
            }
        }
        return resultMap;
    }

    /**
     * For each person key, looks its table id up as a key of the dated version lists first; when
     * that list is non-empty the version covering bsed is taken, otherwise the object found under
     * the same id in stdVidToVersionObj is used as is; keys with no table id or no version are
     * left out.
     */
    private Map<Long, Long> matchStdVersionWithBsedNoItem(Map<Long, Date> personkeyToBsedMap,
                                                          Map<Long, Long> personKeyToStdIdOfParam,
                                                          Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap,
                                                          Map<Long, DynamicObject> stdVidToVersionObj) {
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(personkeyToBsedMap.size());
        for(Map.Entry<Long, Date> entry : personkeyToBsedMap.entrySet()) {
            Long tabId = personKeyToStdIdOfParam.get(entry.getKey());
            if(tabId == null) {
                continue;
            }
            List<DynamicObject> versionArrByBoId = stdBoIdToVersionObjMap.get(tabId);
            DynamicObject versionObjByVid = stdVidToVersionObj.get(tabId);
            DynamicObject finalVersionObj = stdVidToVersionObj.get(tabId);
            if(CollectionUtils.isEmpty(versionArrByBoId)) {
                if(versionObjByVid != null) {
                    finalVersionObj = versionObjByVid;
                }
            } else {
                // When the id has dated versions but none covers the date, no fallback to the id
                // lookup is made and the key gets no version.
                finalVersionObj = findVersionObjByBsed(entry.getValue(), versionArrByBoId);
            }
            if(finalVersionObj != null) {
                resultMap.put(entry.getKey(), finalVersionObj.getLong("id"));
            }
        }
        return resultMap;
    }

    /**
     * For each person key with a non-zero scm id and at least one scm version, picks per item the
     * version whose range covers that item's bsed; keys with no id, id 0 or no versions get no
     * inner map, and items with no covering version are absent from it.
     */
    private Map<Long, Map<Long, DynamicObject>> matchScmVersionWithBsed(Map<Long, Map<Long, Date>> personkeyItemToBsedMap,
                                                                        Map<Long, Long> personkeyToScmMap,
                                                                        Map<Long, List<DynamicObject>> scmVersionMap) {
        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(personkeyItemToBsedMap.size());
        for(Map.Entry<Long, Map<Long, Date>> entry : personkeyItemToBsedMap.entrySet()) {
            Long scmBoId = personkeyToScmMap.get(entry.getKey());
            if(scmBoId == null || scmBoId == 0) {
                continue;
            }
            List<DynamicObject> scmVersionObjs = scmVersionMap.get(scmBoId);
            if(CollectionUtils.isEmpty(scmVersionObjs)) {
                continue;
            }
            Map<Long, DynamicObject> subResultMap = Maps.newHashMapWithExpectedSize(entry.getValue().size());
            resultMap.put(entry.getKey(), subResultMap);
            for(Map.Entry<Long, Date> itemEntry : entry.getValue().entrySet()) {
                Long itemId = itemEntry.getKey();
                Date bsed = itemEntry.getValue();
                DynamicObject versionObj = findVersionObjByBsed(bsed, scmVersionObjs);
                if(versionObj != null) {
                    subResultMap.put(itemId, versionObj);
                }
            }
        }
        return resultMap;
    }

    /**
     * Returns the first version in list order whose bsed..bsled range covers the date per
     * SWCDateTimeUtils.isCover, or null for a null or empty list; where ranges overlap, list order
     * decides.
     */
    private DynamicObject findVersionObjByBsed(Date bsed, List<DynamicObject> hisVersionObjs) {
        if(CollectionUtils.isEmpty(hisVersionObjs)) {
            return null;
        }
        for(DynamicObject scmVersionObj : hisVersionObjs) {
            boolean dateIn = SWCDateTimeUtils.isCover(bsed, scmVersionObj.getDate("bsed"), scmVersionObj.getDate("bsled"));
            if(dateIn) {
                return scmVersionObj;
            }
        }
        return null;
    }

    /**
     * 从系统环境中获取当前的标准表计算上下文，没有就新建一个来返回
     */
    private SalaryStdMatchContext getMatchContext() {
        // The context lives in GlobalParam under this fixed key and is read by both
        // batchMatchStdTableWithAdjFile and doMatchTable, so every entry point that reaches
        // doMatchTable goes through it.
        SalaryStdMatchContext matchContext = (SalaryStdMatchContext) GlobalParam.get("batchMatchStdTableWithAdjFile");
        // A context whose request id differs from the current trace id is removed and replaced, so
        // a context is reused only within the request that created it.
        if (matchContext == null
                || !StringUtils.equals(matchContext.getRequestId(), RequestContext.get().getTraceId())) {
            GlobalParam.remove("batchMatchStdTableWithAdjFile");
            matchContext = new SalaryStdMatchContext(this);
            GlobalParam.set("batchMatchStdTableWithAdjFile", matchContext);
        }
        return matchContext;
    }

    /**
     * 根据 薪档数据的匹配策略 进行匹配数据
     * @param tableMatchResult
     * @param matchStrategy
     * @param salaryStdMatchResultNew
     */
    private void matchGradeRankId(SalaryStdMatchResult tableMatchResult, String matchStrategy, SalaryStdMatchResultNew salaryStdMatchResultNew) {
        // Range keys come from the table match; the rank lists per grade are read from the result
        // object, which the caller must already have filled.
        List<GradeRankKey> gradeRankKeys = tableMatchResult.getRangeData();
        Map<Long, List<Long>> RangeData = salaryStdMatchResultNew.getRangeData();
        // With no matched range, grade and rank ids stay unset whatever the strategy.
        if (CollectionUtils.isEmpty(gradeRankKeys)) {
            return;
        }
        // The grade and rank lists hold one entry per range key, so a grade repeats when several
        // of its ranks matched; min and max are not affected by the repeats.
        List<SalaryGradeEntity> salaryGradeEntities = gradeRankKeys.stream()
                .map(GradeRankKey::getGradeEntity)
                .collect(Collectors.toList());

        List<SalaryRankEntity> salaryRankEntities = gradeRankKeys.stream()
                .map(GradeRankKey::getRankEntity)
                .collect(Collectors.toList());
        // Only "3" and "1" pick a grade; "2" and any other strategy leave grade and rank unset.
        switch (matchStrategy) {
            case "3": {
                // Strategy "3" takes the grade with the lowest grade index, then the lowest-index
                // rank among those listed for that grade. Example: grades at index 2 and 5 matched
                // and grade 2 lists r1 (index 1) and r3 (index 3); the result is grade 2 with rank
                // r1.
                SalaryGradeEntity minGrade = salaryGradeEntities.stream().min(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                if (!Objects.isNull(minGrade)){
                    List<Long> ranks = RangeData.get(minGrade.getGradeIdentity());
                    if (!CollectionUtils.isEmpty(ranks)){
                        Set<Long> rankSets = Sets.newHashSet(ranks);
                        SalaryRankEntity minRank = salaryRankEntities.stream().filter(salaryRankEntitie -> rankSets.contains(salaryRankEntitie.getRankIdentity())).min(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).orElse(null);
                        salaryStdMatchResultNew.setRankId(minRank.getRankIdentity());
                    }
                    // The grade is set even when its rank list is empty; the rank id then stays
                    // unset.
                    salaryStdMatchResultNew.setGradeId(minGrade.getGradeIdentity());
                }
                break;
            }
            case "1": {
                // Strategy "1" mirrors "3" with the highest grade index and the highest rank index
                // within that grade.
                SalaryGradeEntity maxGrade = salaryGradeEntities.stream().max(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                if (!Objects.isNull(maxGrade)){
                    List<Long> ranks = RangeData.get(maxGrade.getGradeIdentity());
                    if (!CollectionUtils.isEmpty(ranks)){
                        Set<Long> rankSets = Sets.newHashSet(ranks);
                        SalaryRankEntity maxRank = salaryRankEntities.stream().filter(salaryRankEntitie -> rankSets.contains(salaryRankEntitie.getRankIdentity())).max(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).orElse(null);
                        salaryStdMatchResultNew.setRankId(maxRank.getRankIdentity());
                    }
                    salaryStdMatchResultNew.setGradeId(maxGrade.getGradeIdentity());
                }
                break;
            }
            case "2":
            default:
                // 不做处理
                break;
        }
    }

    /**
     * 批量匹配标准表(根据候选人信息)
     *
     * @param paramList
     * @return
     */
    public Map<Long, Map<Long, SalaryStdMatchResultNew>> batchMatchStdTableForCandidate(List<MatchStdTableForCandidateParam> paramList) {
        // Same pipeline as the adj file path, except scm and structure come from the params, scm
        // ids may also be version ids, workplaces come from the candidate bill, and configs and
        // items are queried directly rather than through the match context.
        if (CollectionUtils.isEmpty(paramList)) {
            return Collections.emptyMap();
        }
        // 存放员工key维度下,自己的数据的参数（薪酬标准薪酬项和业务日期）
        Map<Long, Map<Long, Date>> candIdItemToBsedMap = Maps.newHashMapWithExpectedSize(paramList.size());
        Map<Long, List<Long>> candIdToItemMap = Maps.newHashMapWithExpectedSize(paramList.size());
        // 根据候选人维度的 薪酬结构和定薪方案 进行匹配 标准表数据
        Map<Long, Long> candIdToScmMap = Maps.newHashMapWithExpectedSize(candIdItemToBsedMap.size());
        Map<Long, Long> candIdToStructureMap = Maps.newHashMapWithExpectedSize(candIdItemToBsedMap.size());
        Map<Long, DynamicObject> candIdToDysMap = Maps.newHashMapWithExpectedSize(candIdItemToBsedMap.size());

        Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());

        for (MatchStdTableForCandidateParam param : paramList) {
            // Every param needs positive candidate, item, scm and structure ids plus a bill
            // object; one bad param rejects the whole batch.
            if (param.getCandidateId() == null || param.getCandidateId() <= 0
                    || param.getStdItemId() == null || param.getStdItemId() <= 0
                    || param.getStdScmId() == null || param.getStdScmId() <= 0
                    || param.getSalaryStructureId() == null || param.getSalaryStructureId() <= 0
                    || param.getCandidateBillObj() == null) {
                throw new KDBizException("params has empty value,please check");
            }
            Map<Long, Date> valueParam = candIdItemToBsedMap.computeIfAbsent(param.getCandidateId(), (val) -> Maps.newHashMapWithExpectedSize(16));
            if (param.getBsed() == null) {
                log.info("bsed is empty ,auto fill current system date ");
            }
            Date bsed = param.getBsed() == null ? defaultBsed : param.getBsed();
            // put returns any earlier date for the pair, so a repeated (candidate, item) is
            // detected in one step and aborts the batch.
            Date oldBsed = valueParam.put(param.getStdItemId(), bsed);
            if (oldBsed != null) {
                throw new KDBizException("exist dulpicate candidateId and stdItemId");
            }
            List<Long> items = candIdToItemMap.computeIfAbsent(param.getCandidateId(), (val) -> Lists.newArrayListWithExpectedSize(10));
            items.add(param.getStdItemId());

            // One candidate may list many items, but all its params must agree on scm and
            // structure, since both are stored once per candidate.
            Long oldStdScmId = candIdToScmMap.put(param.getCandidateId(), param.getStdScmId());
            if (oldStdScmId != null && !oldStdScmId.equals(param.getStdScmId())) {
                throw new KDBizException("one candidateId can not associated with one more stdScmId in two param");
            }

            Long oldStructureId = candIdToStructureMap.put(param.getCandidateId(), param.getSalaryStructureId());
            if (oldStructureId != null && !oldStructureId.equals((param.getSalaryStructureId()))) {
                throw new KDBizException("one candidateId can not associated with one more salaryStructureId in two param");
            }
            // The bill object is kept per candidate; a later param for the same candidate replaces
            // the earlier one.
            candIdToDysMap.put(param.getCandidateId(), param.getCandidateBillObj());
        }

        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap = Maps.newHashMapWithExpectedSize(candIdItemToBsedMap.size());

        // 根据业务日期获取scm版本，同一个候选人ID可能会用到不同版本的scm
        Map<Long, List<DynamicObject>> scmVersionMap = stdApplicationService.queryStdScmVersionObjWithBoId(candIdToScmMap.values());
        // The same scm ids are looked up twice: as keys of dated version lists and as version ids.
        Map<Long, DynamicObject> scmVidToVersionObjMap = stdApplicationService.queryScmVersionObjWithVid(candIdToScmMap.values());
        Map<Long, Map<Long, DynamicObject>> candIdItemToScmVersionFinalMap = matchScmVersionWithBsed(candIdItemToBsedMap, candIdToScmMap, scmVersionMap);
        // 按传入的scm版本id补充匹配结果
        Map<Long, Map<Long, DynamicObject>> candIdItemToScmVersionMap = matchScmVersionByScmVId(candIdItemToBsedMap, candIdToScmMap, scmVidToVersionObjMap);
        // Date-based matches are kept and the version-id lookup only fills items that had none, so
        // an id with a covering dated version wins over the same id read as a version id.
        mergeScmVersionMatchResult(candIdItemToScmVersionFinalMap, candIdItemToScmVersionMap);
        // 获取scm匹配的relateItemId = stdItems对应的分录行对象
        Map<Long, Map<Long, DynamicObject>> matchScmEntryMap = matchScmEntry(candIdItemToScmVersionFinalMap, candIdToStructureMap);
        // 分别拿到对应标准表和标准表的属性配置
        HashSet<Long> allUsedStdIds = Sets.newHashSet();
        // Collects the standard ids set on the matched entry rows, skipping rows whose standard id
        // is 0.
        for (Map.Entry<Long, Map<Long, DynamicObject>> entry : matchScmEntryMap.entrySet()) {
            for (Map.Entry<Long, DynamicObject> objectEntry : entry.getValue().entrySet()) {
                long tabId = objectEntry.getValue().getLong("salarystandard.id");
                if (tabId != 0) {
                    allUsedStdIds.add(tabId);
                }
            }
        }
        // 需要根据定薪方案的“薪酬标准”与业务日期，获取实际使用的薪酬标准版本
        Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap = stdApplicationService.queryStdVersionObjWithBoId(allUsedStdIds);
        Map<Long, Map<Long, DynamicObject>> candIdItemToStdVersion = matchStdVersionWithBsed(candIdItemToBsedMap, matchScmEntryMap, stdBoIdToVersionObjMap);

        HashSet<Long> needMatchStdVersionIds = Sets.newHashSet();
        Map<Long, List<Long>> candIdToStdTableVersionIdMap = Maps.newHashMapWithExpectedSize(candIdItemToBsedMap.size());
        for (Map.Entry<Long, Map<Long, DynamicObject>> mapEntry : candIdItemToStdVersion.entrySet()) {
            // The variable is named fileId but holds a candidate id on this path.
            Long fileId = mapEntry.getKey();
            List<Long> stdTableIds = candIdToStdTableVersionIdMap.computeIfAbsent(fileId, (val) -> Lists.newArrayListWithExpectedSize(10));
            for (DynamicObject stdVersionObj : mapEntry.getValue().values()) {
                long tabVersionId = stdVersionObj.getLong("id");
                if (tabVersionId > 0) {
                    if (!stdTableIds.contains(tabVersionId)) {
                        stdTableIds.add(tabVersionId);
                    }
                    needMatchStdVersionIds.add(tabVersionId);
                }
            }
        }

        // Only the first candsetsalperson row of each bill is read, so its baselocation alone
        // decides the coefficient match.
        Map<Long, Long> workplaceMap = Maps.newHashMapWithExpectedSize(candIdToDysMap.size());
        for (Map.Entry<Long, DynamicObject> entry : candIdToDysMap.entrySet()) {
            DynamicObject candSetSalaryApplDy = entry.getValue();
            DynamicObjectCollection personEntryDys = candSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson");
            long baselocationId = personEntryDys.get(0).getLong("baselocation.id");
            workplaceMap.put(entry.getKey(), baselocationId);
        }

        Map<Long, Map<Long, Long>> matchCoefficientResult = matchCoefficientVersionId(matchScmEntryMap, workplaceMap, candIdItemToBsedMap);

        // Loaded straight from ContrastDataHelper on every call, unlike the adj file path which
        // reads configs from the match context.
        Map<Long, List<ContrastPropConfigEntity>> propsGroup = ContrastDataHelper.queryContrastProps(needMatchStdVersionIds);

        // 把所有的属性进行合并去重
        List<ContrastPropConfigEntity> distinctProp = mergeAndDistinct(propsGroup);
        // 标准表对应的定薪薪等薪档明细
        Map<Long, List<SalaryStdItemEntity>> itemEntityMap = SalaryStdItemHelper.queryItemEntities(needMatchStdVersionIds);
        // 标准表对应的定薪薪等薪档薪酬项实体行
        Map<Long, Map<Long, SalaryStdItemEntity>> stdItemMap = Maps.newHashMapWithExpectedSize(needMatchStdVersionIds.size());
        // Groups each version's item entities by salary item id, giving the version to item to
        // entity lookup used by the result checks.
        for (Map.Entry<Long, List<SalaryStdItemEntity>> entry : itemEntityMap.entrySet()) {
            stdItemMap.computeIfAbsent(entry.getKey(), (v) -> SalaryStdItemHelper.groupBySalaryItemId(entry.getValue()));
        }

        // Property values are read from the bill objects and keyed by candidate id, lining them up
        // with the other per-candidate maps.
        AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);

        // 查询候选人的属性值
        Map<Long, Map<Long, Object>> contrastPropValue = adjApprovalApplicationService.getContrastPropValueOfCandidate(distinctProp, candIdToDysMap, false);

        // No custom-value override happens on this path; matching uses the values read from the
        // bills.
        Map<Long, List<SalaryStdMatchResult>> matchTableResult = doMatchTable(contrastPropValue, candIdToStdTableVersionIdMap, propsGroup);
        Map<Long, Map<Long, Object>> contrastPropVersionValue = ContrastDataHelper.convertToVersion(distinctProp, contrastPropValue);
        coverPropValueWithVersion(matchTableResult, contrastPropVersionValue);

        // Checks and their order match the adj file path, keyed by candidate id.
        for (Map.Entry<Long, List<Long>> entry : candIdToItemMap.entrySet()) {
            Long candidateId = entry.getKey();
            List<Long> itemIds = entry.getValue();
            Map<Long, SalaryStdMatchResultNew> itemResultMap = resultMap.computeIfAbsent(candidateId, (o) -> Maps.newHashMap());
            List<SalaryStdMatchResult> tableMatchResults = matchTableResult.get(candidateId);
            Map<Long, DynamicObject> itemToScmEntryMap = matchScmEntryMap.get(candidateId);
            Map<Long, Long> itemToCoefficientMap = matchCoefficientResult.get(candidateId);
            Map<Long, DynamicObject> itemToStdVersionMap = candIdItemToStdVersion.get(candidateId);
            Map<Long, DynamicObject> itemToScmVersionMap = candIdItemToScmVersionFinalMap.get(candidateId);
            for (Long itemId : itemIds) {
                SalaryStdMatchResultNew itemResult = new SalaryStdMatchResultNew();
                itemResultMap.put(itemId, itemResult);

                long stdScmId = 0L;
                if(!MapUtils.isEmpty(itemToScmVersionMap)) {
                    DynamicObject scmVersionObj = itemToScmVersionMap.get(itemId);
                    if(scmVersionObj != null) {
                        stdScmId = scmVersionObj.getLong("id");
                    }
                }
                Long coefficientId =  (itemToCoefficientMap == null) ? 0L : itemToCoefficientMap.getOrDefault(itemId, 0L);

                itemResult.setCoefficientVid(coefficientId);
                itemResult.setStdScmVid(stdScmId);

                if(stdScmId == 0L) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.NOSTDSCM_INBSED);
                    continue;
                }

                DynamicObject scmEntryRow = (itemToScmEntryMap == null) ? null : itemToScmEntryMap.get(itemId);
                if(scmEntryRow == null) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSCM);
                    continue;
                } else {
                    itemResult.setMatchStrategy(scmEntryRow.getString("matchStrategy"));
                    itemResult.setIsMatchGradeRank(scmEntryRow.getString("isMatchGradeRank"));
                    itemResult.setExcessControl(scmEntryRow.getString("excesscontrol"));
                }
                if(scmEntryRow.getLong("salarystandard.id") == 0L) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTSETSTD_INSCM);
                    continue;
                }
                DynamicObject stdVersionObj = (itemToStdVersionMap == null) ? null : itemToStdVersionMap.get(itemId);
                long stdVersionId = (stdVersionObj == null) ? 0L : stdVersionObj.getLong("id");
                if(stdVersionId == 0L) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.STD_UNUSEABLE);
                    continue;
                }
                if(stdItemMap.get(stdVersionId) == null || stdItemMap.get(stdVersionId).get(itemId) == null) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSTD);
                    continue;
                }

                SalaryStdMatchResult stdMatchResult = findSalaryStdMatchResult(tableMatchResults, stdVersionId);
                if(stdMatchResult != null) {
                    itemResult.setStdTableVid(stdMatchResult.getStdTableVid());
                    itemResult.setRangeData(GradeRankHelper.groupByRangeKeyToIdentityMap(stdMatchResult.getRangeData()));
                    itemResult.setPersonPropValue(stdMatchResult.getPersonPropValue());
                    itemResult.setNoMatchProp(stdMatchResult.getNoMatchProp());
                    matchGradeRankId(stdMatchResult, scmEntryRow.getString("matchStrategy"), itemResult);
                    Map<Long, SalaryStdItemEntity> stdItemEntityMap = stdItemMap.get(stdMatchResult.getStdTableVid());
                    changeRangeDataByUseRankFlag(stdItemEntityMap.get(itemId), itemResult);
                }
            }
        }
        // Identities are replaced once over all candidates' results.
        Set<SalaryStdMatchResultNew> resultList = Sets.newHashSetWithExpectedSize(16);

        for(Map<Long, SalaryStdMatchResultNew> value : resultMap.values()) {
            resultList.addAll(value.values());
        }
        batchReplaceGradeRankId(resultList);
        return resultMap;
    }


    /**
     * 标准表匹配方法，匹配标准表的范围数据,
     * 和根据标准表步骤和薪档字段获取对应的薪等薪档实体（是否需要匹配标准定薪方案）
     */
    public List<SalaryStdMatchResultNew> batchMatchStdTableWithDepEmp(List<StdMatchParamWithDepEmp> params) {
        // Returns one result per param that survives the existence checks, tagged with its
        // unionId; params dropped by those checks get no result at all.
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyList();
        }
        log.info("batchMatchStdTableWithDepEmp param size  = {} ,param json  = {}", params.size(), JSON.toJSONString(params));
        List<SalaryStdMatchResultNew> resultList = Lists.newArrayListWithExpectedSize(params.size());
        // Union ids must be unique across all params, since each result and each synthetic person
        // key is tied to one; duplicates abort the batch.
        Set<String> unionIds = params.stream().map(StdMatchParamWithDepEmp::getUnionId).collect(Collectors.toSet());
        if (unionIds.size() < params.size()) {
            throw new KDBizException("unionid is duplicated");
        }
        // 按是否传入depempId拆分参数
        List<StdMatchParamWithDepEmp> noDepempParam = params.stream().filter(param -> param.getDepempId() == null || param.getDepempId() == 0).collect(Collectors.toList());
        // Params with a null or 0 depemp id are kept apart, so the depemp existence check below
        // does not drop them; params whose depemp id is not in hrpi_depemp are dropped without
        // error.
        List<StdMatchParamWithDepEmp> hasDepempParam = params.stream().filter(param -> param.getDepempId() != null && param.getDepempId() > 0).collect(Collectors.toList());
        // 过滤掉depempId不存在的参数
        hasDepempParam = filterParamAfterCheckIdExist(hasDepempParam, "hrpi_depemp", StdMatchParamWithDepEmp::getDepempId);
        // The no-depemp params are appended after the checked ones, so checked depemp params come
        // first and the returned list follows this order.
        CollectionUtils.addAll(hasDepempParam, noDepempParam.iterator());
        params = hasDepempParam;
        // stdScmId
        params = filterParamAfterCheckIdExist(params, "hcdm_stdscm", StdMatchParamWithDepEmp::getStdScmId);
        // salayStructureId
        params = filterParamAfterCheckIdExist(params, "hcdm_salaystructure", StdMatchParamWithDepEmp::getSalayStructureId);
        // stdItemId
        params = filterParamAfterCheckIdExist(params, "hsbs_standarditem", StdMatchParamWithDepEmp::getStandardItemId);
        // By here every param has scm, structure and item ids, and any given depemp id, that exist
        // in their entities; params removed by the filters are not reported.
        log.info("batchMatchStdTableWithDepEmp checkedparam size  = {} ,param json  = {}", params.size(), JSON.toJSONString(params));

        HashSet<Long> depEmpIds = Sets.newHashSet();
        HashSet<Long> stdScmIds = Sets.newHashSet();
        // 校验参数并收集depempId和定薪方案id
        for (StdMatchParamWithDepEmp param : params) {
            // A param must give a depemp id or its own property values; a param with neither
            // aborts the batch.
            boolean hasDepEmp = param.getDepempId() != null && param.getDepempId() > 0;
            if (!hasDepEmp && MapUtils.isEmpty(param.getPersonPropValue())){
                throw new KDBizException("PersonPropValue or depempId must input at least one");
            }
            if (hasDepEmp) {
                depEmpIds.add(param.getDepempId());
            }
            stdScmIds.add(param.getStdScmId());
        }
        Map<Long, Long> personKeyToScmIdMap = Maps.newHashMapWithExpectedSize(depEmpIds.size());
        Map<Long, Long> personKeyToStructureIdMap = Maps.newHashMapWithExpectedSize(depEmpIds.size());
        // 存放员工key维度下的 薪酬结构和定薪方案 进行匹配 标准表数据
        Map<Long, List<Long>> personKeyToItemIdMap = Maps.newHashMapWithExpectedSize(depEmpIds.size());
        Map<Long, Map<Long, Date>> personKeyToItemBsedMap = Maps.newHashMapWithExpectedSize(depEmpIds.size());
        Map<String, Long> unionIdToPersonKeyMap = Maps.newHashMapWithExpectedSize(depEmpIds.size());
        // Each param gets its own synthetic person key counting up from 1000000, so two params for
        // the same depemp and item are matched separately instead of colliding.
        long personKey = 1000000L;

        Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());

        for (StdMatchParamWithDepEmp param : params) {
            // With one param per key, putIfAbsent and the item list simply record that param's
            // scm, structure and single item.
            personKeyToScmIdMap.putIfAbsent(personKey, param.getStdScmId());
            personKeyToStructureIdMap.putIfAbsent(personKey, param.getSalayStructureId());
            List<Long> itemList = personKeyToItemIdMap.computeIfAbsent(personKey, o -> Lists.newArrayList());
            Map<Long, Date> itemDateMap = personKeyToItemBsedMap.computeIfAbsent(personKey, o -> Maps.newHashMapWithExpectedSize(16));
            Date bsed = param.getBsed() == null ? defaultBsed : param.getBsed();
            itemDateMap.put(param.getStandardItemId(), bsed);
            itemList.add(param.getStandardItemId());
            // unionIdToPersonKeyMap is the only link from a param back to its key in every later
            // map.
            unionIdToPersonKeyMap.put(param.getUnionId(), personKey);
            personKey += 1;
        }

        // Param scm ids are tried both as version ids and as keys of dated version lists; the
        // merge below keeps date matches and fills gaps from the version-id lookup.
        Map<Long, DynamicObject> scmVidToVersionObjMap = stdApplicationService.queryScmVersionObjWithVid(stdScmIds);
        Map<Long, List<DynamicObject>> scmVersionMap = stdApplicationService.queryStdScmVersionObjWithBoId(stdScmIds);
        // 先按业务日期匹配scm版本，再按传入的scm版本id补充匹配结果
        Map<Long, Map<Long, DynamicObject>> personkeyItemToScmVersionFinalMap = matchScmVersionWithBsed(personKeyToItemBsedMap, personKeyToScmIdMap, scmVersionMap);
        Map<Long, Map<Long, DynamicObject>> personkeyItemToScmVersionMap = matchScmVersionByScmVId(personKeyToItemBsedMap, personKeyToScmIdMap, scmVidToVersionObjMap);
        mergeScmVersionMatchResult(personkeyItemToScmVersionFinalMap, personkeyItemToScmVersionMap);
        // 获取scm匹配的relateItemId = stdItems对应的分录行对象
        Map<Long, Map<Long, DynamicObject>> matchScmEntryMap = matchScmEntry(personkeyItemToScmVersionFinalMap, personKeyToStructureIdMap);
        // 分别拿到对应标准表和标准表的属性配置
        HashSet<Long> allUsedStdIds = Sets.newHashSet();
        for (Map.Entry<Long, Map<Long, DynamicObject>> entry : matchScmEntryMap.entrySet()) {
            for (Map.Entry<Long, DynamicObject> objectEntry : entry.getValue().entrySet()) {
                long tabId = objectEntry.getValue().getLong("salarystandard.id");
                if (tabId != 0) {
                    allUsedStdIds.add(tabId);
                }
            }
        }
        // 需要根据定薪方案的“薪酬标准”与业务日期，获取实际使用的薪酬标准版本
        Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap = stdApplicationService.queryStdVersionObjWithBoId(allUsedStdIds);
        Map<Long, Map<Long, DynamicObject>> personKeyItemToStdVersion = matchStdVersionWithBsed(personKeyToItemBsedMap, matchScmEntryMap, stdBoIdToVersionObjMap);

        HashSet<Long> needMatchStdVersionIds = Sets.newHashSet();
        Map<Long, List<Long>> personkeyToStdTableVersionIdMap = Maps.newHashMapWithExpectedSize(personKeyToItemBsedMap.size());
        for (Map.Entry<Long, Map<Long, DynamicObject>> mapEntry : personKeyItemToStdVersion.entrySet()) {
            Long fileId = mapEntry.getKey();
            List<Long> stdTableIds = personkeyToStdTableVersionIdMap.computeIfAbsent(fileId, (val) -> Lists.newArrayListWithExpectedSize(10));
            for (DynamicObject stdVersionObj : mapEntry.getValue().values()) {
                long tabVersionId = stdVersionObj.getLong("id");
                if (tabVersionId > 0) {
                    if (!stdTableIds.contains(tabVersionId)) {
                        stdTableIds.add(tabVersionId);
                    }
                    needMatchStdVersionIds.add(tabVersionId);
                }
            }
        }
        AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);
        // Workplaces are queried only for params with a depemp id; getWorkplaceIdWithParam then
        // prefers the param's own admin division.
        Map<Long, Long> workplaceMapOfQuery = adjFileApplicationService.getWorkplaceByDepEmp(depEmpIds);
        // personKey 维度更新获取属工作地
        Map<Long, Long> personKeyToWorkplaceMap = getWorkplaceIdWithParam(workplaceMapOfQuery, params, unionIdToPersonKeyMap);
        // Coefficient matching uses the per-person-key workplaces, so params without depemp can
        // still match through their admin division.
        Map<Long, Map<Long, Long>> matchCoefficientResult = matchCoefficientVersionId(matchScmEntryMap, personKeyToWorkplaceMap, personKeyToItemBsedMap);

        Map<Long, List<ContrastPropConfigEntity>> propsGroup = ContrastDataHelper.queryContrastProps(needMatchStdVersionIds);
        // 把所有的属性进行合并去重
        List<ContrastPropConfigEntity> distinctProp = mergeAndDistinct(propsGroup);
        // 标准表对应的详情
        Map<Long, List<SalaryStdItemEntity>> itemEntityMap = SalaryStdItemHelper.queryItemEntities(needMatchStdVersionIds);
        // 标准表对应的定薪薪等薪档薪酬项实体行
        Map<Long, Map<Long, SalaryStdItemEntity>> stdItemMap = Maps.newHashMapWithExpectedSize(needMatchStdVersionIds.size());
        for (Map.Entry<Long, List<SalaryStdItemEntity>> entry : itemEntityMap.entrySet()) {
            stdItemMap.computeIfAbsent(entry.getKey(), (v) -> SalaryStdItemHelper.groupBySalaryItemId(entry.getValue()));
        }
        // Starts empty so params without depemp still get values purely from their own property
        // map.
        Map<Long, Map<Long, Object>> contrastPropValue = Maps.newHashMapWithExpectedSize(params.size());
        // The query result is keyed by depemp id; mergeContrastPropValueWithParam rekeys it by
        // person key, and param values win for any property both sides give.
        if (!depEmpIds.isEmpty()) {
            AdjApprovalApplicationService adjApprovalApplicationService = DomainFactory.getInstance(AdjApprovalApplicationService.class);
            // 查询任职经历对应的人员属性值
            contrastPropValue = adjApprovalApplicationService.getContrastPropValueByDepEmp(distinctProp, new ArrayList<>(depEmpIds), false);
        }
        // 在查询出来的人员属性值的基础上，用传进来的属性值替换一次
        contrastPropValue = mergeContrastPropValueWithParam(contrastPropValue, params, unionIdToPersonKeyMap);
        Map<Long, List<SalaryStdMatchResult>> matchTableResult = doMatchTable(contrastPropValue, personkeyToStdTableVersionIdMap, propsGroup);

        Map<Long, Map<Long, Object>> contrastPropVersionValue = ContrastDataHelper.convertToVersion(distinctProp, contrastPropValue);
        coverPropValueWithVersion(matchTableResult, contrastPropVersionValue);

        // Results follow the filtered param order, each matched through the param's person key.
        for (StdMatchParamWithDepEmp param : params) {
            Long personKeyTmp = unionIdToPersonKeyMap.get(param.getUnionId());
            Long itemId = param.getStandardItemId();
            SalaryStdMatchResultNew itemResult = new SalaryStdMatchResultNew();
            resultList.add(itemResult);
            itemResult.setUnionId(param.getUnionId());

            List<SalaryStdMatchResult> tableMatchResults = matchTableResult.get(personKeyTmp);
            Map<Long, DynamicObject> itemToScmVersionMap = personkeyItemToScmVersionFinalMap.get(personKeyTmp);
            Map<Long, DynamicObject> itemToScmEntryMap = matchScmEntryMap.get(personKeyTmp);
            Map<Long, Long> itemToCoefficientMap = matchCoefficientResult.get(personKeyTmp);
            Map<Long, DynamicObject> itemToStdVersionMap = personKeyItemToStdVersion.get(personKeyTmp);

            {
                // The continue statements in this block move to the next param, leaving this
                // param's result with only the fields set so far.
                long stdScmId = 0L;
                if(!MapUtils.isEmpty(itemToScmVersionMap)) {
                    DynamicObject scmVersionObj = itemToScmVersionMap.get(itemId);
                    if(scmVersionObj != null) {
                        stdScmId = scmVersionObj.getLong("id");
                    }
                }
                Long coefficientId = itemToCoefficientMap == null ? 0L : itemToCoefficientMap.getOrDefault(itemId, 0L);

                itemResult.setStdScmVid(stdScmId);
                itemResult.setCoefficientVid(coefficientId);

                if(stdScmId == 0L) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.NOSTDSCM_INBSED);
                    continue;
                }

                DynamicObject scmEntryRow = (itemToScmEntryMap == null) ? null : itemToScmEntryMap.get(itemId);
                if(scmEntryRow == null) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSCM);
                    continue;
                } else {
                    itemResult.setMatchStrategy(scmEntryRow.getString("matchStrategy"));
                    itemResult.setIsMatchGradeRank(scmEntryRow.getString("isMatchGradeRank"));
                    itemResult.setExcessControl(scmEntryRow.getString("excesscontrol"));
                }
                if(scmEntryRow.getLong("salarystandard.id") == 0L) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTSETSTD_INSCM);
                    continue;
                }
                DynamicObject stdVersionObj = (itemToStdVersionMap == null) ? null : itemToStdVersionMap.get(itemId);
                long stdVersionId = (stdVersionObj == null) ? 0L : stdVersionObj.getLong("id");
                if(stdVersionId == 0L) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.STD_UNUSEABLE);
                    continue;
                }
                if(stdItemMap.get(stdVersionId) == null || stdItemMap.get(stdVersionId).get(itemId) == null) {
                    itemResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSTD);
                    continue;
                }
                SalaryStdMatchResult stdMatchResult = findSalaryStdMatchResult(tableMatchResults, stdVersionId);
                if(stdMatchResult != null) {
                    itemResult.setStdTableVid(stdMatchResult.getStdTableVid());
                    itemResult.setRangeData(GradeRankHelper.groupByRangeKeyToIdentityMap(stdMatchResult.getRangeData()));
                    itemResult.setPersonPropValue(stdMatchResult.getPersonPropValue());
                    itemResult.setNoMatchProp(stdMatchResult.getNoMatchProp());
                    matchGradeRankId(stdMatchResult, scmEntryRow.getString("matchStrategy"), itemResult);
                    Map<Long, SalaryStdItemEntity> stdItemEntityMap = stdItemMap.get(stdMatchResult.getStdTableVid());
                    changeRangeDataByUseRankFlag(stdItemEntityMap.get(itemId), itemResult);
                }
            }
        }
        // Identities are replaced on the list directly, since results here are not grouped by key.
        batchReplaceGradeRankId(resultList);
        log.info("batchMatchStdTableWithDepEmp result = {}", params.size(), JSON.toJSONString(resultList));
        return resultList;
    }

    /**
     *
     * @param personKeyToItemBsedMap
     * @param personKeyToScmIdMap  参数中personKey 到 scmId的映射关系
     * @param scmVidToVersionObjMap  对应版本的scm信息
     * @return
     */
    private Map<Long, Map<Long, DynamicObject>> matchScmVersionByScmVId(Map<Long, Map<Long, Date>> personKeyToItemBsedMap,
                                                                        Map<Long, Long> personKeyToScmIdMap,
                                                                        Map<Long, DynamicObject> scmVidToVersionObjMap) {
        // Reads each person's scm id as a version id; when found, that one version is assigned to
        // every item of the person regardless of bsed, and persons with no id, id 0 or no such
        // version get nothing.
        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(personKeyToItemBsedMap.size());
        for(Map.Entry<Long, Map<Long, Date>> entry : personKeyToItemBsedMap.entrySet()) {
            Long scmBoId = personKeyToScmIdMap.get(entry.getKey());
            if(scmBoId == null || scmBoId == 0) {
                continue;
            }
            DynamicObject scmVersionObj = scmVidToVersionObjMap.get(scmBoId);
            if (scmVersionObj != null){
                Map<Long, DynamicObject> itemResultMap = resultMap.computeIfAbsent(entry.getKey(), (val) -> Maps.newHashMapWithExpectedSize(entry.getValue().size()));
                for (Map.Entry<Long, Date> itemEntry : entry.getValue().entrySet()) {
                    itemResultMap.put(itemEntry.getKey(), scmVersionObj);
                }
            }
        }
        return resultMap;
    }

    /**
     * 将第二个结果中的scm版本补充到最终结果中，已有的不覆盖
     */
    private void mergeScmVersionMatchResult(Map<Long, Map<Long, DynamicObject>> fileItemToScmVersionFinalMap,
                                             Map<Long, Map<Long, DynamicObject>> fileItemToScmVersion1Map) {
        // For each person and item in the second map, the version is added only when the final map
        // has none, so date matches keep priority; persons absent from the final map are added
        // with all their items.
        for(Map.Entry<Long, Map<Long, DynamicObject>> entry : fileItemToScmVersion1Map.entrySet()) {
            Map<Long, DynamicObject> itemEntryFinal = fileItemToScmVersionFinalMap.computeIfAbsent(entry.getKey(), (val) -> Maps.newHashMapWithExpectedSize(16));
            for(Map.Entry<Long, DynamicObject> subEntry : entry.getValue().entrySet()) {
                itemEntryFinal.computeIfAbsent(subEntry.getKey(), (val) -> subEntry.getValue());
            }
        }
    }

    /**
     * Records under each param's person key its admin division when positive, otherwise the
     * workplace queried for its depemp; a param with neither gets no workplace and therefore no
     * coefficient.
     */
    private Map<Long, Long> getWorkplaceIdWithParam(Map<Long, Long> workplaceMapOfQuery,
                                                    List<StdMatchParamWithDepEmp> params,
                                                    Map<String, Long> unionIdToPersonKeyMap) {
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(params.size());
        for(StdMatchParamWithDepEmp param : params) {
            Long personKey = unionIdToPersonKeyMap.get(param.getUnionId());
            Long workplaceId = param.getAdminDivisionId();
            // The queried value is consulted only when the param gave no admin division and has a
            // positive depemp id.
            boolean needQueryValue = ((workplaceId == null || workplaceId == 0) && param.getDepempId() != null && param.getDepempId() > 0);
            if(needQueryValue) {
                Long workplaceOfQuery = workplaceMapOfQuery.get(param.getDepempId());
                if(workplaceOfQuery != null && workplaceOfQuery > 0) {
                    workplaceId = workplaceOfQuery;
                }
            }
            if(workplaceId != null && workplaceId > 0) {
                resultMap.put(personKey, workplaceId);
            }
        }
        return resultMap;
    }

    /**
     * Builds each person key's values from the param's own property map, then adds queried depemp
     * values only for properties the param did not give; every param gets a map, even an empty
     * one.
     */
    private Map<Long, Map<Long, Object>> mergeContrastPropValueWithParam(Map<Long, Map<Long, Object>> contrastPropValueAfterQuery,
                                                                   List<StdMatchParamWithDepEmp> params,
                                                                   Map<String, Long> unionIdToPersonKeyMap) {
        Map<Long, Map<Long, Object>> resultMap = Maps.newHashMapWithExpectedSize(params.size());
        for(StdMatchParamWithDepEmp param : params) {
            Long personKey = unionIdToPersonKeyMap.get(param.getUnionId());
            Map<Long, Object> personPropsFinal = Maps.newHashMapWithExpectedSize(16);
            resultMap.put(personKey, personPropsFinal);
            if(MapUtils.isNotEmpty(param.getPersonPropValue())) {
                for(Map.Entry<Long, List<Long>> paramEntry : param.getPersonPropValue().entrySet()) {
                    personPropsFinal.computeIfAbsent(paramEntry.getKey(), (k) -> paramEntry.getValue());
                }
            }
            if(param.getDepempId() != null && param.getDepempId() > 0) {
                Map<Long, Object> personPropsAfterQuery = contrastPropValueAfterQuery.get(param.getDepempId());
                if(MapUtils.isNotEmpty(personPropsAfterQuery)) {
                    for(Map.Entry<Long, Object> paramEntry : personPropsAfterQuery.entrySet()) {
                        Object queryValue = paramEntry.getValue();
                        // A null value or an empty list counts as empty and is skipped. Example:
                        // param {p1:[3]} with queried {p1:5, p2:[8], p3:[]} gives {p1:[3],
                        // p2:[8]}.
                        boolean valueEmpty = (queryValue == null);
                        if(queryValue instanceof List) {
                            valueEmpty = CollectionUtils.isEmpty((List)queryValue);
                        }
                        if(!valueEmpty) {
                            if(!MapUtils.isEmpty(param.getPersonPropValue())
                                    && param.getPersonPropValue().containsKey(paramEntry.getKey())) {
                                // 如果用户同时传递了人员信息id 同时传递了人员属性值，那么就已用传递的人员属性值为主
                            } else {
                                personPropsFinal.put(paramEntry.getKey(), queryValue);
                            }
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * 薪酬项是否使用薪档，值为1表示使用
     * 不使用时将薪档匹配结果弃掉
     * @param itemEntity
     * @param itemResult
     */
    private void changeRangeDataByUseRankFlag(SalaryStdItemEntity itemEntity, SalaryStdMatchResultNew itemResult) {
        // When the item's use-rank flag is anything other than 1, each grade's rank list is
        // cleared in place and the rank id reset; grade keys stay, so the range still shows which
        // grades matched.
        Map<Long, List<Long>> rangeData = itemResult.getRangeData();
        // A missing item entity leaves the result unchanged.
        if(itemEntity == null) {
            return;
        }
        boolean isUseRank = itemEntity.getItemIsUseSalaryRank() == 1;
        if(!isUseRank) {
            for(Map.Entry<Long, List<Long>> entry : rangeData.entrySet()) {
                entry.getValue().clear();
                itemResult.setRankId(null);
            }
        }
    }

    private List<StdMatchParamWithDepEmp> filterParamAfterCheckIdExist(
            List<StdMatchParamWithDepEmp> params,
            String entityNumber,
            Function<StdMatchParamWithDepEmp, Long> func) {
        // One query checks the ids of all params against the given entity; params keep their order
        // and stay only if their id is among the returned ids, so a null or unknown id drops the
        // param.
        Set<Long> ids = params.stream().map(depEmp -> func.apply(depEmp)).collect(Collectors.toSet());
        DynamicObject[] result = new SWCDataServiceHelper(entityNumber).query("id", new QFilter[]{new QFilter("id", "in", ids)});
        Set<Long> idSetOfDb = Arrays.stream(result).map(object -> object.getLong("id")).collect(Collectors.toSet());
        return params.stream().filter(depEmp -> idSetOfDb.contains(func.apply(depEmp))).collect(Collectors.toList());
    }

    private void coverPropValueWithVersion(Map<Long, List<SalaryStdMatchResult>> matchTableResult, Map<Long, Map<Long, Object>> contrastPropValue) {
        // For each person key, replaces each person property value in its match results by the
        // version value when one exists; properties with no version value keep their original.
        if(MapUtils.isEmpty(matchTableResult)) {
            return;
        }
        for(Map.Entry<Long, List<SalaryStdMatchResult>> entry : matchTableResult.entrySet()) {
            Long personKey = entry.getKey();
            List<SalaryStdMatchResult> matchResult = entry.getValue();
            Map<Long, Object> propVersionValue = contrastPropValue.get(personKey);
            if(MapUtils.isEmpty(propVersionValue) || CollectionUtils.isEmpty(matchResult)) {
                continue;
            }
            for(SalaryStdMatchResult stdMatchResult : matchResult) {
                Map<Long, Object> personPropValue = stdMatchResult.getPersonPropValue();
                // The emptiness check also keeps put away from the immutable empty map that
                // getQueryResultByProps returns when a table has no property config.
                if(MapUtils.isEmpty(personPropValue)) {
                    continue;
                }
                replaceWithVersionValue(propVersionValue, personPropValue);
            }
        }
    }

    private void replaceWithVersionValue(Map<Long, Object> propVersionValue, Map<Long, Object> personPropValue) {
        // Only existing keys are overwritten, so the key set does not change and writing while
        // iterating keySet is allowed for a HashMap.
        for(Long prop : personPropValue.keySet()) {
            Object versionValue = propVersionValue.get(prop);
            if(versionValue != null) {
                personPropValue.put(prop, versionValue);
            }
        }
    }

    /**
     * 系数匹配，按行政区划和业务日期匹配可用系数表中的系数
     */
    private Map<Long, Map<Long, Long>> matchCoefficientVersionId(
            Map<Long, Map<Long, DynamicObject>> matchScmEntryMap,
            Map<Long, Long> workplaceMap,
            Map<Long, Map<Long, Date>> personKeyItemToBsedMap) {
        // Returns person key to item to coefficient row id, picked by the person's workplace and
        // the item's date from the coefficient table set on the item's scm entry row.
        Map<Long, Map<Long, Long>> resultMap = Maps.newHashMapWithExpectedSize(matchScmEntryMap.size());
        HashSet<Long> coefficientTabIds = Sets.newHashSet();
        // Coefficient tables are collected from every matched entry row; rows without one (id 0)
        // are ignored.
        for(Map<Long, DynamicObject> entry : matchScmEntryMap.values()) {
            for(DynamicObject object : entry.values()) {
                long coefficienttabId = object.getLong("coefficienttabent.id");
                if(coefficienttabId > 0) {
                    coefficientTabIds.add(coefficienttabId);
                }
            }
        }
        // Only coefficient tables reported usable by BaseDataHisHelper.getUsableId are queried.
        Set<Long> coefficientTabIdsOfUsable = BaseDataHisHelper.getUsableId("hcdm_coefficienttab", coefficientTabIds);
        // Loads enabled coefficient rows of those tables under the history version filter with
        // datastatus 0, 1 or 2, sorted by bsed ascending so findOneCoefficient meets
        // earlier-starting rows first.
        DynamicObject[] coefficientObjArr = new SWCDataServiceHelper("hcdm_coefficient")
                .query("id,bsed,bsled,status,enable,admindivision,adminorg,coefficienttab",
                        new QFilter[]{new QFilter("coefficienttab.id", "in", coefficientTabIdsOfUsable),
                                BaseDataHisHelper.getHisVerFilter(),
                                new QFilter("enable", "=", "1"),
                                new QFilter("datastatus", "in", Lists.newArrayList("2", "1", "0"))},"bsed asc");

        // Grouped by table id; groupingBy keeps the bsed order inside each group.
        Map<Long, List<DynamicObject>> coefficientMap = Arrays.stream(coefficientObjArr).collect(Collectors.groupingBy(object -> object.getLong("coefficienttab.id")));
        Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());
        for(Map.Entry<Long, Map<Long, DynamicObject>> fileEntry : matchScmEntryMap.entrySet()) {
            Long personKey = fileEntry.getKey();
            // Every person key in the entry map gets an inner map, even one left empty for lack of
            // a workplace.
            Map<Long, Long> itemResult = resultMap.computeIfAbsent(personKey, (aLong) -> Maps.newHashMapWithExpectedSize(fileEntry.getValue().size()));
            Long admindivisionIdOfFile = workplaceMap.get(personKey);
            if(admindivisionIdOfFile == null) {
                continue;
            }
            Map<Long, Date> itemToDateMap = personKeyItemToBsedMap.getOrDefault(personKey, Collections.emptyMap());
            for(Map.Entry<Long, DynamicObject> itemEntry : fileEntry.getValue().entrySet()) {
                long coefficienttabId = itemEntry.getValue().getLong("coefficienttabent.id");
                List<DynamicObject> coefficientList = coefficientMap.get(coefficienttabId);
                if(CollectionUtils.isEmpty(coefficientList)) {
                    continue;
                }
                Date itemBsed = itemToDateMap.get(itemEntry.getKey());
                // The date falls back to today when the item has no bsed entry.
                Date paramDate = (itemBsed == null) ? defaultBsed : itemBsed;
                DynamicObject coefficientMatch = findOneCoefficient(admindivisionIdOfFile, coefficientList, paramDate);
                if(coefficientMatch != null) {
                    itemResult.put(itemEntry.getKey(), coefficientMatch.getLong("id"));
                }
            }
        }
        return resultMap;
    }

    /**
     * Returns the first row whose table dimension is the AdminDivision code, whose admin division
     * equals the workplace and whose range covers the date; with rows sorted by bsed, the
     * earliest-starting covering row wins. Example: two rows for the workplace, one starting on
     * day 1 and one on day 10, both covering day 20: the day-1 row is returned.
     */
    private DynamicObject findOneCoefficient(Long admindivisionIdOfFile, List<DynamicObject> coefficientList, Date paramDate) {
        DynamicObject coefficientMatch = null;
        for (DynamicObject coefficient : coefficientList) {
            String dimensionValue = coefficient.getString("coefficienttab.dimension");
            Long admindivisionId = coefficient.getLong("admindivision.id");
            Date bsed = coefficient.getDate("bsed");
            Date bsled = coefficient.getDate("bsled");
            // String.valueOf turns the enum code into the string form compared with the table's
            // dimension field.
            boolean belongAdmindivision = (admindivisionIdOfFile != null
                    && StringUtils.equals(String.valueOf(DimensionEnum.AdminDivision.getCode()), dimensionValue)
                    && admindivisionIdOfFile.equals(admindivisionId));
            boolean bsedIn = SWCDateTimeUtils.isCover(paramDate, bsed, bsled);
            if (belongAdmindivision && bsedIn) {
                coefficientMatch = coefficient;
                break;
            }
        }
        return coefficientMatch;
    }

    /**
     * 获取标准定薪方案 与标准数据中对应的用于匹配的分录行对象
     *
     * @return key: relate item id =stdItems
     * value: 标准定薪方案中与薪酬标准得到薪酬项目匹配的 对应的分录行
     */
    private Map<Long, Map<Long, DynamicObject>> matchScmEntry(Map<Long, Map<Long, DynamicObject>> personKeyItemToScmMap, Map<Long, Long> personKeyToStructureMap) {
        HashSet<Long> scmIds = Sets.newHashSetWithExpectedSize(16);
        for (Map.Entry<Long, Map<Long, DynamicObject>> entry : personKeyItemToScmMap.entrySet()) {
            for (Map.Entry<Long, DynamicObject> subEntry : entry.getValue().entrySet()) {
                scmIds.add(subEntry.getValue().getLong("id"));
            }
        }
        // Each person key with an scm version map gets an inner map, possibly empty, so callers
        // see "no entry row" as a missing item key.
        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(personKeyItemToScmMap.size());
        if (MapUtils.isEmpty(personKeyItemToScmMap)) {
            return resultMap;
        }
        for (Map.Entry<Long, Map<Long, DynamicObject>> entry : personKeyItemToScmMap.entrySet()) {
            Long personKey = entry.getKey();
            Map<Long, DynamicObject> itemToScmObjMap = entry.getValue();
            Map<Long, DynamicObject> itemEntryMap = resultMap.computeIfAbsent(personKey, o -> Maps.newHashMap());
            Long structureId = personKeyToStructureMap.get(personKey);
            // A person with structure 0 or no scm versions keeps an empty inner map.
            if (structureId == 0 || MapUtils.isEmpty(itemToScmObjMap)) {
                continue;
            }
            for (Map.Entry<Long, DynamicObject> itemEntry : itemToScmObjMap.entrySet()) {
                Long itemId = itemEntry.getKey();
                DynamicObject scmObj = itemEntry.getValue();
                // Entry rows come from the scm version picked for this very item, so items of one
                // person on different versions search different rows.
                DynamicObjectCollection entryRows = scmObj.getDynamicObjectCollection("entryentity");
                DynamicObject scmEntryRow = getScmEntryRow(structureId, itemId, entryRows);
                if (scmEntryRow != null) {
                    itemEntryMap.put(itemId, scmEntryRow);
                }
            }
        }
        return resultMap;
    }

    /**
     * Returns the first entry row whose salary structure and standard item equal the wanted ids,
     * or null; equals compares each Long with the row's long value boxed to Long.
     */
    private DynamicObject getScmEntryRow(Long structureId, Long itemId, DynamicObjectCollection entryRows) {
        for (DynamicObject entryRow : entryRows) {
            long salstructurentId = entryRow.getLong("salstructurent.id");
            long standarditemId = entryRow.getLong("standarditem.id");
            if (structureId.equals(salstructurentId) && itemId.equals(standarditemId)) {
                return entryRow;
            }
        }
        return null;
    }

    /**
     * Collects the positive version ids of all results, loads grade and rank entities for them
     * once, then converts each result's identities to entity ids; results without a version id
     * keep their values.
     */
    private void batchReplaceGradeRankId(Collection<SalaryStdMatchResultNew> resultList) {
        HashSet<Long> stdIds = Sets.newHashSet();
        for (SalaryStdMatchResultNew stdMatchResult : resultList) {
            if (stdMatchResult != null && stdMatchResult.getStdTableVid() != null && stdMatchResult.getStdTableVid() > 0) {
                stdIds.add(stdMatchResult.getStdTableVid());
            }
        }
        // Both maps are keyed by version id, then by identity.
        Map<Long, Map<Long, SalaryGradeEntity>> gradeMap = GradeRankHelper.queryGradeEntityMap(stdIds);
        Map<Long, Map<Long, SalaryRankEntity>> rankMap = GradeRankHelper.queryRankEntityMap(stdIds, false);
        for (SalaryStdMatchResultNew stdMatchResult : resultList) {
            if (stdMatchResult != null && stdMatchResult.getStdTableVid() != null && stdMatchResult.getStdTableVid() > 0) {
                replaceGradeRankEntityNew(stdMatchResult, gradeMap.get(stdMatchResult.getStdTableVid()), rankMap.get(stdMatchResult.getStdTableVid()));
            }
        }
    }

    /**
     * Rebuilds range data keyed by grade entity id with rank entity ids, keeping grade order;
     * unknown grades and ranks are dropped, and a grade with no ranks or no rank map keeps an
     * empty list. Example: {g1:[r1,r2]} with g1 as 101, r1 as 201 and r2 unknown gives
     * {101:[201]}. gradeId and rankId are converted when their identity is found, otherwise they
     * keep their value.
     */
    private void replaceGradeRankEntityNew(SalaryStdMatchResultNew stdMatchResult, Map<Long, SalaryGradeEntity> gradeEntityMapOfTabVid, Map<Long, SalaryRankEntity> rankEntityMapOfTabVid) {
        // With no range data or no grades for the version, the result keeps its identities,
        // including gradeId and rankId.
        if (MapUtils.isEmpty(stdMatchResult.getRangeData()) || MapUtils.isEmpty(gradeEntityMapOfTabVid)) {
            return;
        }
        LinkedHashMap<Long, List<Long>> replacedMap = Maps.newLinkedHashMapWithExpectedSize(stdMatchResult.getRangeData().size());
        for (Map.Entry<Long, List<Long>> entry : stdMatchResult.getRangeData().entrySet()) {
            Long gradeIdentity = entry.getKey();
            SalaryGradeEntity gradeEntity = gradeEntityMapOfTabVid.get(gradeIdentity);
            if (gradeEntity != null) {
                List<Long> rankIds = replacedMap.computeIfAbsent(gradeEntity.getId(), o -> Lists.newArrayList());
                if (entry.getValue().isEmpty() || MapUtils.isEmpty(rankEntityMapOfTabVid)) {
                    continue;
                }
                for (Long rankIdentity : entry.getValue()) {
                    SalaryRankEntity rankEntity = rankEntityMapOfTabVid.get(rankIdentity);
                    if (rankEntity != null) {
                        rankIds.add(rankEntity.getId());
                    }
                }
            }
        }
        stdMatchResult.setRangeData(replacedMap);
        SalaryGradeEntity salaryGradeEntity = gradeEntityMapOfTabVid.get(stdMatchResult.getGradeId());
        if(!SWCObjectUtils.isEmpty(salaryGradeEntity)) {
            stdMatchResult.setGradeId(salaryGradeEntity.getId());
        }
        SalaryRankEntity salaryRankEntity = rankEntityMapOfTabVid.get(stdMatchResult.getRankId());
        if(!SWCObjectUtils.isEmpty(salaryRankEntity)) {
            stdMatchResult.setRankId(salaryRankEntity.getId());
        }
    }

    /**
     * First result whose version id equals stdId, or null for an empty list or no such version.
     */
    private SalaryStdMatchResult findSalaryStdMatchResult(List<SalaryStdMatchResult> tableMatchResults, long stdId) {
        if(CollectionUtils.isEmpty(tableMatchResults)) {
            return null;
        }
        for (SalaryStdMatchResult tableMatchResult : tableMatchResults) {
            if (null != tableMatchResult && null != tableMatchResult.getStdTableVid() && tableMatchResult.getStdTableVid() == stdId) {
                return tableMatchResult;
            }
        }
        return null;
    }

    /**
     * 加工匹配的结果，包含四类数据
     * 1：匹配的标准表版本id
     * 2：匹配的范围数据，有可能有
     * 3：标准表配置的属性对应的属性值
     * 4：没有匹配的属性id，对应的行索引
     * @param contrastPropValue 属性参数的值，可能是多个值
     * @param personKeyToStdtableMap 需要匹配的标准表版本id列表
     */
    private Map<Long, List<SalaryStdMatchResult>> doMatchTable(Map<Long, Map<Long, Object>> contrastPropValue,
                                                               Map<Long, List<Long>> personKeyToStdtableMap,
                                                               Map<Long, List<ContrastPropConfigEntity>> stdPropCfg) {
        // Returns, per person key, one SalaryStdMatchResult for each of its versions whose table
        // data could be loaded.
        Map<Long, List<SalaryStdMatchResult>> resultMap = Maps.newHashMapWithExpectedSize(personKeyToStdtableMap.size());
        // Table data is loaded only for version ids that are keys of stdPropCfg, so a requested
        // version missing from that map produces no match result.
        Set<Long> stdIds = stdPropCfg.keySet();
        long beginTime = TimeServiceHelper.now().getTime();
        SalaryStdMatchContext matchContext = getMatchContext();
        // Reading through the match context means every entry point loads table data the same way
        // within one request.
        Map<Long, SalaryStandardEntryData> tabEntityMap = matchContext.getStdEntityMapFromThreadCache(stdIds);
        log.info("batchMatchStdTableWithAdjFile_cost doMatchTable_queryStdObj costtime {}", TimeServiceHelper.now().getTime() - beginTime);
        Map<Long, Map<Long, SalaryRankEntity>> rankMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, Map<Integer, SalaryGradeEntity>> gradeIndexMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, Map<Integer, SalaryRankEntity>> rankIndexMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, List<SalaryGradeEntity>> gradeListMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        long beginTime1 = TimeServiceHelper.now().getTime();
        for (Map.Entry<Long, SalaryStandardEntryData> entry : tabEntityMap.entrySet()) {
            SalaryStandardEntryData tabEntity = entry.getValue();
            // Full contrast rows are logged only for tables with fewer than 1000 rows, which
            // bounds the log size.
            if (tabEntity.getContrastRowEntities().size() < 1000) {
                log.info("标准表{}全量对照数据（包含应用范围） : {}", entry.getKey(), JSON.toJSONString(tabEntity.getContrastRowEntities()));
            }
            // Per version, getGradeRankKey needs the rank map by identity over all rank entities,
            // grades and standard ranks indexed in ascending order, and the plain grade list.
            rankMap.put(entry.getKey(), GradeRankHelper.groupByRankIdentity(tabEntity.getRankEntities()));
            gradeIndexMap.put(entry.getKey(), GradeRankHelper.gradeMapByIndexAsc(tabEntity.getGradeEntities()));
            rankIndexMap.put(entry.getKey(), GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(tabEntity.getRankEntities())));
            gradeListMap.put(entry.getKey(), tabEntity.getGradeEntities());
        }
        log.info("多个人员的全量对照属性值: {}", JSON.toJSONString(contrastPropValue));
        log.info("batchMatchStdTableWithAdjFile_cost doMatchTable_prepareData costtime {}", TimeServiceHelper.now().getTime() - beginTime1);

        for (Map.Entry<Long, List<Long>> personKeyToStdtableEntry : personKeyToStdtableMap.entrySet()) {
            // Every person key gets a list, even when none of its versions could be loaded.
            List<SalaryStdMatchResult> matchResultsOfFile = resultMap.computeIfAbsent(personKeyToStdtableEntry.getKey(), (o) -> Lists.newArrayList());
            List<Long> curStdIds = personKeyToStdtableEntry.getValue();
            Map<Long, Object> contrastPropValueOfFile = contrastPropValue.get(personKeyToStdtableEntry.getKey());
            for (Long stdId : curStdIds) {
                SalaryStandardEntryData standardEntryData = tabEntityMap.get(stdId);
                if (standardEntryData != null) {
                    long onePersonBeginTime = TimeServiceHelper.now().getTime();
                    List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();
                    SalaryStdMatchResult salaryStdMatchResult = new SalaryStdMatchResult();
                    // noMatchProp starts empty and is not filled here; only singleMatch records
                    // failing properties.
                    salaryStdMatchResult.setNoMatchProp(Maps.newHashMap());
                    salaryStdMatchResult.setTableUseRank(standardEntryData.getStdBaseEntity().isUseSalaryRank());
                    salaryStdMatchResult.setStdTableVid(stdId);
                    // Without property values for the person the result carries only the table
                    // flag and version id, with no person values and no range.
                    if (!MapUtils.isEmpty(contrastPropValueOfFile)) {
                        // 所有属性匹配的行索引
                        List<Integer> matchedRows = matchContrastRows(contrastPropValueOfFile, contrastRowEntities);
                        log.info("batchMatchStdTableWithAdjFile_cost doMatchTable_oneperson_checkContrastrow costtime {}", TimeServiceHelper.now().getTime() - onePersonBeginTime);
                        List<GradeRankKey> gradeRankKeys = null;
                        // personPropValue lists every configured property of this version, with
                        // null where the person has no value.
                        Map<Long, Object> queryResult = getQueryResultByProps(contrastPropValueOfFile, stdPropCfg.get(stdId));
                        salaryStdMatchResult.setPersonPropValue(queryResult);
                        if (matchedRows.size() > 0) {
                            // 如果有对应的属性，我们进一步获取到对应属性所在行的薪等薪档数据
                            boolean isUseSalaryRank  = standardEntryData.getStdBaseEntity().getIsUseSalaryRank() > 0;
                            gradeRankKeys = getGradeRankKey(contrastRowEntities, matchedRows, gradeIndexMap.get(stdId), rankIndexMap.get(stdId), gradeListMap.get(stdId), rankMap.get(stdId), isUseSalaryRank);
                            // Range data stays null when no row matched or no key came out of the
                            // merged ranges.
                            if (CollectionUtils.isNotEmpty(gradeRankKeys)) {
                                salaryStdMatchResult.setRangeData(gradeRankKeys);
                            }
                        }
                    }
                    matchResultsOfFile.add(salaryStdMatchResult);
                }
            }
        }

        return resultMap;
    }

    /**
     * 返回所有对照属性都匹配上的行索引
     */
    private List<Integer> matchContrastRows(Map<Long, Object> contrastPropValueOfFile, List<ContrastRowDataEntity> contrastRowEntities) {
        // A row matches when every property it lists matches the person; the loop stops at the
        // first miss, and a row listing no properties matches anyone. Example: row {p1:[5,7],
        // p2:[9]} with person {p1:7, p2:[9,10]} matches; a person without p2 does not.
        List<Integer> matchedRows = Lists.newArrayListWithExpectedSize(contrastRowEntities.size());
        for (ContrastRowDataEntity rowDataEntity : contrastRowEntities) {
            Integer row = rowDataEntity.getRowIndex();
            Map<Long, List<Long>> contrastDatas = rowDataEntity.getStdPropValueMap();
            int sum = 0;
            for (Map.Entry<Long, List<Long>> listEntry : contrastDatas.entrySet()) {
                List<Long> value = listEntry.getValue();
                Object queryResult = contrastPropValueOfFile.get(listEntry.getKey());
                if (!isMatch(value, queryResult)) {
                    break;
                }
                sum++;
            }
            if (sum >= contrastDatas.size()) {
                matchedRows.add(row);
            }
        }
        return matchedRows;
    }


    /**
     * 按属性配置从全部属性值中取出对应的属性值
     *
     * @param configEntities 需要返回的属性
     * @return
     */
    private Map<Long, Object> getQueryResultByProps(Map<Long, Object> queryResults, List<ContrastPropConfigEntity> configEntities) {
        // A null or empty config returns an immutable empty map, which later steps must not write
        // to.
        if (CollectionUtils.isEmpty(configEntities)) {
            return Collections.emptyMap();
        }
        Map<Long, Object> resultMap = Maps.newHashMapWithExpectedSize(configEntities.size());
        for (ContrastPropConfigEntity entity : configEntities) {
            resultMap.put(entity.getId(), queryResults.get(entity.getId()));
        }
        return resultMap;
    }

    private List<GradeRankKey> getGradeRankKey(List<ContrastRowDataEntity> specialRowData, List<Integer> matchedRows, Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc, Map<Integer, SalaryRankEntity> rankMapByIndexAsc, List<SalaryGradeEntity> gradeEntities, Map<Long, SalaryRankEntity> rankMap, boolean isUseSalaryRank) {
        List<GradeRankValue> rangeData = Lists.newArrayListWithCapacity(10);
        // Rows are indexed by row index; if two rows share an index, the later one wins.
        Map<Integer, ContrastRowDataEntity> map = specialRowData.stream().collect(Collectors.toMap(ContrastRowDataEntity::getRowIndex, Function.identity(), (o1, o2) -> o2));
        for (Integer matchedRow : matchedRows) {
            ContrastRowDataEntity rowDataEntity = map.get(matchedRow);
            if (rowDataEntity != null && !CollectionUtils.isEmpty(rowDataEntity.getRangeCode())) {
                log.info("获取当前{}行的薪等薪档原始数据是{}", JSON.toJSONString(rowDataEntity.getRangeCode()));
                for (GradeRankValue code : rowDataEntity.getRangeCode()) {
                    rangeData.add(new GradeRankValue(code.getBeginValue(), code.getEndValue()));
                }
            }
        }
        // Copies of the range codes from all matched rows are merged before they are turned into
        // grade/rank keys, so the result is the union of the ranges of every matched row and the
        // rows' own codes stay as they are.
        rangeData = GradeRankHelper.unionRangeByCode(rangeData);
        // The rank count passed is the number of standard ranks indexed for the table.
        return GradeRankHelper.getGradeRankKeyFromRangeCode(rangeData, rankMapByIndexAsc.size(), gradeMapByIndexAsc, rankMapByIndexAsc, rankMap, gradeEntities, isUseSalaryRank);
    }


    /**
     * Matches when any of the row's values appears among the person's values; a single Long is
     * treated as a one-element list, and null or any other type never matches. Example: row [5,7]
     * with value 7L matches, the same number held as a String does not.
     */
    private boolean isMatch(List<Long> contrastValues, Object queryResult) {
        if (queryResult == null) {
            return false;
        }
        List<Long> pkIds = Collections.emptyList();
        if (queryResult instanceof Long) {
            pkIds = Collections.singletonList((Long) queryResult);
        }
        if (queryResult instanceof List) {
            pkIds = (List) queryResult;
        }
        for (Long val : contrastValues) {
            if (pkIds.contains(val)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据属性值去匹配薪酬标准的对照数据，获取对应的薪等薪档范围
     *
     * @param params    查询条件的匹配属性信息和对应的标准表
     * @param result uniqueCode对应的匹配结果
     * @param stdIds 涉及的薪酬标准id集合
     * @return
     */
    public Map<String, List<GradeRankKey>> assembleGradeAndRankByConfProp(List<SimpleMatchParam> params, Map<String, StdSimpleMatchResult> result, Set<Long> stdIds) {
        // 获取薪酬标准对象
        Map<Long, DynamicObject> tabObjMap = stdApplicationService.queryStdObj(stdIds, "salarystddata_a");
        // Every table is converted from its model with the listed entries, including contrast
        // data, before any param is examined.
        Map<Long, SalaryStandardEntryData> tabEntityMap = Maps.newHashMapWithExpectedSize(tabObjMap.size());
        Map<Long, Map<Long, SalaryRankEntity>> rankMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, Map<Integer, SalaryGradeEntity>> gradeIndexMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, Map<Integer, SalaryRankEntity>> rankIndexMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, List<SalaryGradeEntity>> gradeListMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());
        Map<Long, List<SalaryRankEntity>> rankListMap = Maps.newHashMapWithExpectedSize(tabEntityMap.size());

        for (Map.Entry<Long, DynamicObject> entry : tabObjMap.entrySet()) {
            SalaryStandardEntryData tabEntity = EntityConverter.fetchEntityFromModelWithEntryName(entry.getValue(), "salarystditem", "salarygrade", "salaryrank", "appliedrange", "contrastps", "contrastsumdata");
            tabEntityMap.put(entry.getKey(), tabEntity);
            // Here the rank identity map is built from standard ranks only, while doMatchTable
            // builds it from all rank entities.
            List<SalaryRankEntity> salaryRankEntities = GradeRankHelper.fetchStandardRank(tabEntity.getRankEntities());
            log.info("标准表{}全量对照数据（包含应用范围） : {}", entry.getKey(), JSON.toJSONString(tabEntity.getContrastRowEntities()));
            rankMap.put(entry.getKey(), GradeRankHelper.groupByRankIdentity(salaryRankEntities));
            gradeIndexMap.put(entry.getKey(), GradeRankHelper.gradeMapByIndexAsc(tabEntity.getGradeEntities()));
            rankIndexMap.put(entry.getKey(), GradeRankHelper.rankMapByIndexAsc(salaryRankEntities));
            gradeListMap.put(entry.getKey(), tabEntity.getGradeEntities());
            rankListMap.put(entry.getKey(), salaryRankEntities);
        }
        // 返回的边界薪等薪档集合，有可能获取不到任何薪等薪档，有可能获取到了一部分薪等薪档，也有可能获取到了所有于薪酬项相关的所有薪等薪档
        Map<String, List<GradeRankKey>> stdGradeRankLimitMap = Maps.newHashMapWithExpectedSize(params.size());

        for (SimpleMatchParam param : params) {
            String uniqueCode = param.getUniqueCode();
            StdSimpleMatchResult stdSimpleMatchResult = result.get(uniqueCode);
            // Params whose unique code already has a result are skipped, so results passed in by
            // the caller are kept and a repeated code is matched once.
            if (stdSimpleMatchResult != null) {
                continue;
            }
            stdSimpleMatchResult = new StdSimpleMatchResult();
            // 步骤一：获取对应的薪酬标准的实体数据
            Long stdTableId = param.getStdTableId();
            // Params with no properties, an unknown table or a table without contrast rows get no
            // entry in result nor in the returned map.
            Map<Long, List<Long>> propInfo = param.getPropInfo();
            // 如果属性为空，则跳过
            if (propInfo == null || propInfo.size() == 0) {
                continue;
            }
            SalaryStandardEntryData tabEntity = tabEntityMap.get(stdTableId);
            List<ContrastRowDataEntity> rowDataEntitys = tabEntity == null ? null : tabEntity.getContrastRowEntities();
            // 步骤二：遍历每一行，查到匹配的行索引，同时获取到不匹配的属性数据
            if (rowDataEntitys == null || rowDataEntitys.size() == 0) {
                continue;
            }
            stdSimpleMatchResult.setGradeList(gradeListMap.get(stdTableId));
            stdSimpleMatchResult.setRankList(rankListMap.get(stdTableId));
            List<Integer> matchedRows = Lists.newArrayListWithExpectedSize(rowDataEntitys.size());
            Map<Integer, List<Long>> noMatchProp = Maps.newHashMapWithExpectedSize(rowDataEntitys.size());
            // Fills matchedRows and noMatchProp, which maps row index to the properties that
            // failed on that row.
            singleMatch(stdTableId, propInfo, rowDataEntitys, matchedRows, noMatchProp);

            // 拿到匹配的行索引，合并对应的薪等薪档范围
            if (matchedRows.size() > 0) {
                // A positive getIsUseSalaryRank value makes the range conversion keep ranks.
                boolean isUseSalaryRank = tabEntity.getStdBaseEntity().getIsUseSalaryRank() > 0;
                List<GradeRankKey> gradeRankKeys = getGradeRankKey(rowDataEntitys, matchedRows, gradeIndexMap.get(stdTableId), rankIndexMap.get(stdTableId), gradeListMap.get(stdTableId), rankMap.get(stdTableId), isUseSalaryRank);
            	// Only non-empty key lists are returned, so a code can have a result without a
            	// range entry.
            	if (CollectionUtils.isNotEmpty(gradeRankKeys)) {
            		stdGradeRankLimitMap.put(uniqueCode, gradeRankKeys);
            	}
            }
            stdSimpleMatchResult.setStdTableId(stdTableId);
            stdSimpleMatchResult.setNoMatchProp(noMatchProp);
            // 将匹配的结果放回结果对象
            result.put(uniqueCode, stdSimpleMatchResult);
        }
        return stdGradeRankLimitMap;
    }

    private List<ContrastPropConfigEntity> mergeAndDistinct(Map<Long, List<ContrastPropConfigEntity>> propsGroup) {
        // Keeps the first config seen per property id across all versions; the returned order
        // follows the HashMap and is not defined.
        Map<Long, ContrastPropConfigEntity> map = Maps.newHashMap();
        for (List<ContrastPropConfigEntity> subList : propsGroup.values()) {
            for (ContrastPropConfigEntity entity : subList) {
                map.putIfAbsent(entity.getId(), entity);
            }
        }
        return Lists.newArrayList(map.values());
    }

    /**
     * 逐行匹配某一个标准表的对照数据
     */
    private void singleMatch(Long stdTableId, Map<Long, List<Long>> propInfo, List<ContrastRowDataEntity> curStdContrastData, List<Integer> matchedRows, Map<Integer, List<Long>> noMatchProp) {
        // Unlike matchContrastRows, every property of a row is checked so all failing ones can be
        // reported; a row matches only when none failed.
        for (ContrastRowDataEntity subEntry : curStdContrastData) {
            Integer row = subEntry.getRowIndex();
            // 需要通过实体对照数据，来获取到 key和指定的属性不一致的话，则这一行不符合条件
            Map<Long, List<Long>> contrastDatas = subEntry.getStdPropValueMap();
            int sum = 0;
            List<Long> notMatchPropOfCurrentRow = Lists.newArrayList();
            // Property 1060 is dropped from this row's conditions when the caller did not supply
            // it, so that rows are not rejected for a value the caller never had. It is dropped
            // from a copy, so the row keeps it for the other params.
            if (!propInfo.containsKey(1060L)) {
                // 如果参数中没有该属性，就去掉标准表中的这个属性
                contrastDatas = new LinkedHashMap<>(contrastDatas);
                contrastDatas.remove(1060L);
            }
            for (Map.Entry<Long, List<Long>> listEntry : contrastDatas.entrySet()) {
                List<Long> value = listEntry.getValue();
                List<Long> queryResult = propInfo.get(listEntry.getKey());
                if (isMatch(value, queryResult)) {
                    sum++;
                } else {
                    notMatchPropOfCurrentRow.add(listEntry.getKey());
                }
            }
            if (sum >= contrastDatas.size()) {
                log.info("记录匹配的属性个数:{}", sum);
                // 如果匹配上了，则把这一行记录下来
                matchedRows.add(row);
                log.info("标准表{}全部匹配上的当前行是：{}", stdTableId, row);
            } else {
                log.info("标准表{}当前行是：{}没有匹配上,不匹配属性是{}", stdTableId, row, JSON.toJSONString(notMatchPropOfCurrentRow));
            }
            // Because a row matches only with no failures, matched rows never appear in
            // noMatchProp.
            if(notMatchPropOfCurrentRow.size() > 0) {
                noMatchProp.put(row, notMatchPropOfCurrentRow);
            }
        }
    }

    public Map<String, SimpleStdRangeMatchResult> matchRangeWithStdTableId(List<SimpleStdRangeMatchParam> params) {
        // Params without a union id, property values or a positive table id are dropped silently
        // before any check.
        params = params.stream().filter(param ->
            StringUtils.isNotBlank(param.getUnionId())
            && MapUtils.isNotEmpty(param.getPropInfo())
            && param.getStdTableId() != null
            && param.getStdTableId() > 0L
        ).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(params)) {
            return Collections.emptyMap();
        }
        Set<String> unionIds = params.stream().map(SimpleStdRangeMatchParam::getUnionId).collect(Collectors.toSet());
        // Duplicate union ids among the remaining params abort the call.
        if (unionIds.size() < params.size()) {
            throw new KDBizException("unionid is duplicated");
        }
        Set<Long> stdIds = params.stream().map(SimpleStdRangeMatchParam::getStdTableId).collect(Collectors.toSet());
        // 存放员工key维度下,自己的属性值和参数
        Long personKey = 0L;
        // Person keys count from 0 in param order; the second loop below recounts them the same
        // way to find each param's result.
        Map<Long, Map<Long, Object>> contrastPropValue  = Maps.newHashMapWithExpectedSize(params.size());
        Map<Long, Long> personKeyToStdTableMap = Maps.newHashMapWithExpectedSize(params.size());
        Map<Long, Date> personKeyToBsedMap = Maps.newHashMapWithExpectedSize(params.size());

        Date defaultBsed = SWCDateTimeUtils.getDayDate(TimeServiceHelper.now());
        for(SimpleStdRangeMatchParam param : params) {
            personKeyToStdTableMap.put(personKey, param.getStdTableId());
            HashMap<Long, Object> propValueObjMap = Maps.newHashMapWithExpectedSize(param.getPropInfo().size());
            for (Map.Entry<Long, List<Long>> propEntry : param.getPropInfo().entrySet()) {
                // The lists are copied into an Object-valued map, the form doMatchTable reads.
                propValueObjMap.put(propEntry.getKey(), propEntry.getValue());
            }
            Date bsed = param.getBsed() == null ? defaultBsed : param.getBsed();
            personKeyToBsedMap.put(personKey, bsed);
            contrastPropValue.put(personKey, propValueObjMap);
            personKey++;
        }
        // 根据业务日期获取实际使用的薪酬标准版本
        Map<Long, List<DynamicObject>> stdBoIdToVersionObjMap = stdApplicationService.queryStdVersionObjWithBoId(stdIds);
        // Each table id is looked up both as a key of dated versions and as a version id;
        // matchStdVersionWithBsedNoItem prefers the dated versions.
        Map<Long, DynamicObject> stdVidToVersionObjMap = stdApplicationService.queryStdVersionObjWithVid(stdIds);
        Map<Long, Long> personKeyToStdVersion = matchStdVersionWithBsedNoItem(personKeyToBsedMap, personKeyToStdTableMap, stdBoIdToVersionObjMap, stdVidToVersionObjMap);

        HashSet<Long> needMatchStdVersionIds = Sets.newHashSet(personKeyToStdVersion.values());
        Map<Long, List<Long>> tempPersonKeyToStdTableMap = Maps.newHashMapWithExpectedSize(params.size());
        for(Map.Entry<Long, Long> entry : personKeyToStdVersion.entrySet()) {
            // Each key is matched against exactly one version; keys with no version are left out,
            // so their params get no result.
            tempPersonKeyToStdTableMap.put(entry.getKey(), Collections.singletonList(entry.getValue()));
        }

        Map<String, SimpleStdRangeMatchResult> resultMap = Maps.newHashMapWithExpectedSize(params.size());
        Map<Long, List<ContrastPropConfigEntity>> propsGroup = ContrastDataHelper.queryContrastProps(needMatchStdVersionIds);
        Map<Long, List<SalaryStdMatchResult>> matchTableResult = doMatchTable(contrastPropValue, tempPersonKeyToStdTableMap, propsGroup);
        personKey = 0L;
        for(SimpleStdRangeMatchParam param : params) {
            List<SalaryStdMatchResult> salaryStdMatchResults = matchTableResult.get(personKey);
            if (CollectionUtils.isNotEmpty(salaryStdMatchResults)) {
                // The first entry is the only one, since each key was given a single version.
                SalaryStdMatchResult stdMatchResult = salaryStdMatchResults.get(0);
                SimpleStdRangeMatchResult simpleStdRangeMatchResult = new SimpleStdRangeMatchResult();
                simpleStdRangeMatchResult.setUnionId(param.getUnionId());
                simpleStdRangeMatchResult.setNoMatchProp(stdMatchResult.getNoMatchProp());
                simpleStdRangeMatchResult.setStdTableVid(stdMatchResult.getStdTableVid());
                // groupByRangeKeyToIdMap is used here rather than the identity form, and no
                // batchReplaceGradeRankId step follows on this path.
                Map<Long, List<Long>> rangeData = GradeRankHelper.groupByRangeKeyToIdMap(stdMatchResult.getRangeData());
                // 不适用 填充emptyList
                if(!stdMatchResult.isTableUseRank()) {
                    // When the table does not use ranks, each grade keeps its key with an empty
                    // rank list.
                    for(Map.Entry<Long, List<Long>> entry : rangeData.entrySet()) {
                        entry.setValue(Collections.emptyList());
                    }
                }
                simpleStdRangeMatchResult.setRangeData(rangeData);
                resultMap.put(param.getUnionId(), simpleStdRangeMatchResult);
            }
            // The key advances for every param, including those without a result, so keys stay
            // aligned with the first loop.
            personKey++;
        }
        return resultMap;
    }
}
