/*
 * Tests DecAdjRecordRevisionHelper queries against rows saved through RecordFixture. The queries
 * load records with their person rows, read the field contrast map and the per-person properties,
 * map file ids, build the list shown for a new revision, and find bills and initialisations that
 * block a revision. One test checks that revision entries do not mix reason attribution types.
 * Records here are saved directly as non-current rows of the fixture's file rather than through
 * the import.
 */
package kd.swc.hcdm.business.decadjrecordrevision;

import static kd.swc.hcdm.business.decadjrecord.RecordFixture.date;
import static kd.swc.hcdm.business.decadjrecord.RecordFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.business.decadjrecord.RecordFixture;

class RevisionDataTest {

    /**
     * Saves a non-current record of the fixture's file from 2023-01-01 on, with the given person
     * id, item and two init fields, and returns its id.
     */
    private static long record(RecordFixture f, long person, long item, String initDataSource, String initStatus) {
        return save("hcdm_salaryadjrecord", "salaryadjfile", f.fileBo, "salaryadjfilevid", f.fileVersion,
            "standarditem", item, "salaryadjrsn", f.reason, "relpersonid", person, "status", "C", "enable", "1",
            "datastatus", "1", "iscurrentversion", false, "initdatasource", initDataSource, "initstatus", initStatus,
            "bsed", date("2023-01-01"), "bsled", date("2999-12-31"));
    }

    /**
     * A person row linked to the fixture's employee, job relation and org.
     */
    private static long person(RecordFixture f) {
        return save("hcdm_decadjrelperson", "depemp", f.depemp, "employee", f.employee, "empnumber", f.empnumber,
            "personname", "张三", "org", f.org);
    }

    @Test
    void loadsRecordsWithTheirPersonsAndTheRevisionSettings() {
        RecordFixture f = RecordFixture.seed("E300", "F300");
        long person = person(f);
        // Both init fields are a single space, unlike the "1"/"0" values used in the blocking
        // test.
        long record = record(f, person, f.item, " ", " ");
        // 424242 references no saved person row.
        long orphan = record(f, 424242L, f.otherItem, " ", " ");
        long perProp = save("hcdm_contrastpropconf", "number", "PP", "name", "行政组织");
        long otherProp = save("hcdm_contrastpropconf", "number", "QQ", "name", "职等");
        HRBaseServiceHelper maps = new HRBaseServiceHelper("hcdm_fieldcontrastmap");
        DynamicObject map = maps.generateEmptyDynamicObject();
        map.set("type", "1");
        DynamicObjectCollection rows = map.getDynamicObjectCollection("entryentity");
        rows.addNew().set("contrastprop", perProp);
        // Only the first mapping is flagged as a per-person property.
        rows.get(0).set("fieldkey", "adminorg");
        rows.get(0).set("isperprop", true);
        rows.addNew().set("contrastprop", otherProp);
        rows.get(1).set("fieldkey", "jobgrade");
        maps.saveOne(map);

        // 777 matches no record, so the result holds entries for the two saved records only.
        Map<Long, Map<String, DynamicObject>> data = DecAdjRecordRevisionHelper.getRevisionDyByIds(
            new Object[] {record, orphan, 777L});

        assertEquals(2, data.size());
        assertEquals(record, data.get(record).get("hcdm_salaryadjrecord").getLong("id"));
        assertEquals("张三", data.get(record).get("hcdm_decadjrelperson").getString("personname"));
        // A record whose person id matches no row is still returned, just without a person entry.
        assertNull(data.get(orphan).get("hcdm_decadjrelperson"));
        assertEquals(person, DecAdjRecordRevisionHelper.getRevisionDyById(record).get("hcdm_decadjrelperson").getLong("id"));
        assertTrue(DecAdjRecordRevisionHelper.getRevisionDyByIds(new Object[0]).isEmpty());

        // Keyed by property id; each pair holds the field key and the per-person flag, which is
        // false for "jobgrade".
        Map<Long, Pair<String, Boolean>> contrast = DecAdjRecordRevisionHelper.getFieldContrastMap();
        assertEquals("jobgrade", contrast.get(otherProp).getKey());
        assertFalse(contrast.get(otherProp).getValue());
        assertEquals(Collections.singleton("adminorg"), DecAdjRecordRevisionHelper.getPerProps());

        Map<String, Long> boids = DecAdjRecordRevisionHelper.getAdjFileBoidAndItemIdMap(
            Collections.singletonList(new Pair<>(f.fileBo, f.item)));
        // The key is the bo id text followed directly by the item id text, so bo 12 with item 34
        // would give "1234".
        assertTrue(boids.containsKey(String.valueOf(f.fileBo) + f.item), boids.toString());
        // Passing a version id as text returns its bo id.
        assertEquals(f.fileBo, DecAdjRecordRevisionHelper.getAdjFileBoId(String.valueOf(f.fileVersion)));

        // The list opens the record view form inside the container whose key is "fixedadjap".
        ListShowParameter list = DecAdjRecordRevisionHelper.partAddnew();
        assertEquals("hsbp_nosearch_list_inh", list.getFormId());
        assertEquals("hcdm_salaryadjrecordview", list.getBillFormId());
        assertEquals("fixedadjap", list.getOpenStyle().getTargetKey());
    }

    @Test
    void findsOpenBillsAndInitialisationsBlockingARevision() {
        RecordFixture f = RecordFixture.seed("E301", "F301");
        // A candidate salary application with billstatus "B" whose candidate is the fixture's job
        // relation and holds a record for the first item.
        HRBaseServiceHelper appls = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        DynamicObject appl = appls.generateEmptyDynamicObject();
        appl.set("billno", "CAND-1");
        appl.set("billstatus", "B");
        DynamicObject candidate = appl.getDynamicObjectCollection("candsetsalperson").addNew();
        candidate.set("depemp", f.depemp);
        candidate.getDynamicObjectCollection("persetsalrec").addNew().set("standarditem", f.item);
        appls.saveOne(appl);
        // Only the record with initdatasource "1" and initstatus "0" is expected below; the one
        // with "0" and "0" is not.
        long initRecord = record(f, person(f), f.otherItem, "1", "0");
        record(f, person(f), f.item, "0", "0");

        Map<String, java.util.List<String>> cand = DecAdjRecordRevisionHelper.getInvalidCandSetSalApplMapByDepEmpId(
            Collections.singleton(f.depemp));
        Map<String, java.util.List<String>> init = DecAdjRecordRevisionHelper.getInvalidAdjRecordMapByDepEmpId(
            Collections.singleton(f.depemp));

        // Keys join the depemp id and the item id with no separator. Values list the blocking bill
        // numbers, or record ids for initialisations.
        assertEquals(Collections.singletonMap(String.valueOf(f.depemp) + f.item, Collections.singletonList("CAND-1")), cand);
        assertEquals(Collections.singletonMap(String.valueOf(f.depemp) + f.otherItem,
            Collections.singletonList(String.valueOf(initRecord))), init);
        // With no approval bills for the relation, the method returns null, not an empty map.
        assertNull(DecAdjRecordRevisionHelper.getInvalidAdjApprBillMapByDepEmpId(Collections.singleton(f.depemp)));
    }

    @Test
    void aRevisionMayNotMixSettingAndAdjusting() {
        // In the message below, attribution type "1" is named as setting and "2" as adjusting.
        long setting = save("hsbs_salaryadjustrsn", "number", "SET", "name", "定薪", "attributiontype", "1");
        long adjusting = save("hsbs_salaryadjustrsn", "number", "ADJ", "name", "调薪", "attributiontype", "2");
        DynamicObject revision = new HRBaseServiceHelper("hcdm_salaryadjrevision").generateEmptyDynamicObject();
        DynamicObjectCollection entries = revision.getDynamicObjectCollection("revisionentry");
        entries.addNew().set("salaryadjrsn_r", setting);
        // An entry with no reason does not make the check fail.
        entries.addNew();
        entries.addNew().set("salaryadjrsn_r", setting);
        // seq is the row number quoted in the message, so every entry needs it.
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).set("seq", i + 1);
        }
        // An empty string means the entries are valid.
        assertEquals("", DecAdjRecordRevisionHelper.validateAttributionType(entries));
        assertTrue(DecAdjRecordRevisionHelper.isDecType(entries.get(0)));
        assertFalse(DecAdjRecordRevisionHelper.isAdjType(entries.get(0)));

        entries.addNew().set("salaryadjrsn_r", adjusting);
        entries.get(3).set("seq", 4);

        // The message names the first row's type (row 1, setting) and the row that differs (row 4,
        // adjusting).
        assertEquals("同一次新增需使用相同的定调薪类型（第1行为定薪，第4行为调薪）。",
            DecAdjRecordRevisionHelper.validateAttributionType(entries));
        // A null collection also gives the empty string.
        assertEquals("", DecAdjRecordRevisionHelper.validateAttributionType(null));
    }
}
