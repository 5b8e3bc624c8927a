package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * An interval property (value column) of a standard item, such as salary count, minimum,
 * middle or maximum. The index is the sequence that addresses the value in
 * {@link SalaryStdDataEntity#getValueBySeq(int)}. needLock is 1 when the column is always
 * locked.
 */
public class IntervalPropEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long salaryStandardId;

    private String intervalPropName;

    private String intervalPropDisplayName;

    /**
     * Must match the sequence used by SalaryStdDataEntity#getValueBySeq(int); two properties of
     * one standard sharing an index would read the same value.
     */
    private int intervalPropIndex;

    /**
     * 1 means locked; every constructor leaves it 0, so a property is unlocked until setNeedLock
     * is called.
     */
    private int needLock;

    public IntervalPropEntity() {
    }

    /**
     * Sets only the four given fields; needLock stays 0.
     */
    public IntervalPropEntity(Long salaryStandardId, String intervalPropName, String intervalPropDisplayName,
            int intervalPropIndex) {
        this.salaryStandardId = salaryStandardId;
        this.intervalPropName = intervalPropName;
        this.intervalPropDisplayName = intervalPropDisplayName;
        this.intervalPropIndex = intervalPropIndex;
    }

    public Long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(Long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    public String getIntervalPropName() {
        return intervalPropName;
    }

    public void setIntervalPropName(String intervalPropName) {
        this.intervalPropName = intervalPropName;
    }

    public String getIntervalPropDisplayName() {
        return intervalPropDisplayName;
    }

    public void setIntervalPropDisplayName(String intervalPropDisplayName) {
        this.intervalPropDisplayName = intervalPropDisplayName;
    }

    public int getIntervalPropIndex() {
        return intervalPropIndex;
    }

    public void setIntervalPropIndex(int intervalPropIndex) {
        this.intervalPropIndex = intervalPropIndex;
    }

    public int getNeedLock() {
        return needLock;
    }

    public void setNeedLock(int needLock) {
        this.needLock = needLock;
    }
}
