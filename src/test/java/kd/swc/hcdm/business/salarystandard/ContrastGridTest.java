/*
 * Drives the two contrast grid helpers over an in-memory salary-count standard with a
 * position-typed contrast property. Each test registers dynamic properties on a fresh entry type,
 * fills a row collection from contrast rows whose property values and grade/rank ranges are JSON
 * strings, and checks the row texts and selected names. The second test also writes rows back into
 * a recorded parent form's "contrastsumdata" entry, deletes one, and fetches by index.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.form.RecordingFormView;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;

class ContrastGridTest {

    /**
     * Property name prefix; the config id is appended to get the multi-base-data field of that
     * contrast property.
     */
    private static final String PROP_FIELD = "dgdf_3_mulbasedatafield_";

    /**
     * Builds a contrast row whose property value is JSON mapping the config id to one value id, so
     * config 5 and value 7 give {"5":["7"]}. The range JSON fixes 2 grades and 3 ranks and carries
     * the given range code.
     */
    private static ContrastRowDataEntity row(int index, long config, long value, String rangeCode) {
        ContrastRowDataEntity row = new ContrastRowDataEntity();
        row.setRowIndex(index);
        row.setStdPropValueDBVal("{\"" + config + "\":[\"" + value + "\"]}");
        row.setGradeRankRangeDBVal("{\"gradeNum\":2,\"rankNum\":3,\"rangeCode\":\"" + rangeCode + "\"}");
        return row;
    }

    /**
     * Reads the name of each base-data object selected in the field and sorts them, so assertions
     * do not depend on selection order.
     */
    private static List<String> names(DynamicObject row, String field) {
        return row.getDynamicObjectCollection(field).stream().map(o -> o.getDynamicObject("fbasedataid").getString("name"))
                .sorted().collect(Collectors.toList());
    }

    @Test
    void contrastTableShowsEachGradeWithItsValuesAndRanks() {
        long manager = StdTableStore.save("hbpm_positionhr", "number", "P1", "name", "经理");
        long clerk = StdTableStore.save("hbpm_positionhr", "number", "P2", "name", "专员");
        long config = StdTableStore.save("hcdm_contrastpropconf", "number", "PC", "name", "岗位", "status", "C", "enable", "1");
        SalaryStandardEntryData data = StdTableFixture.salaryCountTable(Collections.singletonList(
                StdTableFixture.item(StdTableFixture.ITEM_FIXED, 1, SalaryItemLabelEnum.STANDARD, 1)), Collections.emptyList());
        List<SalaryRankEntity> ranks = new ArrayList<>(data.getRankEntities());
        // A third rank at index 3 is added and the ranks rebuilt, so the expected range
        // "G1R1~G1R3" can reach a third rank.
        ranks.add(StdTableFixture.rank(203L, 3, SalaryRankLabelEnum.STANDARD));
        data.buildRank(ranks);
        List<ContrastPropEntity> props = new ArrayList<>(Collections.singletonList(new ContrastPropEntity(config,
                new ContrastPropConfigEntity(config, "岗位", "hbpm_positionhr", "1", "id,number,name", "100"), 0)));
        data.buildContrastProp(props);
        EntryType entryType = new EntryType("entryentity");
        SalaryStandGraphGridHelper.registerPropertyForConstrastForm(data, entryType);
        DynamicObjectCollection rows = new DynamicObjectCollection(entryType, null);
        // Four contrast rows, two per position with different range codes. The assertions expect
        // two grid rows, each showing both positions.
        List<ContrastRowDataEntity> contrastRows = new ArrayList<>(Arrays.asList(row(0, config, manager, "0-1"),
                row(1, config, clerk, "1-2"), row(2, config, manager, "3-3"), row(3, config, clerk, "3-3")));

        SalaryStandGraphGridHelper.setFormDataForConstrastForm(rows, data.getGradeEntities(), data.getRankEntities(), props,
                contrastRows, null, data.getStdBaseEntity());

        assertEquals(2, rows.size());
        assertEquals("G1", rows.get(0).getString("dgff_3_textfield_grade"));
        assertEquals(Arrays.asList("专员", "经理"), names(rows.get(0), PROP_FIELD + config));
        assertEquals("G1R1~G1R3", rows.get(0).getString("dgff_grade_rank"));
        assertEquals(Arrays.asList("专员", "经理"), names(rows.get(1), PROP_FIELD + config));
        assertEquals("G2R1", rows.get(1).getString("dgff_grade_rank"));

        DynamicObjectCollection filtered = new DynamicObjectCollection(entryType, null);
        // Filtering config to the clerk only must narrow the first row's range to "G1R2~G1R3" and
        // leave only "专员" selected in the second row.
        SalaryStandGraphGridHelper.setFormDataForConstrastForm(filtered, data.getGradeEntities(), data.getRankEntities(), props,
                contrastRows, Collections.singletonMap(config, Collections.singletonList(clerk)), data.getStdBaseEntity());
        assertEquals("G1R2~G1R3", filtered.get(0).getString("dgff_grade_rank"));
        assertEquals(new HashSet<>(Collections.singletonList("专员")), new HashSet<>(names(filtered.get(1), PROP_FIELD + config)));
    }

    @Test
    void settingFormShowsRowsAndWritesThemBackToTheStandard() {
        long manager = StdTableStore.save("hbpm_positionhr", "number", "P1", "name", "经理");
        long config = StdTableStore.save("hcdm_contrastpropconf", "number", "PC", "name", "岗位", "status", "C", "enable", "1");
        SalaryStandardEntryData data = StdTableFixture.salaryCountTable(Collections.singletonList(
                StdTableFixture.item(StdTableFixture.ITEM_FIXED, 1, SalaryItemLabelEnum.STANDARD, 1)), Collections.emptyList());
        List<ContrastPropEntity> props = Collections.singletonList(new ContrastPropEntity(config,
                new ContrastPropConfigEntity(config, "岗位", "hbpm_positionhr", "1", "id,number,name", "100"), 0));
        EntryType entryType = new EntryType("entryentity");
        ContrastRelationSettingGridHelper.registerPropertyForSettingForm(data.getStdBaseEntity(), props, entryType);
        DynamicObjectCollection rows = new DynamicObjectCollection(entryType, null);
        // A row with an index but no property value or range; the expected size of 2 shows it
        // yields no grid row.
        ContrastRowDataEntity empty = new ContrastRowDataEntity();
        empty.setRowIndex(2);
        List<ContrastRowDataEntity> contrastRows = new ArrayList<>(Arrays.asList(row(3, config, manager, "0-1"),
                row(5, config, manager, "3-3"), empty));

        ContrastRelationSettingGridHelper.setFormDataForSettingForm(rows, data.getGradeEntities(), data.getRankEntities(), props,
                contrastRows, data.getStdBaseEntity());

        assertEquals(2, rows.size());
        // The registered property name is not built here, so it is found as the first property
        // starting with "dgdf".
        String propField = entryType.getProperties().stream().map(p -> p.getName()).filter(n -> n.startsWith("dgdf"))
                .findFirst().orElseThrow(AssertionError::new);
        assertEquals(Collections.singletonList("经理"), names(rows.get(0), propField));
        // The grid row keeps the source row index 5 rather than its position.
        assertEquals(5, ContrastRelationSettingGridHelper.getRowIndex(rows.get(1)));

        RecordingFormView parent = new RecordingFormView("hcdm_salarystandard");
        // Writes back only the two filled rows. The assertion expects sum row indexes 0 and 1, not
        // the source indexes 3 and 5.
        ContrastRelationSettingGridHelper.updateToParentEntry(contrastRows.subList(0, 2), parent, true);
        DynamicObjectCollection sum = parent.getModel().getEntryEntity("contrastsumdata");
        assertEquals(Arrays.asList(0, 1), sum.stream().map(r -> r.getInt("sumrowindex")).collect(Collectors.toList()));
        assertEquals("{\"" + config + "\":[\"" + manager + "\"]}", sum.get(1).getString("standardpropvalue"));

        ContrastRelationSettingGridHelper.deleteEntryRowByRowIndex(Collections.singleton(1), parent, true);
        assertEquals(1, parent.getModel().getEntryEntity("contrastsumdata").size());
        // The entry size is still 1 after the call, so index 1 must be found as an existing row
        // rather than added.
        assertEquals(1, ContrastRelationSettingGridHelper.getOrCreateParentRowWithIdx(1, parent).getInt("sumrowindex"));
        assertEquals(1, parent.getModel().getEntryEntity("contrastsumdata").size());
    }
}
