// Stand-in for the platform's kd.swc.hsbp.business.cloudcolla.CloudCollaContextHelper: records data of a collaboration run in its running context.
package kd.swc.hsbp.business.cloudcolla;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.common.vo.CollaRuleExecuteContext;

/**
 * Records data of a collaboration run in the running context (the CollaRuleExecuteContext under "executeInfo" of the
 * common parameters): the flowing-out object and, for an incoming object, the existing object it updates.
 */
public class CloudCollaContextHelper {
    public static final String FLOW_OUT_DATA = "flowOutData";
    public static final String EXIST_DATA = "existData";
    private static final CloudCollaContextHelper INSTANCE = new CloudCollaContextHelper();

    public static CloudCollaContextHelper getInstance() {
        return INSTANCE;
    }

    /** Records the object flowing out, under "flowOutData", in a list per entity. */
    @SuppressWarnings("unchecked")
    public void parseAndSetCustomizeResultOnlyFlowOutData(DynamicObject flowOutData, Map<String, Object> commonParams) {
        CollaRuleExecuteContext context = context(commonParams);
        if (context == null || flowOutData == null) {
            return;
        }
        Map<String, List<DynamicObject>> byEntity = (Map<String, List<DynamicObject>>) context.getCustomizeResult()
            .computeIfAbsent(FLOW_OUT_DATA, k -> new LinkedHashMap<String, List<DynamicObject>>());
        byEntity.computeIfAbsent(flowOutData.getDataEntityType().getName(), k -> new ArrayList<>()).add(flowOutData);
    }

    /** Records the existing object an incoming object updates, under "existData", by the incoming object's id. */
    @SuppressWarnings("unchecked")
    public void parseAndSetCustomizeResultOnlyExistData(DynamicObject incoming, Map<String, Object> commonParams,
        DynamicObject existing) {
        CollaRuleExecuteContext context = context(commonParams);
        if (context == null || incoming == null) {
            return;
        }
        Map<Object, DynamicObject> byId = (Map<Object, DynamicObject>) context.getCustomizeResult()
            .computeIfAbsent(EXIST_DATA, k -> new LinkedHashMap<Object, DynamicObject>());
        byId.put(incoming.getPkValue(), existing);
    }

    private static CollaRuleExecuteContext context(Map<String, Object> commonParams) {
        Object context = commonParams == null ? null : commonParams.get("executeInfo");
        return context instanceof CollaRuleExecuteContext ? (CollaRuleExecuteContext) context : null;
    }
}
