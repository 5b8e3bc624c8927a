package kd.swc.hcdm.common.entity.adjapprbill;

import java.io.Serializable;

/**
 * A salary adjustment file and the number of an approval bill that holds it.
 */
public class AdjFileApprBillMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long adjFileId;

    /**
     * A file may appear in several mappings, one per bill; nothing here limits a file to one bill.
     */
    private String billNo;

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
