/*
 * Answers salary-standard table queries for other modules: amounts and ranges for an item and
 * grade, grade and rank matches for an amount or salary count, over-standard checks, grade-window
 * data and range display names. Most public methods group their params by table id, load each
 * table once through the injected table service, and convert it with EntityConverter into item,
 * grade, rank and data entities. They then index those entities by id or by identity before
 * walking the params. The matching path runs through removeIllegalItemId, per-param data copies,
 * removeNotInLimitData, doSingleMatch, matchByAmountOrSCount and getMatchData, which yields pairs
 * of lower and upper grade or rank ids where 0 marks an open side. A separate group of methods
 * writes standard data as JSON keyed by grade and rank sequence numbers and parses it back; the
 * three services are set through setters and must be set before any method that reads them.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdtab.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropResult;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankSeqMapEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.MatchBaseParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.SimpleMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdSimpleMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.StdTableDataQueryParam;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.business.matchprop.SalaryStdMatchManager;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdDataHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.CoefficientService;
import kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice.SalaryStdScmService;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice.SalaryStdTabService;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdAmountQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdRangeQueryResult;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.EnumUtils;

/**
 * 薪酬标准领域对外接口
 */
@HrDomainEntity
public class SalaryStdDomainService {
    /**
     * Instance logger used for the timing and result logs of the matching code; the static logger
     * below writes under the same class name and is used by the older query methods.
     */
    private final Log log = LogFactory.getLog(SalaryStdDomainService.class);

    /**
     * Loads standard table objects, item entries and version objects; most queries dereference it
     * without a null check, so it must be injected before they run.
     */
    private SalaryStdTabService salaryStdTabService;
    /**
     * Resolves coefficient version ids to their numeric values, which then scale amounts and
     * salary counts.
     */
    private CoefficientService coefficientService;
    /**
     * Read only by the scheme version lookups, by boid or by version id.
     */
    private SalaryStdScmService salaryStdScmService;

    public SalaryStdTabService getSalaryStdTabService() {
        return salaryStdTabService;
    }

    public void setSalaryStdTabService(SalaryStdTabService salaryStdTabService) {
        this.salaryStdTabService = salaryStdTabService;
    }

    public CoefficientService getCoefficientService() {
        return coefficientService;
    }

    public void setCoefficientService(CoefficientService coefficientService) {
        this.coefficientService = coefficientService;
    }

    public SalaryStdScmService getSalaryStdScmService() {
        return salaryStdScmService;
    }

    public void setSalaryStdScmService(SalaryStdScmService salaryStdScmService) {
        this.salaryStdScmService = salaryStdScmService;
    }

    private static final Log logger = LogFactory.getLog(SalaryStdDomainService.class);

    /**
     * Keys of the map that checkMustField fills and checkParamList reads back; both sides use
     * these same constants, so the keys always agree.
     */
    private static final String PASS_DATA = "passData";
    private static final String FAIL_DATA = "failData";

    /**
     * 查询标准表中项目、级别对应的区间值和金额
     *
     * @param salaryStdAmountParams
     * @param isThrowException      获取不到标准相关数据时，是否需要抛异常
     * @return
     */
    @Deprecated
    public Map<StdAmountQueryParam, StdAmountQueryResult> getSalaryStdAmount(List<StdAmountQueryParam> salaryStdAmountParams, boolean isThrowException) {
        // Params are grouped by table id, each table is loaded and converted once, and each param
        // then looks up item, grade, the grade's data and the item's data in that order. With
        // isThrowException true the first missing piece throws KDBizException; otherwise it is
        // logged and the param keeps only the currency and unit already written. Params of a table
        // with id 0 or less, or of a table that failed to load, get no entry at all. Every param
        // needs a non-null table id, since groupingBy rejects null keys.
        HashMap<StdAmountQueryParam, StdAmountQueryResult> resultMap = Maps.newHashMapWithExpectedSize(salaryStdAmountParams.size());
        //key为tableId
        Map<Long, List<StdAmountQueryParam>> paramMap = salaryStdAmountParams.stream()
                .collect(Collectors.groupingBy(StdAmountQueryParam::getStdTabId));
        Map<Long, DynamicObject> stdMap = salaryStdTabService.queryStdObj(paramMap.keySet());
        for (Map.Entry<Long, List<StdAmountQueryParam>> entry : paramMap.entrySet()) {
            Long tabId = entry.getKey();
            List<StdAmountQueryParam> paramOfTab = entry.getValue();
            DynamicObject tabObj = stdMap.get(tabId);
            //tabId为0时不返回结果
            if (tabId > 0 && tabObj != null) {
                // The converted table is shared by all params of this table; the lookup maps below
                // are built once here rather than once per param.
                SalaryStandardEntryData standardEntryData = EntityConverter.fetchEntityFromModel(tabObj, false);
                // key为薪酬项目id
                Map<Long, SalaryStdItemEntity> itemMap = SalaryStdItemHelper.groupBySalaryItemId(standardEntryData.getItemEntities());
                // key为级别表主键
                Map<Long, SalaryGradeEntity> gradeIdMap = GradeRankHelper.groupByGradeId(standardEntryData.getGradeEntities());
                // key为职等表主键
                List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(standardEntryData.getRankEntities());
                // Only standard ranks are indexed, so a rankId naming a non-standard rank is
                // treated as absent and takes the rank-not-found branch below.
                Map<Long, SalaryRankEntity> rankIdMap = GradeRankHelper.groupByRankId(standardRanks);
                // 只取标准职等对应的标准数据
                List<SalaryStdDataEntity> standardStdDataList = SalaryStdDataHelper.getByRankIds(GradeRankHelper.getRankIdSet(standardRanks)
                        , standardEntryData.getStdDataEntities());
                // key为职等标识
                Map<Long, SalaryRankEntity> rankIdentityMap = GradeRankHelper.groupByRankIdentity(standardRanks);
                // Grouped by grade identity first and item identity second, which is the order of
                // the lookups below: the grade entity's identity, then the item's identity.
                Map<Long, Map<Long, List<SalaryStdDataEntity>>> gradeItemDataMap = SalaryStdDataHelper.groupByGradeItem(standardStdDataList);

                for (StdAmountQueryParam stdAmountQueryParam : paramOfTab) {
                    StdAmountQueryResult queryResult = new StdAmountQueryResult();
                    // The result is put in the map before the checks, so a param skipped later
                    // still maps to a partly filled result. A duplicate keeps the earlier result.
                    Object oldResult = resultMap.putIfAbsent(stdAmountQueryParam, queryResult);
                    if (oldResult != null) {
                        if (isThrowException) {
                            throw new KDBizException("duplicate key ,type is StdAmountQueryParam");
                        } else {
                            logger.warn("duplicate key ,type is StdAmountQueryParam, stdId = {}", stdAmountQueryParam.getStdTabId());
                            continue;
                        }
                    }
                    // 第一步先把币种 货币单位查出来设置上
                    queryResult.setCurrency(standardEntryData.getStdBaseEntity().getCurrencyId());
                    queryResult.setUnit(standardEntryData.getStdBaseEntity().getMonetaryUnit());
                    // Items are keyed by salary item id, the id the param carries, whereas the
                    // data lookups further down switch to the item identity.
                    SalaryStdItemEntity salaryStdItemEntity = itemMap.get(stdAmountQueryParam.getItemId());
                    if (salaryStdItemEntity == null) {
                        if (isThrowException) {
                            throw new KDBizException("itemId not exist in table");
                        } else {
                            logger.warn("itemId not exist in table, stdId = {}, itemId = {}", stdAmountQueryParam.getStdTabId(), stdAmountQueryParam.getItemId());
                            continue; // 找不到对应的项目数据，记录日志后跳过
                        }
                    }
                    SalaryGradeEntity gradeEntity = gradeIdMap.get(stdAmountQueryParam.getGradeId());
                    if (gradeEntity == null) { // 找不到对应的级别数据，记录日志后跳过
                        if (isThrowException) {
                            throw new KDBizException("gradeId not exist in table");
                        } else {
                            logger.warn("gradeId not exist in table, stdId = {}, gradeId = {}", stdAmountQueryParam.getStdTabId(), stdAmountQueryParam.getGradeId());
                            continue;
                        }
                    }
                    // 找当前级别的所有区间数据
                    Map<Long, List<SalaryStdDataEntity>> stdDataOfGrade = gradeItemDataMap.get(gradeEntity.getGradeIdentity());
                    // A grade that exists but has no data rows for any standard rank ends here,
                    // before the item check is reached.
                    if (MapUtils.isEmpty(stdDataOfGrade)) {
                        if (isThrowException) {
                            throw new KDBizException("current grade not set amount");
                        } else {
                            logger.warn("current grade not set amount, stdId = {}, gradeId = {}", stdAmountQueryParam.getStdTabId(), stdAmountQueryParam.getGradeId());
                            continue;
                        }
                    }
                    // 找当前级别下对应项目的区间数据
                    List<SalaryStdDataEntity> stdDataEntities = stdDataOfGrade.get(salaryStdItemEntity.getItemIdentity());
                    if (CollectionUtils.isEmpty(stdDataEntities)) {
                        if (isThrowException) {
                            throw new KDBizException("current item not set amount");
                        } else {
                            logger.warn("current item not set amount, stdId = {}, itemId = {}", stdAmountQueryParam.getStdTabId(), stdAmountQueryParam.getItemId());
                            continue;
                        }
                    }
                    // 根据岗位顺序对区间数据排序，小的在前，然后拿最小值和最大值
                    SalaryStdDataHelper.sortByRankIndex(stdDataEntities, rankIdentityMap);
                    // After the rank sort the first row belongs to the lowest-index rank and the
                    // last to the highest; the emptiness check above guarantees both indexes
                    // exist.
                    SalaryStdDataEntity minData = stdDataEntities.get(0);
                    SalaryStdDataEntity maxData = stdDataEntities.get(stdDataEntities.size() - 1);
                    queryResult.setIntervalMin(minData.getMin());
                    // Both interval bounds are read from the min field: for rows with mins 1000,
                    // 1200 and 1500 in rank order, intervalMin is 1000 and intervalMax is 1500.
                    queryResult.setIntervalMax(maxData.getMin());
                    // 如果传过来的有岗位，则继续找金额
                    if (stdAmountQueryParam.getRankId() > 0) {
                        // rankIdMap is keyed by rank primary key, while data rows carry rank
                        // identities, so the entity found here supplies the identity compared in
                        // the loop below.
                        SalaryRankEntity rankEntity = rankIdMap.get(stdAmountQueryParam.getRankId());
                        if (rankEntity == null) { // 找不到对应的岗位数据，记录日志后跳过
                            if (isThrowException) {
                                throw new KDBizException("rankId not exist in table");
                            } else {
                                logger.warn("rankId not exist in table, stdId = {}, rankId = {}", stdAmountQueryParam.getStdTabId(), stdAmountQueryParam.getRankId());
                                continue;
                            }
                        }

                        // The amount stays null when no row of this grade and item has the rank's
                        // identity; the result still carries the interval bounds set above.
                        BigDecimal amount = null;
                        for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
                            if (stdDataEntity.getRankIdentity().equals(rankEntity.getRankIdentity())) {
                                amount = stdDataEntity.getMin();
                                break;
                            }
                        }
                        // 上面可能没有找到该岗位的金额，查不到也要设置一下默认值null
                        queryResult.setAmount(amount);
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * 获取薪酬项目是否使用职等
     *
     * @param stdItemMap
     * @return
     */
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdItemMap) {
        // key为表主键
        HashMap<Long, Map<Long, Boolean>> resultMap = Maps.newHashMapWithExpectedSize(stdItemMap.size());
        // Item entries of all requested tables come from one service call; per table id above
        // zero, each requested salary item id is found by a linear scan of that table's entries.
        // Items not found get no flag, and tables with id 0 or less get no inner map, so callers
        // must expect missing keys.
        Map<Long, List<SalaryStdItemEntity>> stdItemObjMap = salaryStdTabService.queryStdItemEntry(stdItemMap.keySet());
        for (Map.Entry<Long, List<Long>> entry : stdItemMap.entrySet()) {
            Long tabId = entry.getKey();
            if (tabId > 0L) {
                Map<Long, Boolean> itemFlagMap = resultMap.computeIfAbsent(tabId, val -> Maps.newHashMap());
                List<Long> itemIds = entry.getValue();
                List<SalaryStdItemEntity> itemEntryRows = stdItemObjMap.get(tabId);
                for (Long itemId : itemIds) {
                    // 找薪酬项目
                    SalaryStdItemEntity itemRow = null;
                    for (SalaryStdItemEntity itemEntryRow : itemEntryRows) {
                        // The primitive id is boxed for equals, so the Long comparison is by value
                        // and not by reference.
                        long entryItemId = itemEntryRow.getSalaryItemId();
                        if (itemId.equals(entryItemId)) {
                            itemRow = itemEntryRow;
                            break;
                        }
                    }
                    if (itemRow != null) {
                        // 是否使用职等的取值大于0时视为使用
                        itemFlagMap.put(itemId, itemRow.getItemIsUseSalaryRank() > 0);
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * 查询比较范围值
     *
     * @param paramList 查询入参
     * @return
     */
    @Deprecated
    public Map<String, StdRangeQueryResult> getSalaryStdRange(List<StdRangeQueryParam> paramList) {
        // Per param union key, the result holds the item's lowest and highest values across
        // grades, plus the first grade in grade order whose rank range contains the amount, that
        // grade's bounds and, when one rank's value equals the amount exactly, that rank and
        // value. A param whose salary item is not in its table throws; a param with a null amount
        // is skipped without a result.
        Map<Long, List<StdRangeQueryParam>> tabParamMap = paramList.stream().
                collect(Collectors.groupingBy(StdRangeQueryParam::getStdTabId));
        Map<Long, DynamicObject> stdObj = salaryStdTabService.queryStdObj(tabParamMap.keySet());
        Map<String, StdRangeQueryResult> resultMap = Maps.newHashMapWithExpectedSize(paramList.size());

        for (Map.Entry<Long, List<StdRangeQueryParam>> entry : tabParamMap.entrySet()) {
            Long tabId = entry.getKey();
            DynamicObject tabObj = stdObj.get(tabId);
            // tabId有可能为0，需判空
            if (tabObj == null) {
                continue;
            }
            SalaryStandardEntryData salaryStandardEntryData = EntityConverter.fetchEntityFromModel(tabObj, false);
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            // The grade loop below walks this order, so the grade met first wins when the amount
            // lies in the ranges of several grades.
            List<SalaryGradeEntity> gradeList = GradeRankHelper.sortGradeList(salaryStandardEntryData.getGradeEntities(), 1);
            Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeList);
            // Standard ranks decide which data rows take part, while the ordering map below is
            // built from every rank of the table.
            List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(salaryStandardEntryData.getRankEntities());
            List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(salaryStandardEntryData.getRankEntities(), 1);

            List<SalaryStdDataEntity> stdDataList = SalaryStdDataHelper.getByRankIds(GradeRankHelper.getRankIdSet(standardRanks)
                    , salaryStandardEntryData.getStdDataEntities());
            // Keyed by rank identity; sortByRankIndex reads it to order the rows of each grade.
            Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(rankList);
            // 薪酬项目，薪酬级别，薪酬职等（薪酬职等不一定是标准职等）
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMap = SalaryStdDataHelper.groupByItemGrade(stdDataList);
            // Each param of the table is handled independently; a later param with the same union
            // key overwrites an earlier one in resultMap.
            for (StdRangeQueryParam param : entry.getValue()) {
                Long salaryItemId = param.getItemId();
                BigDecimal amount = param.getAmount();
                if (amount == null) { // 金额必填，为null则跳过
                    continue;
                }
                long itemIdentity = 0L;
                for (SalaryStdItemEntity entity : itemEntities) {
                    if (entity.getSalaryItemId().equals(salaryItemId)) {
                        itemIdentity = entity.getItemIdentity();
                        break;
                    }
                }
                // An identity of 0 means no item entry matched the param's salary item id; unlike
                // a null amount, this aborts the whole call.
                if (itemIdentity == 0) {
                    throw new KDBizException("salaryitem not exist in standardtable");
                }

                // 查当前项目下的所有级别和岗位区间
                Map<Long, List<SalaryStdDataEntity>> stdDataOfItem = itemDataMap.getOrDefault(itemIdentity, Collections.emptyMap());
                // These holders collect the answer while the grade loop runs; gradeEntity also
                // serves as the flag that a containing grade has already been found.
                SalaryGradeEntity gradeEntity = null;
                SalaryRankEntity equalRank = null;
                SalaryStdDataEntity gradeMinData = null;
                SalaryStdDataEntity gradeMaxData = null;
                SalaryStdDataEntity rankEqualData = null;
                SalaryStdDataEntity itemMinData = null;
                SalaryStdDataEntity itemMaxData = null;

                // 级别从小到大进行遍历
                for (int i = 0; i < gradeList.size(); i++) {
                    SalaryGradeEntity grade = gradeList.get(i);
                    // 找当前级别下的所有岗位区间
                    List<SalaryStdDataEntity> stdDataOfGrade = stdDataOfItem.get(grade.getGradeIdentity());
                    // A grade with no rows for this item is skipped, which also means it cannot
                    // supply the item-wide min or max.
                    if (CollectionUtils.isEmpty(stdDataOfGrade)) {
                        // 找不到该级别下的薪酬标准值，跳过即可
                        continue;
                    }
                    // 按照岗位顺序从小到大，拿最小和最大的 先排序
                    SalaryStdDataHelper.sortByRankIndex(stdDataOfGrade, rankEntityMap);
                    // rankSize is at least 1 here, so index 0 and rankSize - 1 both exist.
                    int rankSize = stdDataOfGrade.size();
                    SalaryStdDataEntity tempMinData = stdDataOfGrade.get(0);
                    SalaryStdDataEntity tempMaxData = stdDataOfGrade.get(rankSize - 1);
                    BigDecimal tempMinDataMin = tempMinData.getMin() == null ? BigDecimal.ZERO : tempMinData.getMin();
                    BigDecimal tempMaxDataMin = tempMaxData.getMin() == null ? BigDecimal.ZERO : tempMaxData.getMin();

                    // The bounds are compared in the param's currency. Nulls count as zero,
                    // with or without a rate.
                    if (param.getRateInfo() != null) { // 转换成入参币种的值 再做比较
                        tempMinDataMin = this.convertStdAmountWithExrate(tempMinDataMin, param.getRateInfo());
                        tempMaxDataMin = this.convertStdAmountWithExrate(tempMaxDataMin, param.getRateInfo());
                    }
                    // itemMinData is only set when the very first grade in the list has data: with
                    // grades G1, G2, G3 where G1 has no rows, itemMin stays null even though G2
                    // has values.
                    if (i == 0) { // 记录项目的最小区间
                        itemMinData = tempMinData;
                    }
                    // Likewise itemMaxData is set only from the last grade in the list and stays
                    // null when that grade has no rows for the item.
                    if (i == gradeList.size() - 1) { // 记录项目的最大区间
                        itemMaxData = tempMaxData;
                    }
                    // 之前不存在该级别对应的最大值和最小值，而且入参的金额比最小值大 又比最大值小
                    if (gradeEntity == null && amount.compareTo(tempMinDataMin) >= 0 && amount.compareTo(tempMaxDataMin) <= 0) {
                        // 把最小和最大分布设置上
                        gradeEntity = grade;
                        // Example: with amount 1200, G1 spanning 1000 to 1200 and G2 spanning 1200
                        // to 1500, both contain it, but G1 is met first and kept because
                        // gradeEntity is no longer null when G2 is reached.
                        gradeMinData = tempMinData;
                        gradeMaxData = tempMaxData;
                        // 如果有等于的，则再处理一下等于的
                        for (SalaryStdDataEntity dataEntity : stdDataOfGrade) {
                            // Each row is converted with the param's rate before the equality
                            // test, but the values stored in the result below are the table's own
                            // unconverted mins.
                            BigDecimal dataEntityMin = this.convertStdAmountWithExrate(dataEntity.getMin(), param.getRateInfo());
                            if (dataEntityMin != null) {
                                if (amount.compareTo(dataEntityMin) == 0) {
                                    equalRank = rankEntityMap.get(dataEntity.getRankIdentity());
                                    rankEqualData = dataEntity;
                                    break;
                                }
                            }
                        }
                    }
                }

                //组装值
                StdRangeQueryResult queryResult = new StdRangeQueryResult();
                // Item bounds are filled even when no grade contains the amount; grade, interval
                // and rank fields are filled only when one does.
                queryResult.setItemMin(itemMinData == null ? null : itemMinData.getMin());
                queryResult.setItemMax(itemMaxData == null ? null : itemMaxData.getMin());
                if (gradeEntity != null) {
                    queryResult.setGradeId(gradeEntity.getId());
                    queryResult.setIntervalMin(gradeMinData == null ? null : gradeMinData.getMin());
                    queryResult.setIntervalMax(gradeMaxData == null ? null : gradeMaxData.getMin());
                    if (equalRank != null) {
                        queryResult.setRankId(equalRank.getId());
                        queryResult.setAmount(rankEqualData == null ? null : rankEqualData.getMin());
                    }
                }
                // The result is keyed by the param's union key, not by the param, so callers join
                // results back through that key.
                resultMap.put(param.getUnionKey(), queryResult);
            }

        }

        return resultMap;

    }

    /**
     * 转换币种
     *
     * @param originalAmount 原始金额
     * @param exrate         入参计算出汇率
     * @return 转换后的金额
     */
    private BigDecimal convertStdAmountWithExrate(BigDecimal originalAmount, ExchangeRateInfo exrate) {
        // With a non-null rate and amount, a true quote type divides by the rate to two decimals,
        // rounding half up, and a false one multiplies without rounding; otherwise the amount
        // comes back unchanged. Example: 1000 at rate 8 gives 125.00 when quoteType is true and
        // 8000 when it is false.
        BigDecimal convertAmount = originalAmount;
        if (exrate != null && originalAmount != null) {
            Boolean quoteType = exrate.getQuoteType();
            BigDecimal exchangeRate = exrate.getExchangeRate();
            // quoteType is unboxed here, so any rate object passed in needs a non-null quote type.
            if(quoteType){
                convertAmount = originalAmount.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP);
            }else {
                convertAmount = originalAmount.multiply(exchangeRate);
            }

        }
        return convertAmount;
    }

    // region 匹配算法

    /**
     * 薪酬金额或薪酬笔数匹配职级
     *
     * @param params 处理数据的业务参数
     * @return
     */
    public List<SalaryCountAmountMatchResult> matchTableRangeBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params) {
        // Returns one result per param that gets through every check, so the list can be shorter
        // than the input and must be joined back by union id. Tables not reported usable are
        // dropped, and params whose item is not in their table are removed from the caller's list
        // before matching starts.
        List<SalaryCountAmountMatchResult> resultList = Lists.newArrayListWithExpectedSize(params.size());
        Set<Long> stdIds = params.stream().map(MatchBaseParam::getStdTableId).collect(Collectors.toSet());
        // When no requested table is usable the empty list is returned before the params list is
        // touched.
        Set<Long> usableStdIds = BaseDataHisHelper.getUsableId("hcdm_salarystandard", stdIds);
        if (usableStdIds == null || usableStdIds.size() == 0) {
            return resultList;
        }
        // Removes params from the caller's list in place; the list passed in must therefore
        // support removal.
        removeIllegalItemId(params);
        if (SWCListUtils.isEmpty(params)) {
            return resultList;
        }
        long st = System.currentTimeMillis();
        // Grades and ranks are loaded for every requested table id, usable or not; only usable
        // tables are matched in the next step.
        Map<Long, Map<Long, SalaryGradeEntity>> gradeMap = GradeRankHelper.queryGradeEntityMap(stdIds);
        Map<Long, Map<Long, SalaryRankEntity>> rankMap = GradeRankHelper.queryRankEntityMap(stdIds,true);
        log.info(" query grade and rank info cost:{} ms",System.currentTimeMillis()-st);
        // Coefficient version ids are collected from all params; a param whose id has no entry in
        // the returned map is matched against unscaled rows.
        Set<Long> coeficientVidSet = params.stream().map(SalaryCountAmountMatchParam::getCoeficientVid).collect(Collectors.toSet());
        Map<Long,BigDecimal> coeficientMap;
        if(coeficientVidSet !=null && coeficientVidSet.size()>0){
            coeficientMap = coefficientService.queryCoefficientValueByIds(new ArrayList<>(coeficientVidSet));
        }else{
            coeficientMap = Maps.newHashMapWithExpectedSize(0);
        }
        st =System.currentTimeMillis();
        // Fills resultList in place; the timing around the call is only logged.
        doMatchTableBySalaryCountOrAmount(params, resultList, gradeMap, rankMap, usableStdIds, coeficientMap);
        log.info("doMatchTableBySalaryCountOrAmount cost:{} ms",System.currentTimeMillis()-st);
        return resultList;
    }

    /**
     * 真正匹配职级的处理逻辑
     *
     * @param params
     * @param resultList
     * @param gradeMap
     * @param usableStdIds
     */
    private void doMatchTableBySalaryCountOrAmount(List<SalaryCountAmountMatchParam> params, List<SalaryCountAmountMatchResult> resultList,
                                                   Map<Long, Map<Long, SalaryGradeEntity>> gradeMap, Map<Long, Map<Long, SalaryRankEntity>> rankMap, Set<Long> usableStdIds,
                                                   Map<Long, BigDecimal> coeficientMap) {
        long st = System.currentTimeMillis();
        // Only usable tables are loaded, so params of other tables are dropped at the table check
        // in the loop below.
        Map<Long, DynamicObject> stdMap = salaryStdTabService.queryStdObj(usableStdIds);
        log.info("queryStdObj cost:{} ms",System.currentTimeMillis()-st);
        st = System.currentTimeMillis();
        // Built once for all params: per table, per item, whether the item uses ranks.
        Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = getItemUseRankMap(params);
        log.info("getItemUseRankMap cost:{} ms",System.currentTimeMillis()-st);
        // 按照标准表进行分组
        Map<Long, Map<Long, List<SalaryCountAmountMatchParam>>> paramMap = groupParamsByStdIdAndItemId(params);
        // Per table, grade and rank sets are prepared once, the table's data is cut to the ranks
        // in rankMapOfTab, sorted by rank index and grouped by item then grade, and each param
        // then works on its own copy of its item's slice.
        for (Map.Entry<Long, Map<Long, List<SalaryCountAmountMatchParam>>> stdItemParam : paramMap.entrySet()) {
            // 标准表id
            Long stdTableId = stdItemParam.getKey();
            // Tables that were not loaded are skipped here together with all their params, and
            // those params get no result.
            if (stdMap.get(stdTableId) == null) {
                continue;
            }
            Map<Long, List<SalaryCountAmountMatchParam>> itemParamMap = stdItemParam.getValue();
            // gradeMap must hold an entry for every table that reaches this point; the set removes
            // duplicate grade entities before sorting and lookups.
            Set<SalaryGradeEntity> gradeSet = gradeMap.get(stdTableId).values().stream().collect(Collectors.toSet());
            // key 为 gradeId
            Map<Long, SalaryGradeEntity> gradeIdToEntityMap = gradeSet
                    .stream()
                    .collect(Collectors.toMap(SalaryGradeEntity::getId, Function.identity(), (o1, o2) -> o2));
            // rankMapOfTab is used both to build the rank list and, further down, as the order map
            // for sortByRankIndex.
            Map<Long, SalaryRankEntity> rankMapOfTab = rankMap.get(stdTableId);
            Set<SalaryRankEntity> rankSet = rankMapOfTab.values().stream().collect(Collectors.toSet());
            // Sorted rank list shared by every param of this table; removeNotInLimitData reads it
            // but does not change it.
            List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<>(rankSet), 1);
            // Rank identities rather than ids, because getByRankIds filters data rows by identity.
            Set<Long> rankIdSet = rankList.stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toSet());
            st =System.currentTimeMillis();
            SalaryStandardEntryData salaryStandardEntryData = EntityConverter.fetchEntityFromModel(stdMap.get(stdTableId), false);
            log.info("EntityConverter.fetchEntityFromModel cost:{} ms",System.currentTimeMillis()-st);
            st =System.currentTimeMillis();
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            // The currency's amount precision is the scale applied when a coefficient multiplies
            // amounts.
            int amtPrecision = salaryStandardEntryData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();
            // Param item ids are checked against these item identities, and the same value is then
            // used as the key into the data grouped by item identity.
            Set<Long> itemIdSet = itemEntities.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toSet());
            List<SalaryStdDataEntity> stdDataEntities = salaryStandardEntryData.getStdDataEntities();
            List<SalaryStdDataEntity> stdDataList = SalaryStdDataHelper.getByRankIds(rankIdSet, stdDataEntities);
            // Rows are sorted in place by rank index before grouping; matchByAmountOrSCount sorts
            // each grade again after its rank filter when ranks are used.
            SalaryStdDataHelper.sortByRankIndex(stdDataList, rankMapOfTab);
            // 薪酬项目，薪酬级别，薪酬职等（薪酬职等不一定是标准职等）
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMap = SalaryStdDataHelper.groupByItemGrade(stdDataList);
            // 薪酬项目，           薪酬级别，薪酬职等（薪酬职等不一定是标准职等）
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMapOfReadable = SalaryStdDataHelper.groupByItemGrade(stdDataList);
            // Per item of this table; items absent from the table's identities are skipped and
            // their params get no result.
            for (Map.Entry<Long, List<SalaryCountAmountMatchParam>> itemParam : itemParamMap.entrySet()) {
                Long itemId = itemParam.getKey();
                if (!itemIdSet.contains(itemId)) {
                    // 过滤掉itemid不存在标准表中的数据
                    continue;
                }
                List<SalaryCountAmountMatchParam> paramList = itemParam.getValue();
                // 按照项目取
                //  key 为gradeidentity 级别主键
                Map<Long, List<SalaryStdDataEntity>> stdDataOfItem = itemDataMap.get(itemId);
                // Read only by addMiddleValueToResult, so middle values come from this separate
                // grouping and not from the per-param copy that limits may have trimmed.
                Map<Long, List<SalaryStdDataEntity>> stdDataOfItemOfReadable = itemDataMapOfReadable.get(itemId);
                if (stdDataOfItem == null || stdDataOfItem.size() == 0) {
                    //itemId在级别表中不存在
                    continue;
                }
                // Each param yields at most one result; every continue below drops the param
                // without adding anything to resultList.
                for (SalaryCountAmountMatchParam param : paramList) {
                    SalaryCountAmountMatchResult result = new SalaryCountAmountMatchResult(param.getUnionId());
                    // each param is matched on its own copy of the item's data
                    Map<Long, List<SalaryStdDataEntity>> paramStdData = new LinkedHashMap<>(stdDataOfItem.size());
                    // Copying the lists matters because removeNotInLimitData and the rank filter
                    // in matchByAmountOrSCount remove rows; without the copy, one param's limits
                    // would shrink the data seen by the next param. The row entities themselves
                    // are still shared between copies.
                    stdDataOfItem.forEach((gradeIdentity, dataList) -> paramStdData.put(gradeIdentity, new ArrayList<>(dataList)));
                    Map<Long, List<Long>> gradeRankInfoLimit = param.getGradeRankInfo();
                    Long coeficientVid = param.getCoeficientVid();
                    Long gradeId = param.getGradeId();
                    // 取当前项目是否使用职等信息
                    Boolean useRankFlag = salaryItemUseRankFlag.get(stdTableId).get(itemId);
                    // With ranks in use and a grade id given, only that grade takes part; in every
                    // other case all grades of the table do.
                    Set<SalaryGradeEntity> tempGradeSet;
                    // useRankFlag is unboxed here, so the item must have a flag in
                    // salaryItemUseRankFlag.
                    if (useRankFlag && gradeId != null) {
                        // 如果传递了级别信息，且使用了职等信息，则只根据指定级别下的职等取匹配
                        tempGradeSet = gradeSet.stream().filter(single -> single.getId().compareTo(gradeId) == 0).collect(Collectors.toSet());
                    } else {
                        //如果传递了级别信息，且不使用职等信息，依旧不用管
                        // 如果未传递级别信息,则所有级别下均需参与
                        tempGradeSet = gradeSet;
                    }
                    // A fresh sorted list, so removeNotInLimitData can drop grades from it without
                    // touching gradeSet.
                    List<SalaryGradeEntity> gradeList = GradeRankHelper.sortGradeList(new ArrayList<>(tempGradeSet), 1);
                    // The limit map is keyed by grade id with rank ids as values; grades missing
                    // from it, and rows of ranks not listed for their grade, are removed from
                    // gradeList and paramStdData.
                    if (gradeRankInfoLimit != null && gradeRankInfoLimit.size() > 0) {
                        //如果传递了级别，职等限制，则需处理一下内部所有数据
                        removeNotInLimitData(rankList,gradeList, paramStdData, gradeRankInfoLimit);
                    }
                    // Limits removed every grade bucket, so no result is produced for this param.
                    if (paramStdData.size() == 0) {
                        // 经过排查，当前itemId在级别和职等中没有可以参与匹配的数据
                        continue;
                    }
                    // 获取金额或薪酬笔数 二选一
                    BigDecimal amount = param.getAmount();
                    BigDecimal salaryCount = param.getSalaryCount();
                    if (amount == null && salaryCount == null) {
                        // 金额和薪酬笔数，二选一
                        continue;
                    }
                    // Amount takes precedence: with both amount and salary count set, the type is
                    // "1" and amounts are compared.
                    String matchType = amount != null ? "1" : "2";
                    // 岗位列表的处理
                    Map<Long, List<Pair<Long, Long>>> matchData = Maps.newLinkedHashMapWithExpectedSize(gradeSet.size());
                    // Filled only when the item does not use ranks, with pairs of grade ids.
                    List<Pair<Long, Long>> norankMatchData = Lists.newArrayListWithCapacity(gradeSet.size());
                    long start =System.currentTimeMillis();
                    // An empty match type makes doSingleMatch choose amount or salary count itself
                    // and apply the param's coefficient; doSingleMatch returns true on every path.
                    boolean match = doSingleMatch( useRankFlag, gradeList, rankList, coeficientMap, coeficientVid,
                            amount, salaryCount, "", (LinkedHashMap<Long, List<Pair<Long, Long>>>) matchData, paramStdData, norankMatchData, amtPrecision);
                    log.info("doSingleMatch cost:{} ms",System.currentTimeMillis()-start);
                    if (!match) {
                        continue;
                    }
                    result.setItemUseRank(useRankFlag);
                    //可读级别区间和项目区间
                    Map<Long, Map<String, BigDecimal>> gradeIntervalInfo = Maps.newHashMapWithExpectedSize(matchData.size());
                    Map<String, BigDecimal> itemIntervalInfo = Maps.newHashMapWithExpectedSize(2);
                    // Grade ids whose interval info is reported: with ranks, every grade that got
                    // a match entry; without ranks, each non-zero grade id from the pairs.
                    Set<Long> matchGradeSet = new HashSet<>(16);
                    if (useRankFlag) {
                        matchGradeSet = matchData.keySet();
                    } else {
                        for (Pair<Long, Long> pair : norankMatchData) {
                            Long key = pair.getKey();
                            Long value = pair.getValue();
                            // Zero marks an open side of a pair, so it is never added as a grade.
                            if (key > 0L) {
                                matchGradeSet.add(key);
                            }
                            if (value > 0L) {
                                matchGradeSet.add(value);
                            }
                        }
                    }
                    // gradeSet is passed as a list of all grades of the table, so the item-wide
                    // bounds span the whole table rather than only the grades this param was
                    // limited to.
                    assembleGradeAndItemIntervalInfo(salaryStandardEntryData, itemId, gradeIntervalInfo, itemIntervalInfo, matchGradeSet, new ArrayList<>(gradeSet), matchType,rankSet);
                    // matchData is handed to the result before the strategy step; the strategy
                    // works on a copy, so removals there do not change what the caller sees here.
                    result.setPositionInfo(matchData);
                    result.setGradeIntervalInfo(gradeIntervalInfo);
                    // The pairs of grade ids are exposed only for items without ranks; for items
                    // with ranks positionInfo carries rank pairs per grade.
                    if (!useRankFlag) {
                        // 不使用职等时返回按级别匹配的结果
                        result.setPositionInfoOfNotUseRank(norankMatchData);
                    }
                    result.setItemIntervalInfo(itemIntervalInfo);
                    // Both lists hold every rank and grade of the table sorted by index,
                    // independent of what matched.
                    result.setAllRankIds(assembleAllRankIds(rankSet));
                    result.setAllGradeIds(assembleAllGradeIds(gradeSet));
                    // 补充各级别的中位数
                    addMiddleValueToResult(result.getGradeIntervalInfo(),stdDataOfItemOfReadable,gradeIdToEntityMap,SWCStringUtils.equals("1",matchType));

                    // Working copies for the strategy step; candidates touching an open side are
                    // removed from these and not from the result's data.
                    Map<Long, List<Pair<Long, Long>>> matchStrategyDataMap = Maps.newLinkedHashMapWithExpectedSize(gradeSet.size());
                    List<Pair<Long, Long>> norankMatchStrategyDataList = Lists.newArrayListWithCapacity(gradeSet.size());
                    String matchStrategy = param.getMatchStrategy();
                    // Collects candidate grade ids in the no-rank case, from both sides of the
                    // pairs that remain.
                    List<Long> onGradeIdList=new ArrayList<>(10);
                    List<Long> gradeIdList=new ArrayList<>(10);
                    List<Long> rankIdList=new ArrayList<>(10);
                    // With ranks, a grade is dropped as a candidate when any of its pairs has a 0
                    // side, meaning the value lies outside that grade's ranks. Example: grade A
                    // with pair (r2, r3) stays, grade B with pair (r5, 0) goes.
                    if (MapUtils.isNotEmpty(matchData)) {
                        matchStrategyDataMap.putAll(matchData);
                        //遍历取级别和岗位
                        matchStrategyDataMap.forEach((key, value) -> {
                            List<Pair<Long, Long>> positionInfo = matchStrategyDataMap.get(key);
                            positionInfo.forEach(item -> {
                                Long minRankId = item.getValue();
                                Long maxRankId = item.getKey();
                                if (minRankId == 0L || maxRankId == 0L) {
                                    //处于临界值,级别
                                    gradeIdList.add(key);
                                }
                                rankIdList.add(minRankId);
                                rankIdList.add(maxRankId);
                            });
                        });
                        //级别预先剔除
                        matchStrategyDataMap.keySet().removeIf(item->gradeIdList.contains(item));
                    }else if(!CollectionUtils.isEmpty(norankMatchData)){
                        // Without ranks, each pair with a 0 side puts both its ids, the 0
                        // included, on the drop list, and every pair naming a dropped grade is
                        // then removed. Example: pairs (G2, G3) and (G5, 0) leave only G2 and G3
                        // as candidates.
                        norankMatchStrategyDataList.addAll(norankMatchData);
                        //遍历取岗位/级别
                        for(Pair<Long, Long> positionInfoOfNotUseRank : norankMatchStrategyDataList){
                            Long minGradeId = positionInfoOfNotUseRank.getKey();
                            Long maxGradeId = positionInfoOfNotUseRank.getValue();
                            if(minGradeId==0L||maxGradeId==0L){
                                //处于临界值,提前剔除,这些级别不再参加候选
                                gradeIdList.add(minGradeId);
                                gradeIdList.add(maxGradeId);
                            }
                        }
                        //提前剔除临界级别
                        norankMatchStrategyDataList.removeIf(item->gradeIdList.contains(item.getKey())||gradeIdList.contains(item.getValue()));
                        //获取提前剔除后的实际参与匹配的级别内容
                        onGradeIdList = norankMatchStrategyDataList.stream()
                                .map(map -> map.getKey()).collect(Collectors.toList());
                        List<Long> onGradeValueList = norankMatchStrategyDataList.stream()
                                .map(map -> map.getValue()).collect(Collectors.toList());
                        if(!SWCListUtils.isEmpty(onGradeValueList)){
                            //候选级别和这里一起处理
                            onGradeIdList.addAll(onGradeValueList);
                        }
                    }

                    // Strategy "1" picks the candidate grade with the highest grade index and,
                    // with ranks, the highest-index rank among its pairs; "3" picks the lowest of
                    // each; "2", any other value or none leaves grade and rank unset. Example:
                    // candidates A (index 2, pair r2, r3) and C (index 4, pair r1, r1): "1" gives
                    // C with r1, "3" gives A with whichever of r2 and r3 has the lower rank index.
                    if (StringUtils.isNotEmpty(matchStrategy)) {
                        switch (matchStrategy) {
                            case "1":
                                //不为空取最大值
                                if (MapUtils.isNotEmpty(matchStrategyDataMap)) {
                                    SalaryGradeEntity maxSalaryGradeEntity = gradeSet.stream().filter(entity -> matchStrategyDataMap.containsKey(entity.getId())).max(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                                    if (null != maxSalaryGradeEntity) {
                                        List<Pair<Long, Long>> rankPairList = matchStrategyDataMap.get(maxSalaryGradeEntity.getId());
                                        List<Long> rankPairKeyList = rankPairList.stream().flatMap(pair -> Stream.of(pair.getKey(), pair.getValue())).collect(Collectors.toList());
                                        // Rank ids come from both sides of every pair of the
                                        // chosen grade; only ranks present in rankSet can be
                                        // picked.
                                        SalaryRankEntity maxSalaryRankEntity = rankSet.stream().filter(rankEntity ->rankPairKeyList.contains(rankEntity.getId())).max(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).orElse(null);
                                        result.setGradeId(maxSalaryGradeEntity.getId());
                                        if (null != maxSalaryRankEntity) {
                                            result.setRankId(maxSalaryRankEntity.getId());
                                        }
                                    }
                                } else if(!CollectionUtils.isEmpty(norankMatchStrategyDataList)){
                                    //都为空取候选
                                    List<Long> finalOnGradeIdList = onGradeIdList;
                                    // Copied into a final local so the lambda can read the list.
                                    SalaryGradeEntity maxSalaryGradeEntity = gradeSet.stream().filter(entity ->finalOnGradeIdList.contains(entity.getId())).max(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                                    if (null != maxSalaryGradeEntity) {
                                        result.setGradeId(maxSalaryGradeEntity.getId());
                                    }
                                }
                                break;
                            case "2":
                                break;
                            case "3":
                                if (MapUtils.isNotEmpty(matchStrategyDataMap)) {
                                    //取最小的级别和岗位
                                    SalaryGradeEntity minSalaryGradeEntity = gradeSet.stream().filter(entity -> matchStrategyDataMap.containsKey(entity.getId())).min(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                                    if (null != minSalaryGradeEntity) {
                                        List<Pair<Long, Long>> rankPairList = matchStrategyDataMap.get(minSalaryGradeEntity.getId());
                                        List<Long> rankPairKeyList = rankPairList.stream().flatMap(pair -> Stream.of(pair.getKey(), pair.getValue())).collect(Collectors.toList());
                                        SalaryRankEntity minSalaryRankEntity = rankSet.stream().filter(entity -> rankPairKeyList.contains(entity.getId())).min(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).orElse(null);
                                        result.setGradeId(minSalaryGradeEntity.getId());
                                        if (null != minSalaryRankEntity) {
                                            result.setRankId(minSalaryRankEntity.getId());
                                        }
                                    }
                                }else if(!CollectionUtils.isEmpty(onGradeIdList)){
                                    //取候选级别
                                    List<Long> finalOnGradeIdList = onGradeIdList;
                                    // onGradeIdList is non-empty exactly when
                                    // norankMatchStrategyDataList is, so this check agrees with
                                    // the one in case "1".
                                    SalaryGradeEntity minSalaryGradeEntity = gradeSet.stream().filter(entity ->finalOnGradeIdList.contains(entity.getId())).min(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).orElse(null);
                                    if (null != minSalaryGradeEntity) {
                                        result.setGradeId(minSalaryGradeEntity.getId());
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Added even when no strategy set a grade, as long as matching ran for the
                    // param.
                    resultList.add(result);
                }
            }
        }
    }

    /**
     * 将中位数给结果返回
     * @param gradeIntervalInfo
     * @param stdDataOfItem
     * @param gradeIdToEntityMap
     * @param withAmount
     */
    private void addMiddleValueToResult(Map<Long, Map<String, BigDecimal>> gradeIntervalInfo,
                                        Map<Long, List<SalaryStdDataEntity>> stdDataOfItem,
                                        Map<Long, SalaryGradeEntity> gradeIdToEntityMap,boolean withAmount) {

        // Every grade id here came from gradeSet through gradeEntityMap, so the lookup in
        // gradeIdToEntityMap finds it; the middle value sits under "gradeMiddle" beside "gradeMin"
        // and "gradeMax", from amounts when withAmount is true and from salary counts otherwise.
        for (Map.Entry<Long, Map<String, BigDecimal>> entry : gradeIntervalInfo.entrySet()) {
            Long gradeId = entry.getKey();
            Map<String, BigDecimal> intervalMap = entry.getValue();
            BigDecimal middleValue = SalaryStdDataHelper.
                    getMiddleValueByStandardRankData(stdDataOfItem.get(gradeIdToEntityMap.get(gradeId).getGradeIdentity()), withAmount);
            intervalMap.put("gradeMiddle",middleValue);
        }

    }

    /**
     * 根据标准表和薪酬项目分组
     *
     * @param params
     * @return
     */
    private Map<Long, Map<Long, List<SalaryCountAmountMatchParam>>> groupParamsByStdIdAndItemId(List<SalaryCountAmountMatchParam> params) {
        // Two-level grouping, table id then item id; params keep their input order inside each
        // list, while table and item order follow HashMap iteration.
        Map<Long, Map<Long, List<SalaryCountAmountMatchParam>>> paramMap = new HashMap<>(16);
        for (SalaryCountAmountMatchParam param : params) {
            Long stdTableId = param.getStdTableId();
            Long itemId = param.getItemId();
            Map<Long, List<SalaryCountAmountMatchParam>> stdParamMap =
                    paramMap.computeIfAbsent(stdTableId, single -> new HashMap<>(16));
            List<SalaryCountAmountMatchParam> itemParamList =
                    stdParamMap.computeIfAbsent(itemId, single -> new ArrayList<>(10));
            itemParamList.add(param);
        }
        return paramMap;
    }

    /**
     * 简单匹配的按标准表和薪酬项目分组
     *
     * @param params
     * @return
     */
    private Map<Long, Map<Long, List<SimpleMatchParam>>> groupSimpleParamsByStdIdAndItemId(List<SimpleMatchParam> params) {
        // Same grouping as for the count-or-amount params, written separately because the param
        // types differ.
        Map<Long, Map<Long, List<SimpleMatchParam>>> paramMap = new HashMap<>(16);
        for (SimpleMatchParam param : params) {
            Long stdTableId = param.getStdTableId();
            Long itemId = param.getItemId();
            Map<Long, List<SimpleMatchParam>> stdParamMap =
                    paramMap.computeIfAbsent(stdTableId, single -> new HashMap<>(16));
            List<SimpleMatchParam> itemParamList =
                    stdParamMap.computeIfAbsent(itemId, single -> new ArrayList<>(10));
            itemParamList.add(param);
        }
        return paramMap;
    }

    /**
     * 组装最大-最小级别列表，按Index顺序 小的在前，大的在后
     *
     * @param gradeSet
     * @return
     */
    private List<Long> assembleAllGradeIds(Set<SalaryGradeEntity> gradeSet) {
        // Copies the set into a list before sorting, so the caller's set is left unchanged.
        List<SalaryGradeEntity> gradeList = GradeRankHelper.sortGradeList(new ArrayList<>(gradeSet), 1);
        return gradeList.stream().map(SalaryGradeEntity::getId).collect(Collectors.toList());
    }

    /**
     * 组装最小-最大岗位列表，按Index顺序 小的在前，大的在后
     *
     * @param rankSet
     * @return
     */
    private List<Long> assembleAllRankIds(Set<SalaryRankEntity> rankSet) {
        // Same pattern for ranks; the result feeds the allRankIds list of each match result.
        List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<>(rankSet), 1);
        return rankList.stream().map(SalaryRankEntity::getId).collect(Collectors.toList());
    }

    /**
     * The table's rows are grouped by grade identity once, with no rank or limit filtering, and
     * the grouping is shared by the per-grade and item-wide builders. gradeSet holds the matched
     * grade ids and gradeList every grade of the table.
     */
    private void assembleGradeAndItemIntervalInfo(SalaryStandardEntryData salaryStandardEntryData, Long itemId,
                                                  Map<Long, Map<String, BigDecimal>> gradeIntervalInfo, Map<String, BigDecimal> itemIntervalInfo,
                                                  Set<Long> gradeSet, List<SalaryGradeEntity> gradeList, String matchType,Set<SalaryRankEntity> rankSet) {
        // 按级别分组
        Map<Long, List<SalaryStdDataEntity>> groupDataMap =
                SalaryStdDataHelper.groupByGrade(salaryStandardEntryData.getStdDataEntities());
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeId(gradeList);
        assembleGradeIntervalInfo(itemId, gradeIntervalInfo, gradeSet, matchType,rankSet, groupDataMap, gradeEntityMap);
        assembleItemIntervalInfo(itemId, itemIntervalInfo, gradeList, matchType,rankSet, groupDataMap);
    }

    /**
     * The item-wide min is the lowest grade's row at the lowest-index rank, and the max is the
     * highest grade's row at the highest-index rank; a missing row gives null. Example: grades G1
     * to G3 and ranks R1 to R4 give itemMin from (G1, R1) and itemMax from (G3, R4). Both
     * gradeList and rankSet must be non-empty for the get calls.
     */
    private void assembleItemIntervalInfo(Long itemId, Map<String, BigDecimal> itemIntervalInfo, List<SalaryGradeEntity> gradeList, String matchType,Set<SalaryRankEntity> rankSet, Map<Long, List<SalaryStdDataEntity>> groupDataMap) {
        // 最小的级别是一定在前的
        List<SalaryGradeEntity> sortedGradeList = GradeRankHelper.sortGradeList(gradeList, 1);
        SalaryGradeEntity minGrade = sortedGradeList.get(0);
        SalaryGradeEntity maxGrade = sortedGradeList.get(sortedGradeList.size() - 1);
        List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<>(rankSet), 1);
        SalaryRankEntity minRank = rankList.get(0);
        SalaryRankEntity maxRank = rankList.get(rankList.size() - 1);
        // 取最小级别和最大级别的标准数据
        List<SalaryStdDataEntity> minGradeDatas = groupDataMap.get(minGrade.getGradeIdentity());
        List<SalaryStdDataEntity> maxGradeDatas = groupDataMap.get(maxGrade.getGradeIdentity());
        // key 为项目id
        Map<Long, List<SalaryStdDataEntity>> minDataByItemMap = SalaryStdDataHelper.groupByItem(minGradeDatas);
        Map<Long, List<SalaryStdDataEntity>> maxDataByItemMap = SalaryStdDataHelper.groupByItem(maxGradeDatas);
        List<SalaryStdDataEntity> minItemDataList = minDataByItemMap.getOrDefault(itemId, Collections.emptyList());
        List<SalaryStdDataEntity> maxItemDataList = maxDataByItemMap.getOrDefault(itemId, Collections.emptyList());

        // key 为职等标识
        Map<Long, SalaryStdDataEntity> minRankDataMap = minItemDataList.stream()
                .collect(Collectors.toMap(SalaryStdDataEntity::getRankIdentity, Function.identity()));
        // Each rank identity must occur once per grade and item, since toMap without a merge
        // function throws IllegalStateException on a duplicate key.
        Map<Long, SalaryStdDataEntity> maxRankDataMap = maxItemDataList.stream()
                .collect(Collectors.toMap(SalaryStdDataEntity::getRankIdentity, Function.identity()));
        SalaryStdDataEntity minEntity = minRankDataMap.get(minRank.getRankIdentity());
        SalaryStdDataEntity maxEntity = maxRankDataMap.get(maxRank.getRankIdentity());
        BigDecimal minValue;
        BigDecimal maxValue;
        // Match type "1" reports amounts from the min field; any other type reports salary counts.
        if (SWCStringUtils.equals("1", matchType)) {
            minValue = minEntity == null ? null : minEntity.getMin();
            maxValue = maxEntity == null ? null : maxEntity.getMin();
        } else {
            minValue = minEntity == null ? null : minEntity.getSalaryCount();
            maxValue = maxEntity == null ? null : maxEntity.getSalaryCount();
        }
        itemIntervalInfo.put("itemMin", minValue);
        itemIntervalInfo.put("itemMax", maxValue);
    }


    /**
     * For each matched grade, gradeMin is that grade's row at the lowest-index rank of rankSet and
     * gradeMax its row at the highest-index rank; rows of the ranks in between are ignored. Grades
     * without an entity or without rows are skipped and get no entry, so addMiddleValueToResult
     * never visits them.
     */
    private void assembleGradeIntervalInfo(Long itemId, Map<Long, Map<String, BigDecimal>> gradeIntervalInfo,
                                           Set<Long> gradeSet, String matchType,Set<SalaryRankEntity> rankSet, Map<Long, List<SalaryStdDataEntity>> groupDataMap, Map<Long, SalaryGradeEntity> gradeEntityMap) {
        List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<>(rankSet), 1);
        SalaryRankEntity minRankData = rankList.get(0);
        SalaryRankEntity maxRankData = rankList.get(rankList.size() - 1);
        for (Long gradeId : gradeSet) {
            // 组装单个级别的区间值
            SalaryGradeEntity salaryGradeEntity = gradeEntityMap.get(gradeId);
            if (salaryGradeEntity == null) {
                continue;
            }
            List<SalaryStdDataEntity> salaryStdDataEntities = groupDataMap.get(salaryGradeEntity.getGradeIdentity());
            if (SWCListUtils.isEmpty(salaryStdDataEntities)) {
                continue;
            }
            // key 为项目id
            Map<Long, List<SalaryStdDataEntity>> dataByItemMap = SalaryStdDataHelper.groupByItem(salaryStdDataEntities);
            List<SalaryStdDataEntity> itemDataList = dataByItemMap.get(itemId);
            // key 为职等标识
            Map<Long, SalaryStdDataEntity> rankDataMap =
                    itemDataList.stream().collect(Collectors.toMap(SalaryStdDataEntity::getRankIdentity, Function.identity()));
            Map<String, BigDecimal> gradeIntervalMap =
                    gradeIntervalInfo.computeIfAbsent(gradeId, single -> Maps.newLinkedHashMapWithExpectedSize(2));
            // A grade lacking a row for one of the two extreme ranks reports null for that side
            // even when other ranks have values.
            SalaryStdDataEntity minEntity = rankDataMap.get(minRankData.getRankIdentity());
            SalaryStdDataEntity maxEntity = rankDataMap.get(maxRankData.getRankIdentity());
            BigDecimal minValue;
            BigDecimal maxValue;
            if (SWCStringUtils.equals("1", matchType)) {
                minValue = minEntity == null ? null : minEntity.getMin();
                maxValue = maxEntity == null ? null : maxEntity.getMin();
            } else {
                minValue = minEntity == null ? null : minEntity.getSalaryCount();
                maxValue = maxEntity == null ? null : maxEntity.getSalaryCount();
            }
            gradeIntervalMap.put("gradeMin", minValue);
            gradeIntervalMap.put("gradeMax", maxValue);
        }
    }

    /**
     * Collects the grades named by the map keys, sorts them through assembleAllGradeIds and
     * returns the first and last ids under "minGradeId" and "maxGradeId"; an empty map gives an
     * empty result. A grade id repeated in gradeList keeps its first entity.
     */
    private Map<String, Long> assemblePositionNotUseRank(List<SalaryGradeEntity> gradeList,
                                                         Map<Long, List<Pair<Long, Long>>> onlyGradeMatchData) {
        Map<String, Long> dataMap = Maps.newHashMapWithExpectedSize(2);
        if (onlyGradeMatchData.size() > 0) {
            Set<Long> gradeIdSet = onlyGradeMatchData.keySet();
            Map<Long, SalaryGradeEntity> gradeMap =
                    gradeList.stream().collect(Collectors.toMap(SalaryGradeEntity::getId, Function.identity(),(v1,v2)->v1));
            Set<SalaryGradeEntity> tempGradeSet = new HashSet<>(onlyGradeMatchData.size());
            for (Long gradeId : gradeIdSet) {
                tempGradeSet.add(gradeMap.get(gradeId));
            }
            List<Long> gradeIdList = assembleAllGradeIds(tempGradeSet);
            dataMap.put("minGradeId", gradeIdList.get(0));
            dataMap.put("maxGradeId", gradeIdList.get(gradeIdList.size() - 1));
        }
        return dataMap;
    }

    /**
     * 组装各级别的最小、最大岗位
     *
     * @param matchData
     * @return
     */
    private Map<Long, Map<String, Long>> assemblePositionInfo(Map<Long, Map<Long, Long>> matchData) {
        // For each grade, "minRankId" is the first key and "maxRankId" the first value of its
        // inner map, in that map's iteration order; grades with an empty inner map are left out.
        Map<Long, Map<String, Long>> data = Maps.newHashMapWithExpectedSize(matchData.size());
        if (matchData.size() == 0) {
            return data;
        }
        for (Map.Entry<Long, Map<Long, Long>> entry : matchData.entrySet()) {
            Map<Long, Long> value = entry.getValue();
            if (value.size() == 0) {
                // 当前级别没有岗位信息，直接跳过
                continue;
            }
            Map<String, Long> dataMap = data.computeIfAbsent(entry.getKey(), single -> Maps.newHashMapWithExpectedSize(2));
            dataMap.put("minRankId", new ArrayList<>(value.keySet()).get(0));
            dataMap.put("maxRankId", new ArrayList<>(value.values()).get(0));

        }
        return data;
    }

    /**
     * 单条数据匹配
     *
     * @param useRankFlag
     * @param gradeList
     * @param rankList
     * @param coeficientMap
     * @param coeficientVid
     * @param amount
     * @param salaryCount
     * @param matchType
     * @param matchData
     * @param stdDataOfItem
     * @param norankMatchData
     * @param amtPrecision
     */
    private boolean doSingleMatch(Boolean useRankFlag, List<SalaryGradeEntity> gradeList, List<SalaryRankEntity> rankList,
                                  Map<Long, BigDecimal> coeficientMap, Long coeficientVid, BigDecimal amount, BigDecimal salaryCount,
                                  String matchType, LinkedHashMap<Long, List<Pair<Long, Long>>> matchData,
                                  Map<Long, List<SalaryStdDataEntity>> stdDataOfItem, List<Pair<Long, Long>> norankMatchData,
                                  int amtPrecision) {
        // Lookup maps are keyed by identity because data rows carry identities; the lists passed
        // in are already narrowed, so ids outside them cannot be produced. An empty match type
        // picks amount (type "1") or salary count (type "2") and the param's coefficient; any
        // other value matches amounts with no coefficient. Every path returns true.
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(rankList);
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeList);
        // Example: an empty type with amount null and salary count 12 gives type "2", and 12 is
        // compared against the coefficient-scaled rows.
        if (SWCStringUtils.isEmpty(matchType)) {
            matchType = amount != null ? "1" : "2";
            // matchGradeRankByAmount passes a null coefficient map together with type "1", and
            // this branch is the only one that reads the map.
            BigDecimal coeficientValue = coeficientMap.get(coeficientVid);
            BigDecimal matchAmount = amount != null ? amount : salaryCount;
            matchByAmountOrSCount(useRankFlag, norankMatchData,
                    coeficientValue, gradeList, rankEntityMap, gradeEntityMap, matchAmount,
                    stdDataOfItem, matchData, matchType, amtPrecision);
        } else {
            //金额比较
            matchByAmountOrSCount(useRankFlag, norankMatchData,
                    null, gradeList, rankEntityMap, gradeEntityMap,
                    amount, stdDataOfItem, matchData, "1", amtPrecision);
        }
        return true;
    }

    /**
     * 获取标准中对应项目是否使用职等
     *
     * @param params
     * @return
     */
    private Map<Long, Map<Long, Boolean>> getItemUseRankMap(List<? extends MatchBaseParam> params) {
        // Item ids are collected per table with duplicates kept and handed to
        // getSalaryItemUseRankFlag, so any table id of 0 or less comes back without flags.
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(params.size());
        for (MatchBaseParam param : params) {
            Long stdId = param.getStdTableId();
            Long itemId = param.getItemId();
            List<Long> itemIdList = stdItemMap.computeIfAbsent(stdId, single -> Lists.newArrayListWithExpectedSize(10));
            itemIdList.add(itemId);
        }
        return this.getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 移除 限制之外的数据
     * @param rankList
     * @param gradeList
     * @param stdDataOfItem
     * @param gradeRankInfoLimit  key 级别id  val 岗位id列表
     */
    private void removeNotInLimitData(List<SalaryRankEntity> rankList, List<SalaryGradeEntity> gradeList,
                                      Map<Long, List<SalaryStdDataEntity>> stdDataOfItem, Map<Long, List<Long>> gradeRankInfoLimit) {
        //坐标转换
        Map<Long, Long> gradeMap = gradeList.stream().collect(Collectors.toMap(SalaryGradeEntity::getGradeIdentity, SalaryGradeEntity::getId));
        // Limits are keyed by grade id and list rank ids, while rows carry identities, so both
        // maps translate identity to id; toMap throws on a duplicate identity. gradeMap is built
        // before grades are removed below, so removed grades still translate.
        Map<Long, Long> rankMap = rankList.stream().collect(Collectors.toMap(SalaryRankEntity::getRankIdentity, SalaryRankEntity::getId));
        //处理级别
        Iterator<SalaryGradeEntity> gradeIterator = gradeList.iterator();
        // Grades absent from the limit keys are removed from the caller's list, which changes the
        // grades matchByAmountOrSCount later walks.
        while (gradeIterator.hasNext()){
            SalaryGradeEntity next = gradeIterator.next();
            Long tmpGradeId = next.getId();
            if(!gradeRankInfoLimit.containsKey(tmpGradeId)){
                gradeIterator.remove();
            }
        }
        //处理职等
        Iterator<Map.Entry<Long, List<SalaryStdDataEntity>>> stdDataIterator = stdDataOfItem.entrySet().iterator();
        // Whole grades with no allowed ranks are removed from stdDataOfItem, and so are single
        // rows whose rank is not allowed.
        while (stdDataIterator.hasNext()){
            Map.Entry<Long, List<SalaryStdDataEntity>> entry = stdDataIterator.next();
            Long tempGradeIdentity = entry.getKey();
            // A grade identity unknown to gradeMap yields a null id and so no allowed ranks, which
            // removes its whole bucket. Example: limit {G1: [R1, R2]} with data g1: R1, R2, R3 and
            // g2: R1 leaves only g1 holding R1 and R2.
            Long tempGradeId = gradeMap.get(tempGradeIdentity);
            List<Long> tempRankList = gradeRankInfoLimit.get(tempGradeId);
            if(SWCListUtils.isEmpty(tempRankList)){
                stdDataIterator.remove();
                continue;
            }
            List<SalaryStdDataEntity> stdDataEntityList = entry.getValue();
            Iterator<SalaryStdDataEntity> iterator = stdDataEntityList.iterator();
            while (iterator.hasNext()){
                SalaryStdDataEntity next = iterator.next();
                Long rankIdentity = next.getRankIdentity();
                Long tempRankId = rankMap.get(rankIdentity);
                // List.contains uses equals, so rank ids are matched by value.
                if(!tempRankList.contains(tempRankId)){
                    iterator.remove();
                }
            }

        }

    }

    /**
     * 简单匹配,不考虑项目使用
     *
     * @param params 处理数据的业务参数
     * @return key 为{@link SimpleMatchParam#getUniqueCode()}
     */
    public Map<String, StdSimpleMatchResult> matchTableRange(List<SimpleMatchParam> params) {
        // Keyed by each param's unique code. The match manager first fills result and returns, per
        // unique code, the grade-rank pairs allowed by configured properties;
        // matchGradeRankByAmount then writes position info only into those existing entries.
        Map<String, StdSimpleMatchResult> result = Maps.newHashMapWithExpectedSize(params.size());
        Set<Long> stdIds = params.stream().map(MatchBaseParam::getStdTableId).collect(Collectors.toSet());
        // With no usable table the empty map is returned before the params are touched.
        Set<Long> usableStdIds = BaseDataHisHelper.getUsableId("hcdm_salarystandard", stdIds);
        if (usableStdIds == null || usableStdIds.size() == 0) {
            return result;
        }
        // Same in-place removal as in the count-or-amount path, so the caller's list must allow
        // removal.
        removeIllegalItemId(params);
        if(SWCListUtils.isEmpty(params)){
            return result;
        }
        SalaryStdMatchManager matchManager = new SalaryStdMatchManager();
        // 根据配置属性确定各标准表参与匹配的级别和岗位
        Map<String, List<GradeRankKey>> stdGradeRankLimitMap = matchManager.assembleGradeAndRankByConfProp(params, result, usableStdIds);
        // Logs the whole result map as JSON, whose size grows with the number of params.
        log.info("assembleGradeAndRankByConfProp_result:{}", JSON.toJSONString(result));
        // 根据级别岗位限制，匹配对应的岗位列表
        matchGradeRankByAmount(params, result, usableStdIds, stdGradeRankLimitMap);
        return result;
    }

    /**
     * 按金额或薪酬笔数进行匹配
     *
     * @param useRankFlag
     * @param gradeList
     * @param rankEntityMap
     * @param gradeEntityMap
     * @param stdDataOfItem
     * @param matchData
     * @param type
     * @param amtPrecision  金额精度
     * @return
     */
    public void matchByAmountOrSCount(Boolean useRankFlag, List<Pair<Long, Long>> norankMatchData,
                                      BigDecimal coeficientValue,
                                      List<SalaryGradeEntity> gradeList, Map<Long, SalaryRankEntity> rankEntityMap,
                                      Map<Long, SalaryGradeEntity> gradeEntityMap,
                                      BigDecimal amount, Map<Long, List<SalaryStdDataEntity>> stdDataOfItem,
                                      LinkedHashMap<Long, List<Pair<Long, Long>>> matchData, String type, int amtPrecision) {
        // Without ranks, all grades' rows are pooled in grade-list order, scaled once and matched
        // once, giving pairs of grade ids in norankMatchData. With ranks, each grade is matched on
        // its own rows, giving pairs of rank ids under that grade's id in matchData.
        if (!useRankFlag) {
            // 不使用职等，按级别匹配
            List<SalaryStdDataEntity> gradeDataList = Lists.newArrayListWithCapacity(stdDataOfItem.size());
            // Grades removed from gradeList by limits are not visited even if stdDataOfItem still
            // holds their rows.
            for (int i = 0; i < gradeList.size(); i++) {
                SalaryGradeEntity grade = gradeList.get(i);
                Long gradeIdentity = grade.getGradeIdentity();
                List<SalaryStdDataEntity> stdDataOfGrade = stdDataOfItem.get(gradeIdentity);
                if (!CollectionUtils.isEmpty(stdDataOfGrade)) {
                    gradeDataList.addAll(stdDataOfGrade);
                }
            }
            // The returned list holds clones, so scaling does not change the rows held in
            // stdDataOfItem.
            gradeDataList = transferByCoeficientOrExchageRate(coeficientValue, gradeDataList, amtPrecision);
            List<Pair<Long, Long>> matchList =
                    getMatchData(amount, type, gradeDataList, rankEntityMap, gradeEntityMap, useRankFlag);
            norankMatchData.addAll(matchList);

        } else {
            // 使用职等，按级别下的岗位匹配
            for (int i = 0; i < gradeList.size(); i++) {
                SalaryGradeEntity grade = gradeList.get(i);
                Long gradeIdentity = grade.getGradeIdentity();
                // gradeEntityMap was built from this same gradeList, so every grade here has an
                // entity.
                Long gradeId = gradeEntityMap.get(gradeIdentity).getId();
                List<SalaryStdDataEntity> stdDataOfGrade = stdDataOfItem.get(gradeIdentity);
                if (!CollectionUtils.isEmpty(stdDataOfGrade)) {
                    // Removes from the list held in stdDataOfItem itself, which is why callers
                    // pass per-param copies or freshly grouped data.
                    Iterator<SalaryStdDataEntity> iterator = stdDataOfGrade.iterator();
                    while (iterator.hasNext()) {
                        SalaryStdDataEntity next = iterator.next();
                        Long rankIdentity = next.getRankIdentity();
                        // This drops rows whose rank is not among the ranks taking part.
                        if (!rankEntityMap.containsKey(rankIdentity)) {
                            iterator.remove();
                        }
                    }
                    // The rank-index order set here is the order in which getMatchData forms
                    // neighbouring intervals.
                    SalaryStdDataHelper.sortByRankIndex(stdDataOfGrade, rankEntityMap);
                    stdDataOfGrade = transferByCoeficientOrExchageRate(coeficientValue, stdDataOfGrade, amtPrecision);
                    long st = System.currentTimeMillis();
                    List<Pair<Long, Long>> matchList =
                            getMatchData(amount, type, stdDataOfGrade, rankEntityMap, gradeEntityMap, true);
                    log.info(" getMatchData cost:{} ms",System.currentTimeMillis()-st);
                    // Only grades with rows get an entry; an entry can hold an empty list, for
                    // instance when every row lacked a value of the compared kind.
                    matchData.put(gradeId, matchList);
                }
            }
        }
    }


    /**
     * Each row is cloned with cloneBy before scaling, so shared entities keep their stored values;
     * an empty or null input returns an immutable empty list, which getMatchData's removal loop
     * never modifies because it has no elements.
     */
    private List<SalaryStdDataEntity> transferByCoeficientOrExchageRate(BigDecimal coeficientValue, List<SalaryStdDataEntity> stdDataOfGrade, int amtPrecision) {
        if(CollectionUtils.isEmpty(stdDataOfGrade)){
            return Collections.emptyList();
        }
        ArrayList<SalaryStdDataEntity> resultList = Lists.newArrayListWithExpectedSize(stdDataOfGrade.size());
        long st = System.currentTimeMillis();
        for (int j = 0; j < stdDataOfGrade.size(); j++) {
            SalaryStdDataEntity tempMinData = stdDataOfGrade.get(j).cloneBy();
            resultList.add(tempMinData);
            BigDecimal minAmount = tempMinData.getMin();
            BigDecimal salaryCount = tempMinData.getSalaryCount();
            //乘以系数
            if (coeficientValue != null) {
                if (minAmount != null) {
                    // Amounts are rounded half up to the currency precision while salary counts
                    // keep full scale. Example: min 1234.5 times coefficient 1.1 at precision 2 is
                    // 1357.95, and a salary count of 10 becomes 11.0.
                    minAmount = minAmount.multiply(coeficientValue).setScale(amtPrecision, BigDecimal.ROUND_HALF_UP);
                }
                if (salaryCount != null) {
                    salaryCount = salaryCount.multiply(coeficientValue);
                }
            }
            tempMinData.setMin(minAmount);
            tempMinData.setSalaryCount(salaryCount);
        }
        log.info("transferByCoeficientOrExchageRate cost:{} ms",System.currentTimeMillis()-st);
        return resultList;
    }

    /**
     * Returns pairs (lower id, upper id), rank ids when useRank is true and grade ids otherwise; 0
     * marks an open side when the value lies outside all rows. Example with rows R1 1000, R2 1500,
     * R3 2000: 1200 gives (R1, R2), 1500 gives (R2, R2), 900 gives (0, R1) and 2500 gives (R3, 0).
     * The amount must be non-null.
     */
    private List<Pair<Long, Long>> getMatchData(BigDecimal amount, String type,
                                                List<SalaryStdDataEntity> stdDataOfGrade, Map<Long, SalaryRankEntity> rankEntityMap,
                                                Map<Long, SalaryGradeEntity> gradeEntityMap, boolean useRank) {
        //将为空的给剔除,否则匹配容易出现问题
        Iterator<SalaryStdDataEntity> iterator = stdDataOfGrade.iterator();
        // Rows with no value of the compared kind are removed from the passed list itself, so the
        // caller's list shrinks too.
        while (iterator.hasNext()) {
            SalaryStdDataEntity next = iterator.next();
            BigDecimal min = next.getMin();
            BigDecimal salaryCount = next.getSalaryCount();
            boolean nullCheck = (SWCStringUtils.equals("1", type) && min == null)
                    || (SWCStringUtils.equals("2", type) && salaryCount == null);
            if (nullCheck) {
                iterator.remove();
            }
        }
        List<Pair<Long, Long>> matchList = Lists.newArrayListWithCapacity(10);
        if (stdDataOfGrade.isEmpty()) {
            return matchList;
        }
        // One row: equal gives the same id on both sides, greater gives (id, 0) and smaller gives
        // (0, id).
        if (stdDataOfGrade.size() == 1) {
            //只有一个数据
            SalaryStdDataEntity singleData = stdDataOfGrade.get(0);
            BigDecimal singleAmount = (SWCStringUtils.equals("1", type)) ? singleData.getMin().stripTrailingZeros() :
                    singleData.getSalaryCount().stripTrailingZeros();
            if (amount.compareTo(singleAmount) == 0) {
                //两个值是相等的
                Long sameId = useRank ? rankEntityMap.get(singleData.getRankIdentity()).getId() :
                        gradeEntityMap.get(singleData.getGradeIdentity()).getId();
                matchList.add(new Pair<>(sameId, sameId));
            } else if (amount.compareTo(singleAmount) > 0) {
                //大于最大值
                Long minId = useRank ? rankEntityMap.get(singleData.getRankIdentity()).getId() :
                        gradeEntityMap.get(singleData.getGradeIdentity()).getId();
                matchList.add(new Pair<>(minId, 0L));
            } else {
                //小于最小值
                Long maxId = useRank ? rankEntityMap.get(singleData.getRankIdentity()).getId() :
                        gradeEntityMap.get(singleData.getGradeIdentity()).getId();
                matchList.add(new Pair<>(0L, maxId));
            }
            return matchList;
        }
        // Values are keyed after stripTrailingZeros because BigDecimal equals and hashCode depend
        // on scale: 1000.00 and 1000 both become 1E+3, so rows of equal value share one bucket.
        Map<BigDecimal, List<SalaryStdDataEntity>> amountMap =
                stdDataOfGrade.stream().filter(single->single.getMin()!=null).collect(Collectors.groupingBy(single -> single.getMin().stripTrailingZeros()));
        Map<BigDecimal, List<SalaryStdDataEntity>> salaryCountMap =
                stdDataOfGrade.stream().filter(single->single.getSalaryCount()!=null).collect(Collectors.groupingBy(single -> single.getSalaryCount().stripTrailingZeros()));

        // A sorted copy leaves stdDataOfGrade in rank order for the interval walk below.
        List<SalaryStdDataEntity> tempDataList = Lists.newArrayListWithCapacity(stdDataOfGrade.size());
        tempDataList.addAll(stdDataOfGrade);
        // The copy is always sorted by min, also when salary counts are matched, and its first and
        // last rows are then read for the compared kind.
        tempDataList.sort(Comparator.comparing(SalaryStdDataEntity::getMin, Comparator.nullsFirst(Comparator.naturalOrder())));
        SalaryStdDataEntity firstDataRank = tempDataList.get(0);
        SalaryStdDataEntity lastDataRank = tempDataList.get(tempDataList.size() - 1);
        BigDecimal tempFirstAmount =
                (SWCStringUtils.equals("1", type)) ? firstDataRank.getMin().stripTrailingZeros() :
                        firstDataRank.getSalaryCount().stripTrailingZeros();
        BigDecimal tempLastAmount =
                (SWCStringUtils.equals("1", type)) ? lastDataRank.getMin().stripTrailingZeros() :
                        lastDataRank.getSalaryCount().stripTrailingZeros();
        //小于最小的值
        if (amount.compareTo(tempFirstAmount) < 0) {
            Long minId = 0L;
            // Every row holding the smallest value is reported, one pair each with 0 as the lower
            // side, so ties produce several pairs.
            List<SalaryStdDataEntity> maxList = (SWCStringUtils.equals("1", type))? amountMap.get(tempFirstAmount) :
                    salaryCountMap.get(tempFirstAmount);
            for (SalaryStdDataEntity dataEntity : maxList) {
                Long maxId = useRank ? rankEntityMap.get(dataEntity.getRankIdentity()).getId() :
                        gradeEntityMap.get(dataEntity.getGradeIdentity()).getId();
                matchList.add(new Pair<>(minId, maxId));
            }
            return matchList;
        }
        //大于最大的值
        if (amount.compareTo(tempLastAmount) > 0) {
            // Likewise for values above the largest: one pair per row holding the largest value,
            // with 0 as the upper side.
            Long maxId = 0L;
            //找大于原值,有可能标准是两个原值相同的,等于最大值
            List<SalaryStdDataEntity> minList = (SWCStringUtils.equals("1", type))? amountMap.get(tempLastAmount) :
                    salaryCountMap.get(tempLastAmount);
            for (SalaryStdDataEntity dataEntity : minList) {
                Long minId = useRank ? rankEntityMap.get(dataEntity.getRankIdentity()).getId() :
                        gradeEntityMap.get(dataEntity.getGradeIdentity()).getId();
                matchList.add(new Pair<>(minId, maxId));
            }
            return matchList;
        }
        //逐个比较相邻两条数据组成的区间
        for (int j = 0; j < stdDataOfGrade.size()- 1; j++) {
            // Adjacent rows in rank order form each interval; the loop does not stop at an inner
            // match, so a value lying in several intervals yields several pairs. Example: rows
            // 1000, 1500, 1100 and value 1200 give (R1, R2) and (R2, R3).
            SalaryStdDataEntity tempMinData = stdDataOfGrade.get(j);
            SalaryStdDataEntity tempMaxData = stdDataOfGrade.get(j + 1);
            BigDecimal tempMinAmount =
                    (SWCStringUtils.equals("1", type)) ? tempMinData.getMin().stripTrailingZeros() :
                            tempMinData.getSalaryCount().stripTrailingZeros();
            BigDecimal tempMaxAmount =
                    (SWCStringUtils.equals("1", type)) ? tempMaxData.getMin().stripTrailingZeros() :
                            tempMaxData.getSalaryCount().stripTrailingZeros();
            if (tempMinAmount.compareTo(tempMaxAmount) > 0) {
                //乱序调换,可能出现标准是逆向设置的可能
                tempMinAmount = tempMinAmount.add(tempMaxAmount);
                // Swaps the two bounds by addition and subtraction when the later rank holds the
                // smaller value; only the amounts swap, so any pair built below still names the
                // lower-index row first.
                tempMaxAmount = tempMinAmount.subtract(tempMaxAmount);
                tempMinAmount = tempMinAmount.subtract(tempMaxAmount);
            }
            //等于区间端点
            if (amount.compareTo(tempMinAmount) == 0 || amount.compareTo(tempMaxAmount) == 0) {
                //这里是将相同的数值给全部返回出来
                List<SalaryStdDataEntity> dataList = (SWCStringUtils.equals("1", type))? amountMap.get(amount.stripTrailingZeros()) :
                        salaryCountMap.get(amount.stripTrailingZeros());
                // An endpoint hit adds every row of exactly that value as (id, id) to the pairs
                // gathered so far and returns, so later intervals are not examined.
                for (SalaryStdDataEntity dataEntity : dataList) {
                    Long sameId = useRank ? rankEntityMap.get(dataEntity.getRankIdentity()).getId() :
                            gradeEntityMap.get(dataEntity.getGradeIdentity()).getId();
                    matchList.add(new Pair<>(sameId, sameId));
                }
                return matchList;
            }
            //所处区间有序
            if (amount.compareTo(tempMinAmount) > 0 && amount.compareTo(tempMaxAmount) < 0) {
                // The value lies strictly between the two bounds here.
                Long minId = useRank ? rankEntityMap.get(tempMinData.getRankIdentity()).getId() :
                        gradeEntityMap.get(tempMinData.getGradeIdentity()).getId();
                Long MaxId = useRank ? rankEntityMap.get(tempMaxData.getRankIdentity()).getId() :
                        gradeEntityMap.get(tempMaxData.getGradeIdentity()).getId();
                matchList.add(new Pair<>(minId, MaxId));
            }
        }
        return matchList;
    }

    /**
     * Per table, item and param, the param's allowed grade-rank pairs become grade and rank lists,
     * the table's rows are filtered to those ranks and regrouped, limits are applied and the
     * amount is matched with no coefficient. Results go into entries already in result; params
     * without an entry or without allowed pairs are left as they are.
     */
    public void matchGradeRankByAmount(List<SimpleMatchParam> params, Map<String, StdSimpleMatchResult> result, Set<Long> stdIds, Map<String, List<GradeRankKey>> stdGradeRankLimitMap) {
        Map<Long, DynamicObject> stdMap = salaryStdTabService.queryStdObj(stdIds);
        Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = getItemUseRankMap(params);
        // 按照标准表进行分组
        Map<Long, Map<Long, List<SimpleMatchParam>>> paramMap = groupSimpleParamsByStdIdAndItemId(params);
        for (Map.Entry<Long, Map<Long, List<SimpleMatchParam>>> stdItemParam : paramMap.entrySet()) {
            // 标准表id
            Long stdTableId = stdItemParam.getKey();
            Map<Long, List<SimpleMatchParam>> itemParamMap = stdItemParam.getValue();
            // A table is skipped when none of its params has allowed grade-rank pairs.
            if(itemParamMap.values().stream().flatMap(List::stream).noneMatch(single -> stdGradeRankLimitMap.containsKey(single.getUniqueCode()))){
                //配置属性上没有级别岗位数据,所以不需要进行匹配数据
                continue;
            }
            SalaryStandardEntryData salaryStandardEntryData = EntityConverter.fetchEntityFromModel(stdMap.get(stdTableId), false);
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            int amtPrecision = salaryStandardEntryData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();
            // As in the count-or-amount path, the param's item id is checked against item
            // identities.
            Set<Long> itemIdSet = itemEntities.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toSet());
            for (Map.Entry<Long, List<SimpleMatchParam>> itemParam : itemParamMap.entrySet()) {
                Long itemId = itemParam.getKey();
                if (!itemIdSet.contains(itemId)) {
                    // 过滤掉itemid不存在标准表中的数据
                    continue;
                }
                List<SimpleMatchParam> paramList = itemParam.getValue();
                for (SimpleMatchParam param : paramList) {
                    String uniqueCode = param.getUniqueCode();
                    StdSimpleMatchResult stdSimpleMatchResult = result.get(uniqueCode);
                    if (stdSimpleMatchResult == null) {
                        continue;
                    }
                    List<GradeRankKey> gradeRankInfo = stdGradeRankLimitMap.get(uniqueCode);
                    if(SWCListUtils.isEmpty(gradeRankInfo)){
                        continue;
                    }
                    // The sets remove grade and rank entities repeated across several allowed
                    // pairs.
                    Set<SalaryGradeEntity> gradeSet = gradeRankInfo.stream().map(GradeRankKey::getGradeEntity).collect(Collectors.toSet());
                    Set<SalaryRankEntity> rankSet = gradeRankInfo.stream().map(GradeRankKey::getRankEntity).collect(Collectors.toSet());
                    List<SalaryGradeEntity> gradeList = GradeRankHelper.sortGradeList(new ArrayList<>(gradeSet), 1);
                    List<SalaryRankEntity> rankList = GradeRankHelper.sortRankList(new ArrayList<>(rankSet), 1);
                    Set<Long> rankIdSet = rankList.stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toSet());
                    // 按照项目取
                    //  key 为gradeidentity 级别主键
                    List<SalaryStdDataEntity> stdDataList = SalaryStdDataHelper.getByRankIds(rankIdSet, salaryStandardEntryData.getStdDataEntities());
                    // Rows are refiltered and regrouped for each param, because
                    // removeNotInLimitData and the rank filter in matchByAmountOrSCount remove
                    // rows from these lists.
                    Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemDataMap = SalaryStdDataHelper.groupByItemGrade(stdDataList);
                    Map<Long, List<SalaryStdDataEntity>> stdDataOfItem = itemDataMap.get(itemId);
                    if (stdDataOfItem == null || stdDataOfItem.size() == 0) {
                        //itemId在级别表中不存在
                        continue;
                    }
                    //处理限制区域
                    Map<Long, List<Long>> gradeRankInfoLimit = assembleGradeRankLimitMap(gradeRankInfo);
                    // Limits map each grade id to the rank ids allowed under it, so a rank allowed
                    // in one grade is not allowed in another unless listed there too.
                    removeNotInLimitData(rankList,gradeList, stdDataOfItem, gradeRankInfoLimit);
                    if (stdDataOfItem.size() == 0) {
                        // 经过排查，当前itemid在级别和职等中没有可以参与匹配的数据
                        continue;
                    }
                    // 按金额匹配
                    BigDecimal amount = param.getAmount();
                    // 岗位列表的处理
                    Boolean useRankFlag = salaryItemUseRankFlag.get(stdTableId).get(itemId);
                    Map<Long, List<Pair<Long, Long>>> matchData = Maps.newLinkedHashMapWithExpectedSize(gradeSet.size());
                    List<Pair<Long, Long>> norankMatchData = Lists.newArrayListWithCapacity(gradeSet.size());
                    // Type "1" sends doSingleMatch down the amount branch with no coefficient, so
                    // the null coefficient map is never read; the amount must be non-null for
                    // getMatchData.
                    boolean match = doSingleMatch(useRankFlag, gradeList, rankList, null, null, amount,
                            null, "1", (LinkedHashMap<Long, List<Pair<Long, Long>>>) matchData,
                            stdDataOfItem, norankMatchData, amtPrecision);
                    if (!match) {
                        continue;
                    }
                    // Only one of the two position fields is set, chosen by the item's rank flag.
                    if (useRankFlag) {
                        stdSimpleMatchResult.setPositionInfo(matchData);
                    } else {
                        stdSimpleMatchResult.setPositionInfoOfNotUseRank(norankMatchData);
                    }
                }
            }
        }
    }


    /**
     * 组装级别与岗位的限制关系
     *
     * @param gradeRankInfo
     * @return key 级别 v 对应的职等
     */
    private Map<Long, List<Long>> assembleGradeRankLimitMap(List<GradeRankKey> gradeRankInfo) {
        // Grade id to the rank ids allowed under it, in input order; a repeated pair adds the rank
        // id twice.
        Map<Long, List<Long>> limitMap = Maps.newHashMapWithExpectedSize(gradeRankInfo.size());
        for (GradeRankKey gradeRankKey : gradeRankInfo) {
            Long gradeId = gradeRankKey.getGradeEntity().getId();
            Long rankId = gradeRankKey.getRankEntity().getId();
            List<Long> rankIdList = limitMap.computeIfAbsent(gradeId, single -> new ArrayList<>(10));
            rankIdList.add(rankId);
        }
        return limitMap;
    }

    /**
     * 根据标准id获取对比属性
     *
     * @param stdTableIdList 标准id列表
     * @return map的key为tabId， val为ContrastPropResult
     */
    public Map<Long, List<ContrastPropResult>> getContrastProp(List<Long> stdTableIdList) {
        // For each usable table, one result per configured contrast property, holding the distinct
        // values that property takes across the table's contrast rows. Tables with no properties
        // still get an empty list, and tables that are not usable get no entry.
        Map<Long, List<ContrastPropResult>> dataMap = Maps.newHashMapWithExpectedSize(stdTableIdList.size());
        Set<Long> usableStdIds = BaseDataHisHelper.getUsableId("hcdm_salarystandard", stdTableIdList);
        if (usableStdIds == null || usableStdIds.size() == 0) {
            return dataMap;
        }
        // The standard data entry is excluded from loading, since only contrast entries are read
        // here.
        Map<Long, DynamicObject> stdObjMap = this.queryStdObj(usableStdIds, "salarystddata_a");
        for (Map.Entry<Long, DynamicObject> entry : stdObjMap.entrySet()) {
            Long tabId = entry.getKey();
            DynamicObject tabObj = entry.getValue();
            SalaryStandardEntryData standardEntryData =
                    EntityConverter.fetchEntityFromModelWithEntryName(tabObj, "contrastps", "contrastsumdata");
            List<ContrastRowDataEntity> contrastRowEntities = standardEntryData.getContrastRowEntities();
            // 对比属性配置的相关数据
            List<ContrastPropEntity> contrastPropEntities = standardEntryData.getContrastPropEntities();
            ArrayList<ContrastPropResult> propResultList =
                    Lists.newArrayListWithExpectedSize(contrastPropEntities.size());
            // The list is put into the map before it is filled, so the entry exists even when no
            // property is configured.
            dataMap.put(tabId, propResultList);
            for (ContrastPropEntity propEntity : contrastPropEntities) {
                ContrastPropResult contrastPropResult = new ContrastPropResult(propEntity.getPropConfigEntity());
                // A set removes values repeated across rows, so the order of propValueList follows
                // set iteration and is not fixed.
                HashSet<Long> valueSet = Sets.newHashSetWithExpectedSize(contrastRowEntities.size());
                // 汇总各对比行中该属性的取值
                for (ContrastRowDataEntity contrastRowEntity : contrastRowEntities) {
                    // Row values are keyed by property config id; rows without values for this
                    // property contribute nothing.
                    Map<Long, List<Long>> stdPropValueMap = contrastRowEntity.getStdPropValueMap();
                    List<Long> propValues = stdPropValueMap.get(propEntity.getPropConfigId());
                    if (CollectionUtils.isNotEmpty(propValues)) {
                        valueSet.addAll(propValues);
                    }
                }
                contrastPropResult.setPropValueList(Lists.newArrayList(valueSet));
                propResultList.add(contrastPropResult);
            }

        }
        // Logs the whole result as JSON.
        log.info("contrastProps:{}", JSON.toJSONString(dataMap));
        return dataMap;
    }

    @Deprecated
    private void mergeData(Map<Long, List<ContrastPropResult>> dataMap, Map<Long, List<ContrastPropConfigEntity>> applyRangeContrastProps, Map<Long, List<ContrastPropConfigEntity>> contrastProps, Map<Long, List<ContrastDataEntity>> contrastDataList, Map<Long, List<ContrastDataEntity>> appliedRangeDataList) {
    }

    @Deprecated
    private void mergePropValue(Map<Long, List<ContrastPropResult>> dataMap, Map<Long, List<ContrastPropConfigEntity>> contrastProps, Map<Long, List<ContrastDataEntity>> contrastDataList, Set<Long> existPropConfigIdSet) {
    }

    /**
     * 移除标准表中不存在的薪酬项目对应的参数
     * @param params
     */
    public void removeIllegalItemId(List<? extends MatchBaseParam> params){
        // Loads and converts every table named by the params, then removes from the caller's list
        // each param whose table is missing, has no items, or lacks the param's item among its
        // salary item ids. The list must support iterator removal.
        Set<Long> stdIds = params.stream().map(MatchBaseParam::getStdTableId).collect(Collectors.toSet());
        Map<Long, DynamicObject> stdMap = salaryStdTabService.queryStdObj(stdIds);
        // No table found leaves params untouched. If only some tables are found, the params of
        // the missing tables are removed.
        if(stdMap==null || stdMap.size()==0){
            log.info("stdMap is empty,stdIds:{}",stdIds);
            return;
        }
        Map<Long,SalaryStandardEntryData> stdEntryDataMap = Maps.newHashMapWithExpectedSize(stdMap.size());
        for (Map.Entry<Long, DynamicObject> entry : stdMap.entrySet()) {
            Long stdTableId = entry.getKey();
            DynamicObject tabObj = entry.getValue();
            SalaryStandardEntryData salaryStandardEntryData = EntityConverter.fetchEntityFromModel(tabObj, false);
            stdEntryDataMap.put(stdTableId,salaryStandardEntryData);
        }
        Iterator<?> iterator = params.iterator();
        while (iterator.hasNext()){
            // The wildcard list is iterated without a type, so each element is cast back to the
            // base param type.
            MatchBaseParam param= (MatchBaseParam)iterator.next();
            Long stdTableId = param.getStdTableId();
            Long itemId = param.getItemId();
            SalaryStandardEntryData salaryStandardEntryData = stdEntryDataMap.get(stdTableId);
            if(salaryStandardEntryData == null){
                iterator.remove();
                continue;
            }
            List<SalaryStdItemEntity> itemEntities = salaryStandardEntryData.getItemEntities();
            if(SWCListUtils.isEmpty(itemEntities)){
                iterator.remove();
                continue;
            }
            // The check uses salary item ids, while the matching paths later key data by item
            // identity.
            Set<Long> itemSet = itemEntities.stream().map(SalaryStdItemEntity::getSalaryItemId).collect(Collectors.toSet());
            if(!itemSet.contains(itemId)){
                iterator.remove();
            }
        }

    }

    /**
     * 1.校验必要条件是否在
     * 2.校验 unionId 的唯一性
     *
     * @param paramsList
     * @return
     */
    private List<StdAmountQueryParam> checkParamList(List<StdAmountQueryParam> paramsList, List<StdAmountQueryParam> allFailResultDataList) {
        // Splits params into passing and failing ones, appends the failures to the caller's list
        // and returns the passers.
        Map<String, List<StdAmountQueryParam>> checkResultMap = checkMustField(paramsList);
        List<StdAmountQueryParam> passCheckDataList = checkResultMap.get(PASS_DATA);
        List<StdAmountQueryParam> checkMustFailAdjInfoList = checkResultMap.get(FAIL_DATA);
        //所有失败列表
        allFailResultDataList.addAll(checkMustFailAdjInfoList);
        return passCheckDataList;
    }

    /**
     * 校验必要字段
     *
     * @param paramsList
     * @return
     */
    private Map<String, List<StdAmountQueryParam>> checkMustField(List<StdAmountQueryParam> paramsList) {
        // A param fails when table, item, grade or union id is null, or when its union id was
        // already seen. Example: union ids A, B, A give passes for the first A and for B and a
        // failure for the second A.
        Map<String, List<StdAmountQueryParam>> checkResultMap = new HashMap<>(16);
        List<StdAmountQueryParam> passCheckDataList = new ArrayList<>(10);
        List<StdAmountQueryParam> checkMustFailAdjInfoList = new ArrayList<>(10);
        Set<String> unionIds = new HashSet<>(16);
        for (StdAmountQueryParam params : paramsList) {
            if (params.getStdTabId() == null ||
                    params.getItemId() == null ||
                    params.getGradeId() == null ||
                    params.getUnionId() == null) {
                //必填条件不满足则不参与运算
                checkMustFailAdjInfoList.add(params);
                continue;
            }
            String unionId = params.getUnionId();
            // Set.add returns false for a repeat, so only the first param with a given union id
            // passes.
            if (!unionIds.add(unionId)) {
                checkMustFailAdjInfoList.add(params);
                continue;
            }
            passCheckDataList.add(params);
        }
        checkResultMap.put(PASS_DATA, passCheckDataList);
        checkResultMap.put(FAIL_DATA, checkMustFailAdjInfoList);
        return checkResultMap;
    }

    // endregion
    // region api接口

    /**
     * 薪酬标准值和薪酬笔数查询
     *
     * @return
     */
    public List<StdAmountAndSalaryCountQueryResult> queryAmountAndSalaryCount(List<StdAmountQueryParam> params) {

        // Returns one result per param that passes every check; params failing the required-field
        // check and those skipped below produce nothing, so callers match results by union id.
        // Amount fields are filled for every table type, salary counts only for tables of the
        // salary-count type.
        if (params == null || params.isEmpty()) {
            return new ArrayList<>();
        }
        //进行必填删选
        List<StdAmountQueryParam> allFailResultDataList = new ArrayList<>(10);
        List<StdAmountQueryParam> passCheckDataList = checkParamList(params, allFailResultDataList);

        List<StdAmountAndSalaryCountQueryResult> queryResults = Lists.newArrayListWithExpectedSize(passCheckDataList.size());

        // Item existence is checked against the standard item entity by id, separately from the
        // table's own item entries.
        Set<Long> itemIds =
                passCheckDataList.stream().map(StdAmountQueryParam::getItemId).collect(Collectors.toCollection(() -> new HashSet<>(16)));
        SWCDataServiceHelper itemHelper = new SWCDataServiceHelper("hsbs_standarditem");
        QFilter itemFilter = new QFilter("id", "in", itemIds);
        DynamicObject[] itemDys = itemHelper.loadDynamicObjectArray(itemFilter.toArray());
        //查询到的项目id
        Set<Long> existItemIds =
                Arrays.stream(itemDys).map(itemDy -> itemDy.getLong("id")).collect(Collectors.toCollection(() -> new HashSet<>(16)));
        //提前分组，减少循环中分组开销
        Map<Long, List<StdAmountQueryParam>> paramMap =
                passCheckDataList.stream().collect(Collectors.groupingBy(StdAmountQueryParam::getStdTabId));
        // Collected from passing params; a param without a coefficient id contributes null to the
        // set.
        Set<Long> coefficientIds =
                passCheckDataList.stream().map(StdAmountQueryParam::getCoefficientVid).collect(Collectors.toCollection(() -> new HashSet<>(16)));
        // Only tables matching the status and enable filter load; params of other tables produce
        // no results.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        QFilter filter = new QFilter("id", "in", paramMap.keySet());
        filter.and("status", "=", "C");
        filter.and("enable", "=", "1");
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(filter.toArray());
        // A repeated id keeps the later object.
        Map<Long, DynamicObject> stdMap =
                Arrays.stream(dynamicObjects).collect(Collectors.toMap(object -> object.getLong("id"), Function.identity(), (o1, o2) -> o2));
        Map<Long, BigDecimal> coefficientIdAndValue = coefficientService.queryCoefficientValueByIds(coefficientIds);
        for (Map.Entry<Long, List<StdAmountQueryParam>> entry : paramMap.entrySet()) {
            Long tabId = entry.getKey();
            List<StdAmountQueryParam> paramOfTab = entry.getValue();
            DynamicObject tabObj = stdMap.get(tabId);
            //tabId为0时不返回结果
            if (tabId > 0 && tabObj != null) {
                SalaryStandardEntryData standardEntryData = EntityConverter.fetchEntityFromModel(tabObj, false);
                // key为薪酬项目id
                Map<Long, SalaryStdItemEntity> itemMap = SalaryStdItemHelper.groupBySalaryItemId(standardEntryData.getItemEntities());
                // key为级别表主键
                Map<Long, SalaryGradeEntity> gradeIdMap = GradeRankHelper.groupByGradeId(standardEntryData.getGradeEntities());
                // key为职等表主键
                List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(standardEntryData.getRankEntities());
                Map<Long, SalaryRankEntity> rankIdMap = GradeRankHelper.groupByRankId(standardRanks);
                // 只取标准职等对应的标准数据
                List<SalaryStdDataEntity> standardStdDataList = SalaryStdDataHelper.getByRankIds(GradeRankHelper.getRankIdSet(standardRanks)
                        , standardEntryData.getStdDataEntities());
                // key为职等标识
                Map<Long, SalaryRankEntity> rankIdentityMap = GradeRankHelper.groupByRankIdentity(standardRanks);
                Map<Long, Map<Long, List<SalaryStdDataEntity>>> gradeItemDataMap = SalaryStdDataHelper.groupByGradeItem(standardStdDataList);
                // The base entity is read for every result; the assert only fires when assertions
                // are enabled.
                SalaryStandardBaseEntity stdBaseEntity = standardEntryData.getStdBaseEntity();
                assert stdBaseEntity != null;
                // Salary counts are reported only for salary-count tables, though amount fields
                // are filled for every table.
                boolean isSalaryCount = SalaryStandardTypeEnum.SALARYCOUNT.equals(stdBaseEntity.getType());

                for (StdAmountQueryParam stdAmountQueryParam : paramOfTab) {
                    StdAmountAndSalaryCountQueryResult result = new StdAmountAndSalaryCountQueryResult();
                    Long coefficientVid = stdAmountQueryParam.getCoefficientVid();
                    BigDecimal coefficientValue = null;
                    if (coefficientVid != null) {
                        coefficientValue = coefficientIdAndValue.get(coefficientVid);
                    }
                    // Coefficients multiply without rounding here, unlike the matching path:
                    // coefficient 1.5 and min 2000 give 3000.0.
                    boolean isNeedMultiply = coefficientValue != null;
                    result.setUnionId(stdAmountQueryParam.getUnionId());
                    result.setCurrency(stdBaseEntity.getCurrencyId());
                    result.setUnit(stdBaseEntity.getMonetaryUnit());
                    result.setCountry(stdBaseEntity.getCountryId());
                    result.setFrequency(stdBaseEntity.getFrequencyId());
                    Long itemId = stdAmountQueryParam.getItemId();
                    // Fields already set on the result are discarded when this check fails, since
                    // the result is only added at the end.
                    if (!existItemIds.contains(itemId)) {
                        logger.info("itemId not audit or enable");
                        continue; // 查不到对应的项目，记录日志后跳过
                    }
                    SalaryStdItemEntity salaryStdItemEntity = itemMap.get(itemId);
                    if (salaryStdItemEntity == null) {
                        logger.info("itemId not exist in table");
                        continue; // 找不到对应的项目，记录日志后跳过
                    }
                    // An item whose rank flag is 1 needs a rank id; other items can be queried by
                    // grade alone.
                    if (salaryStdItemEntity.getItemIsUseSalaryRank() == 1 && stdAmountQueryParam.getRankId() == null) {
                        logger.info("ItemIsUseSalaryCount but rankId is null");
                        continue; // 项目使用职等但未传岗位，跳过
                    }
                    SalaryGradeEntity gradeEntity = gradeIdMap.get(stdAmountQueryParam.getGradeId());
                    if (gradeEntity == null) {
                        logger.info("gradeId not exist in table");
                        continue;  // 找不到对应的级别数据，记录日志后跳过
                    }
                    // 找当前级别的所有区间数据
                    Map<Long, List<SalaryStdDataEntity>> stdDataOfGrade = gradeItemDataMap.get(gradeEntity.getGradeIdentity());
                    if (MapUtils.isEmpty(stdDataOfGrade)) {
                        logger.info("current grade not set amount");
                        continue;
                    }
                    // 找当前级别下对应项目的区间数据
                    List<SalaryStdDataEntity> stdDataEntities = stdDataOfGrade.get(salaryStdItemEntity.getItemIdentity());
                    if (CollectionUtils.isEmpty(stdDataEntities)) {
                        logger.info("current item not set amount");
                        continue;
                    }
                    // 根据岗位顺序对区间数据排序，小的在前，然后拿最小值和最大值
                    SalaryStdDataHelper.sortByRankIndex(stdDataEntities, rankIdentityMap);
                    // The list is non-empty here, so first and last exist; after the rank sort
                    // they belong to the lowest and highest ranks.
                    SalaryStdDataEntity minData = stdDataEntities.get(0);
                    SalaryStdDataEntity maxData = stdDataEntities.get(stdDataEntities.size() - 1);
                    // 计算金额和比较笔数中位数
                    BigDecimal middleAmountVal = SalaryStdDataHelper.getMiddleValueByStandardRankData(stdDataEntities, true);
                    // Middle values are taken from the unscaled rows and scaled afterwards with
                    // the same coefficient as the bounds.
                    BigDecimal middleSalaryCountVal = SalaryStdDataHelper.getMiddleValueByStandardRankData(stdDataEntities, false);
                    BigDecimal minDataMin = minData.getMin();
                    BigDecimal maxDataMin = maxData.getMin();
                    BigDecimal minDataSalaryCount = minData.getSalaryCount();
                    BigDecimal maxDataSalaryCount = maxData.getSalaryCount();
                    if (isNeedMultiply) {
                        if (minDataMin != null) {
                            minDataMin = coefficientValue.multiply(minDataMin);
                        }
                        if (maxDataMin != null) {
                            maxDataMin = coefficientValue.multiply(maxDataMin);
                        }
                        if (minDataSalaryCount != null) {
                            minDataSalaryCount = coefficientValue.multiply(minDataSalaryCount);
                        }
                        if (maxDataSalaryCount != null) {
                            maxDataSalaryCount = coefficientValue.multiply(maxDataSalaryCount);
                        }
                        if (middleSalaryCountVal != null) {
                            middleSalaryCountVal = coefficientValue.multiply(middleSalaryCountVal);
                        }
                        if (middleAmountVal != null) {
                            middleAmountVal = coefficientValue.multiply(middleAmountVal);
                        }
                    }
                    // Grade bounds come from the min field of the first and last rank rows, e.g.
                    // mins 1000 and 1500 give 1000 and 1500.
                    result.setGradeMinAmount(minDataMin);
                    result.setGradeMaxAmount(maxDataMin);
                    result.setGradeMiddleAmount(middleAmountVal);

                    if (isSalaryCount) {
                        result.setGradeMinCount(minDataSalaryCount);
                        result.setGradeMaxCount(maxDataSalaryCount);
                        result.setGradeMiddleCount(middleSalaryCountVal);
                    }

                    // 如果传过来的有岗位，则继续找金额
                    BigDecimal amount = null;
                    BigDecimal salaryCount = null;
                    Long rankId = stdAmountQueryParam.getRankId();
                    // A rank id of 0 is treated like no rank.
                    if (rankId != null && rankId != 0) { // 有岗位数据(金额， 笔数)都取岗位对应的数据
                        SalaryRankEntity rankEntity = rankIdMap.get(rankId);
                        if (rankEntity == null) {
                            logger.info("rankId not exist in table");
                            continue;
                        }
                        for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
                            if (stdDataEntity.getRankIdentity().equals(rankEntity.getRankIdentity())) {
                                amount = stdDataEntity.getMin();
                                salaryCount = stdDataEntity.getSalaryCount();
                                break;
                            }
                        }
                    } else {
                        // 无岗位数据时取该级别下的第一条数据
                        for (SalaryStdDataEntity stdDataEntity : stdDataEntities) {
                            // The grade check picks the first row in rank order carrying this
                            // grade's identity, which is the lowest-index rank's row.
                            if (stdDataEntity.getGradeIdentity().equals(gradeEntity.getGradeIdentity())) {
                                amount = stdDataEntity.getMin();
                                salaryCount = stdDataEntity.getSalaryCount();
                                break;
                            }
                        }
                    }
                    if (isNeedMultiply && amount != null) {
                        amount = coefficientValue.multiply(amount);
                    }
                    result.setAmount(amount);
                    if (isSalaryCount) {
                        if (isNeedMultiply && salaryCount != null) {
                            salaryCount = coefficientValue.multiply(salaryCount);
                        }
                        result.setSalaryCount(salaryCount);
                    }
                    // Reached only when no continue fired above.
                    queryResults.add(result);
                }
            }
        }
        return queryResults;
    }

    /**
     * 获取超出范围的类型
     *
     * @param params 标准表、项目、unionId、人员范围、金额/薪酬笔数是必填的，系数可不传
     * @return List<StdOverStandardQueryResult>
     */
    public List<StdOverStandardQueryResult> getOverStandardType(List<StdOverStandardQueryParam> params) {
        // Returns, per valid param, whether its amount or salary count lies within, below or above
        // the standard range of its person range. Invalid params are removed from the caller's
        // list first; params whose table, item, item data or grades are missing produce no result,
        // so results are matched by union id.
        long beginTime = TimeServiceHelper.now().getTime();
        ArrayList<StdOverStandardQueryResult> resultList = Lists.newArrayListWithExpectedSize(params.size());
        HashSet<Long> coefficientIdSet = Sets.newHashSet();
        // key inputTabId  key intputItemId
        Map<Long, Map<Long, List<StdOverStandardQueryParam>>> tabIdItemIdToParamMap = Maps.newHashMap();
        // 先预处理一下 过滤掉不必要的字段
        for (Iterator<StdOverStandardQueryParam> iterator = params.iterator(); iterator.hasNext(); ) {
            // A param needs positive table and item ids, a union id, a non-empty person range and
            // an amount or salary count; others are removed in place, so params.size() in the
            // final log counts only the kept ones.
            StdOverStandardQueryParam param = iterator.next();
            // 不满足条件的字段 直接过滤掉
            if (param.getTabId() <= 0 ||
                    param.getItemId() <= 0 ||
                    param.getUnionId() == null ||
                    MapUtils.isEmpty(param.getPersonRange()) ||
                    (param.getAmount() == null && param.getSalaryCount() == null)) {
                iterator.remove();
                continue;
            }
            Map<Long, List<StdOverStandardQueryParam>> stdOverStandardQueryParams =
                    tabIdItemIdToParamMap.computeIfAbsent(param.getTabId(), o1 -> Maps.newHashMap());

            List<StdOverStandardQueryParam> paramsOfItem =
                    stdOverStandardQueryParams.computeIfAbsent(param.getItemId(), o1 -> Lists.newArrayList());
            paramsOfItem.add(param);

            // Only positive coefficient ids are collected and queried.
            if (param.getCoefficientId() != null && param.getCoefficientId() > 0L) {
                coefficientIdSet.add(param.getCoefficientId());
            }
        }
        if (tabIdItemIdToParamMap.isEmpty()) {
            return resultList;
        }
        // 根据inputId去查询标准表
        Map<Long, DynamicObject> stdObjMap = salaryStdTabService
                .queryStdObjWithIgnore(tabIdItemIdToParamMap.keySet(), "contrastsumdata");
        // Coefficient values are fetched once for all tables and looked up per param below.
        Map<Long, BigDecimal> coefficientValueMap = coefficientService.queryCoefficientValueByIds(coefficientIdSet);
        // 每个标准表的处理
        log.info("getOverStandardType_cost afterqueryStdObj costtime {}", TimeServiceHelper.now().getTime() - beginTime);
        for (Map.Entry<Long, Map<Long, List<StdOverStandardQueryParam>>> entry : tabIdItemIdToParamMap.entrySet()) {
            Long tabId = entry.getKey();
            Map<Long, List<StdOverStandardQueryParam>> tabParams = entry.getValue();
            DynamicObject tabObj = stdObjMap.get(tabId);
            // Tables that failed to load are skipped with all their params.
            if (tabObj == null) {
                continue;
            }
            long oneTableBeginTime = TimeServiceHelper.now().getTime();
            SalaryStandardEntryData salaryStandardEntryData = EntityConverter.fetchEntityFromModelWithEntryName(tabObj,
                    "salarystditem", "salarygrade", "salaryrank", "salarystddata_a");
            // Precision applied when coefficients scale row amounts.
            int amtPrecision = salaryStandardEntryData.getStdBaseEntity().getCurrencyEntity().getAmtPrecision();
            List<SalaryGradeEntity> gradeEntities = salaryStandardEntryData.getGradeEntities();
            // 项目处理
            List<SalaryStdItemEntity> itemEntities = SalaryStdItemHelper.fetchStandardItem(salaryStandardEntryData.getItemEntities());
            // Only standard ranks are used, and rows are cut to their identities below.
            List<SalaryRankEntity> rankEntities = GradeRankHelper.fetchStandardRank(salaryStandardEntryData.getRankEntities());
            Map<Long, SalaryStdItemEntity> standardItemIdToEntryMap = SalaryStdItemHelper.groupBySalaryItemId(itemEntities);
            Map<Long, SalaryGradeEntity> gradeIdToEntryMap = GradeRankHelper.groupByGradeId(gradeEntities);
            // Index maps in both keyings: the identity-keyed ones serve data rows, the id-keyed
            // ones serve the person range, which names grades and ranks by id.
            Map<Long, Integer> gradeIdentityIndexMap = GradeRankHelper.groupGradeIdToIndex(gradeEntities, true);
            Map<Long, Integer> gradeIdIndexMap = GradeRankHelper.groupGradeIdToIndex(gradeEntities, false);
            Map<Long, SalaryRankEntity> rankIdToEntryMap = GradeRankHelper.groupByRankId(rankEntities);
            Map<Long, Integer> rankIdentityIndexMap = GradeRankHelper.groupRankIdToIndex(rankEntities, true);
            List<SalaryStdDataEntity> stdDataEntities = SalaryStdDataHelper
                    .getByRankIds(rankIdentityIndexMap.keySet(), salaryStandardEntryData.getStdDataEntities());
            Map<Long, Integer> rankIdIndexMap = GradeRankHelper.groupRankIdToIndex(rankEntities, false);
            Map<Long, SalaryRankEntity> rankIdentityToEntryMap = GradeRankHelper.groupByRankIdentity(rankEntities);
            // Rows are restricted to standard items and grouped by item identity; an item with no
            // rows skips all its params.
            Map<Long, List<SalaryStdDataEntity>> itemIdentityToDataMap =
                    SalaryStdDataHelper.groupByItem(SalaryStdDataHelper.filterByItem(stdDataEntities, itemEntities));
            // 是否使用岗位
            boolean isUseSalaryRank = salaryStandardEntryData.getStdBaseEntity().getIsUseSalaryRank() == 1;
            // The first standard rank is handed to splitToMultiInterval; the table needs at least
            // one standard rank for this get.
            SalaryRankEntity systemSetRank = rankEntities.get(0);
            log.info("getOverStandardType_cost afteroneTablePrepared costtime {}", TimeServiceHelper.now().getTime() - oneTableBeginTime);
            for (Map.Entry<Long, List<StdOverStandardQueryParam>> itemParamsEntry : tabParams.entrySet()) {
                long oneParamBeginTime = TimeServiceHelper.now().getTime();
                Long standardItemId = itemParamsEntry.getKey();
                List<StdOverStandardQueryParam> itemParams = itemParamsEntry.getValue();
                SalaryStdItemEntity itemEntity = standardItemIdToEntryMap.get(standardItemId);
                // 找不到项目则跳过处理
                if (itemEntity != null) {
                    List<SalaryStdDataEntity> oneItemDataList = itemIdentityToDataMap.get(itemEntity.getItemIdentity());
                    if (CollectionUtils.isEmpty(oneItemDataList)) {
                        continue;
                    }
                    for (StdOverStandardQueryParam param : itemParams) {
                        // Every grade in the person range must be a grade of the table; ranks are
                        // not checked.
                        boolean rangeInTab = checkPersonRangeInTab(param.getPersonRange(), gradeIdToEntryMap, rankIdToEntryMap);
                        if (!rangeInTab) {
                            continue;
                        }
                        // Each param gets its own scaled clones, so the sort below and the scaling
                        // do not leak into the shared item rows.
                        List<SalaryStdDataEntity> oneItemDataListOfCurParam =
                                transferByCoeficientOrExchageRate(coefficientValueMap.get(param.getCoefficientId()), oneItemDataList, amtPrecision);
                        SalaryStdDataHelper.sortByRankIndex(oneItemDataListOfCurParam, rankIdentityToEntryMap);
                        Map<Long, List<Long>> personRange = param.getPersonRange();
                        // With an amount set, amounts are compared; otherwise salary counts.
                        boolean withAmount = param.getAmount() != null;
                        List<Pair<GradeRankKey, GradeRankKey>> splitRanges =
                                GradeRankHelper.splitToMultiInterval(personRange, gradeIdToEntryMap, rankIdToEntryMap,
                                        gradeIdIndexMap, rankIdIndexMap, systemSetRank);
                        // Only the first bounds seen decide below or above when the value lies
                        // outside every interval.
                        BigDecimal minOffirstRange = null;
                        BigDecimal maxOffirstRange = null;
                        boolean belongInterval = false;
                        OverStandardTypeEnum overStandardTypeEnum = OverStandardTypeEnum.WITHIN_LIMIT;
                        StdOverStandardQueryResult queryResult = new StdOverStandardQueryResult();
                        // The result is added before its fields are set and is filled at the end
                        // of this iteration.
                        resultList.add(queryResult);
                        BigDecimal paramValue =
                                withAmount ? param.getAmount() : param.getSalaryCount();
                        for (Pair<GradeRankKey, GradeRankKey> oneRange : splitRanges) {
                            Pair<BigDecimal, BigDecimal> intervalVal =
                                    ContrastDataHelper.getMinMaxValueByInterval(oneRange.getKey(), oneRange.getValue(),
                                            oneItemDataListOfCurParam, gradeIdentityIndexMap, rankIdentityIndexMap, withAmount);
                            BigDecimal rangeMin = intervalVal.getKey();
                            BigDecimal rangeMax = intervalVal.getValue();
                            // Bounds are inclusive on both sides.
                            if (paramValue.compareTo(rangeMin) >= 0 && paramValue.compareTo(rangeMax) <= 0) {
                                belongInterval = true;
                            }
                            // Both take the first non-null bound seen across intervals. Example:
                            // intervals 1000 to 2000 and 3000 to 4000 with value 2500 fit neither;
                            // 2500 is not below 1000 but is above 2000, so the result is
                            // UPPER_LIMIT, while 500 gives BELOW_LIMIT.
                            if (minOffirstRange == null) {
                                minOffirstRange = rangeMin;
                            }
                            if (maxOffirstRange == null) {
                                maxOffirstRange = rangeMax;
                            }
                        }
                        // When no interval contains the value and neither bound applies, the type
                        // stays WITHIN_LIMIT.
                        if (!belongInterval) {
                            // 不在区间内 低于最小值 或 超过最大值
                            if (minOffirstRange != null && paramValue.compareTo(minOffirstRange) < 0) {
                                overStandardTypeEnum = OverStandardTypeEnum.BELOW_LIMIT;
                            } else if (maxOffirstRange != null && paramValue.compareTo(maxOffirstRange) > 0) {
                                overStandardTypeEnum = OverStandardTypeEnum.UPPER_LIMIT;
                            }
                        }
                        queryResult.setOverStandardTypeEnum(overStandardTypeEnum);
                        queryResult.setUnionId(param.getUnionId());
                        log.info("getOverStandardType minOffirstRange ={} ,maxOffirstRange ={} , overStandardType = {}",
                                minOffirstRange, maxOffirstRange, overStandardTypeEnum.getCode());
                    }
                }
                log.info("getOverStandardType_cost oneParamHandled costtime {}", TimeServiceHelper.now().getTime() - oneParamBeginTime);
            }
        }
        log.info("getOverStandardType costtime {} , param size = {}", TimeServiceHelper.now().getTime() - beginTime, params.size());
        return resultList;
    }

    /**
     * Only grade ids are checked against the table, since not every grade carries every rank; an
     * empty range counts as in the table.
     */
    private boolean checkPersonRangeInTab(Map<Long, List<Long>> personRange,
                                          Map<Long, SalaryGradeEntity> gradeIdToEntryMap,
                                          Map<Long, SalaryRankEntity> rankIdToEntryMap) {
        // 只需要判断级别是否存在即可，职等未必每个级别都有
        if (MapUtils.isNotEmpty(personRange)) {
            for (Long gradeId : personRange.keySet()) {
                if (!gradeIdToEntryMap.containsKey(gradeId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies identity-to-index entries into rankSeqMap, skipping null keys or values; both must be
     * numeric text, since parseLong and parseInt throw NumberFormatException otherwise. Example:
     * key "1648" with value "3" becomes 1648 mapped to 3.
     */
    public void parseJsonToMap(JSONObject rankMap, Map<Long, Integer> rankSeqMap) {
        if (rankMap == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : rankMap.entrySet()) {
            String identity = entry.getKey();
            Object index = entry.getValue();
            if (identity != null && index != null) {
                rankSeqMap.put(Long.parseLong(identity), Integer.parseInt(index.toString()));
            }
        }
    }

    /**
     * toPlainString keeps the stored text free of exponent form: a value held as 1E+3 is written
     * as "1000". Null values add no key.
     */
    public void putValueToMap(Map<String, String> valueMap, String key, BigDecimal value) {
        if (value != null) {
            valueMap.put(key, value.toPlainString());
        }
    }

    /**
     *
     * 格式:
     * {"grade":{"gradeIdentity":"gradeIndex"...},
     * "rank":{"rankIdentity":"rankIndex"...}}
     * gradeIdntity : 级别主键
     * gradeIndex :级别index
     * rankIdentity: 岗位主键
     * rankIndex: 岗位index
     * 如 {"grade":{"1648433696974607360":"3","1648433698652328960":"2","1648433702006689792":"1"},
     * "rank":{"1648433632747954176":"1","1648433636693287936":"2","1648433638619573248":"3",
     * "2363506":"2363506"}}
     * @param gradeRankSeqMapStr
     */
    public Map<String,Map<Long,Integer>> parseGradeRankSeqMap(String gradeRankSeqMapStr){
        // Returns a map with "grade" and "rank" entries, each identity to index; empty text, or
        // text parsing to null, gives an empty map without those keys. Missing "grade" or "rank"
        // objects still produce empty inner maps.
        Map<String,Map<Long,Integer>> gradeRankSeqMap = new HashMap<>(2);
        // Parsing happens before the emptiness check below.
        JSONObject jsonObject = JSON.parseObject(gradeRankSeqMapStr);
        if(StringUtils.isEmpty(gradeRankSeqMapStr) || jsonObject == null){
            // 字符串可能为空，此时返回空结果
            return gradeRankSeqMap;
        }
        JSONObject gradeMap = jsonObject.getJSONObject("grade");
        JSONObject rankMap = jsonObject.getJSONObject("rank");
        Map<Long, Integer> gradeSeqMap = new HashMap<>(16);
        Map<Long, Integer> rankSeqMap = new HashMap<>(16);
        parseJsonToMap(gradeMap, gradeSeqMap);
        parseJsonToMap(rankMap, rankSeqMap);
        gradeRankSeqMap.put("grade", gradeSeqMap);
        gradeRankSeqMap.put("rank", rankSeqMap);
        return gradeRankSeqMap;
    }

    /**
     * 将{"grade":{"gradeIdentity":"gradeIndex"...},
     * "rank":{"rankIdentity":"rankIndex"...}}的Map转换成
     * {"grade":{"gradeIndex":"gradeIdntity"...},
     * "rank":{"rankIndex":"rankIdentity"...}}的格式，方面之后的解析
     *
     * @param gradeRankSeqMap
     */
    public Map<String,Map<Integer,Long>> reverseGradeRankSeqMap(Map<String,Map<Long,Integer>> gradeRankSeqMap){
        // Inverts both maps so a sequence number leads to its identity. Example: {100: 1, 200: 2}
        // becomes {1: 100, 2: 200}. If either map is missing, the result is empty and has no
        // "grade" or "rank" key.
        Map<String,Map<Integer,Long>> result = new HashMap<>(2);
        Map<Long, Integer> gradeSeqMap = gradeRankSeqMap.get("grade");
        Map<Long, Integer> rankSeqMap = gradeRankSeqMap.get("rank");
        if(gradeSeqMap==null || rankSeqMap == null){
            return result;
        }
        // 序号重复时保留第一个
        Map<Integer, Long> gradeSeqMapNew = gradeSeqMap.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey, (v1, v2) -> v1, () -> new HashMap<>(16)));
        Map<Integer, Long> rankSeqMapNew = rankSeqMap.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey, (v1, v2) -> v1, () -> new HashMap<>(16)));
        result.put("grade",gradeSeqMapNew);
        result.put("rank",rankSeqMapNew);
        return result;
    }

    /**
     * 根据entity的值按项目转换成分录的字符串存储
     * key 为级别序号&职等序号
     * v 为金额类
     * 格式：
     * {"1&1":{"n":"1.01","d":"1.06","m":"2.12","s":"1"},
     * "2&1":{"n":"2.11","d":"2.66","m":"4.22","s":"2"}}
     * 其中 2&1 中2 为gradeSeq,1为rankSeq
     * n为最小值,d为中位数,m为最大值,s为薪酬笔数
     *
     * @param dataList
     * @param gradeRankSeqMap
     */
    public LinkedHashMap<Long, String> getItemLevelStdDataStr(List<SalaryStdDataEntity> dataList,
                                                 Map<String, Map<Long, Integer>> gradeRankSeqMap) {
        // Rows are grouped by item identity in first-seen order, and each item's rows become one
        // JSON string; with a missing or empty grade or rank map the result is empty whatever the
        // data.
        LinkedHashMap<Long, String> result = new LinkedHashMap<>(16);
        // 数据先按项目分组，再进行具体操作
        Map<Long, List<SalaryStdDataEntity>> groupData = Maps.newLinkedHashMapWithExpectedSize(50);
        for (SalaryStdDataEntity data : dataList) {
            List<SalaryStdDataEntity> stdDataEntities = groupData.computeIfAbsent(data.getItemIdentity(), codeMap -> new ArrayList<>(16));
            stdDataEntities.add(data);
        }
        Map<Long, Integer> gradeIdAndSeq = gradeRankSeqMap.get("grade");
        Map<Long, Integer> rankIdAndSeq = gradeRankSeqMap.get("rank");
        if(gradeIdAndSeq == null || gradeIdAndSeq.isEmpty() || rankIdAndSeq == null || rankIdAndSeq.isEmpty()){
            return result;
        }
        for (Map.Entry<Long, List<SalaryStdDataEntity>> entry : groupData.entrySet()) {
            Long itemIdentityId = entry.getKey();
            // 单个项目下的数据进行map的可读数据拼接
            result.put(itemIdentityId,getOneItemStdDataStr(entry.getValue(),gradeIdAndSeq,rankIdAndSeq));
        }
        return result;
    }

    /**
     * 将单个项目的标准数据拼接为json字符串
     * @param stdDataEntities
     * @param gradeIdAndSeq
     * @param rankIdAndSeq
     * @return
     */
    public String getOneItemStdDataStr(List<SalaryStdDataEntity> stdDataEntities,
                                       Map<Long, Integer> gradeIdAndSeq,
                                       Map<Long, Integer> rankIdAndSeq) {
        // Each row becomes an entry under "gradeSeq&rankSeq", e.g. grade sequence 2 and rank
        // sequence 1 give "2&1". Rows whose grade or rank has no sequence, or whose four values
        // are all null, are dropped; a later row with the same key replaces an earlier one. Key
        // order in the JSON follows HashMap iteration.
        Map<String, Map<String, String>> stdDataMap = new HashMap<>();
        for (SalaryStdDataEntity entity : stdDataEntities) {
            Integer rankSeq = rankIdAndSeq.get(entity.getRankIdentity());
            Integer gradeSeq = gradeIdAndSeq.get(entity.getGradeIdentity());

            if (rankSeq != null && gradeSeq != null) {
                String key = gradeSeq + String.valueOf('&') + rankSeq;
                Map<String, String> valueMap = new HashMap<>(4);
                putValueToMap(valueMap, "s", entity.getSalaryCount());
                putValueToMap(valueMap, "n", entity.getMin());
                putValueToMap(valueMap, "d", entity.getMiddle());
                putValueToMap(valueMap, "m", entity.getMax());
                if (!valueMap.isEmpty()) {
                    stdDataMap.put(key, valueMap);
                }
            }
        }
        return JSON.toJSONString(stdDataMap);
    }

    /**
     * 解析分录中存储的标准数据
     * key 为 级别序号&职等序号
     * 格式 stdData， {"1&1":{"n":"1.01","d":"1.06","m":"2.12","s":"1"}}
     * @param stdId
     * @param itemIdentity
     * @param stdData
     * @param gradeRankSeqMapStr
     * @return
     */
    public List<SalaryStdDataEntity> parseStdDataToEntity(Long stdId, Long itemIdentity,
                                                String stdData, String gradeRankSeqMapStr) {
        // Parses the sequence text and the data, then stamps every entity with the standard id and
        // item identity, which the JSON does not carry.
        List<SalaryStdDataEntity> stdDataEntities = parseStdDataToEntity(stdData, gradeRankSeqMapStr);
        stdDataEntities.forEach(stdDataEntity ->{
            stdDataEntity.setSalaryStandardId(stdId);
            stdDataEntity.setItemIdentity(itemIdentity);
        });
        return stdDataEntities;
    }

    /**
     * 解析分录中存储的标准数据
     * key 为 级别序号&职等序号
     * 格式 stdData， {"1&1":{"n":"1.01","d":"1.06","m":"2.12","s":"1"}}
     * @param stdId
     * @param itemIdentity
     * @param stdData
     * @param reverseGradeRankSeqMap
     * @return
     */
    public List<SalaryStdDataEntity> parseStdDataToEntity(Long stdId, Long itemIdentity, String stdData, Map<String,Map<Integer,Long>> reverseGradeRankSeqMap){
        // Same as the text overload but takes an already reversed sequence map, so a caller
        // converting many items can parse it once.
        List<SalaryStdDataEntity> stdDataEntities = parseStdDataToEntity(stdData, reverseGradeRankSeqMap);
        stdDataEntities.forEach(stdDataEntity ->{
            stdDataEntity.setSalaryStandardId(stdId);
            stdDataEntity.setItemIdentity(itemIdentity);
        });
        return stdDataEntities;
    }
    // 标准数据字符串转换为entity
    private List<SalaryStdDataEntity> parseStdDataToEntity(String stdData, Map<String,Map<Integer,Long>> reverseGradeRankSeqMap){
        // Parsed data and reversed sequences are combined in getSalaryStdDataEntities.
        Map<String, Map<String, String>> gradeRankValueMap = parseJsonToMap(stdData);
        return getSalaryStdDataEntities(reverseGradeRankSeqMap, gradeRankValueMap);
    }

    /**
     * 根据级别职等序号映射字符串，解析标准数据字符串为entity
     * @param stdData
     * @param gradeRankSeqMapStr
     * @return
     */
    public List<SalaryStdDataEntity> parseStdDataToEntity(String stdData,
                                                          String gradeRankSeqMapStr) {
        // The sequence text is parsed and reversed on every call.
        Map<String, Map<Long, Integer>> gradeRankSeqMap = parseGradeRankSeqMap(gradeRankSeqMapStr);
        Map<String, Map<Integer, Long>> reverseGradeRankSeqMap = reverseGradeRankSeqMap(gradeRankSeqMap);
        Map<String, Map<String, String>> gradeRankValueMap = parseJsonToMap(stdData);
        return getSalaryStdDataEntities(reverseGradeRankSeqMap, gradeRankValueMap);
    }

    /**
     * key: 级别index&职等index
     * 返回 级别主键 职等主键；需要根据index来转换成对应的主键
     *
     * @param gradeRankKey  级别index&职等index
     * @param gradeRankSeqMap
     * @return
     */
    public Map<String, Long> getGradeAndRankIdFromCombineKey(String gradeRankKey,
                                                             Map<String, Map<Integer, Long>> gradeRankSeqMap){
        // Splits at the first '&' into grade and rank sequence numbers, e.g. "2&1" gives 2 and 1,
        // and maps each to its identity. A key without '&' makes substring throw, and non-numeric
        // parts make parseInt throw. An unknown sequence yields a null identity. The map must hold
        // both "grade" and "rank" entries.
        Map<String, Long> result = new HashMap<>(2);
        int index = gradeRankKey.indexOf('&');
        String gradeSeqStr = gradeRankKey.substring(0, index);
        String rankSeqStr = gradeRankKey.substring(index+1);
        // 获取不到值时为空，由调用方判断能否保存
        Map<Integer, Long> gradeIdAndSeq = gradeRankSeqMap.get("grade");
        Map<Integer, Long> rankIdAndSeq = gradeRankSeqMap.get("rank");
        Long gradeIdentity = gradeIdAndSeq.get(Integer.parseInt(gradeSeqStr));
        Long rankIdentity = rankIdAndSeq.get(Integer.parseInt(rankSeqStr));
        result.put("gradeIdentity",gradeIdentity);
        result.put("rankIdentity",rankIdentity);
        return result;
    }

    /**
     * 第一层对应为 级别序号&职等序号
     * 第二层对应 最大max 最中间最小 等key
     * 格式： {"1&1":{"n":"1.01","d":"1.06","m":"2.12","s":"1"}}
     * @param stdDataJsonStr
     * @return
     */
    public Map<String,Map<String,String>> parseJsonToMap(String stdDataJsonStr){
        // Keeps only entries whose value is a JSON object; scalar entries are dropped. Text
        // parsing to null gives an empty map.
        Map<String,Map<String,String>> result = new HashMap<>(16);
        JSONObject jsonObject = JSON.parseObject(stdDataJsonStr);
        if(jsonObject == null){
            return result;
        }
        Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
        for(Map.Entry<String, Object> entry : entries){
            Object value = entry.getValue();
            if(value instanceof Map){
                Map<String,String> valueA = (Map<String,String>)value;
                result.put(entry.getKey(),valueA);
            }
        }
        return result;
    }

    /**
     * Missing or empty text gives null; other text must be a valid decimal or the BigDecimal
     * constructor throws NumberFormatException.
     */
    private BigDecimal getValueFromMap(Map<String,String> valueMap,String key){
        String valueStr = valueMap.get(key);
        if(StringUtils.isNotEmpty(valueStr)){
            return new BigDecimal(valueStr);
        }
        return null;
    }

    /**
     * One entity per "grade&rank" key, reading "m", "n", "d" and "s" as max, min, middle and
     * salary count; the two leading constructor arguments are passed as 0 here.
     */
    private List<SalaryStdDataEntity> getSalaryStdDataEntities(Map<String, Map<Integer, Long>> reverseGradeRankSeqMap, Map<String, Map<String, String>> gradeRankValueMap) {
        List<SalaryStdDataEntity> entities = new ArrayList<>(10);
        for(Map.Entry<String,Map<String,String>> entry : gradeRankValueMap.entrySet()){
            String gradeRankKey = entry.getKey();
            Map<String, Long> gradeAndRankIdFromCombineKey = getGradeAndRankIdFromCombineKey(gradeRankKey, reverseGradeRankSeqMap);
            Long gradeIdentity = gradeAndRankIdFromCombineKey.get("gradeIdentity");
            Long rankIdentity = gradeAndRankIdFromCombineKey.get("rankIdentity");
            Map<String, String> valueMap = entry.getValue();
            BigDecimal max = getValueFromMap(valueMap, "m");
            BigDecimal min = getValueFromMap(valueMap, "n");
            BigDecimal middle = getValueFromMap(valueMap, "d");
            BigDecimal salaryCount = getValueFromMap(valueMap, "s");
            entities.add(new SalaryStdDataEntity(0L,0L,gradeIdentity,rankIdentity,
                    salaryCount,min,middle,max));
        }
        return entities;
    }

    /**
     * 获取剥离出来的属性内容
     * @param gradeRankSeqMapStr
     * @return
     */
    public GradeRankSeqMapEntity getGradeRankSeqMapEntity(String gradeRankSeqMapStr){
        // Keeps the stored text alongside the parsed maps; for empty text both maps are null
        // because the parsed map has no keys.
        GradeRankSeqMapEntity gradeRankSeqMapEntity = new GradeRankSeqMapEntity();
        gradeRankSeqMapEntity.setDbValue(gradeRankSeqMapStr);
        Map<String, Map<Long, Integer>> gradeRankSeqMap = parseGradeRankSeqMap(gradeRankSeqMapStr);
        gradeRankSeqMapEntity.setGradeSeqMap(gradeRankSeqMap.get("grade"));
        gradeRankSeqMapEntity.setRankSeqMap(gradeRankSeqMap.get("rank"));
        return gradeRankSeqMapEntity;
    }

    /**
     * Passes the entry names to skip straight through to the table service.
     */
    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIdSet,String... ignoreEntryName){
        return salaryStdTabService.queryStdObjWithIgnore(stdIdSet,ignoreEntryName);
    }

    /**
     * 根据给定的数据范围和匹配策略，获取最大或最小的级别及岗位
     * key为级别主键，value为对应级别下的岗位
     * @param rangeData
     * @return
     */
    public Pair<Long,Long> getMinOrMaxGradeAndRankIdFromRel(Map<Long,List<Long>> rangeData,Long stdId,String matchStrategy){
        // Strategy "1" takes the grade with the highest grade index among rangeData's keys, "3"
        // the lowest, and then the rank with the highest or lowest rank index among that grade's
        // listed ranks; "2", other values or none leave the key unset. Example: {G1: [R1, R2], G2:
        // [R3]} with G2 above G1 gives (G2, R3) for "1" and (G1, the lower of R1 and R2) for "3".
        // A null or zero table id or an empty range returns a pair of nulls.
        if (stdId == null || stdId == 0L ||MapUtils.isEmpty(rangeData)){
            logger.info("getMinOrMaxGradeAndRankIdFromRel stdId[{}] or rangeData[{}] is null",stdId,rangeData);
            return new Pair<>(null,null);
        }

        // Grades are queried for this one table; no grades returns a pair of nulls.
        Map<Long, List<SalaryGradeEntity>> stdGradeMap = GradeRankHelper.queryGradeEntities(Sets.newHashSet(stdId));
        if (MapUtils.isEmpty(stdGradeMap)){
            logger.info("getMinOrMaxGradeAndRankIdFromRel stdGradeMap is null");
            return new Pair<>(null,null);
        }

        Pair<Long,Long> result = new Pair<>();
        Map<Long, SalaryGradeEntity> gradeMap =
                stdGradeMap.get(stdId).stream().collect(Collectors.toMap(SalaryGradeEntity::getId, grade -> grade, (o1, o2) -> o2));
        List<SalaryGradeEntity> sortedGradeList = rangeData.keySet()
                .stream().map(gradeMap::get).sorted(Comparator.comparing(SalaryGradeEntity::getGradeIndex))
                .collect(Collectors.toList());
        if(StringUtils.isNotEmpty(matchStrategy)){
            switch (matchStrategy) {
                case "1":
                    result.setKey(sortedGradeList.get(sortedGradeList.size() - 1).getId());
                    break;
                case "3":
                    result.setKey(sortedGradeList.get(0).getId());
                    break;
                case "2":
                default:
                    break;
            }
        }
        if(result.getKey()!=null && result.getKey()!=0L){
            // Ranks are queried only once a grade has been chosen.
            Map<Long, List<SalaryRankEntity>> stdRankMap = GradeRankHelper.querySalaryRankEntities(Sets.newHashSet(stdId), true);
            Map<Long, SalaryRankEntity> rankMap =
                    stdRankMap.get(stdId).stream().collect(Collectors.toMap(SalaryRankEntity::getId, grade -> grade, (o1, o2) -> o2));
            List<SalaryRankEntity> sortedRankList = rangeData.get(result.getKey()).stream().map(rankMap::get)
                    .sorted(Comparator.comparing(SalaryRankEntity::getRankIndex))
                    .collect(Collectors.toList());
            // A grade with no listed ranks returns with the grade set and the rank unset.
            if(CollectionUtils.isEmpty(sortedRankList)){
                return result;
            }
            if(StringUtils.isNotEmpty(matchStrategy)){
                switch (matchStrategy){
                    case "1":
                        result.setValue(sortedRankList.get(sortedRankList.size() - 1).getId());
                        break;
                    case "3":
                        result.setValue(sortedRankList.get(0).getId());
                        break;
                    case "2":
                    default: break;
                }
            }
            logger.info("getMinOrMaxGradeAndRankIdFromRel result is [{}]",result);
            return result;
        }else{
            return result;
        }
    }

    /**
     * 查询标准表指定级别范围内的标准数据
     * @return
     *                     key unionid  value 标准表级别对应的标准表数据
     */
    public Map<String,Map<Long,List<SalaryStdDataEntity>>> getStdTableData(List<StdTableDataQueryParam> params){
        // Returns, per union id, grade id to that grade's rows for the requested item and rank
        // type, over the grade window set by the offsets. Duplicate union ids throw; params
        // missing union id, table or grade are dropped, and params with zero ids or no item are
        // skipped without an entry. A table that fails to load, an unknown item, an illegal rank
        // type or an item with no ranks of the type throws.
        if(CollectionUtils.isEmpty(params)){
            return Collections.emptyMap();
        }
        Set<String> unionIdSet = params.stream().map(StdTableDataQueryParam::getUnionId).collect(Collectors.toSet());
        // Duplicates are counted before invalid params are filtered, so two params with null union
        // ids also throw.
        if(params.size()>unionIdSet.size()){
            throw new KDBizException("unionid is duplicated");
        }
        Map<Long, List<StdTableDataQueryParam>> tableGroupParam = params.stream()
                .filter(param -> StringUtils.isNotBlank(param.getUnionId())
                        && param.getStdTabId() != null
                        && param.getGradeId() != null)
                .collect(Collectors.groupingBy(StdTableDataQueryParam::getStdTabId));
        // Contrast entries are excluded when loading.
        Map<Long, DynamicObject> objectMap = this.queryStdObj(tableGroupParam.keySet(),"contrastps","contrastsumdata");
        // key unionId
        Map<String,Map<Long, List<SalaryStdDataEntity>>> resultMap = Maps.newHashMapWithExpectedSize(params.size());
        GradeRankHelper gradeRankHelper = GradeRankHelper.getInstance();
        for(Map.Entry<Long,List<StdTableDataQueryParam>> tableParamEntry : tableGroupParam.entrySet()){
            Long tableId = tableParamEntry.getKey();
            DynamicObject tableObj = objectMap.get(tableId);
            if(tableObj == null){
                throw new KDBizException("tableId not exist in system");
            }
            SalaryStandardEntryData standardEntryData = EntityConverter.fetchEntityFromModelWithEntryName
                    (tableObj,
                            "salarystditem",
                            "salarygrade",
                            "salaryrank",
                            "salarystddata_a");
            // 先按照itemId分组 再按照级别分组，再根据params进行返回的数据组装
            List<SalaryStdDataEntity> stdDataEntities = standardEntryData.getStdDataEntities();
            List<SalaryStdItemEntity> standardItemList = SalaryStdItemHelper.fetchStandardItem(standardEntryData.getItemEntities());
            // Identities of all items, while standardItemList and stardardItemMap hold only
            // standard items.
            List<Long> itemIdentityList = SalaryStdItemHelper.getAllItemIdentities(standardEntryData.getItemEntities());
            Map<Long, SalaryStdItemEntity> stardardItemMap =
                    SalaryStdItemHelper.groupBySalaryItemId(standardItemList);
            Map<Long, SalaryStdItemEntity> itemIdToEntityMap = SalaryStdItemHelper.groupById(standardEntryData.getItemEntities());
            Map<Long, SalaryRankEntity> rankIdentityMap =
                    GradeRankHelper.groupByRankIdentity(standardEntryData.getRankEntities());
            Map<Long, SalaryGradeEntity> gradeIdToEntityMap =
                    GradeRankHelper.groupByGradeId(standardEntryData.getGradeEntities());
            Map<Integer, SalaryGradeEntity> gradeIndexToEntityMap =
                    GradeRankHelper.gradeMapByIndexAsc(standardEntryData.getGradeEntities());
            Map<Long, SalaryGradeEntity> gradeIdentityToEntityMap =
                    GradeRankHelper.groupByGradeIdentity(standardEntryData.getGradeEntities());
            List<SalaryRankEntity> rankEntities = GradeRankHelper.sortRankList(standardEntryData.getRankEntities(), 1);
            Set<Long> rankIdentitySet = rankIdentityMap.keySet();
            // Only rows with a positive rank identity among the table's ranks and a positive item
            // identity among its items are kept.
            List<SalaryStdDataEntity> standardData = stdDataEntities.stream()
                    .filter(dataEntity -> dataEntity.getRankIdentity() != null && dataEntity.getRankIdentity() > 0L)
                    .filter(dataEntity -> rankIdentitySet.contains(dataEntity.getRankIdentity()))
                    .filter(dataEntity -> dataEntity.getItemIdentity() != null && dataEntity.getItemIdentity() > 0L)
                    .filter(dataEntity -> itemIdentityList.contains(dataEntity.getItemIdentity()))
                    .collect(Collectors.toList());
            Map<Long, Map<Long, List<SalaryStdDataEntity>>> itemGradeMapData =
                    SalaryStdDataHelper.groupByItemGrade(standardData);
            for(StdTableDataQueryParam param : tableParamEntry.getValue()){
                boolean itemIdNotEmpty = param.getItemId() != null && param.getItemId() > 0L;
                boolean predictItemNotEmpty = param.getVarPredictItemId() != null && param.getVarPredictItemId() > 0L;
                // getStdTabId and getGradeId are unboxed here; the filter above already dropped
                // nulls.
                if(param.getStdTabId() == 0L ||
                        (!itemIdNotEmpty && !predictItemNotEmpty ) ||
                        param.getGradeId() == 0L ) {
                    continue; // 如果标准表为空 或者项目id为空或者级别id为空 则该条数据跳过
                }
                // The variable predict item is used only when no item id is given.
                boolean withSpecialItem = predictItemNotEmpty && !itemIdNotEmpty;
                // 如果项目没有 则取变量项目
                Long itemId = withSpecialItem ? param.getVarPredictItemId() : param.getItemId();
                // An empty type means STANDARD; EnumUtils.getEnum returns null for a name that is
                // not a constant, which throws just below. Names are case-sensitive.
                NeedRankType needRankType =
                        EnumUtils.getEnum(NeedRankType.class, StringUtils.isEmpty(param.getNeedRankType()) ? "STANDARD" : param.getNeedRankType());
                if(needRankType == null){
                    throw new KDBizException("needRankType Illegal");
                }
                // The same id is used to find the item entity by id and, below, the data grouped
                // by item identity.
                SalaryStdItemEntity salaryStdItemEntity = itemIdToEntityMap.get(itemId);
                if(salaryStdItemEntity == null){
                    throw new KDBizException("itemId or varPredictItemId not exist");
                }
                Map<Long, List<SalaryStdDataEntity>> gradeMapData = itemGradeMapData.get(itemId);
                if(MapUtils.isEmpty(gradeMapData)){
                    continue;
                }
                // Grade identities from the window around the param's grade; an empty window skips
                // the param.
                List<Long> gradeIdentityRange = getGradeIdentityRangeByOffSet(gradeIdToEntityMap,gradeIndexToEntityMap, param);
                if(gradeIdentityRange.isEmpty()){
                    continue;
                }
                // 从rankEntities里取
                List<SalaryRankEntity> displayRankWithExt = gradeRankHelper.getDisplayRankForGroupItemWithExt
                        (standardEntryData.getStdBaseEntity(), salaryStdItemEntity, rankEntities);
                // Display ranks for this item are narrowed by the requested type; no ranks at all
                // throws.
                List<Long> rankIdentitys = getRankIdentityByRankType(displayRankWithExt, needRankType);
                if(CollectionUtils.isEmpty(rankIdentitys)){
                    throw new KDBizException("itemId has no relation with rank ");
                }
                Map<Long, List<SalaryStdDataEntity>> gradeDataMap =
                        Maps.newHashMapWithExpectedSize(gradeIdentityRange.size());
                for(Long gradeIdentity : gradeIdentityRange){
                    List<SalaryStdDataEntity> stdDataOfOneGrade = gradeMapData.get(gradeIdentity);
                    // Rows of each grade in the window are cut to the chosen ranks; grades with no
                    // rows left, or no entity, are not added.
                    stdDataOfOneGrade = SalaryStdDataHelper.fetchDataWithRankId(stdDataOfOneGrade, rankIdentitys);
                    SalaryGradeEntity gradeEntity = gradeIdentityToEntityMap.get(gradeIdentity);
                    if(CollectionUtils.isNotEmpty(stdDataOfOneGrade) && gradeEntity != null){
                        gradeDataMap.put(gradeEntity.getId(),stdDataOfOneGrade);
                    }
                }
                // A param can end with an empty map when no grade in the window had rows.
                resultMap.put(param.getUnionId(),gradeDataMap);
            }
        }
        return resultMap;
    }

    /**
     * ALL keeps every display rank, while STANDARD and SPECIAL keep the subsets returned by
     * GradeRankHelper.
     */
    private List<Long> getRankIdentityByRankType(List<SalaryRankEntity> rankEntityList, NeedRankType needRankType) {
        switch (needRankType){
            case ALL:
                return rankEntityList.stream()
                        .map(SalaryRankEntity::getRankIdentity)
                        .collect(Collectors.toList());
            case STANDARD:
                return GradeRankHelper.fetchStandardRank(rankEntityList)
                        .stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toList());
            case SPECIAL:
                return GradeRankHelper.fetchSpecialRank(rankEntityList)
                        .stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toList());
            default:
                return Collections.emptyList();
        }
    }

    /**
     * 根据BoId查询可用的版本数据
     * @param boIds
     * @return
     *  key为boid
     */
    public Map<Long,List<DynamicObject>> queryStdScmVersionObjWithBoId(Collection<Long> boIds){
        // Groups usable scheme versions by their boid; a boid can own several versions.
        DynamicObject[] versionObjs = salaryStdScmService.queryUsableVersionObjsWithBoId(boIds);
        return Arrays.stream(versionObjs).collect(Collectors.groupingBy(obj -> obj.getLong("boid")));
    }

    /**
     * 根据BoId查询标准表版本数据
     * @param stdTabBoIds
     * @return key为boid
     */
    public Map<Long,List<DynamicObject>> queryStdVersionObjWithBoId(Collection<Long> stdTabBoIds){
        // Same grouping for standard table versions.
        DynamicObject[] versionObjs = salaryStdTabService.queryVersionObjs(stdTabBoIds);
        return Arrays.stream(versionObjs).collect(Collectors.groupingBy(obj -> obj.getLong("boid")));
    }

    public Map<Long,DynamicObject> queryScmVersionObjWithVid(Collection<Long> stdScmIds){
        DynamicObject[] versionObjs = salaryStdScmService.queryVersionObjsWithVid(stdScmIds);
        // Keyed by version id; a repeated id keeps the later object.
        return Arrays.stream(versionObjs).collect(Collectors.toMap(obj -> obj.getLong("id"), val -> val,(o1,o2)->o2));
    }

    public Map<Long,DynamicObject> queryStdVersionObjWithVid(Set<Long> stdVIds){
        DynamicObject[] versionObjs = salaryStdTabService.queryVersionObjsWithVid(stdVIds);
        return Arrays.stream(versionObjs).collect(Collectors.toMap(obj -> obj.getLong("id"), val -> val,(o1,o2)->o2));
    }

    /**
     * Names are matched against the param's needRankType text by EnumUtils, so renaming a constant
     * changes which values are accepted.
     */
    enum NeedRankType{
       STANDARD,
       SPECIAL,
       ALL
    }

    /**
     * 依次是 级别顺序（可读的） 级别主键
     * @param gradeIdToEntityMap 级别主键对应的级别entity
     * @param gradeIndexToEntityMap 级别可读顺序对应的级别entity
     * @param stdTableDataQueryParam 查询参数
     * @return 级别主键
     */
    private List<Long> getGradeIdentityRangeByOffSet(Map<Long, SalaryGradeEntity> gradeIdToEntityMap,
                                                     Map<Integer, SalaryGradeEntity> gradeIndexToEntityMap,
                                                     StdTableDataQueryParam stdTableDataQueryParam) {
        // Window bounds start at the current grade's index; an offset of -1 extends to index 1 or
        // to the grade count, a positive offset steps that far and is clamped, and 0 or other
        // negatives keep the current index. Example: current index 4, pre offset 2, next offset 10
        // and six grades give indexes 2 to 6. Index gaps are skipped. An unknown grade id throws
        // KDBizException.
        SalaryGradeEntity currentGradeEntity = gradeIdToEntityMap.get(stdTableDataQueryParam.getGradeId());
        if(currentGradeEntity == null){
            throw new KDBizException("gradeId not exist in system");
        }
        int gradePreOffset = stdTableDataQueryParam.getGradePreOffset();
        int gradeNextOffset = stdTableDataQueryParam.getGradeNextOffset();
        int startIndex = currentGradeEntity.getGradeIndex();
        int endIndex = currentGradeEntity.getGradeIndex();
        // The highest index is taken to be the number of grades, which holds when indexes run from
        // 1 without gaps.
        int maxGradeIndex = gradeIdToEntityMap.size();
        // 偏移量为-1时取到最小或最大级别
        if(gradePreOffset == -1 ){
            startIndex = 1;
        }
        if(gradePreOffset > 0 ){
            startIndex = Math.max(1,currentGradeEntity.getGradeIndex()-gradePreOffset);
        }
        if(gradeNextOffset == -1 ){
            endIndex = maxGradeIndex;
        }
        if(gradeNextOffset > 0){
            endIndex = Math.min(maxGradeIndex,currentGradeEntity.getGradeIndex()+gradeNextOffset);
        }
        // When the clamped end falls below the start, the window collapses to the start index
        // alone.
        if(startIndex > endIndex){
            endIndex = startIndex;
        }
        ArrayList<Long> result = Lists.newArrayListWithExpectedSize(endIndex - startIndex + 1);
        for(int i = startIndex;i<=endIndex;i++){
            SalaryGradeEntity salaryGradeEntity = gradeIndexToEntityMap.get(i);
            if(salaryGradeEntity!=null){
                result.add(salaryGradeEntity.getGradeIdentity());
            }
        }
        return result;
    }

    /**
     * 查询标准表的级别，按顺序排列
     * @param stdTableIds
     * @return
     */
    public Map<Long, List<SalaryGradeEntity>> getGradeInfo(Collection<Long> stdTableIds){
        // Loads each table with every entry except grades excluded and returns its grades sorted;
        // tables that fail to load get no entry. A repeated input id is loaded once.
        if(CollectionUtils.isEmpty(stdTableIds)){
            return Collections.emptyMap();
        }
        Map<Long, List<SalaryGradeEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdTableIds.size());
        Map<Long, DynamicObject> objectMap = this.queryStdObj(Sets.newHashSet(stdTableIds),
                "salarystditem", "salaryrank", "salarystddata_a", "contrastps", "contrastsumdata");
        for(Long stdTableId : stdTableIds){
            DynamicObject stdObj = objectMap.get(stdTableId);
            if(stdObj == null){
                continue;
            }
            SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModelWithEntryName(stdObj, "salarygrade");
            resultMap.put(stdTableId,GradeRankHelper.sortGradeList(entryData.getGradeEntities(),1));
        }
        return resultMap;
    }

    /**
     * 查询使用职等的标准表的标准职等，按顺序排列
     * @param stdTableIds
     * @return
     */
    public Map<Long, List<SalaryRankEntity>> getRankInfo(Collection<Long> stdTableIds){
        // Same loading with only ranks kept; a table gets an entry only if it uses ranks and has
        // rank entries, and then only its standard ranks, sorted.
        if(CollectionUtils.isEmpty(stdTableIds)){
            return Collections.emptyMap();
        }
        Map<Long, List<SalaryRankEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdTableIds.size());
        Map<Long, DynamicObject> objectMap = this.queryStdObj(Sets.newHashSet(stdTableIds),
                "salarystditem", "salarygrade", "salarystddata_a", "contrastps", "contrastsumdata");
        for(Long stdTableId : stdTableIds){
            DynamicObject stdObj = objectMap.get(stdTableId);
            if(stdObj == null){
                continue;
            }
            SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModelWithEntryName(stdObj, "salaryrank");
            if(entryData.getStdBaseEntity().isUseSalaryRank() && CollectionUtils.isNotEmpty(entryData.getRankEntities())){
                List<SalaryRankEntity> standardRankList =
                        GradeRankHelper.fetchStandardRank(entryData.getRankEntities());
                resultMap.put(stdTableId,
                        GradeRankHelper.sortRankList(standardRankList,1));
            }
        }
        return resultMap;
    }
    /**
     *
     * @param rangeNameFormatParams
     * @return key unionId val 组装名称
     */
    public Map<String,String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> rangeNameFormatParams){
        // Returns, per union id, a display name built from the param's grade-rank range. Params
        // lacking union id, range data or a positive table id are dropped before duplicate union
        // ids are checked, so only kept params can clash.
        rangeNameFormatParams = rangeNameFormatParams.stream().filter(param ->
                StringUtils.isNotBlank(param.getUnionId()) &&
                MapUtils.isNotEmpty(param.getRangeData())&&
                param.getStdTableId() != null &&
                param.getStdTableId() > 0L).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(rangeNameFormatParams)){
            return Collections.emptyMap();
        }
        Set<String> unionIds = rangeNameFormatParams.stream().map(StdRangeNameFormatParam::getUnionId).collect(Collectors.toSet());
        if(unionIds.size() < rangeNameFormatParams.size()){
            throw new KDBizException("unionid is duplicated");
        }
        Map<Long, List<StdRangeNameFormatParam>> paramMap = rangeNameFormatParams.stream().collect(Collectors.groupingBy(StdRangeNameFormatParam::getStdTableId));
        Map<Long, DynamicObject> objectMap =
                this.queryStdObj(paramMap.keySet(),
                        "salarystditem","salarystddata_a","contrastps","contrastsumdata");
        Map<String,String> resultMap = Maps.newHashMapWithExpectedSize(rangeNameFormatParams.size());
        for(Map.Entry<Long,List<StdRangeNameFormatParam>> entry : paramMap.entrySet()){
            DynamicObject stdObj = objectMap.get(entry.getKey());
            if(stdObj == null){
                continue;
            }
            // Grades are sorted, while ranks are limited to standard ranks in the order
            // fetchStandardRank returns them.
            SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModelWithEntryName(stdObj, "salaryrank", "salarygrade");
            List<SalaryGradeEntity> gradeList =
                    GradeRankHelper.sortGradeList(entryData.getGradeEntities(),1);
            List<SalaryRankEntity> rankList =
                    GradeRankHelper.fetchStandardRank(entryData.getRankEntities());
            for(StdRangeNameFormatParam param : entry.getValue()){
                // An empty range code list skips the param without an entry.
                List<GradeRankValue> gradeRankValueList =
                        GradeRankHelper.getRangeCodeByMap(gradeList,rankList,param.getRangeData());
                if(CollectionUtils.isEmpty(gradeRankValueList)){
                    continue;
                }
                // With splitting on, range codes are regrouped by grade using the standard rank
                // count.
                if(param.isSplitWithGradeName()){
                    //分级名称是否按照级别区分
                    gradeRankValueList =
                            GradeRankHelper.splitRangeCodeByGrade(gradeRankValueList,rankList.size());
                }
                // Index-to-name maps are rebuilt per param from the same grade and rank lists.
                Map<Integer, String> gradeIndexNameMap =
                        GradeRankHelper.getGradeIndexNameMap(gradeList);
                Map<Integer, String> rankIndexNameMap =
                        GradeRankHelper.getRankIndexNameMap(rankList);
                String rangeName = GradeRankHelper.
                        getRangeNamesByRangeCode(gradeRankValueList, rankList.size(),
                                gradeIndexNameMap, rankIndexNameMap, param.isUseRank());
                resultMap.put(param.getUnionId(),rangeName);
            }
        }
        return resultMap;
    }

    // endregion
}
