package kd.swc.hcdm.common.enums;

/**
 * Where the nine-grid analysis was opened from.
 */
public enum AdjNineGridSourceEnum {

    /** The salary adjustment approval bill. */
    ADJAPPROVEBILL("1"),
    /** The salary adjustment decision configuration. */
    ADJDECISIONCONFIG("2");

    /**
     * Codes are strings. Compare them through getCode, not the ordinal.
     */
    private final String code;

    AdjNineGridSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
