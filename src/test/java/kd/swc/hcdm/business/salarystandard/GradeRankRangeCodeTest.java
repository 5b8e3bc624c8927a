/*
 * Exercises GradeRankHelper's range codes, using shared fixtures of two grades and three standard
 * ranks plus one special rank. In a table with N standard ranks per grade, a grade/rank cell maps
 * to the integer (gradeIndex-1)*N + (rankIndex-1), and a selection is a list of inclusive
 * [start..end] pairs. The tests encode selections from identity maps, id maps, names and keys,
 * then decode them back. They also check union, intersection, splitting, containment and re-basing
 * to a new rank count. The special rank never appears in an encoded result.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;

class GradeRankRangeCodeTest {

    /**
     * Grades G1 and G2 have identities 101 and 102, so their ids are 10101 and 10102; the id-keyed
     * tests below rely on these ids.
     */
    private final List<SalaryGradeEntity> grades = Arrays.asList(grade(101L, 1, "G1"), grade(102L, 2, "G2"));
    /**
     * Ranks A, B and C sit at indexes 1 to 3 and X, a special rank, at index 4; only the standard
     * ranks count, so each grade spans three codes.
     */
    private final List<SalaryRankEntity> ranks = Arrays.asList(rank(201L, 1, "A", SalaryRankLabelEnum.STANDARD),
            rank(202L, 2, "B", SalaryRankLabelEnum.STANDARD), rank(203L, 3, "C", SalaryRankLabelEnum.STANDARD),
            rank(1000000000004L, 4, "X", SalaryRankLabelEnum.SPECIAL));

    /**
     * Builds a grade under table id 1 whose id is its identity plus 10000, so id-keyed and
     * identity-keyed inputs never coincide.
     */
    static SalaryGradeEntity grade(long identity, int index, String name) {
        SalaryGradeEntity grade = new SalaryGradeEntity(1L, identity, index, name);
        grade.setId(identity + 10000L);
        return grade;
    }

    static SalaryRankEntity rank(long identity, int index, String name, SalaryRankLabelEnum label) {
        SalaryRankEntity rank = new SalaryRankEntity(1L, identity, index, name, label, 1, 0);
        rank.setId(identity + 10000L);
        return rank;
    }

    /**
     * Reads the arguments as start,end pairs, so codes(0, 1, 5, 5) is [0..1] and [5..5]; an odd
     * count throws ArrayIndexOutOfBoundsException on the last pair.
     */
    static List<GradeRankValue> codes(int... bounds) {
        List<GradeRankValue> list = new ArrayList<>();
        for (int i = 0; i < bounds.length; i += 2) {
            list.add(new GradeRankValue(bounds[i], bounds[i + 1]));
        }
        return list;
    }

    /**
     * Compares string forms rather than using equals, so the check rests on GradeRankValue's
     * toString and on list order.
     */
    static void assertCodes(List<GradeRankValue> expected, List<GradeRankValue> actual) {
        assertEquals(String.valueOf(expected), String.valueOf(actual));
    }

    @Test
    void encodesGradeRankSelectionAndNamesIt() {
        // A LinkedHashMap keeps G1 ahead of G2 in the selection.
        Map<Long, List<Long>> selection = new LinkedHashMap<>();
        selection.put(101L, Arrays.asList(201L, 202L));
        selection.put(102L, Arrays.asList(203L, 1000000000004L));
        // With three ranks per grade, G1/A=0 and G1/B=1 merge into [0..1] and G2/C=3+2=5 gives
        // [5..5]; G2/X adds nothing because X is special.
        List<GradeRankValue> code = GradeRankHelper.getRangeCodeByIdentityMap(grades, ranks, selection);
        assertCodes(codes(0, 1, 5, 5), code);
        // The second argument is the rank count; with the flag true, cells within an interval join
        // with "~" and intervals with ";", while false names only the grades.
        assertEquals("G1A~G1B;G2C", GradeRankHelper.getRangeNamesByRangeCode(code, 3,
                GradeRankHelper.getGradeIndexNameMap(grades), GradeRankHelper.getRankIndexNameMap(ranks), true));
        assertEquals("G1;G2", GradeRankHelper.getRangeNamesByRangeCode(code, 3,
                GradeRankHelper.getGradeIndexNameMap(grades), GradeRankHelper.getRankIndexNameMap(ranks), false));

        // Decoding gives one key per covered cell, so codes 0, 1 and 5 give three keys, and
        // re-encoding those keys must reproduce the code.
        List<GradeRankKey> keys = GradeRankHelper.getGradeRankKeyFromRangeCode(code, 3, grades,
                GradeRankHelper.fetchStandardRank(ranks), true);
        assertEquals(3, keys.size());
        assertCodes(code, GradeRankHelper.getRangeCodeByRangeKeys(grades, ranks, keys));
        // Grouping the keys by id gives grade 10101 with ranks 10201 and 10202, which follows the
        // identity+10000 rule.
        Map<Long, List<Long>> byId = GradeRankHelper.groupByRangeKeyToIdMap(keys);
        assertEquals(Arrays.asList(10201L, 10202L), byId.get(10101L));
        assertCodes(code, GradeRankHelper.getRangeCodeByMap(grades, ranks, byId));
        // The special rank's id 1000000010004 is dropped, leaving only G1/A, code [0..0].
        assertCodes(codes(0, 0), GradeRankHelper.getRangeCodeByMap(grades, ranks,
                Collections.singletonMap(10101L, Arrays.asList(10201L, 1000000010004L))));
    }

    @Test
    void gradeWithoutRanksDecodesToTheLowestStandardRank() {
        // Code 3 with three ranks per grade is the first cell of grade index 2, so even with the
        // flag false it decodes to G2 paired with the lowest standard rank, A.
        List<GradeRankKey> keys = GradeRankHelper.getGradeRankKeyFromRangeCode(codes(3, 3), 3, grades,
                GradeRankHelper.fetchStandardRank(ranks), false);
        assertEquals(1, keys.size());
        assertEquals(102L, keys.get(0).getGradeEntity().getGradeIdentity());
        assertEquals(201L, keys.get(0).getRankEntity().getRankIdentity());
        // Grade 2 spans codes 3 to 5, so [2..4] reaches into it, while [0..2] lies wholly inside
        // grade 1.
        assertTrue(GradeRankHelper.checkContainsGrade(codes(2, 4), 3, 2));
        assertFalse(GradeRankHelper.checkContainsGrade(codes(0, 2), 3, 2));
    }

    @Test
    void unionMergesOverlappingAndTouchingIntervals() {
        // [1..3] and [2..4] overlap into [1..4], and [6..8] and [7..9] overlap into [6..9].
        assertCodes(codes(1, 4, 6, 9), GradeRankHelper.unionRangeByCode(codes(1, 3, 2, 4, 6, 8, 7, 9)));
        // Touching intervals merge as well: [0..1] and [2..3] become [0..3], [10..12] and [11..13]
        // overlap into [10..13], and [20..21] stays apart.
        assertCodes(codes(0, 3, 10, 13, 20, 21), GradeRankHelper.unionRangeByCode(codes(0, 1, 2, 3, 10, 12, 11, 13, 20, 21)));
        // Several lists may be passed; [4..6] from one and [1..3] from the other touch and join
        // into [1..6].
        assertCodes(codes(1, 6), GradeRankHelper.unionRangeByCode(codes(4, 6), codes(1, 3)));
        // Unsorted input comes back sorted, and [1..3] and [5..6] stay apart because code 4 lies
        // between them.
        assertCodes(codes(1, 3, 5, 6), GradeRankHelper.unionRangeByCode(codes(5, 6, 1, 3)));
        // A repeated interval collapses to a single one.
        assertCodes(codes(1, 3), GradeRankHelper.unionRangeByCode(codes(1, 3, 1, 3)));
    }

    @Test
    void intersectsSplitsAndChecksContainment() {
        // Cutting [2..9] by [4..7] and [8..12] keeps [4..7] and [8..9].
        assertCodes(codes(4, 7, 8, 9), GradeRankHelper.intersectRangeByCode(codes(2, 9), codes(4, 7, 8, 12)));
        // With four ranks per grade the grades span 0..3, 4..7 and 8..11, so [2..9] splits into
        // [2..3], [4..7] and [8..9].
        assertCodes(codes(2, 3, 4, 7, 8, 9), GradeRankHelper.splitRangeCodeByGrade(codes(2, 9), 4));
        // Grade index 3 spans codes 8 to 11, so only [8..9] of [2..9] remains.
        assertCodes(codes(8, 9), GradeRankHelper.getRangeCodeByGradeIdx(codes(2, 9), 4, 3));
        assertTrue(GradeRankHelper.checkRangeContainsByCode(codes(1, 4, 5, 8), codes(2, 3, 6, 8)));
        // This is false even though [1..4] and [5..8] together cover every code from 3 to 6,
        // because [3..6] must fit inside a single interval.
        assertFalse(GradeRankHelper.checkRangeContainsByCode(codes(1, 4, 5, 8), codes(3, 6)));
        // Re-based from five ranks to three: [0..3] is G1 ranks 1 to 4, clipped to ranks 1 to 3,
        // giving [0..2]; [10..14] is grade 3 ranks 1 to 5, giving 6..8; the last argument is the
        // grade count.
        assertCodes(codes(0, 2, 6, 8), GradeRankHelper.resetRangeCodeWithNewCarryBit(codes(0, 3, 10, 14), 5, 3, 4));
        // With a grade count of 3, [15..16], which is grade 4 under five ranks, is dropped and the
        // result stays the same.
        assertCodes(codes(0, 2, 6, 8), GradeRankHelper.resetRangeCodeWithNewCarryBit(codes(0, 3, 10, 14, 15, 16), 5, 3, 3));
    }

    @Test
    void rangeFromGradeAndRankNames() {
        Map<String, SalaryGradeEntity> gradeByName = GradeRankHelper.groupByGradeName(grades);
        Map<String, SalaryRankEntity> rankByName = GradeRankHelper.groupByRankName(ranks);
        // G1/B is code 1 and G2/C is code 5, so the range is [1..5]; the rank count is 3 although
        // four ranks exist, because only standard ranks count.
        GradeRankRangeDBEntity range = GradeRankHelper.getRangeByGradeRankName("G1", "B", "G2", "C", gradeByName, rankByName, true);
        assertCodes(codes(1, 5), range.getRuntimeRangeCodeArr());
        assertEquals(3, range.getRankNum());
        // An unknown rank name yields an empty code list rather than an exception.
        GradeRankRangeDBEntity unknownRank = GradeRankHelper.getRangeByGradeRankName("G1", "Z", "G2", "C", gradeByName, rankByName, true);
        assertTrue(unknownRank.getRuntimeRangeCodeArr().isEmpty());
        // When ranks are in use (true), an empty rank name fails the check; when they are not,
        // empty rank names pass.
        assertFalse(GradeRankHelper.checkGradeRankNotEmpty("G1", "", "G2", "C", true));
        assertTrue(GradeRankHelper.checkGradeRankNotEmpty("G1", "", "G2", "", false));
    }

    @Test
    void splitsPersonRangeIntoContiguousIntervals() {
        // The rank maps are built from standard ranks only, so the special rank has no index here.
        Map<Long, SalaryGradeEntity> gradeById = GradeRankHelper.groupByGradeId(grades);
        List<SalaryRankEntity> standard = GradeRankHelper.fetchStandardRank(ranks);
        Map<Long, SalaryRankEntity> rankById = GradeRankHelper.groupByRankId(standard);
        Map<Long, List<Long>> personRange = new HashMap<>();
        // G1 with ranks B and C and G2 with rank A give codes 1, 2 and 3, which are contiguous, so
        // the result is one interval from G1/B to G2/A.
        personRange.put(10101L, Arrays.asList(10202L, 10203L));
        personRange.put(10102L, new ArrayList<>(Arrays.asList(10201L)));
        // The last argument is the rank given to a grade whose rank list is empty, as the second
        // call below shows.
        List<Pair<GradeRankKey, GradeRankKey>> intervals = GradeRankHelper.splitToMultiInterval(personRange, gradeById, rankById,
                GradeRankHelper.groupGradeIdToIndex(grades, false), GradeRankHelper.groupRankIdToIndex(standard, false), standard.get(0));
        assertEquals(1, intervals.size());
        assertEquals(202L, intervals.get(0).getKey().getRankEntity().getRankIdentity());
        assertEquals(102L, intervals.get(0).getValue().getGradeEntity().getGradeIdentity());
        assertEquals(201L, intervals.get(0).getValue().getRankEntity().getRankIdentity());

        // Now G1 has only A (code 0), and G2 has no ranks, so it takes the passed rank C (code 5);
        // the gap between them yields two intervals, the second starting at G2/C.
        personRange.put(10102L, new ArrayList<>());
        personRange.put(10101L, Arrays.asList(10201L));
        intervals = GradeRankHelper.splitToMultiInterval(personRange, gradeById, rankById,
                GradeRankHelper.groupGradeIdToIndex(grades, false), GradeRankHelper.groupRankIdToIndex(standard, false), standard.get(2));
        assertEquals(2, intervals.size());
        assertEquals(203L, intervals.get(1).getKey().getRankEntity().getRankIdentity());
    }
}
