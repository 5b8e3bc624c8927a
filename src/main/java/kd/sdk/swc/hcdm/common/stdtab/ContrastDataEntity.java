/*
 * Forms a tree: a value holds a children list, which starts empty with room for four, so rank
 * values can be added under a grade value without first creating a list. rowIndex groups values
 * into contrast rows and subIndex orders them within a row. The label enum tells whether a node is
 * a property value, a grade or a rank.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One contrast value of a contrast row (the earlier, per-value form of contrast data): the
 * property configuration and the selected value, the row and the position within the row, and
 * for grade values the rank values beneath them as children.
 */
public class ContrastDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so an unset identity reads as 0 rather than null; the same holds for
     * salaryStandardId.
     */
    private long contrastIdentity;

    private long salaryStandardId;

    /**
     * Boxed, unlike the two ids above, so a missing configuration or value can stay null.
     */
    private Long contrastPropConfId;

    private Long contrastPropValue;

    private int rowIndex;

    private int subIndex;

    private ContrastPropLabelEnum contrastPropLabelEnum;

    /**
     * setChildren replaces this list outright, and passing null leaves getChildren returning null.
     */
    private List<ContrastDataEntity> children = new ArrayList<>(4);

    public ContrastDataEntity() {
    }

    /**
     * Leaves children as the empty default list, so children are added after construction.
     */
    public ContrastDataEntity(long contrastIdentity, long salaryStandardId, Long contrastPropConfId,
            Long contrastPropValue, int rowIndex, int subIndex, ContrastPropLabelEnum contrastPropLabelEnum) {
        this.contrastIdentity = contrastIdentity;
        this.salaryStandardId = salaryStandardId;
        this.contrastPropConfId = contrastPropConfId;
        this.contrastPropValue = contrastPropValue;
        this.rowIndex = rowIndex;
        this.subIndex = subIndex;
        this.contrastPropLabelEnum = contrastPropLabelEnum;
    }

    public long getContrastIdentity() {
        return contrastIdentity;
    }

    public void setContrastIdentity(long contrastIdentity) {
        this.contrastIdentity = contrastIdentity;
    }

    public long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    public Long getContrastPropConfId() {
        return contrastPropConfId;
    }

    public void setContrastPropConfId(Long contrastPropConfId) {
        this.contrastPropConfId = contrastPropConfId;
    }

    public Long getContrastPropValue() {
        return contrastPropValue;
    }

    public void setContrastPropValue(Long contrastPropValue) {
        this.contrastPropValue = contrastPropValue;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    public ContrastPropLabelEnum getContrastPropLabelEnum() {
        return contrastPropLabelEnum;
    }

    public void setContrastPropLabelEnum(ContrastPropLabelEnum contrastPropLabelEnum) {
        this.contrastPropLabelEnum = contrastPropLabelEnum;
    }

    public List<ContrastDataEntity> getChildren() {
        return children;
    }

    public void setChildren(List<ContrastDataEntity> children) {
        this.children = children;
    }
}
