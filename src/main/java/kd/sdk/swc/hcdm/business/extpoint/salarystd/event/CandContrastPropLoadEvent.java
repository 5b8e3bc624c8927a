/*
 * The caller sets the inputs: the property config, the candidate map and the version flag. The
 * hook writes its results into propValues. Results are nested by candidate id and then by property
 * id, so each candidate needs its own inner map.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * 加载候选人对照属性值的事件，结果写入 propValues（候选人id -> 对照属性id -> 值）
 */
public class CandContrastPropLoadEvent {

    private final Object source;

    /**
     * 对照属性配置
     */
    private List<ContrastPropConfigEntity> propCfg;

    /**
     * 候选人id -> 候选人数据
     */
    private Map<Long, DynamicObject> candidateToDysMap;

    /**
     * 是否取版本值
     */
    private boolean version;

    /**
     * Preinitialised to an empty map with initial capacity 16, so hooks can put straight into
     * getPropValues(). For example, to record candidate 101 with property 7 set to "A", call
     * computeIfAbsent(101L, k -> new HashMap<>()).put(7L, "A"), then read it back with
     * get(101L).get(7L).
     */
    private Map<Long, Map<Long, Object>> propValues = new HashMap<>(16);

    public CandContrastPropLoadEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public List<ContrastPropConfigEntity> getPropCfg() {
        return propCfg;
    }

    public void setPropCfg(List<ContrastPropConfigEntity> propCfg) {
        this.propCfg = propCfg;
    }

    public Map<Long, DynamicObject> getCandidateToDysMap() {
        return candidateToDysMap;
    }

    public void setCandidateToDysMap(Map<Long, DynamicObject> candidateToDysMap) {
        this.candidateToDysMap = candidateToDysMap;
    }

    public boolean isVersion() {
        return version;
    }

    public void setVersion(boolean version) {
        this.version = version;
    }

    public Map<Long, Map<Long, Object>> getPropValues() {
        return propValues;
    }

    /**
     * Replacing the map drops anything earlier hooks put into the old one, unless those entries
     * are copied over first.
     */
    public void setPropValues(Map<Long, Map<Long, Object>> propValues) {
        this.propValues = propValues;
    }
}
