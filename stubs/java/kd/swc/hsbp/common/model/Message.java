// Stand-in for the platform's kd.swc.hsbp.common.model.Message: a message text with an HTTP-like status (200 ok, 300 warning, 400 and up failure).
package kd.swc.hsbp.common.model;

import java.io.Serializable;

public class Message implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int SUCCESS = 200;
    public static final int FAIL = 400;
    private String msg;
    private int status;

    public Message() {
        this(null, SUCCESS);
    }

    public Message(String msg, int status) {
        this.msg = msg;
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** Statuses below 400 are not failures. */
    public boolean isSuccess() {
        return status < FAIL;
    }

    @Override
    public String toString() {
        return status + ":" + msg;
    }
}
