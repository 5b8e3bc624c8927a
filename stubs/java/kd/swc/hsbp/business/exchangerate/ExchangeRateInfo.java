// Stand-in for the platform's kd.swc.hsbp.business.exchangerate.ExchangeRateInfo: an exchange rate of a currency pair on a date.
package kd.swc.hsbp.business.exchangerate;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * An exchange rate between two currencies of an exchange-rate table on a date. With quote type false an amount
 * converts as amount * rate, with true (indirect quote) as amount / rate.
 */
public class ExchangeRateInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long exRateTableId;
    private Long sourceCurrencyId;
    private Long targetCurrencyId;
    private Date rateDate;
    private BigDecimal exchangeRate;
    private Boolean quoteType;

    public ExchangeRateInfo() {
    }

    public ExchangeRateInfo(Long exRateTableId, Long sourceCurrencyId, Long targetCurrencyId, Date rateDate,
        BigDecimal exchangeRate, Boolean quoteType) {
        this.exRateTableId = exRateTableId;
        this.sourceCurrencyId = sourceCurrencyId;
        this.targetCurrencyId = targetCurrencyId;
        this.rateDate = rateDate;
        this.exchangeRate = exchangeRate;
        this.quoteType = quoteType;
    }

    public Long getExRateTableId() {
        return exRateTableId;
    }

    public void setExRateTableId(Long exRateTableId) {
        this.exRateTableId = exRateTableId;
    }

    public Long getSourceCurrencyId() {
        return sourceCurrencyId;
    }

    public void setSourceCurrencyId(Long sourceCurrencyId) {
        this.sourceCurrencyId = sourceCurrencyId;
    }

    public Long getTargetCurrencyId() {
        return targetCurrencyId;
    }

    public void setTargetCurrencyId(Long targetCurrencyId) {
        this.targetCurrencyId = targetCurrencyId;
    }

    public Date getRateDate() {
        return rateDate;
    }

    public void setRateDate(Date rateDate) {
        this.rateDate = rateDate;
    }

    public BigDecimal getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(BigDecimal exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public Boolean getQuoteType() {
        return quoteType;
    }

    public void setQuoteType(Boolean quoteType) {
        this.quoteType = quoteType;
    }
}
