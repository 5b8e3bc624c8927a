package kd.swc.hcdm.common.enums;

/**
 * Scenes in which the amounts of an adjustment person are (re)calculated.
 */
public enum CalcSceneType {

    /** Persons are added to a bill. */
    ADD_PERSON("1"),
    /** Persons are added by an Excel import. */
    EXCEL_IMPORT_ADD("2"),
    /** Calculation on the page, after a value was edited. */
    PAGE_CALC("3"),
    /** The calculation type was changed. */
    CHANGE_CALTYPE("4"),
    /** The decision ratio or the currency was changed. */
    DEC_CHANGE_RATIO_OR_CURRENCY("5");

    /**
     * Codes are "1" to "5" in declaration order and are strings. Callers compare through getCode.
     */
    private final String code;

    CalcSceneType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
