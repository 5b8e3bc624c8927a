/*
 * Mutable carrier for one file-sync log record. Setters fill in the bill, employee and file
 * identifiers, and log() collects failures into two index-aligned lists of codes and messages.
 * SyncAdjFileLogService.toDynamic reads these lists back through the joined getters.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl.syncfile.log;

import java.util.ArrayList;
import java.util.List;

/**
 * 同步档案日志信息。初始为成功，记录一次失败后为失败；多条失败信息依次保存。
 */
public class SyncAdjFileLogInfo {

    private Long applyBillId;

    private String applBillNum;

    private String applyBillType;

    private Long depEmpId;

    private String uniqueCode;

    private String operation;

    private Long adjFileId;

    /**
     * Starts true and can only change from true to false. No call resets it after a failure.
     */
    private boolean success = true;

    /**
     * Holds one entry for each failed log() call, in the same order as errorMsgs.
     */
    private final List<String> errorCodes = new ArrayList<>(2);

    private final List<String> errorMsgs = new ArrayList<>(2);

    /**
     * 记录处理结果，失败时记下错误码和信息。
     */
    public void log(boolean isSuccess, String errorCode, String errorMsg) {
        // A successful result leaves the flag and both lists unchanged.
        if (isSuccess) {
            return;
        }
        this.success = false;
        errorCodes.add(errorCode);
        // A null message is stored as an empty string, so the joined text keeps one slot per
        // failure. A null code is kept as is, and String.join renders it as the text null.
        errorMsgs.add(errorMsg == null ? "" : errorMsg);
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * @return 所有失败的错误码，以逗号连接
     */
    public String getErrorCode() {
        // Example: log(false, "401", "a") then log(false, "402", null) gives "401,402" here and
        // "a;" from getErrorMsg. With no failures, both getters return an empty string.
        return String.join(",", errorCodes);
    }

    /**
     * @return 所有失败信息，以分号连接
     */
    public String getErrorMsg() {
        return String.join(";", errorMsgs);
    }

    public Long getApplyBillId() {
        return applyBillId;
    }

    public void setApplyBillId(Long applyBillId) {
        this.applyBillId = applyBillId;
    }

    public String getApplBillNum() {
        return applBillNum;
    }

    public void setApplBillNum(String applBillNum) {
        this.applBillNum = applBillNum;
    }

    public String getApplyBillType() {
        return applyBillType;
    }

    public void setApplyBillType(String applyBillType) {
        this.applyBillType = applyBillType;
    }

    public Long getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(Long depEmpId) {
        this.depEmpId = depEmpId;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }
}
