/*
 * Fills salary standard data onto the salary item rows of candidate salary-setting applications,
 * and resolves the salary structure and standard scheme version for a person entry. matchStdTable
 * takes the first person entry of each application and that entry's item rows, filters out
 * incomplete ones, and builds one match parameter per item. doMatchStdTable sends all parameters
 * in one batch and writes the table, coefficient, range data, grade and rank onto each row. It
 * then runs one batch amount query and one batch over-standard query, pairing results with rows
 * through a "candidateId_standardItemId" key, and all rows are changed in place. On the scheme
 * side, queryAndTransToStdScmMap must fill the two lookup maps before fillSalStructAndScm and
 * findStdScmVidDyn read them.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableForCandidateParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 候选人设定薪酬申请_匹配职级薪档
 *
 */
public class CandSetSalApplyMatchGradeHelper {
    private static final Log LOGGER = LogFactory.getLog(CandSetSalApplyMatchGradeHelper.class);
    // 基础数据的服务类
    private static final HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("");

    /**
     * 构造对象
     *
     * @param entityCode 需要构造的对象的
     * @param id         对象中的id值
     * @return 返回构造的对象
     */
    public static DynamicObject buildDynWithId(String entityCode, Long id) {
        // Null and 0 both mean an unset reference, so the caller gets null and the reference field
        // is cleared. For example, gradeId 0 leaves grade empty rather than pointing at id 0.
        if (id == null || id == 0L) {
            return null;
        }
        // Only the id is set on this object, which is enough for the assigned field to reference
        // the record.
        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject(entityCode);
        dynamicObject.set("id", id);
        return dynamicObject;
    }

    /**
     * 匹配标准参数
     * <br/>
     * <STRONG> (注：传入的applyDyns : 需要定一下字段) </STRONG>
     * <ul>
     *     <li>org、country、candsetsalperson.setsalaryeffdt、candsetsalperson.candidate、candsetsalperson.salarystructure、candsetsalperson.stdscmvid、candsetsalperson.persetsalrec、 </li>
     * </ul>
     *
     * @param applyDyns 申请单数据包
     * @param hasOfferCandidateIds 已发offer的候选人id集合
     */
    public static void matchStdTable(Collection<DynamicObject> applyDyns, Set<Long> hasOfferCandidateIds) {
        LOGGER.info("[candbotp] matchStdTable start ...");
        if (CollectionUtils.isEmpty(applyDyns)) {
            return;
        }
        // 1. 先对数据做组装
        // 表格匹配时的参数
        ArrayList<MatchStdTableForCandidateParam> matchStdParams = Lists.newArrayListWithExpectedSize(applyDyns.size());
        // 候选人及下面的薪酬数据
        Map<DynamicObject, DynamicObjectCollection> personAndItemsMap = Maps.newHashMapWithExpectedSize(applyDyns.size());
        // Each application gives at most one person, the first entry of candsetsalperson; any
        // further person entries are not matched.
        for (DynamicObject applyDyn : applyDyns) {
            DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");
            if (CollectionUtils.isEmpty(personDyns)) {
                continue;
            }
            DynamicObject personDyn = personDyns.get(0);
            DynamicObjectCollection itemDyns = personDyn.getDynamicObjectCollection("persetsalrec");
            if (CollectionUtils.isEmpty(itemDyns)) {
                LOGGER.info("[candbotp] CollectionUtils.isEmpty(itemDyns)...");
                continue;
            }

            // orgId和countryId和定薪生效日任一为空，则不匹配薪酬标准
            Long orgId = applyDyn.getLong("org.id");
            Long countryId = applyDyn.getLong("country.id");
            Date setSalaryEff = personDyn.getDate("setsalaryeffdt");
            Long salStructId = personDyn.getLong("salarystructure.id");
            Long stdScmVid = personDyn.getLong("stdscmvid.id");
            Long candidateId = personDyn.getLong("candidate.id");
            // 如果薪酬结构和薪酬标准方案为空,则不匹配薪酬标准
            if (salStructId == 0L || stdScmVid == 0L) {
                LOGGER.info("[candbotp] salStructId == 0L || stdScmVid == 0L ");
                continue;
            }
            // Candidates who already have an offer skip the org, country and effective-date check,
            // so they are matched even when those are empty; all other candidates need all three.
            if (!hasOfferCandidateIds.contains(candidateId)) {
                // 不在已发offer的候选人列表中才判断必要信息
                if (orgId == 0L || countryId == 0L || setSalaryEff == null) {
                    LOGGER.info("[candbotp] !hasOfferCandidateIds.contains(candidateId) && (orgId == 0L || countryId == 0L || setSalaryEff == null)");
                    continue;
                }

            }
            // The person object itself is the key, and it is added only after passing every check,
            // so doMatchStdTable writes only to people whose items were sent for matching.
            personAndItemsMap.put(personDyn, itemDyns);

            // 组装items
            for (DynamicObject itemDyn : itemDyns) {
                MatchStdTableForCandidateParam matchParam = new MatchStdTableForCandidateParam(candidateId, applyDyn, salStructId, stdScmVid, itemDyn.getLong("standarditem.id"), itemDyn.getDate("itembsed"));
                matchStdParams.add(matchParam);
            }
        }
        // If every application was skipped, no match service call is made.
        if (CollectionUtils.isEmpty(matchStdParams)) {
            return;
        }
        // 做匹配薪酬标准动作
        doMatchStdTable(personAndItemsMap, matchStdParams);
        LOGGER.info("[candbotp] matchStdTable end ...");
    }

    /**
     * Runs a single batch match and copies each result onto its item row. It queues rows for the
     * amount and over-standard queries so that each of those also runs as one batch after the
     * loop.
     */
    private static void doMatchStdTable(Map<DynamicObject, DynamicObjectCollection> personAndItemsMap, ArrayList<MatchStdTableForCandidateParam> matchStdParams) {
        LOGGER.info("[candbotp] doMatchStdTable start...");
        // 2.做匹配动作
        // 候选人id、对应的薪酬标准结果
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchResultMap = ((AdjApprovalApplicationService) DomainFactory.getInstance(AdjApprovalApplicationService.class)).batchMatchStdTableForCandidate(matchStdParams);
        LOGGER.info("[candbotp] matchResultMap is [{}]", JSON.toJSONString(matchResultMap));
        // 取出这部分数据当中的所有的薪酬标准并获取薪酬标准的信息
        Set<Long> salaryStdIds = matchResultMap.values().stream()
                .flatMap(map -> map.values().stream())
                .map(SalaryStdMatchResultNew::getStdTableVid).collect(Collectors.toSet());
        // Read by fillStdTableVid with each row's stdTableVid; a version not found here leaves
        // salarystd null.
        Map<Long, DynamicObject> salaryStdIdToDyMap = CandidateSetSalApplyHelper.getSalaryStdMap(salaryStdIds);

        // 需要匹配金额的参数
        List<StdAmountQueryParam> stdAmountQueryParams = Lists.newArrayListWithExpectedSize(matchStdParams.size());
        // 需要匹配超标类型的参数
        Map<String, StdOverStandardQueryParam> stdOverStandardQueryParamMap = Maps.newHashMapWithExpectedSize(matchStdParams.size());
        // 需要设置金额的item行
        List<DynamicObject> calAmountItemDyns = Lists.newArrayListWithCapacity(matchStdParams.size());
        // 需要设置超标类型的item
        List<DynamicObject> matchOverStandardItemDyns = Lists.newArrayListWithCapacity(matchStdParams.size());

        for (Map.Entry<DynamicObject, DynamicObjectCollection> entry : personAndItemsMap.entrySet()) {
            DynamicObject personDyn = entry.getKey();
            DynamicObjectCollection itemDyns = entry.getValue();
            // The primitive candidate id is autoboxed to the Long key of matchResultMap.
            long candidateId = personDyn.getLong("candidate.id");
            Map<Long, SalaryStdMatchResultNew> salStdMatchResultMap = matchResultMap.get(candidateId);
            // A candidate with no match result keeps all of its rows unchanged, and so does a row
            // with no result for its standard item, as handled below.
            if (CollectionUtils.isEmpty(salStdMatchResultMap)) {
                continue;
            }
            if (CollectionUtils.isEmpty(itemDyns)) {
                continue;
            }
            // 表体行赋值薪酬标准和系数
            for (DynamicObject itemDyn : itemDyns) {
                Long standardItemId = itemDyn.getLong("standarditem.id");
                // 取到薪酬标准的结果,视情况而定赋值
                SalaryStdMatchResultNew salStdMatchResult = salStdMatchResultMap.get(standardItemId);
                if (Objects.isNull(salStdMatchResult)) {
                    continue;
                }
                // 薪酬标准
                Long stdTableVid = salStdMatchResult.getStdTableVid();
                // This must run before doMatchStdAmount, which reads the currency.id set here to
                // choose the rounding precision.
                fillStdTableVid(itemDyn, stdTableVid, salaryStdIdToDyMap);
                // 系数版本
                Long coefficientVid = salStdMatchResult.getCoefficientVid();
                fillCoefficientVid(itemDyn, coefficientVid);
                // 薪酬关系数据包
                Map<Long, List<Long>> rangeData = salStdMatchResult.getRangeData();
                fillRangeData(itemDyn, rangeData);
                // 是否匹配上职级职等,匹配上之后需要用到的数据
                String isMatchGradeRankStr = salStdMatchResult.getIsMatchGradeRank();
                Long gradeId = salStdMatchResult.getGradeId();
                Long rankId = salStdMatchResult.getRankId();
                // 值为1标示匹配上
                boolean isMatchGrade = SWCStringUtils.equals("1", isMatchGradeRankStr);
                if (isMatchGrade) {
                    itemDyn.set("grade", buildDynWithId("hcdm_salarygradeentrytodb", gradeId));
                    itemDyn.set("rank", buildDynWithId("hcdm_rankgradeentrytodb", rankId));
                } else {
                    itemDyn.set("grade", null);
                    itemDyn.set("rank", null);
                }
                // For example, candidate 1001 and standard item 2002 give "1001_2002". Query
                // results are matched back to rows by this key.
                String unionId = getUnionId(itemDyn);
                // Whether the amount is queried depends on gradeId alone, not on the match flag
                // above. A null rankId is sent as 0 by the builder.
                if (gradeId != null && gradeId != 0L) {
                    StdAmountQueryParam stdAmountQueryParam = buildStdAmountQueryParam(unionId, standardItemId, stdTableVid, coefficientVid, gradeId, rankId);
                    stdAmountQueryParams.add(stdAmountQueryParam);
                    calAmountItemDyns.add(itemDyn);
                }

                // 封装超标参数,用于后续的设置
                String excessControl = salStdMatchResult.getExcessControl();
                if (!StringUtils.isEmpty(excessControl)) {
                    StdOverStandardQueryParam stdOverStandardQueryParam = buildStdOverStandardQueryParam(unionId, standardItemId, stdTableVid, coefficientVid, rangeData, itemDyn.getBigDecimal("amount"));
                    // The map is keyed by unionId, so two rows with the same candidate and
                    // standard item share one parameter, the later one, while both rows stay in
                    // the list.
                    stdOverStandardQueryParamMap.put(unionId, stdOverStandardQueryParam);
                    matchOverStandardItemDyns.add(itemDyn);
                } else {
                    // 设置为空
                    itemDyn.set("overstandardtype", null);
                }
            }
        }

        // 计算金额部分
        doMatchStdAmount(calAmountItemDyns, stdAmountQueryParams);
        // 超标部分
        calOverStandardResult(matchOverStandardItemDyns, stdOverStandardQueryParamMap);
    }

    /**
     * 计算超标类型的部分
     *
     * @param matchOverStandardItemDyns    需要设置超标类型的行
     * @param stdOverStandardQueryParamMap 按unionId存放的超标查询参数
     */
    private static void calOverStandardResult(List<DynamicObject> matchOverStandardItemDyns, Map<String, StdOverStandardQueryParam> stdOverStandardQueryParamMap) {
        LOGGER.info("[candbotp] stdOverStandardQueryParamMap is [{}]", JSON.toJSONString(stdOverStandardQueryParamMap));
        // With no queued rows this returns before the service call, but the parameter map is still
        // logged.
        if (CollectionUtils.isEmpty(matchOverStandardItemDyns)) {
            return;
        }
        List<StdOverStandardQueryParam> stdOverStandardQueryParams = Lists.newArrayListWithCapacity(matchOverStandardItemDyns.size());
        // The amount is read again from the row because doMatchStdAmount may have replaced or
        // rounded it after the parameter was built.
        for (DynamicObject obj : matchOverStandardItemDyns) {
            StdOverStandardQueryParam standardQueryParam = stdOverStandardQueryParamMap.get(getUnionId(obj));
            standardQueryParam.setAmount(obj.getBigDecimal("amount"));
            stdOverStandardQueryParams.add(standardQueryParam);
        }
        // Results are keyed by unionId, and a later duplicate replaces an earlier one.
        Map<String, StdOverStandardQueryResult> stdOverStandardQueryResultMap = getStdOverStandardQueryResultMap(stdOverStandardQueryParams);
        LOGGER.info("[candbotp] stdOverStandardQueryResultMap is [{}]", JSON.toJSONString(stdOverStandardQueryResultMap));
        // 赋值
        for (DynamicObject overStandardItemDyn : matchOverStandardItemDyns) {
            String unionId = getUnionId(overStandardItemDyn);
            StdOverStandardQueryResult overStandardQueryResult = stdOverStandardQueryResultMap.get(unionId);
            // A row with no result gets its over-standard type cleared rather than keeping its
            // previous value.
            if (overStandardQueryResult == null) {
                overStandardItemDyn.set("overstandardtype", null);
                LOGGER.info("[candbotp] unionId[{}] overStandardQueryResult is null", unionId);
                continue;
            }
            // The row stores the enum's code, not the enum itself.
            overStandardItemDyn.set("overstandardtype", overStandardQueryResult.getOverStandardTypeEnum().getCode());
        }
    }

    /**
     * 做计算薪酬标准计算动作
     *
     * @param calAmountItemDyns  需要计算的metaobject
     * @param stdAmountQueryParams 需要计算的参数
     */
    private static void doMatchStdAmount(List<DynamicObject> calAmountItemDyns, List<StdAmountQueryParam> stdAmountQueryParams) {
        LOGGER.info("[candbotp] stdAmountQueryParams is [{}]", JSON.toJSONString(stdAmountQueryParams));
        List<StdAmountAndSalaryCountQueryResult> stdAmountResults = ((SalaryStdApplicationService) DomainFactory
                .getInstance(SalaryStdApplicationService.class)).queryAmountAndSalaryCount(stdAmountQueryParams);
        LOGGER.info("[candbotp] stdAmountResults is [{}]", JSON.toJSONString(stdAmountResults));
        // With no results at all, the rows keep their previous amount, ratio and permeability;
        // they are not cleared.
        if (CollectionUtils.isEmpty(stdAmountResults)) {
            return;
        }
        // 做赋值动作 - 根据币种的精度进行处理
        Map<Long, DynamicObject> currencyMap = getCurrencyMap(calAmountItemDyns.stream().map(obj -> obj.getLong("currency.id")).collect(Collectors.toList()));
        // If several results share a unionId, the last one wins.
        Map<String, StdAmountAndSalaryCountQueryResult> stdAmountResultMap = stdAmountResults.stream()
                .collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, o1 -> o1, (o1, o2) -> o2));
        for (DynamicObject calAmountItemDyn : calAmountItemDyns) {
            String unionId = getUnionId(calAmountItemDyn);
            StdAmountAndSalaryCountQueryResult stdAmountResult = stdAmountResultMap.get(unionId);
            // When iskeepamount is true, the user's amount is kept and only the ratio and
            // permeability are recalculated from it.
            boolean isKeepAmount = calAmountItemDyn.getBoolean("iskeepamount");
            LOGGER.info("salaryStdAmount is [{}]", SerializationUtils.toJsonString(stdAmountResult));
            // Without a result, the amount is cleared only for rows that do not keep it, while
            // ratio and permeability are always cleared.
            if (null == stdAmountResult) {
                if (!isKeepAmount) {
                    calAmountItemDyn.set("amount", null);
                }
                calAmountItemDyn.set("salarypercent", null);
                calAmountItemDyn.set("salaryseeprate", null);
                LOGGER.info("[candbotp] unionId[{}] stdAmountResult is null", unionId);
                continue;
            }
            BigDecimal intervalMin = stdAmountResult.getGradeMinAmount();
            BigDecimal intervalMax = stdAmountResult.getGradeMaxAmount();
            BigDecimal intervalMiddle = stdAmountResult.getGradeMiddleAmount();
            // 取到新的金额,这部分如果要保留,就使用原有的金额
            BigDecimal amount = isKeepAmount ? calAmountItemDyn.getBigDecimal("amount") : stdAmountResult.getAmount();
            // A missing amount is treated as zero so that the ratio calculations get a number.
            amount = amount == null ? BigDecimal.ZERO : amount;
            if (!isKeepAmount) {
                // 不保留金额时才按币种精度进行修改
                DynamicObject currency = currencyMap.get(calAmountItemDyn.getLong("currency.id"));
                // If the currency was not loaded, 2 decimals are used. For example, 1234.567
                // becomes 1234.57 with HALF_UP rounding.
                int amtPrecision = currency != null ? currency.getInt("amtprecision") : 2;
                amount = amount.setScale(amtPrecision, RoundingMode.HALF_UP);
            }
            // The coefficient is fixed at 1 here for both calculations.
            BigDecimal coefficientValue = BigDecimal.ONE;
            // 计算薪酬比率和薪酬渗透率
            BigDecimal salaryRatio = SalaryStdCalculateHelper.calcSalaryRatioNew(amount, intervalMiddle, coefficientValue);
            BigDecimal salaryPermeability = SalaryStdCalculateHelper.calcSalaryPermeability(amount, intervalMin, intervalMax, coefficientValue);
            calAmountItemDyn.set("amount", amount);
            calAmountItemDyn.set("salarypercent", salaryRatio);
            calAmountItemDyn.set("salaryseeprate", salaryPermeability);
        }
    }

    /**
     * The item row's parent is its person entry, and the key joins the candidate id and the
     * standard item id with an underscore. It has to produce the same text as the unionId set on
     * the query parameters for results to find their rows.
     */
    private static String getUnionId(DynamicObject itemDyn) {
        DynamicObject personDyn = (DynamicObject) itemDyn.getParent();
        return personDyn.getString("candidate.id") + "_" + itemDyn.getString("standarditem.Id");
    }

    /**
     * Null table and coefficient version ids are sent as 0, while range data and amount are passed
     * through as given.
     */
    private static StdOverStandardQueryParam buildStdOverStandardQueryParam(String unionId, Long standardItemId, Long stdTableVid, Long coefficientVid, Map<Long, List<Long>> rangeData, BigDecimal amount) {
        StdOverStandardQueryParam stdOverStandardQueryParam = new StdOverStandardQueryParam();
        stdOverStandardQueryParam.setUnionId(unionId);
        stdOverStandardQueryParam.setItemId(standardItemId);
        stdOverStandardQueryParam.setTabId(null == stdTableVid ? 0L : stdTableVid);
        stdOverStandardQueryParam.setCoefficientId(null == coefficientVid ? 0L : coefficientVid);
        stdOverStandardQueryParam.setPersonRange(rangeData);
        stdOverStandardQueryParam.setAmount(amount);
        return stdOverStandardQueryParam;
    }

    /**
     * Stores the range map as JSON text, and a null or empty map clears salarel.
     */
    private static void fillRangeData(DynamicObject itemDyn, Map<Long, List<Long>> rangeData) {
        if (!CollectionUtils.isEmpty(rangeData)) {
            itemDyn.set("salarel", JSON.toJSONString(rangeData));
        } else {
            itemDyn.set("salarel", null);
        }
    }

    /**
     * A null or 0 coefficient version clears the coefficient field, through buildDynWithId.
     */
    private static void fillCoefficientVid(DynamicObject itemDyn, Long coefficientVid) {
        itemDyn.set("coefficient", buildDynWithId("hcdm_coefficient", coefficientVid));
    }

    /**
     * salarystd is always overwritten, and becomes null when the version was not loaded. Currency
     * and frequency follow the standard only on rows that do not keep their amount, so a kept
     * amount keeps its own currency.
     */
    private static void fillStdTableVid(DynamicObject itemDyn, Long stdTableVid, Map<Long, DynamicObject> salaryStdIdToDyMap) {
        DynamicObject salaryStdDy = salaryStdIdToDyMap.get(stdTableVid);
        itemDyn.set("salarystd", salaryStdDy);
        boolean isKeepAmount = itemDyn.getBoolean("iskeepamount");
        // 币种/计算频率
        if (!isKeepAmount) {
            if (salaryStdDy != null) {
                itemDyn.set("currency", buildDynWithId("bd_currency", salaryStdDy.getLong("currency.id")));
                itemDyn.set("frequency", buildDynWithId("hsbs_calfrequency", salaryStdDy.getLong("frequency.id")));
            } else {
                itemDyn.set("currency", null);
                itemDyn.set("frequency", null);
            }
        }
    }

    /**
     * 获取币种集合
     *
     * @param currencyIds 币种id集合
     * @return 封装好的币种DynamicObject
     */
    private static Map<Long, DynamicObject> getCurrencyMap(List<Long> currencyIds) {
        // An empty id list gives an empty map, and doMatchStdAmount then rounds every row to 2
        // decimals.
        if (CollectionUtils.isEmpty(currencyIds)) {
            return new HashMap<>(0);
        }
        DynamicObject[] currencyDyns = CandidateSetSalApplyHelper.getCurrency(currencyIds);
        if (null == currencyDyns || currencyDyns.length == 0) {
            return new HashMap<>(0);
        }
        // Keyed by currency id, and a duplicate id keeps the last record.
        return Arrays.stream(currencyDyns).collect(Collectors.toMap(obj -> obj.getLong("id"), o1 -> o1, (o1, o2) -> o2));
    }

    /**
     * 获取超标类型
     *
     * @param stdOverStandardQueryParams 需要查询的参数
     * @return 查询到的结果
     */
    private static Map<String, StdOverStandardQueryResult> getStdOverStandardQueryResultMap(List<StdOverStandardQueryParam> stdOverStandardQueryParams) {
        List<StdOverStandardQueryResult> overStandardQueryResults = ((SalaryStdApplicationService) DomainFactory.getInstance(SalaryStdApplicationService.class))
                .getOverStandardType(stdOverStandardQueryParams);
        // A null service result becomes an empty map, so every queued row then gets its type
        // cleared.
        if (overStandardQueryResults == null) {
            return new HashMap<>(0);
        }
        return overStandardQueryResults.stream().collect(Collectors.toMap(StdOverStandardQueryResult::getUnionId, Function.identity(), (o1, o2) -> o2));
    }

    /**
     * A null rankId is sent as 0, while gradeId is passed as is; the only caller sends it only
     * when it is neither null nor 0.
     */
    private static StdAmountQueryParam buildStdAmountQueryParam(String unionId, Long standardItemId, Long stdTableVid, Long coefficientVid, Long gradeId, Long rankId) {
        StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
        stdAmountQueryParam.setUnionId(unionId);
        stdAmountQueryParam.setItemId(standardItemId);
        stdAmountQueryParam.setStdTabId(null == stdTableVid ? 0L : stdTableVid);
        stdAmountQueryParam.setCoefficientVid(null == coefficientVid ? 0L : coefficientVid);
        stdAmountQueryParam.setGradeId(gradeId);
        stdAmountQueryParam.setRankId(rankId == null ? 0L : rankId);
        return stdAmountQueryParam;
    }

    /**
     * 补全信息
     *
     * @param personEntry           需要赋值的动态对象
     * @param structAndBoidScmMap   结构与标准方案最新版本的集合
     * @param scmBoidToVersionDynMap 标准方案的版本boid与vid的集合
     */
    public static void fillSalStructAndScm(DynamicObject personEntry, Map<Long, Set<DynamicObject>> structAndBoidScmMap
            , Map<Long, Map<Long, DynamicObject>> scmBoidToVersionDynMap) {
        // validateForbid clears disabled references, and if it cleared any, this call stops
        // without resolving the other field.
        boolean validateForbid = validateForbid(personEntry);
        // 存在禁用数据时已被清空,则不进行赋值
        if (validateForbid) {
            LOGGER.info("[candbotp] validateForbid = true...");
            return;
        }
        DynamicObject salStructureDyn = personEntry.getDynamicObject("salarystructure");
        DynamicObject stdScmBoidDyn = personEntry.getDynamicObject("stdscmvid");
        DynamicObject scmVidDyn = null;

        // 如果两字段都为空,则不进行补全
        if (salStructureDyn == null && stdScmBoidDyn == null) {
            LOGGER.info("[candbotp] salStructureDyn == null && stdScmVidDyn == null...");
            return;
        }

        // 获取定薪生效日
        Date setSalDate = personEntry.getDate("setsalaryeffdt");

        // When a scheme is set, its version is resolved by the effective date, and this result is
        // used even when a structure is also set.
        if (stdScmBoidDyn != null) {
            // 通过方案的boid和定薪生效日去查找到对应的薪酬标准方案版本
            scmVidDyn = findStdScmVidDyn(stdScmBoidDyn, setSalDate, scmBoidToVersionDynMap);
            // 如果只有方案,没有结构,则需要补全该方案的结构
            if (scmVidDyn != null && salStructureDyn == null) {
                DynamicObjectCollection salaryStructDyns = scmVidDyn.getDynamicObjectCollection("salaystructure");
                // The structure is filled only when the scheme version lists exactly one
                // structure; zero or several leave it empty.
                if (salaryStructDyns.size() == 1) {
                    personEntry.set("salarystructure", buildDynWithId("hcdm_salaystructure", salaryStructDyns.get(0).getLong("fbasedataid_id")));
                }
            }
        }

        // With a structure but no scheme, a scheme is chosen only if exactly one current scheme is
        // registered for that structure. Otherwise stdScmBoidDyn stays null and the resolved
        // version is null.
        if (salStructureDyn != null && stdScmBoidDyn == null) {
            long structId = salStructureDyn.getLong("id");
            // structAndBoidScmMap 为 null 时，需要重置map
            if (structAndBoidScmMap == null) {
                LOGGER.info("[candbotp] structAndBoidScmMap == null ...");
                structAndBoidScmMap = Maps.newHashMapWithExpectedSize(0);
            }
            Set<DynamicObject> sameStructBoidScmDyns = structAndBoidScmMap.get(structId);
            // 如果数量一个,就选择这个薪酬标准方案,
            if (sameStructBoidScmDyns != null && sameStructBoidScmDyns.size() == 1) {
                stdScmBoidDyn = sameStructBoidScmDyns.iterator().next();
            }
            scmVidDyn = findStdScmVidDyn(stdScmBoidDyn, setSalDate, scmBoidToVersionDynMap);
        }

        // Overwrites stdscmvid with the resolved version, which may be null when no version was
        // found in the map.
        personEntry.set("stdscmvid", scmVidDyn);
    }

    /**
     * 通过薪酬标准方案的boid和定薪生效日获取对应的薪酬标准方案版本
     *
     * @param stdScmBoidDyn          薪酬标准方案数据
     * @param setSalDate            定薪生效日
     * @param scmBoidToVersionDynMap 形如 {"boid":{"vid":DynamicObject,...},...}的版本数据的
     * @return 返回查询到的薪酬标准版本
     */
    public static DynamicObject findStdScmVidDyn(DynamicObject stdScmBoidDyn, Date setSalDate, Map<Long, Map<Long, DynamicObject>> scmBoidToVersionDynMap) {
        if (scmBoidToVersionDynMap == null || stdScmBoidDyn == null) {
            return null;
        }
        // scmBoidToVersionDynMap不为空
        Map<Long, DynamicObject> scmVidDynMap = scmBoidToVersionDynMap.get(stdScmBoidDyn.getLong("boid"));
        if (scmVidDynMap == null) {
            scmVidDynMap = Maps.newHashMapWithExpectedSize(0);
        }
        // 如果没有填写定薪生效日需要使用方案里面当前最新的版本
        if (setSalDate == null) {
            // stdScmBoidDyn必须要有值
            return scmVidDynMap.get(stdScmBoidDyn.getLong("sourcevid"));
        }
        // 比较标准方案版本的生效和失效日期
        for (DynamicObject scmDyn : scmVidDynMap.values()) {
            Date bsed = scmDyn.getDate("bsed");
            Date bsled = scmDyn.getDate("bsled");
            boolean cover = SWCDateTimeUtils.isCover(setSalDate, bsed, bsled);
            if (cover) {
                return scmDyn;
            }
        }
        // 如果没有找到就取最新的版本
        return scmVidDynMap.get(stdScmBoidDyn.getLong("sourcevid"));
    }

    /**
     * 校验人员分录上的薪资结构和标准方案是否禁用,禁用的清空
     *
     * @param personEntry 需要校验的数据
     * @return 是否存在禁用的数据
     */
    public static boolean validateForbid(DynamicObject personEntry) {
        // Both fields are checked on their own, so both may be cleared in one call. The result is
        // true if either was disabled.
        DynamicObject salStructureDyn = personEntry.getDynamicObject("salarystructure");
        DynamicObject stdScmVidDyn = personEntry.getDynamicObject("stdscmvid");
        boolean isForbid = false;
        // 修改为不是有效的清空掉
        if (salStructureDyn != null && !salStructureDyn.getBoolean("enable")) {
            personEntry.set("salarystructure", null);
            isForbid = true;
        }
        if (stdScmVidDyn != null && !stdScmVidDyn.getBoolean("enable")) {
            personEntry.set("stdscmvid", null);
            isForbid = true;
        }
        return isForbid;
    }

    /**
     * 查询标准方案版本数据
     *
     * @param salStructIdSet 薪资结构id集合
     * @param stdScmIdSet    标准方案id集合
     * @param structAndBoidScmMap 结构与标准方案最新版本的集合
     * @param scmBoidToVersionDynMap 标准方案的版本boid与vid的集合
     */
    public static void queryAndTransToStdScmMap(Set<Long> salStructIdSet, Set<Long> stdScmIdSet,
                                                Map<Long, Set<DynamicObject>> structAndBoidScmMap
            , Map<Long, Map<Long, DynamicObject>> scmBoidToVersionDynMap) {
        // The query returns null only when both id sets are empty, and the maps are then left
        // untouched.
        DynamicObject[] stdScmDyns = queryStdScmVDyns(salStructIdSet, stdScmIdSet);
        if (stdScmDyns == null) {
            return;
        }
        for (DynamicObject stdScmDyn : stdScmDyns) {
            // Current-version records go under every structure they list, so one scheme linked to
            // structures 11 and 12 appears in both sets. All other records are grouped by boid and
            // then by id, so findStdScmVidDyn only searches non-current versions.
            boolean isBoidDyn = stdScmDyn.getBoolean("iscurrentversion");
            // 如果薪酬标准方案是iscurrentversion=true的版本,则赋值到最新的map当中
            if (isBoidDyn) {
                DynamicObjectCollection structDyns = stdScmDyn.getDynamicObjectCollection("salaystructure");
                for (DynamicObject structDyn : structDyns) {
                    // The structure id is read from each entry of the scheme's salaystructure
                    // collection.
                    long structId = structDyn.getLong("fbasedataid_id");
                    final Set<DynamicObject> scmBoidDyns = structAndBoidScmMap.computeIfAbsent(
                            structId, k -> Sets.newHashSetWithExpectedSize(10));
                    scmBoidDyns.add(stdScmDyn);
                }
            } else {
                long boid = stdScmDyn.getLong("boid");
                Map<Long, DynamicObject> scmVerDyns = scmBoidToVersionDynMap.computeIfAbsent(
                        boid, k -> Maps.newHashMapWithExpectedSize(10));
                // 放到同一boid的verDynMap中,用于后续根据日期进行匹配
                scmVerDyns.put(stdScmDyn.getLong("id"), stdScmDyn);
            }
        }
    }

    /**
     * 查询薪酬标准方案VDyn
     *
     * @param salStructIdSet 薪资结构IdSet
     * @param stdScmIdSet    标准方案IdSet
     * @return 查询到的薪酬标准方案,无查询条件时返回null
     */
    private static DynamicObject[] queryStdScmVDyns(Set<Long> salStructIdSet, Set<Long> stdScmIdSet) {
        // A scheme id matches either the record id or the boid, and the structure condition is
        // combined with OR, so either kind of id selects records.
        QFilter idFilter = null;
        if (!CollectionUtils.isEmpty(stdScmIdSet)) {
            idFilter = new QFilter("id", "in", stdScmIdSet);
            idFilter.or("boid", "in", stdScmIdSet);
        }
        if (!CollectionUtils.isEmpty(salStructIdSet)) {
            QFilter structFilter = new QFilter("entryentity.salstructurent.id", "in", salStructIdSet);
            if (idFilter == null) {
                idFilter = structFilter;
            } else {
                idFilter.or(structFilter);
            }
        }
        // With no id criteria, null is returned instead of loading every scheme.
        if (idFilter == null) {
            return null;
        }
        // Only enabled records with status C and datastatus 0, 1 or 2 are loaded, and this
        // condition is ANDed with the id filter.
        QFilter defaultFilter = new QFilter("enable", "=", "1");
        defaultFilter.and("status", "=", "C");
        defaultFilter.and("datastatus", "in", Sets.newHashSet("0", "1", "2"));
        // This local helper is bound to hcdm_stdscm and hides the static field of the same name.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_stdscm");

        return serviceHelper.loadDynamicObjectArray(new QFilter[]{defaultFilter, idFilter});
    }
}
