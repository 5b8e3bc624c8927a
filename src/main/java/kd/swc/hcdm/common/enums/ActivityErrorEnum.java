package kd.swc.hcdm.common.enums;

/**
 * Error types of a business activity, stored in the activity base's errortype field. They
 * record which step failed so that a retry can redo just that step.
 */
public enum ActivityErrorEnum {

    /** An unexpected error. */
    UNKNOW("0"),
    /** Creating the candidate salary application failed. */
    CREATEAPPLY("1"),
    /** Stopping the activity failed. */
    STOPACTIVITY("2"),
    /** Both cancelling the application workflow and terminating the activity instance failed. */
    APPLYANDACTINS("3"),
    /** Cancelling the application workflow failed. */
    CANCELAPPLYWORKFLOW("4"),
    /** Terminating the activity instance failed. */
    TERMINATEACTIVITY("5");

    /**
     * The code is what errortype stores. Reordering constants is harmless, but changing a code
     * breaks records already saved.
     */
    private final String code;

    ActivityErrorEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
