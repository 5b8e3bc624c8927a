/*
 * Serializable holder for one contrast row's grade/rank intervals, plus the carry that turns a
 * grade and rank into a single position number.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;

/**
 * The grade/rank intervals of a contrast row, with the carry used to encode positions
 * (position = grade * carryBit + rank).
 */
public class GradeRankValueOutbound implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Worked example: carryBit 100 with grade 3 and rank 7 encodes position 3 * 100 + 7 = 307.
     */
    private int carryBit;

    private int rowIndex;

    private List<GradeRankValue> valueList = new ArrayList<>(4);

    public int getCarryBit() {
        return carryBit;
    }

    public void setCarryBit(int carryBit) {
        this.carryBit = carryBit;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public List<GradeRankValue> getValueList() {
        return valueList;
    }

    /**
     * Stores the given reference without copying, so later changes to that list show here too.
     */
    public void setValueList(List<GradeRankValue> valueList) {
        this.valueList = valueList;
    }
}
