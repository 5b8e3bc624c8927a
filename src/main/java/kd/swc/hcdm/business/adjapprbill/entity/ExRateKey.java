/*
 * Immutable value key for one exchange-rate lookup, built from four longs that are fixed at
 * construction; equals and hashCode both use all four, so it can serve as a key in a hash map or
 * set of rates.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.util.Objects;

/**
 * 汇率查询键：目标币别、原币别、汇率日期（毫秒）、汇率表
 */
public class ExRateKey {

    private final long targetCurrency;

    private final long sourceCurrency;

    private final long rateDate;

    private final long exctable;

    public ExRateKey(long targetCurrency, long sourceCurrency, long rateDate, long exctable) {
        this.targetCurrency = targetCurrency;
        this.sourceCurrency = sourceCurrency;
        this.rateDate = rateDate;
        this.exctable = exctable;
    }

    public long getTargetCurrency() {
        return targetCurrency;
    }

    public long getSourceCurrency() {
        return sourceCurrency;
    }

    public long getRateDate() {
        return rateDate;
    }

    public long getExctable() {
        return exctable;
    }

    /**
     * Two keys are equal only when target, source, date and table all match, so the same currency
     * pair on another date or table is a different key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ExRateKey)) {
            return false;
        }
        ExRateKey other = (ExRateKey) o;
        return targetCurrency == other.targetCurrency && sourceCurrency == other.sourceCurrency
                && rateDate == other.rateDate && exctable == other.exctable;
    }

    /**
     * Hashes exactly the fields equals compares, so equal keys always land in the same bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(targetCurrency, sourceCurrency, rateDate, exctable);
    }

    @Override
    public String toString() {
        return "ExRateKey{" + targetCurrency + "<-" + sourceCurrency + ", date=" + rateDate + ", table=" + exctable + "}";
    }
}
