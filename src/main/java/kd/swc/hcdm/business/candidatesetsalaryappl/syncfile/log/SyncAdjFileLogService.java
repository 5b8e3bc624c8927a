/*
 * Copies a SyncAdjFileLogInfo onto a new, unsaved log entity created by the supplied service. The
 * caller is responsible for saving the returned object.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.log;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 同步档案日志（hcdm_syncadjfilelog）转换
 */
public class SyncAdjFileLogService {

    /** 错误信息最大长度 */
    private static final int ERROR_MSG_MAX_LENGTH = 255;

    /**
     * Static-only helper, so it cannot be instantiated.
     */
    private SyncAdjFileLogService() {
    }

    /**
     * 把日志信息转为日志实体对象（不保存）。
     *
     * @param logInfo 日志信息
     * @param logService 日志实体的服务
     * @return 日志实体对象
     */
    public static DynamicObject toDynamic(SyncAdjFileLogInfo logInfo, HRBaseServiceHelper logService) {
        DynamicObject logDyn = logService.generateEmptyDynamicObject();
        logDyn.set("applybillid", logInfo.getApplyBillId());
        logDyn.set("applbillnum", logInfo.getApplBillNum());
        logDyn.set("applybilltype", logInfo.getApplyBillType());
        logDyn.set("operation", logInfo.getOperation());
        logDyn.set("uniquecode", logInfo.getUniqueCode());
        // Null and zero ids are treated as absent, so the reference fields stay unset instead of
        // pointing at id 0.
        if (logInfo.getDepEmpId() != null && logInfo.getDepEmpId() != 0L) {
            logDyn.set("depemp", logInfo.getDepEmpId());
        }
        if (logInfo.getAdjFileId() != null && logInfo.getAdjFileId() != 0L) {
            logDyn.set("adjfile", logInfo.getAdjFileId());
        }
        // Stored as the text flag "1" or "0". The error fields are filled only when the record
        // failed.
        logDyn.set("issuccess", logInfo.isSuccess() ? "1" : "0");
        if (!logInfo.isSuccess()) {
            logDyn.set("errorcode", logInfo.getErrorCode());
            String errorMsg = logInfo.getErrorMsg();
            // Joined messages longer than 255 characters are cut to their first 255; for example,
            // a 300-character text loses its last 45. The error code is stored without truncation.
            logDyn.set("errormsg", errorMsg.length() > ERROR_MSG_MAX_LENGTH ? errorMsg.substring(0, ERROR_MSG_MAX_LENGTH) : errorMsg);
        }
        // Stamped with the time of conversion, not the time of the failure.
        logDyn.set("createtime", new Date());
        return logDyn;
    }
}
