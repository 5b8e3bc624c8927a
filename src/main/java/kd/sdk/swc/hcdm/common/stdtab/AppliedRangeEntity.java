/*
 * Serialisable holder of one applied range row. It is built either empty, for bean-style filling
 * through the setters, or all at once through the four-argument constructor.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.List;

/**
 * An applied range row of a standard: the range type and the names and ids of the objects in
 * the range, in the same order.
 */
public class AppliedRangeEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long salaryStandardId;

    private String rangeType;

    /**
     * Paired by index with rangeIds, so the name at position i belongs to the id at position i.
     * Nothing here checks that both lists have the same length, so an update should change both.
     */
    private List<String> rangeNames;

    private List<Long> rangeIds;

    public AppliedRangeEntity() {
    }

    /**
     * Stores the lists as given, so later changes the caller makes to those lists show through
     * this object.
     */
    public AppliedRangeEntity(Long salaryStandardId, String rangeType, List<String> rangeNames, List<Long> rangeIds) {
        this.salaryStandardId = salaryStandardId;
        this.rangeType = rangeType;
        this.rangeNames = rangeNames;
        this.rangeIds = rangeIds;
    }

    public Long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(Long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    public String getRangeType() {
        return rangeType;
    }

    public void setRangeType(String rangeType) {
        this.rangeType = rangeType;
    }

    public List<String> getRangeNames() {
        return rangeNames;
    }

    public void setRangeNames(List<String> rangeNames) {
        this.rangeNames = rangeNames;
    }

    public List<Long> getRangeIds() {
        return rangeIds;
    }

    public void setRangeIds(List<Long> rangeIds) {
        this.rangeIds = rangeIds;
    }
}
