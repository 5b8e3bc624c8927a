package kd.sdk.swc.hcdm.common.stdtab;

/**
 * Layout of the standard table grid; the code is the stored displayGradeStyle value.
 */
public enum SalaryStdGridDisplayTypeEnum {

    /** One row per grade, columns grouped by item. */
    GROUPITEMS(1),
    /** One row per grade, columns grouped by rank. */
    GROUPRANK(2),
    /** One row per grade and rank. */
    TABULAR(3);

    /**
     * Codes start at 1 and do not equal ordinal(). Persist getCode(), not the ordinal; for example
     * TABULAR is 3 while its ordinal is 2.
     */
    private final int code;

    SalaryStdGridDisplayTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
