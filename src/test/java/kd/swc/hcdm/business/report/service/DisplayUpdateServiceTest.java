/*
 * Checks that DisplayUpdateService.displayUpdate rewrites saved hcdm_detaildisplay schemes. Known
 * old field values become report field codes with new alias, name and type, a retired one is
 * dropped, and an unknown one is kept as it was. The rewritten aliases are then checked against
 * FieldMappingHelper's field lists.
 */
package kd.swc.hcdm.business.report.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.business.report.FieldMappingHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class DisplayUpdateServiceTest {

    private static final SWCDataServiceHelper SCHEMES = new SWCDataServiceHelper("hcdm_detaildisplay");

    /**
     * Saves one entry per value with alias "old." plus the value, name "old" and type text, so
     * rewritten rows can be told apart from untouched ones.
     */
    private static DynamicObject scheme(String... fieldValues) {
        DynamicObject scheme = SCHEMES.generateEmptyDynamicObject();
        scheme.set("number", "DS-" + fieldValues.length);
        for (String value : fieldValues) {
            DynamicObject row = scheme.getDynamicObjectCollection("entryentity").addNew();
            row.set("fieldvalue", value);
            row.set("fieldalias", "old." + value);
            row.set("fieldname", "old");
            row.set("fieldtype", "text");
        }
        SCHEMES.saveOne(scheme);
        return scheme;
    }

    /**
     * Reloads the scheme so the assertions see what displayUpdate saved, keyed by fieldvalue; a
     * repeated value would keep only the last row.
     */
    private static Map<String, DynamicObject> rowsByValue(DynamicObject scheme) {
        Map<String, DynamicObject> rows = new HashMap<>();
        for (DynamicObject row : SCHEMES.queryOne(scheme.getPkValue()).getDynamicObjectCollection("entryentity")) {
            rows.put(row.getString("fieldvalue"), row);
        }
        return rows;
    }

    @Test
    void oldDisplayRowsAreRenamedToReportFieldsAndRetiredOnesRemoved() {
        DynamicObject scheme = scheme("hcdm_adjfileinfo_person_name", "hcdm_adjfileinfo_org_name",
            "hcdm_adjsalary_pregrade", "hcdm_decidesalary_admindivision_name", "hcdm_adjsalary_finalamount",
            "custom_field");

        DisplayUpdateService.displayUpdate();

        Map<String, DynamicObject> rows = rowsByValue(scheme);
        // Six rows go in and five come out. Person name becomes 10, org name 30, admin division
        // 314 and final amount 214, pregrade is removed, and custom_field stays.
        assertEquals(new HashSet<>(Arrays.asList("10", "30", "314", "214", "custom_field")), rows.keySet());
        assertEquals("amount", rows.get("214").getString("fieldtype"));
        assertEquals("hcdm_decadjrelperson.personname", rows.get("10").getString("fieldalias"));
        assertEquals("姓名", rows.get("10").getString("fieldname"));
        assertEquals("hcdm_decadjrelperson.org.name", rows.get("30").getString("fieldalias"));
        assertEquals("hcdm_decadjrelperson.contrworkloc.name", rows.get("314").getString("fieldalias"));
        assertEquals("old.custom_field", rows.get("custom_field").getString("fieldalias"));
        Set<String> catalogue = new HashSet<>(FieldMappingHelper.BASE_LIST);
        catalogue.addAll(FieldMappingHelper.ADJ_LIST);
        catalogue.addAll(FieldMappingHelper.ADJ_REL_LIST);
        // Every rewritten alias must be in the base, adjustment or related-person list and also in
        // the grid filter list.
        for (DynamicObject row : rows.values()) {
            if (!"custom_field".equals(row.getString("fieldvalue"))) {
                assertTrue(catalogue.contains(row.getString("fieldalias")), row.getString("fieldalias"));
                assertTrue(FieldMappingHelper.FILTER_GRID_List.contains(row.getString("fieldalias")));
            }
        }
    }
}
