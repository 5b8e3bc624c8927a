/*
 * Tests how SalaryStandardViewHelper and EntryParamContainerHelper build the standard-table grid
 * from StdTableFixture data. It covers the control tree and field keys, lock and colour settings,
 * hiding a special rank's columns, and a round trip from cells to grid rows and back. collect and
 * flatten walk the control and container trees depth-first, so assertions can find nodes by key
 * whatever their nesting.
 */
package kd.swc.hcdm.business.salarystandard.grid;

import static kd.swc.hcdm.business.salarystandard.StdTableFixture.GRADE1;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.GRADE2;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.ITEM_FIXED;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.RANK1;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.RANK2;
import static kd.swc.hcdm.business.salarystandard.StdTableFixture.cell;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.ContainerAp;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.swc.hcdm.business.salarystandard.SalaryStandardViewHelper;
import kd.swc.hcdm.business.salarystandard.StdTableFixture;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.FieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.GroupParamContainer;

class SalaryStdGridTest {

    /**
     * Identity of the special rank that the hidden-rank test adds.
     */
    private static final long WIDTH = 1000000000003L;

    /**
     * One fixed standard item with identity 11, so every field key carries _11_.
     */
    private static SalaryStandardEntryData salaryCount(List<SalaryStdDataEntity> cells) {
        return StdTableFixture.salaryCountTable(Collections.singletonList(
                StdTableFixture.item(ITEM_FIXED, 1, SalaryItemLabelEnum.STANDARD, 1)), cells);
    }

    /**
     * Walks the tree in pre-order, adding each container before its children.
     */
    private static void collect(List<ControlAp<?>> controls, List<ControlAp<?>> all) {
        for (ControlAp<?> control : controls) {
            all.add(control);
            if (control instanceof ContainerAp) {
                collect(((ContainerAp<?>) control).getItems(), all);
            }
        }
    }

    private static List<EntryParamContainer> flatten(List<EntryParamContainer> containers) {
        List<EntryParamContainer> all = new ArrayList<>();
        for (EntryParamContainer container : containers) {
            all.add(container);
            if (container instanceof GroupParamContainer) {
                all.addAll(flatten(((GroupParamContainer) container).getChild()));
            }
        }
        return all;
    }

    /**
     * Returns the first field with this key and throws AssertionError when there is none, so a
     * missing key fails the test.
     */
    private static FieldParamContainer field(List<EntryParamContainer> all, String key) {
        return (FieldParamContainer) all.stream().filter(c -> c instanceof FieldParamContainer
                && key.equals(((FieldParamContainer) c).getOrGenKey())).findFirst().orElseThrow(AssertionError::new);
    }

    @Test
    void designerGridGroupsItemRankAndIntervalColumns() {
        EntryAp entryAp = SalaryStandardViewHelper.createEntryAp(new EntityMetadata(), salaryCount(Collections.emptyList()));

        List<ControlAp<?>> controls = new ArrayList<>();
        collect(entryAp.getItems(), controls);
        List<String> keys = controls.stream().map(ControlAp::getKey).collect(Collectors.toList());
        // In the field keys, 11 is the item, 201 or 202 is the rank identity, and the last digit
        // is the interval index: 0 for the salary-count decimal, 1 for the amount.
        assertTrue(keys.containsAll(Arrays.asList("currencyfield", "dgff_1_textfield_grade", "dgdg_FIXED",
                "dgdf_1_decimalfield_11_201_0", "dgdf_1_amountfield_11_202_1")), keys.toString());
        // Duplicate keys would collapse in the set and make the two sizes differ.
        assertEquals(keys.size(), new HashSet<>(keys).size(), "control keys must be unique: " + keys);

        List<EntryParamContainer> all = flatten(EntryParamContainerHelper.createEntryBuildParamForGroupItem(null,
                salaryCount(Collections.emptyList())));
        // The salary-count cell has an empty lock, so it stays editable; the amount cell is locked
        // in every listed state and highlighted, and the grade name is locked too.
        assertEquals("", field(all, "dgdf_1_decimalfield_11_201_0").getLock());
        assertEquals("new,edit,view,submit,audit", field(all, "dgdf_1_amountfield_11_201_1").getLock());
        assertEquals(SalaryStandardViewHelper.HIGHLIGHTCOLOR, field(all, "dgdf_1_amountfield_11_201_1").getBackColor());
        assertEquals("new,edit,view,submit,audit", field(all, "dgff_1_textfield_grade").getLock());
    }

    @Test
    void aHiddenSpecialRankHidesItsColumnsToo() {
        // The table and its item both switch to broadband with grade-rank calculation, the setup
        // in which the special rank's column group is examined.
        SalaryStandardEntryData data = salaryCount(Collections.emptyList());
        data.getStdBaseEntity().setType(SalaryStandardTypeEnum.BROADBAND);
        data.getStdBaseEntity().setCalcMethod(CalculationMethodEnum.GRADE_RANK);
        data.getItemEntities().get(0).setSalaryStandardType(SalaryStandardTypeEnum.BROADBAND);
        List<SalaryRankEntity> ranks = new ArrayList<>(data.getRankEntities());
        // Adds the special rank at index 3, named R3, and gives it level 2 in the display
        // parameters; the test expects this to hide it.
        ranks.add(StdTableFixture.rank(WIDTH, 3, SalaryRankLabelEnum.SPECIAL));
        data.buildRank(ranks);
        data.getDisplayParam().setRankLevelValueById(WIDTH, 2);

        List<EntryParamContainer> top = EntryParamContainerHelper.createEntryBuildParamForGroupItem(null, data);
        // Top-level index 2 holds the item groups; its first child is the one item, whose children
        // are the per-rank groups.
        GroupParamContainer item = (GroupParamContainer) ((GroupParamContainer) top.get(2)).getChild().get(0);
        GroupParamContainer widthGroup = (GroupParamContainer) item.getChild().stream()
                .filter(c -> "R3".equals(c.getName())).findFirst().orElseThrow(AssertionError::new);

        // The R3 group and all its children are hidden, while R1's children stay visible, so
        // hiding applies per rank.
        assertTrue(widthGroup.isHidden());
        assertTrue(widthGroup.getChild().stream().allMatch(EntryParamContainer::isHidden));
        GroupParamContainer r1 = (GroupParamContainer) item.getChild().get(0);
        assertTrue(r1.getChild().stream().noneMatch(EntryParamContainer::isHidden));
    }

    /**
     * Registers the grid's dynamic fields on a fresh entry type and returns an empty collection of
     * that type for setFormData to fill.
     */
    private static DynamicObjectCollection rowsFor(SalaryStandardEntryData data) {
        EntryType entryType = new EntryType("entryentity");
        SalaryStandardViewHelper.registerProperty(data, entryType, new EntryProp("entryentity", entryType), null);
        return new DynamicObjectCollection(entryType, null);
    }

    @Test
    void fillsTheGridAndReadsEditsBack() {
        // Count and min per grade/rank: G1 has (1, 100) and (2, 200), G2 has (3, 300) and (4,
        // 400).
        List<SalaryStdDataEntity> cells = Arrays.asList(cell(ITEM_FIXED, GRADE1, RANK1, "1", "100"), cell(ITEM_FIXED, GRADE1, RANK2, "2", "200"),
                cell(ITEM_FIXED, GRADE2, RANK1, "3", "300"), cell(ITEM_FIXED, GRADE2, RANK2, "4", "400"));
        SalaryStandardEntryData data = salaryCount(cells);
        DynamicObjectCollection rows = rowsFor(data);

        // A null range shows every grade, one row per grade, so two rows are expected.
        SalaryStandardViewHelper.setFormData(rows, data, null);

        assertEquals(2, rows.size());
        assertEquals("G1", rows.get(0).getString("dgff_1_textfield_grade"));
        assertEquals(new BigDecimal("200"), rows.get(0).getBigDecimal("dgdf_1_amountfield_11_202_1"));
        // Changes the salary count of the G2 row's R1 cell to 7, which must come back out of
        // fetchFormData.
        rows.get(1).set("dgdf_1_decimalfield_11_201_0", new BigDecimal("7"));
        List<SalaryStdDataEntity> back = SalaryStandardViewHelper.fetchFormData(rows, data);
        // fetchFormData's order isn't fixed by the test, so the cells are sorted by grade and then
        // rank; index 2 is then G2/R1 and index 3 is G2/R2.
        back.sort(Comparator.comparing(SalaryStdDataEntity::getGradeIdentity).thenComparing(SalaryStdDataEntity::getRankIdentity));
        assertEquals(4, back.size());
        assertEquals(Arrays.asList(GRADE2, RANK1), Arrays.asList(back.get(2).getGradeIdentity(), back.get(2).getRankIdentity()));
        assertEquals(new BigDecimal("7"), back.get(2).getSalaryCount());
        assertEquals(new BigDecimal("400"), back.get(3).getMin());

        DynamicObjectCollection ranged = rowsFor(data);
        // With two ranks per grade, code 1 is G1/R2 alone, so only the G1 row appears, its R1
        // amount is null and its R2 amount is 200.
        SalaryStandardViewHelper.setFormData(ranged, data, "{\"gradeNum\":2,\"rankNum\":2,\"rangeCode\":\"1-1\"}");
        assertEquals(1, ranged.size());
        assertEquals("G1", ranged.get(0).getString("dgff_1_textfield_grade"));
        assertNull(ranged.get(0).get("dgdf_1_amountfield_11_201_1"));
        assertEquals(new BigDecimal("200"), ranged.get(0).getBigDecimal("dgdf_1_amountfield_11_202_1"));
    }
}
