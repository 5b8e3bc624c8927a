/*
 * Holds one mutable map that a hook fills with per-column hide flags.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event;

import java.util.HashMap;
import java.util.Map;

/**
 * 调薪明细表格列构建之后的事件：paramMap 中放入 列标识 -> 是否隐藏（Boolean）
 */
public class AfterBuildEntryGridEvent {

    /**
     * Starts as an empty map with initial capacity 16, so a hook can put entries directly without
     * creating a map first.
     */
    private Map<String, Object> paramMap = new HashMap<>(16);

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public void setParamMap(Map<String, Object> paramMap) {
        this.paramMap = paramMap;
    }
}
