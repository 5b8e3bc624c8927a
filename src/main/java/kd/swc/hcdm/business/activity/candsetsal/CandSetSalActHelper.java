/*
 * Turns the results of creating candidate salary-setting applications back into the in-memory
 * candidate pool activities and their parent activitybase records, then persists both levels.
 * updateActStatus matches each activity to its result by onbrdinfoid. It then either logs an error
 * or copies the application id and number onto the activity, sets the parent status from
 * billstatus, and re-reads the stored status for approved bills. It changes objects only in
 * memory, so saveAct is what writes them. isBeforeEntryPushCandSetSalBill reads one salary
 * parameter to decide when the bill is pushed.
 */
package kd.swc.hcdm.business.activity.candsetsal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.activity.ActivityBaseDynHelper;
import kd.swc.hcdm.business.activity.ActivityDealHelper;
import kd.swc.hcdm.business.activity.dealer.AbstractActivityDealer;
import kd.swc.hcdm.common.enums.ActivityErrorEnum;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 定调薪活动帮助类
 */
public class CandSetSalActHelper {
    private static Log LOGGER = LogFactory.getLog(AbstractActivityDealer.class);

    /**
     * 更新定调薪申请及活动状态，返回更新的申请ID
     * @param candidateSetSalActs 定调薪候选池活动集合
     * @param applyResults 申请单处理结果集合
     * @return 更新的申请ID集合
     */
    public static Set<Long> updateActStatus(List<DynamicObject> candidateSetSalActs, List<Map<String, Object>> applyResults) {

        // With no activities there is nothing to update, and the caller receives null rather than
        // an empty set.
        if (CollectionUtils.isEmpty(candidateSetSalActs)) {
            return null;
        }

        // A missing result list is replaced by an empty one, so every activity below takes the
        // no-result branch and gets a CREATEAPPLY error logged.
        if (CollectionUtils.isEmpty(applyResults)) {
            LOGGER.info("CandSetSalActService updateActStatus applyResults is null...{}", candidateSetSalActs);
            applyResults = Lists.newArrayListWithCapacity(0);
        }

        // Results are keyed by onboarding id, and Collectors.toMap throws IllegalStateException if
        // two results share the same onbrdinfoid.
        Map<Long, Map<String, Object>> onbrdIdToApplyMap = applyResults.stream().collect(Collectors.toMap(obj -> (Long)obj.get("onbrdinfoid"), obj -> obj));

        Set<Long> applyIds = Sets.newHashSetWithExpectedSize(applyResults.size());

        // Parents whose bill is approved but whose status is neither 20 nor 30 are collected here
        // by id, so all of them are refreshed in one query after the loop.
        Map<Long, DynamicObject> needQueryActBaseDynMap = Maps.newHashMapWithExpectedSize(candidateSetSalActs.size());

        for (DynamicObject candidateSetSalAct : candidateSetSalActs) {
            long onbrdInfoId = candidateSetSalAct.getLong("onbrdinfoid");
            DynamicObject actBaseDyn = candidateSetSalAct.getDynamicObject("activitybase");

            Map<String, Object> applyResult = onbrdIdToApplyMap.get(onbrdInfoId);
            if (CollectionUtils.isEmpty(applyResult)) {
                LOGGER.info("CandSetSalActService updateActStatus applyResult is null: {}", candidateSetSalAct);
                // 创建定调薪申请失败，更新活动的异常信息
                ActivityDealHelper.logErrorInfo(actBaseDyn, Boolean.FALSE, ActivityErrorEnum.CREATEAPPLY, "applyResult is null");
                continue;
            }
            // Only a result with success true reaches the copy of application fields; a failed one
            // changes nothing on the activity but its error info.
            boolean isSuccess = (boolean)applyResult.get("success");
            if (!isSuccess) {
                String msg = (String)applyResult.get("message");
                LOGGER.info("createApply onbrdInfoId = {} error: {}", onbrdInfoId, msg);
                ActivityDealHelper.logErrorInfo(actBaseDyn, Boolean.FALSE, ActivityErrorEnum.CREATEAPPLY, msg);
                continue;
            }
            Long applyId = (Long)applyResult.get("candsetsalapplid");
            candidateSetSalAct.set("candsetsalapplid", applyId);
            candidateSetSalAct.set("candsetsalapplnum", applyResult.get("candsetsalapplnum"));
            // MapUtils.getString yields null when the key is absent, so a missing status matches
            // neither branch below and leaves activitystatus unchanged.
            String billStatus = MapUtils.getString(applyResult, "billstatus");

            String actStatus = actBaseDyn.getString("activitystatus");
            // Example: billstatus B sets activitystatus to 10 whatever it was before; billstatus C
            // with status 10 queues the parent for a refresh, while C with 20 or 30 keeps the
            // in-memory value.
            if (StringUtils.equals(billStatus, "A") || StringUtils.equals(billStatus, "B")
                || StringUtils.equals(billStatus, "G") || StringUtils.equals(billStatus, "D")) {
                // 单据未审核通过时，重置活动状态
                actBaseDyn.set("activitystatus", "10");
            } else if (StringUtils.equals(billStatus, "C")
                && !StringUtils.equals(actStatus, "30")
                && !StringUtils.equals(actStatus, "20")) {
                // 单据已审核通过且活动状态不是 20、30 时，重新查询最新的活动状态
                needQueryActBaseDynMap.put(actBaseDyn.getLong("id"), actBaseDyn);
            }

            // 清除活动的异常信息
            ActivityDealHelper.logErrorInfo(actBaseDyn, Boolean.TRUE, null, null);
            // Only successful results add their id, so the returned set can be smaller than the
            // input list.
            applyIds.add(applyId);
        }
        if (!CollectionUtils.isEmpty(needQueryActBaseDynMap)) {
            queryNewActBaseInfo(needQueryActBaseDynMap);
        }
        return applyIds;
    }

    /**
     * Overwrites activitystatus on the in-memory parents with the stored values from
     * hcdm_activitybase; ids the query does not return keep their current status, and no other
     * field is touched.
     */
    private static void queryNewActBaseInfo(Map<Long, DynamicObject> needQueryActBaseDynMap) {
        // 查询最新的活动状态并回填到内存中的活动
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_activitybase");
        DynamicObject[] newActBaseDyns = serviceHelper.query("id,activitystatus", new QFilter[] {new QFilter("id", "in", needQueryActBaseDynMap.keySet())});
        if (newActBaseDyns == null) {
            return;
        }
        for (DynamicObject newActBaseDyn : newActBaseDyns) {
            long id = newActBaseDyn.getLong("id");
            DynamicObject oldActBaseDyn = needQueryActBaseDynMap.get(id);
            if (oldActBaseDyn == null) {
                continue;
            }
            oldActBaseDyn.set("activitystatus", newActBaseDyn.get("activitystatus"));
        }
    }

    /**
     * 保存定调薪业务表单的父子单
     * @param candidateSetSalActs 定调薪候选池活动集合
     */
    public static void saveAct(List<DynamicObject> candidateSetSalActs) {
        if (CollectionUtils.isEmpty(candidateSetSalActs)) {
            return;
        }
        // Parents are gathered into a set so that a shared activitybase object is saved once, and
        // the parents are saved before the children.
        Set<DynamicObject> actBaseDyns = candidateSetSalActs.stream().map(obj -> obj.getDynamicObject("activitybase")).collect(Collectors.toSet());
        ActivityBaseDynHelper.save(actBaseDyns.toArray(new DynamicObject[actBaseDyns.size()]));
        CandSetSalActDynHelper.save(candidateSetSalActs.toArray(new DynamicObject[candidateSetSalActs.size()]));
    }

    /**
     * 是否在入职前推送定调薪申请单
     * @return 薪酬参数 pushcandsetsaltime 为 beforeentry 时返回 true，否则返回 false
     */
    public static boolean isBeforeEntryPushCandSetSalBill() {
        // The configuration id selects which salary parameter set is read; an absent or empty
        // parameter map means the push does not happen before entry.
        Long paramCfgId = 1944179397447685120L;
        String PARAM_PUSH_CANDSETSAL_TIME_BEFORE_ENTRY = "beforeentry";
        String PARAM_PUSH_CANDSETSAL_TIME = "pushcandsetsaltime";
        Map<String, Object> paramMap = SWCSalaryParameterServiceHelper.getSalaryParam(paramCfgId);
        if (paramMap == null || paramMap.size() == 0) {
            return false;
        }

        // Returns true only when pushcandsetsaltime equals beforeentry exactly; any other value or
        // a missing key gives false.
        return StringUtils.equals(MapUtils.getString(paramMap, PARAM_PUSH_CANDSETSAL_TIME), PARAM_PUSH_CANDSETSAL_TIME_BEFORE_ENTRY);
    }
}
