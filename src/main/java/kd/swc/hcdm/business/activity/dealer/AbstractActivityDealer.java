/*
 * Runs the lifecycle of a two-level activity: a parent hcdm_activitybase record tied to a workflow
 * instance, plus a business child that a subclass creates. generateActivity builds both and skips
 * saving when the instance already has an open activity; otherwise it saves them in a new
 * transaction and sends a start message. batchConsentActivity approves the workflow tasks, sets
 * successful parents to status 30 and saves parents and children together. batchCancelActivity
 * closes open activities with status 40 and retries closed ones by their recorded error type. It
 * then voids applications and terminates instances, throwing when any step returns a message.
 */
package kd.swc.hcdm.business.activity.dealer;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.activity.ActInstanceHelper;
import kd.swc.hcdm.business.activity.ActivityBaseDynHelper;
import kd.swc.hcdm.business.activity.ActivityDealHelper;
import kd.swc.hcdm.business.activity.candsetsal.CandSetSalActDynHelper;
import kd.swc.hcdm.business.activity.msg.ActivityMsgHelper;
import kd.swc.hcdm.common.enums.ActivityErrorEnum;
import kd.swc.hcdm.common.enums.ActivityMsgSceneEnum;

/**
 * 活动处理抽象类
 */
public abstract class AbstractActivityDealer implements ActivityDealer {
    private static Log LOGGER = LogFactory.getLog(AbstractActivityDealer.class);

    /**
     * Both objects are built, with fillActBaseFields already run, before the existence check. When
     * the instance already has a non-closed activity they are discarded and null is returned, with
     * no save and no message. A failure to send the start message is only logged, so the saved
     * activity is still returned.
     */
    @Override
    public DynamicObject generateActivity(String bindBizKey, String bizBillKey, Long bizBillId, Long instanceId) {

        // 创建父活动
        DynamicObject activityBase = this.createActivityBase(instanceId);
        // 创建业务活动
        DynamicObject bizActivity = this.createBizActivity(activityBase, bizBillKey, bizBillId);
        // 流程已经创建过活动
        if (this.isExistsAct(instanceId)) {
            LOGGER.info("AbstractActivityDealer generateActivity activityins already exist act: {}", instanceId);
            return null;
        }

        this.saveAct(activityBase, bizActivity);

        // The hook runs after the transaction from saveAct has closed, so its work is not part of
        // that atomic save.
        this.afterCreateAndSaveAct(activityBase, bizActivity);
        try {
            // 发送活动开始消息
            ActivityMsgHelper.sendMsgByInstanceId(instanceId, ActivityMsgSceneEnum.CANDSETSALACT_START);
        } catch (Exception e) {
            LOGGER.error("AbstractActivityDealer generateActivity sendMsgByInstanceId error:", e);
        }
        return bizActivity;
    }

    /**
     * 保存中间活动
     * @param activityBase 活动基础表
     * @param bizActivity 业务子表
     */
    protected void saveAct(DynamicObject activityBase, DynamicObject bizActivity) {
        // requiresNew keeps the parent and child save atomic and independent of the caller's
        // transaction. Any runtime exception triggers the explicit rollback and is rethrown.
        TXHandle txHandle = TX.requiresNew();
        try {
            ActivityBaseDynHelper.saveOne(activityBase);
            this.saveBizActivity(bizActivity);
        } catch (RuntimeException e) {
            txHandle.markRollback();
            LOGGER.error("AbstractActivityDealer generateActivity saveAct error:", e);
            throw e;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 生成活动方法后子类希望执行的操作
     * @param activityBase
     * @param bizActivity
     */
    protected void afterCreateAndSaveAct(DynamicObject activityBase, DynamicObject bizActivity) {

    }

    /**
     * Example: an instance whose only activity has status 40 returns false, so generateActivity
     * creates a new one for it.
     */
    protected boolean isExistsAct(Long instanceId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_activitybase");
        QFilter filter = new QFilter("activityins", "=", instanceId);
        // 已关闭的活动不计入，可再次创建
        filter.and("activitystatus", "!=", "40");
        return serviceHelper.isExists(filter);
    }

    /**
     * 保存业务子活动
     * @param bizActivity
     */
    protected abstract void saveBizActivity(DynamicObject bizActivity);

    /**
     * fillActBaseFields runs before doCreateBusinessAct, so the subclass receives the parent with
     * its common fields already filled.
     */
    @Override
    public DynamicObject createBizActivity(DynamicObject activityBase, String bizBillKey, Long bizBillId) {

        // 填充父活动的字段
        fillActBaseFields(activityBase);
        // 创建业务子活动
        DynamicObject businessAct = doCreateBusinessAct(activityBase, bizBillKey, bizBillId);

        return businessAct;
    }

    @Override
    public void batchConsentActivity(DynamicObject[] bizActDyns) {
        if (bizActDyns == null || bizActDyns.length == 0) {
            return;
        }
        // 同意流程 更新活动状态
        List<DynamicObject> actBaseDynList = consentActivityBase(bizActDyns);

        // 同意流程 更新业务子活动状态
        List<DynamicObject> bizActDynList = consentBizActivity(bizActDyns);

        // Parents and children are saved in one transaction. Any runtime exception here rolls back
        // both and is rethrown.
        TXHandle txHandle = TX.required();
        try {
            // consentActivityBase and consentBizActivity run before this handle opens, and only
            // the saves below are inside it. Children are always saved through
            // CandSetSalActDynHelper, whichever subclass built them.
            ActivityBaseDynHelper.save(actBaseDynList.toArray(new DynamicObject[actBaseDynList.size()]));
            CandSetSalActDynHelper.save(bizActDynList.toArray(new DynamicObject[bizActDynList.size()]));
        } catch (RuntimeException e) {
            txHandle.markRollback();
            LOGGER.error("AbstractActivityDealer batchConsentActivity save error:", e);
            throw e;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 流程同意时，业务子活动处理的操作
     * @param bizActDyns 业务子活动
     */
    protected abstract List<DynamicObject> consentBizActivity(DynamicObject[] bizActDyns);

    /**
     * 流程同意时，活动处理的操作
     * @param bizActDyns 业务子活动
     * @return activitybase父活动
     */
    protected List<DynamicObject> consentActivityBase(DynamicObject[] bizActDyns) {
        // Children without a parent are skipped, so the returned list may be shorter than the
        // input and holds only parents whose instance ids were collected.
        List<DynamicObject> actBaseDynList = Lists.newArrayListWithExpectedSize(bizActDyns.length);
        List<Long> actInsIds = Lists.newArrayListWithExpectedSize(actBaseDynList.size());
        // 同意活动任务
        for (DynamicObject bizActDyn : bizActDyns) {
            DynamicObject actBaseDyn = bizActDyn.getDynamicObject("activitybase");
            if (actBaseDyn != null) {
                actBaseDynList.add(actBaseDyn);
                long actInsId = actBaseDyn.getLong("activityins.id");
                actInsIds.add(actInsId);
            }
        }
        if (CollectionUtils.isEmpty(actBaseDynList)) {
            return actBaseDynList;
        }

        OperationResult result = null;
        // If the batch consent call throws, every parent gets a STOPACTIVITY error and is returned
        // with no status change and no modifier update.
        try {
            result = ActInstanceHelper.batchConsentTask(actInsIds);
        } catch (Exception e) {
            LOGGER.info("AbstractActivityDealer consentActivityBase batchConsentTask error:", e);
            // 记录异常信息
            actBaseDynList.forEach(obj -> {
                ActivityDealHelper.logErrorInfo(obj, Boolean.FALSE, ActivityErrorEnum.STOPACTIVITY, e.toString());
            });
            return actBaseDynList;
        }

        // Example: instances 1 and 2 fail but 2 was already consented; after the removal below
        // only 1 keeps its error, and the parent of 2 moves to status 30.
        Map<Long, String> errorMap = ActivityDealHelper.getErrorMap(result);

        if (!CollectionUtils.isEmpty(errorMap)) {
            // 重新查询已同意的流程实例
            Set<Long> alreadyConsentInsId = ActInstanceHelper.getAlreadyConsentInsId(actInsIds);
            if (!CollectionUtils.isEmpty(alreadyConsentInsId)) {
                // 已同意的流程不计为失败
                alreadyConsentInsId.forEach(obj -> errorMap.remove(obj));
            }
        }
        long userId = RequestContext.get().getCurrUserId();
        Date nowDate = new Date();
        for (DynamicObject actBaseDyn : actBaseDynList) {
            long actInsId = actBaseDyn.getLong("activityins.id");
            String errorMsg = errorMap.get(actInsId);
            // A parent with an error message keeps its current status; otherwise it becomes 30
            // with its errors cleared. In both cases the current user and time are set as
            // modifier.
            if (!StringUtils.isEmpty(errorMsg)) {
                ActivityDealHelper.logErrorInfo(actBaseDyn, Boolean.FALSE, ActivityErrorEnum.STOPACTIVITY, errorMsg);
            } else {
                actBaseDyn.set("activitystatus", "30");
                ActivityDealHelper.logErrorInfo(actBaseDyn, Boolean.TRUE, null, null);
            }
            actBaseDyn.set("modifier", userId);
            actBaseDyn.set("modifytime", nowDate);
        }
        return actBaseDynList;
    }

    @Override
    public void batchCancelActivity(DynamicObject[] bizActDyns, String cancelOp) {
        if (bizActDyns == null || bizActDyns.length == 0) {
            return;
        }

        List<DynamicObject> allActBaseDyns = Lists.newArrayListWithCapacity(bizActDyns.length);
        // 待关闭的业务活动
        List<DynamicObject> cancelBizActDyns = Lists.newArrayListWithCapacity(bizActDyns.length);
        // 待关闭的中间活动
        List<DynamicObject> cancelActBaseDyns = Lists.newArrayListWithCapacity(bizActDyns.length);

        Map<Long, DynamicObject> applyAndActBaseMap = Maps.newHashMapWithExpectedSize(bizActDyns.length);
        Map<Long, DynamicObject> actInsAndActBaseMap = Maps.newHashMapWithExpectedSize(bizActDyns.length);

        for (DynamicObject bizActDyn : bizActDyns) {
            // Values are read through the parent path. A child without a parent yields 0 or null
            // here and is skipped.
            String actStatus = bizActDyn.getString("activitybase.activitystatus");
            String errorType = bizActDyn.getString("activitybase.errortype");
            long actInsId = bizActDyn.getLong("activitybase.activityins.id");
            long applyId = bizActDyn.getLong("candsetsalapplid");
            DynamicObject actBase = bizActDyn.getDynamicObject("activitybase");
            if (actBase == null) {
                continue;
            }
            // Every child that has a parent contributes it here, including already closed ones, so
            // all of them reach the error-info write-back at the end.
            allActBaseDyns.add(actBase);
            // 已关闭的活动不处理，其他活动做关闭动作
            if (!StringUtils.equals(actStatus, "40")) {
                cancelBizActDyns.add(bizActDyn);
                cancelActBaseDyns.add(actBase);
                // An application id of 0 means the child has no application, so only its instance
                // is queued.
                if (applyId != 0) {
                    applyAndActBaseMap.put(applyId, actBase);
                }
                actInsAndActBaseMap.put(actInsId, actBase);
            } else {
                // 已关闭的活动重试
                if (StringUtils.equals(ActivityErrorEnum.APPLYANDACTINS.getCode(), errorType)) {
                    if (applyId != 0) {
                        applyAndActBaseMap.put(applyId, actBase);
                    }
                    actInsAndActBaseMap.put(actInsId, actBase);
                } else if (StringUtils.equals(ActivityErrorEnum.CANCELAPPLYWORKFLOW.getCode(), errorType)) {
                    if (applyId != 0) {
                        applyAndActBaseMap.put(applyId, actBase);
                    }
                } else if (StringUtils.equals(ActivityErrorEnum.TERMINATEACTIVITY.getCode(), errorType)) {
                    actInsAndActBaseMap.put(actInsId, actBase);
                }
            }
        }

        // 定调薪候选池关闭操作
        if (!CollectionUtils.isEmpty(cancelBizActDyns)) {
            // Closing runs in its own new transaction before workflow voiding, so a later failure
            // in voiding or termination does not reopen the closed activities. An exception here
            // propagates and skips every step below.
            doBatchCancelActivity(cancelBizActDyns, cancelActBaseDyns);
        }

        // Messages from both steps are concatenated; an empty result means each step that ran
        // succeeded.
        String msg = "";
        if (!CollectionUtils.isEmpty(applyAndActBaseMap)) {
            // 作废流程
            msg += cancelWorkFlow(applyAndActBaseMap);
        }
        // cancelOp 为 2 时才关闭活动实例
        if ("2".equals(cancelOp) && !CollectionUtils.isEmpty(actInsAndActBaseMap)) {
            // 关闭活动实例
            msg += cancelActIns(actInsAndActBaseMap);
        }
        List<DynamicObject> logActBaseDyns = new ArrayList<>(0);
        if (!CollectionUtils.isEmpty(allActBaseDyns)) {
            // Parents whose isactright is true are left out of the write-back below.
            logActBaseDyns = allActBaseDyns.stream().filter(obj -> !obj.getBoolean("isactright")).collect(Collectors.toList());
        }

        // On success the selected parents have their error info cleared and saved. On failure the
        // error info that the failed steps recorded in memory, as cancelActIns does, is saved
        // first, and then a KDBizException carrying the combined message is thrown.
        if (StringUtils.isEmpty(msg)) {
            if (!CollectionUtils.isEmpty(logActBaseDyns)) {
                ActivityDealHelper.saveErrorInfo(logActBaseDyns, Boolean.TRUE, null, null);
            }
            return;
        }
        if (!CollectionUtils.isEmpty(logActBaseDyns)) {
            ActivityBaseDynHelper.save(logActBaseDyns.toArray(new DynamicObject[logActBaseDyns.size()]));
        }

        throw new KDBizException("batchCancelActivity error: " + msg);
    }

    /**
     * 流程作废时做的操作
     * @param applyAndActBaseMap key为申请单ID，value为activitybase
     */
    protected abstract String cancelWorkFlow(Map<Long, DynamicObject> applyAndActBaseMap);

    protected void doBatchCancelActivity(List<DynamicObject> cancelBizActDyns, List<DynamicObject> cancelActBaseDyns) {
        // A new transaction lets the close commit or roll back apart from the caller's
        // transaction. On failure every parent in the batch gets an UNKNOW error saved, and the
        // exception is rethrown to batchCancelActivity.
        TXHandle txHandle = TX.requiresNew();
        try {
            // 关闭业务子活动
            cancelBizActivity(cancelBizActDyns);
            // 关闭父活动
            cancelActivityBase(cancelActBaseDyns);
        } catch (RuntimeException e) {
            LOGGER.error("AbstractActivityDealer batchCancelActivity error:", e);
            txHandle.markRollback();
            // 保存异常信息
            ActivityDealHelper.saveErrorInfo(cancelActBaseDyns, Boolean.FALSE, ActivityErrorEnum.UNKNOW, e.toString());
            throw e;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 流程作废或者结束流程时，做的关闭操作
     * @param cancelBizActDyns 子活动
     */
    protected abstract void cancelBizActivity(List<DynamicObject> cancelBizActDyns);

    /**
     * 填充中间活动实体公共字段
     */
    protected abstract void fillActBaseFields(DynamicObject activityBase);

    /**
     * 创建业务子活动
     * @param activityBase 父单
     * @param bizBillKey 绑定的bizBillKey
     * @param bizBillId 绑定的id
     * @return 子活动
     */
    protected abstract DynamicObject doCreateBusinessAct(DynamicObject activityBase, String bizBillKey, Long bizBillId);

    /**
     * 创建中间活动
     */
    protected DynamicObject createActivityBase(Long instanceId) {
        // The id is generated here so the parent has its key before it is saved and before the
        // child is built against it.
        DynamicObject activityBaseDyn = ActivityBaseDynHelper.createActBaseByInsId(instanceId);
        activityBaseDyn.set("id", ORM.create().genLongId("hcdm_activitybase"));
        return activityBaseDyn;
    }

    /**
     * 关闭父活动
     */
    protected void cancelActivityBase(List<DynamicObject> cancelActBaseDyns) {
        // All parents share one modifier and one timestamp, and they are saved in a single call at
        // the end.
        long userId = RequestContext.get().getCurrUserId();
        Date nowDate = new Date();
        for (DynamicObject actBaseDyn : cancelActBaseDyns) {
            actBaseDyn.set("activitystatus", "40");
            actBaseDyn.set("modifier", userId);
            actBaseDyn.set("modifytime", nowDate);
        }
        ActivityBaseDynHelper.save(cancelActBaseDyns.toArray(new DynamicObject[cancelActBaseDyns.size()]));
    }

    /**
     * 关闭活动实例
     * @param actInsAndActBaseMap key为活动实例ID，value为ActBase
     * @return 关闭异常信息
     */
    public String cancelActIns(Map<Long, DynamicObject> actInsAndActBaseMap) {
        String msg = "";
        try {
            // All instance ids are terminated in one batch. If the call throws, every parent in
            // the map gets a TERMINATEACTIVITY error in memory, and a non-empty message is
            // returned instead of the exception.
            ActInstanceHelper.batchTerminateTask(Lists.newArrayList(actInsAndActBaseMap.keySet()));
        } catch (Exception e) {
            msg = "cancelActIns error" + e;
            LOGGER.error("AbstractActivityDealer cancelActIns error:", e);
            actInsAndActBaseMap.values().stream().forEach(obj -> {
                // 记录异常信息
                ActivityDealHelper.logErrorInfo(obj, Boolean.FALSE, ActivityErrorEnum.TERMINATEACTIVITY, e.toString());
            });
        }
        return msg;
    }

}
