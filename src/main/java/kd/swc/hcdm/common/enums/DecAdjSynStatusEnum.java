package kd.swc.hcdm.common.enums;

/**
 * Status of synchronising an approval person into the salary adjustment file (synstatus of the
 * approval person).
 */
public enum DecAdjSynStatusEnum {

    /**
     * Stored values: "0" waiting, "1" done, "2" failed.
     */
    TO_SYNC("0"),
    SUCCESS("1"),
    FAILED("2");

    private final String code;

    DecAdjSynStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
