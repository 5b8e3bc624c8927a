/*
 * Maps salary structure ids to the ids of the standard salary schemes under them, in variants that
 * differ only in which SalaryStandardScmHelper query fills the structure-to-scheme map and whether
 * a permission set filters it. Each public lookup gathers every scheme id from that map,
 * optionally intersects the ids with a permitted set, and passes both to getResult, which rebuilds
 * a structure-keyed map holding only the kept ids. changeSalaryStructure uses the
 * permission-filtered variant and picks a scheme only when exactly one is left. isCover tests
 * whether two records' effective date ranges overlap.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * Description 定调薪档案辅助方法
 */
public class SalaryAdjFileHelper {

    /**
     * 根据薪酬体系获取标准薪酬方案
     */
    public static Map<Long, Set<Long>> getStdscmAllIdsBySalaryStructureIdsNoPerm(Set<Long> salaryStructureIds) {
        // No permission set is applied here, so every scheme id gathered below is kept in the
        // result.
        Map<Long, List<DynamicObject>> stdScmtMap = SalaryStandardScmHelper.queryAllStdScmByStructureIds(salaryStructureIds);
        if (CollectionUtils.isEmpty(stdScmtMap)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Set<Long> ids = Sets.newHashSetWithExpectedSize(stdScmtMap.size());
        // 收集标准薪酬方案id
        stdScmtMap.forEach((key, value) -> {
            for (DynamicObject dy : value) {
                ids.add(dy.getLong("id"));
            }
        });

        return getResult(ids, stdScmtMap);
    }

    /**
     * 根据薪酬体系获取标准薪酬方案
     */
    public static Map<Long, Set<Long>> getStdscmIdsBySalaryStructureIdsNoPerm(Set<Long> salaryStructureIds) {
        // Same flow as the method above; only the query that builds the structure-to-scheme map
        // differs.
        Map<Long, List<DynamicObject>> stdScmtMap = SalaryStandardScmHelper.queryStdScmMapWithNoStatusByStructureIds(salaryStructureIds);
        if (CollectionUtils.isEmpty(stdScmtMap)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Set<Long> ids = Sets.newHashSetWithExpectedSize(stdScmtMap.size());
        // 收集标准薪酬方案id
        stdScmtMap.forEach((key, value) -> {
            for (DynamicObject dy : value) {
                ids.add(dy.getLong("id"));
            }
        });

        return getResult(ids, stdScmtMap);
    }

    /**
     * 根据薪酬体系获取标准薪酬方案
     */
    public static Map<Long, Set<Long>> getStdscmIdsBySalaryStructureIds(Set<Long> salaryStructureIds) {
        // The permission set is fetched for the adjustment file entity, and
        // matchStdscmIdsByStructureId keeps only the schemes found in it.
        Set<Long> stdScmSetByPermItem = SWCPermissionServiceHelper.getStdScmSetByPermItem("0VO5EV13=I9W",
                "hcdm_adjfileinfo", "47150e89000000ac");
        return matchStdscmIdsByStructureId(stdScmSetByPermItem, salaryStructureIds);
    }

    /**
     * 给备选定薪申请使用
     */
    public static Map<Long, Set<Long>> getStdscmIdsBySalaryStructureIdsOfCand(Set<Long> salaryStructureIds) {
        // Same as getStdscmIdsBySalaryStructureIds, but the permission lookup is made for the
        // candidate salary application entity, so the permitted schemes can differ.
        Set<Long> stdScmSetByPermItem = SWCPermissionServiceHelper.getStdScmSetByPermItem("0VO5EV13=I9W",
                "hcdm_singlecandsetsalappl", "47150e89000000ac");
        return matchStdscmIdsByStructureId(stdScmSetByPermItem, salaryStructureIds);
    }

    private static Map<Long, Set<Long>> matchStdscmIdsByStructureId(Set<Long> stdScmSetByPermItem, Set<Long> salaryStructureIds) {
        Map<Long, List<DynamicObject>> stdScmtMap = SalaryStandardScmHelper.queryStdScmMapByStructureIds(salaryStructureIds);
        if (CollectionUtils.isEmpty(stdScmtMap)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        Set<Long> ids = Sets.newHashSetWithExpectedSize(stdScmtMap.size());
        // 收集标准薪酬方案id
        stdScmtMap.forEach((key, value) -> {
            for (DynamicObject dy : value) {
                ids.add(dy.getLong("id"));
            }
        });
        // A null permission set means no restriction, so every scheme is returned. An empty set
        // instead gives an empty intersection and an empty map.
        if (null == stdScmSetByPermItem) {
            return getResult(ids, stdScmtMap);
        }
        // 过滤有权限的标准薪酬方案
        Set<Long> intersectionIds = Sets.intersection(stdScmSetByPermItem, ids);

        // Guava's Sets.intersection returns a live view, and getResult only reads it.
        return getResult(intersectionIds, stdScmtMap);
    }

    private static Map<Long, Set<Long>> getResult(Set<Long> intersectionIds, Map<Long, List<DynamicObject>> stdScmtMap) {
        // Returns early when nothing survived the filter, so the caller gets an empty map rather
        // than structures with empty sets.
        if (CollectionUtils.isEmpty(intersectionIds)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        HashMap<Long, Set<Long>> result = Maps.newHashMapWithExpectedSize(intersectionIds.size());
        // A structure appears only if at least one of its schemes is kept. For example, structure
        // 1 with schemes 10 and 11 and kept ids {11} gives {1=[11]}.
        for (Map.Entry<Long, List<DynamicObject>> entry : stdScmtMap.entrySet()) {
            List<DynamicObject> value = entry.getValue();
            for (DynamicObject dynamicObject : value) {
                if (intersectionIds.contains(dynamicObject.getLong("id"))) {
                    // The set is created lazily, so a structure with no kept scheme never gets an
                    // entry.
                    Set<Long> ids = result.computeIfAbsent(entry.getKey(), key -> new HashSet<>(16));
                    ids.add(dynamicObject.getLong("id"));
                }
            }
        }
        return result;
    }

    /**
     * 薪酬体系变更时，获取对应的标准薪酬方案，若为0或多则返回空，若为1则返回方案主键
     */
    public static Long changeSalaryStructure(long salaryStructureId) {
        Long stdScmId = null;
        // A zero id skips the query and returns null.
        if (0 != salaryStructureId) {
            Map<Long, Set<Long>> map = getStdscmIdsBySalaryStructureIds(Sets.newHashSet(salaryStructureId));
            // Yields the scheme only when exactly one permitted scheme remains. Two schemes give
            // null, and so does a structure with none.
            stdScmId = map != null && map.get(salaryStructureId) != null && map.get(salaryStructureId).size() == 1
                    ? map.get(salaryStructureId).iterator().next() : null;
        }
        return stdScmId;
    }

    public static boolean isCover(DynamicObject newDy, DynamicObject oldDy) {
        Date oldBsed = oldDy.getDate("bsed");
        Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
        // A missing old end date becomes the latest lose-effect date from SWCBaseUtils, making the
        // old range open-ended. The new record's dates are passed unchanged.
        Date oldBsled = oldDy.getDate("bsled") == null ? maxLoseEffectDate : oldDy.getDate("bsled");

        Date newBsed = newDy.getDate("bsed");
        Date newBsled = newDy.getDate("bsled");

        return SWCDateTimeUtils.isDateRangeOverlap(newBsed, newBsled, oldBsed ,oldBsled);
    }
}
