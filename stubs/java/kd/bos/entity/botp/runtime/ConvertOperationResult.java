// Stand-in for the platform's kd.bos.entity.botp.runtime.ConvertOperationResult: the outcome of pushing source bills
// to a target entity: the target bill ids made and a report per source bill.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ConvertOperationResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean success = true;
    private String message;
    private final Set<Object> targetBillIds = new LinkedHashSet<>();
    private final List<SourceBillReport> billReports = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Set<Object> getTargetBillIds() {
        return targetBillIds;
    }

    public List<SourceBillReport> getBillReports() {
        return billReports;
    }
}
