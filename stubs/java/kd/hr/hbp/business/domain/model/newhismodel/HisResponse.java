// Stand-in for the platform's kd.hr.hbp.business.domain.model.newhismodel.HisResponse: the answer of a history-model call.
package kd.hr.hbp.business.domain.model.newhismodel;

import java.io.Serializable;

import kd.hr.hbp.common.api.EnumResponseCode;

/**
 * The answer of a history-model call: a response code, an error message on failure, and the data.
 */
public class HisResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;
    private String code;
    private String errorMessage;
    private T data;

    public HisResponse() {
    }

    public HisResponse(String code, String errorMessage, T data) {
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public static <T> HisResponse<T> success(T data) {
        return new HisResponse<>(EnumResponseCode.SUCCESS.getCode(), null, data);
    }

    public static <T> HisResponse<T> fail(String errorMessage) {
        return new HisResponse<>(EnumResponseCode.FAIL.getCode(), errorMessage, null);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
