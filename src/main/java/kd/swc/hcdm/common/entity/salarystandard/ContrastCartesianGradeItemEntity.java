package kd.swc.hcdm.common.entity.salarystandard;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;

/**
 * One combination of the Cartesian product of a contrast row, per grade: a value for each
 * contrast property (ids and values aligned by position), a grade and the ranks of that grade
 * in the row's range. Equal combinations are equal.
 */
public class ContrastCartesianGradeItemEntity {

    /**
     * Ids and values must be added in step: index i in both lists belongs to the same property.
     */
    private final List<Long> contrastPropIds = new ArrayList<>(4);

    private final List<Long> contrastPropValues = new ArrayList<>(4);

    private SalaryGradeEntity gradeEntity;

    private Set<SalaryRankEntity> rankEntities;

    /**
     * @return the property config ids; mutable
     */
    public List<Long> getContrastPropIds() {
        // Changing these lists after the object is put in a hash set or map changes its hash code,
        // and the entry can no longer be found.
        return contrastPropIds;
    }

    /**
     * @return the value ids, aligned with the property ids; mutable
     */
    public List<Long> getContrastPropValues() {
        return contrastPropValues;
    }

    public SalaryGradeEntity getGradeEntity() {
        return gradeEntity;
    }

    public void setGradeEntity(SalaryGradeEntity gradeEntity) {
        this.gradeEntity = gradeEntity;
    }

    public Set<SalaryRankEntity> getRankEntities() {
        return rankEntities;
    }

    public void setRankEntities(Set<SalaryRankEntity> rankEntities) {
        this.rankEntities = rankEntities;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContrastCartesianGradeItemEntity)) {
            return false;
        }
        ContrastCartesianGradeItemEntity other = (ContrastCartesianGradeItemEntity) o;
        // List equality depends on order, so the same property values in another order make a
        // different combination. Rank sets compare regardless of order.
        return contrastPropIds.equals(other.contrastPropIds) && contrastPropValues.equals(other.contrastPropValues)
                && Objects.equals(gradeEntity, other.gradeEntity) && Objects.equals(rankEntities, other.rankEntities);
    }

    @Override
    public int hashCode() {
        // Built from exactly the fields equals compares, so equal combinations hash alike.
        return Objects.hash(contrastPropIds, contrastPropValues, gradeEntity, rankEntities);
    }
}
