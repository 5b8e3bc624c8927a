package kd.swc.hcdm.common.enums;

/**
 * Types of salary adjustment events (eventtype of the salary adjustment event); the same codes
 * mark the data source of the salary records an event writes.
 */
public enum EventTypeEnum {

    /** Initialisation. */
    INIT("1"),
    /** Salary decision/adjustment approval bill. */
    DECADJ("3"),
    /** Import of salary records. */
    SALARYADJRECORD_IMPORT("4"),
    /** Revision of salary records. */
    SALARYADJRECORD_REVISION("5"),
    /** Revision adding new salary records. */
    SALARYADJRECORD_REVISION_ADDNEW("6"),
    /** Revision deleting salary records. */
    SALARYADJRECORD_REVISION_DEL("7");

    /**
     * No constant has code "2". These codes are stored as event types and as record data sources,
     * so existing codes must not change.
     */
    private final String code;

    EventTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
