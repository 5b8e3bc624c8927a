// Stand-in for the platform's kd.swc.hsbp.common.enums.DataStatusEnum: the data status of a time version (expired, in effect, scheduled, discarded, deleted).
package kd.swc.hsbp.common.enums;

public enum DataStatusEnum {
    /** The version's range ended before today. */
    INVALID("0"),
    /** The version's range covers today. */
    EFFECTING("1"),
    /** The version's range starts after today. */
    SCHEDULEEFFECT("2"),
    /** Replaced by a later change. */
    DISCARDED("-1"),
    /** Deleted. */
    DELETED("-2");

    private final String code;

    DataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
