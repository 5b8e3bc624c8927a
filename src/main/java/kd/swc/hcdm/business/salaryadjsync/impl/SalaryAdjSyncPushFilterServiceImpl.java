/*
 * Supplies sync records to the superclass, either as a ready array or by querying sync records
 * that match a caller filter, keep only those whose adjustment event status is "1", and come back
 * oldest first. Two static helpers support it. One finds which given IDs have no matching row in
 * an entity. The other flattens a single value, a collection or an array into a list and reports
 * the one class its non-null elements share.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.google.common.collect.Sets;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class SalaryAdjSyncPushFilterServiceImpl
        extends SalaryAdjSyncPushSyncRecordServiceImpl {

    public SalaryAdjSyncPushFilterServiceImpl(
            DynamicObject[] syncRecord) {
        super(syncRecord);
    }

    public SalaryAdjSyncPushFilterServiceImpl(QFilter filter) {
        // The query runs before the superclass constructor, so the caller's filter is always
        // combined with the event-status condition.
        super(querySynRecord(filter));
    }

    /**
     * 查询不存在的基础数据
     *
     * @param entityType 单据类型
     * @param prop       字段
     * @param params     ID
     * @return 不存在的ID
     */
    public static Set<Object> notExistBaseData(String entityType, String prop, Collection<Object> params) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityType);
        QFilter filter = new QFilter(prop, QCP.in, params);
        // Only the prop field is loaded, because each returned row is used just to strike its
        // value out of the input set.
        DynamicObject[] array = serviceHelper.queryOriginalArray(prop, new QFilter[]{filter});
        // 输入的ID有序，并且应当去重
        Set<Object> result = Sets.newLinkedHashSet(params);
        if (!ArrayUtils.isEmpty(array)) {
            for (DynamicObject object : array) {
                // Removal relies on equals, so stored values must have the same type as the inputs
                // to be removed; e.g. inputs [5, 7, 5] give {5, 7}, and a row holding 5 leaves
                // {7}.
                result.remove(object.get(prop));
            }
        }
        return result;
    }

    /**
     * Appends every non-null value in params to result and returns the class they share; returns
     * null for null, an empty collection or array, or an all-null one. On a class mismatch it
     * returns null after the earlier elements have already been appended, e.g. [1L, "x"] leaves 1L
     * in result. ["a", null, "b"] appends "a" and "b" and returns String.class. Any other scalar
     * is appended as is and its own class returned.
     */
    protected static Class<?> adapterParams(Object params, List<Object> result) {
        if (params == null) {
            return null;
        } else if (params instanceof String) {
            result.add(params);
            return String.class;
        } else if (params instanceof Long) {
            result.add(params);
            return Long.class;
        } else if (params instanceof Collection) {
            Collection<?> col = (Collection<?>) params;
            if (col.isEmpty()) {
                return null;
            }
            Class<?> res = null;
            for (Object obj : col) {
                if (obj == null) {
                    continue;
                }
                if (res == null) {
                    res = obj.getClass();
                } else if (res != obj.getClass()) {
                    return null;
                }
                result.add(obj);
            }
            return res;
        } else if (params.getClass().isArray()) {
            int length = Array.getLength(params);
            if (length == 0) {
                return null;
            }
            Class<?> res = null;
            for (int index = 0; index < length; index++) {
                // Array.get boxes primitive elements, so an int[] reports Integer.class.
                Object obj = Array.get(params, index);
                if (obj == null) {
                    continue;
                }
                if (res == null) {
                    res = obj.getClass();
                } else if (res != obj.getClass()) {
                    return null;
                }
                result.add(obj);
            }
            return res;
        }
        result.add(params);
        return params.getClass();
    }

    /**
     * 查询同步记录，只保留调薪事件状态为1的记录，按创建时间升序
     */
    protected static DynamicObject[] querySynRecord(QFilter filter) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        QFilter eventStatusFilter = new QFilter("salaryadjevent.eventstatus", QCP.equals, "1");
        // Loads the same field list as the detail service's record-id constructor.
        return serviceHelper.query("id," +
                        "org," +
                        "country," +
                        "salaryadjevent," +
                        "syncschedule.id," +
                        "syncstrategy," +
                        "batchnumber," +
                        "syntypes," +
                        "synstatus," +
                        "syntime," +
                        "modifier," +
                        "adjsalarysynset," +
                        "totalnum," +
                        "successnum," +
                        "failnum," +
                        "errormsg," +
                        "datasource," +
                        "srcbill," +
                        "srcbillid," +
                        "createtime," +
                        "needrepush," +
                        "syntimes",
                new QFilter[]{filter, eventStatusFilter},
                "createtime asc");
    }
}
