// Stand-in for the platform's kd.bos.entity.botp.runtime.PushArgs: what to push (source rows) from which entity to which.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;

public class PushArgs implements Serializable {
    private static final long serialVersionUID = 1L;
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private String ruleId;
    private boolean buildConvReport;
    private List<ListSelectedRow> selectedRows = new ArrayList<>();
    private final Map<String, String> customParams = new HashMap<>();

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public boolean isBuildConvReport() {
        return buildConvReport;
    }

    public void setBuildConvReport(boolean buildConvReport) {
        this.buildConvReport = buildConvReport;
    }

    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(List<ListSelectedRow> selectedRows) {
        this.selectedRows = selectedRows;
    }

    public Map<String, String> getCustomParams() {
        return customParams;
    }
}
