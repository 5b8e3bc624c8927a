// Stand-in for the platform's kd.swc.hsbp.common.util.BaseResult: the outcome of a check, its data and message.
package kd.swc.hsbp.common.util;

import java.io.Serializable;

public class BaseResult<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success;
    private T data;
    private String message;

    public BaseResult() {
    }

    public BaseResult(boolean success, T data, String message) {
        this.success = success;
        this.data = data;
        this.message = message;
    }

    public static <T> BaseResult<T> success(T data) {
        return new BaseResult<>(true, data, null);
    }

    public static <T> BaseResult<T> fail(T data, String message) {
        return new BaseResult<>(false, data, message);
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
