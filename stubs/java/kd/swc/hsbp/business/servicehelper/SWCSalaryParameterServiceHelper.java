// Stand-in for the platform's kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper: reads salary parameters from the store.
package kd.swc.hsbp.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads salary parameters, kept in the store as hsbp_salaryparam rows (configuration id, group, key, value; a value
 * that is JSON is read as lists and maps).
 */
public final class SWCSalaryParameterServiceHelper {
    public static final String ENTITY = "hsbp_salaryparam";

    private SWCSalaryParameterServiceHelper() {
    }

    /** The parameters of a parameter configuration, key to value; empty when it has none. */
    public static Map<String, Object> getSalaryParam(Long paramCfgId) {
        Map<String, Object> params = new LinkedHashMap<>();
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).query("paramkey,paramvalue",
            new QFilter[] {new QFilter("paramcfg", "=", paramCfgId)}, "id");
        for (DynamicObject row : rows) {
            params.put(row.getString("paramkey").trim(), value(row));
        }
        return params;
    }

    /** The value of one parameter of a group, or null when it is not set. */
    public static Object getSalaryParam(String group, String key) {
        DynamicObject row = new HRBaseServiceHelper(ENTITY).queryOne("paramvalue",
            new QFilter[] {new QFilter("paramgroup", "=", group), new QFilter("paramkey", "=", key)});
        return row == null ? null : value(row);
    }

    /** A text value, or the lists and maps of a value stored as JSON. */
    private static Object value(DynamicObject row) {
        String value = row.getString("paramvalue");
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim();
        return text.startsWith("[") || text.startsWith("{") ? com.alibaba.fastjson.JSON.parse(text) : text;
    }
}
