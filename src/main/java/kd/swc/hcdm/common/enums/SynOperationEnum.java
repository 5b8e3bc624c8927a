package kd.swc.hcdm.common.enums;

/**
 * What triggered the synchronisation of approval persons into the salary adjustment file.
 */
public enum SynOperationEnum {

    /** A person confirmed the adjustment. */
    ADJ_CONFIRM("1"),
    /** The retry task. */
    TIMER_TASK("2");

    /**
     * Stored values: "1" for a confirmation, "2" for the retry task.
     */
    private final String code;

    SynOperationEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
