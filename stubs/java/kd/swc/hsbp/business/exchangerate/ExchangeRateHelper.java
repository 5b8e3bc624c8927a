// Stand-in for the platform's kd.swc.hsbp.business.exchangerate.ExchangeRateHelper: finds exchange rates in the store.
package kd.swc.hsbp.business.exchangerate;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * Finds the rate of a currency pair in an exchange-rate table on a date from the bd_exrate rows in the store (table,
 * source currency, target currency, rate, quote type, effective and expiry date).
 */
public final class ExchangeRateHelper {
    public static final String ENTITY = "bd_exrate";

    private ExchangeRateHelper() {
    }

    /**
     * The rate converting amounts of the source currency into the target currency in the table on the date: the rate of the pair
     * in effect on the date (the latest effective one); else that of the reverse pair with the quote type turned round; null when
     * the table has neither.
     */
    public static ExchangeRateInfo getExchangeRate(long exRateTableId, long sourceCurrencyId, long targetCurrencyId, Date date) {
        if (date == null || exRateTableId == 0L) {
            return null;
        }
        DynamicObject rate = find(exRateTableId, sourceCurrencyId, targetCurrencyId, date);
        if (rate != null) {
            return new ExchangeRateInfo(exRateTableId, sourceCurrencyId, targetCurrencyId, date,
                rate.getBigDecimal("excval"), rate.getBoolean("quotetype"));
        }
        DynamicObject reverse = find(exRateTableId, targetCurrencyId, sourceCurrencyId, date);
        if (reverse != null) {
            return new ExchangeRateInfo(exRateTableId, sourceCurrencyId, targetCurrencyId, date,
                reverse.getBigDecimal("excval"), !reverse.getBoolean("quotetype"));
        }
        return null;
    }

    private static DynamicObject find(long table, long source, long target, Date date) {
        Date day = SWCDateTimeUtils.getDayDate(date);
        QFilter filter = new QFilter("exratetable_id", "=", table);
        filter.and(new QFilter("sourcecurrency_id", "=", source));
        filter.and(new QFilter("targetcurrency_id", "=", target));
        filter.and(new QFilter("effdate", "<=", day));
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).query("", new QFilter[] {filter}, "effdate desc");
        for (DynamicObject row : rows) {
            Date expdate = row.getDate("expdate");
            if (expdate == null || !SWCDateTimeUtils.dayBefore(expdate, day)) {
                return row;
            }
        }
        return null;
    }
}
