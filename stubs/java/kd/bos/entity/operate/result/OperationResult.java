// Stand-in for the platform's kd.bos.entity.operate.result.OperationResult: the outcome of an operation (save, submit, ...):
// success, message, the ids it succeeded on and the error or validation messages it gave.
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OperationResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success = true;
    private String message;
    private String operateKey;
    private List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errorInfos = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /** The message set on the result, else the error messages joined. */
    public String getMessage() {
        if (message != null || errorInfos.isEmpty()) {
            return message;
        }
        StringBuilder text = new StringBuilder();
        for (IOperateInfo info : errorInfos) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(info.getMessage());
        }
        return text.toString();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public void setSuccessPkIds(List<Object> successPkIds) {
        this.successPkIds = successPkIds == null ? new ArrayList<>() : successPkIds;
    }

    /** Records an error or validation message; the operation is then not a success. */
    public void addErrorInfo(IOperateInfo info) {
        errorInfos.add(info);
        success = false;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return new ArrayList<>(errorInfos);
    }

    @Override
    public String toString() {
        return "OperationResult{success=" + success + ", message=" + getMessage() + ", successPkIds=" + successPkIds + "}";
    }
}
