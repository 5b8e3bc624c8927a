/*
 * Static queries over standard salary schemes in hcdm_stdscm. Two methods load full scheme objects
 * and filter their entry rows in memory by structure or item. The other three use one flat query,
 * grouped by structure id, and differ only in the extra status and enable filters they pass in.
 * There is no shared state, and the private constructor blocks instantiation.
 */
package kd.swc.hcdm.business.salarystandardscm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 标准定薪方案（hcdm_stdscm）查询：方案分录按薪酬结构、定调薪项目关联薪酬标准表
 */
public class SalaryStandardScmHelper {

    public static final String ENTITY_STDSCM = "hcdm_stdscm";

    /**
     * This path reaches into the entry rows, so the flat query returns one row per scheme entry
     * together with the scheme's id, number and name.
     */
    private static final String STRUCTURE_PATH = "entryentity.salstructurent.id";

    private SalaryStandardScmHelper() {
    }

    /**
     * 查询方案（版本）中属于给定薪酬结构的分录行
     *
     * @param scmToStructureIds key 为方案（版本）id，value 为薪酬结构 id
     * @return key 为方案（版本）id，value 为分录行（ismatchgraderank、matchstrategy、salstructurent、standarditem、excesscontrol 等）
     */
    public static Map<Long, List<DynamicObject>> queryStdScmByIds(Map<Long, Set<Long>> scmToStructureIds) {
        // Schemes with no matching entry row are left out of the result entirely.
        Map<Long, List<DynamicObject>> result = new HashMap<>(16);
        if (MapUtils.isEmpty(scmToStructureIds)) {
            return result;
        }
        DynamicObject[] scmObjs = new SWCDataServiceHelper(ENTITY_STDSCM)
                .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", scmToStructureIds.keySet())});
        for (DynamicObject scmObj : scmObjs) {
            long scmId = scmObj.getLong("id");
            // A null structure set for a scheme keeps all of that scheme's entry rows.
            Set<Long> structureIds = scmToStructureIds.get(scmId);
            List<DynamicObject> rows = new ArrayList<>(10);
            for (DynamicObject entryRow : scmObj.getDynamicObjectCollection("entryentity")) {
                // Inside a loaded entry row the structure is read relative to the row, not through
                // STRUCTURE_PATH.
                if (structureIds == null || structureIds.contains(entryRow.getLong("salstructurent.id"))) {
                    rows.add(entryRow);
                }
            }
            if (!rows.isEmpty()) {
                result.put(scmId, rows);
            }
        }
        return result;
    }

    /**
     * 按薪酬结构查询已审核、启用的方案
     *
     * @return key 为薪酬结构 id，value 为方案（首列为方案 id）
     */
    public static Map<Long, List<DynamicObject>> queryStdScmMapByStructureIds(Set<Long> structureIds) {
        return queryScmGroupByStructure(structureIds, new QFilter("status", "=", "C"), new QFilter("enable", "=", "1"));
    }

    /**
     * 按薪酬结构查询启用的方案，不限数据状态
     */
    public static Map<Long, List<DynamicObject>> queryStdScmMapWithNoStatusByStructureIds(Set<Long> structureIds) {
        return queryScmGroupByStructure(structureIds, new QFilter("enable", "=", "1"));
    }

    /**
     * 按薪酬结构查询全部方案，不限数据状态与使用状态
     */
    public static Map<Long, List<DynamicObject>> queryAllStdScmByStructureIds(Set<Long> structureIds) {
        return queryScmGroupByStructure(structureIds);
    }

    private static Map<Long, List<DynamicObject>> queryScmGroupByStructure(Set<Long> structureIds, QFilter... extraFilters) {
        // A LinkedHashMap keeps structure ids in the order they first appear in the
        // number-ascending rows.
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>(16);
        if (CollectionUtils.isEmpty(structureIds)) {
            return result;
        }
        List<QFilter> filters = new ArrayList<>(4);
        filters.add(new QFilter(STRUCTURE_PATH, "in", structureIds));
        // All three wrappers share the structure filter and this history filter; they only append
        // their own conditions after it.
        filters.add(BaseDataHisHelper.getHisCurrFilter());
        filters.addAll(Arrays.asList(extraFilters));
        DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY_STDSCM, "id,number,name," + STRUCTURE_PATH,
                filters.toArray(new QFilter[0]), "number asc");
        // Removes duplicates per structure. If scheme 10 has two entries under structure 5 and one
        // under structure 6, the result is {5:[scheme 10 row], 6:[scheme 10 row]}, keeping the
        // first row seen.
        Map<Long, Set<Long>> addedScmIds = new HashMap<>(16);
        for (DynamicObject row : rows) {
            long structureId = row.getLong(STRUCTURE_PATH);
            long scmId = row.getLong("id");
            if (addedScmIds.computeIfAbsent(structureId, key -> new HashSet<>(4)).add(scmId)) {
                result.computeIfAbsent(structureId, key -> new ArrayList<>(4)).add(row);
            }
        }
        return result;
    }

    /**
     * 按方案（业务对象）、薪酬结构、定调薪项目查询方案分录关联的薪酬标准表
     *
     * @param param stdScmBoId：方案业务对象 id 集合；structureId：薪酬结构 id 集合；standardItemId：定调薪项目 id 集合
     * @return 每个元素为一个映射：key 为“方案id_薪酬结构id_项目id”，value 含 id（薪酬标准表业务对象 id，未设置为 0）、
     *         ismatchgraderank、matchstrategy、excesscontrol
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> querySalaryStandardByScm(Map<String, Object> param) {
        List<Map<String, Object>> result = new ArrayList<>(16);
        // The casts are unchecked. A value of another collection type only fails when it is used,
        // and a null param map throws right away.
        Collection<Long> scmBoIds = (Collection<Long>) param.get("stdScmBoId");
        Collection<Long> structureIds = (Collection<Long>) param.get("structureId");
        Collection<Long> itemIds = (Collection<Long>) param.get("standardItemId");
        if (CollectionUtils.isEmpty(scmBoIds) || CollectionUtils.isEmpty(structureIds) || CollectionUtils.isEmpty(itemIds)) {
            return result;
        }
        DynamicObject[] scmObjs = new SWCDataServiceHelper(ENTITY_STDSCM)
                .loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", scmBoIds)});
        for (DynamicObject scmObj : scmObjs) {
            long scmId = scmObj.getLong("id");
            for (DynamicObject entryRow : scmObj.getDynamicObjectCollection("entryentity")) {
                long structureId = entryRow.getLong("salstructurent.id");
                long itemId = entryRow.getLong("standarditem.id");
                // A row is kept only if both its structure and its item match. Scheme ids are not
                // checked against anything else.
                if (!structureIds.contains(structureId) || !itemIds.contains(itemId)) {
                    continue;
                }
                Map<String, Object> value = new HashMap<>(8);
                // Reads 0 when the entry has no salary standard set.
                value.put("id", entryRow.getLong("salarystandard.id"));
                value.put("ismatchgraderank", entryRow.getString("ismatchgraderank"));
                value.put("matchstrategy", entryRow.getString("matchstrategy"));
                value.put("excesscontrol", entryRow.getString("excesscontrol"));
                // Each matching row becomes its own single-key map, for example "100_5_7". Rows
                // with the same key are added as separate list elements and are not merged.
                Map<String, Object> keyMap = new HashMap<>(2);
                keyMap.put(scmId + "_" + structureId + "_" + itemId, value);
                result.add(keyMap);
            }
        }
        return result;
    }
}
