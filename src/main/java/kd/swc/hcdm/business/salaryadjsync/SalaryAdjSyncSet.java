/*
 * Wraps a sync template and builds two lookups once in the constructor. Item entries map standard
 * item ids to business item ids. Field entries map business item property ids to (field number,
 * group number), resolved with one query on hcdm_salaryadjfield. Rows missing either reference are
 * skipped, and the first row wins for a duplicate key. Field mappings are not tied to items, so
 * propsOfBizItem returns the same property list for every business item that appears in the
 * template.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.xdb.util.Pair;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪同步模板（hcdm_adjsalarysynset）包装：
 * 项目分录（entryentity）把薪酬标准项目（salarystditem）对应到业务项目（bizitem）；
 * 字段分录（fieldentry）把定调薪字段（salaryadjfield，编码即字段键，所属分组编码即取值实体）对应到业务项目属性（bizitemprop）。
 * 模板中的字段映射对模板内的所有业务项目生效。
 */
public class SalaryAdjSyncSet {

    private final DynamicObject srcEntity;

    private final Map<Long, Long> bizItemOfStdItem = new HashMap<>(16);

    /**
     * Insertion order follows the field entries, matching the order of props.
     */
    private final Map<Long, Pair<String, String>> valueFetchOfProp = new LinkedHashMap<>(16);

    /**
     * Property ids in field-entry order; it holds only properties whose field was found, the same
     * keys as valueFetchOfProp.
     */
    private final List<Long> props = new ArrayList<>(16);

    public SalaryAdjSyncSet(DynamicObject synSet) {
        this.srcEntity = synSet;
        DynamicObjectCollection entries = synSet.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : entries) {
            long stdItemId = refId(entry, "salarystditem");
            long bizItemId = refId(entry, "bizitem");
            // refId gives 0 for a missing reference, so incomplete rows are skipped; putIfAbsent
            // keeps the first business item for a repeated standard item.
            if (stdItemId != 0L && bizItemId != 0L) {
                bizItemOfStdItem.putIfAbsent(stdItemId, bizItemId);
            }
        }
        Map<Long, Long> fieldOfProp = new LinkedHashMap<>(16);
        DynamicObjectCollection fieldEntries = synSet.getDynamicObjectCollection("fieldentry");
        for (DynamicObject fieldEntry : fieldEntries) {
            long propId = refId(fieldEntry, "bizitemprop");
            long fieldId = refId(fieldEntry, "salaryadjfield");
            if (propId != 0L && fieldId != 0L) {
                fieldOfProp.putIfAbsent(propId, fieldId);
            }
        }
        if (!fieldOfProp.isEmpty()) {
            // Field ids are deduplicated before the query, because several properties may map to
            // one field.
            Map<Long, Pair<String, String>> fieldInfo = loadFieldInfo(new LinkedHashSet<>(fieldOfProp.values()));
            for (Map.Entry<Long, Long> entry : fieldOfProp.entrySet()) {
                Pair<String, String> fetch = fieldInfo.get(entry.getValue());
                // A property whose field is not returned by the query is left out of both the map
                // and the list.
                if (fetch != null) {
                    valueFetchOfProp.put(entry.getKey(), fetch);
                    props.add(entry.getKey());
                }
            }
        }
    }

    /**
     * Reads the id of a referenced object, or 0 when the reference is empty.
     */
    private static long refId(DynamicObject row, String prop) {
        DynamicObject ref = row.getDynamicObject(prop);
        return ref == null ? 0L : ref.getLong("id");
    }

    /**
     * @return key：定调薪字段ID，value：（字段编码，取值实体编码）
     */
    private static Map<Long, Pair<String, String>> loadFieldInfo(Set<Long> fieldIds) {
        Map<Long, Pair<String, String>> result = new HashMap<>(fieldIds.size());
        DynamicObject[] fields = new SWCDataServiceHelper("hcdm_salaryadjfield").query("id,number,group.number",
                new QFilter[]{new QFilter("id", "in", fieldIds)});
        for (DynamicObject field : fields) {
            // The pair holds the field number (used as the field key) and its group number (used
            // as the entity to read from).
            result.put(field.getLong("id"), new Pair<>(field.getString("number"), field.getString("group.number")));
        }
        return result;
    }

    public DynamicObject getSrcEntity() {
        return srcEntity;
    }

    public Object get(String prop) {
        return srcEntity.get(prop);
    }

    public String getString(String prop) {
        return srcEntity.getString(prop);
    }

    /**
     * @param stdItemId 薪酬标准项目ID
     * @return 对应的业务项目ID，没有配置时返回 null
     */
    public Long bizItemIdOfStdId(Long stdItemId) {
        return stdItemId == null ? null : bizItemOfStdItem.get(stdItemId);
    }

    /**
     * @param bizItemId 业务项目ID
     * @return 需要同步取值的业务项目属性ID；业务项目不在模板中时为空
     */
    public List<Long> propsOfBizItem(Long bizItemId) {
        // containsValue scans all mapped business items; an item not in the item entries gets an
        // empty list.
        if (bizItemId == null || !bizItemOfStdItem.containsValue(bizItemId)) {
            return Collections.emptyList();
        }
        // Read-only view of the shared list, identical for every business item in the template.
        return Collections.unmodifiableList(props);
    }

    /**
     * @param prop 业务项目属性ID
     * @return （字段编码，取值实体编码），没有配置时返回 null
     */
    public Pair<String, String> valueFetchOfProp(Long prop) {
        return valueFetchOfProp.get(prop);
    }

    public Map<Long, Pair<String, String>> getValueFetchOfProp() {
        return Collections.unmodifiableMap(valueFetchOfProp);
    }
}
