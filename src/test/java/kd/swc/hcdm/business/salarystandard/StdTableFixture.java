/*
 * Builds salary-standard entry data in memory for tests, without a database. item, grade, rank and
 * cell each make a single entity under table id 7. salaryCountTable assembles them with a base, a
 * currency, the two-grade/two-rank layout, two interval properties, and display and edit settings.
 * The interval indexes 0 (salary count) and 1 (amount) match the trailing 0 and 1 of the field
 * keys the grid tests look up.
 */
package kd.swc.hcdm.business.salarystandard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.CurrencyEntity;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.ViewControlParam;

/** An in-memory salary-count standard: two grades, two standard ranks, items as the designer holds them. */
public final class StdTableFixture {
    /**
     * Table id shared by every entity the fixture builds.
     */
    public static final long STD = 7L;
    /**
     * Item identities; the grid tests use ITEM_FIXED (11) as the item part of field keys.
     */
    public static final long ITEM_FIXED = 11L;
    public static final long ITEM_FLOAT = 12L;
    /**
     * Grade and rank identities; the matching ids are these values plus 10000.
     */
    public static final long GRADE1 = 101L;
    public static final long GRADE2 = 102L;
    public static final long RANK1 = 201L;
    public static final long RANK2 = 202L;

    private StdTableFixture() {
    }

    /**
     * A standard-label item passes its own identity as the fourth constructor argument, and any
     * other label passes 0; fixed is 1 or 0, and the name is "item" plus the identity.
     */
    public static SalaryStdItemEntity item(long identity, int index, SalaryItemLabelEnum label, int fixed) {
        SalaryStdItemEntity item = new SalaryStdItemEntity(STD, identity, index, label == SalaryItemLabelEnum.STANDARD ? identity : 0L,
                SalaryStandardTypeEnum.SALARYCOUNT, 1, 1);
        item.setItemLabel(label);
        item.setIsFixedItem(fixed);
        item.setItemName("item" + identity);
        return item;
    }

    /**
     * The rank name is "R" plus the index, which is how the grid tests find a group such as "R3".
     */
    public static SalaryRankEntity rank(long identity, int index, SalaryRankLabelEnum label) {
        SalaryRankEntity rank = new SalaryRankEntity(STD, identity, index, "R" + index, label, 1, 0);
        rank.setId(identity + 10000L);
        return rank;
    }

    public static SalaryGradeEntity grade(long identity, int index) {
        SalaryGradeEntity grade = new SalaryGradeEntity(STD, identity, index, "G" + index);
        grade.setId(identity + 10000L);
        return grade;
    }

    /**
     * A null count or min stays null so a cell can lack either value; any other string must parse
     * as a BigDecimal or a NumberFormatException is thrown.
     */
    public static SalaryStdDataEntity cell(long item, long grade, long rank, String count, String min) {
        return new SalaryStdDataEntity(STD, item, grade, rank, count == null ? null : new BigDecimal(count),
                min == null ? null : new BigDecimal(min), null, null);
    }

    /** A salary-count standard (unit amount 100, precision 2) with the given items and cells. */
    public static SalaryStandardEntryData salaryCountTable(List<SalaryStdItemEntity> items, List<SalaryStdDataEntity> cells) {
        SalaryStandardBaseEntity base = new SalaryStandardBaseEntity();
        base.setId(STD);
        base.setType(SalaryStandardTypeEnum.SALARYCOUNT);
        base.setIsUseSalaryCount(1);
        base.setIsUseSalaryRank(1);
        // One salary point is worth 100, so a count of 2 goes with an amount of 200 in the grid
        // tests' cells.
        base.setSalaryCountAmount(new BigDecimal("100"));
        CurrencyEntity currency = new CurrencyEntity(1L, "CNY", "人民币", "¥");
        currency.setAmtPrecision(2);
        base.setCurrencyEntity(currency);
        base.setCurrencyId(1L);
        SalaryStandardEntryData data = SalaryStandardEntryData.instance();
        data.buildBase(base);
        // Each list is passed as a new ArrayList, so the data never receives the caller's list
        // itself, which may be fixed-size from Arrays.asList or Collections.emptyList.
        data.buildItem(new ArrayList<>(items));
        data.buildGrade(new ArrayList<>(Arrays.asList(grade(GRADE1, 1), grade(GRADE2, 2))));
        data.buildRank(new ArrayList<>(Arrays.asList(rank(RANK1, 1, SalaryRankLabelEnum.STANDARD),
                rank(RANK2, 2, SalaryRankLabelEnum.STANDARD))));
        data.buildStdData(new ArrayList<>(cells));
        // Salary count is interval index 0 and amount is index 1.
        data.buildIntervalProp(new ArrayList<>(Arrays.asList(new IntervalPropEntity(STD, "salarycount", "薪点数", 0),
                new IntervalPropEntity(STD, "min", "金额", 1))));
        DisplayParamNew display = new DisplayParamNew();
        display.setDisplaySalaryGradeSort(1);
        display.setDisplaySalaryRankSort(1);
        display.setDisplayGradeStyle(1);
        display.setDisplayOnlySalaryCount(2);
        // Every item gets level 1, and the LinkedHashMap keeps the items in order.
        LinkedHashMap<Long, Integer> itemLevels = new LinkedHashMap<>();
        for (SalaryStdItemEntity item : items) {
            itemLevels.put(item.getItemIdentity(), 1);
        }
        display.setItemLevelParam(itemLevels);
        // The rank level map starts empty, so no rank has a level until a test sets one, as the
        // hidden-rank grid test does.
        display.setRankLevelParam(new LinkedHashMap<>());
        data.buildDisplayParamNew(display);
        ViewControlParam control = new ViewControlParam();
        control.setCanEdit(1);
        data.buildViewControlParam(control);
        return data;
    }
}
