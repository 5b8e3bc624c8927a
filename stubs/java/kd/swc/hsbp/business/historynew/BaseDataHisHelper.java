// Stand-in for the platform's kd.swc.hsbp.business.historynew.BaseDataHisHelper: the salary cloud's front of the HR history model.
package kd.swc.hsbp.business.historynew;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * The salary cloud's front of the HR history model: current-row and version filters, mappings between version ids and
 * bo ids, usable ids, and saving time versions.
 */
public final class BaseDataHisHelper {
    private BaseDataHisHelper() {
    }

    /** Restricts the filter to current rows. */
    public static void addHisCurrFilter(QFilter filter) {
        filter.and(getHisCurrFilter());
    }

    /** Restricts the filter to time versions. */
    public static void addHisVerFilter(QFilter filter) {
        filter.and(getHisVerFilter());
    }

    public static QFilter getHisCurrFilter() {
        return new QFilter(HisModelController.CURRENT, "=", Boolean.TRUE);
    }

    public static QFilter getHisVerFilter() {
        return new QFilter(HisModelController.CURRENT, "=", Boolean.FALSE);
    }

    /** The bo id of each given version id (or current-row id) found. */
    public static Map<Long, Long> getCurrentOfVersion(String entityName, Collection<Long> versionIds) {
        Map<Long, Long> result = new HashMap<>();
        List<Long> ids = ids(versionIds);
        if (ids.isEmpty()) {
            return result;
        }
        MainEntityType type = EntityStore.type(entityName);
        boolean history = type.getProperty(HisModelController.BOID) != null;
        for (DynamicObject row : EntityStore.loadByIds(entityName, ids)) {
            long id = ((Number) row.getPkValue()).longValue();
            long boid = history ? row.getLong(HisModelController.BOID) : 0L;
            result.put(id, boid == 0L ? id : boid);
        }
        return result;
    }

    /** The version id in effect today of each given bo id found (its current row's source version). */
    public static Map<Long, Long> getVersionOfCurrent(String entityName, Collection<Long> boIds) {
        Map<Long, Long> result = new HashMap<>();
        List<Long> ids = ids(boIds);
        if (ids.isEmpty()) {
            return result;
        }
        MainEntityType type = EntityStore.type(entityName);
        if (type.getProperty(HisModelController.BOID) == null) {
            for (DynamicObject row : EntityStore.loadByIds(entityName, ids)) {
                result.put(((Number) row.getPkValue()).longValue(), ((Number) row.getPkValue()).longValue());
            }
            return result;
        }
        for (Long boid : ids) {
            List<DynamicObject> versions = HisModelController.liveVersions(type, boid);
            if (!versions.isEmpty()) {
                DynamicObject version = HisModelController.versionAt(versions, SWCDateTimeUtils.getTodayDateWithoutTime());
                result.put(boid, ((Number) version.getPkValue()).longValue());
            } else if (EntityStore.loadById(entityName, boid) != null) {
                result.put(boid, boid);
            }
        }
        return result;
    }

    /** The given ids whose rows are usable: audited ("C") and enabled ("1") where the entity has those fields, and not discarded. */
    public static Set<Long> getUsableId(String entityName, Collection<Long> ids) {
        Set<Long> usable = new LinkedHashSet<>();
        List<Long> list = ids(ids);
        if (list.isEmpty()) {
            return usable;
        }
        MainEntityType type = EntityStore.type(entityName);
        for (DynamicObject row : EntityStore.loadByIds(entityName, list)) {
            if (type.getProperty("status") != null && !"C".equals(row.getString("status"))) {
                continue;
            }
            if (type.getProperty("enable") != null && !"1".equals(row.getString("enable"))) {
                continue;
            }
            String dataStatus = type.getProperty(HisModelController.DATASTATUS) == null ? null
                : row.getString(HisModelController.DATASTATUS);
            if (dataStatus != null && dataStatus.trim().startsWith("-")) {
                continue;
            }
            usable.add(((Number) row.getPkValue()).longValue());
        }
        return usable;
    }

    /**
     * Saves time versions: each version (a new bo when its boid is 0) replaces, over its range, the versions of its bo it overlaps;
     * with {@code refreshCurrent} the bo's current row then takes the data of the version in effect.
     */
    public static HisResponse<VersionChangeRespData> saveTimeVersion(DynamicObject[] versions, boolean refreshCurrent,
        Long eventId) {
        return new HisModelController().saveTimeVersion(versions, refreshCurrent, eventId);
    }

    private static List<Long> ids(Collection<Long> values) {
        List<Long> ids = new ArrayList<>();
        if (values != null) {
            for (Long id : values) {
                if (id != null && id != 0L && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }
}
