// Stand-in for the platform's kd.hr.hbp.common.api.EnumResponseCode: response codes of the HR platform's services.
package kd.hr.hbp.common.api;

public enum EnumResponseCode {
    SUCCESS("200"),
    FAIL("500");

    private final String code;

    EnumResponseCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
