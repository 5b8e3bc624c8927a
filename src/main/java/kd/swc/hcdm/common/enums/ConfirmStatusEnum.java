package kd.swc.hcdm.common.enums;

/**
 * Confirmation status of an adjustment person (confirmstatus of the approval person and of the
 * confirmation person).
 */
public enum ConfirmStatusEnum {

    /**
     * Stored values: "0" is unconfirmed, "1" is confirmed.
     */
    UN_CONFIRM("0"),
    HAS_CONFIRM("1");

    private final String code;

    ConfirmStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
