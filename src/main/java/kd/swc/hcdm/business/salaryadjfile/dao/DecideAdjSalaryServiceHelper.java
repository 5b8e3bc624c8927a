/*
 * Looks up existing effective salary-adjustment records for data-initialization checks, either by
 * the four dimensions (employee number, org, country, standard scheme number) or by
 * salary-adjustment file id. The dimension lookup first finds matching related-person rows and
 * builds a concatenated key for each related-person id. It then fetches records by those ids and
 * groups them under their key. Both public lookups go through queryValidRecords, which appends the
 * same validity conditions to the caller's filter and never returns null.
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪记录的查询（数据初始化校验用）
 */
public class DecideAdjSalaryServiceHelper {

    private static final String ENTITY_RECORD = "hcdm_salaryadjrecord";

    private static final String ENTITY_RELPERSON = "hcdm_decadjrelperson";

    /**
     * relpersonid must stay in this list, because the dimension lookup uses it to map each record
     * back to its key.
     */
    private static final String RECORD_PROPS =
            "id,relpersonid,datasource,bsed,bsled,standarditem.id,salaryadjfile.id,salaryadjfile.number";

    private DecideAdjSalaryServiceHelper() {
    }

    /**
     * 按 工号、薪酬管理组织、薪酬管理属地、薪酬体系编码 查询已有的有效定调薪记录。
     * 返回的键为 工号 + 组织id + 属地id + 薪酬体系编码 直接拼接。
     */
    public static Map<String, List<DynamicObject>> queryInitInfoByDimensionNumber(Set<String> empNumbers,
            Set<Long> orgIds, Set<Long> countryIds, Set<String> stdScmNumbers) {
        Map<String, List<DynamicObject>> result = new HashMap<>(16);
        // All four sets must be non-empty; otherwise an empty map is returned and no query runs.
        if (isEmpty(empNumbers) || isEmpty(orgIds) || isEmpty(countryIds) || isEmpty(stdScmNumbers)) {
            return result;
        }
        QFilter relPersonFilter = new QFilter("empnumber", "in", empNumbers);
        relPersonFilter.and("org.id", "in", orgIds);
        relPersonFilter.and("country.id", "in", countryIds);
        relPersonFilter.and("stdscm.number", "in", stdScmNumbers);
        DynamicObject[] relPersons = new SWCDataServiceHelper(ENTITY_RELPERSON)
                .query("id,empnumber,org.id,country.id,stdscm.number", new QFilter[]{relPersonFilter});
        if (relPersons == null || relPersons.length == 0) {
            return result;
        }
        Map<Long, String> relPersonKeyMap = new HashMap<>(relPersons.length);
        for (DynamicObject relPerson : relPersons) {
            // The parts are joined with no separator, e.g. "E001", org 100, country 7 and "S01"
            // give "E0011007S01". Callers must build their lookup keys the same way.
            String key = new StringBuilder()
                    .append(relPerson.getString("empnumber"))
                    .append(relPerson.getLong("org.id"))
                    .append(relPerson.getLong("country.id"))
                    .append(relPerson.getString("stdscm.number"))
                    .toString();
            relPersonKeyMap.put(relPerson.getLong("id"), key);
        }
        DynamicObject[] records = queryValidRecords(new QFilter("relpersonid", "in", relPersonKeyMap.keySet()));
        for (DynamicObject record : records) {
            // Records whose relpersonid is not in the map get no key and are skipped.
            String key = relPersonKeyMap.get(record.getLong("relpersonid"));
            if (key != null) {
                // Several records can share one key, so each key holds a list.
                result.computeIfAbsent(key, k -> new ArrayList<>(10)).add(record);
            }
        }
        return result;
    }

    /**
     * 查询定调薪档案下已有的有效定调薪记录
     */
    public static DynamicObject[] queryInitInfoBySalaryAdjFile(Set<Long> fileIds) {
        if (isEmpty(fileIds)) {
            return new DynamicObject[0];
        }
        return queryValidRecords(new QFilter("salaryadjfile.id", "in", fileIds));
    }

    /**
     * 有效记录：历史版本、已审核、启用、数据状态有效、非初始化中
     */
    private static DynamicObject[] queryValidRecords(QFilter filter) {
        // These conditions are added to the filter object that was passed in, so the caller's
        // QFilter is changed. Only non-current (history) versions that are audited, enabled, in
        // data status 0, 1 or 2, and with initstatus "2" or a single space match.
        filter.and("iscurrentversion", "=", Boolean.FALSE);
        filter.and("status", "=", "C");
        filter.and("enable", "=", "1");
        filter.and("datastatus", "in", new String[]{"0", "1", "2"});
        filter.and("initstatus", "in", new String[]{"2", " "});
        DynamicObject[] records = new SWCDataServiceHelper(ENTITY_RECORD).query(RECORD_PROPS, new QFilter[]{filter});
        // A null query result becomes an empty array, so callers can loop without a null check.
        return records == null ? new DynamicObject[0] : records;
    }

    private static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
