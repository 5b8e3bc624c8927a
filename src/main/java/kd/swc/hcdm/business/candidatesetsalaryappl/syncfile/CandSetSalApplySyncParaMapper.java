/*
 * Turns one candidate salary application and one of its candidate entries into the nested
 * parameter map for the temporary-file interface. transformToMap fills the top level from both
 * objects, then builds one detail map per salary record, adding the application's adjustment
 * reason and a related-person map built once and shared by all details. putId writes a base-data
 * reference as its id only when the property exists and the id is non-zero, so absent or empty
 * references leave the key out instead of writing null or 0.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 候选人定薪申请转暂入档接口参数：一个候选人一条档案参数，定薪记录（persetsalrec）转为 decadj_data。
 * <p>
 * 档案参数：uniquecode（候选人分录ID）、uuid（本次暂入档事件标识）、bussinessid（申请单ID）、billno、
 * adjfileinfo（已匹配的档案）、depemp、org、country、candidate、salarystructure、stdscm、salaryadjrsn、
 * bsed（定薪生效日期）、datasource。
 * 定调薪明细参数：uniquecode（定薪记录ID）、standarditem、frequency、currency、amount、grade、rank、salarystd、coefficient、
 * overstandardtype、salarypercent、salaryseeprate、bsed、bsled，以及申请单的 salaryadjrsn 和相对人 relperson_data
 * （depemp、org、country、personname、empnumber）。基础资料字段传ID。
 */
public class CandSetSalApplySyncParaMapper {

    /** 数据来源：候选人定薪申请 */
    public static final String DATA_SOURCE_CANDSETSALAPPL = "2";

    /** 定调薪事件类型：候选人定薪 */
    private static final String EVENT_TYPE_CANDIDATE = "candidate";

    /**
     * Base-data fields copied from a salary record as ids under the same key name.
     */
    private static final String[] ITEM_BASEDATA_FIELDS = {"standarditem", "frequency", "currency", "grade", "rank",
        "salarystd", "coefficient"};

    /**
     * Plain-value fields copied as stored, each only when the record defines it.
     */
    private static final String[] ITEM_VALUE_FIELDS = {"amount", "overstandardtype", "salarypercent", "salaryseeprate",
        "iskeepamount"};

    private CandSetSalApplySyncParaMapper() {
    }

    /**
     * @param applyDyn 候选人定薪申请单
     * @param personDyn 候选人分录
     * @return 暂入档参数
     */
    public static Map<String, Object> transformToMap(DynamicObject applyDyn, DynamicObject personDyn) {
        Map<String, Object> paraMap = new LinkedHashMap<>(32);
        paraMap.put("uniquecode", personDyn.getString("id"));
        // Candidate event type, "&" and a random UUID, so every call, even for the same entry,
        // yields a new event identity.
        paraMap.put("uuid", EVENT_TYPE_CANDIDATE + "&" + UUID.randomUUID());
        paraMap.put("bussinessid", applyDyn.getLong("id"));
        paraMap.put("billno", applyDyn.getString("billno"));
        paraMap.put("datasource", DATA_SOURCE_CANDSETSALAPPL);
        putId(paraMap, "org", applyDyn, "org");
        putId(paraMap, "country", applyDyn, "country");
        putId(paraMap, "salaryadjrsn", applyDyn, "salaryadjrsn");
        // The entry's salaryadjfile goes out as adjfileinfo, and its stdscmvid goes out as stdscm.
        putId(paraMap, "adjfileinfo", personDyn, "salaryadjfile");
        putId(paraMap, "depemp", personDyn, "depemp");
        putId(paraMap, "candidate", personDyn, "candidate");
        putId(paraMap, "salarystructure", personDyn, "salarystructure");
        putId(paraMap, "stdscm", personDyn, "stdscmvid");
        if (personDyn.containsProperty("onbrdinfo")) {
            // onbrdinfo is read with getLong rather than through putId, so it is written even when
            // its value is 0.
            paraMap.put("onbrdinfo", personDyn.getLong("onbrdinfo"));
        }
        if (personDyn.containsProperty("setsalaryeffdt")) {
            paraMap.put("bsed", personDyn.getDate("setsalaryeffdt"));
        }
        // decadj_data is always present, as an empty list when the entry has no persetsalrec
        // property.
        List<Map<String, Object>> itemList = new ArrayList<>(16);
        if (personDyn.containsProperty("persetsalrec")) {
            // Built once and the same map instance is put into every detail, so changing it in one
            // detail changes all.
            Map<String, Object> relPerson = relPersonData(paraMap, personDyn);
            DynamicObjectCollection records = personDyn.getDynamicObjectCollection("persetsalrec");
            for (DynamicObject record : records) {
                Map<String, Object> itemMap = transformRecord(record);
                // Each detail repeats the application's adjustment reason id.
                putId(itemMap, "salaryadjrsn", applyDyn, "salaryadjrsn");
                itemMap.put("relperson_data", relPerson);
                itemList.add(itemMap);
            }
        }
        paraMap.put("decadj_data", itemList);
        return paraMap;
    }

    /**
     * 定调薪明细的相对人：任职经历、组织、属地、姓名，工号取任职经历的员工工号
     */
    private static Map<String, Object> relPersonData(Map<String, Object> paraMap, DynamicObject personDyn) {
        // Copies only depemp, org and country ids already placed in paraMap, so it must run after
        // those putId calls; keys missing there stay missing here.
        Map<String, Object> relPerson = new LinkedHashMap<>(8);
        for (String key : new String[] {"depemp", "org", "country"}) {
            if (paraMap.containsKey(key)) {
                relPerson.put(key, paraMap.get(key));
            }
        }
        if (personDyn.containsProperty("name")) {
            relPerson.put("personname", personDyn.getString("name"));
        }
        // Employee number is reached through depemp then employee; a missing link at either step
        // leaves empnumber out.
        DynamicObject depEmp = personDyn.containsProperty("depemp") ? personDyn.getDynamicObject("depemp") : null;
        DynamicObject employee = depEmp != null && depEmp.containsProperty("employee") ? depEmp.getDynamicObject("employee") : null;
        if (employee != null) {
            relPerson.put("empnumber", employee.getString("empnumber"));
        }
        return relPerson;
    }

    private static Map<String, Object> transformRecord(DynamicObject record) {
        Map<String, Object> itemMap = new LinkedHashMap<>(16);
        // The record id, read as a string, becomes the detail's unique code.
        itemMap.put("uniquecode", record.getString("id"));
        for (String field : ITEM_BASEDATA_FIELDS) {
            putId(itemMap, field, record, field);
        }
        for (String field : ITEM_VALUE_FIELDS) {
            if (record.containsProperty(field)) {
                itemMap.put(field, record.get(field));
            }
        }
        // Record-level dates itembsed and itembsled are sent under the names bsed and bsled.
        if (record.containsProperty("itembsed")) {
            itemMap.put("bsed", record.getDate("itembsed"));
        }
        if (record.containsProperty("itembsled")) {
            itemMap.put("bsled", record.getDate("itembsled"));
        }
        return itemMap;
    }

    /**
     * Skips a missing property, a null reference and a reference whose id is 0; otherwise writes
     * the id as a long.
     */
    private static void putId(Map<String, Object> map, String key, DynamicObject dyn, String property) {
        if (!dyn.containsProperty(property)) {
            return;
        }
        DynamicObject ref = dyn.getDynamicObject(property);
        if (ref != null && ref.getLong("id") != 0L) {
            map.put(key, ref.getLong("id"));
        }
    }
}
