package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * One cell of a salary standard table: the values of an item for a grade and a rank. The
 * values are addressed by their interval property sequence: 0 salary count, 1 minimum,
 * 2 middle, 3 maximum.
 */
public class SalaryStdDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These four numbers are the interval property sequence shared by getValueBySeq and
     * setValueBySeq. Changing one changes which field every stored sequence addresses.
     */
    private static final int SEQ_SALARY_COUNT = 0;

    private static final int SEQ_MIN = 1;

    private static final int SEQ_MIDDLE = 2;

    private static final int SEQ_MAX = 3;

    private Long salaryStandardId;

    private Long itemIdentity;

    private Long gradeIdentity;

    private Long rankIdentity;

    private BigDecimal salaryCount;

    private BigDecimal min;

    private BigDecimal middle;

    private BigDecimal max;

    /**
     * All keys and values start null.
     */
    public SalaryStdDataEntity() {
    }

    /**
     * Leaves salaryStandardId and all four values null. equals still compares the null table id,
     * so such a cell never equals one whose table id is set.
     */
    public SalaryStdDataEntity(Long itemIdentity, Long gradeIdentity, Long rankIdentity) {
        this.itemIdentity = itemIdentity;
        this.gradeIdentity = gradeIdentity;
        this.rankIdentity = rankIdentity;
    }

    public SalaryStdDataEntity(Long salaryStandardId, Long itemIdentity, Long gradeIdentity, Long rankIdentity,
            BigDecimal salaryCount, BigDecimal min, BigDecimal middle, BigDecimal max) {
        this.salaryStandardId = salaryStandardId;
        this.itemIdentity = itemIdentity;
        this.gradeIdentity = gradeIdentity;
        this.rankIdentity = rankIdentity;
        this.salaryCount = salaryCount;
        this.min = min;
        this.middle = middle;
        this.max = max;
    }

    /**
     * @return a copy of this cell with the same keys and values
     */
    public SalaryStdDataEntity cloneBy() {
        // The copy shares its Long and BigDecimal fields with this cell. Both types are immutable,
        // so neither cell can change the other through them.
        return new SalaryStdDataEntity(salaryStandardId, itemIdentity, gradeIdentity, rankIdentity, salaryCount,
                min, middle, max);
    }

    /**
     * @param seq interval property sequence (0 count, 1 min, 2 middle, 3 max)
     * @return the value at that sequence, null for an unknown sequence
     */
    public BigDecimal getValueBySeq(int seq) {
        switch (seq) {
            case SEQ_SALARY_COUNT:
                return salaryCount;
            case SEQ_MIN:
                return min;
            case SEQ_MIDDLE:
                return middle;
            case SEQ_MAX:
                return max;
            default:
                // Also returned when the value at a known sequence is unset, so a caller cannot
                // tell the two cases apart.
                return null;
        }
    }

    /**
     * Sets the value at an interval property sequence (0 count, 1 min, 2 middle, 3 max); an
     * unknown sequence is ignored.
     */
    public void setValueBySeq(BigDecimal value, int seq) {
        switch (seq) {
            case SEQ_SALARY_COUNT:
                salaryCount = value;
                break;
            case SEQ_MIN:
                min = value;
                break;
            case SEQ_MIDDLE:
                middle = value;
                break;
            case SEQ_MAX:
                max = value;
                break;
            // An unknown sequence drops the value without any error.
            default:
                break;
        }
    }

    public Long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(Long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    public Long getItemIdentity() {
        return itemIdentity;
    }

    public void setItemIdentity(Long itemIdentity) {
        this.itemIdentity = itemIdentity;
    }

    public Long getGradeIdentity() {
        return gradeIdentity;
    }

    public void setGradeIdentity(Long gradeIdentity) {
        this.gradeIdentity = gradeIdentity;
    }

    public Long getRankIdentity() {
        return rankIdentity;
    }

    public void setRankIdentity(Long rankIdentity) {
        this.rankIdentity = rankIdentity;
    }

    public BigDecimal getSalaryCount() {
        return salaryCount;
    }

    public void setSalaryCount(BigDecimal salaryCount) {
        this.salaryCount = salaryCount;
    }

    public BigDecimal getMin() {
        return min;
    }

    public void setMin(BigDecimal min) {
        this.min = min;
    }

    public BigDecimal getMiddle() {
        return middle;
    }

    public void setMiddle(BigDecimal middle) {
        this.middle = middle;
    }

    public BigDecimal getMax() {
        return max;
    }

    public void setMax(BigDecimal max) {
        this.max = max;
    }

    /**
     * Two cells are the same cell when they belong to the same table, item, grade and rank, whatever their values.
     */
    @Override
    public boolean equals(Object o) {
        // Values are left out on purpose. Two cells with different amounts but the same four keys
        // are equal, so a set keeps only one of them.
        if (this == o) {
            return true;
        }
        if (!(o instanceof SalaryStdDataEntity)) {
            return false;
        }
        SalaryStdDataEntity other = (SalaryStdDataEntity) o;
        return Objects.equals(salaryStandardId, other.salaryStandardId) && Objects.equals(itemIdentity, other.itemIdentity)
                && Objects.equals(gradeIdentity, other.gradeIdentity) && Objects.equals(rankIdentity, other.rankIdentity);
    }

    @Override
    public int hashCode() {
        // Must use exactly the fields equals compares. Changing a key while the cell sits in a
        // HashSet or HashMap makes it unreachable there.
        return Objects.hash(salaryStandardId, itemIdentity, gradeIdentity, rankIdentity);
    }

    @Override
    public String toString() {
        // salaryStandardId is not printed, so cells of different tables can look identical in
        // logs.
        return "SalaryStdDataEntity{item=" + itemIdentity + ", grade=" + gradeIdentity + ", rank=" + rankIdentity
                + ", count=" + salaryCount + ", min=" + min + ", middle=" + middle + ", max=" + max + "}";
    }
}
