/*
 * Builds a hcdm_candsetsalact object from an onboarding bill and saves such objects through the HR
 * base service. The created object links the given activity base, copies the bill's id and bill
 * number, is marked as pending salary setting and gets exactly one entry row holding the candidate
 * and, when the bill has one, the offer. Nothing is stored until saveOne or save is called.
 */
package kd.swc.hcdm.business.activity.candsetsal;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 待定薪业务活动（hcdm_candsetsalact）的创建与保存。
 */
public class CandSetSalActDynHelper {

    public static final String ENTITY_CANDSETSALACT = "hcdm_candsetsalact";

    /** 是否待定薪：是 */
    public static final String IS_CANDSETSAL_YES = "1";

    private CandSetSalActDynHelper() {
    }

    /**
     * 根据入职单创建待定薪业务活动（不保存，不生成主键）：关联中间活动和入职单，带出候选人和 offer。
     *
     * @param activityBase 中间活动
     * @param onbrdBillDyn 入职单（hom_onbrdinfo）
     * @return 待定薪业务活动
     */
    public static DynamicObject createCanSetSalActDyn(DynamicObject activityBase, DynamicObject onbrdBillDyn) {
        DynamicObject candSetSalAct = new HRBaseServiceHelper(ENTITY_CANDSETSALACT).generateEmptyDynamicObject();
        candSetSalAct.set("activitybase", activityBase);
        candSetSalAct.set("onbrdinfoid", onbrdBillDyn.getLong("id"));
        candSetSalAct.set("onbrdbillno", onbrdBillDyn.getString("billno"));
        candSetSalAct.set("iscandsetsal", IS_CANDSETSAL_YES);
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        candSetSalAct.set("creator", userId);
        candSetSalAct.set("createtime", now);
        candSetSalAct.set("modifier", userId);
        candSetSalAct.set("modifytime", now);
        long offerId = onbrdBillDyn.getLong("offerid");
        // offernumber is read only when the bill object has that property; otherwise it is null.
        String offerNumber = onbrdBillDyn.containsProperty("offernumber")
                ? onbrdBillDyn.getString("offernumber") : null;
        DynamicObjectCollection entries = candSetSalAct.getDynamicObjectCollection("entryentity");
        DynamicObject entry = entries.addNew();
        entry.set("candidate", onbrdBillDyn.getDynamicObject("candidate"));
        // Offer fields are written only for an offer id or a non-blank number, e.g. offerid 0 with
        // number "  " leaves both unset, while offerid 0 with "OF1" sets offerid 0 and that
        // number; a null number is stored as a single space.
        if (offerId != 0L || (offerNumber != null && !offerNumber.trim().isEmpty())) {
            entry.set("offerid", offerId);
            entry.set("offernumber", offerNumber == null ? " " : offerNumber);
        }
        return candSetSalAct;
    }

    public static void saveOne(DynamicObject candSetSalAct) {
        new HRBaseServiceHelper(ENTITY_CANDSETSALACT).saveOne(candSetSalAct);
    }

    public static void save(DynamicObject[] candSetSalActs) {
        // Null or empty arrays return without calling the service.
        if (candSetSalActs == null || candSetSalActs.length == 0) {
            return;
        }
        new HRBaseServiceHelper(ENTITY_CANDSETSALACT).save(candSetSalActs);
    }
}
