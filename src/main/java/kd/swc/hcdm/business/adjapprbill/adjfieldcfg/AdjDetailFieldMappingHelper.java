/*
 * Reads the adjustment detail field configuration and builds two lookup maps keyed by trimmed
 * field number. One maps to the record field name, the other to the contrast property
 * configuration id. Both go through queryDetailFields and skip rows whose target is unset. Each
 * call queries again and returns a new map.
 */
package kd.swc.hcdm.business.adjapprbill.adjfieldcfg;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 调薪信息明细字段（hcdm_adjdetailfield）映射帮助类。
 * 每个明细字段以字段编码（fieldnumber，即调薪人员上的属性名）标识，
 * 可配置对应的定调薪记录字段（recordfield）和标准对照属性配置（contrastpropconf）。
 * 每次调用都返回新建的可变 Map，调用方可以随意修改。
 */
public class AdjDetailFieldMappingHelper {

    public static final String ENTITY_ADJDETAILFIELD = "hcdm_adjdetailfield";

    private AdjDetailFieldMappingHelper() {
    }

    /**
     * 调薪明细字段编码 -> 定调薪记录字段编码
     *
     * @return 配置了记录字段的明细字段映射
     */
    public static Map<String, String> getAdjDetailFieldToRecordField() {
        DynamicObject[] fields = queryDetailFields("id,fieldnumber,recordfield");
        Map<String, String> result = new HashMap<>(fields.length);
        for (DynamicObject field : fields) {
            String fieldNumber = StringUtils.trim(field.getString("fieldnumber"));
            String recordField = StringUtils.trim(field.getString("recordfield"));
            // Values are trimmed first, so whitespace-only entries are skipped. If two rows share
            // a field number, the row read later wins.
            if (StringUtils.isNotEmpty(fieldNumber) && StringUtils.isNotEmpty(recordField)) {
                result.put(fieldNumber, recordField);
            }
        }
        return result;
    }

    /**
     * 调薪明细字段编码 -> 标准对照属性配置ID（自定义对照字段）
     *
     * @return 配置了对照属性的明细字段映射
     */
    public static Map<String, Long> getAdjDetailFieldToContrastCfg() {
        DynamicObject[] fields = queryDetailFields("id,fieldnumber,contrastpropconf.id");
        Map<String, Long> result = new HashMap<>(fields.length);
        for (DynamicObject field : fields) {
            String fieldNumber = StringUtils.trim(field.getString("fieldnumber"));
            long contrastCfgId = field.getLong("contrastpropconf.id");
            // A zero id is treated as no linked configuration, and the row is left out.
            if (StringUtils.isNotEmpty(fieldNumber) && contrastCfgId != 0L) {
                result.put(fieldNumber, contrastCfgId);
            }
        }
        return result;
    }

    private static DynamicObject[] queryDetailFields(String selectFields) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_ADJDETAILFIELD);
        // The filter compares against a single space. The trimmed isNotEmpty checks in the callers
        // still reject empty numbers, so this filter is not the only guard.
        DynamicObject[] fields = helper.query(selectFields, new QFilter[]{new QFilter("fieldnumber", "!=", " ")});
        // A null result becomes an empty array so the callers can loop without a null check.
        return fields == null ? new DynamicObject[0] : fields;
    }
}
