/*
 * A serializable data holder for one item of a salary standard table, keyed by the standard id and
 * the item identity; it only stores values through getters and setters and checks nothing. The
 * seven-argument constructor fills the keys, the index, the salary item, the standard type and the
 * two use flags, leaving isFixedItem at 0 and itemName, itemLabel and varPredictItemType null
 * until their setters are called.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * An item (column group) of a salary standard table. The itemIdentity is the stable key of the
 * item within the standard: the salary item id for standard items, the system or
 * variable/predicted item id for special items. Flags are 1 (on) and 0 (off).
 */
public class SalaryStdItemEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long salaryStandardId;

    /**
     * SalaryStdDataEntity cells name their item through a field of the same name and type, and
     * include it in their equals and hashCode.
     */
    private Long itemIdentity;

    /**
     * Primitive int, so it reads 0 after the no-argument constructor; nothing here keeps indices
     * unique among the items of a standard.
     */
    private int itemIndex;

    /**
     * Kept apart from itemIdentity because, per the class comment, only standard items use the
     * salary item id as their identity.
     */
    private Long salaryItemId;

    /**
     * One of SALARYCOUNT or BROADBAND, or null when the object was built with the no-argument
     * constructor and not yet set.
     */
    private SalaryStandardTypeEnum salaryStandardType;

    /**
     * Holds 1 for on and 0 for off per the class comment; no setter rejects other values, and the
     * no-argument constructor leaves it 0.
     */
    private int itemIsUseSalaryRank;

    /**
     * Same 1/0 convention as the rank flag; defaults to 0, off.
     */
    private int itemIsUseSalaryCount;

    /**
     * Neither constructor sets this flag, so it stays 0 unless setIsFixedItem is called.
     */
    private int isFixedItem;

    private String itemName;

    private SalaryItemLabelEnum itemLabel;

    private VarPredictItemType varPredictItemType;

    public SalaryStdItemEntity() {
    }

    public SalaryStdItemEntity(Long salaryStandardId, Long itemIdentity, int itemIndex, Long salaryItemId,
            SalaryStandardTypeEnum salaryStandardType, int itemIsUseSalaryRank, int itemIsUseSalaryCount) {
        this.salaryStandardId = salaryStandardId;
        this.itemIdentity = itemIdentity;
        this.itemIndex = itemIndex;
        this.salaryItemId = salaryItemId;
        this.salaryStandardType = salaryStandardType;
        this.itemIsUseSalaryRank = itemIsUseSalaryRank;
        this.itemIsUseSalaryCount = itemIsUseSalaryCount;
    }

    public Long getSalaryStandardId() {
        return salaryStandardId;
    }

    public void setSalaryStandardId(Long salaryStandardId) {
        this.salaryStandardId = salaryStandardId;
    }

    public Long getItemIdentity() {
        return itemIdentity;
    }

    public void setItemIdentity(Long itemIdentity) {
        this.itemIdentity = itemIdentity;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public Long getSalaryItemId() {
        return salaryItemId;
    }

    public void setSalaryItemId(Long salaryItemId) {
        this.salaryItemId = salaryItemId;
    }

    public SalaryStandardTypeEnum getSalaryStandardType() {
        return salaryStandardType;
    }

    public void setSalaryStandardType(SalaryStandardTypeEnum salaryStandardType) {
        this.salaryStandardType = salaryStandardType;
    }

    public int getItemIsUseSalaryRank() {
        return itemIsUseSalaryRank;
    }

    public void setItemIsUseSalaryRank(int itemIsUseSalaryRank) {
        this.itemIsUseSalaryRank = itemIsUseSalaryRank;
    }

    public int getItemIsUseSalaryCount() {
        return itemIsUseSalaryCount;
    }

    public void setItemIsUseSalaryCount(int itemIsUseSalaryCount) {
        this.itemIsUseSalaryCount = itemIsUseSalaryCount;
    }

    public int getIsFixedItem() {
        return isFixedItem;
    }

    public void setIsFixedItem(int isFixedItem) {
        this.isFixedItem = isFixedItem;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public SalaryItemLabelEnum getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(SalaryItemLabelEnum itemLabel) {
        this.itemLabel = itemLabel;
    }

    public VarPredictItemType getVarPredictItemType() {
        return varPredictItemType;
    }

    public void setVarPredictItemType(VarPredictItemType varPredictItemType) {
        this.varPredictItemType = varPredictItemType;
    }
}
