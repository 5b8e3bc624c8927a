/*
 * Gives the hook the parameter map for the sync, plus the apply bill and the candidate as context.
 */
package kd.sdk.swc.hcdm.business.extpoint.candsetsalapply.event;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 候选人定薪申请同步定调薪档案时补充同步字段的事件：向 paraMap 放入 字段 -> 值
 */
public class AddSyncFieldsEvent {

    /**
     * 同步到定调薪档案的参数
     */
    private final Map<String, Object> paraMap;

    /**
     * 定薪申请单
     */
    private final DynamicObject applyDyn;

    /**
     * 候选人
     */
    private final DynamicObject personDyn;

    /**
     * All three references are final and stored as given. A hook adds fields by putting entries
     * into the shared paraMap, and the caller sees them because no copy is made.
     */
    public AddSyncFieldsEvent(Map<String, Object> paraMap, DynamicObject applyDyn, DynamicObject personDyn) {
        this.paraMap = paraMap;
        this.applyDyn = applyDyn;
        this.personDyn = personDyn;
    }

    public Map<String, Object> getParaMap() {
        return paraMap;
    }

    public DynamicObject getApplyDyn() {
        return applyDyn;
    }

    public DynamicObject getPersonDyn() {
        return personDyn;
    }
}
