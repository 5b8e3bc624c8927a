package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Display settings of a standard table grid: sort orders, layout, whether only salary counts
 * are shown, and per rank and per item display values (1 shown, 2 not checked, -1 not visible).
 */
public class DisplayParamNew implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Value returned for a rank or item that has no setting. */
    private static final int NOT_SET = -1;

    /**
     * Unset sort, layout and count flags read as 0.
     */
    private int displaySalaryGradeSort;

    private int displaySalaryRankSort;

    private int displayGradeStyle;

    private int displayOnlySalaryCount;

    /**
     * LinkedHashMap keeps ranks and items in the order they were first set.
     */
    private LinkedHashMap<Long, Integer> rankLevelParam = new LinkedHashMap<>(16);

    private LinkedHashMap<Long, Integer> itemLevelParam = new LinkedHashMap<>(16);

    public int getDisplaySalaryGradeSort() {
        return displaySalaryGradeSort;
    }

    public void setDisplaySalaryGradeSort(int displaySalaryGradeSort) {
        this.displaySalaryGradeSort = displaySalaryGradeSort;
    }

    public int getDisplaySalaryRankSort() {
        return displaySalaryRankSort;
    }

    public void setDisplaySalaryRankSort(int displaySalaryRankSort) {
        this.displaySalaryRankSort = displaySalaryRankSort;
    }

    public int getDisplayGradeStyle() {
        return displayGradeStyle;
    }

    public void setDisplayGradeStyle(int displayGradeStyle) {
        this.displayGradeStyle = displayGradeStyle;
    }

    public int getDisplayOnlySalaryCount() {
        return displayOnlySalaryCount;
    }

    public void setDisplayOnlySalaryCount(int displayOnlySalaryCount) {
        this.displayOnlySalaryCount = displayOnlySalaryCount;
    }

    /**
     * Returns the live map, so changes made through it write through.
     */
    public Map<Long, Integer> getRankLevelParam() {
        return rankLevelParam;
    }

    public void setRankLevelParam(LinkedHashMap<Long, Integer> rankLevelParam) {
        // Null is replaced with an empty map so the get and set methods never meet a null map. A
        // non-null map is kept, not copied.
        this.rankLevelParam = rankLevelParam == null ? new LinkedHashMap<>(16) : rankLevelParam;
    }

    public Map<Long, Integer> getItemLevelParam() {
        return itemLevelParam;
    }

    public void setItemLevelParam(LinkedHashMap<Long, Integer> itemLevelParam) {
        this.itemLevelParam = itemLevelParam == null ? new LinkedHashMap<>(16) : itemLevelParam;
    }

    public void setRankLevelValueById(Long rankIdentity, int value) {
        // Overwrites any earlier value for the same rank and keeps its original position.
        rankLevelParam.put(rankIdentity, value);
    }

    /**
     * @return the display value of the rank, -1 when the rank has no setting
     */
    public int getRankLevelValueById(Long rankIdentity) {
        Integer value = rankLevelParam.get(rankIdentity);
        return value == null ? NOT_SET : value;
    }

    public void setItemLevelValueById(Long itemIdentity, int value) {
        itemLevelParam.put(itemIdentity, value);
    }

    /**
     * @return the display value of the item, -1 when the item has no setting
     */
    public int getItemLevelValueById(Long itemIdentity) {
        Integer value = itemLevelParam.get(itemIdentity);
        return value == null ? NOT_SET : value;
    }
}
