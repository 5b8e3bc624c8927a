package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * A closed interval of grade/rank positions. A position encodes a grade and a rank as
 * gradeIndex * rankCount + rankIndex, so an interval covers every grade/rank cell from the
 * begin position to the end position.
 */
public class GradeRankValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private int beginValue;

    private int endValue;

    public GradeRankValue() {
    }

    /**
     * Begin and end are neither checked nor ordered; a single position has begin equal to end.
     */
    public GradeRankValue(int beginValue, int endValue) {
        this.beginValue = beginValue;
        this.endValue = endValue;
    }

    public int getBeginValue() {
        return beginValue;
    }

    public void setBeginValue(int beginValue) {
        this.beginValue = beginValue;
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    @Override
    public String toString() {
        // Prints "[5,8]", not the stored "5-8" form that GradeRankRangeDBEntity parses.
        return "[" + beginValue + "," + endValue + "]";
    }
}
