package kd.swc.hcdm.common.enums;

/**
 * Operations that pick the ranks of a standard item, for display or for calculation. The name is
 * the name of the static method of SalaryRankOperationFunction that performs the operation.
 */
public enum SalaryRankOperationKey {

    /** No ranks. */
    RETURN_EMPTY("returnEmpty"),
    /** All ranks of the standard. */
    REFERENCE_ALL("referenceAll"),
    /** Only the standard (user-defined) ranks. */
    FETCH_STANDARD("fetchStandardRank"),
    /** Only the special (system) ranks. */
    FETCH_SPECIAL("fetchSpecialRank");

    /**
     * The method is found by this text. Keep it in step when renaming methods of
     * SalaryRankOperationFunction.
     */
    private final String name;

    SalaryRankOperationKey(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
