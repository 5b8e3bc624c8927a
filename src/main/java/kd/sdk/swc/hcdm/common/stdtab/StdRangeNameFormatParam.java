/*
 * Bundles the input of one range-name formatting request as serializable fields with accessors and
 * no logic.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Request to format the display name of a grade/rank range (grade id to rank ids) of a standard
 * table.
 */
public class StdRangeNameFormatParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;

    private Long stdTableId;

    /**
     * Same type as the rangeData of SalaryStdMatchResultNew and SimpleStdRangeMatchResult, so a
     * match result's range can be set here unchanged.
     */
    private Map<Long, List<Long>> rangeData;

    /**
     * Primitive boolean, false by default: a fresh request neither splits by grade name nor uses
     * ranks until the setters say so.
     */
    private boolean splitWithGradeName;

    private boolean useRank;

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

    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }

    public boolean isSplitWithGradeName() {
        return splitWithGradeName;
    }

    public void setSplitWithGradeName(boolean splitWithGradeName) {
        this.splitWithGradeName = splitWithGradeName;
    }

    public boolean isUseRank() {
        return useRank;
    }

    public void setUseRank(boolean useRank) {
        this.useRank = useRank;
    }

}
