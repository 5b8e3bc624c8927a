/*
 * Each status constant carries the string code that is stored for it; codes are compared as
 * strings.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 定调薪同步明细的同步状态，编码与 SalaryAdjSyncConstants 的 DETAIL_STATUS_* 一致
 */
public enum SynStatusEnum {
    SYNCING("0"),
    FAILED("1"),
    ABANDON("2"),
    SUCCESS("3"),
    TO_SYNC("9");

    private final String code;

    SynStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
