// Stand-in for the platform's kd.bos.entity.operate.result.OperateInfo: a message of an operation about one object.
package kd.bos.entity.operate.result;

import java.io.Serializable;

import kd.bos.entity.validate.ErrorLevel;

public class OperateInfo implements IOperateInfo, Serializable {
    private static final long serialVersionUID = 1L;
    private String title;
    private String message;
    private Object pkValue;
    private ErrorLevel errorLevel = ErrorLevel.Error;

    public OperateInfo() {
    }

    public OperateInfo(Object pkValue, String title, String message, ErrorLevel errorLevel) {
        this.pkValue = pkValue;
        this.title = title;
        this.message = message;
        this.errorLevel = errorLevel;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public void setPkValue(Object pkValue) {
        this.pkValue = pkValue;
    }

    @Override
    public String getLevel() {
        return errorLevel == null ? null : errorLevel.name();
    }

    @Override
    public ErrorLevel getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }

    @Override
    public String toString() {
        return message;
    }
}
