/*
 * Serializable carrier for the scope of deleting contrast props or contrast data. It holds the
 * table's contrast props, the affected contrast rows and the prop config ids to delete.
 */
package kd.swc.hcdm.business.salarystandard.constraint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;

/**
 * 删除对照属性或对照数据时的影响范围：标准表的全部对照属性、受影响的对照数据行、待删除的对照属性配置 id
 */
public class DeleteResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 标准表的全部对照属性，顺序与对照数据的列一致
     */
    private List<ContrastPropEntity> props = new ArrayList<>(10);

    /**
     * 受影响的对照数据行
     */
    private List<ContrastRowDataEntity> contrastData = new ArrayList<>(10);

    /**
     * 待删除的对照属性配置 id
     */
    private Set<Long> contrastPropDelPkIds = new HashSet<>(16);

    /**
     * Getters return the stored collections themselves, so callers can add to them in place.
     */
    public List<ContrastPropEntity> getProps() {
        return props;
    }

    public void setProps(List<ContrastPropEntity> props) {
        // The given list is stored as is, without a copy.
        this.props = props;
    }

    public List<ContrastRowDataEntity> getContrastData() {
        return contrastData;
    }

    public void setContrastData(List<ContrastRowDataEntity> contrastData) {
        this.contrastData = contrastData;
    }

    public Set<Long> getContrastPropDelPkIds() {
        return contrastPropDelPkIds;
    }

    public void setContrastPropDelPkIds(Set<Long> contrastPropDelPkIds) {
        this.contrastPropDelPkIds = contrastPropDelPkIds;
    }
}
