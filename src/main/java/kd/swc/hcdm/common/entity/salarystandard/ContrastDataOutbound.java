/*
 * Serializable carrier pairing a contrast row's index with that row's contrast values; callers set
 * the index and add entries to the list the getter returns.
 */
package kd.swc.hcdm.common.entity.salarystandard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;

/**
 * Contrast values of one contrast row in the earlier per-value form.
 */
public class ContrastDataOutbound implements Serializable {

    private static final long serialVersionUID = 1L;

    private int rowIndex;

    private final List<ContrastDataEntity> dataList = new ArrayList<>(8);

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Returns the live list, not a copy; with no setter, adding here is how it gets filled.
     */
    public List<ContrastDataEntity> getDataList() {
        return dataList;
    }
}
