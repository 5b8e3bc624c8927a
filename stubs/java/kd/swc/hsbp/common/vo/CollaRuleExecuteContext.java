// Stand-in for the platform's kd.swc.hsbp.common.vo.CollaRuleExecuteContext: the running context of a cloud-collaboration rule.
package kd.swc.hsbp.common.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The running context of a cloud-collaboration rule: the task centre task, flow type, message entity, converted API
 * data, warnings and the results the plug-ins write back.
 */
public class CollaRuleExecuteContext implements Serializable {
    private static final long serialVersionUID = 1L;
    private String taskCenterClass;
    private Long taskCenterId;
    private String flowType;
    private Map<String, Object> msgEntity = new HashMap<>();
    private Map<String, Object> batchTaskCenterData = new HashMap<>();
    private Map<String, List<Object>> convertedApiDatas = new HashMap<>();
    private Map<Long, String> apiIdNumberMap = new HashMap<>();
    private List<String> warnMsgs = new ArrayList<>();
    private Map<String, Object> result = new HashMap<>();
    private Map<String, Object> customizeResult = new HashMap<>();

    public String getTaskCenterClass() {
        return taskCenterClass;
    }

    public void setTaskCenterClass(String taskCenterClass) {
        this.taskCenterClass = taskCenterClass;
    }

    public Long getTaskCenterId() {
        return taskCenterId;
    }

    public void setTaskCenterId(Long taskCenterId) {
        this.taskCenterId = taskCenterId;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public Map<String, Object> getMsgEntity() {
        return msgEntity;
    }

    public void setMsgEntity(Map<String, Object> msgEntity) {
        this.msgEntity = msgEntity;
    }

    /** Task centre tasks by flow type, each a list of task maps. */
    public Map<String, Object> getBatchTaskCenterData() {
        return batchTaskCenterData;
    }

    public void setBatchTaskCenterData(Map<String, Object> batchTaskCenterData) {
        this.batchTaskCenterData = batchTaskCenterData;
    }

    /** Objects fetched through the collaboration APIs, by API number. */
    public Map<String, List<Object>> getConvertedApiDatas() {
        return convertedApiDatas;
    }

    public void setConvertedApiDatas(Map<String, List<Object>> convertedApiDatas) {
        this.convertedApiDatas = convertedApiDatas;
    }

    /** API numbers by API id. */
    public Map<Long, String> getApiIdNumberMap() {
        return apiIdNumberMap;
    }

    public void setApiIdNumberMap(Map<Long, String> apiIdNumberMap) {
        this.apiIdNumberMap = apiIdNumberMap;
    }

    public List<String> getWarnMsgs() {
        return warnMsgs;
    }

    public void setWarnMsgs(List<String> warnMsgs) {
        this.warnMsgs = warnMsgs;
    }

    /** What the plug-ins wrote back, by entity number. */
    public Map<String, Object> getResult() {
        return result;
    }

    public void setResult(Map<String, Object> result) {
        this.result = result;
    }

    /** Data the plug-ins recorded for the rule's own use (flow-out data, existing data). */
    public Map<String, Object> getCustomizeResult() {
        return customizeResult;
    }

    public void setCustomizeResult(Map<String, Object> customizeResult) {
        this.customizeResult = customizeResult;
    }
}
