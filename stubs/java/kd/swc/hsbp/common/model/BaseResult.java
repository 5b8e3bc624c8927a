// Stand-in for the platform's kd.swc.hsbp.common.model.BaseResult: data with a message; without a message, or with a status below 400, it is a success.
package kd.swc.hsbp.common.model;

import java.io.Serializable;

public class BaseResult<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private T data;
    private Message message;

    public BaseResult() {
    }

    public BaseResult(T data, Message message) {
        this.data = data;
        this.message = message;
    }

    public static <T> BaseResult<T> success(T data) {
        return new BaseResult<>(data, null);
    }

    public static <T> BaseResult<T> message(String msg, int status) {
        return new BaseResult<>(null, new Message(msg, status));
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /** The message text, or null without a message. */
    public String getMsg() {
        return message == null ? null : message.getMsg();
    }

    public boolean isSuccess() {
        return message == null || message.isSuccess();
    }
}
