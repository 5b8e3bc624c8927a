// Stand-in for the platform's kd.swc.hsbp.common.enums.BizDataFailStatusEnum: failure codes of pushing business data to the salary files.
package kd.swc.hsbp.common.enums;

public enum BizDataFailStatusEnum {
    /** The receiving service failed without a reason of its own. */
    FAILSTATUS_0("0", "The receiving service failed.");

    private final String code;
    private final String desc;

    BizDataFailStatusEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
