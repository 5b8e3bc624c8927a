package kd.sdk.swc.hcdm.common.adjfile;

import java.io.Serializable;
import java.util.Date;

/**
 * One request to find the salary adjustment file version that is effective for a period.
 * The unionId identifies the request in the result map.
 */
public class AdjFileMatchParam implements Serializable {

    /**
     * Changing this value makes previously serialised instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Key of this request in the result map; a duplicate unionId would make two requests share one
     * result entry.
     */
    private String unionId;

    /**
     * Boxed, so null when the file is not set.
     */
    private Long adjFileBoId;

    private Date bsed;

    private Date bsled;

    /**
     * When true, a period that starts before the file's earliest enabled version is still
     * matched instead of being rejected.
     */
    private boolean beforeAdjFileMinBsed;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getAdjFileBoId() {
        return adjFileBoId;
    }

    public void setAdjFileBoId(Long adjFileBoId) {
        this.adjFileBoId = adjFileBoId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    /**
     * Defaults to false, so by default a period before the earliest enabled version is rejected.
     */
    public boolean isBeforeAdjFileMinBsed() {
        return beforeAdjFileMinBsed;
    }

    public void setBeforeAdjFileMinBsed(boolean beforeAdjFileMinBsed) {
        this.beforeAdjFileMinBsed = beforeAdjFileMinBsed;
    }
}
