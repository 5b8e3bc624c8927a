/*
 * Tests AdjApprovalGridHelper on data seeded through AdjApprFixture: little-K analysis cards
 * opened from a bill's scheme, amount and percent formatting, and lookups of employees' current
 * job and labor relation. View tests wrap a bill in a RecordingFormView and read back the shown
 * forms, page cache, actions and updated keys through its getters.
 */
package kd.swc.hcdm.business.adjapprbill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.EntityDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.RecordingFormView;
import kd.swc.hcdm.common.enums.AdjNineGridSourceEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class AdjApprovalGridHelperTest {

    /**
     * The model wraps the given object without reloading it, so fields set on the bill in memory
     * are what the helper sees.
     */
    private static RecordingFormView billView(DynamicObject bill) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hcdm_adjapprbill");
        return new RecordingFormView(parameter, new EntityDataModel(bill));
    }

    @Test
    void opensOneAnalysisCardPerLittleKEntryAndRefreshesThemLater() {
        SWCDataServiceHelper schemes = new SWCDataServiceHelper("hcdm_adjapprovescm");
        DynamicObject scheme = schemes.generateEmptyDynamicObject();
        scheme.set("number", "SCM");
        for (String title : new String[] {"T1", "T2"}) {
            // Two card entries, T1 then T2, each with its own content.
            DynamicObject card = scheme.getDynamicObjectCollection("littlekentryentity").addNew();
            card.set("title", title);
            card.set("content", "about " + title);
        }
        schemes.saveOne(scheme);
        DynamicObject bill = AdjApprFixture.bill("K-1", AdjApprFixture.reason("2"));
        // The scheme goes on the in-memory bill only; the bill row is not saved again.
        bill.set("salaryadjscm", schemes.queryOne(scheme.getPkValue()));
        RecordingFormView view = billView(bill);

        // The first call opens one hcdm_littlkeanalyzecard form per entry, in entry order.
        AdjApprovalGridHelper.openLittleKAnalyze(view, null, AdjNineGridSourceEnum.ADJAPPROVEBILL);

        List<FormShowParameter> cards = view.getShownForms();
        assertEquals(Arrays.asList("T1", "T2"), cards.stream().map(p -> (String) p.getCustomParam("title"))
            .collect(Collectors.toList()));
        assertEquals("hcdm_littlkeanalyzecard", cards.get(0).getFormId());
        // The cards' page ids are kept comma-joined under "littlekPages"; the second call below
        // reuses these pages instead of showing new forms.
        assertEquals(cards.get(0).getPageId() + "," + cards.get(1).getPageId(),
            view.getPageCache().get("littlekPages"));
        assertTrue(view.getControlMetadata().containsKey("cardcontent"));

        AdjApprovalGridHelper.openLittleKAnalyze(view, null, AdjNineGridSourceEnum.ADJAPPROVEBILL);

        // Still two forms, plus one action per open card, so cards already open are refreshed
        // rather than reopened.
        assertEquals(2, view.getShownForms().size());
        assertEquals(2, view.getFormActionsSentTo().size());
        RecordingFormView firstCard = (RecordingFormView) view.getView(cards.get(0).getPageId());
        // The refresh updates the first card with a single null key.
        assertEquals(Collections.singletonList(null), firstCard.getUpdatedKeys());

        RecordingFormView noScheme = billView(AdjApprFixture.bill("K-2", AdjApprFixture.reason("2")));
        AdjApprovalGridHelper.openLittleKAnalyze(noScheme, null, AdjNineGridSourceEnum.ADJAPPROVEBILL);
        // A bill without a scheme opens no cards.
        assertEquals(0, noScheme.getShownForms().size());
    }

    @Test
    void formatsAmountsAndPercentages() {
        DynamicObject cny = AdjApprFixture.save("bd_currency", "number", "CNY", "name", "CNY", "amtprecision", 2,
            "sign", "¥");
        // Precision 2 rounds 123456.321 to 123456.32, grouped by thousands and prefixed with the
        // sign.
        assertEquals("¥123,456.32", AdjApprovalGridHelper.formatAmountValue(new BigDecimal("123456.321"), cny));
        // An explicit precision of 1 overrides the currency's 2: 1234.567 becomes 1,234.6.
        assertEquals("¥1,234.6", AdjApprovalGridHelper.formatAmountValue(new BigDecimal("1234.567"), cny, 1));
        // With no currency there is no sign and no grouping, and the value rounds to whole units:
        // 1234.567 becomes 1235.
        assertEquals("1235", AdjApprovalGridHelper.formatAmountValue(new BigDecimal("1234.567"), null));
        // 12.345 shows as 12.34%, and 1.235 below as 1.23%.
        assertEquals("12.34%", AdjApprovalGridHelper.formatPercent(true, new BigDecimal("12.345")));
        // false yields an empty string whatever the value.
        assertEquals("", AdjApprovalGridHelper.formatPercent(false, new BigDecimal("12.345")));
        assertEquals("1.23%", AdjApprovalGridHelper.getFormatNumberStr(new BigDecimal("1.235"), 2, "%"));
    }

    @Test
    void findsTheCurrentJobAndLaborRelationOfEmployees() {
        DynamicObject employee = AdjApprFixture.save("hrpi_employee", "number", "E1", "empnumber", "E1");
        DynamicObject idle = AdjApprFixture.save("hrpi_employee", "number", "E2", "empnumber", "E2");
        DynamicObject level = AdjApprFixture.save("hbjm_joblevelhr", "number", "L3", "name", "L3");
        AdjApprFixture.save("hrpi_empjobrel", "employee", employee, "joblevel", level, "iscurrentversion", true,
            "businessstatus", "1", "datastatus", "1");
        // The second employee's job relation has businessstatus "0", against "1" for the first.
        AdjApprFixture.save("hrpi_empjobrel", "employee", idle, "joblevel", level, "iscurrentversion", true,
            "businessstatus", "0", "datastatus", "1");
        DynamicObject type = AdjApprFixture.save("hbss_laborreltype", "number", "T", "name", "T");
        AdjApprFixture.save("hrpi_empentrel", "employee", employee, "laborreltype", type, "iscurrentversion", true);
        // Keys 11 and 12 are depemp ids mapped to employee ids; the result is keyed by these same
        // ids.
        Map<Long, Long> byDepemp = new HashMap<>();
        byDepemp.put(11L, employee.getLong("id"));
        byDepemp.put(12L, idle.getLong("id"));

        Map<Long, DynamicObject> jobs = AdjApprovalGridHelper.getEmpJobRel(byDepemp);

        assertEquals(level.getLong("id"), jobs.get(11L).getLong("joblevel.id"));
        // The key for the idle employee is present but maps to null, so its status-"0" relation is
        // not returned.
        assertTrue(jobs.containsKey(12L));
        assertNull(jobs.get(12L));
        Map<Long, DynamicObject> types = new HashMap<>();
        Map<Long, DynamicObject> statuses = new HashMap<>();
        // Fills the two maps passed in, keyed by employee id.
        AdjApprovalGridHelper.getLaborRelData(Collections.singleton(employee.getLong("id")), types, statuses);
        assertEquals(type.getLong("id"), types.get(employee.getLong("id")).getLong("id"));
        // No status row is seeded, so the statuses map holds nothing for the employee.
        assertNull(statuses.get(employee.getLong("id")));
    }
}
