/*
 * Records error state on activity base objects and gathers error messages per instance from an
 * operation result. logErrorInfo only changes objects in memory. saveErrorInfo applies it to every
 * object of a list and then saves the non-null objects in a transaction of their own, which
 * commits or rolls back apart from the caller's. getErrorMap turns the errors of an
 * OperationResult into one message per instance id.
 */
package kd.swc.hcdm.business.activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.common.enums.ActivityErrorEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 活动异常信息处理：记录在中间活动的 isactright（是否正常）、errortype（异常类型）、errormsg（异常信息）上。
 */
public class ActivityDealHelper {

    /** 异常信息最大长度 */
    private static final int ERROR_MSG_MAX_LENGTH = 2000;

    private ActivityDealHelper() {
    }

    /**
     * 在内存中记录或清除活动的异常信息。
     *
     * @param actBaseDyn 中间活动，为空时不处理
     * @param isRight true 清除异常；false 记录异常
     * @param errorEnum 异常类型
     * @param errorMsg 异常信息
     */
    public static void logErrorInfo(DynamicObject actBaseDyn, Boolean isRight, ActivityErrorEnum errorEnum, String errorMsg) {
        if (actBaseDyn == null) {
            return;
        }
        // A null isRight is treated as false, so the activity is marked abnormal.
        boolean right = Boolean.TRUE.equals(isRight);
        actBaseDyn.set("isactright", right);
        if (right) {
            actBaseDyn.set("errortype", " ");
            actBaseDyn.set("errormsg", " ");
            return;
        }
        actBaseDyn.set("errortype", errorEnum == null ? " " : errorEnum.getCode());
        String msg = StringUtils.defaultIfBlank(errorMsg, " ");
        // A blank or null message is stored as a single space, and a message longer than 2000
        // characters keeps only its first 2000, e.g. 2500 characters become 2000.
        actBaseDyn.set("errormsg", msg.length() > ERROR_MSG_MAX_LENGTH ? msg.substring(0, ERROR_MSG_MAX_LENGTH) : msg);
    }

    /**
     * 记录异常信息并保存。在独立事务中保存，调用方事务回滚时异常信息仍然保留。
     */
    public static void saveErrorInfo(List<DynamicObject> actBaseDyns, Boolean isRight, ActivityErrorEnum errorEnum, String errorMsg) {
        if (CollectionUtils.isEmpty(actBaseDyns)) {
            return;
        }
        for (DynamicObject actBaseDyn : actBaseDyns) {
            logErrorInfo(actBaseDyn, isRight, errorEnum, errorMsg);
        }
        // TX.requiresNew opens a separate transaction; on a runtime failure it is marked for
        // rollback and the exception rethrown, and the finally block closes it on both paths.
        TXHandle txHandle = TX.requiresNew();
        try {
            ActivityBaseDynHelper.save(actBaseDyns.stream().filter(obj -> obj != null).toArray(DynamicObject[]::new));
        } catch (RuntimeException e) {
            txHandle.markRollback();
            throw e;
        } finally {
            txHandle.close();
        }
    }

    /**
     * @param result 活动实例操作结果
     * @return key：失败的活动实例ID，value：失败信息（同一实例多条信息以分号连接）
     */
    public static Map<Long, String> getErrorMap(OperationResult result) {
        Map<Long, String> errorMap = new HashMap<>(16);
        if (result == null || result.getAllErrorOrValidateInfo() == null) {
            return errorMap;
        }
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            Object pkValue = info.getPkValue();
            if (pkValue == null) {
                continue;
            }
            // The key is parsed from the text of pkValue, so Long and String keys both work; text
            // that is not a long makes Long.valueOf throw NumberFormatException.
            Long insId = Long.valueOf(pkValue.toString());
            String msg = StringUtils.defaultString(info.getMessage());
            // Several errors for one instance are joined in result order, e.g. "A" then "B" gives
            // "A;B"; a null message adds an empty string.
            errorMap.merge(insId, msg, (oldMsg, newMsg) -> oldMsg + ";" + newMsg);
        }
        return errorMap;
    }
}
