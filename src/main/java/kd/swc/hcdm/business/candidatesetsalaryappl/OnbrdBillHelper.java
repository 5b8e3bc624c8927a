/*
 * Loads one onboarding bill by id through the HR base service.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 入职单（hom_onbrdinfo）查询
 */
public class OnbrdBillHelper {

    public static final String ENTITY_ONBRDINFO = "hom_onbrdinfo";

    private OnbrdBillHelper() {
    }

    /**
     * @param onbrdBillId 入职单ID
     * @return 入职单，不存在时返回 null
     */
    public static DynamicObject getOnbrdBillById(Long onbrdBillId) {
        // Null and 0 both mean no bill, so no load is attempted and null is returned.
        if (onbrdBillId == null || onbrdBillId == 0L) {
            return null;
        }
        return new HRBaseServiceHelper(ENTITY_ONBRDINFO).loadDynamicObject(onbrdBillId);
    }
}
