package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.CandContrastPropLoadEvent;

/**
 * 扩展点：加载候选人的对照属性值
 */
public interface IHcdmContrastPropForCandExtPlugin {

    /**
     * 加载候选人对照属性值，结果写入 event.getPropValues()
     */
    default void loadContrastPropValueForCand(CandContrastPropLoadEvent event) {
    }
}
