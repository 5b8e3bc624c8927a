/*
 * Carries the inputs for matching a standard salary table to a candidate: the candidate id, the
 * candidate's bill object from before transfer into the business entity, the salary structure,
 * standard scheme and standard item ids, and a bsed date. Values are stored as given, without
 * validation, and any of them may be null.
 */
package kd.swc.hcdm.business.matchprop.entity;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class MatchStdTableForCandidateParam {
    // 候选人id
    Long candidateId;
    // 标准薪酬项目id
    Long stdItemId;
    // 标准薪酬方案id
    private Long stdScmId;
    // 薪资方案id
    private Long salaryStructureId;
    // 候选人未转入业务实体之前的表单对象
    DynamicObject candidateBillObj;
    /**
     * bsed, candidateId, stdItemId and candidateBillObj have package access, so classes in the
     * same package can read or change them without the setters; stdScmId and salaryStructureId are
     * reachable only through accessors.
     */
    Date bsed;

    public MatchStdTableForCandidateParam() {
    }

    /**
     * Parameter order differs from field order; since salaryStructureId, stdScmId and stdItemId
     * are all Long, swapped arguments still compile and silently store the wrong ids.
     */
    public MatchStdTableForCandidateParam(Long candidateId, DynamicObject candBillObj, Long salaryStructureId,
                                          Long stdScmId, Long stdItemId, Date bsed) {
        this.candidateId = candidateId;
        this.stdItemId = stdItemId;
        this.stdScmId = stdScmId;
        this.salaryStructureId = salaryStructureId;
        this.candidateBillObj = candBillObj;
        this.bsed = bsed;
    }

    public Long getCandidateId() {
        return candidateId;
    }

    public void setCandidateId(Long candidateId) {
        this.candidateId = candidateId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public Long getStdScmId() {
        return stdScmId;
    }

    public void setStdScmId(Long stdScmId) {
        this.stdScmId = stdScmId;
    }

    public Long getSalaryStructureId() {
        return salaryStructureId;
    }

    public void setSalaryStructureId(Long salaryStructureId) {
        this.salaryStructureId = salaryStructureId;
    }

    public DynamicObject getCandidateBillObj() {
        return candidateBillObj;
    }

    public void setCandidateBillObj(DynamicObject candidateBillObj) {
        this.candidateBillObj = candidateBillObj;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }
}
