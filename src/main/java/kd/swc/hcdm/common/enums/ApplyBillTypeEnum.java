package kd.swc.hcdm.common.enums;

/**
 * Kind of application bill a synchronised salary record came from, stored in the sync log's
 * applybilltype field.
 */
public enum ApplyBillTypeEnum {

    /** 定调薪申请单: salary decision. */
    DEC("1"),
    /** 调薪申请单: salary adjustment. */
    ADJ("2");

    /**
     * Stored values: "1" for a decision bill, "2" for an adjustment bill. Keep them stable.
     */
    private final String code;

    ApplyBillTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
