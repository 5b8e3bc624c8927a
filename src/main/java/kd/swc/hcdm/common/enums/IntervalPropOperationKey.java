package kd.swc.hcdm.common.enums;

/**
 * Operations that build the interval properties (value columns) shown for a standard item. The
 * name is the name of the static method of IntervalPropOperationFunction that performs the
 * operation.
 */
public enum IntervalPropOperationKey {

    /** No columns. */
    RETURN_EMPTY("returnEmpty"),
    /** The standard's own interval properties. */
    REFERENCE_ALL("referenceAll"),
    /** Only a salary count column. */
    CREATE_SALARY_COUNT("createSalaryCountToNewList"),
    /** Only a minimum (value) column. */
    CREATE_SMALLEST("createSmallestToNewList"),
    /** A salary count column and a locked value column. */
    CREATE_SALARY_COUNT_AND_SMALLEST("createSalaryCountAndSmallestToNewList");

    /**
     * The method is found by this text, so renaming the method without changing the text here
     * fails at run time, not at compile time.
     */
    private final String name;

    IntervalPropOperationKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
