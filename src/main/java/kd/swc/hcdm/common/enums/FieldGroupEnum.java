package kd.swc.hcdm.common.enums;

/**
 * Groups of adjustment detail fields; the code is the value of the detail field's group combo
 * and the key of the group in the adjustment grid.
 */
public enum FieldGroupEnum {

    PERSON_INFO("1"),
    STRUCT_INFO("2"),
    DEC_INFO("3"),
    CURR_INFO("4");

    /**
     * The code is both the combo value and the grid group key, so changing it affects both.
     */
    private final String code;

    FieldGroupEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
