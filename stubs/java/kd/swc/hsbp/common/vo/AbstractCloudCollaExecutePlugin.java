// Stand-in for the platform's kd.swc.hsbp.common.vo.AbstractCloudCollaExecutePlugin: the plug-in a cloud-collaboration rule runs.
package kd.swc.hsbp.common.vo;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * The plug-in a cloud-collaboration rule runs: first afterAssembleData with the mapped data, then execute; each
 * returns error messages (none: null or empty).
 */
public interface AbstractCloudCollaExecutePlugin {
    List<String> afterAssembleData(Map<String, List<DynamicObject>> fieldMapResult, Map<String, Object> fieldRuleResult,
        Map<String, List<DynamicObject>> assembleSaveData, Map<String, Object> commonParams, Map<String, Object> ruleEngineData,
        String currentTriggerObjectName);

    List<String> execute(List<DynamicObject> executeData, Map<String, Object> ruleEngineData);
}
