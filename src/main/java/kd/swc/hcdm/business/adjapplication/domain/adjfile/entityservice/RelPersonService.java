/*
 * Persists and reads the person snapshot rows linked to salary records, all through one
 * SWCDataServiceHelper bound to the entity number. Callers reserve ids with genRelPersonPkId, save
 * the built objects, and later read them back by primary key with the fields they choose.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 定调薪记录关联人员信息（hcdm_decadjrelperson）实体服务：保存定调薪时的人员任职快照。
 */
@HrDomainEntity
public class RelPersonService {

    private static final String ENTITY_NUMBER = "hcdm_decadjrelperson";

    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    public void save(List<DynamicObject> saveList) {
        if (CollectionUtils.isEmpty(saveList)) {
            return;
        }
        helper.save(saveList.toArray(new DynamicObject[0]));
    }

    public long[] genRelPersonPkId(int size) {
        // A size of zero or below returns an empty array without calling the id generator, so size
        // 0 gives long[0].
        if (size <= 0) {
            return new long[0];
        }
        return DB.genLongIds(ENTITY_NUMBER, size);
    }

    /**
     * @param selectProperties 查询字段
     * @param pkIds 主键
     * @return 关联人员信息，没有主键时返回空数组
     */
    public DynamicObject[] queryRelPersonDyObjs(String selectProperties, Collection<Long> pkIds) {
        // A null or empty key collection returns an empty array instead of running an in query
        // with no values.
        if (CollectionUtils.isEmpty(pkIds)) {
            return new DynamicObject[0];
        }
        return helper.query(selectProperties, new QFilter[]{new QFilter("id", "in", pkIds)});
    }
}
