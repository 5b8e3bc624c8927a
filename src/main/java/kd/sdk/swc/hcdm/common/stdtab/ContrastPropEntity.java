/*
 * Links a configuration id to its resolved configuration and an index. ContrastRowDataEntity walks
 * a list of these in list order to build each row's value array, looking up values by
 * propConfigId.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * A contrast property used by a standard, with its configuration and its position among the
 * standard's contrast properties.
 */
public class ContrastPropEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Nothing ties this id to propConfigEntity.getId(); the two are set independently.
     */
    private Long propConfigId;

    private ContrastPropConfigEntity propConfigEntity;

    /**
     * The row value array follows the order of the props list, not this field.
     */
    private int propIndex;

    public ContrastPropEntity() {
    }

    public ContrastPropEntity(Long propConfigId, ContrastPropConfigEntity propConfigEntity, int propIndex) {
        this.propConfigId = propConfigId;
        this.propConfigEntity = propConfigEntity;
        this.propIndex = propIndex;
    }

    public Long getPropConfigId() {
        return propConfigId;
    }

    public void setPropConfigId(Long propConfigId) {
        this.propConfigId = propConfigId;
    }

    public ContrastPropConfigEntity getPropConfigEntity() {
        return propConfigEntity;
    }

    public void setPropConfigEntity(ContrastPropConfigEntity propConfigEntity) {
        this.propConfigEntity = propConfigEntity;
    }

    public int getPropIndex() {
        return propIndex;
    }

    public void setPropIndex(int propIndex) {
        this.propIndex = propIndex;
    }
}
