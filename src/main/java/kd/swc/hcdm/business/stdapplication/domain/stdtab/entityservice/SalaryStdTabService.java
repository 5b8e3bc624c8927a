/*
 * Data access for salary standard tables in hcdm_salarystandard. Full objects are loaded by id,
 * with named entries optionally emptied. Item entries are read and converted to
 * SalaryStdItemEntity. Light version rows limited to VERSION_SELECT are looked up by business
 * object id or by version id. Every method returns an empty map or array for empty input without
 * querying.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.EntityConverter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 薪酬标准表（hcdm_salarystandard）的数据访问服务
 */
public class SalaryStdTabService {

    public static final String ENTITY_SALARYSTANDARD = "hcdm_salarystandard";

    /**
     * Both version queries return only these columns, so callers of those methods can read no
     * other field.
     */
    private static final String VERSION_SELECT = "id,boid,number,name,bsed,bsled,status,enable,datastatus";

    private final SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_SALARYSTANDARD);

    /**
     * 按主键查询完整的标准表对象
     *
     * @param stdIds 标准表（版本）id
     * @return key 为标准表 id
     */
    public Map<Long, DynamicObject> queryStdObj(Set<Long> stdIds) {
        // With no names given, the varargs array is empty and no entry is cleared.
        return queryStdObjWithIgnore(stdIds);
    }

    /**
     * 按主键查询标准表对象，忽略指定的分录（忽略的分录不带数据）
     *
     * @param stdIds          标准表（版本）id
     * @param ignoreEntryName 不需要的分录标识
     * @return key 为标准表 id
     */
    public Map<Long, DynamicObject> queryStdObjWithIgnore(Set<Long> stdIds, String... ignoreEntryName) {
        if (CollectionUtils.isEmpty(stdIds)) {
            return Collections.emptyMap();
        }
        DynamicObject[] stdObjs = serviceHelper.loadDynamicObjectArray(new QFilter[] {new QFilter("id", "in", stdIds)});
        // The result is keyed by id; ids that were not found are simply absent.
        Map<Long, DynamicObject> result = new HashMap<>(stdObjs.length);
        for (DynamicObject stdObj : stdObjs) {
            if (ignoreEntryName != null) {
                for (String entryName : ignoreEntryName) {
                    // Names that are null or not properties of the entity are skipped instead of
                    // failing. Clearing changes only the loaded object, and nothing is saved here.
                    if (entryName != null && stdObj.getDataEntityType().getProperties().get(entryName) != null) {
                        stdObj.getDynamicObjectCollection(entryName).clear();
                    }
                }
            }
            result.put(stdObj.getLong("id"), stdObj);
        }
        return result;
    }

    /**
     * 查询标准表的定调薪项目分录
     *
     * @param stdIds 标准表（版本）id
     * @return key 为标准表 id，value 为项目实体
     */
    public Map<Long, List<SalaryStdItemEntity>> queryStdItemEntry(Set<Long> stdIds) {
        if (CollectionUtils.isEmpty(stdIds)) {
            return Collections.emptyMap();
        }
        DynamicObject[] stdObjs = serviceHelper.query("id,salarystditem", new QFilter[] {new QFilter("id", "in", stdIds)});
        Map<Long, List<SalaryStdItemEntity>> result = new HashMap<>(stdObjs.length);
        for (DynamicObject stdObj : stdObjs) {
            long stdId = stdObj.getLong("id");
            DynamicObjectCollection itemRows = stdObj.getDynamicObjectCollection("salarystditem");
            // The table id is passed along with the item rows so that each converted item can be
            // tied to its table.
            result.put(stdId, EntityConverter.dynamicObjToSalaryStdItemEntity(itemRows, stdId));
        }
        return result;
    }

    /**
     * 根据业务对象 id 查询可用的标准表历史版本，按生效日期升序
     *
     * @param boIds 标准表业务对象 id
     * @return 版本数据（id, boid, bsed, bsled 等）
     */
    public DynamicObject[] queryVersionObjs(Collection<Long> boIds) {
        if (CollectionUtils.isEmpty(boIds)) {
            return new DynamicObject[0];
        }
        // The same usability conditions as scheme version lookup by business object id. Results
        // are sorted by bsed so earlier-effective versions come first.
        QFilter[] filters = new QFilter[] {new QFilter("boid", "in", boIds), BaseDataHisHelper.getHisVerFilter(),
                new QFilter("status", "=", "C"), new QFilter("enable", "=", "1"),
                new QFilter("datastatus", "in", Arrays.asList("0", "1", "2"))};
        return serviceHelper.query(VERSION_SELECT, filters, "bsed asc");
    }

    /**
     * 根据版本 id 查询标准表历史版本
     *
     * @param vids 版本 id
     * @return 版本数据
     */
    public DynamicObject[] queryVersionObjsWithVid(Set<Long> vids) {
        if (CollectionUtils.isEmpty(vids)) {
            return new DynamicObject[0];
        }
        // Lookup by version id applies only the history version filter, with no status checks.
        QFilter[] filters = new QFilter[] {new QFilter("id", "in", vids), BaseDataHisHelper.getHisVerFilter()};
        return serviceHelper.query(VERSION_SELECT, filters, "bsed asc");
    }
}
