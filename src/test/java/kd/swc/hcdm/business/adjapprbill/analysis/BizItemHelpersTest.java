/*
 * Exercises the business item helpers. These cover matching values against a saved item's interval
 * options, and the string encoding and display of number, percent and date intervals. They also
 * cover querying business data records by person, item, status and date, and the import dialog
 * opened from a list view. Items and records are saved first, so the queries run against stored
 * rows.
 */
package kd.swc.hcdm.business.adjapprbill.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.bos.list.ListShowParameter;
import kd.swc.hcdm.business.adjapprbill.AdjApprFixture;
import kd.swc.hcdm.common.enums.DataTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class BizItemHelpersTest {

    /**
     * Saves a numeric interval item with scale 2 and one option row per given string, then reloads
     * it by primary key so the tests see stored state. System.nanoTime keeps the number distinct
     * across calls.
     */
    private static DynamicObject bizItem(String... options) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_bizitem");
        DynamicObject item = helper.generateEmptyDynamicObject();
        item.set("number", "BI" + System.nanoTime());
        item.set("name", "item");
        item.set("datatype", DataTypeEnum.NUMBER.getCode());
        item.set("isinterval", true);
        item.set("scale", 2);
        for (String option : options) {
            item.getDynamicObjectCollection("entryentity").addNew().set("value", option);
        }
        helper.saveOne(item);
        return helper.loadDynamicObject(item.getPkValue());
    }

    @Test
    void checksValuesAgainstTheItemsIntervalOptions() {
        // The options are 0–10 and 20 with no upper bound.
        DynamicObject item = bizItem(BizItemEntryHelper.decimalRangeToString(BigDecimal.ZERO, BigDecimal.TEN),
            BizItemEntryHelper.decimalRangeToString(new BigDecimal("20"), null));

        // 5 falls in 0–10, 15 falls in the gap, and 25 falls under the open upper bound. "x"
        // cannot be read as a number, so it yields false rather than an exception.
        assertEquals(Arrays.asList(true, false, true, false), BizDataEntryHelper.isBizItemMinMaxValueRangeBatch(true,
            DataTypeEnum.NUMBER, item, Arrays.asList("5", "15", "25", "x")));
        // A null value is reported as outside every option.
        assertFalse(BizDataEntryHelper.isBizItemMinMaxValueRange(true, DataTypeEnum.NUMBER, item, null));
        // With the first flag false, the batch returns no results at all rather than one result
        // per value.
        assertEquals(0, BizDataEntryHelper.isBizItemMinMaxValueRangeBatch(false, DataTypeEnum.NUMBER, item,
            Collections.singletonList("5")).size());
    }

    @Test
    void encodesAndShowsIntervals() {
        // A missing lower bound leaves only the separator in front of the upper bound.
        assertEquals("-5", BizItemEntryHelper.decimalRangeToString(null, new BigDecimal("5")));
        // true picks the lower part of "100-", and false picks the missing upper part.
        assertEquals(new BigDecimal("100"), BizItemEntryHelper.stringToDecimalRange("100-", true));
        assertNull(BizItemEntryHelper.stringToDecimalRange("100-", false));
        // The shared endpoint 10 counts as an overlap, so bounds are inclusive.
        assertTrue(BizItemEntryHelper.checkIntervalOverlap("0-10", "10-20", DataTypeEnum.NUMBER));
        assertFalse(BizItemEntryHelper.checkIntervalOverlap("0-10", "11-", DataTypeEnum.NUMBER));
        // These strings parse as -5..10 and -20..-6, so a leading minus sign must not be taken for
        // the separator.
        assertFalse(BizItemEntryHelper.checkIntervalOverlap("-5-10", "-20--6", DataTypeEnum.NUMBER));
        // Open intervals render with a word suffix instead of a separator, and PERCENT items add
        // the percent sign.
        assertEquals("5%以上", BizItemEntryHelper.dbValueToDisplayValue(DataTypeEnum.PERCENT, true, "5-"));
        assertEquals("10以下", BizItemEntryHelper.dbValueToDisplayValue(DataTypeEnum.NUMBER, true, "-10"));
        // false maps a min field name to its max counterpart.
        assertEquals("decimal_max", BizItemEntryHelper.getPartOfIntervalName("decimal_min", false));
        java.util.Date start = AdjApprFixture.date("2024-01-01");
        String range = BizItemEntryHelper.dateRangeToString(start, AdjApprFixture.date("2024-12-31"));
        // A date range round-trips, since the lower part of the encoded string is the start date.
        assertEquals(start, BizItemEntryHelper.stringToDateRange(range, true));
    }

    @Test
    void queriesAuditedBusinessDataOfPersonsInThePeriod() {
        // Three records share one item: status C inside 2024, status A inside 2024, and status C
        // in 2023.
        DynamicObject item = bizItem("0-10");
        DynamicObject person = AdjApprFixture.save("hrpi_person", "number", "P1", "name", "P1");
        DynamicObject inside = AdjApprFixture.save("hcdm_bizdata", "person", person, "bizitem", item, "value", "5",
            "status", "C", "bizdatatime", AdjApprFixture.date("2024-03-01"));
        AdjApprFixture.save("hcdm_bizdata", "person", person, "bizitem", item, "value", "6", "status", "A",
            "bizdatatime", AdjApprFixture.date("2024-03-01"));
        AdjApprFixture.save("hcdm_bizdata", "person", person, "bizitem", item, "value", "7", "status", "C",
            "bizdatatime", AdjApprFixture.date("2023-03-01"));

        DynamicObject[] found = BizDataEntryHelper.queryBizdatas(Collections.singleton(person.getLong("id")),
            Collections.singleton(item.getLong("id")), AdjApprFixture.date("2024-01-01"),
            AdjApprFixture.date("2024-12-31"));

        // Only the status C record inside the period is found, so both the status and the date
        // window filter the results.
        assertEquals(1, found.length);
        assertEquals(inside.getLong("id"), found[0].getLong("id"));
        assertEquals("5", BizDataEntryHelper.getDisplayValueOfBizDataList(found[0]));
        // Without dates the window is dropped, and both status C records are returned.
        assertEquals(2, BizDataEntryHelper.queryBizdatas(Collections.singleton(person.getLong("id")),
            Collections.singleton(item.getLong("id")), null, null).length);
    }

    @Test
    void opensTheImportDialogWithTheGivenStartPlugin() {
        // A list of hcdm_bizdata records wrapped in a view that records what is shown from it.
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_list");
        list.setBillFormId("hcdm_bizdata");
        RecordingFormView view = new RecordingFormView(list, null);

        // Expected results: the dialog form is bos_importstart, and the start plugin is its first
        // plugin. BillFormId is taken from the list's bill form, the batch plugin is passed as
        // ImportPlugin, and the view is the parent page.
        FormShowParameter dialog = BizItemCategoryHelper.showParamImportStart(view, "list", "a.Download", "c.Start",
            "b.Batch");

        assertEquals("bos_importstart", dialog.getFormId());
        assertEquals("c.Start", dialog.getFormConfig().getPlugins().get(0).getClassName());
        assertEquals("hcdm_bizdata", dialog.getCustomParam("BillFormId"));
        assertEquals("b.Batch", dialog.getCustomParam("ImportPlugin"));
        assertEquals(view.getPageId(), dialog.getParentPageId());
    }
}
