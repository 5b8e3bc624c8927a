/*
 * Loads scheme versions from hcdm_stdscm with their entry rows, either by business object id or by
 * version id. Both methods add the history version filter and sort by bsed ascending, and both
 * return an empty array for empty input without querying.
 */
package kd.swc.hcdm.business.stdapplication.domain.stdscm.entityservice;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 标准定薪方案（hcdm_stdscm）的数据访问服务
 */
public class SalaryStdScmService {

    public static final String ENTITY_STDSCM = "hcdm_stdscm";

    private final SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(ENTITY_STDSCM);

    /**
     * 根据业务对象 id 查询可用（已审核、启用、未废弃）的方案历史版本，带分录，按生效日期升序
     *
     * @param boIds 方案业务对象 id
     * @return 版本数据
     */
    public DynamicObject[] queryUsableVersionObjsWithBoId(Collection<Long> boIds) {
        if (CollectionUtils.isEmpty(boIds)) {
            return new DynamicObject[0];
        }
        // A business object id matches all of its versions. The status, enable and datastatus
        // conditions narrow this to the versions the method comment calls usable.
        QFilter[] filters = new QFilter[] {new QFilter("boid", "in", boIds), BaseDataHisHelper.getHisVerFilter(),
                new QFilter("status", "=", "C"), new QFilter("enable", "=", "1"),
                new QFilter("datastatus", "in", Arrays.asList("0", "1", "2"))};
        // loadDynamicObjectArray returns whole objects, including entries, rather than a selected
        // column list.
        return serviceHelper.loadDynamicObjectArray(filters, "bsed asc");
    }

    /**
     * 根据版本 id 查询方案历史版本，带分录
     *
     * @param vids 版本 id
     * @return 版本数据
     */
    public DynamicObject[] queryVersionObjsWithVid(Collection<Long> vids) {
        if (CollectionUtils.isEmpty(vids)) {
            return new DynamicObject[0];
        }
        // Lookup by version id applies no status, enable or datastatus conditions, so any version
        // with a listed id is returned.
        QFilter[] filters = new QFilter[] {new QFilter("id", "in", vids), BaseDataHisHelper.getHisVerFilter()};
        return serviceHelper.loadDynamicObjectArray(filters, "bsed asc");
    }
}
