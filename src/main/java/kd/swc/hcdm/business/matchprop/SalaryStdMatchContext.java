/*
 * Caches, for the life of one match context, the contrast property configs, the salary items and
 * the standard table entities of standard table versions, each keyed by version id. The three
 * getters share one pattern. They find the ids not yet cached, load only those in one batch query,
 * store what comes back, and then build the answer from the cache. An id the query returns nothing
 * for is left out of the answer and is not cached, so a later call queries it again. The request
 * id is captured once, at construction.
 */
package kd.swc.hcdm.business.matchprop;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.ContrastDataHelper;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;

/**
 * 标准表匹配的请求级上下文：缓存同一请求内已查询的标准表版本的对照属性、项目和标准表实体，
 * 同一请求内多次匹配时不重复查询。
 */
class SalaryStdMatchContext {

    private final SalaryStdMatchManager matchManager;

    private final String requestId;

    /**
     * key 为标准表版本 id
     */
    private final Map<Long, List<ContrastPropConfigEntity>> propsCache = new HashMap<>(16);

    /**
     * key 为标准表版本 id，value 的 key 为定调薪项目 id
     */
    private final Map<Long, Map<Long, SalaryStdItemEntity>> stdItemCache = new HashMap<>(16);

    /**
     * key 为标准表版本 id
     */
    private final Map<Long, SalaryStandardEntryData> stdEntityCache = new HashMap<>(16);

    /**
     * The manager is kept only to reach its stdApplicationService when standard entities have to
     * be loaded.
     */
    SalaryStdMatchContext(SalaryStdMatchManager matchManager) {
        this.matchManager = matchManager;
        RequestContext context = RequestContext.get();
        // When no RequestContext is bound to the current thread, the request id stays null.
        this.requestId = context == null ? null : context.getTraceId();
    }

    /**
     * 创建本上下文的请求标识
     */
    String getRequestId() {
        return requestId;
    }

    /**
     * 取标准表版本的对照属性配置，按配置顺序；没有配置对照属性的版本不返回
     */
    Map<Long, List<ContrastPropConfigEntity>> getPropsGroupFromThreadCache(Set<Long> stdVids) {
        // Only versions that have never been cached are queried, so repeated calls with
        // overlapping id sets cost one query for the new ids.
        Set<Long> missing = missingKeys(stdVids, propsCache);
        if (!missing.isEmpty()) {
            propsCache.putAll(ContrastDataHelper.queryContrastProps(missing));
        }
        // The answer is a new map holding only the requested ids, so callers do not see other
        // versions already in the cache.
        Map<Long, List<ContrastPropConfigEntity>> result = new HashMap<>(stdVids.size());
        for (Long stdVid : stdVids) {
            List<ContrastPropConfigEntity> props = propsCache.get(stdVid);
            if (props != null) {
                result.put(stdVid, props);
            }
        }
        return result;
    }

    /**
     * 取标准表版本的项目，value 的 key 为定调薪项目 id
     */
    Map<Long, Map<Long, SalaryStdItemEntity>> getStdItemMapFromThreadCache(Set<Long> stdVids) {
        Set<Long> missing = missingKeys(stdVids, stdItemCache);
        if (!missing.isEmpty()) {
            // Items come back as lists per version and are re-keyed by salary item id before
            // caching, so the regrouping happens once per version.
            Map<Long, List<SalaryStdItemEntity>> itemEntities = SalaryStdItemHelper.queryItemEntities(missing);
            for (Map.Entry<Long, List<SalaryStdItemEntity>> entry : itemEntities.entrySet()) {
                stdItemCache.put(entry.getKey(), SalaryStdItemHelper.groupBySalaryItemId(entry.getValue()));
            }
        }
        Map<Long, Map<Long, SalaryStdItemEntity>> result = new HashMap<>(stdVids.size());
        for (Long stdVid : stdVids) {
            Map<Long, SalaryStdItemEntity> items = stdItemCache.get(stdVid);
            if (items != null) {
                result.put(stdVid, items);
            }
        }
        return result;
    }

    /**
     * 取标准表版本的实体（项目、薪等、薪档、应用范围、对照属性及对照数据，不含标准数据）
     */
    Map<Long, SalaryStandardEntryData> getStdEntityMapFromThreadCache(Set<Long> stdVids) {
        Set<Long> missing = missingKeys(stdVids, stdEntityCache);
        if (!missing.isEmpty()) {
            // Loads the standard table objects with the salarystddata_a selector, then converts
            // each one with the six entry names below; standard data entries are not among them.
            Map<Long, DynamicObject> stdObjMap = matchManager.stdApplicationService.queryStdObj(missing, "salarystddata_a");
            for (Map.Entry<Long, DynamicObject> entry : stdObjMap.entrySet()) {
                SalaryStandardEntryData entryData = EntityConverter.fetchEntityFromModelWithEntryName(entry.getValue(),
                        "salarystditem", "salarygrade", "salaryrank", "appliedrange", "contrastps", "contrastsumdata");
                stdEntityCache.put(entry.getKey(), entryData);
            }
        }
        Map<Long, SalaryStandardEntryData> result = new HashMap<>(stdVids.size());
        for (Long stdVid : stdVids) {
            SalaryStandardEntryData entryData = stdEntityCache.get(stdVid);
            if (entryData != null) {
                result.put(stdVid, entryData);
            }
        }
        return result;
    }

    /**
     * Collects the keys absent from the cache, skipping null keys; a null id then finds nothing in
     * the result loop and is dropped from the answer.
     */
    private static Set<Long> missingKeys(Set<Long> keys, Map<Long, ?> cache) {
        Set<Long> missing = new HashSet<>(keys.size());
        for (Long key : keys) {
            if (key != null && !cache.containsKey(key)) {
                missing.add(key);
            }
        }
        return missing;
    }
}
