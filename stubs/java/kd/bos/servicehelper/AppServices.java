// Stand-in internal: the services of other applications that DispatchServiceHelper routes to, each computing its
// answer from that application's entities in the store:
// hrpi IHRPIPersonService (persons' users, primary employment), haos IHAOSBatchAdminOrgInfoQueryService (admin org
// versions), hrcs IHRCSStrategyService (HR business unit of admin orgs), hspp IHSPPService (payslip passwords) and
// hbss IHBSSSafeUrlService (short links); hsas IBizDataService is in BizDataServices.
package kd.bos.servicehelper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;

final class AppServices {
    /** How long a short link stays valid. */
    static final long SAFE_URL_VALID_MILLIS = 7L * 24 * 3600 * 1000;

    private AppServices() {
    }

    static void registerAll() {
        DispatchServiceHelper.register("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo",
            args -> getUserIdByPersonInfo(args[0]));
        DispatchServiceHelper.register("hrpi", "IHRPIPersonService", "getPrimaryEmpposorgrel",
            args -> getPrimaryEmpposorgrel(((Number) args[0]).longValue()));
        DispatchServiceHelper.register("haos", "IHAOSBatchAdminOrgInfoQueryService", "adminOrgInfoQuery",
            args -> adminOrgInfoQuery((Collection<?>) args[0], (Date) args[1]));
        DispatchServiceHelper.register("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType",
            args -> getHrBuByBusinessType((Map<?, ?>) args[0], ((Number) args[1]).longValue()));
        DispatchServiceHelper.register("hspp", "IHSPPService", "authenticatePwdByPersonId",
            args -> authenticatePwdByPersonId(((Number) args[0]).longValue(), (String) args[1]));
        DispatchServiceHelper.register("hbss", "IHBSSSafeUrlService", "longToShortByConfig",
            args -> longToShortByConfig((String) args[0], (String) args[1], (String) args[2]));
        BizDataServices.registerAll();
    }

    /** {"success": true, "data": {personId: {"person": personId, "user": userId}}} for persons bound to a user. */
    static Map<String, Object> getUserIdByPersonInfo(Object idMaps) {
        Map<Long, Map<String, Long>> data = new LinkedHashMap<>();
        Object ids = ((Map<?, ?>) idMaps).get("person");
        if (ids instanceof Collection && !((Collection<?>) ids).isEmpty()) {
            for (DynamicObject person : EntityStore.load("hrpi_person",
                new QFilter[] {new QFilter("id", "in", ids)}, null, -1)) {
                long userId = person.getLong("user");
                if (userId != 0L) {
                    Map<String, Long> row = new HashMap<>();
                    row.put("person", (Long) person.getPkValue());
                    row.put("user", userId);
                    data.put((Long) person.getPkValue(), row);
                }
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }

    /** The person's current primary employment relation as field -> value (references as field_id), or empty. */
    static Map<String, Object> getPrimaryEmpposorgrel(long personId) {
        Date now = new Date();
        for (DynamicObject rel : EntityStore.load("hrpi_empposorgrel", new QFilter[] {
            new QFilter("person", "=", personId), new QFilter("isprimary", "=", "1"),
            new QFilter("iscurrentversion", "=", "1")}, "startdate desc", -1)) {
            Date start = rel.getDate("startdate");
            Date end = rel.getDate("enddate");
            if ((start == null || !start.after(now)) && (end == null || !end.before(now))
                && !"-1".equals(rel.getString("datastatus"))) {
                return flat(rel);
            }
        }
        return new HashMap<>();
    }

    /** For each admin org id (its boid), the version valid on the date as field -> value (references as ids), by id text. */
    static Map<String, Map<String, Object>> adminOrgInfoQuery(Collection<?> orgIds, Date date) {
        Map<String, Map<String, Object>> result = new LinkedHashMap<>();
        Date day = date == null ? new Date() : date;
        for (Object orgId : orgIds) {
            if (orgId == null) {
                continue;
            }
            long id = ((Number) orgId).longValue();
            QFilter sameOrg = new QFilter("boid", "=", id).or(new QFilter("id", "=", id));
            DynamicObject found = null;
            for (DynamicObject version : EntityStore.load("haos_adminorghr", new QFilter[] {sameOrg}, "bsed desc", -1)) {
                Date bsed = version.getDate("bsed");
                Date bsled = version.getDate("bsled");
                if ((bsed == null || !bsed.after(day)) && (bsled == null || !bsled.before(day))) {
                    found = version;
                    break;
                }
            }
            if (found != null) {
                Map<String, Object> info = new HashMap<>();
                for (IDataEntityProperty p : found.getDataEntityType().getProperties()) {
                    Object v = found.get(p);
                    info.put(p.getName(), v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                result.put(String.valueOf(id), info);
            }
        }
        return result;
    }

    /**
     * The HR business unit of each admin org for its business types: the strategy of the org or, failing that, of
     * its nearest parent org that has one. Gives [{"adminOrgId": org, "hrBuId": bu}] for the orgs found.
     */
    static List<Map<String, Long>> getHrBuByBusinessType(Map<?, ?> orgToBusinessTypes, long strategyType) {
        List<Map<String, Long>> result = new ArrayList<>();
        for (Map.Entry<?, ?> entry : orgToBusinessTypes.entrySet()) {
            long adminOrgId = ((Number) entry.getKey()).longValue();
            Collection<?> types = (Collection<?>) entry.getValue();
            Set<Long> seen = new HashSet<>();
            long orgId = adminOrgId;
            while (orgId != 0L && seen.add(orgId)) {
                List<DynamicObject> strategies = EntityStore.load("hrcs_orgstrategy", new QFilter[] {
                    new QFilter("adminorg", "=", orgId), new QFilter("businesstype", "in", types),
                    new QFilter("strategytype", "=", strategyType)}, null, 1);
                if (!strategies.isEmpty()) {
                    Map<String, Long> row = new HashMap<>();
                    row.put("adminOrgId", adminOrgId);
                    row.put("hrBuId", strategies.get(0).getLong("hrbu"));
                    result.add(row);
                    break;
                }
                DynamicObject org = EntityStore.loadById("haos_adminorghr", orgId);
                orgId = org == null ? 0L : org.getLong("parentorg");
            }
        }
        return result;
    }

    /** {"isExist": whether the person has a payslip password, "authenticate": whether the password is it}. */
    static Map<String, Object> authenticatePwdByPersonId(long personId, String password) {
        List<DynamicObject> rows = EntityStore.load("hspp_payslippwd",
            new QFilter[] {new QFilter("person", "=", personId)}, null, 1);
        Map<String, Object> result = new HashMap<>();
        result.put("isExist", !rows.isEmpty());
        result.put("authenticate", !rows.isEmpty() && password != null
            && sha256(password).equalsIgnoreCase(rows.get(0).getString("password").trim()));
        return result;
    }

    /** Stores a short link for the long URL, valid for a week, and answers it. */
    static SafeUrlDTO longToShortByConfig(String longUrl, String configNumber, String entityNumber) {
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Date expiry = new Date(System.currentTimeMillis() + SAFE_URL_VALID_MILLIS);
        DynamicObject link = new DynamicObject(EntityStore.type("hbss_safeurl"));
        link.set("code", code);
        link.set("longurl", longUrl);
        link.set("config", configNumber);
        link.set("entitynumber", entityNumber);
        link.set("expirytime", expiry);
        EntityStore.save(new DynamicObject[] {link});
        SafeUrlDTO dto = new SafeUrlDTO();
        dto.setLongUrl(longUrl);
        dto.setSafeUrl(UrlService.getDomainContextUrl() + "/s/" + code);
        dto.setExpiryTime(expiry);
        return dto;
    }

    /** A payslip password is stored as the hex SHA-256 of its text. */
    static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> flat(DynamicObject row) {
        Map<String, Object> map = new HashMap<>();
        for (IDataEntityProperty p : row.getDataEntityType().getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                continue;
            }
            Object v = row.get(p);
            if (p instanceof DynamicComplexProperty) {
                map.put(p.getName() + "_id", v == null ? 0L : ((DynamicObject) v).getPkValue());
            } else {
                map.put(p.getName(), v);
            }
        }
        return map;
    }
}
