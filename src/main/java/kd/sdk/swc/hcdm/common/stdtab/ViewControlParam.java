package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * View control of the standard table grid. canEdit is 1 when the table may be edited; a value
 * of 0 or less locks every cell.
 */
public class ViewControlParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 1, so a new instance leaves the grid editable.
     */
    private int canEdit = 1;

    public int getCanEdit() {
        return canEdit;
    }

    public void setCanEdit(int canEdit) {
        this.canEdit = canEdit;
    }
}
