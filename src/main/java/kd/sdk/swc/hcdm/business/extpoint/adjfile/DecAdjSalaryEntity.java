/*
 * Groups one salary adjustment file's ids, its source bill id, attribution type and data source
 * with a list of record-and-person pairs. It is a plain holder with no checks or defaults, so
 * every field stays null until its setter runs.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import java.util.List;

/**
 * 一个定调薪档案的定调薪数据：档案、业务单据、归属类型与其定调薪记录
 */
public class DecAdjSalaryEntity {

    /**
     * 定调薪档案id（boid）
     */
    private Long salaryadjfileId;

    /**
     * 定调薪档案版本id
     */
    private Long salaryAdjFileVId;

    /**
     * 业务id（如审批单id）
     */
    private Long bussinessId;

    /**
     * 归属类型：定薪/调薪
     */
    private AdjAttributionType billType;

    /**
     * 数据来源
     */
    private String datasource;

    /**
     * Each element pairs one adjustment record with its person data. Neither the getter nor the
     * setter copies, so the caller and this object share the same list.
     */
    private List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities;

    /**
     * Boxed Long, so the value is null when unset; unboxing it to long in that state throws
     * NullPointerException.
     */
    public Long getSalaryadjfileId() {
        return salaryadjfileId;
    }

    public void setSalaryadjfileId(Long salaryadjfileId) {
        this.salaryadjfileId = salaryadjfileId;
    }

    public Long getSalaryAdjFileVId() {
        return salaryAdjFileVId;
    }

    public void setSalaryAdjFileVId(Long salaryAdjFileVId) {
        this.salaryAdjFileVId = salaryAdjFileVId;
    }

    public Long getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(Long bussinessId) {
        this.bussinessId = bussinessId;
    }

    /**
     * Returns the enum constant, not its code; call getCode() to obtain "1" or "2".
     */
    public AdjAttributionType getBillType() {
        return billType;
    }

    public void setBillType(AdjAttributionType billType) {
        this.billType = billType;
    }

    public String getDatasource() {
        return datasource;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public List<SalaryAdjRecordRelPersonDynEntity> getSalaryAdjRecordRelPersonDynEntities() {
        return salaryAdjRecordRelPersonDynEntities;
    }

    public void setSalaryAdjRecordRelPersonDynEntities(
            List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities) {
        this.salaryAdjRecordRelPersonDynEntities = salaryAdjRecordRelPersonDynEntities;
    }
}
