package kd.sdk.swc.hcdm.common.stdtab;

/**
 * Type of a variable/predicted special item; the code is the value of the item's type field.
 */
public enum VarPredictItemType {

    /** A variable item: its values are entered. */
    variable("1"),
    /** A predicted item: its values are calculated. */
    predict("2");

    private final String code;

    VarPredictItemType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @return the type with the given code, or null when the code is unknown
     */
    public static VarPredictItemType fromCode(String code) {
        for (VarPredictItemType value : values()) {
            // Comparing on the constant's code means a null argument returns null instead of
            // throwing.
            if (value.code.equals(code)) {
                return value;
            }
        }
        // Callers must handle null for an unknown code.
        return null;
    }
}
