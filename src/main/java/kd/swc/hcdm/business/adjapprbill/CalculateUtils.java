/*
 * Recomputes salary-adjustment figures on adjustment-bill rows held as DynamicObjects. One group
 * of methods links the pre-adjustment base (presalary), the adjustment amount (actualamount), its
 * percentage (actualrange) and the final amount. These methods convert the base into the row's
 * currency through a shared BillExRateManager and can also refresh the suggested minimum and
 * maximum amounts or ranges. A second group walks person rows and their entryentity collections,
 * batches salary-standard lookups through SalaryStdApplicationService, and keys the results by
 * joined id strings. It then writes grade, rank, interval bounds, salary ratio and permeability
 * back to each entry, skipping any property whose name is missing from the caller's
 * entryPropertySet.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchParam;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 计算相关值类
 */
public class CalculateUtils {

    /**
     * Shared logger; the matching and query methods log their full parameters and results as JSON
     * at info level.
     */
    private static Log logger = LogFactory.getLog(CalculateUtils.class);


    /**
     * 计算调薪金额和涨薪幅度,并设置字段
     */
    public static void calAdjAmount(long tableCurrency, long tableExctable, Date tableRateDate,
        DynamicObject calObj, BillExRateManager rateManager) {
        // Entry point for rows added by Excel import; it reads amount and calctype once to choose
        // which recalculation runs.
        BigDecimal amount = calObj.getBigDecimal("amount");
        String calcType = calObj.getString("calctype");
        // The order of checks matters. A positive amount wins over calctype, so that row is
        // recomputed from its amount. A zero, negative or null amount falls through to the ratio
        // or amount branch, and any other calctype leaves the row untouched. All three calls pass
        // EXCEL_IMPORT_ADD, which is not PAGE_CALC, so the suggested values are refreshed as well.
        if (amount != null && amount.compareTo(BigDecimal.ZERO) > 0) {
            calcWithAmount(tableCurrency, tableExctable, tableRateDate, calObj, rateManager,
                CalcSceneType.EXCEL_IMPORT_ADD);
        } else if (CalcType.RATIO.getCode().equals(calcType)) {
            calcWithActualRange(tableCurrency, tableExctable, tableRateDate, calObj, rateManager,
                CalcSceneType.EXCEL_IMPORT_ADD);
        } else if (CalcType.AMOUNT.getCode().equals(calcType)) {
            calcWithActualAmount(tableCurrency, tableExctable, tableRateDate, calObj, rateManager,
                CalcSceneType.EXCEL_IMPORT_ADD);
        }
    }
    /**
     * Derives actualamount and actualrange from the final amount and writes the amount back as
     * read. Example with no currency change: presalary 1000 and amount 1200 give actualamount 200
     * and actualrange 200 / 1000 × 100 = 20.
     */
    public static void calcWithAmount(long tableCurrency, long tableExctable, Date tableRateDate,DynamicObject calObj,
        BillExRateManager rateManager, CalcSceneType sceneType) {
        String calcType = calObj.getString("calctype");
        // 计算基数
        BigDecimal presalary = calObj.getBigDecimal("presalary");
        // 真实金额
        BigDecimal amount = calObj.getBigDecimal("amount");

        // 后续值
        BigDecimal actualrange = calObj.getBigDecimal("actualrange");
        BigDecimal actualamount;

        //如果计算基数有值，根据汇率计算基数，并计算
        if (presalary != null && presalary.compareTo(BigDecimal.ZERO) > 0) {
            //a、如果真实金额未填，则清空真实调薪比例
            //b、如果真实金额已填，则重新算真实调薪比例和真实调薪额
            if (amount != null) {
                // The base is converted into the row's adjustment currency before the subtraction,
                // so both operands share a currency. The converted value is also what the
                // suggested-value step below receives.
                presalary = getCalPresalary(tableCurrency, tableExctable, calObj, tableRateDate, rateManager, presalary);
                actualamount = amount.subtract(presalary);
                // The quotient is kept to ten decimal places before scaling to a percentage. The
                // guard above requires a positive base before conversion.
                actualrange = actualamount.divide(presalary, 10, 4).multiply(BigDecimal.valueOf(100));
            }else {
                // When there is a base but no amount, both derived values are cleared.
                actualrange = null;
                actualamount = amount;
            }
        }else { // 如果原基数没有值，则调薪额即为真实金额
            // Without a positive base, the whole amount counts as the adjustment and actualrange
            // keeps its stored value.
            actualamount = amount;
        }

        // PAGE_CALC skips this refresh. In every other scene, a ratio row gets suggested amounts
        // from its suggested ranges, and an amount row gets suggested ranges from its suggested
        // amounts.
        if (!(CalcSceneType.PAGE_CALC.getCode().equals(sceneType.getCode()))) {
            if (CalcType.RATIO.getCode().equals(calcType)) {
                calcAmount(presalary, calObj);
            } else if (CalcType.AMOUNT.getCode().equals(calcType)) {
                calcRatio(presalary, calObj);
            }
        }

        calObj.set("actualrange", actualrange);
        calObj.set("actualamount", actualamount);
        calObj.set("amount", amount);
    }

    /**
     * Ratio-driven recalculation; rows with any other calctype are left untouched. Unlike the
     * amount paths, a zero base is accepted here. Example: presalary 1000 and actualrange 15 give
     * actualAmount 1000 × 0.15 = 150 and amount 1150.
     */
    public static void calcWithActualRange(long tableCurrency, long tableExctable, Date tableRateDate, DynamicObject calObj, BillExRateManager rateManager, CalcSceneType sceneType) {
        String calcType = calObj.getString("calctype");

        if (CalcType.RATIO.getCode().equals(calcType)) {
            BigDecimal presalary = calObj.getBigDecimal("presalary");
            BigDecimal actualrange = calObj.getBigDecimal("actualrange");
            BigDecimal actualAmount = calObj.getBigDecimal("actualamount");
            BigDecimal amount = calObj.getBigDecimal("amount");

            //如果计算基数有值，根据汇率计算基数，并计算
            if (presalary != null && presalary.compareTo(BigDecimal.ZERO) >= 0) {
                //a、如果真实调薪比例未填，则清空调薪额和金额
                //b、如果真实调薪比例已填，则按比例重算调薪额，金额为计算基数+调薪额
                if (actualrange != null) {
                    // Conversion happens only when a ratio is present, so the suggested-amount
                    // step receives the unconverted base when actualrange is empty.
                    presalary = getCalPresalary(tableCurrency, tableExctable, calObj, tableRateDate, rateManager, presalary);
                    // actualrange is a percentage, hence the 0.01 factor.
                    actualAmount = presalary.multiply(actualrange.multiply(BigDecimal.valueOf(0.01)));
                    amount = presalary.add(actualAmount);
                } else {
                    // With no ratio, both the adjustment and the final amount become null.
                    actualAmount = null;
                    amount = actualAmount;
                }
            }

            // When presalary is null, the three stored values are written back exactly as read.
            calObj.set("actualrange", actualrange);
            calObj.set("actualamount", actualAmount);
            calObj.set("amount", amount);
            // Suggested amounts follow the possibly converted base, except in page calculation.
            if (!(CalcSceneType.PAGE_CALC.getCode().equals(sceneType.getCode()))) {
                calcAmount(presalary, calObj);
            }
        }
    }


    /**
     * Fills suggestminamount and suggestmaxamount from the base and the row's suggested percentage
     * bounds via SalaryStdCalculateHelper.calcAmountWithRange. calcRatio performs the opposite
     * mapping.
     */
    private static void calcAmount(BigDecimal presalary, DynamicObject calObj) {
        BigDecimal minrange = calObj.getBigDecimal("suggestminrange");
        BigDecimal maxrange = calObj.getBigDecimal("suggestmaxrange");
        BigDecimal minAmount = SalaryStdCalculateHelper.calcAmountWithRange(presalary, minrange);
        BigDecimal maxAmount = SalaryStdCalculateHelper.calcAmountWithRange(presalary, maxrange);
        calObj.set("suggestminamount", minAmount);
        calObj.set("suggestmaxamount", maxAmount);
    }

    /**
     * Amount-driven recalculation for AMOUNT rows only. amount starts as null instead of the
     * stored value, so it is always overwritten. With a positive base and an adjustment it becomes
     * base plus adjustment; with a positive base and no adjustment it becomes null; with no
     * positive base it equals the adjustment. Example: presalary 1000 and actualamount 50 give
     * actualrange 5 and amount 1050.
     */
    public static void calcWithActualAmount(long tableCurrency, long tableExctable, Date tableRateDate, DynamicObject calObj, BillExRateManager rateManager, CalcSceneType sceneType) {
        String calcType = calObj.getString("calctype");
        if (CalcType.AMOUNT.getCode().equals(calcType)) {
            BigDecimal presalary = calObj.getBigDecimal("presalary");
            BigDecimal actualamount = calObj.getBigDecimal("actualamount");

            BigDecimal actualrange = calObj.getBigDecimal("actualrange");
            BigDecimal amount = null;

            if (presalary != null && presalary.compareTo(BigDecimal.ZERO) > 0) {
                if (actualamount != null) {
                    presalary = getCalPresalary(tableCurrency, tableExctable, calObj, tableRateDate, rateManager, presalary);
                    // The ratio is taken as a percentage of the converted base, kept to ten
                    // decimal places before the ×100.
                    actualrange = actualamount.divide(presalary, 10, 4).multiply(BigDecimal.valueOf(100));
                    amount = presalary.add(actualamount);
                }
            } else {
                amount = actualamount;
            }

            calObj.set("actualrange", actualrange);
            calObj.set("amount", amount);
            calObj.set("actualamount", actualamount);


            // Outside page calculation, suggested ranges are rebuilt from the suggested amounts
            // using the base chosen above.
            if (!(CalcSceneType.PAGE_CALC.getCode().equals(sceneType.getCode()))) {
                calcRatio(presalary, calObj);
            }


        }
    }

    /**
     * Re-runs the calculation after the currency or exchange-rate inputs change. It always
     * refreshes the suggested values, with no scene check. GRADE_RANK rows are handled exactly
     * like AMOUNT rows. A null or negative base leaves all three values as read.
     */
    public static void calcWithCurExchange(long tableCurrency, long tableExctable, Date tableRateDate, DynamicObject calObj, BillExRateManager rateManager) {


        BigDecimal presalary = calObj.getBigDecimal("presalary");
        BigDecimal actualrange = calObj.getBigDecimal("actualrange");
        BigDecimal actualamount = calObj.getBigDecimal("actualamount");
        BigDecimal amount = calObj.getBigDecimal("amount");

        String calcType = calObj.getString("calctype");
        if (presalary != null && presalary.compareTo(BigDecimal.ZERO) > 0) {
            // The base is converted once up front, and both branches below use the converted
            // value.
            presalary = getCalPresalary(tableCurrency, tableExctable, calObj, tableRateDate, rateManager, presalary);

            if (CalcType.RATIO.getCode().equals(calcType)) {
                if (actualrange != null) {
                    // Example: a converted base of 500 and actualrange 10 give actualamount 50 and
                    // amount 550.
                    actualamount = presalary.multiply(actualrange.multiply(BigDecimal.valueOf(0.01)));
                    amount = presalary.add(actualamount);
                }
                calcAmount(presalary, calObj);
            } else if (CalcType.AMOUNT.getCode().equals(calcType) || CalcType.GRADE_RANK.getCode().equals(calcType)) {
                if (actualamount != null) {
                    actualrange = actualamount.divide(presalary, 10, 4).multiply(BigDecimal.valueOf(100));
                    amount = presalary.add(actualamount);
                }
                calcRatio(presalary, calObj);
            }
        } else if (presalary != null && presalary.compareTo(BigDecimal.ZERO) == 0) {
            if (CalcType.RATIO.getCode().equals(calcType)) {
                if (actualrange != null) {
                    actualamount = presalary;
                    amount = presalary;
                }
                calcAmount(presalary, calObj);
            } else if (CalcType.AMOUNT.getCode().equals(calcType) || CalcType.GRADE_RANK.getCode().equals(calcType)) {
                if (actualamount != null) {
                    amount = actualamount;
                }
                calcRatio(presalary, calObj);
            }
        }
        calObj.set("actualrange", actualrange);
        calObj.set("actualamount", actualamount);
        calObj.set("amount", amount);
    }

    /**
     * 设置调薪变化值
     *
     * @param exctableId       汇率表
     * @param rateDate         汇率日期
     * @param adjApprPersonList
     */
    public static void setAdjCalcFieldAfter(
            long exctableId,
            Date rateDate,
            List<DynamicObject> adjApprPersonList,
            Set<String> entryPropertySet) {
        // An empty or null list returns before any service call or change.
        if (CollectionUtils.isEmpty(adjApprPersonList)) {
            return;
        }

        // One BillExRateManager is created per call and passed to the batch match and to every
        // entry, so all rate lookups in this call go through the same manager.
        BillExRateManager rateManager = new BillExRateManager();
        // Every entry is matched in one service call before the loop, and the results are keyed by
        // fileId_itemId.
        Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap = getSalaryCountAmountMatchResultMap(
                exctableId, rateDate, adjApprPersonList, rateManager);

        // 遍历明细, 设置后续值
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            long fileId = adjApprPerson.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryDyObjs) {
                // Each entry of each person is processed on its own against the shared result map.
                doSetAdjCalcFieldAfter(
                        exctableId,
                        rateDate,
                        entryPropertySet,
                        rateManager,
                        salaryCountAmountMatchResultMap,
                        fileId,
                        adjApprPersonEntry);
            }
        }
    }

    /**
     * Writes the amount-based match outcome and the derived ratios to one entry. AMOUNT and RATIO
     * rows take grade, rank, interval bounds and the serialized range from the match result, or
     * get them cleared when no result exists. Other rows keep their stored grade and interval
     * values. Salary ratio and permeability are then recomputed from the final amount for every
     * row.
     */
    public static void doSetAdjCalcFieldAfter(
            long exctableId,
            Date rateDate,
            Set<String> entryPropertySet,
            BillExRateManager rateManager,
            Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap,
            long fileId,
            DynamicObject adjApprPersonEntry) {
        // 获取基础信息
        long itemId = adjApprPersonEntry.getLong("standarditem.id");
        String calcTypeCode = adjApprPersonEntry.getString("calctype");
        CalcType calcType = CalcType.getByCode(calcTypeCode);
        // Only AMOUNT and RATIO derive grade and rank from the amount. A null or unknown calctype
        // code takes the stored-grade path.
        boolean needCalcGradeRankByAmount = calcType != null && (calcType == CalcType.AMOUNT || calcType == CalcType.RATIO);
        // Uses the same key format as the unionId set on each match parameter; for example, file 7
        // and item 9 give "7_9".
        String unionKey = String.format("%s_%s", fileId, itemId);
        Long adjCurrencyId = adjApprPersonEntry.getLong("currency.id");
        long stdCurrencyId = adjApprPersonEntry.getLong("salarystd.currency.id");

        // 结果变量
        BigDecimal finalAmount = adjApprPersonEntry.getBigDecimal("amount");
        // Defaults to 1 when the entry has no coefficient.
        BigDecimal coefficientValue = getCoefficientValue(adjApprPersonEntry);
        SalaryCountAmountMatchResult salaryCountAmountMatchResult = salaryCountAmountMatchResultMap.get(unionKey);
        // For amount-driven rows the stored grade is ignored here. For other rows,
        // getGradeOrRankId returns 0 for an empty grade, which later clears the ratios.
        Long afterGradeId = needCalcGradeRankByAmount ? null : getGradeOrRankId(adjApprPersonEntry.get("grade"));
        Long afterRankId = null;
        BigDecimal afterStdIntervalMin = adjApprPersonEntry.getBigDecimal("intervalmin");
        BigDecimal afterStdIntervalMax = adjApprPersonEntry.getBigDecimal("intervalmax");
        BigDecimal afterStdMiddleValue = adjApprPersonEntry.getBigDecimal("stdmiddlevalue");
        String amountstdrange = null;

        // 通过金额计算档级
        if (needCalcGradeRankByAmount) {
            // Stored interval values are discarded first, so a missing match leaves them null
            // rather than stale.
            afterStdIntervalMin = null;
            afterStdIntervalMax = null;
            afterStdMiddleValue = null;
            if (salaryCountAmountMatchResult != null) {
                Map<Long, List<Pair<Long, Long>>> amountStdRangeMap = null;
                List<Pair<Long, Long>> amountStdNoUseRangeList = null;
                Map<Long, List<Pair<Long, Long>>> positionInfo = salaryCountAmountMatchResult.getPositionInfo();
                List<Pair<Long, Long>> positionInfoOfNotUseRank =
                        salaryCountAmountMatchResult.getPositionInfoOfNotUseRank();
                afterGradeId = salaryCountAmountMatchResult.getGradeId();
                afterRankId = salaryCountAmountMatchResult.getRankId();
                // Rank-based items use the per-grade rank pairs: grades with a zero end are
                // dropped, and the rest are re-collected in ascending grade-id order into a
                // LinkedHashMap so the JSON lists grades in order. Otherwise the grade-pair list
                // is filtered instead. Both filters change the result's own collections in place.
                if (salaryCountAmountMatchResult.isItemUseRank() && MapUtils.isNotEmpty(positionInfo)) {
                    amountStdRangeMap = getAmountStdRange(positionInfo);
                    if (MapUtils.isNotEmpty(amountStdRangeMap)) {
                        amountStdRangeMap = amountStdRangeMap.entrySet().stream().sorted(Map.Entry.comparingByKey())
                                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (oldValue, newValue) -> oldValue, LinkedHashMap::new));
                    }
                } else if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
                    amountStdNoUseRangeList = getAmountStdRange(positionInfoOfNotUseRank);
                }
                // Either one member is set or both stay null; the amountstdrange field stores this
                // JSON form.
                AmountStdRangeEntity amountStdRangeEntity = new AmountStdRangeEntity(amountStdRangeMap,
                        amountStdNoUseRangeList);
                amountstdrange = JSON.toJSONString(amountStdRangeEntity);

                // 设置后续信息
                Map<Long, Map<String, BigDecimal>> gradeIntervalInfo =
                        salaryCountAmountMatchResult.getGradeIntervalInfo();
                // Interval info is looked up by the matched grade id. A grade with no info leaves
                // the three bounds null.
                Map<String, BigDecimal> gradeIntervalInfoMap = gradeIntervalInfo.get(afterGradeId);
                // The rate runs from the standard currency to the adjustment currency. That is the
                // reverse of the direction used when building match parameters, because the bounds
                // come back in the standard table's currency.
                ExchangeRateInfo rateInfo = DecAdjApprGridHelper.getExchangeRate(
                        rateManager, stdCurrencyId, adjCurrencyId, exctableId, rateDate);
                if (MapUtils.isNotEmpty(gradeIntervalInfoMap)) {
                    afterStdIntervalMin = DecAdjApprGridHelper.convertAmountByExrate(rateInfo,
                            gradeIntervalInfoMap.get("gradeMin"), stdCurrencyId, adjCurrencyId);
                    afterStdIntervalMax = DecAdjApprGridHelper.convertAmountByExrate(rateInfo,
                            gradeIntervalInfoMap.get("gradeMax"), stdCurrencyId, adjCurrencyId);
                    afterStdMiddleValue = DecAdjApprGridHelper.convertAmountByExrate(rateInfo,
                            gradeIntervalInfoMap.get("gradeMiddle"), stdCurrencyId, adjCurrencyId);
                }
            }
            // Every write in this block is skipped unless the property name is in
            // entryPropertySet.
            if (entryPropertySet.contains("grade")) {
                adjApprPersonEntry.set("grade", afterGradeId);
            }
            if (entryPropertySet.contains("rank")) {
                adjApprPersonEntry.set("rank", afterRankId);
            }
            if (entryPropertySet.contains("grade")) {
                adjApprPersonEntry.set("grade", afterGradeId);
            }
            if (entryPropertySet.contains("intervalmin")) {
                adjApprPersonEntry.set("intervalmin", afterStdIntervalMin);
            }

            if (entryPropertySet.contains("intervalmax")) {
                adjApprPersonEntry.set("intervalmax", afterStdIntervalMax);
            }

            if (entryPropertySet.contains("stdmiddlevalue")) {
                adjApprPersonEntry.set("stdmiddlevalue", afterStdMiddleValue);
            }
            if (entryPropertySet.contains("amountstdrange")) {
                // 设置范围json
                adjApprPersonEntry.set("amountstdrange", amountstdrange);
            }
        }

        // 设置计算结果
        BigDecimal afterSalaryPercent = SalaryStdCalculateHelper.calcSalaryRatioNew(finalAmount, afterStdMiddleValue, coefficientValue);
        // Both values are computed for every calctype from the final amount, the current bounds or
        // middle value, and the coefficient.
        BigDecimal afterSalarySeeprate = SalaryStdCalculateHelper.calcSalaryPermeability(finalAmount, afterStdIntervalMin, afterStdIntervalMax, coefficientValue);
        if (entryPropertySet.contains("salarypercent")) {
            adjApprPersonEntry.set("salarypercent", afterSalaryPercent);
        }
        if (entryPropertySet.contains("salaryseeprate")) {
            adjApprPersonEntry.set("salaryseeprate", afterSalarySeeprate);
        }

        // 不匹配档级时清空档级
        String isMatchGradeRank = adjApprPersonEntry.getString("ismatchgraderank");
        // Any value other than "1", including null, clears grade and rank after they were set
        // above. afterGradeId itself is not reset, so this step alone does not clear the ratios.
        if (!(SWCStringUtils.equals("1",isMatchGradeRank))) {
            if (entryPropertySet.contains("grade")) {
                adjApprPersonEntry.set("grade", null);
            }
            if (entryPropertySet.contains("rank")) {
                adjApprPersonEntry.set("rank", null);
            }

        }
        // 没有匹配到薪等时，清空比率和渗透率
        if (Objects.isNull(afterGradeId) || 0 == afterGradeId) {
            // A null or zero grade id, coming from a missing match or an empty stored grade,
            // clears both salary ratio and permeability.
            if (entryPropertySet.contains("salarypercent")) {
                adjApprPersonEntry.set("salarypercent", null);
            }
            if (entryPropertySet.contains("salaryseeprate")) {
                adjApprPersonEntry.set("salaryseeprate", null);
            }
        }

    }

    /**
     * Builds one match parameter per entry, converting the final amount from the adjustment
     * currency to the standard table's currency, then matches them all in one service call.
     * Entries without a converted amount, a positive table id or a positive item id are left out,
     * so the map has no key for them and doSetAdjCalcFieldAfter finds null.
     */
    public static Map<String, SalaryCountAmountMatchResult> getSalaryCountAmountMatchResultMap(
            long exctableId,
            Date rateDate,
            List<DynamicObject> adjApprPersonList,
            BillExRateManager rateManager) {
        List<SalaryCountAmountMatchParam> params = new ArrayList<>(10);
        SalaryCountAmountMatchParam salaryCountAmountMatchParam = null;
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            long fileId = adjApprPerson.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryDyObjs) {
                salaryCountAmountMatchParam = new SalaryCountAmountMatchParam();
                Long itemId = adjApprPersonEntry.getLong("standarditem.id");
                Long coefficientVid = adjApprPersonEntry.getLong("coefficient.id");
                Long stdTableId = adjApprPersonEntry.getLong("salarystd.id");
                Long adjCurrencyId = adjApprPersonEntry.getLong("currency.id");
                String matchStrategy = adjApprPersonEntry.getString("matchstrategy");
                String isMatchGradeRankVal = adjApprPersonEntry.getString("ismatchgraderank");
                long stdCurrencyId = adjApprPersonEntry.getLong("salarystd.currency.id");
                BigDecimal finalAmount = adjApprPersonEntry.getBigDecimal("amount");
                // The rate runs from adjustment currency to standard currency, because matching
                // compares the amount against the standard table's values.
                ExchangeRateInfo exchangeRate =
                    DecAdjApprGridHelper.getExchangeRate(rateManager, adjCurrencyId, stdCurrencyId, exctableId,
                        rateDate);
                BigDecimal finalAmountOfStdCurrency =
                    DecAdjApprGridHelper.convertAmountByExrate(exchangeRate, finalAmount, adjCurrencyId, stdCurrencyId);

                // 缺少换算后金额、标准表或项目的不参与匹配
                if (null != finalAmountOfStdCurrency && stdTableId > 0 && itemId > 0) {
                    salaryCountAmountMatchParam.setStdTableId(stdTableId);
                    salaryCountAmountMatchParam.setItemId(itemId);
                    salaryCountAmountMatchParam.setCoeficientVid(coefficientVid);
                    salaryCountAmountMatchParam.setAmount(finalAmountOfStdCurrency);
                    // The unionId fileId_itemId ties each result back to its entry.
                    salaryCountAmountMatchParam.setUnionId(String.format("%s_%s", fileId, itemId));
                    salaryCountAmountMatchParam.setisMatchGradeRank(isMatchGradeRankVal);
                    salaryCountAmountMatchParam.setMatchStrategy(matchStrategy);
                    params.add(salaryCountAmountMatchParam);
                }
            }
        }
        List<SalaryCountAmountMatchResult> salaryCountAmountMatchResults =
                ((SalaryStdApplicationService)DomainFactory.getInstance(SalaryStdApplicationService.class))
                        .matchTableRangeBySalaryCountOrAmount(params);
        logger.info("salary count amount match params={}, results={}", JSON.toJSONString(params),
                JSON.toJSONString(salaryCountAmountMatchResults));
        // Collectors.toMap is called without a merge function, so two results sharing a unionId
        // make it throw IllegalStateException.
        Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap = salaryCountAmountMatchResults
                .stream()
                .collect(Collectors.toMap(SalaryCountAmountMatchResult::getUnionId, Function.identity()));

        //按照职级维度获取金额调薪比例范围
        Map<Long, List<Pair<Long, Long>>> amountStdRangeMatchMap = new HashMap<>(16);
        List<Pair<Long, Long>> positionInfoOfNotUseRankList = new ArrayList<>(16);
        salaryCountAmountMatchResultMap.values().stream().forEach(item -> {
            if (item.isItemUseRank()) {
                Map<Long, List<Pair<Long, Long>>> positionInfo = item.getPositionInfo();
                for (Map.Entry<Long, List<Pair<Long, Long>>> entry : positionInfo.entrySet()) {
                    Long key = entry.getKey();
                    List<Pair<Long, Long>> rankList =
                            amountStdRangeMatchMap.computeIfAbsent(key, o -> Lists.newArrayList());
                    rankList.addAll(entry.getValue());
                }
            } else {
                positionInfoOfNotUseRankList.addAll(item.getPositionInfoOfNotUseRank());
            }
        });
        return salaryCountAmountMatchResultMap;
    }

    /**
     * @param adjApprPersonList  选中的单据
     * @param adjFieldCfgId 配置单的Id
     * @Description: 在匹配薪酬标准后，计算后续的值
     */
    public static void setCalcFieldAfter(long excTableId, Date rateDate, Set<String> entryPropertySet,
        List<DynamicObject> adjApprPersonList, Long adjFieldCfgId) {
        // 存储项的值
        BigDecimal salaryPercent = null;
        // Fills intervalmin, intervalmax, salarypercent and salaryseeprate after standard
        // matching. Query results come from two sources: rows that already carry a grade, through
        // getStdAmountQueryResult, and rows with a table and item but no grade, whose grade and
        // rank come from getMatchStdResult. The two lists are merged, indexed by unionId, and
        // applied in a second pass over the same rows.
        BigDecimal salarySeeprate = null;
        BigDecimal stdIntervalMin = null;
        BigDecimal stdIntervalMax = null;
        BigDecimal stdMiddleValue = null;
        BillExRateManager rateManager = new BillExRateManager();
        List<StdAmountAndSalaryCountQueryResult> stdAmountAndSalaryCountQueryResult =
                getStdAmountQueryResult(adjApprPersonList);
        // Match results are keyed first by adjustment-file id, then by standard item id.
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = DecAdjApprGridHelper
                .getMatchStdResult(adjApprPersonList, adjFieldCfgId);

        Set<StdAmountQueryParam> salaryStdAmountParams = new HashSet<>(10);
        Long gradeId;
        Long rankId;
        Long salaryStdId;
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            Long adjFileId = adjApprPerson.getLong("adjfile.id");
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryDyObjs) {
                Object gradeObj = adjApprPersonEntry.get("grade");
                // The grade may be held as a Long or as a DynamicObject; null counts as 0.
                gradeId = gradeObj instanceof Long ? (Long)gradeObj :
                        Objects.isNull(gradeObj) ? 0L : ((DynamicObject)gradeObj).getLong("id");
                salaryStdId = adjApprPersonEntry.getLong("salarystd.id");
                Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");
                // 未带出薪等的，按匹配结果补充查询参数
                if (standardItemId != 0 && salaryStdId != 0 && gradeId == 0) {
                    // This block runs only for rows with a table and item but no grade. Rows that
                    // have a grade were already covered by getStdAmountQueryResult.
                    Map<Long, SalaryStdMatchResultNew> stdMatchResultMap = matchStdResult.get(adjFileId);
                    SalaryStdMatchResultNew salaryStdMatchResultNew = stdMatchResultMap.get(standardItemId);
                    // A null grade or rank from the match becomes 0, so the key always has four
                    // parts.
                    gradeId =
                        salaryStdMatchResultNew.getGradeId() == null ? 0L : salaryStdMatchResultNew.getGradeId();
                    rankId =
                        salaryStdMatchResultNew.getRankId() == null ? 0L : salaryStdMatchResultNew.getRankId();
                    // Example: table 11, item 22, grade 33 and rank 0 give "11_22_33_0", the same
                    // key the second pass rebuilds.
                    String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);
                    StdAmountQueryParam stdAmountQueryParam
                        = buildStdAmountQueryParam(gradeId, rankId, salaryStdId, standardItemId, unionId);
                    salaryStdAmountParams.add(stdAmountQueryParam);
                }
            }
        }
        if (!salaryStdAmountParams.isEmpty()) {
            // 获取实际结果数据
            SalaryStdApplicationService salaryStdApplicationService =
                (SalaryStdApplicationService)DomainFactory.getInstance(SalaryStdApplicationService.class);
            List<StdAmountAndSalaryCountQueryResult> stdAmountAndSalaryCountQueryResults =
                salaryStdApplicationService.queryAmountAndSalaryCount(new ArrayList<>(salaryStdAmountParams));
            logger.info("get stdamount Query Result={}", JSON.toJSONString(stdAmountAndSalaryCountQueryResults));
            if (!CollectionUtils.isEmpty(stdAmountAndSalaryCountQueryResults)) {
                // getStdAmountQueryResult may return Collections.emptyList(), which rejects
                // addAll. An empty first result is therefore replaced rather than extended.
                if (CollectionUtils.isEmpty(stdAmountAndSalaryCountQueryResult)) {
                    stdAmountAndSalaryCountQueryResult = stdAmountAndSalaryCountQueryResults;
                } else {
                    stdAmountAndSalaryCountQueryResult.addAll(stdAmountAndSalaryCountQueryResults);
                }
            }

        }

        // When two results share a unionId, the first one is kept.
        Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap = stdAmountAndSalaryCountQueryResult
                .stream().collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, Function.identity(),
                        (key1, key2) -> key1));
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryDyObjs) {
                long currencyId = adjApprPersonEntry.getLong("currency.id");
                long stdCurrencyId = adjApprPersonEntry.getLong("salarystd.currency.id");
                Object gradeObj = adjApprPersonEntry.get("grade");
                gradeId = gradeObj instanceof Long ? (Long)gradeObj :
                        Objects.isNull(gradeObj) ? 0L : ((DynamicObject)gradeObj).getLong("id");
                Object rankObj = adjApprPersonEntry.get("rank");
                rankId = rankObj instanceof Long ? (Long)rankObj :
                        Objects.isNull(rankObj) ? 0L :((DynamicObject) rankObj).getLong("id");
                salaryStdId = adjApprPersonEntry.getLong("salarystd.id");
                Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");
                // 未带出薪等的，取匹配结果中的薪等薪档
                if (standardItemId != 0 && salaryStdId != 0 && gradeId == 0) {
                    // Applies the same fallback as the first pass, so the rebuilt key matches the
                    // one that was queried.
                    Long adjFileId = adjApprPerson.getLong("adjfile.id");
                    Map<Long, SalaryStdMatchResultNew> stdMatchResultMap = matchStdResult.get(adjFileId);
                    SalaryStdMatchResultNew salaryStdMatchResultNew = stdMatchResultMap.get(standardItemId);
                    gradeId =
                            salaryStdMatchResultNew.getGradeId() == null ? 0L : salaryStdMatchResultNew.getGradeId();
                    rankId =
                            salaryStdMatchResultNew.getRankId() == null ? 0L : salaryStdMatchResultNew.getRankId();

                }
                // Rows that still lack a grade, item or table get no update.
                if (standardItemId != 0 && salaryStdId != 0 && gradeId != 0) {
                    String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);
                    StdAmountAndSalaryCountQueryResult stdAmountQueryResult = salaryCountQueryResultMap.get(unionId);
                    // When no query result exists for the key, the row is left unchanged.
                    if (stdAmountQueryResult == null) {
                        continue;
                    }
                    BigDecimal intervalMin = stdAmountQueryResult.getGradeMinAmount();
                    BigDecimal intervalMax = stdAmountQueryResult.getGradeMaxAmount();
                    BigDecimal middleValue = stdAmountQueryResult.getGradeMiddleAmount();
                    BigDecimal amount = adjApprPersonEntry.getBigDecimal("amount");
                    // 系数的处理
                    BigDecimal coefficientValue = getCoefficientValue(adjApprPersonEntry);
                    // Each bound is converted from the standard currency to the row currency, and
                    // a null bound becomes zero. The middle value feeds the ratio but is never
                    // written to the row.
                    stdIntervalMin = intervalMin == null ? BigDecimal.ZERO : DecAdjApprGridHelper
                            .convertAmountByExrate(rateManager, intervalMin, amount, stdCurrencyId, currencyId, excTableId, rateDate, true);
                    stdIntervalMax = intervalMax == null ? BigDecimal.ZERO : DecAdjApprGridHelper
                            .convertAmountByExrate(rateManager, intervalMax, amount, stdCurrencyId, currencyId, excTableId, rateDate, true);
                    stdMiddleValue = middleValue == null ? BigDecimal.ZERO : DecAdjApprGridHelper
                            .convertAmountByExrate(rateManager, middleValue, amount, stdCurrencyId, currencyId, excTableId, rateDate, true);
                    salaryPercent = SalaryStdCalculateHelper.calcSalaryRatioNew(amount, stdMiddleValue, coefficientValue);
                    salarySeeprate =
                            SalaryStdCalculateHelper.calcSalaryPermeability(amount, stdIntervalMin, stdIntervalMax, coefficientValue);

                    if (entryPropertySet.contains("salarypercent")) {
                        adjApprPersonEntry.set("salarypercent", salaryPercent);
                    }
                    if (entryPropertySet.contains("salaryseeprate")) {
                        adjApprPersonEntry.set("salaryseeprate", salarySeeprate);
                    }

                    if (entryPropertySet.contains("intervalmin")) {
                        adjApprPersonEntry.set("intervalmin", stdIntervalMin);
                    }

                    if (entryPropertySet.contains("intervalmax")) {
                        adjApprPersonEntry.set("intervalmax", stdIntervalMax);
                    }

                }
            }
        }
    }

    /**
     * Collects query parameters for rows that already have an item, a table and a grade (rank may
     * be 0) and queries them all in one call. With no such rows, it returns an immutable empty
     * list without calling the service.
     */
    public static List<StdAmountAndSalaryCountQueryResult> getStdAmountQueryResult(List<DynamicObject> adjApprPersonList) {
        Set<StdAmountQueryParam> salaryStdAmountParams = new HashSet<>(10);
        // 先获取实际匹配的结果数据
        for (DynamicObject adjPerson : adjApprPersonList) {
            DynamicObjectCollection entryCollection = adjPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryRow : entryCollection) {
                Long gradeId = getGradeOrRankId(entryRow.get("grade"));
                Long rankId = getGradeOrRankId(entryRow.get("rank"));
                Long salaryStdId = entryRow.getLong("salarystd.id");
                Long standardItemId = entryRow.getLong("standarditem.id");
                if (standardItemId == 0 || salaryStdId == 0 || gradeId == 0) {
                    continue;
                }
                String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);
                StdAmountQueryParam stdAmountQueryParam = buildStdAmountQueryParam(
                        gradeId, rankId, salaryStdId, standardItemId, unionId);
                salaryStdAmountParams.add(stdAmountQueryParam);
            }
        }

        if (salaryStdAmountParams.isEmpty()) {
            return Collections.emptyList();
        } else {
            // 获取实际结果数据
            SalaryStdApplicationService salaryStdApplicationService =
                    (SalaryStdApplicationService)DomainFactory.getInstance(SalaryStdApplicationService.class);
            List<StdAmountAndSalaryCountQueryResult> stdAmountAndSalaryCountQueryResults =
                    salaryStdApplicationService.queryAmountAndSalaryCount(new ArrayList<>(salaryStdAmountParams));
            logger.info("get stdamount Query Result={}", JSON.toJSONString(stdAmountAndSalaryCountQueryResults));

            return stdAmountAndSalaryCountQueryResults;
        }
    }

    /**
     * Normalizes a grade or rank field value to an id. A Long is used as is, a DynamicObject gives
     * its id, and a String is parsed with Long.valueOf, where a non-numeric string throws
     * NumberFormatException. Null, an empty value or any other type gives 0.
     */
    private static Long getGradeOrRankId(Object obj) {
        Long resultId = 0L;

        if (ObjectUtils.isNotEmpty(obj)) {
            if (obj instanceof Long) {
                resultId = (Long) obj;
            }
            if (obj instanceof DynamicObject) {
                resultId = ((DynamicObject) obj).getLong("id");
            }
            if (obj instanceof String) {
                resultId = Long.valueOf((String) obj);
            }
        }
        logger.info("getGradeOrRankId value is:{}", resultId);
        return resultId;
    }

    /**
     * Plain builder. The unionId passed in uses the table_item_grade_rank form, so results can be
     * matched back to rows.
     */
    private static StdAmountQueryParam buildStdAmountQueryParam(Long gradeId, Long rankId, Long salaryStdId,
                                                                Long standardItemId, String unionId) {
        StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
        stdAmountQueryParam.setGradeId(gradeId);
        stdAmountQueryParam.setRankId(rankId);
        stdAmountQueryParam.setStdTabId(salaryStdId);
        stdAmountQueryParam.setItemId(standardItemId);
        stdAmountQueryParam.setUnionId(unionId);
        return stdAmountQueryParam;
    }

    /**
     * Removes, in place, every grade whose pair list has a zero at either end, and returns the
     * same map. Example: {5: [(3,7)], 6: [(0,8)]} keeps only grade 5. removeIf runs after forEach
     * has finished, so the map is not changed while it is being iterated.
     */
    private static Map<Long, List<Pair<Long, Long>>> getAmountStdRange(
            Map<Long, List<Pair<Long, Long>>> positionInfoMap) {
        List<Long> gradeIdList = new ArrayList<>(10);
        positionInfoMap.forEach((key, value) -> {
            List<Pair<Long, Long>> positionInfo = positionInfoMap.get(key);
            positionInfo.forEach(item -> {
                Long minRankId = item.getValue();
                Long maxRankId = item.getKey();
                if (minRankId == 0 || maxRankId == 0) {
                    gradeIdList.add(key);
                }
            });
        });
        positionInfoMap.keySet().removeIf(item -> gradeIdList.contains(item));
        return positionInfoMap;
    }

    /**
     * Removes pairs that touch a zero, in place. Each pair with a zero end adds both of its ends
     * to a set, and then any pair whose key or value is in that set is dropped. Example:
     * [(1,3),(0,5),(5,9)] gives the set {0,5} and leaves only (1,3).
     */
    private static List<Pair<Long, Long>> getAmountStdRange(List<Pair<Long, Long>> positionInfoOfNotUseRankList) {
        Set<Long> gradeIdSet = new HashSet<>(16);
        for (Pair<Long, Long> positionInfoOfNotUseRank : positionInfoOfNotUseRankList) {
            Long minGradeId = positionInfoOfNotUseRank.getKey();
            Long maxGradeId = positionInfoOfNotUseRank.getValue();
            if (minGradeId != 0 && maxGradeId != 0) {
                continue;
            }
            gradeIdSet.add(minGradeId);
            gradeIdSet.add(maxGradeId);
        }
        positionInfoOfNotUseRankList
                .removeIf(item -> gradeIdSet.contains(item.getKey()) || (gradeIdSet.contains(item.getValue())));
        return positionInfoOfNotUseRankList;
    }

    /**
     * Returns 1 when the row has no coefficient object; otherwise returns that object's
     * coefficientvalue.
     */
    private static BigDecimal getCoefficientValue(DynamicObject row) {
        DynamicObject coefficientDyobj = row.getDynamicObject("coefficient");
        BigDecimal coefficientvalue = BigDecimal.ONE;
        if (!SWCBaseUtils.isEmpty(coefficientDyobj)) {
            coefficientvalue = coefficientDyobj.getBigDecimal("coefficientvalue");
        }
        return coefficientvalue;
    }


    /**
     * Inverse of calcAmount: sets suggestminrange and suggestmaxrange from the base and the
     * suggested amounts via calcRangeWithAmount.
     */
    private static void calcRatio(BigDecimal presalary, DynamicObject calObj) {
        BigDecimal minAmount = calObj.getBigDecimal("suggestminamount");
        BigDecimal maxAmount = calObj.getBigDecimal("suggestmaxamount");
        BigDecimal minRange = SalaryStdCalculateHelper.calcRangeWithAmount(presalary, minAmount);
        BigDecimal maxRange = SalaryStdCalculateHelper.calcRangeWithAmount(presalary, maxAmount);
        calObj.set("suggestminrange", minRange);
        calObj.set("suggestmaxrange", maxRange);
    }

    /**
     * Converts the base into the row's adjustment currency. The base currency falls back to the
     * standard table's currency, and the adjustment currency falls back to tableCurrency.
     * Conversion needs a rate date, a positive exchange table, two different positive currencies
     * and a rate that is found; otherwise the base is returned unchanged. Whenever a rate is
     * applied, the rate and its quote type are also stored on the row.
     */
    private static BigDecimal getCalPresalary(long tableCurrency, long tableExctable, DynamicObject calObj, Date tableRateDate, BillExRateManager rateManager, BigDecimal presalary) {

        Long preCurrency = calObj.getLong("precurrency.id");
        if (preCurrency == null || preCurrency <= 0) {
            preCurrency = calObj.getLong("salarystd.currency.id");
            logger.info("CalculateUtils.getCalPresalary stdTabl preCurrency is:{}", preCurrency);
        }
        Long adjCurrency = calObj.getLong("currency.id");
        if (adjCurrency == null || adjCurrency <= 0) {
            adjCurrency = tableCurrency;
        }
        logger.info("CalculateUtils.getCalPresalary preCurrency is:{0},adjCurrency is:{1}", preCurrency, adjCurrency);

        if (tableRateDate != null && preCurrency != null && preCurrency > 0 && tableExctable > 0 && adjCurrency > 0) {
            if (!preCurrency.equals(adjCurrency)) {
                // The rate is looked up for the pair (adjustment currency, base currency) at the
                // rate date's epoch milliseconds, in the given exchange table.
                ExchangeRateInfo exrateInfo = rateManager.getExRate(
                        new ExRateKey(adjCurrency, preCurrency, tableRateDate.getTime(), tableExctable));
                if (exrateInfo != null) {
                    Boolean quoteType = exrateInfo.getQuoteType();
                    BigDecimal exchangeRate = exrateInfo.getExchangeRate();
                    if (exchangeRate != null) {
                        calObj.set("exratevalue", exchangeRate);
                        calObj.set("quotetype", quoteType);
                        // A quote type of true divides, rounding half up to two decimals; false
                        // multiplies with no rounding. Example: base 700 and rate 7 give 100.00
                        // when true and 4900 when false.
                        if (quoteType) {
                            presalary = presalary.divide(exchangeRate,2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            presalary = presalary.multiply(exchangeRate);
                        }
                    }
                }
            }
        }
        return presalary;
    }

    /**
     * @Description 根据薪酬标准匹配策略设置层级
     * @param matchStdResult
     * @param adjApprPersonList
     * @param entryPropertySet
     * @Return void
     */
    public static void setGradeAndRankByStdScmMatchStrategy(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                                            List<DynamicObject> adjApprPersonList, Set<String> entryPropertySet) {
        // Applies match-strategy rules to entries whose match result carries range data. When
        // grade/rank matching is not "1", grade and rank are cleared, and with an empty match
        // strategy the salary ratio and permeability are cleared too. Entries matched with "1",
        // entries with no result or empty range data, and persons without any match results are
        // left untouched.
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            Long adjFileId = adjApprPerson.getLong("adjfile.id");
            if (MapUtils.isEmpty(matchStdResult.get(adjFileId))) {
                continue;
            }
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");
                SalaryStdMatchResultNew salaryStdMatchResult = matchStdResult.get(adjFileId).get(standardItemId);
                if (!Objects.isNull(salaryStdMatchResult) && !MapUtils.isEmpty(salaryStdMatchResult.getRangeData())) {
                    String isMatchGradeRank = salaryStdMatchResult.getIsMatchGradeRank();
                    String matchStrategy = salaryStdMatchResult.getMatchStrategy();
                    if (!(SWCStringUtils.equals("1",isMatchGradeRank))) {
                        if (entryPropertySet.contains("grade")) {
                            adjApprPersonEntry.set("grade", null);
                        }
                        if (entryPropertySet.contains("rank")) {
                            adjApprPersonEntry.set("rank", null);
                        }

                        if (StringUtils.isEmpty(matchStrategy)) {
                            if (entryPropertySet.contains("salarypercent")) {
                                adjApprPersonEntry.set("salarypercent", null);
                            }
                            if (entryPropertySet.contains("salaryseeprate")) {
                                adjApprPersonEntry.set("salaryseeprate", null);
                            }
                        }
                    }
                }
            }
        }
    }

}
