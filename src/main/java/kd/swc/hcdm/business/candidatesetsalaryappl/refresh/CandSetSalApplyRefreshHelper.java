/*
 * Builds minimal base-data reference objects for assigning base-data fields.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.refresh;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 候选人定薪申请刷新帮助类
 */
public class CandSetSalApplyRefreshHelper {

    private CandSetSalApplyRefreshHelper() {
    }

    /**
     * 构造只带主键和编码的基础资料引用对象，用于给基础资料字段赋值。
     *
     * @param id 主键
     * @param number 编码
     * @param entityNumber 实体编码
     * @return 引用对象，主键为空时返回 null
     */
    public static DynamicObject transToDynmicObj(Long id, String number, String entityNumber) {
        // A null id returns null rather than an object with no key.
        if (id == null) {
            return null;
        }
        DynamicObject dynamicObject = new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
        dynamicObject.set("id", id);
        // Number is set only on entities that define a number property; otherwise the object
        // carries just the id.
        if (dynamicObject.containsProperty("number")) {
            dynamicObject.set("number", number);
        }
        return dynamicObject;
    }
}
