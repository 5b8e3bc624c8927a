/*
 * Builds a new hcdm_activitybase object for an activity instance and saves one or several such
 * objects through the HR base service. The create method only fills fields in memory, so its
 * result must be passed to saveOne or save to be stored.
 */
package kd.swc.hcdm.business.activity;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 中间活动（hcdm_activitybase）的创建与保存。
 * 活动状态 activitystatus：0 未开始，10 进行中，20 已提交，30 已完成，40 已关闭。
 */
public class ActivityBaseDynHelper {

    public static final String ENTITY_ACTIVITYBASE = "hcdm_activitybase";

    /** 活动状态：未开始 */
    public static final String STATUS_NOT_START = "0";

    private ActivityBaseDynHelper() {
    }

    /**
     * 根据活动实例创建中间活动（不保存，不生成主键）。
     *
     * @param instanceId 活动实例ID
     * @return 未开始状态、无异常信息的中间活动
     */
    public static DynamicObject createActBaseByInsId(Long instanceId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_ACTIVITYBASE);
        DynamicObject activityBase = helper.generateEmptyDynamicObject();
        // The referenced instance is loaded in full by its id and stored as the activityins
        // reference.
        DynamicObject activityIns = new HRBaseServiceHelper(ActInstanceHelper.ENTITY_ACTIVITYINS)
                .loadDynamicObject(instanceId);
        activityBase.set("activityins", activityIns);
        activityBase.set("activitystatus", STATUS_NOT_START);
        // A new activity starts in the normal state; ActivityDealHelper.logErrorInfo switches this
        // flag and fills the error fields when an error is recorded.
        activityBase.set("isactright", Boolean.TRUE);
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        activityBase.set("creator", userId);
        activityBase.set("createtime", now);
        activityBase.set("modifier", userId);
        activityBase.set("modifytime", now);
        return activityBase;
    }

    public static void saveOne(DynamicObject activityBase) {
        new HRBaseServiceHelper(ENTITY_ACTIVITYBASE).saveOne(activityBase);
    }

    public static void save(DynamicObject[] activityBases) {
        // Null or empty arrays return without calling the service.
        if (activityBases == null || activityBases.length == 0) {
            return;
        }
        new HRBaseServiceHelper(ENTITY_ACTIVITYBASE).save(activityBases);
    }
}
