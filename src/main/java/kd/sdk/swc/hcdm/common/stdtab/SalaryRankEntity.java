/*
 * Describes one rank with its ids, position, display strings, label and two integer flags.
 * Equality and hashing rest on rankIdentity alone, so ranks can serve as hash keys and as parts of
 * GradeRankKey regardless of which read produced them.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.Objects;

/**
 * A rank of a salary standard table, either a standard (user-defined) rank or a special system
 * rank. Flags are 1 (on) and 0 (off). Two rank entities are equal when they have the same rank
 * identity.
 */
public class SalaryRankEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long salaryStandardId;

    private Long rankIdentity;

    /**
     * The rank's position. In the GradeRankValue encoding gradeIndex * rankCount + rankIndex, rank
     * index 3 in grade index 1 with 5 ranks is position 1*5+3 = 8.
     */
    private int rankIndex;

    private String rankName;

    private String rankNumber;

    /**
     * Held as a SalaryRankLabelEnum constant; STANDARD and SPECIAL are the two values that enum
     * declares.
     */
    private SalaryRankLabelEnum rankLabel;

    /**
     * rankIsUserSet and rankIsSysPreSet are plain ints. The class does not check that they are 0
     * or 1, and it does not keep them consistent with rankLabel or with each other.
     */
    private int rankIsUserSet;

    private int rankIsSysPreSet;

    public SalaryRankEntity() {
    }

    /**
     * Leaves id and rankNumber null; every other field is taken from the arguments.
     */
    public SalaryRankEntity(Long salaryStandardId, Long rankIdentity, int rankIndex, String rankName,
            SalaryRankLabelEnum rankLabel, int rankIsUserSet, int rankIsSysPreSet) {
        this.salaryStandardId = salaryStandardId;
        this.rankIdentity = rankIdentity;
        this.rankIndex = rankIndex;
        this.rankName = rankName;
        this.rankLabel = rankLabel;
        this.rankIsUserSet = rankIsUserSet;
        this.rankIsSysPreSet = rankIsSysPreSet;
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

    public Long getRankIdentity() {
        return rankIdentity;
    }

    public void setRankIdentity(Long rankIdentity) {
        this.rankIdentity = rankIdentity;
    }

    public int getRankIndex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public String getRankNumber() {
        return rankNumber;
    }

    public void setRankNumber(String rankNumber) {
        this.rankNumber = rankNumber;
    }

    public SalaryRankLabelEnum getRankLabel() {
        return rankLabel;
    }

    public void setRankLabel(SalaryRankLabelEnum rankLabel) {
        this.rankLabel = rankLabel;
    }

    public int getRankIsUserSet() {
        return rankIsUserSet;
    }

    public void setRankIsUserSet(int rankIsUserSet) {
        this.rankIsUserSet = rankIsUserSet;
    }

    public int getRankIsSysPreSet() {
        return rankIsSysPreSet;
    }

    public void setRankIsSysPreSet(int rankIsSysPreSet) {
        this.rankIsSysPreSet = rankIsSysPreSet;
    }

    /**
     * Index, name, label and flags take no part in equality. Two ranks with rankIdentity 7 but
     * indexes 2 and 3 are equal and hash alike, while a rank with a null identity equals only
     * itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SalaryRankEntity)) {
            return false;
        }
        SalaryRankEntity other = (SalaryRankEntity) o;
        return rankIdentity != null && rankIdentity.equals(other.rankIdentity);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(rankIdentity);
    }

    @Override
    public String toString() {
        return "SalaryRankEntity{rankIdentity=" + rankIdentity + ", rankIndex=" + rankIndex
                + ", rankName=" + rankName + ", rankLabel=" + rankLabel + "}";
    }
}
