/*
 * Covers the generation side of SalaryAdjSyncFacade. From a salary adjustment event it builds an
 * hcdm_adjsalsyn record holding the person's org and country, with a detail per adjustment record
 * whose fields are mapped through the template; without a template or item mapping, the record and
 * its details are marked failed. It also covers a concurrent run of the same event, the
 * enablerange switch and its org/country scope, templates shared down from a parent org, and
 * syncing only a chosen list of records. Fixture names carry a per-test tag, so rows of other
 * tests do not mix in.
 */
package kd.swc.hcdm.business.salaryadjsync;

import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.detailsOf;
import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.syncOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynRecordExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.AdjSalSynRecordEvent;

class SalaryAdjSyncGenTest {

    @BeforeEach
    void enable() {
        // enablerange 1 switches generation on without a scope list; tests that need another
        // setting change it themselves.
        SyncFixture.param("enablerange", "1");
    }

    @Test
    void generatesOneSyncRecordAndAnAddDetailForTheEventsRecord() {
        SyncFixture f = SyncFixture.person("G1-1");
        DynamicObject template = f.template("1");
        DynamicObject amountProp = SyncFixture.mapField(template, "amount", "hcdm_salaryadjrecord");
        DynamicObject event = SyncFixture.event("EV-G1-1", "3", "1");
        DynamicObject rec = f.record(event, "1234.5", "2024-01-01", "2999-12-31");

        // With one mapped amount of 1234.5, totalnum is 1 and both the record and the detail get
        // status 9. The detail has syntype 1, and the value is sent with two decimals as 1234.50.
        SalaryAdjSyncGenResult result = SalaryAdjSyncFacade.generateSyncData(event.getPkValue());

        assertTrue(result.isSuccess());
        DynamicObject sync = syncOf(event);
        assertNotNull(sync);
        assertEquals(f.org.getPkValue(), sync.getLong("org.id"));
        assertEquals(f.country.getPkValue(), sync.getLong("country.id"));
        assertEquals("1", sync.getString("syntypes"));
        assertEquals(1, sync.getInt("totalnum"));
        assertEquals("9", sync.getString("synstatus"));
        assertEquals(template.getPkValue(), sync.getLong("adjsalarysynset.id"));
        // Batch numbers carry the ADJSALSYN prefix, and each detail repeats its record's batch
        // number.
        assertTrue(sync.getString("batchnumber").startsWith("ADJSALSYN"));
        DynamicObject[] details = detailsOf(sync);
        assertEquals(1, details.length);
        DynamicObject detail = details[0];
        assertEquals("1", detail.getString("syntype"));
        assertEquals("9", detail.getString("status"));
        assertEquals(f.bizItem.getPkValue(), detail.getLong("bizitem.id"));
        // bizdatacode is the record's primary key as a string, the same key the push tests use to
        // find rows in hsas_bizdata.
        assertEquals(String.valueOf(rec.getPkValue()), detail.getString("bizdatacode"));
        assertEquals(f.depEmp.getPkValue(), detail.getLong("depemp.id"));
        assertEquals(f.person.getPkValue(), detail.getLong("person.id"));
        assertEquals(sync.getString("batchnumber"), detail.getString("batchnumber"));
        JSONObject mapping = JSON.parseObject(detail.getString("fieldmappingvalue"));
        JSONObject prop = mapping.getJSONArray("propdatalist").getJSONObject(0);
        assertEquals(amountProp.getPkValue(), prop.getLong("bizitempropid"));
        assertEquals("1234.50", prop.getBigDecimal("propvalue").toPlainString());
    }

    @Test
    void aRecordSavedMeanwhileByAnotherRunIsUpdatedNotDuplicated() {
        SyncFixture f = SyncFixture.person("G1-2");
        f.template("1");
        DynamicObject event = SyncFixture.event("EV-G1-2", "3", "1");
        f.record(event, "500", "2024-01-01", "2999-12-31");
        // The extension hook runs generation again for the same event right after the first run
        // creates its sync record, so a second run saves in between.
        AtomicBoolean otherRunDone = new AtomicBoolean();
        HRPlugInProxyFactory.register(IAdjSalSynRecordExtService.class, new IAdjSalSynRecordExtService() {
            @Override
            public void extDealAfterCreate(AdjSalSynRecordEvent e) {
                // compareAndSet lets only the first creation start the nested run, so the nested
                // run's own creation does not start another.
                if (e.isNewCreated() && otherRunDone.compareAndSet(false, true)) {
                    SalaryAdjSyncFacade.generateSyncData(event.getPkValue());
                }
            }
        });
        try {
            SalaryAdjSyncFacade.generateSyncData(event.getPkValue());
        } finally {
            HRPlugInProxyFactory.unregisterAll(IAdjSalSynRecordExtService.class);
        }

        DynamicObject[] syncs = SyncFixture.all("hcdm_adjsalsyn",
            new QFilter("salaryadjevent", "=", event.getPkValue()));
        // One sync record with a non-blank batch number, and a totalnum equal to its detail count,
        // shows that the second save was merged rather than duplicated.
        assertEquals(1, syncs.length);
        assertFalse(syncs[0].getString("batchnumber").trim().isEmpty());
        assertEquals(detailsOf(syncs[0]).length, syncs[0].getInt("totalnum"));
    }

    @Test
    void personlessDetailTakesTheEmploymentAtItsOwnPosition() {
        SyncFixture f = SyncFixture.person("G1-4");
        f.template("1");
        DynamicObject adminOrg = SyncFixture.save("haos_adminorghr", "number", "A-G1-4", "name", "dept");
        DynamicObject p1 = SyncFixture.save("hbpm_positionhr", "number", "P1-G1-4", "name", "clerk");
        DynamicObject p2 = SyncFixture.save("hbpm_positionhr", "number", "P2-G1-4", "name", "lead");
        // The two depemp rows of the same person differ only in position. The related person gets
        // no depemp but position p1, so the detail must pick Y, the row at p1, and not X.
        DynamicObject atP2 = SyncFixture.save("hrpi_depemp", "number", "X", "person", f.person, "employee",
            f.employee, "adminorg", adminOrg, "position", p2, "startdate", SyncFixture.date("2020-01-01"),
            "enddate", SyncFixture.date("2999-12-31"));
        DynamicObject atP1 = SyncFixture.save("hrpi_depemp", "number", "Y", "person", f.person, "employee",
            f.employee, "adminorg", adminOrg, "position", p1, "startdate", SyncFixture.date("2020-01-01"),
            "enddate", SyncFixture.date("2999-12-31"));
        f.relPerson.set("depemp", null);
        f.relPerson.set("adminorg", adminOrg);
        f.relPerson.set("position", p1);
        new kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper("hcdm_decadjrelperson").saveOne(f.relPerson);
        // f.file is cleared before the record is created, so the record is made without it.
        f.file = null;
        DynamicObject event = SyncFixture.event("EV-G1-4", "3", "1");
        f.record(event, "300", "2024-01-01", "2999-12-31");

        SalaryAdjSyncFacade.generateSyncData(event.getPkValue());

        DynamicObject detail = detailsOf(syncOf(event))[0];
        assertEquals(atP1.getPkValue(), detail.getLong("depemp.id"));
        assertEquals(f.person.getPkValue(), detail.getLong("person.id"));
        assertFalse(atP2.getPkValue().equals(detail.getLong("depemp.id")));
    }

    @Test
    void withoutATemplateTheRecordAndItsDetailAreMarkedFailed() {
        SyncFixture f = SyncFixture.person("G1-5");
        DynamicObject event = SyncFixture.event("EV-G1-5", "3", "1");
        f.record(event, "10", "2024-01-01", "2999-12-31");

        // With no template, generation still saves the record and its detail, both with status 1
        // and error code 1001. failnum is 1 and the detail has no biz item.
        SalaryAdjSyncFacade.generateSyncData(event.getPkValue());

        DynamicObject sync = syncOf(event);
        assertEquals("1", sync.getString("synstatus"));
        assertEquals("1001", sync.getString("errormsg"));
        assertEquals(1, sync.getInt("failnum"));
        DynamicObject detail = detailsOf(sync)[0];
        assertEquals("1", detail.getString("status"));
        assertEquals("1001", detail.getString("errormsg"));
        assertEquals(0L, detail.getLong("bizitem.id"));
    }

    @Test
    void nothingIsGeneratedWhenSyncIsOffOrTheEventUnknown() {
        SyncFixture f = SyncFixture.person("G1-6");
        f.template("1");
        DynamicObject event = SyncFixture.event("EV-G1-6", "3", "1");
        f.record(event, "10", "2024-01-01", "2999-12-31");
        // enablerange 3 switches generation off, so the event gets no sync record.
        SyncFixture.param("enablerange", "3");

        SalaryAdjSyncFacade.generateSyncData(event.getPkValue());

        assertEquals(null, syncOf(event));
        SyncFixture.param("enablerange", "1");
        // An unknown event id, and a null event for the abandon path, both raise KDBizException.
        // The expire path with an unknown boid creates nothing.
        assertThrows(KDBizException.class, () -> SalaryAdjSyncFacade.generateSyncData(-1L));
        assertThrows(KDBizException.class, () -> SalaryAdjSyncFacade.generateSyncDataFromAbandonBoId(null,
            java.util.Collections.singleton(1L)));
        SalaryAdjSyncFacade.generateSyncDataFromExpireBoId("EV-G1-6", java.util.Collections.singleton(-5L), null);
        assertEquals(null, syncOf(event));
    }

    @Test
    void scopeTwoSyncsOnlyRecordsOfTheListedOrgAndCountry() {
        SyncFixture in = SyncFixture.person("G1-8");
        SyncFixture out = SyncFixture.person("G1-9");
        in.template("1");
        out.template("1");
        DynamicObject event = SyncFixture.event("EV-G1-8", "3", "1");
        in.record(event, "10", "2024-01-01", "2999-12-31");
        out.record(event, "20", "2024-01-01", "2999-12-31");
        SyncFixture.param("enablerange", "2");
        // The scope is a JSON array of orgId with a list of countryId, listing only the in
        // person's org and country, so the out person's record is skipped.
        SyncFixture.param("entity", "[{\"orgId\":" + in.org.getPkValue() + ",\"countryId\":[\""
            + in.country.getPkValue() + "\"]}]");

        SalaryAdjSyncFacade.generateSyncData(event.getPkValue());

        assertEquals(1, new SWCDataServiceHelper("hcdm_adjsalsyn").count(
            new QFilter[] {new QFilter("salaryadjevent", "=", event.getPkValue())}));
        assertEquals(in.org.getPkValue(), syncOf(event).getLong("org.id"));
    }

    @Test
    void aTemplateSharedDownByTheParentOrgServesTheChildOrg() {
        SyncFixture f = SyncFixture.person("G1-10");
        DynamicObject parent = SyncFixture.save("bos_org", "number", "O-G1-10P", "name", "parent");
        // The parent org owns the template, which is saved with ctrlstrategy 5, and the child
        // org's record still uses that template.
        f.org.set("parent", parent);
        new SWCDataServiceHelper("bos_org").saveOne(f.org);
        DynamicObject template = f.template("1");
        template.set("createorg", parent);
        template.set("ctrlstrategy", "5");
        new SWCDataServiceHelper("hcdm_adjsalarysynset").saveOne(template);
        DynamicObject event = SyncFixture.event("EV-G1-10", "3", "1");
        f.record(event, "10", "2024-01-01", "2999-12-31");

        SalaryAdjSyncFacade.generateSyncData(event.getPkValue());

        assertEquals(template.getPkValue(), syncOf(event).getLong("adjsalarysynset.id"));
    }

    @Test
    void onlyTheGivenRecordsAreSyncedAndAnUnmappedItemFails() {
        SyncFixture f = SyncFixture.person("G1-7");
        f.template("1");
        DynamicObject event = SyncFixture.event("EV-G1-7", "3", "1");
        f.record(event, "10", "2024-01-01", "2999-12-31");
        // Switching f.item gives the second record an item that the template has no mapping for.
        f.item = SyncFixture.save("hsbs_standarditem", "number", "I2-G1-7", "name", "allowance");
        DynamicObject unmapped = f.record(event, "20", "2024-01-01", "2999-12-31");

        // Only the listed record is synced, so there is a single detail and the first record is
        // left out. That detail fails with 1005.
        SalaryAdjSyncFacade.generateSyncDataFromRec(event.getPkValue(),
            java.util.Collections.singletonList(unmapped), null);

        DynamicObject[] details = detailsOf(syncOf(event));
        assertEquals(1, details.length);
        assertEquals(String.valueOf(unmapped.getPkValue()), details[0].getString("bizdatacode"));
        assertEquals("1", details[0].getString("status"));
        assertEquals("1005", details[0].getString("errormsg"));
        assertEquals(1, syncOf(event).getInt("failnum"));
    }
}
