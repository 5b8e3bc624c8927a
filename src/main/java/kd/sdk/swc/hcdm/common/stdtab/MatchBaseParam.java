package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * Common part of a standard table match request: the standard table and the salary item.
 */
public class MatchBaseParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both ids are null until set; the subclass adds the rest of the request.
     */
    private Long stdTableId;

    private Long itemId;

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

}
