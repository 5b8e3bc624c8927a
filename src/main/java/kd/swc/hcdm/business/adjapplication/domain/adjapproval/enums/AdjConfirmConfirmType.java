/*
 * Maps the two confirmation ways, online and offline, to the string codes stored in the confirm
 * type field.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

/**
 * 调薪确认方式（hcdm_adjconfirmperson.confirmtype）：线上确认、线下确认
 */
public enum AdjConfirmConfirmType {
    ON_LINE("1"),
    OFF_LINE("2");

    private final String code;

    AdjConfirmConfirmType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
