package kd.swc.hcdm.common.entity.salarystandard;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;

/**
 * One combination of the Cartesian product of a contrast row: a value for each contrast
 * property (ids and values aligned by position) and one grade/rank cell. Equal combinations are
 * equal, so repeats from overlapping rows can be removed.
 */
public class ContrastCartesianItemEntity {

    /**
     * Kept aligned by position with contrastPropValues. equals compares both lists in order, so
     * the same pairs added in another order make a different item.
     */
    private final List<Long> contrastPropIds = new ArrayList<>(4);

    private final List<Long> contrastPropValues = new ArrayList<>(4);

    /**
     * Null until set. equals and hashCode go through Objects, so two items with no key are equal
     * when their lists match.
     */
    private GradeRankKey gradeRankKey;

    /**
     * @return the property config ids; mutable
     */
    public List<Long> getContrastPropIds() {
        return contrastPropIds;
    }

    /**
     * @return the value ids, aligned with the property ids; mutable
     */
    public List<Long> getContrastPropValues() {
        return contrastPropValues;
    }

    public GradeRankKey getGradeRankKey() {
        return gradeRankKey;
    }

    public void setGradeRankKey(GradeRankKey gradeRankKey) {
        this.gradeRankKey = gradeRankKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContrastCartesianItemEntity)) {
            return false;
        }
        ContrastCartesianItemEntity other = (ContrastCartesianItemEntity) o;
        return contrastPropIds.equals(other.contrastPropIds) && contrastPropValues.equals(other.contrastPropValues)
                && Objects.equals(gradeRankKey, other.gradeRankKey);
    }

    @Override
    public int hashCode() {
        // The hash is built from the mutable lists. Changing them after the item is in a HashSet
        // or HashMap leaves it unfindable.
        return Objects.hash(contrastPropIds, contrastPropValues, gradeRankKey);
    }
}
