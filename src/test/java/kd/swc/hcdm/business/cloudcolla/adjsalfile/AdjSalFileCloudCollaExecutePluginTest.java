/*
 * Runs AdjSalFileCloudCollaExecutePlugin the way the collaboration engine would, for flow types 1,
 * 2 and 3, against adjustment files in hcdm_adjfileinfo. seed clears the file and event tables and
 * builds the reference records and a CollaRuleExecuteContext. Each test puts a task-center entry
 * for its flow type, saves files through AdjFileFixture and calls run. run feeds the incoming
 * object through afterAssembleData and then execute. Results are read back from the context: the
 * write-back row with its type and dataId, the warnings, and the saved file versions.
 */
package kd.swc.hcdm.business.cloudcolla.adjsalfile;

import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.date;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.file;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.load;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.ref;
import static kd.swc.hcdm.business.salaryadjfile.AdjFileFixture.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjfile.AdjFileFixture;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

@SuppressWarnings("unchecked")
class AdjSalFileCloudCollaExecutePluginTest {
    /**
     * Key under which the context maps the person API to person_api, where seed stores the
     * converted person data.
     */
    private static final long PERSON_API = 1355771386509054976L;

    private long person;
    private long depemp;
    private long employee;
    private long org;
    private long country;
    private long stdscm;
    /**
     * Shared by run and every helper within a test; seed makes a new one per test with task center
     * id 77.
     */
    private CollaRuleExecuteContext context;

    @BeforeEach
    void seed() {
        new SWCDataServiceHelper("hcdm_adjfileinfo").generateEmptyDynamicObject();
        new SWCDataServiceHelper("hcdm_salaryadjevent").generateEmptyDynamicObject();
        // Emptying the tables before each test keeps files saved by earlier tests from matching
        // the task's depemp.
        AdjFileFixture.clear("t_hcdm_adjfileinfo", "t_hcdm_salaryadjevent");
        person = ref("hrpi_person", "P001");
        depemp = ref("hrpi_depemp", "D001");
        employee = ref("hrpi_employee", "E001");
        org = ref("bos_org", "O1");
        country = ref("bd_country", "CN");
        stdscm = ref("hcdm_stdscm", "S1");
        context = new CollaRuleExecuteContext();
        context.setTaskCenterId(77L);
        context.getApiIdNumberMap().put(PERSON_API, "person_api");
        context.getConvertedApiDatas().put("person_api",
            Collections.singletonList(load("hrpi_person", person)));
    }

    /**
     * Task-center entry for the seeded person. taskCenterId 77 matches the context, and tests pass
     * the depemp their files are saved with.
     */
    private Map<String, Object> task(long taskCenterId, long taskDepemp) {
        Map<String, Object> task = new HashMap<>();
        task.put("taskCenterId", taskCenterId);
        task.put("collaApp", new HashSet<>(Collections.singletonList("hcdm")));
        task.put("personId", person);
        task.put("depEmpId", taskDepemp);
        task.put("employeeId", employee);
        task.put("msgSubId", 5L);
        task.put("isPrimary", Boolean.TRUE);
        return task;
    }

    /**
     * Saves a change event with the given id and a category that points at it, and puts the
     * category in the message entity as chgCategory. Flow-out acts on files under event 1030 but
     * leaves them alone under 1090.
     */
    private void changeEvent(long eventId) {
        DynamicObject event = save("hpfs_chgevent", "id", eventId, "number", "EV" + eventId);
        DynamicObject category = save("hpfs_chgcategory", "number", "K" + eventId, "chgevent", event.getPkValue());
        context.getMsgEntity().put("chgCategory", category);
    }

    /**
     * Saves a trigger whose parameter entries list the given field keys, and returns its id; run
     * passes that id as currentTriggerId.
     */
    private long trigger(String... fieldKeys) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_triggercolla");
        DynamicObject trigger = helper.generateEmptyDynamicObject();
        trigger.set("number", "TR");
        for (String key : fieldKeys) {
            trigger.getDynamicObjectCollection("paramentryentity").addNew().set("fieldkey", key);
        }
        return (Long) helper.saveOne(trigger);
    }

    /** Runs the plug-in as the collaboration engine does; returns execute's messages. */
    private List<String> run(AdjSalFileCloudCollaExecutePlugin plugin, String flowType, long triggerId,
        DynamicObject incoming, Map<String, Object> ruleEngineData) {
        // Flow type goes on the context and into the common map, and the incoming object is the
        // only row for hcdm_adjfileinfo. If afterAssembleData returns anything but null, the test
        // fails before execute runs. execute sees the same ruleEngineData map.
        context.setFlowType(flowType);
        Map<String, Object> common = new HashMap<>();
        common.put("executeInfo", context);
        common.put("flowType", flowType);
        common.put("currentTriggerId", triggerId);
        Map<String, Object> fieldRuleResult = new HashMap<>();
        fieldRuleResult.put("hcdm_adjfileinfo", new ArrayList<>(Collections.singletonList(incoming)));
        assertNull(plugin.afterAssembleData(new HashMap<>(), fieldRuleResult, new HashMap<>(), common, ruleEngineData,
            "hcdm_adjfileinfo"));
        return plugin.execute(null, ruleEngineData);
    }

    private List<String> run(String flowType, long triggerId, DynamicObject incoming, Map<String, Object> rule) {
        return run(new AdjSalFileCloudCollaExecutePlugin(), flowType, triggerId, incoming, rule);
    }

    /**
     * Unsaved file with the seeded org, country, scheme and employee and a start date of
     * 2024-07-01.
     */
    private DynamicObject incoming() {
        DynamicObject file = new SWCDataServiceHelper("hcdm_adjfileinfo").generateEmptyDynamicObject();
        file.set("org", org);
        file.set("country", country);
        file.set("stdscm", stdscm);
        file.set("employee", employee);
        file.set("bsed", date("2024-07-01"));
        return file;
    }

    /**
     * Reads the arguments as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
     * and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> rule(Object... pairs) {
        Map<String, Object> rule = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            rule.put((String) pairs[i], pairs[i + 1]);
        }
        return rule;
    }

    /**
     * Returns the only write-back row the plug-in put in the context result; any other row count
     * fails the test.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> writeBack() {
        List<Map<String, Object>> rows = (List<Map<String, Object>>) context.getResult().get("hcdm_adjfileinfo");
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    /**
     * History rows of one file, those not marked current, ordered by start date.
     */
    private static DynamicObject[] versions(long boid) {
        return new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,bsed,bsled,enable",
            new QFilter[] {new QFilter("boid", "=", boid), new QFilter("iscurrentversion", "=", Boolean.FALSE)}, "bsed asc");
    }

    /**
     * Runs with end date 2024-06-30 under event 1030. The audited file is split into a version
     * ending that day and a disabled version starting 2024-07-01, and the current file is
     * disabled.
     */
    @Test
    void flowOutDisablesTheFileFromTheDayAfterTheGivenEndDate() {
        context.getBatchTaskCenterData().put("2", Collections.singletonList(task(77L, depemp)));
        changeEvent(1030L);
        DynamicObject old = file("F001", depemp, "C");

        List<String> msg = run("2", trigger("org"), incoming(), rule("hcdm_adjfileinfo_flowoutbsled", "2024-06-30"));

        assertTrue(msg == null || msg.isEmpty(), String.valueOf(msg));
        Map<String, Object> back = writeBack();
        assertEquals("DISABLE", back.get("type"));
        assertEquals(old.getPkValue(), back.get("dataId"));
        DynamicObject[] versions = versions(old.getLong("id"));
        assertEquals(2, versions.length);
        assertEquals(date("2024-06-30"), versions[0].getDate("bsled"));
        assertEquals("0", versions[1].getString("enable"));
        assertEquals(date("2024-07-01"), versions[1].getDate("bsed"));
        assertEquals("0", load("hcdm_adjfileinfo", old.getPkValue()).getString("enable"));
    }

    /**
     * No file exists for the depemp, so the plug-in creates one from the incoming object with the
     * task's depemp and status C, and writes back NEW with its id.
     */
    @Test
    void flowInCreatesANewFileAndWritesBackItsId() {
        context.getBatchTaskCenterData().put("1", Collections.singletonList(task(77L, depemp)));

        List<String> msg = run("1", trigger("org", "country", "stdscm", "bsed"), incoming(),
            rule("hcdm_adjfileinfo_isinputnewfile", Boolean.TRUE));

        assertTrue(msg == null || msg.isEmpty(), String.valueOf(msg));
        Map<String, Object> back = writeBack();
        assertEquals("NEW", back.get("type"));
        DynamicObject created = load("hcdm_adjfileinfo", back.get("dataId"));
        assertEquals(depemp, created.getLong("depemp.id"));
        assertEquals(stdscm, created.getLong("stdscm.id"));
        assertEquals("C", created.getString("status"));
        assertEquals(date("2024-07-01"), created.getDate("bsed"));
    }

    /**
     * Flow type 3 with both rule values ends the old file and creates a new enabled one, writing
     * back one DISABLE row and one NEW row.
     */
    @Test
    void defaultFlowEndsTheTasksFileAndCreatesAnother() {
        context.getBatchTaskCenterData().put("3", Collections.singletonList(task(77L, depemp)));
        DynamicObject old = file("F001", depemp, "C", "org", org, "country", country, "stdscm", stdscm);

        List<String> msg = run("3", trigger("org", "country", "stdscm", "bsed"), incoming(),
            rule("hcdm_adjfileinfo_isinputnewfile", Boolean.TRUE, "hcdm_adjfileinfo_flowoutbsled", "2024-06-30"));

        assertTrue(msg == null || msg.isEmpty(), String.valueOf(msg));
        List<Map<String, Object>> rows = (List<Map<String, Object>>) context.getResult().get("hcdm_adjfileinfo");
        Map<String, Object> types = new HashMap<>();
        for (Map<String, Object> row : rows) {
            types.put((String) row.get("type"), row.get("dataId"));
        }
        assertEquals(old.getPkValue(), types.get("DISABLE"));
        assertEquals("0", load("hcdm_adjfileinfo", old.getPkValue()).getString("enable"));
        DynamicObject created = load("hcdm_adjfileinfo", types.get("NEW"));
        assertEquals("C", created.getString("status"));
        assertEquals("1", created.getString("enable"));
    }

    /**
     * Four runs on one context. A file in status B makes flow-out throw with its number. A file in
     * status D gives DO_NOTHING with one warning and stays enabled. The same file in status C with
     * no end date throws. Under event 1090 it gives DO_NOTHING and keeps its single enabled
     * version.
     */
    @Test
    void flowOutRefusesUnauditedFilesAndLeavesLapsedOrOtherEventsAlone() {
        context.getBatchTaskCenterData().put("2", Collections.singletonList(task(77L, depemp)));
        changeEvent(1030L);
        long tr = trigger("org");
        DynamicObject draft = file("F001", depemp, "B");
        KDBizException refused = assertThrows(KDBizException.class,
            () -> run("2", tr, incoming(), rule("hcdm_adjfileinfo_flowoutbsled", "2024-06-30")));
        assertTrue(refused.getMessage().contains("F001"), refused.getMessage());

        // The draft is deleted so that only the next file matches the depemp.
        new SWCDataServiceHelper("hcdm_adjfileinfo").deleteByFilter(new QFilter[] {new QFilter("id", "=", draft.getPkValue())});
        DynamicObject lapsed = file("F002", depemp, "D");
        assertNull(run("2", tr, incoming(), rule("hcdm_adjfileinfo_flowoutbsled", "2024-06-30")));
        assertEquals("DO_NOTHING", writeBack().get("type"));
        assertEquals(1, context.getWarnMsgs().size());
        assertEquals("1", load("hcdm_adjfileinfo", lapsed.getPkValue()).getString("enable"));

        lapsed.set("status", "C");
        new SWCDataServiceHelper("hcdm_adjfileinfo").saveOne(lapsed);
        KDBizException noDate = assertThrows(KDBizException.class, () -> run("2", tr, incoming(), rule()));
        assertTrue(noDate.getMessage().contains("F002"), noDate.getMessage());

        changeEvent(1090L);
        assertNull(run("2", tr, incoming(), rule("hcdm_adjfileinfo_flowoutbsled", "2024-06-30")));
        assertEquals("DO_NOTHING", writeBack().get("type"));
        DynamicObject[] versions = versions(lapsed.getLong("id"));
        assertEquals(1, versions.length);
        assertEquals("1", versions[0].getString("enable"));
    }

    /**
     * Flow-in throws when the depemp already has a file in status C. The message names every such
     * file but not a file in status D.
     */
    @Test
    void flowInRefusesASecondFileForTheSamePosition() {
        context.getBatchTaskCenterData().put("1", Collections.singletonList(task(77L, depemp)));
        file("F001", depemp, "C");

        KDBizException refused = assertThrows(KDBizException.class, () -> run("1", trigger("org"), incoming(),
            rule("hcdm_adjfileinfo_isinputnewfile", Boolean.TRUE)));

        assertTrue(refused.getMessage().contains("F001"), refused.getMessage());

        file("F002", depemp, "C");
        file("F003", depemp, "D");
        KDBizException several = assertThrows(KDBizException.class, () -> run("1", trigger("org"), incoming(),
            rule("hcdm_adjfileinfo_isinputnewfile", Boolean.TRUE)));
        assertTrue(several.getMessage().contains("F001") && several.getMessage().contains("F002"), several.getMessage());
        assertFalse(several.getMessage().contains("F003"), several.getMessage());
    }

    /**
     * A status D file for another depemp, with the same employee, org, country and scheme, is
     * revived instead of a new file being created.
     */
    @Test
    void flowInRevivesALapsedFileOfTheSameEmployee() {
        context.getBatchTaskCenterData().put("1", Collections.singletonList(task(77L, depemp)));
        DynamicObject lapsed = file("F001", ref("hrpi_depemp", "D002"), "D", "employee", employee, "org", org,
            "country", country, "stdscm", stdscm, "type", "0");

        DynamicObject incoming = incoming();
        List<String> msg = run("1", trigger("org", "country", "stdscm", "bsed", "status"), incoming, rule());

        assertTrue(msg == null || msg.isEmpty(), String.valueOf(msg));
        Map<String, Object> back = writeBack();
        assertEquals("CHANGE", back.get("type"));
        // The plug-in sets status C on the incoming object, while existData in the customize
        // result keeps the file as it was, still in status D.
        assertEquals("C", incoming.getString("status"));
        Map<Object, DynamicObject> existData = (Map<Object, DynamicObject>) context.getCustomizeResult().get("existData");
        assertEquals("D", existData.get(lapsed.getPkValue()).getString("status"));
        assertEquals(lapsed.getPkValue(), back.get("dataId"));
        DynamicObject revived = load("hcdm_adjfileinfo", lapsed.getPkValue());
        // The revived file takes status C and the task's depemp.
        assertEquals("C", revived.getString("status"));
        assertEquals(depemp, revived.getLong("depemp.id"));
    }
}
