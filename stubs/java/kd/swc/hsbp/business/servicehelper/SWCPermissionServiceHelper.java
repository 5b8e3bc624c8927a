// Stand-in for the platform's kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper: permission answers computed from the grants in the store.
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * The salary cloud's permission answers, computed from the grants kept in the store as hsbp_userperm rows (user, app,
 * entity, permission item, kind, property, value). A user without any grant row is unrestricted (a super user: all
 * orgs, all data). A user with grant rows for an app and entity sees only what they grant, by kind: "org"
 * organisations, "country" countries, "stdscm" salary standard schemes, "empgroup" employee groups (of an app, entity
 * blank), "datarule" allowed values of a property of the entity, "bdprop" allowed base data of a property. Rows with a
 * blank permission item grant for every item. Base data is visible to an organisation when its use (or creating)
 * organisation is that organisation or is not set.
 */
public final class SWCPermissionServiceHelper {
    public static final String ENTITY = "hsbp_userperm";

    private SWCPermissionServiceHelper() {
    }

    private static long currentUser() {
        RequestContext context = RequestContext.get();
        return context == null ? 0L : context.getCurrUserId();
    }

    /** The user's grant rows, optionally narrowed to an app, an entity and a kind. */
    private static List<DynamicObject> grants(long userId, String appId, String entity, String kind) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(new QFilter("userid", "=", userId));
        if (appId != null) {
            filters.add(new QFilter("appid", "=", appId));
        }
        if (entity != null) {
            filters.add(new QFilter("entitynum", "=", entity));
        }
        if (kind != null) {
            filters.add(new QFilter("kind", "=", kind));
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(ENTITY).query("", filters.toArray(new QFilter[0]), "id")) {
            rows.add(row);
        }
        return rows;
    }

    private static boolean forItem(DynamicObject row, String permItem) {
        String item = row.getString("permitem");
        return permItem == null || item == null || item.trim().isEmpty() || permItem.equals(item.trim());
    }

    /** The granted values of a kind for an item, or null when the user has no grant of that kind (unrestricted). */
    private static Set<Long> granted(long userId, String appId, String entity, String permItem, String kind) {
        List<DynamicObject> rows = grants(userId, appId, entity, kind);
        if (rows.isEmpty()) {
            return null;
        }
        Set<Long> values = new LinkedHashSet<>();
        for (DynamicObject row : rows) {
            if (forItem(row, permItem)) {
                values.add(row.getLong("value"));
            }
        }
        return values;
    }

    /** Whether the current user has no grant rows at all, and so may do everything. */
    public static boolean isSuperUser() {
        return grants(currentUser(), null, null, null).isEmpty();
    }

    /** Whether the current user has the permission item on the entity: unrestricted, or some grant for the item. */
    public static boolean hasPerm(String appId, String entity, String permItem) {
        List<DynamicObject> rows = grants(currentUser(), appId, entity, null);
        if (rows.isEmpty()) {
            return true;
        }
        for (DynamicObject row : rows) {
            if (forItem(row, permItem)) {
                return true;
            }
        }
        return false;
    }

    /** The organisations in which the current user has the permission item on the entity. */
    public static HasPermOrgResult getPermOrgs(String appId, String entity, String permItem) {
        Set<Long> orgs = granted(currentUser(), appId, entity, permItem, "org");
        return orgs == null ? new HasPermOrgResult(true, new ArrayList<>()) : new HasPermOrgResult(false, new ArrayList<>(orgs));
    }

    /** The same for a view type of the organisation tree (all views share the grants here). */
    public static HasPermOrgResult getPermOrgs(String viewType, String appId, String entity, String permItem) {
        return getPermOrgs(appId, entity, permItem);
    }

    /** The organisations in which the current user has any permission on the entity. */
    public static HasPermOrgResult getPermOrgs(String appId, String entity) {
        return getPermOrgs(appId, entity, null);
    }

    /** The administrative organisations the current user is authorised for through the entity's organisation field. */
    public static AuthorizedOrgResult getAuthorizedAdminOrgs(String appId, String entity, String permItem, String orgField) {
        Set<Long> orgs = granted(currentUser(), appId, entity, permItem, "org");
        return orgs == null ? new AuthorizedOrgResult(true, new ArrayList<>())
            : new AuthorizedOrgResult(false, new ArrayList<>(orgs));
    }

    /** The administrative organisations allowed for the organisation field, or null when all are. */
    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entity, String permItem, String orgField) {
        return granted(currentUser(), appId, entity, permItem, "org");
    }

    /** The countries allowed, or null when all are. */
    public static Set<Long> getCountrySetByPermItem(String appId, String entity, String permItem) {
        return granted(currentUser(), appId, entity, permItem, "country");
    }

    /** The salary standard schemes allowed, or null when all are. */
    public static Set<Long> getStdScmSetByPermItem(String appId, String entity, String permItem) {
        return granted(currentUser(), appId, entity, permItem, "stdscm");
    }

    /** The employee groups the current user may use in the app; empty when not restricted. */
    public static List<Long> getEmpgroupByAppNumber(String appNumber) {
        Set<Long> groups = granted(currentUser(), appNumber, null, null, "empgroup");
        return groups == null ? new ArrayList<>() : new ArrayList<>(groups);
    }

    /** The data-rule filters of the entity for the current user: one "property in (allowed values)" per property; empty when none. */
    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId, String entity, String permItem) {
        Map<String, Set<Long>> byProp = new LinkedHashMap<>();
        for (DynamicObject row : grants(currentUser(), appId, entity, "datarule")) {
            if (forItem(row, permItem) && row.getString("prop") != null && !row.getString("prop").trim().isEmpty()) {
                byProp.computeIfAbsent(row.getString("prop").trim(), k -> new LinkedHashSet<>()).add(row.getLong("value"));
            }
        }
        List<QFilter> filters = new ArrayList<>();
        for (Map.Entry<String, Set<Long>> e : byProp.entrySet()) {
            filters.add(new QFilter(e.getKey(), "in", new ArrayList<>(e.getValue())));
        }
        return filters;
    }

    /** The filter on the base data a property of the entity may take for the user ("id in allowed"), or null when any. */
    public static QFilter getDataRuleForBdProp(long userId, String appId, String entity, String prop, String permItem) {
        Set<Long> allowed = new LinkedHashSet<>();
        boolean restricted = false;
        for (DynamicObject row : grants(userId, appId, entity, "bdprop")) {
            String rowProp = row.getString("prop");
            if (rowProp != null && prop.equals(rowProp.trim()) && forItem(row, permItem)) {
                restricted = true;
                allowed.add(row.getLong("value"));
            }
        }
        return restricted ? new QFilter("id", "in", new ArrayList<>(allowed)) : null;
    }

    /** The same for the current user and any permission item. */
    public static QFilter getDataRuleForBdProp(String appId, String entity, String prop) {
        return getDataRuleForBdProp(currentUser(), appId, entity, prop, null);
    }

    /** The filter of the base data of the entity visible to the organisation, or null when the entity has no organisation. */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        List<Long> orgs = new ArrayList<>();
        orgs.add(orgId);
        return getBaseDataFilter(entity, orgs, false);
    }

    /**
     * The filter of the base data of the entity visible to any of the organisations (their own and their superiors'), or
     * null when the entity has no organisation.
     */
    public static QFilter getBaseDataFilter(String entity, Collection<Long> orgIds, boolean includeShared) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        String orgProp = type.getProperty("useorg") != null ? "useorg" : type.getProperty("createorg") != null ? "createorg" : null;
        if (orgProp == null) {
            return null;
        }
        // an organisation sees its own base data and what its superior organisations share down
        List<Long> visible = new ArrayList<>(orgIds);
        for (Long orgId : orgIds) {
            visible.addAll(kd.bos.org.api.StoreOrgService.superiors(orgId));
        }
        QFilter filter = new QFilter(orgProp + ".id", "in", visible);
        filter.or(new QFilter(orgProp, "is null", null));
        return filter;
    }
}
