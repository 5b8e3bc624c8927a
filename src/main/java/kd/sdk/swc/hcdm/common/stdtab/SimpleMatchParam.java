package kd.sdk.swc.hcdm.common.stdtab;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Request to match the grade/rank range of a standard table from contrast property values, and the
 * grade/rank positions of an amount within it. The uniqueCode identifies the request in the result
 * map.
 */
public class SimpleMatchParam extends MatchBaseParam {

    /**
     * This is the key in the result map. It must differ between requests of one call, because a
     * map keeps one entry per key.
     */
    private String uniqueCode;

    private Map<Long, List<Long>> propInfo;

    /**
     * The amount whose grade/rank positions are reported in StdSimpleMatchResult.
     */
    private BigDecimal amount;

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public Map<Long, List<Long>> getPropInfo() {
        return propInfo;
    }

    public void setPropInfo(Map<Long, List<Long>> propInfo) {
        this.propInfo = propInfo;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

}
