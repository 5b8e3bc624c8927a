/*
 * Memoizes exchange-rate lookups per ExRateKey, so a batch calculation queries ExchangeRateHelper
 * at most once per key. getExRate checks the HashMap first; on a miss it queries and stores the
 * result, even when that result is null. The map is not synchronized and keeps every entry for the
 * life of the instance.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hsbp.business.exchangerate.ExchangeRateHelper;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;

/**
 * 单据汇率管理：按（目标币别、原币别、汇率日期、汇率表）查询汇率表中生效的汇率，并按键缓存。
 * 一个实例在一批计算中共用，同一个键只查询一次；查不到汇率时返回 null（也会缓存）。
 */
public class BillExRateManager {

    private static final Log LOGGER = LogFactory.getLog(BillExRateManager.class);

    /**
     * Hits depend on ExRateKey's equals and hashCode. Null values are stored, which is why the
     * lookup tests containsKey instead of checking get for null.
     */
    private final Map<ExRateKey, ExchangeRateInfo> cache = new HashMap<>(16);

    /**
     * 查询原币别换算为目标币别的汇率（汇率表中该日期生效的汇率，没有时取反向汇率并反转报价方式）。
     *
     * @param key 汇率查询键
     * @return 汇率信息，无汇率时返回 null
     */
    public ExchangeRateInfo getExRate(ExRateKey key) {
        if (key == null) {
            return null;
        }
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        // The source currency is passed before the target currency, matching the helper's
        // parameter order.
        ExchangeRateInfo rateInfo = ExchangeRateHelper.getExchangeRate(key.getExctable(), key.getSourceCurrency(),
                key.getTargetCurrency(), new Date(key.getRateDate()));
        if (rateInfo == null) {
            LOGGER.info("BillExRateManager getExRate no rate found: {}", key);
        }
        // Caching a missing rate means the same miss is queried and logged only once per instance.
        cache.put(key, rateInfo);
        return rateInfo;
    }
}
