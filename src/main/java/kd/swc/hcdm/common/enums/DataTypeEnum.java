package kd.swc.hcdm.common.enums;

/**
 * Data type of an analysis (business) item, stored as an integer in the item's datatype field.
 */
public enum DataTypeEnum {

    NUMBER(1),
    PERCENT(2),
    DATE(3);

    private final int code;

    DataTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the type with the given code, or null when the code is unknown
     */
    public static DataTypeEnum getByCode(int code) {
        // A linear scan over three constants. An unknown code, including 0, gives null, so callers
        // must handle null.
        for (DataTypeEnum value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return null;
    }
}
