package kd.swc.hcdm.common.enums;

/**
 * The parts (tabs) of a salary adjustment file with the entity that stores each part. Every
 * part other than the base info refers to its file through a salaryadjfile field.
 */
public enum SalaryAdjFilePartEnum {

    /**
     * Names are used as they stand. decideSalaryInfo has no page in SalaryAdjFilePartViewEnum.
     */
    baseInfo("hcdm_adjfileinfo"),
    decideSalaryInfo("hcdm_decidesalary"),
    salaryadjrecord("hcdm_salaryadjrecord");

    private final String entityId;

    SalaryAdjFilePartEnum(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }
}
