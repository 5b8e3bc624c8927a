/*
 * Yes/no flag stored as a string code, "1" for yes and "0" for no.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 是/否
 */
public enum YesOrNoEnum {
    YES("1"),
    NO("0");

    private final String code;

    YesOrNoEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
