/*
 * Covers how display parameters, the display-setting form and grade/rank queries treat preset
 * special ranks and variable prediction items. `seed` stores six enabled special ranks and four
 * enabled items with ids 1000000000001 upward, plus one disabled item with id 1000000000009, in
 * the shared test store before any test runs. The tests read defaults per standard type, render
 * and fill the setting form's checkboxes and map them back, and query grades and ranks of a seeded
 * standard.
 */
package kd.swc.hcdm.business.salarystandard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.EntityDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

class DisplayAndSpecialRankTest {

    /**
     * Names are in index order, so entry i-1 is the name of special rank id 1000000000000 + i.
     */
    private static final String[] RANK_NAMES = {"中位值", "递增系数", "带宽", "档差", "重叠度", "等比差"};

    @BeforeAll
    static void seed() {
        for (int i = 1; i <= 6; i++) {
            StdTableStore.save("hcdm_specialrank", "id", 1000000000000L + i, "number", "S" + i, "name", RANK_NAMES[i - 1],
                    "index", i, "status", "C", "enable", "1");
        }
        for (int i = 1; i <= 4; i++) {
            StdTableStore.save("hcdm_varpredictitem", "id", 1000000000000L + i, "number", "V" + i, "name", "项目" + i, "type", "1",
                    "index", i, "status", "C", "enable", "1");
        }
        // The only disabled record; the tests expect it to get level -1 rather than a shown or
        // hidden level.
        StdTableStore.save("hcdm_varpredictitem", "id", 1000000000009L, "number", "V9", "name", "停用", "index", 9, "status", "C",
                "enable", "0");
    }

    /**
     * Salary count on and salary rank off; only the type differs between cases.
     */
    private static SalaryStandardBaseEntity base(SalaryStandardTypeEnum type) {
        SalaryStandardBaseEntity base = new SalaryStandardBaseEntity();
        base.setType(type);
        base.setIsUseSalaryCount(1);
        base.setIsUseSalaryRank(0);
        return base;
    }

    @Test
    void defaultDisplayParamsShowThePresetRanksAndItems() {
        DisplayParamNew broadband = DisplayParamHelper.getDefaultParamForStandardWithExt(base(SalaryStandardTypeEnum.BROADBAND));
        // Special rank 1000000000001 is absent from the broadband rank levels, while ranks 2 to 6
        // are present.
        assertEquals(Arrays.asList(1000000000002L, 1000000000003L, 1000000000004L, 1000000000005L, 1000000000006L),
                broadband.getRankLevelParam().keySet().stream().sorted().collect(Collectors.toList()));
        assertEquals(1, broadband.getRankLevelValueById(1000000000003L));
        assertEquals(2, broadband.getRankLevelValueById(1000000000005L));
        assertEquals(1, broadband.getItemLevelValueById(1000000000001L));
        assertEquals(2, broadband.getItemLevelValueById(1000000000004L));
        // The disabled item 1000000000009 gets -1, unlike the enabled items, which get 1 or 2.
        assertEquals(-1, broadband.getItemLevelValueById(1000000000009L));

        DisplayParamNew salaryCount = DisplayParamHelper.getDefaultParamForStandardWithExt(base(SalaryStandardTypeEnum.SALARYCOUNT));
        // A salary-count standard gets no special-rank levels at all.
        assertTrue(salaryCount.getRankLevelParam().isEmpty());
        assertEquals(-1, salaryCount.getDisplaySalaryRankSort());
        assertEquals(2, salaryCount.getDisplayOnlySalaryCount());
    }

    @Test
    void settingFormCheckboxesRoundTripIntoTheDisplayParam() {
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(this);
        DisplayModePaintHelper.toLoadCustomControlMetas(metas, "flexpanel", false, SalaryStandardTypeEnum.BROADBAND);
        assertEquals("flexpanel", metas.getItems().get(0).get("id"));
        // Expects ten children inside the panel: five special ranks, four enabled items, and one
        // more control.
        assertEquals(1 + 5 + 4, ((List<?>) metas.getItems().get(0).get("items")).size());

        MainEntityType type = new MainEntityType("hcdm_stddisplayset");
        DisplayModePaintHelper.registerDynamicProps(type, false, SalaryStandardTypeEnum.BROADBAND);
        BizDataEventArgs args = new BizDataEventArgs(this);
        DisplayModePaintHelper.toCreateNewData(args, new EntityDataModel(type), SalaryStandardTypeEnum.BROADBAND);
        DynamicObject page = (DynamicObject) args.getDataEntity();
        // Ranks at level 1 start checked and ranks at level 2 start unchecked.
        assertTrue(page.getBoolean("rank_1000000000003"));
        assertFalse(page.getBoolean("rank_1000000000005"));

        // Flipping a rank to checked and an item to unchecked must map back to levels 1 and 2. A
        // rank with no checkbox on the page, id ...001, stays -1.
        page.set("rank_1000000000005", true);
        page.set("item_1000000000001", false);
        DisplayParamNew param = DisplayParamHelper.getDefaultParamForBroadband(base(SalaryStandardTypeEnum.BROADBAND));
        DisplayModePaintHelper.dynamicObjToDisplayParam(param, page,
                DisplayModePaintHelper.getSecondPageFieldKeys(SalaryStandardTypeEnum.BROADBAND));
        assertEquals(1, param.getRankLevelValueById(1000000000005L));
        assertEquals(2, param.getItemLevelValueById(1000000000001L));
        assertEquals(-1, param.getRankLevelValueById(1000000000001L));
    }

    @Test
    void readsGradesAndRanksOfVersionsAndSpecialRanksByScene() {
        StdTableStore s = StdTableStore.seed();
        Map<Long, List<SalaryGradeEntity>> grades = GradeRankHelper.queryGradeEntities(Collections.singleton(s.stdId));
        assertEquals(Arrays.asList("G1", "G2"), grades.get(s.stdId).stream().map(SalaryGradeEntity::getGradeName).sorted()
                .collect(Collectors.toList()));
        Map<Long, Map<Long, SalaryRankEntity>> ranks = GradeRankHelper.queryRankEntityMap(Collections.singleton(s.stdId), true);
        assertEquals(3, ranks.get(s.stdId).size());
        // Rank ids in the result map are keyed by identity; identity 9201 must map to the second
        // seeded rank id.
        assertEquals(s.rankIds[1], ranks.get(s.stdId).get(9201L).getId());
        // An unknown standard id gives an empty map, not an entry with an empty list.
        assertTrue(GradeRankHelper.queryGradeEntities(Collections.singleton(4242L)).isEmpty());

        List<String> initNames = Arrays.stream(GradeRankHelper.getInstance().getSpecialRankWithExt(SalaryStandardTypeEnum.BROADBAND, 2))
                .map(r -> r.getString("name")).sorted().collect(Collectors.toList());
        // With scene 2 the "带宽" rank's name comes back with "(%)" appended.
        assertTrue(initNames.contains("带宽(%)"));
        assertTrue(initNames.contains("中位值"));
        // Scene 1 returns five broadband special ranks and none for salary count.
        assertEquals(5, GradeRankHelper.getInstance().getSpecialRankWithExt(SalaryStandardTypeEnum.BROADBAND, 1).length);
        assertEquals(0, GradeRankHelper.getInstance().getSpecialRankWithExt(SalaryStandardTypeEnum.SALARYCOUNT, 1).length);
        assertEquals(6, GradeRankHelper.getPresetRanks(SalaryStandardTypeEnum.BROADBAND).stream()
                .filter(r -> r.getRankIdentity() > 1000000000000L).count());
    }
}
