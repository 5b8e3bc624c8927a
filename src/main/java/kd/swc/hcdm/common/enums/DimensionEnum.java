package kd.swc.hcdm.common.enums;

/**
 * Dimensions of a coefficient table; the code is stored in the table's dimension field.
 */
public enum DimensionEnum {

    /** Administrative division (of the work place). */
    AdminDivision(1);

    /**
     * Stored as an int, unlike most codes in this package, which are strings.
     */
    private final int code;

    DimensionEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
