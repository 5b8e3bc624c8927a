/*
 * Consents or terminates activity instances of hrcs_activityins in batches. Each moves the status
 * from processing to consented or terminated and stamps handler and handle time with the current
 * user and one timestamp shared by the whole call. Consent reports each failing instance in an
 * OperationResult and saves only the instances it changed. Termination is all-or-nothing and
 * throws before changing anything when an instance is missing or already consented.
 * getAlreadyConsentInsId only reads the same entity.
 */
package kd.swc.hcdm.business.activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 活动实例（流程中的人工活动任务）的同意与终止。
 * 实例状态 status：0 处理中，1 已同意，2 已终止。只有处理中的实例可以同意或终止。
 */
public class ActInstanceHelper {

    public static final String ENTITY_ACTIVITYINS = "hrcs_activityins";

    public static final String STATUS_PROCESSING = "0";

    public static final String STATUS_CONSENTED = "1";

    public static final String STATUS_TERMINATED = "2";

    private ActInstanceHelper() {
    }

    /**
     * 批量同意活动实例。不存在或不是处理中的实例记为失败。
     *
     * @param insIds 活动实例ID
     * @return 操作结果：成功的实例ID，失败实例的错误信息（pkValue 为实例ID）
     */
    public static OperationResult batchConsentTask(List<Long> insIds) {
        OperationResult result = new OperationResult();
        result.setOperateKey("consent");
        // Null or empty input counts as success with no success ids, and no data is loaded or
        // written.
        if (CollectionUtils.isEmpty(insIds)) {
            result.setSuccess(true);
            return result;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_ACTIVITYINS);
        DynamicObject[] instances = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", insIds)});
        // Maps id to loaded instance; the merge function keeps the first object if the loaded
        // array ever holds the same id twice, so toMap does not throw on a duplicate key.
        Map<Long, DynamicObject> instanceMap = Arrays.stream(instances)
                .collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj, (o1, o2) -> o1));
        // Every instance consented in one call gets the same handler and the same handle time.
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        // Iterating a LinkedHashSet handles each id once in the caller's order, so a repeated id
        // is neither consented twice nor reported twice; e.g. [5, 7, 5] is processed as [5, 7].
        for (Long insId : new LinkedHashSet<>(insIds)) {
            DynamicObject instance = instanceMap.get(insId);
            if (instance == null) {
                result.addErrorInfo(new OperateInfo(insId, "consent", ResManager.loadKDString("活动实例不存在。",
                        "ActInstanceHelper_0", "swc-hcdm-business", new Object[0]), ErrorLevel.Error));
                continue;
            }
            // An instance that is already consented or terminated fails here, so consenting the
            // same id in a second call gives an error that time.
            if (!STATUS_PROCESSING.equals(instance.getString("status"))) {
                result.addErrorInfo(new OperateInfo(insId, "consent", ResManager.loadKDString("活动实例不是处理中状态，不能同意。",
                        "ActInstanceHelper_1", "swc-hcdm-business", new Object[0]), ErrorLevel.Error));
                continue;
            }
            instance.set("status", STATUS_CONSENTED);
            instance.set("handler", userId);
            instance.set("handletime", now);
            result.getSuccessPkIds().add(insId);
        }
        // Only instances changed by the loop above are written back: a loaded row must carry the
        // consented status and also be in the success list, which leaves out rows that were
        // consented before this call.
        List<DynamicObject> changed = Arrays.stream(instances)
                .filter(obj -> STATUS_CONSENTED.equals(obj.getString("status")) && result.getSuccessPkIds().contains(obj.getLong("id")))
                .collect(Collectors.toList());
        if (!changed.isEmpty()) {
            helper.update(changed.toArray(new DynamicObject[0]));
        }
        // Success is true only when no instance produced an error; a partly failed batch still
        // saves its successful instances.
        result.setSuccess(result.getAllErrorOrValidateInfo().isEmpty());
        return result;
    }

    /**
     * @return 已同意的活动实例ID
     */
    public static Set<Long> getAlreadyConsentInsId(List<Long> insIds) {
        Set<Long> consented = new HashSet<>(16);
        if (CollectionUtils.isEmpty(insIds)) {
            return consented;
        }
        // Status is filtered in the query, so ids that are missing or in another status are simply
        // absent from the returned set.
        DynamicObject[] instances = new HRBaseServiceHelper(ENTITY_ACTIVITYINS).query("id,status",
                new QFilter[]{new QFilter("id", "in", insIds), new QFilter("status", "=", STATUS_CONSENTED)});
        for (DynamicObject instance : instances) {
            consented.add(instance.getLong("id"));
        }
        return consented;
    }

    /**
     * 批量终止处理中的活动实例；已终止的实例跳过。有实例不存在或已同意时抛出业务异常，不做任何修改。
     */
    public static void batchTerminateTask(List<Long> insIds) {
        if (CollectionUtils.isEmpty(insIds)) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY_ACTIVITYINS);
        DynamicObject[] instances = helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", insIds)});
        Set<Long> foundIds = Arrays.stream(instances).map(obj -> obj.getLong("id")).collect(Collectors.toSet());
        // Missing ids are taken from the caller's list, so an id that was requested but not loaded
        // is reported once even if it was passed several times.
        Set<Long> missing = insIds.stream().filter(id -> !foundIds.contains(id)).collect(Collectors.toSet());
        Set<Long> consented = Arrays.stream(instances)
                .filter(obj -> STATUS_CONSENTED.equals(obj.getString("status")))
                .map(obj -> obj.getLong("id")).collect(Collectors.toSet());
        // Any missing or consented id aborts the whole batch before a single field is set; the
        // message lists the missing ids when there are any, otherwise the consented ones.
        if (!missing.isEmpty() || !consented.isEmpty()) {
            throw new KDBizException(ResManager.loadKDString("活动实例不存在或已同意，不能终止：{0}",
                    "ActInstanceHelper_2", "swc-hcdm-business", missing.isEmpty() ? consented : missing));
        }
        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> changed = new ArrayList<>(instances.length);
        for (DynamicObject instance : instances) {
            // Only processing instances change, so already terminated instances are skipped and
            // terminating the same ids again writes nothing.
            if (STATUS_PROCESSING.equals(instance.getString("status"))) {
                instance.set("status", STATUS_TERMINATED);
                instance.set("handler", userId);
                instance.set("handletime", now);
                changed.add(instance);
            }
        }
        if (!changed.isEmpty()) {
            helper.update(changed.toArray(new DynamicObject[0]));
        }
    }
}
