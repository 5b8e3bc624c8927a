/*
 * Creates, consents to and cancels pending-salary business activities built from onboarding bills,
 * together with their linked single candidate set-salary applications. doCreateBusinessAct loads
 * the onboarding bill and builds the activity with a preassigned id. afterCreateAndSaveAct may
 * push the activity to an application and then saves the activity again. consentBizActivity resets
 * activities that have no application. cancelBizActivity deletes or voids the linked applications
 * by their billstatus, and cancelWorkFlow abandons running workflows keyed by application id.
 */
package kd.swc.hcdm.business.activity.dealer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.activity.ActivityDealHelper;
import kd.swc.hcdm.business.activity.candsetsal.CandSetSalActDynHelper;
import kd.swc.hcdm.business.activity.candsetsal.CandSetSalActHelper;
import kd.swc.hcdm.business.candidatesetsalaryappl.OnBrdInfoPushToCandSetSalApplService;
import kd.swc.hcdm.business.candidatesetsalaryappl.OnbrdBillHelper;
import kd.swc.hcdm.common.enums.ActivityErrorEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * Description  待定薪业务活动处理器
 *
 */
public class CandSetSalActDealer extends AbstractActivityDealer {

    /**
     * Entries from this dealer are written under the AbstractActivityDealer logger category, so
     * they appear mixed with the base class's own log output.
     */
    private static Log LOGGER = LogFactory.getLog(AbstractActivityDealer.class);

    @Override
    protected void fillActBaseFields(DynamicObject activityBaseDyn) {
        // Every activity base passed through this dealer gets activitysource "0" before it is
        // stored.
        activityBaseDyn.set("activitysource", "0");
    }

    /**
     * Fails with a KDBizException carrying the bill id when no onboarding bill exists for
     * bizBillId, so no activity object is produced for a deleted bill.
     */
    @Override
    protected DynamicObject doCreateBusinessAct(DynamicObject activityBase, String bizBillKey, Long bizBillId) {
        DynamicObject onbrdBillDyn = OnbrdBillHelper.getOnbrdBillById(bizBillId);
        if (onbrdBillDyn == null) {
            LOGGER.info("CandSetSalActGenerater createBusinessAct return null, bizBillId is not exist: {}", bizBillId);
            throw new KDBizException(String.format(Locale.ROOT, ResManager.loadKDString("%s入职单不存在或已删除。", "CandSetSalActGenerater_0", "swc-hcdm-business", new Object[0]), bizBillId));
        }

        // Field values come from both the activity base and the onboarding bill; the id assigned
        // next is the value createApply later pairs with the onboarding info.
        DynamicObject candidateSetSalAct = CandSetSalActDynHelper.createCanSetSalActDyn(activityBase, onbrdBillDyn);
        // 单条插入的时候提前生成主键
        candidateSetSalAct.set("id", ORM.create().genLongId("hcdm_candsetsalact"));
        return candidateSetSalAct;
    }

    /**
     * A push failure is recorded on the activity base under CREATEAPPLY and does not stop the
     * save. A save failure is only logged, so callers never see an exception from here. When the
     * push is switched off, only saveAct runs.
     */
    @Override
    protected void afterCreateAndSaveAct(DynamicObject activityBase, DynamicObject candidateSetSalAct) {
        try {
            if (CandSetSalActHelper.isBeforeEntryPushCandSetSalBill()) {
                LOGGER.info("CandSetSalActGenerater createApply start...");
                List<Map<String, Object>> result = createApply(candidateSetSalAct);
                // The push result list is handed over with the single activity so its status can
                // be set before saveAct stores it.
                CandSetSalActHelper.updateActStatus(Lists.newArrayList(candidateSetSalAct), result);
            }
        } catch (Exception e) {
            LOGGER.info("CandSetSalActGenerater createBusinessAct error:", e);
            ActivityDealHelper.logErrorInfo(activityBase, false, ActivityErrorEnum.CREATEAPPLY, e.toString());
        }
        try {
            saveAct(activityBase, candidateSetSalAct);
        } catch (Exception e) {
            LOGGER.info("CandSetSalActGenerater afterCreateAndSaveAct saveAct error:", e);
        }
    }

    /**
     * Builds a one-entry map from the activity's onbrdinfoid to its own id, the shape
     * pushToCandSetSalAppl takes, and returns the service's result maps unchanged. For example,
     * onbrdinfoid 500 and id 900 give {500=900}.
     */
    private List<Map<String, Object>> createApply(DynamicObject candidateSetSalAct) {
        Map<Long, Long> onBrdInfoIdToActIdMap = Maps.newHashMapWithExpectedSize(1);
        onBrdInfoIdToActIdMap.put(candidateSetSalAct.getLong("onbrdinfoid"), candidateSetSalAct.getLong("id"));
        return OnBrdInfoPushToCandSetSalApplService.pushToCandSetSalAppl(onBrdInfoIdToActIdMap);
    }

    @Override
    protected void saveBizActivity(DynamicObject bizActivity) {
        CandSetSalActDynHelper.saveOne(bizActivity);
    }

    /**
     * Uses one timestamp and one user id for the whole batch. Activities without an activity base
     * are dropped from the result. Those with no application (candsetsalapplid 0) get iscandsetsal
     * "0" and a fresh modifier and modifytime. Those that already have an application are returned
     * untouched. Nothing is saved here.
     */
    @Override
    protected List<DynamicObject> consentBizActivity(DynamicObject[] bizActDyns) {
        List<DynamicObject> candSetSalActDyns = Lists.newArrayListWithCapacity(bizActDyns.length);
        final Date currDate = new Date();
        final long currUserId = RequestContext.get().getCurrUserId();
        for (DynamicObject candSetSalActDyn : bizActDyns) {
            DynamicObject actBaseDyn = candSetSalActDyn.getDynamicObject("activitybase");
            if (actBaseDyn != null) {
                // 未生成申请单的待定薪业务活动必然都是待推送的状态
                long applyId = candSetSalActDyn.getLong("candsetsalapplid");
                if (applyId == 0L) {
                    candSetSalActDyn.set("iscandsetsal", "0");
                    candSetSalActDyn.set("modifier", currUserId);
                    candSetSalActDyn.set("modifytime", currDate);
                }
                candSetSalActDyns.add(candSetSalActDyn);
            }
        }

        return candSetSalActDyns;
    }

    @Override
    protected void cancelBizActivity(List<DynamicObject> bizActDyns) {
        // A null or empty list ends the cancel with no queries.
        if (CollectionUtils.isEmpty(bizActDyns)) {
            return;
        }
        // A set is used, so activities sharing one application id cause a single lookup, and each
        // of them still finds the application in the map below.
        Set<Long> candSetSalApplIds = bizActDyns.stream().map(obj -> (obj.getLong("candsetsalapplid"))).collect(Collectors.toSet());
        Map<Long, DynamicObject> candSetSalApplMap = this.queryCandSetSalAppl(candSetSalApplIds);
        // 需要删除的待定薪申请单ID，即处于暂存状态的
        Set<Long> candSetSalApplDeleteIds = Sets.newHashSetWithExpectedSize(candSetSalApplMap.size());
        // 需要作废的待定薪申请单
        List<DynamicObject> invaildCandSetSalAppls = Lists.newArrayListWithCapacity(candSetSalApplMap.size());
        // 需要更新回待推送的待定薪业务活动单
        List<DynamicObject> bizActUpdateDyns = Lists.newArrayListWithCapacity(bizActDyns.size());
        final Date currDate = new Date();
        final long currUserId = RequestContext.get().getCurrUserId();
        for (DynamicObject bizActDyn : bizActDyns) {
            long candSetSalApplId = bizActDyn.getLong("candsetsalapplid");
            DynamicObject candSetSalApplDyn = candSetSalApplMap.get(candSetSalApplId);
            // Activities with no application id, or whose application is missing or already "F",
            // are skipped: the query leaves those out of the map.
            if (candSetSalApplDyn != null) {
                String applsStatus = candSetSalApplDyn.getString("billstatus");
                // Example: applications 10 (status "A") and 11 (status "B"). Application 10 is
                // deleted and its activity loses candsetsalapplid and candsetsalapplnum.
                // Application 11 is set to "F" and its activity keeps the link.
                if (StringUtils.equals(applsStatus, "A")) {
                    candSetSalApplDeleteIds.add(candSetSalApplId);
                    bizActDyn.set("candsetsalapplid", null);
                    bizActDyn.set("candsetsalapplnum", null);
                    bizActDyn.set("modifier", currUserId);
                    bizActDyn.set("modifytime", currDate);
                    bizActUpdateDyns.add(bizActDyn);
                    continue;
                } else {
                    candSetSalApplDyn.set("billstatus", "F");
                    candSetSalApplDyn.set("modifier", currUserId);
                    candSetSalApplDyn.set("modifytime", currDate);
                    invaildCandSetSalAppls.add(candSetSalApplDyn);
                }
            }
        }

        // Unlinked activities are saved before their applications are deleted.
        if (!CollectionUtils.isEmpty(bizActUpdateDyns)) {
            CandSetSalActDynHelper.save(bizActUpdateDyns.toArray(new DynamicObject[bizActUpdateDyns.size()]));
        }
        // The delete and the status update both go through the hcdm_singlecandsetsalappl entity;
        // an empty set or list skips its call.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        if (!CollectionUtils.isEmpty(candSetSalApplDeleteIds)) {
            serviceHelper.delete(candSetSalApplDeleteIds.toArray(new Long[candSetSalApplDeleteIds.size()]));
        }
        if (!CollectionUtils.isEmpty(invaildCandSetSalAppls)) {
            serviceHelper.update(invaildCandSetSalAppls.toArray(new DynamicObject[invaildCandSetSalAppls.size()]));
        }
    }

    /**
     * Returns an empty map without querying when no ids are given. Otherwise it maps id to
     * application for rows not in status "F", dropping rows with id 0. Only id, billstatus,
     * modifier and modifytime are loaded, the fields cancelBizActivity reads and sets.
     */
    private Map<Long, DynamicObject> queryCandSetSalAppl(Set<Long> candSetSalApplIds) {
        Map<Long, DynamicObject> candSetSalApplMap = Maps.newHashMapWithExpectedSize(0);
        if (!CollectionUtils.isEmpty(candSetSalApplIds)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
            QFilter filter = new QFilter("id", "in", candSetSalApplIds);
            filter.and("billstatus", "!=", "F");
            DynamicObject[] candSetSalApplDyns = serviceHelper.query("id,billstatus,modifier,modifytime",
                    new QFilter[]{filter});
            candSetSalApplMap = Arrays.stream(candSetSalApplDyns).filter(obj -> obj.getLong("id") != 0L)
                    .collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj));
        }
        return candSetSalApplMap;
    }

    /**
     * The map key is the application id, whose string form is the workflow business key (1234
     * becomes "1234"). A failure for one entry is logged against that entry's activity base and
     * the loop goes on. The returned text holds only the last failure and is empty when all
     * entries succeed.
     */
    @Override
    public String cancelWorkFlow(Map<Long, DynamicObject> applyAndActBaseMap) {
        String msg = "";
        for (Map.Entry<Long, DynamicObject> applyIdEntry : applyAndActBaseMap.entrySet()) {
            DynamicObject actBaseDyn = applyIdEntry.getValue();
            try {
                // 流程的业务主键即待定薪申请单的ID
                Long applyId = applyIdEntry.getKey();
                String businessKey = String.valueOf(applyId);
                // Abandon is called only while a process is still running for that key.
                if (WorkflowServiceHelper.inProcess(businessKey)) {
                    WorkflowServiceHelper.abandonByBusienssKey(businessKey);
                }
            } catch (Exception e) {
                msg = "cancelWorkFlow error" + e;
                LOGGER.error("AbstractActivityDealer cancelWorkFlow error:", e);
                ActivityDealHelper.logErrorInfo(actBaseDyn, false, ActivityErrorEnum.CANCELAPPLYWORKFLOW, e.toString());
            }
        }
        return msg;
    }
}
