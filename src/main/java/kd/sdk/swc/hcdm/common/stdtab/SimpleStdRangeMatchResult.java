package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Result of a SimpleStdRangeMatchParam: the matched standard version, the grade/rank range (grade
 * id to rank ids) and, per contrast row, the properties that did not match.
 */
public class SimpleStdRangeMatchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;

    /**
     * Version id of the table effective on the request's bsed, not the table id that was sent.
     */
    private Long stdTableVid;

    /**
     * Key is a grade id, value the ids of the ranks in range for that grade.
     */
    private Map<Long, List<Long>> rangeData;

    /**
     * Key is the contrast row index, value the properties of that row that did not match.
     */
    private Map<Integer, List<Long>> noMatchProp;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }

    public Map<Integer, List<Long>> getNoMatchProp() {
        return noMatchProp;
    }

    public void setNoMatchProp(Map<Integer, List<Long>> noMatchProp) {
        this.noMatchProp = noMatchProp;
    }

}
