// Stand-in for the platform's kd.bos.entity.botp.runtime.SourceBillReport: how converting one source bill went.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SourceBillReport implements Serializable {
    private static final long serialVersionUID = 1L;
    private Object billId;
    private String billNo;
    private final List<String> failMessages = new ArrayList<>();

    public SourceBillReport() {
    }

    public SourceBillReport(Object billId, String billNo) {
        this.billId = billId;
        this.billNo = billNo;
    }

    public Object getBillId() {
        return billId;
    }

    public void setBillId(Object billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /** A bill converted when no failure was recorded for it. */
    public boolean isSuccess() {
        return failMessages.isEmpty();
    }

    public List<String> getFailMessages() {
        return failMessages;
    }

    public void addFailMessage(String message) {
        failMessages.add(message);
    }
}
