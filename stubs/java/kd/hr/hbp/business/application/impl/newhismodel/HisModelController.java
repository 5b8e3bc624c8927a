// Stand-in for the platform's kd.hr.hbp.business.application.impl.newhismodel.HisModelController: the HR history model (time versions of business objects) over the stand-in store.
package kd.hr.hbp.business.application.impl.newhismodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.application.newhismodel.IHisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.domain.model.newhismodel.enable.HisEnableParamBo;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * The HR history model over the stand-in store. A business object (bo) of a history entity is one current row (id =
 * boid, iscurrentversion = true) and its time versions (iscurrentversion = false, same boid) with ranges [bsed, bsled]
 * that do not overlap. A version's datastatus follows its range: "0" ended before today, "1" covers today, "2" starts
 * after today; "-1" marks a version a later change discarded. The current row holds the data of the version in effect
 * (sourcevid names it). A save given an event id records the versions it saved for the event: one event relation row per
 * business object (hcdm_busieventrel) and one relation version row per saved version (hcdm_eventrelhis).
 */
public class HisModelController implements IHisModelController {
    private static final Log LOGGER = LogFactory.getLog(HisModelController.class);

    public static final String BOID = "boid";
    public static final String CURRENT = "iscurrentversion";
    public static final String BSED = "bsed";
    public static final String BSLED = "bsled";
    public static final String DATASTATUS = "datastatus";
    public static final String ENABLE = "enable";
    public static final String SOURCEVID = "sourcevid";
    public static final String DISCARDED = "-1";
    public static final String EVENT_REL = "hcdm_busieventrel";
    public static final String EVENT_REL_HIS = "hcdm_eventrelhis";

    @Override
    public HisResponse<VersionChangeRespData> disableOrEnableBo(HisEnableParamBo param) {
        HisBaseBo bo = param.getHisBaseBo();
        if (bo == null || bo.getEntityNumber() == null || bo.getBoIdList() == null || bo.getBoIdList().isEmpty()) {
            return HisResponse.success(new VersionChangeRespData());
        }
        Date effectDate = SWCDateTimeUtils.getDayDate(param.getEffectDate() == null ? new Date() : param.getEffectDate());
        MainEntityType type = EntityStore.type(bo.getEntityNumber());
        List<DynamicObject> changes = new ArrayList<>();
        for (Long boid : bo.getBoIdList()) {
            List<DynamicObject> versions = liveVersions(type, boid);
            if (versions.isEmpty()) {
                DynamicObject current = EntityStore.loadById(type.getName(), boid);
                if (current == null) {
                    continue;
                }
                versions.add(current);
            }
            DynamicObject base = versionAt(versions, effectDate);
            DynamicObject change = new DynamicObject(type);
            copy(base, change, ignoreOnCopy());
            change.set(BOID, boid);
            change.set(BSED, effectDate);
            change.set(BSLED, SWCBaseUtils.getMaxLoseEffectDate());
            if (type.getProperty(ENABLE) != null) {
                change.set(ENABLE, param.isDisabled() ? "0" : "1");
            }
            changes.add(change);
        }
        return saveTimeVersion(changes.toArray(new DynamicObject[0]), true, param.getEventId());
    }

    @Override
    public HisResponse<VersionChangeRespData> saveTimeVersion(DynamicObject[] versions, boolean refreshCurrent, Long eventId) {
        VersionChangeRespData data = new VersionChangeRespData();
        data.setEventId(eventId);
        if (versions == null || versions.length == 0) {
            return HisResponse.success(data);
        }
        List<DynamicObject> changed = new ArrayList<>();
        TXHandle tx = TX.required();
        try {
            Map<Object, List<DynamicObject>> byBo = new LinkedHashMap<>();
            for (DynamicObject version : versions) {
                MainEntityType type = EntityStore.type(version.getDataEntityType().getName());
                checkHistoryEntity(type);
                normalise(version, type);
                byBo.computeIfAbsent(type.getName() + "#" + version.getLong(BOID), k -> new ArrayList<>()).add(version);
            }
            for (List<DynamicObject> boVersions : byBo.values()) {
                changed.addAll(saveBoVersions(boVersions, refreshCurrent));
            }
            List<DynamicObject> saved = new ArrayList<>(Arrays.asList(versions));
            saved.addAll(changed);
            recordEvent(eventId, saved);
        } catch (RuntimeException e) {
            tx.markRollback();
            LOGGER.error("saveTimeVersion failed", e);
            return HisResponse.fail(e.getMessage() == null ? e.toString() : e.getMessage());
        } finally {
            tx.close();
        }
        data.setNewDynamicObjects(versions);
        data.setChangedDynamicObjects(changed.toArray(new DynamicObject[0]));
        return HisResponse.success(data);
    }

    /** Whether the type is a history entity (it declares boid, iscurrentversion, bsed and bsled). */
    public static boolean isHistoryEntity(DynamicObjectType type) {
        return type.getProperty(BOID) != null && type.getProperty(CURRENT) != null && type.getProperty(BSED) != null
            && type.getProperty(BSLED) != null;
    }

    /**
     * Saves business objects of a history entity as the platform's save does: a row that is a bo's current row (its boid is 0
     * or its own id) is stored as the current row (boid = id), and a bo that has no time version yet gets its first one, a copy
     * of the row over the row's range. Other rows (time versions) are stored as they are. With an event id, the saved versions
     * are recorded for the event. Returns the ids.
     */
    public static Object[] saveBos(DynamicObject[] rows, Long eventId) {
        List<DynamicObject> firstVersions = new ArrayList<>();
        List<DynamicObject> versions = new ArrayList<>();
        for (DynamicObject row : rows) {
            if (!isHistoryEntity(row.getDataEntityType())) {
                continue;
            }
            MainEntityType type = EntityStore.type(row.getDataEntityType().getName());
            Object id = row.getPkValue();
            long boid = row.getLong(BOID);
            boolean newId = id == null || ((Number) id).longValue() == 0L;
            if (boid != 0L && (newId || ((Number) id).longValue() != boid)) {
                versions.add(row);
                continue;
            }
            if (newId) {
                row.set(type.getPrimaryKey(), DB.genLongId(type.getAlias()));
            }
            row.set(BOID, row.getPkValue());
            row.set(CURRENT, Boolean.TRUE);
            firstVersions.add(row);
        }
        Object[] ids;
        TXHandle tx = TX.required();
        try {
            ids = EntityStore.save(rows);
            for (DynamicObject row : firstVersions) {
                MainEntityType type = EntityStore.type(row.getDataEntityType().getName());
                DynamicObject current = ensureFirstVersion(type, row.getLong(BOID), versions);
                if (current != null && type.getProperty(DATASTATUS) != null) {
                    row.set(DATASTATUS, current.get(DATASTATUS));
                }
                if (current != null && type.getProperty(SOURCEVID) != null) {
                    row.set(SOURCEVID, current.get(SOURCEVID));
                }
            }
            recordEvent(eventId, versions);
        } catch (RuntimeException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.close();
        }
        return ids;
    }

    private static void checkHistoryEntity(MainEntityType type) {
        for (String name : new String[] {BOID, CURRENT, BSED, BSLED}) {
            if (type.getProperty(name) == null) {
                throw new IllegalArgumentException("Entity " + type.getName() + " is not a history entity: no " + name);
            }
        }
    }

    /** Fills in the bo id (a new bo gets a new id), the open range ends, the version flag and the version id. */
    private static void normalise(DynamicObject version, MainEntityType type) {
        if (version.getLong(BOID) == 0L) {
            version.set(BOID, DB.genLongId(type.getAlias()));
        }
        Date bsed = version.getDate(BSED) == null ? SWCBaseUtils.getMinEffectDate() : version.getDate(BSED);
        Date bsled = version.getDate(BSLED) == null ? SWCBaseUtils.getMaxLoseEffectDate() : version.getDate(BSLED);
        if (SWCDateTimeUtils.dayAfter(bsed, bsled)) {
            throw new IllegalArgumentException("Version of bo " + version.getLong(BOID) + " starts ("
                + SWCDateTimeUtils.formatDate(bsed) + ") after it ends (" + SWCDateTimeUtils.formatDate(bsled) + ").");
        }
        version.set(BSED, SWCDateTimeUtils.getDayDate(bsed));
        version.set(BSLED, SWCDateTimeUtils.getDayDate(bsled));
        version.set(CURRENT, Boolean.FALSE);
        Object id = version.getPkValue();
        if (id == null || ((Number) id).longValue() == 0L || ((Number) id).longValue() == version.getLong(BOID)) {
            version.set(type.getPrimaryKey(), DB.genLongId(type.getAlias()));
        }
    }

    /** Saves the new versions of one bo, cutting the versions they overlap; returns the cut or discarded versions. */
    private static List<DynamicObject> saveBoVersions(List<DynamicObject> newVersions, boolean refreshCurrent) {
        MainEntityType type = EntityStore.type(newVersions.get(0).getDataEntityType().getName());
        long boid = newVersions.get(0).getLong(BOID);
        List<DynamicObject> live = liveVersions(type, boid);
        DynamicObject current = EntityStore.loadById(type.getName(), boid);
        if (live.isEmpty() && current != null) {
            live.add(firstVersionOf(type, current));
        }
        List<DynamicObject> sorted = new ArrayList<>(newVersions);
        sorted.sort(Comparator.comparing(v -> v.getDate(BSED)));
        Set<DynamicObject> touched = Collections.newSetFromMap(new java.util.IdentityHashMap<>());
        List<DynamicObject> discarded = new ArrayList<>();
        for (DynamicObject version : sorted) {
            Object vid = version.getPkValue();
            Date bsed = version.getDate(BSED);
            Date bsled = version.getDate(BSLED);
            List<DynamicObject> next = new ArrayList<>();
            for (DynamicObject old : live) {
                if (vid.equals(old.getPkValue())) {
                    continue;
                }
                Date oldBsed = old.getDate(BSED);
                Date oldBsled = old.getDate(BSLED);
                if (!SWCDateTimeUtils.isDateRangeOverlap(bsed, bsled, oldBsed, oldBsled)) {
                    next.add(old);
                    continue;
                }
                touched.add(old);
                boolean keepsHead = SWCDateTimeUtils.dayBefore(oldBsed, bsed);
                boolean keepsTail = SWCDateTimeUtils.dayAfter(oldBsled, bsled);
                if (keepsHead) {
                    old.set(BSLED, SWCDateTimeUtils.addDay(bsed, -1L));
                    next.add(old);
                }
                if (keepsTail) {
                    DynamicObject tail = old;
                    if (keepsHead) {
                        tail = new DynamicObject(type);
                        copy(old, tail, ignoreOnCopy());
                        tail.set(BOID, boid);
                        tail.set(CURRENT, Boolean.FALSE);
                        tail.set(type.getPrimaryKey(), DB.genLongId(type.getAlias()));
                        touched.add(tail);
                    }
                    tail.set(BSED, SWCDateTimeUtils.addDay(bsled, 1L));
                    tail.set(BSLED, oldBsled);
                    next.add(tail);
                }
                if (!keepsHead && !keepsTail) {
                    if (type.getProperty(DATASTATUS) != null) {
                        old.set(DATASTATUS, DISCARDED);
                    }
                    discarded.add(old);
                }
            }
            next.add(version);
            live = next;
        }
        live.sort(Comparator.comparing(v -> v.getDate(BSED)));
        Date today = SWCDateTimeUtils.getTodayDateWithoutTime();
        if (type.getProperty(DATASTATUS) != null) {
            for (DynamicObject version : live) {
                version.set(DATASTATUS, statusOn(version, today));
            }
        }
        List<DynamicObject> toSave = new ArrayList<>(live);
        toSave.addAll(discarded);
        EntityStore.save(toSave.toArray(new DynamicObject[0]));
        if (refreshCurrent && !live.isEmpty()) {
            refreshCurrent(type, boid, current, versionAt(live, today));
        }
        List<DynamicObject> changed = new ArrayList<>(touched);
        changed.addAll(discarded);
        return changed;
    }

    /** The implied version of a bo that has none: a copy of its current row over the row's range. */
    private static DynamicObject firstVersionOf(MainEntityType type, DynamicObject current) {
        DynamicObject first = new DynamicObject(type);
        copy(current, first, ignoreOnCopy());
        first.set(BOID, current.getPkValue());
        first.set(CURRENT, Boolean.FALSE);
        first.set(BSED, SWCDateTimeUtils.getDayDate(
            current.getDate(BSED) == null ? SWCBaseUtils.getMinEffectDate() : current.getDate(BSED)));
        first.set(BSLED, SWCDateTimeUtils.getDayDate(
            current.getDate(BSLED) == null ? SWCBaseUtils.getMaxLoseEffectDate() : current.getDate(BSLED)));
        first.set(type.getPrimaryKey(), DB.genLongId(type.getAlias()));
        return first;
    }

    /**
     * Gives a bo without time versions its first one (added to {@code created}) and brings its current row in line; returns the
     * current row.
     */
    private static DynamicObject ensureFirstVersion(MainEntityType type, long boid, List<DynamicObject> created) {
        DynamicObject current = EntityStore.loadById(type.getName(), boid);
        if (current == null || !liveVersions(type, boid).isEmpty()) {
            return current;
        }
        DynamicObject first = firstVersionOf(type, current);
        if (type.getProperty(DATASTATUS) != null) {
            first.set(DATASTATUS, statusOn(first, SWCDateTimeUtils.getTodayDateWithoutTime()));
        }
        EntityStore.save(new DynamicObject[] {first});
        created.add(first);
        refreshCurrent(type, boid, current, first);
        return current;
    }

    /** Records saved versions for the event (none without one): the relation of each bo and each version, once. */
    private static void recordEvent(Long eventId, List<DynamicObject> versions) {
        if (eventId == null || eventId == 0L) {
            return;
        }
        for (DynamicObject version : versions) {
            String entity = version.getDataEntityType().getName();
            QFilter filter = new QFilter("event", "=", eventId);
            filter.and(new QFilter("sourceentity", "=", entity));
            filter.and(new QFilter(BOID, "=", version.getLong(BOID)));
            List<DynamicObject> found = EntityStore.load(EVENT_REL, new QFilter[] {filter}, null, 1);
            DynamicObject rel = found.isEmpty() ? new DynamicObject(EntityStore.type(EVENT_REL)) : found.get(0);
            if (found.isEmpty()) {
                rel.set("event", eventId);
                rel.set("sourceentity", entity);
                rel.set(BOID, version.getLong(BOID));
                EntityStore.save(new DynamicObject[] {rel});
            }
            QFilter hisFilter = new QFilter("busievent", "=", rel.getPkValue());
            hisFilter.and(new QFilter("vid", "=", version.getPkValue()));
            if (!EntityStore.load(EVENT_REL_HIS, new QFilter[] {hisFilter}, null, 1).isEmpty()) {
                continue;
            }
            DynamicObject his = new DynamicObject(EntityStore.type(EVENT_REL_HIS));
            his.set("busievent", rel.getPkValue());
            his.set("vid", version.getPkValue());
            EntityStore.save(new DynamicObject[] {his});
        }
    }

    private static String statusOn(DynamicObject version, Date day) {
        if (SWCDateTimeUtils.dayBefore(version.getDate(BSLED), day)) {
            return "0";
        }
        if (SWCDateTimeUtils.dayAfter(version.getDate(BSED), day)) {
            return "2";
        }
        return "1";
    }

    /** Writes the data of the version in effect into the bo's current row (made when missing). */
    private static void refreshCurrent(MainEntityType type, long boid, DynamicObject current, DynamicObject source) {
        DynamicObject row = current == null ? new DynamicObject(type) : current;
        copy(source, row, ignoreOnCopy());
        row.set(type.getPrimaryKey(), boid);
        row.set(BOID, boid);
        row.set(CURRENT, Boolean.TRUE);
        if (type.getProperty(SOURCEVID) != null) {
            row.set(SOURCEVID, source.getPkValue());
        }
        EntityStore.save(new DynamicObject[] {row});
    }

    /** The versions of a bo that are not discarded or deleted, by start date. */
    public static List<DynamicObject> liveVersions(MainEntityType type, long boid) {
        QFilter filter = new QFilter(BOID, "=", boid);
        filter.and(new QFilter(CURRENT, "=", Boolean.FALSE));
        List<DynamicObject> versions = new ArrayList<>();
        for (DynamicObject version : EntityStore.load(type.getName(), new QFilter[] {filter}, BSED, -1)) {
            if (version.getPkValue() != null && ((Number) version.getPkValue()).longValue() == boid) {
                continue;
            }
            String status = type.getProperty(DATASTATUS) == null ? null : version.getString(DATASTATUS);
            if (status == null || !status.trim().startsWith("-")) {
                versions.add(version);
            }
        }
        return versions;
    }

    /**
     * The version in effect on the day; else the latest one started before it; else the earliest one. The versions are sorted by
     * start date.
     */
    public static DynamicObject versionAt(List<DynamicObject> versions, Date day) {
        DynamicObject before = null;
        for (DynamicObject version : versions) {
            if (SWCDateTimeUtils.isCover(day, version.getDate(BSED), version.getDate(BSLED))) {
                return version;
            }
            if (!SWCDateTimeUtils.dayAfter(version.getDate(BSED), day)) {
                before = version;
            }
        }
        return before != null ? before : versions.get(0);
    }

    private static Set<String> ignoreOnCopy() {
        Set<String> ignore = new HashSet<>();
        ignore.add(CURRENT);
        ignore.add(SOURCEVID);
        return ignore;
    }

    /**
     * Copies the values of the properties both types declare, except the ignored ones and the primary key; entry rows are copied
     * as new rows.
     */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignore) {
        DynamicObjectType sourceType = source.getDataEntityType();
        DynamicObjectType targetType = target.getDataEntityType();
        for (IDataEntityProperty property : targetType.getProperties()) {
            String name = property.getName();
            if (ignore != null && ignore.contains(name) || property == targetType.getPrimaryKey()) {
                continue;
            }
            IDataEntityProperty from = sourceType.getProperty(name);
            if (from == null || from == sourceType.getPrimaryKey()) {
                continue;
            }
            if (property instanceof DynamicCollectionProperty) {
                if (!(from instanceof DynamicCollectionProperty)) {
                    continue;
                }
                DynamicObjectCollection targetRows = target.getDynamicObjectCollection(property);
                targetRows.clear();
                DynamicObjectType itemType = ((DynamicCollectionProperty) property).getItemType();
                for (DynamicObject sourceRow : source.getDynamicObjectCollection(from)) {
                    DynamicObject targetRow = new DynamicObject(itemType);
                    copy(sourceRow, targetRow, null);
                    targetRows.add(targetRow);
                }
            } else if (!(from instanceof DynamicCollectionProperty)) {
                target.set(property, source.get(from));
            }
        }
    }
}
