/*
 * The caller supplies the property config, either adjustment-file ids or person query params, and
 * a version flag. The hook fills propValues in return. Source is fixed at construction, and every
 * other input starts null or false until its setter runs.
 */
package kd.sdk.swc.hcdm.business.extpoint.salarystd.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.adj.PersonQueryParam;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;

/**
 * 加载对照属性值的事件：按定调薪档案或任职经历取各对照属性的值，
 * 结果写入 propValues（档案id或任职经历id -> 对照属性id -> 值）
 */
public class ContrastPropLoadEvent {

    private final Object source;

    /**
     * 对照属性配置
     */
    private List<ContrastPropConfigEntity> propCfgList;

    /**
     * 定调薪档案id
     */
    private List<Long> adjFileIdList;

    /**
     * 人员查询参数（按任职经历取值时）
     */
    private List<PersonQueryParam> personQueryParams;

    /**
     * 是否取版本值
     */
    private boolean version;

    /**
     * Preinitialised to an empty map with initial capacity 16, so a hook can write at once. For
     * example, to give file 55 a value of 3 for property 9, call computeIfAbsent(55L, k -> new
     * HashMap<>()).put(9L, 3). A missing inner map must be created first, or get(55L) returns
     * null.
     */
    private Map<Long, Map<Long, Object>> propValues = new HashMap<>(16);

    public ContrastPropLoadEvent(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public List<ContrastPropConfigEntity> getPropCfgList() {
        return propCfgList;
    }

    public void setPropCfgList(List<ContrastPropConfigEntity> propCfgList) {
        this.propCfgList = propCfgList;
    }

    /**
     * Null until setAdjFileIdList is called, so check it before iterating.
     */
    public List<Long> getAdjFileIdList() {
        return adjFileIdList;
    }

    public void setAdjFileIdList(List<Long> adjFileIdList) {
        this.adjFileIdList = adjFileIdList;
    }

    public List<PersonQueryParam> getPersonQueryParams() {
        return personQueryParams;
    }

    public void setPersonQueryParams(List<PersonQueryParam> personQueryParams) {
        this.personQueryParams = personQueryParams;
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
     * Replacing the map discards entries already written into the previous one.
     */
    public void setPropValues(Map<Long, Map<Long, Object>> propValues) {
        this.propValues = propValues;
    }
}
