// Stand-in for the platform's kd.swc.hsbp.common.model.ValidateResult: whether a check passed, with data and a message.
package kd.swc.hsbp.common.model;

import java.io.Serializable;

public class ValidateResult<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success;
    private T data;
    private String message;

    public ValidateResult() {
    }

    public ValidateResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
