/*
 * Immutable key identifying a standard table cell by item, grade and rank identity. Since equals
 * and hashCode agree on all three fields, it works as a key in hash maps and sets.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.util.Objects;

/**
 * Key of a standard table cell: item identity, grade identity and rank identity.
 */
public class SalaryStdDataEntityKey {

    private final Long itemIdentity;

    private final Long gradeIdentity;

    private final Long rankIdentity;

    public SalaryStdDataEntityKey(Long itemIdentity, Long gradeIdentity, Long rankIdentity) {
        this.itemIdentity = itemIdentity;
        this.gradeIdentity = gradeIdentity;
        this.rankIdentity = rankIdentity;
    }

    public Long getItemIdentity() {
        return itemIdentity;
    }

    public Long getGradeIdentity() {
        return gradeIdentity;
    }

    public Long getRankIdentity() {
        return rankIdentity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SalaryStdDataEntityKey)) {
            return false;
        }
        SalaryStdDataEntityKey other = (SalaryStdDataEntityKey) o;
        // Objects.equals treats two null identities as equal, so keys missing the same part still
        // match.
        return Objects.equals(itemIdentity, other.itemIdentity) && Objects.equals(gradeIdentity, other.gradeIdentity)
                && Objects.equals(rankIdentity, other.rankIdentity);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the three fields equals compares, so equal keys hash alike; null
        // identities hash without error.
        return Objects.hash(itemIdentity, gradeIdentity, rankIdentity);
    }
}
