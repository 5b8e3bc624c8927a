/*
 * Resolves contrast-property values for salary-standard matching for each adjustment file.
 * loadContrastPropValue loads the files named in the event, and readPropValues reads each
 * configured property from them. putPropValues then merges the id-keyed result into the event's
 * value map, converting to version ids when the event asks for it. The two static helpers have
 * package visibility so that the depemp and candidate plugins reuse the same reading and merging
 * rules.
 */
package kd.swc.hcdm.business.matchprop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IHcdmContrastPropExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.swc.hcdm.business.decadjrecordrevision.DecAdjRecordRevisionHelper;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 对照属性取值的默认实现：按定调薪档案取各对照属性的值
 * <p>
 * 对照属性取档案上的字段：优先取“字段对照映射”中为该对照属性配置的字段，
 * 未配置时取档案上第一个引用该对照属性基础资料的字段。单选基础资料取主键，多选基础资料取主键列表。
 */
public class HcdmContrastPropPlugin implements IHcdmContrastPropExtPlugin {

    private static final String ENTITY_ADJFILE = "hcdm_adjfileinfo";

    @Override
    public void loadContrastPropValue(ContrastPropLoadEvent event) {
        List<ContrastPropConfigEntity> propCfgList = event.getPropCfgList();
        List<Long> adjFileIds = event.getAdjFileIdList();
        // Nothing is written to the event when either the property configs or the file ids are
        // empty.
        if (CollectionUtils.isEmpty(propCfgList) || CollectionUtils.isEmpty(adjFileIds)) {
            return;
        }
        // Ids with no matching file produce no entry in the result.
        DynamicObject[] fileObjs = new SWCDataServiceHelper(ENTITY_ADJFILE)
                .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", adjFileIds)});
        // Maps each contrast-property id to its configured field key. The same map is passed to
        // readPropValues by the other two plugins.
        Map<Long, Pair<String, Boolean>> fieldContrastMap = DecAdjRecordRevisionHelper.getFieldContrastMap();
        Map<Long, Map<Long, Object>> values = new HashMap<>(fileObjs.length);
        for (DynamicObject fileObj : fileObjs) {
            // The result is keyed first by file id, then by contrast-property id.
            values.put(fileObj.getLong("id"), readPropValues(propCfgList, fieldContrastMap, fileObj));
        }
        putPropValues(event.getPropValues(), values, propCfgList, event.isVersion());
    }

    /**
     * 从数据对象上依次读取各对照属性的值；对象为空或取不到的属性不放入结果
     *
     * @param propCfgList      对照属性
     * @param fieldContrastMap 对照属性 id → (字段标识, 是否人员属性)
     * @param sources          取值对象，按顺序取第一个取得到值的
     */
    static Map<Long, Object> readPropValues(List<ContrastPropConfigEntity> propCfgList, Map<Long, Pair<String, Boolean>> fieldContrastMap,
                                            DynamicObject... sources) {
        // Config ids for which no source yields a value are left out rather than mapped to null.
        Map<Long, Object> result = new HashMap<>(propCfgList.size());
        for (ContrastPropConfigEntity cfg : propCfgList) {
            Pair<String, Boolean> fieldMapping = fieldContrastMap.get(cfg.getId());
            String fieldKey = fieldMapping == null ? null : fieldMapping.getKey();
            // Sources are tried in order and the first non-null value wins. For example, with
            // (depEmp, posOrgRel), an empty depEmp field falls back to the relation's field.
            for (DynamicObject source : sources) {
                Object value = readPropValue(source, fieldKey, cfg.getObjectTypeIId());
                if (value != null) {
                    result.put(cfg.getId(), value);
                    break;
                }
            }
        }
        return result;
    }

    private static Object readPropValue(DynamicObject source, String fieldKey, String baseEntityId) {
        if (source == null) {
            return null;
        }
        IDataEntityProperty property = null;
        // A configured field key that the entity does not declare is treated as if no field were
        // mapped.
        if (StringUtils.isNotBlank(fieldKey)) {
            property = source.getDataEntityType().getProperties().get(fieldKey);
        }
        // Falls back to the first single- or multi-select base-data property that references the
        // config's base entity.
        if (property == null && StringUtils.isNotBlank(baseEntityId)) {
            property = findPropertyByBaseEntity(source, baseEntityId);
        }
        if (property == null) {
            return null;
        }
        Object value = source.get(property.getName());
        // A base-data value is reduced to its id. Id 0 means an empty reference, so it yields null
        // and the next source is tried.
        if (value instanceof DynamicObject) {
            long id = ((DynamicObject) value).getLong("id");
            return id == 0L ? null : id;
        }
        if (value instanceof DynamicObjectCollection) {
            List<Long> ids = EntityConverter.getPkIdFromMulBaseData((DynamicObjectCollection) value);
            // Returns a new list of ids. An empty selection yields null.
            return CollectionUtils.isEmpty(ids) ? null : new ArrayList<>(ids);
        }
        if (value instanceof Long) {
            // A raw Long id of 0 counts as empty in the same way.
            return ((Long) value) == 0L ? null : value;
        }
        // Values of any other type, such as text or dates, yield null.
        return null;
    }

    private static IDataEntityProperty findPropertyByBaseEntity(DynamicObject source, String baseEntityId) {
        // Properties are scanned in the entity's declared order, so when several fields match,
        // only the first is used.
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            if (property instanceof BasedataProp && baseEntityId.equals(((BasedataProp) property).getBaseEntityId())) {
                return property;
            }
            if (property instanceof MulBasedataProp && baseEntityId.equals(((MulBasedataProp) property).getBaseEntityId())) {
                return property;
            }
        }
        return null;
    }

    /**
     * 写入事件结果；需要版本值时将基础资料主键转换为当前版本主键
     */
    static void putPropValues(Map<Long, Map<Long, Object>> target, Map<Long, Map<Long, Object>> values,
                              List<ContrastPropConfigEntity> propCfgList, boolean isVersion) {
        // When isVersion is set, the whole value map is passed through
        // ContrastDataHelper.convertToVersion before merging. Otherwise the raw ids are merged.
        Map<Long, Map<Long, Object>> finalValues = isVersion ? ContrastDataHelper.convertToVersion(propCfgList, values) : values;
        for (Map.Entry<Long, Map<Long, Object>> entry : finalValues.entrySet()) {
            // putAll keeps entries the target already holds for other properties of the same key
            // and overwrites only matching property ids.
            target.computeIfAbsent(entry.getKey(), key -> new HashMap<>(16)).putAll(entry.getValue());
        }
    }
}
