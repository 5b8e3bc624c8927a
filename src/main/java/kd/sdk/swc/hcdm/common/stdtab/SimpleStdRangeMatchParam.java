/*
 * Carries the input of one range match as plain serializable fields with accessors and no logic;
 * SimpleStdRangeMatchResult has a unionId field of the same type.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Request to match the grade/rank range of a standard table (the version effective on bsed) from
 * contrast property values.
 */
public class SimpleStdRangeMatchParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;

    private Long stdTableId;

    /**
     * Keyed by a Long id, each key with a list of Long values; null until set.
     */
    private Map<Long, List<Long>> propInfo;

    /**
     * The setter stores the given mutable Date reference as it is.
     */
    private Date bsed;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public Map<Long, List<Long>> getPropInfo() {
        return propInfo;
    }

    public void setPropInfo(Map<Long, List<Long>> propInfo) {
        this.propInfo = propInfo;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

}
