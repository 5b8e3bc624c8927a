/*
 * Checks that `EntityConverter` turns a stored salary standard into its entry data: base settings,
 * items, grades, ranks, cells, contrast rows and display parameters. It also checks that grade and
 * rank sequence maps are kept separate, that special ranks of a broadband standard take their
 * names from the special-rank records, and that the domain service encodes and decodes cell JSON.
 * Each converter test reads the standard seeded by `StdTableStore.seed()` back through the data
 * service helper before converting it.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.service.SalaryStdDomainService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class EntityConverterTest {

    @Test
    void convertsAStoredStandard() {
        StdTableStore s = StdTableStore.seed();
        DynamicObject obj = new SWCDataServiceHelper("hcdm_salarystandard").queryOne(s.stdId);

        SalaryStandardEntryData data = EntityConverter.fetchEntityFromModel(obj);

        assertEquals(SalaryStandardTypeEnum.SALARYCOUNT, data.getStdBaseEntity().getType());
        assertEquals(1, data.getStdBaseEntity().getIsUseSalaryRank());
        assertEquals(2, data.getStdBaseEntity().getCurrencyEntity().getAmtPrecision());
        assertEquals(Arrays.asList(s.itemX, s.itemY), Arrays.asList(data.getItemEntities().get(0).getItemIdentity(),
                data.getItemEntities().get(1).getItemIdentity()));
        assertEquals("基本工资", data.getItemEntities().get(0).getItemName());
        assertEquals(1, data.getItemEntities().get(0).getIsFixedItem());
        assertEquals(2, data.getGradeEntities().size());
        assertEquals(3, data.getRankEntities().size());
        // Six cells: two items times three ranks, per the seeded data.
        assertEquals(6, data.getStdDataEntities().size());
        SalaryStdDataEntity cell = data.getStdDataEntities().stream()
                .filter(c -> c.getGradeIdentity() == 9101L && c.getRankIdentity() == 9201L).findFirst().get();
        assertEquals(new BigDecimal("3500"), cell.getMin());
        assertEquals(new BigDecimal("35"), cell.getSalaryCount());
        assertEquals(s.itemX, cell.getItemIdentity());
        List<ContrastRowDataEntity> rows = data.getContrastRowEntities();
        assertEquals(2, rows.size());
        assertEquals(Arrays.asList(StdTableStore.V2), rows.get(1).getStdPropValueMap().get(s.propId));
        // Range codes are read into nested lists, so the stored range becomes "[[3,5]]".
        assertEquals("[[3,5]]", String.valueOf(rows.get(1).getRangeCode()));
        assertEquals("hbjm_jobgradehr", data.getContrastPropEntities().get(0).getPropConfigEntity().getObjectTypeIId());
        assertNotNull(data.getDisplayParam());
        assertEquals(Arrays.asList(1, 1, 2), Arrays.asList(data.getDisplayParam().getDisplaySalaryRankSort(),
                data.getDisplayParam().getDisplayGradeStyle(), data.getDisplayParam().getDisplayOnlySalaryCount()));

        // The two-argument overload with false skips the display parameter, leaving it null.
        assertNull(EntityConverter.fetchEntityFromModel(obj, false).getDisplayParam());
        assertEquals(2, EntityConverter.fetchEntityFromModelWithEntryName(obj, "salarygrade").getGradeEntities().size());
    }

    @Test
    void keepsGradeAndRankSequencesApart() {
        StdTableStore s = StdTableStore.seed();
        DynamicObject obj = new SWCDataServiceHelper("hcdm_salarystandard").queryOne(s.stdId);

        SalaryStandardEntryData data = EntityConverter.fetchEntityFromModel(obj, false);

        Map<Long, Integer> grades = new HashMap<>();
        grades.put(9100L, 1);
        grades.put(9101L, 2);
        Map<Long, Integer> ranks = new HashMap<>();
        ranks.put(9200L, 1);
        ranks.put(9201L, 2);
        ranks.put(9202L, 3);
        // Grades 9100 and 9101 number 1 and 2, and ranks 9200 to 9202 number 1 to 3, each in its
        // own map, even though both start at 1.
        assertEquals(grades, data.getStdBaseEntity().getGradeRankSeqMapEntity().getGradeSeqMap());
        assertEquals(ranks, data.getStdBaseEntity().getGradeRankSeqMapEntity().getRankSeqMap());
    }

    @Test
    void namesSpecialRanksOfABroadbandStandardFromTheirRecord() {
        StdTableStore s = StdTableStore.seed();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salarystandard");
        DynamicObject obj = helper.queryOne(s.stdId);
        // Type "2" makes the standard broadband. The two added ranks both get index 4, after the
        // three seeded ranks.
        obj.set("type", "2");
        for (long identity : new long[] {1000000000003L, 1000000000005L}) {
            DynamicObject rank = obj.getDynamicObjectCollection("salaryrank").addNew();
            rank.set("rankidentity", identity);
            rank.set("rankindex", 4);
            rank.set("ranklabel", "SPECIAL");
        }
        helper.saveOne(obj);
        // Only 1000000000003 gets a special-rank record here, so 1000000000005 must fall back to
        // "<id>-deleted".
        StdTableStore.save("hcdm_specialrank", "id", 1000000000003L, "number", "W", "name", "带宽", "index", 3, "status", "C", "enable", "1");

        List<SalaryRankEntity> ranks = EntityConverter.fetchEntityFromModel(helper.queryOne(s.stdId), false).getRankEntities();

        assertEquals(SalaryRankLabelEnum.SPECIAL, ranks.get(3).getRankLabel());
        // The stored name "带宽" comes back with "(%)" appended.
        assertEquals("带宽(%)", ranks.get(3).getRankName());
        assertEquals("1000000000005-deleted", ranks.get(4).getRankName());
    }

    @Test
    void encodesAndDecodesStoredCells() {
        SalaryStdDomainService service = DomainFactory.getInstance(SalaryStdDomainService.class);
        String seqMap = "{\"grade\":{\"100\":\"1\"},\"rank\":{\"200\":\"2\"}}";
        // Cell key "1&2" is grade sequence 1 and rank sequence 2; the sequence map turns them into
        // grade 100 and rank 200, and "m" must read as the maximum, 20.
        List<SalaryStdDataEntity> cells = service.parseStdDataToEntity(7L, 9L, "{\"1&2\":{\"n\":\"10\",\"m\":\"20\"}}", seqMap);
        assertEquals(1, cells.size());
        assertEquals(Arrays.asList(7L, 9L, 100L, 200L), Arrays.asList(cells.get(0).getSalaryStandardId(),
                cells.get(0).getItemIdentity(), cells.get(0).getGradeIdentity(), cells.get(0).getRankIdentity()));
        assertEquals(new BigDecimal("20"), cells.get(0).getMax());
        // Re-encoding groups the cells by item id 9 and writes the keys as "m" then "n", not in
        // input order.
        assertEquals("{\"1&2\":{\"m\":\"20\",\"n\":\"10\"}}",
                service.getItemLevelStdDataStr(cells, service.parseGradeRankSeqMap(seqMap)).get(9L));
        // A blank cell string gives no cells, and a blank sequence map gives an empty map.
        assertEquals(0, service.parseStdDataToEntity(" ", seqMap).size());
        assertEquals(0, service.parseGradeRankSeqMap(" ").size());
    }
}
