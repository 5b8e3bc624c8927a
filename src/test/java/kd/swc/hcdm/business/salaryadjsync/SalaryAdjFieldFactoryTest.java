/*
 * Tests SalaryAdjFieldFactory, which turns fields of salary adjustment records and related-person
 * rows into the property values of a sync detail. One test runs generateSyncData and reads back
 * the fieldmappingvalue JSON of the generated detail. The others call the factory directly, for
 * value lookup by entity and for the accepted data types of a field.
 */
package kd.swc.hcdm.business.salaryadjsync;

import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.detailsOf;
import static kd.swc.hcdm.business.salaryadjsync.SyncFixture.syncOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

class SalaryAdjFieldFactoryTest {

    @Test
    void mappedFieldsAreSentFormattedAndEmptyOnesLeftOut() {
        SyncFixture.param("enablerange", "1");
        SyncFixture f = SyncFixture.person("G4-1");
        DynamicObject template = f.template("1");
        // Four fields are mapped, but remark has no value on the record, so only three properties
        // reach the JSON.
        DynamicObject amount = SyncFixture.mapField(template, "amount", "hcdm_salaryadjrecord");
        DynamicObject bsed = SyncFixture.mapField(template, "bsed", "hcdm_salaryadjrecord");
        DynamicObject orgName = SyncFixture.mapField(template, "org.name", "hcdm_decadjrelperson");
        SyncFixture.mapField(template, "remark", "hcdm_salaryadjrecord");
        DynamicObject event = SyncFixture.event("EV-G4-1", "3", "1");
        f.record(event, "99.456", "2024-02-01", "2999-12-31");

        SalaryAdjSyncFacade.generateSyncData(event.getPkValue());

        JSONObject mapping = JSON.parseObject(detailsOf(syncOf(event))[0].getString("fieldmappingvalue"));
        Map<Long, Object> values = new HashMap<>();
        JSONArray props = mapping.getJSONArray("propdatalist");
        // Collects property values keyed by property id, so each mapped field can be checked
        // regardless of list order.
        for (int i = 0; i < props.size(); i++) {
            values.put(props.getJSONObject(i).getLong("bizitempropid"), props.getJSONObject(i).get("propvalue"));
        }
        assertEquals(3, values.size());
        // The amount 99.456 is sent rounded to two places as 99.46, and the date as yyyy-MM-dd
        // text.
        assertEquals("99.46", values.get(amount.getPkValue()).toString());
        assertEquals("2024-02-01", values.get(bsed.getPkValue()));
        assertEquals("org", values.get(orgName.getPkValue()));
    }

    @Test
    void valueIsTakenFromTheObjectOfTheFieldsEntity() {
        SyncFixture f = SyncFixture.person("G4-2");
        DynamicObject rec = f.record(null, "10", "2024-01-01", "2999-12-31");

        // valueOf reads the field from whichever given object belongs to the field's entity, so
        // salaryadjfile.number comes from the record even though the related person is passed
        // first. With no object of that entity, as in the empnumber call on the record alone, the
        // result is null. An unset reference such as salaryadjrsn.name also gives null.
        assertEquals("F-G4-2", SalaryAdjFieldFactory.valueOf("hcdm_salaryadjrecord", "salaryadjfile.number", f.relPerson, rec));
        assertEquals("G4-2", SalaryAdjFieldFactory.valueOf("hcdm_decadjrelperson", "empnumber", rec, f.relPerson));
        assertNull(SalaryAdjFieldFactory.valueOf("hcdm_decadjrelperson", "empnumber", rec));
        assertNull(SalaryAdjFieldFactory.valueOf("hcdm_salaryadjrecord", "salaryadjrsn.name", rec));
        assertEquals(f.currency.getPkValue(), SalaryAdjFieldFactory.getIdOfBaseProp(rec, "currency"));
        // getIdOfBaseProp gives the referenced id, or 0 when the reference is unset.
        assertEquals(0L, SalaryAdjFieldFactory.getIdOfBaseProp(rec, "salaryadjrsn"));
    }

    @Test
    void dataTypesOfAmountsAlsoAcceptNumbers() {
        // Amount accepts two type codes, in the order shown, while bsed and org.number each accept
        // one. remark.number gives only 0.
        assertEquals(Arrays.asList(1030L, 1020L), SalaryAdjFieldFactory.dataTypesOf("hcdm_salaryadjrecord", "amount"));
        assertEquals(Collections.singletonList(1050L), SalaryAdjFieldFactory.dataTypesOf("hcdm_salaryadjrecord", "bsed"));
        assertEquals(Collections.singletonList(1010L),
            SalaryAdjFieldFactory.dataTypesOf("hcdm_decadjrelperson", "org.number"));
        assertEquals(Collections.singletonList(0L),
            SalaryAdjFieldFactory.dataTypesOf("hcdm_salaryadjrecord", "remark.number"));
    }
}
