/*
 * Checks SalaryStdCalculateHelper on a small counting table of two grades by two ranks. It covers
 * derived item amounts, fixed and floating totals, the overall total and the fixed-salary ratio,
 * plus the standalone ratio, permeability and range formulas. The table is built fresh for each
 * case. calculate is called with no previous table for a first pass, or with an earlier table so
 * that an edited ratio is detected and drives the totals back.
 */
package kd.swc.hcdm.business.calculate;

import static kd.swc.hcdm.business.salarystandard.StdTableFixture.GRADE1;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.GRADE2;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.ITEM_FIXED;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.ITEM_FLOAT;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.RANK1;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.RANK2;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.cell;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.RecordingFormView;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;

class SalaryStdCalculateHelperTest {

    /**
     * Identities of the four special items whose cells calculate fills in.
     */
    private static final long TOTAL = SalaryStandardConstants.S_ITEM_TOTAL;
    private static final long FIXED_TOTAL = SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL;
    private static final long FLOAT_TOTAL = SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL;
    private static final long RATIO = SalaryStandardConstants.S_ITEM_FIXEDSALARYSCALE;

    /**
     * Two standard items hold the raw cell values, and every special cell starts null so only the
     * calculation can fill it. Grade 2 rank 1 has no fixed value, which keeps its derived cells
     * null.
     */
    private static SalaryStandardEntryData table() {
        List<SalaryStdItemEntity> items = Arrays.asList(item(ITEM_FIXED, 1, SalaryItemLabelEnum.STANDARD, 1),
                item(ITEM_FLOAT, 2, SalaryItemLabelEnum.STANDARD, 0), item(FIXED_TOTAL, 3, SalaryItemLabelEnum.SPECIAL, 0),
                item(FLOAT_TOTAL, 4, SalaryItemLabelEnum.SPECIAL, 0), item(TOTAL, 5, SalaryItemLabelEnum.SPECIAL, 0),
                item(RATIO, 6, SalaryItemLabelEnum.SPECIAL, 0));
        List<SalaryStdDataEntity> cells = new ArrayList<>();
        cells.addAll(Arrays.asList(cell(ITEM_FIXED, GRADE1, RANK1, "8", null), cell(ITEM_FIXED, GRADE1, RANK2, "9", null),
                cell(ITEM_FLOAT, GRADE1, RANK1, "2", null), cell(ITEM_FLOAT, GRADE1, RANK2, "1", null),
                cell(ITEM_FIXED, GRADE2, RANK1, null, null), cell(ITEM_FIXED, GRADE2, RANK2, "3", null),
                cell(ITEM_FLOAT, GRADE2, RANK1, "1", null), cell(ITEM_FLOAT, GRADE2, RANK2, "1", null)));
        for (long label : new long[] {FIXED_TOTAL, FLOAT_TOTAL, TOTAL, RATIO}) {
            for (long grade : new long[] {GRADE1, GRADE2}) {
                for (long rank : new long[] {RANK1, RANK2}) {
                    cells.add(cell(label, grade, rank, null, null));
                }
            }
        }
        return kd.swc.hcdm.business.salarystandard.StdTableFixture.salaryCountTable(items, cells);
    }

    /**
     * Finds a cell's min by item, grade and rank, and fails when no such cell exists. A null
     * result therefore means the cell exists but was left empty.
     */
    private static BigDecimal min(SalaryStandardEntryData data, long item, long grade, long rank) {
        for (SalaryStdDataEntity cell : data.getStdDataEntities()) {
            if (cell.getItemIdentity() == item && cell.getGradeIdentity() == grade && cell.getRankIdentity() == rank) {
                return cell.getMin();
            }
        }
        throw new AssertionError("no cell");
    }

    @Test
    void calculatesAmountsTotalsAndFixedRatioThroughTheExtensionPoint() {
        SalaryStandardEntryData data = table();
        // A null last table means a first pass with nothing to compare against.
        SalaryStdCalculateHelper.calculate(new RecordingFormView("hcdm_salarystandard"), data, null);

        // Raw values come out multiplied by 100 at scale 2: 8 becomes 800.00, 9 gives a fixed
        // total of 900.00, and 1 gives a floating total of 100.00.
        assertEquals(new BigDecimal("800.00"), min(data, ITEM_FIXED, GRADE1, RANK1));
        assertEquals(new BigDecimal("900.00"), min(data, FIXED_TOTAL, GRADE1, RANK2));
        assertEquals(new BigDecimal("100.00"), min(data, FLOAT_TOTAL, GRADE1, RANK2));
        // 800 + 200 = 1000 for grade 1 rank 1, and rank 2 also comes to 900 + 100 = 1000.
        assertEquals(new BigDecimal("1000.00"), min(data, TOTAL, GRADE1, RANK1));
        // The ratio works out per grade: (800 + 900) / (1000 + 1000) = 85%.
        assertEquals(new BigDecimal("85.00"), min(data, RATIO, GRADE1, RANK1));
        // The missing fixed value in grade 2 rank 1 leaves its fixed total and total empty, along
        // with the ratio of the whole grade.
        assertNull(min(data, FIXED_TOTAL, GRADE2, RANK1));
        assertNull(min(data, TOTAL, GRADE2, RANK1));
        assertNull(min(data, RATIO, GRADE2, RANK2));
    }

    @Test
    void anEditedRatioDrivesTheTotalBack() {
        // Two independently calculated copies: last keeps the old 85 ratio, while current gets the
        // edit.
        SalaryStandardEntryData last = table();
        SalaryStdCalculateHelper.calculate(new RecordingFormView("hcdm_salarystandard"), last, null);
        SalaryStandardEntryData current = table();
        SalaryStdCalculateHelper.calculate(new RecordingFormView("hcdm_salarystandard"), current, null);
        for (SalaryStdDataEntity cell : current.getStdDataEntities()) {
            // Sets the ratio on both ranks of grade 1 to 80.
            if (cell.getItemIdentity() == RATIO && cell.getGradeIdentity() == GRADE1) {
                cell.setMin(new BigDecimal("80"));
            }
        }
        // The change shows only when SPECIAL items are checked; under STANDARD the ratio item is
        // not considered.
        assertTrue(SalaryStdCalculateHelper.isStdItemDataChanged(current, last, SalaryItemLabelEnum.SPECIAL,
                Arrays.asList(RATIO)).get(GRADE1));
        assertFalse(SalaryStdCalculateHelper.isStdItemDataChanged(current, last, SalaryItemLabelEnum.STANDARD,
                Arrays.asList(RATIO)).get(GRADE1));

        // Given the previous table, the changed ratio makes total = fixed total / ratio, so 800 /
        // 0.8 = 1000 and 900 / 0.8 = 1125.
        SalaryStdCalculateHelper.calculate(new RecordingFormView("hcdm_salarystandard"), current, last);

        assertEquals(new BigDecimal("1000.00"), min(current, TOTAL, GRADE1, RANK1));
        assertEquals(new BigDecimal("1125.00"), min(current, TOTAL, GRADE1, RANK2));
        assertEquals(new BigDecimal("80.00"), min(current, RATIO, GRADE1, RANK2));
    }

    @Test
    void ratioPermeabilityAndPercentages() {
        // 1100 / (1000 × 1.1) = 1.0000 at scale 4.
        assertEquals(new BigDecimal("1.0000"), SalaryStdCalculateHelper.calcSalaryRatioNew(new BigDecimal("1100"),
                new BigDecimal("1000"), new BigDecimal("1.1")));
        // A zero reference yields ZERO instead of a division error, and a null amount yields null.
        assertEquals(BigDecimal.ZERO, SalaryStdCalculateHelper.calcSalaryRatioNew(BigDecimal.TEN, BigDecimal.ZERO, BigDecimal.ONE));
        assertNull(SalaryStdCalculateHelper.calcSalaryRatioNew(null, BigDecimal.TEN, BigDecimal.ONE));
        // 1650 against the band 1000–2000 scaled by 1.1 (1100–2200) sits at (1650 − 1100) / 1100 =
        // 0.5000.
        assertEquals(new BigDecimal("0.5000"), SalaryStdCalculateHelper.calcSalaryPermeability(new BigDecimal("1650"),
                new BigDecimal("1000"), new BigDecimal("2000"), new BigDecimal("1.1")));
        // Without the factor the result is a percentage: (1500 − 1000) / (2000 − 1000) × 100 =
        // 50.00.
        assertEquals(new BigDecimal("50.00"), SalaryStdCalculateHelper.calcSalaryPermeability(new BigDecimal("1500"),
                new BigDecimal("1000"), new BigDecimal("2000")));
        // 10% of 200 is 20, and 30 out of 200 is 15.00%.
        assertEquals(0, new BigDecimal("20").compareTo(SalaryStdCalculateHelper.calcAmountWithRange(new BigDecimal("200"), BigDecimal.TEN)));
        assertEquals(new BigDecimal("15.00"), SalaryStdCalculateHelper.calcRangeWithAmount(new BigDecimal("200"), new BigDecimal("30")));
        // (1100 − 1000) / 1000 = 10.00%. Equal values give zero, and a zero base gives ZERO rather
        // than a division.
        assertEquals(new BigDecimal("10.00"), SalaryStdCalculateHelper.calcSalaryActualRange(new BigDecimal("1000"), new BigDecimal("1100")));
        assertEquals(0, BigDecimal.ZERO.compareTo(SalaryStdCalculateHelper.calcSalaryActualRange(new BigDecimal("1000"), new BigDecimal("1000"))));
        assertEquals(BigDecimal.ZERO, SalaryStdCalculateHelper.calcSalaryActualRange(BigDecimal.ZERO, new BigDecimal("100")));
        // A null value is reported as not differing, while 5 against 5.01 is reported as
        // differing.
        assertFalse(SalaryStdCalculateHelper.checkDifferOverCertainValue(null, new BigDecimal("0.00")));
        assertTrue(SalaryStdCalculateHelper.checkDifferOverCertainValue(new BigDecimal("5"), new BigDecimal("5.01")));
    }

    @Test
    void deprecatedRatiosTakeTheExactMidpoint() {
        // 1.5 is the midpoint of 1 and 2, so the ratio is 1.0000, or 100 in the three-argument
        // percentage form.
        assertEquals(new BigDecimal("1.0000"), SalaryStdCalculateHelper.calcSalaryRatio(new BigDecimal("1.5"), BigDecimal.ONE,
                new BigDecimal("2"), BigDecimal.ONE));
        assertEquals(0, new BigDecimal("100").compareTo(SalaryStdCalculateHelper.calcSalaryRatio(new BigDecimal("1.5"),
                BigDecimal.ONE, new BigDecimal("2"))));
    }

    @Test
    void aGradeWithoutItemDataOrARankWithoutTotalRowIsSkipped() {
        SalaryStandardEntryData data = table();
        // Drops all item cells of grade 2 and the total cell of grade 1 rank 2.
        data.getStdDataEntities().removeIf(c -> c.getGradeIdentity() == GRADE2
                && (c.getItemIdentity() == ITEM_FIXED || c.getItemIdentity() == ITEM_FLOAT)
                || c.getGradeIdentity() == GRADE1 && c.getRankIdentity() == RANK2 && c.getItemIdentity() == TOTAL);
        SalaryStdCalculateHelper.calculate(new RecordingFormView("hcdm_salarystandard"), data, null);

        // Rank 1 still gets its total, but grade 1's ratio stays empty because one rank lacks a
        // total row. Grade 2 gets no fixed total without item data.
        assertEquals(new BigDecimal("1000.00"), min(data, TOTAL, GRADE1, RANK1));
        assertNull(min(data, RATIO, GRADE1, RANK1));
        assertNull(min(data, FIXED_TOTAL, GRADE2, RANK1));
    }
}
