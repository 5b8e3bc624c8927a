/*
 * Looks up the id, number and name of one record, given an entity number and a primary key, and
 * keeps each answer in a per-instance map so the same key is queried only once. getEntityData
 * checks the key, then the cache, and on a miss calls queryEntityData. queryEntityData reads the
 * entity metadata first, so it never selects a number or name column the entity does not have. A
 * cached result is the same map object on every later call.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 薪酬标准表删除约束检查时读取被引用数据（对照属性配置、对照属性的基础资料）的显示信息，按数据缓存
 */
public class StandardTabConstrainManager {

    /**
     * Keys are matched through EntityDataKey's own equals and hashCode. Empty maps for records
     * that were not found are cached too, so a missing record is not queried again while this
     * instance lives.
     */
    private final Map<EntityDataKey, Map<String, String>> entityDataCache = new HashMap<>(16);

    /**
     * 取数据的编码、名称（number、name）；数据不存在时返回空映射
     *
     * @param dataKey  实体编码 + 主键
     * @param formView 当前界面（未使用界面数据时可为空）
     */
    public Map<String, String> getEntityData(EntityDataKey dataKey, IFormView formView) {
        // An incomplete key returns a shared immutable empty map and is not cached.
        if (dataKey == null || dataKey.getId() == null || dataKey.getEntityNumber() == null) {
            return Collections.emptyMap();
        }
        Map<String, String> cached = entityDataCache.get(dataKey);
        if (cached != null) {
            return cached;
        }
        Map<String, String> data = queryEntityData(dataKey);
        entityDataCache.put(dataKey, data);
        return data;
    }

    private Map<String, String> queryEntityData(EntityDataKey dataKey) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(dataKey.getEntityNumber());
        StringBuilder select = new StringBuilder("id");
        // The select list follows the metadata. For example, an entity with a number property but
        // no name property gives "id,number", and its result map then has only id and number.
        boolean hasNumber = entityType.getProperty("number") != null;
        boolean hasName = entityType.getProperty("name") != null;
        if (hasNumber) {
            select.append(",number");
        }
        if (hasName) {
            select.append(",name");
        }
        DynamicObject dataObj = QueryServiceHelper.queryOne(dataKey.getEntityNumber(), select.toString(),
                new QFilter[] {new QFilter("id", "=", dataKey.getId())});
        Map<String, String> data = new HashMap<>(4);
        if (dataObj == null) {
            return data;
        }
        // The id is stored as its decimal string, so every value in the map is a String.
        data.put("id", String.valueOf(dataObj.getLong("id")));
        if (hasNumber) {
            data.put("number", dataObj.getString("number"));
        }
        if (hasName) {
            data.put("name", dataObj.getString("name"));
        }
        return data;
    }
}
