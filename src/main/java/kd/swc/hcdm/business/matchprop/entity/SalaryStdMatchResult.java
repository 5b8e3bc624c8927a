/*
 * Plain holder for one person's match against one standard table version, with getters and setters
 * only and no checks. Every reference field reads null until it is set.
 */
package kd.swc.hcdm.business.matchprop.entity;

import java.util.List;
import java.util.Map;

import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;

/**
 * 一个人员与一个标准表版本的对照属性匹配结果
 */
public class SalaryStdMatchResult {

    /**
     * 标准表版本 id
     */
    private Long stdTableVid;

    /**
     * 标准表是否使用薪档
     */
    private boolean tableUseRank;

    /**
     * 匹配到的薪等薪档范围
     */
    private List<GradeRankKey> rangeData;

    /**
     * 标准表配置的对照属性对应的人员属性值，key 为对照属性 id
     */
    private Map<Long, Object> personPropValue;

    /**
     * 没有匹配上的属性，key 为对照数据行索引，value 为属性 id
     */
    private Map<Integer, List<Long>> noMatchProp;

    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    /**
     * Primitive boolean, so it reads false when never set, whereas the other fields read null.
     */
    public boolean isTableUseRank() {
        return tableUseRank;
    }

    public void setTableUseRank(boolean tableUseRank) {
        this.tableUseRank = tableUseRank;
    }

    public List<GradeRankKey> getRangeData() {
        return rangeData;
    }

    public void setRangeData(List<GradeRankKey> rangeData) {
        this.rangeData = rangeData;
    }

    public Map<Long, Object> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, Object> personPropValue) {
        this.personPropValue = personPropValue;
    }

    public Map<Integer, List<Long>> getNoMatchProp() {
        return noMatchProp;
    }

    public void setNoMatchProp(Map<Integer, List<Long>> noMatchProp) {
        this.noMatchProp = noMatchProp;
    }
}
