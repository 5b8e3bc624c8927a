/*
 * Picks the employee rows of an approval bill that have at least one detail entry whose stored
 * exchange rate differs, beyond a threshold, from the rate in the bill's exchange-rate table on
 * the bill's rate date. For each entry that has a salary standard, it finds the source and target
 * currency by attribution type and skips same-currency entries. It looks up the table rate through
 * BillExRateManager and compares it with SalaryStdCalculateHelper.checkDifferOverCertainValue. A
 * row is returned whole, once, if any of its entries differs.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * 调薪审批操作辅助类
 *
 */
public class DecAdjApprOpHelper {

    private static Log logger = LogFactory.getLog(DecAdjApprOpHelper.class);

    /**
     * 通过从数据库中取原本的汇率差异（需要根据定调薪还是调薪走不同的判断逻辑）筛选出汇率有差异的行
     *
     * @param billEntity
     * @param adjAttributionType 调整原因属性
     * @param adjApprPersonData  调薪审批单的数据
     * @return
     */
    public static DynamicObjectCollection getExRateChangedRowFromDb(DynamicObject billEntity,
                                                                    AdjAttributionType adjAttributionType,
                                                                    DynamicObject[] adjApprPersonData) {
        DynamicObjectCollection result = null;
        BillExRateManager rateManager = new BillExRateManager();
        Date rateDate = billEntity.getDate("exchangeratedate");
        long excTableId = billEntity.getLong("exctable.id");
        // 调整后的分录
        result = new DynamicObjectCollection();
        long currency = 0L, preCurrency = 0L;
        for (DynamicObject personRow : adjApprPersonData) {
            boolean exRateChangedOfPerson = false;
            DynamicObjectCollection adjApprEntList = personRow.getDynamicObjectCollection("entryentity");
            for (DynamicObject row : adjApprEntList) {
                DynamicObject salaryStdDyObj = row.getDynamicObject("salarystd");
                // Entries without a salary standard are never checked.
                if (null == salaryStdDyObj) {
                    continue;
                }
                // For DECATTRTYPE the source currency is always the standard's currency. Any other
                // type prefers the entry's precurrency and falls back to the standard's. For
                // example, with standard currency A, precurrency B and currency C, DEC compares A
                // to C while ADJ compares B to C.
                if (AdjAttributionType.DECATTRTYPE == adjAttributionType) {
                    preCurrency = salaryStdDyObj.getLong("currency.id");
                    currency = row.getLong("currency.id");
                } else {
                    DynamicObject preCurrencyDyObj = row.getDynamicObject("precurrency");
                    if (null != preCurrencyDyObj) {
                        preCurrency = preCurrencyDyObj.getLong("id");
                    } else {
                        preCurrency = salaryStdDyObj.getLong("currency.id");
                    }
                    currency = row.getLong("currency.id");
                }
                // Both currencies are set on every path above. Equal currencies need no
                // conversion, so the entry cannot be flagged.
                if (preCurrency == currency) {
                    continue;
                }
                BigDecimal exrateVal = row.getBigDecimal(DecAdjApprConstants.KEY_EXRATEVALUE);
                logger.info("currency is {}, preCurrency is {}, exrateVal is {}", currency, preCurrency, exrateVal);
                // 汇率为空不提示
                if (null == rateDate || excTableId == 0) {
                    continue;
                }
                // 根据员工调薪的币别获取汇率表对应币别的汇率数据
                ExchangeRateInfo exrateBd = rateManager
                        .getExRate(new ExRateKey(currency, preCurrency, rateDate.getTime(), excTableId));
                // An entry with no table rate or no stored rate value is not flagged.
                if (null == exrateBd || null == exrateVal) {
                    continue;
                }
                BigDecimal exchangeRate = exrateBd.getExchangeRate();

                logger.info("exrateVal is {}, quoteType is {}, exchangeRate is {}", exrateVal,
                        exrateBd.getQuoteType(), exchangeRate);

                // 汇率差异是否超过阈值
                boolean diff = SalaryStdCalculateHelper.checkDifferOverCertainValue(exrateVal,
                        exchangeRate);
                // The flag only ever changes from false to true. The loop keeps going without a
                // break, logging the remaining entries.
                if (diff) {
                    exRateChangedOfPerson = true;
                }
            }
            // Each row is added at most once, however many of its entries differ.
            if (exRateChangedOfPerson) {
                result.add(personRow);
            }
        }
        return result;
    }
}
