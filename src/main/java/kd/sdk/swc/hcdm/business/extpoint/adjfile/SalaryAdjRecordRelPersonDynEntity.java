/*
 * Holds two DynamicObject references, one adjustment record and one person data row, with plain
 * accessors and no checks.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 一条定调薪记录与其定调薪人员信息（日志）数据的组合
 */
public class SalaryAdjRecordRelPersonDynEntity {

    /**
     * 定调薪记录（hcdm_salaryadjrecord）
     */
    private DynamicObject salaryAdjRecord;

    /**
     * 定调薪人员信息（hcdm_decadjrelperson）
     */
    private DynamicObject relpersonDyn;

    public DynamicObject getSalaryAdjRecord() {
        return salaryAdjRecord;
    }

    /**
     * Nothing in this class checks that the record and the person data belong to the same
     * adjustment, so the caller must set a matching pair.
     */
    public void setSalaryAdjRecord(DynamicObject salaryAdjRecord) {
        this.salaryAdjRecord = salaryAdjRecord;
    }

    public DynamicObject getRelpersonDyn() {
        return relpersonDyn;
    }

    public void setRelpersonDyn(DynamicObject relpersonDyn) {
        this.relpersonDyn = relpersonDyn;
    }
}
