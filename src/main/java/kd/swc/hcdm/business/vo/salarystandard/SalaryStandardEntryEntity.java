/*
 * Holds one grade or rank row of a salary standard table: its id, displayed name and position
 * index, with plain accessors.
 */
package kd.swc.hcdm.business.vo.salarystandard;

/**
 * 薪酬标准表的一个薪等或薪档：标识、名称、序号
 */
public class SalaryStandardEntryEntity {

    private Long id;

    private String displayName;

    /**
     * Primitive, so an unset index reads 0, while an unset id stays null.
     */
    private int index;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
