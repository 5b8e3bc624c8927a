/*
 * Holds the inputs for matching a standard salary table to an adjustment file: the file id, the
 * standard item id, a bsed date, and a map from person property id to the list of selected value
 * ids. Equality and hashing use only the file id and item id.
 */
package kd.swc.hcdm.business.matchprop.entity;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MatchStdTableWithAdjFileParam {
    // 调薪档案id
    Long adjFileId;
    // 标准薪酬项目id
    Long stdItemId;
    Date bsed;
    // 人员相关配置的高级设置的设置值集合 <属性ID, <属性值ID1，属性值ID2>>()
    private Map<Long, List<Long>> personPropValue;


    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    /**
     * Only adjFileId and stdItemId are compared; bsed and personPropValue are ignored, so two
     * params differing only in date or property values are equal and collapse into one entry in a
     * HashSet or map key, consistent with hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MatchStdTableWithAdjFileParam)) return false;
        MatchStdTableWithAdjFileParam that = (MatchStdTableWithAdjFileParam) o;
        return Objects.equals(adjFileId, that.adjFileId) &&
                Objects.equals(stdItemId, that.stdItemId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(adjFileId, stdItemId);
    }

    public Map<Long, List<Long>> getPersonPropValue() {
        return personPropValue;
    }

    /**
     * The map is stored by reference, so later changes made by the caller show through
     * getPersonPropValue.
     */
    public void setPersonPropValue(Map<Long, List<Long>> personPropValue) {
        this.personPropValue = personPropValue;
    }
}
