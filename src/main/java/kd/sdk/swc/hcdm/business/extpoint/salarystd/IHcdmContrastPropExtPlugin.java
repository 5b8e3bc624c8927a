package kd.sdk.swc.hcdm.business.extpoint.salarystd;

import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.ContrastPropLoadEvent;

/**
 * 扩展点：加载定调薪档案（或任职经历）的对照属性值
 */
public interface IHcdmContrastPropExtPlugin {

    /**
     * 加载对照属性值，结果写入 event.getPropValues()
     */
    default void loadContrastPropValue(ContrastPropLoadEvent event) {
    }
}
