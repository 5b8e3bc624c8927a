/*
 * Reads every contrast property config row, with no filter, ordered by number and converted
 * through EntityConverter. The map variant reuses that list and keys it by config id while keeping
 * the number order.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 对照属性配置（hcdm_contrastpropconf）查询
 */
public class ContrastConfigHelper {

    public static final String ENTITY_CONTRASTPROPCONF = "hcdm_contrastpropconf";

    private static final String SELECT_FIELDS = "id,number,name,entityobject,category,queryfields,width";

    private ContrastConfigHelper() {
    }

    /**
     * 查询所有对照属性配置（含已禁用的，已被标准表引用的配置仍需能解析）
     */
    public static List<ContrastPropConfigEntity> getAllContrastConfig() {
        // An empty filter array adds no conditions, so disabled rows are included.
        DynamicObject[] configObjs = new SWCDataServiceHelper(ENTITY_CONTRASTPROPCONF).query(SELECT_FIELDS, new QFilter[0], "number asc");
        List<ContrastPropConfigEntity> result = new ArrayList<>(configObjs.length);
        for (DynamicObject configObj : configObjs) {
            result.add(EntityConverter.dynamicObjToContrastPropConfigEntity(configObj));
        }
        return result;
    }

    /**
     * 查询所有对照属性配置，key 为配置 id
     */
    public static Map<Long, ContrastPropConfigEntity> getAllContrastConfigMap() {
        List<ContrastPropConfigEntity> configs = getAllContrastConfig();
        // LinkedHashMap keeps the number order from the query; if ids repeated, the later entry
        // would win.
        Map<Long, ContrastPropConfigEntity> result = new LinkedHashMap<>(configs.size());
        for (ContrastPropConfigEntity config : configs) {
            result.put(config.getId(), config);
        }
        return result;
    }
}
