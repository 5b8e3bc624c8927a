/*
 * Collects one validation outcome: an error level, error messages and a failed flag. isSuccess is
 * true only while no message has been added and failed() has not been called.
 */
package kd.swc.hcdm.business.validator.bean;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;

/**
 * 校验结果：错误级别与错误信息；有错误信息或被标记失败时不通过
 */
public class ValidateResult {

    private ErrorLevel level;

    /**
     * Kept non-null: setErrorList replaces a null argument with a new empty list, so addErrorMsg
     * and isSuccess never meet a null list.
     */
    private List<String> errorList = new ArrayList<>(10);

    private boolean failed;

    public ValidateResult(ErrorLevel level) {
        this.level = level;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    public List<String> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<String> errorList) {
        this.errorList = errorList == null ? new ArrayList<>(10) : errorList;
    }

    public void addErrorMsg(String errorMsg) {
        errorList.add(errorMsg);
    }

    public void addErrorMsgs(List<String> errorMsgs) {
        if (errorMsgs != null) {
            errorList.addAll(errorMsgs);
        }
    }

    /**
     * 标记校验不通过
     */
    public void failed() {
        this.failed = true;
    }

    /**
     * Either condition alone fails the result: failed() with no messages returns false, and so
     * does one added message without failed().
     */
    public boolean isSuccess() {
        return !failed && errorList.isEmpty();
    }
}
