package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * Request for the data of a standard table item around a grade: gradePreOffset grades before and
 * gradeNextOffset grades after it (-1 means up to the end), for the ranks of needRankType
 * ("STANDARD", "SPECIAL" or "ALL"). varPredictItemId, when set, queries that variable/predicted
 * item instead of the item.
 */
public class StdTableDataQueryParam implements Serializable {

    /**
     * Changing this value stops instances serialized with the current value from deserializing.
     */
    private static final long serialVersionUID = 1L;

    private String unionId;

    private Long stdTabId;

    private Long itemId;

    /**
     * Null means the item itself is queried.
     */
    private Long varPredictItemId;

    private Long gradeId;

    private String needRankType;

    /**
     * Defaults to 0, so a caller that sets only gradeNextOffset gets no grades before gradeId; -1
     * takes every grade up to the start.
     */
    private int gradePreOffset;

    /**
     * Defaults to 0 as well; -1 takes every grade after gradeId.
     */
    private int gradeNextOffset;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdTabId() {
        return stdTabId;
    }

    public void setStdTabId(Long stdTabId) {
        this.stdTabId = stdTabId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getVarPredictItemId() {
        return varPredictItemId;
    }

    public void setVarPredictItemId(Long varPredictItemId) {
        this.varPredictItemId = varPredictItemId;
    }

    public Long getGradeId() {
        return gradeId;
    }

    public void setGradeId(Long gradeId) {
        this.gradeId = gradeId;
    }

    public String getNeedRankType() {
        return needRankType;
    }

    public void setNeedRankType(String needRankType) {
        this.needRankType = needRankType;
    }

    public int getGradePreOffset() {
        return gradePreOffset;
    }

    public void setGradePreOffset(int gradePreOffset) {
        this.gradePreOffset = gradePreOffset;
    }

    public int getGradeNextOffset() {
        return gradeNextOffset;
    }

    public void setGradeNextOffset(int gradeNextOffset) {
        this.gradeNextOffset = gradeNextOffset;
    }

}
