/*
 * Describes one grade with its ids, position and display strings. It defines equality so that
 * grades can serve as hash keys and as parts of GradeRankKey. Only gradeIdentity is compared; id,
 * salaryStandardId, gradeIndex, gradeName and gradeNumber play no part.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.Objects;

/**
 * A grade (row) of a salary standard table. Two grade entities are equal when they have the
 * same grade identity, so grades built from different reads of the same standard can be used
 * as map keys interchangeably.
 */
public class SalaryGradeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long salaryStandardId;

    private Long gradeIdentity;

    /**
     * The grade's position. GradeRankValue combines it with a rank count as gradeIndex * rankCount
     * + rankIndex, so with 4 ranks, grade index 2 and rank index 1 give position 2*4+1 = 9.
     */
    private int gradeIndex;

    private String gradeName;

    private String gradeNumber;

    public SalaryGradeEntity() {
    }

    /**
     * Leaves id and gradeNumber null; they have to be set separately when needed.
     */
    public SalaryGradeEntity(Long salaryStandardId, Long gradeIdentity, int gradeIndex, String gradeName) {
        this.salaryStandardId = salaryStandardId;
        this.gradeIdentity = gradeIdentity;
        this.gradeIndex = gradeIndex;
        this.gradeName = gradeName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(Long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    public Long getGradeIdentity() {
        return gradeIdentity;
    }

    public void setGradeIdentity(Long gradeIdentity) {
        this.gradeIdentity = gradeIdentity;
    }

    public int getGradeIndex() {
        return gradeIndex;
    }

    public void setGradeIndex(int gradeIndex) {
        this.gradeIndex = gradeIndex;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public String getGradeNumber() {
        return gradeNumber;
    }

    public void setGradeNumber(String gradeNumber) {
        this.gradeNumber = gradeNumber;
    }

    /**
     * A grade with a null gradeIdentity equals only itself. hashCode still gives it 0, like every
     * other null-identity grade, so such grades share a hash bucket but never replace one another
     * in a map.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SalaryGradeEntity)) {
            return false;
        }
        SalaryGradeEntity other = (SalaryGradeEntity) o;
        return gradeIdentity != null && gradeIdentity.equals(other.gradeIdentity);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(gradeIdentity);
    }

    @Override
    public String toString() {
        return "SalaryGradeEntity{gradeIdentity=" + gradeIdentity + ", gradeIndex=" + gradeIndex
                + ", gradeName=" + gradeName + "}";
    }
}
