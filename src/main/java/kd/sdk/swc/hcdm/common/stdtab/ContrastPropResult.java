/*
 * Pairs one property configuration with a list of value ids. The list starts empty with room for
 * four, so values can be appended right after either constructor.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The values a person has for one contrast property.
 */
public class ContrastPropResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private ContrastPropConfigEntity propConfig;

    /**
     * Replaced outright by setPropValueList, and passing null makes getPropValueList return null.
     */
    private List<Long> propValueList = new ArrayList<>(4);

    public ContrastPropResult() {
    }

    public ContrastPropResult(ContrastPropConfigEntity propConfig) {
        this.propConfig = propConfig;
    }

    public ContrastPropConfigEntity getPropConfig() {
        return propConfig;
    }

    public void setPropConfig(ContrastPropConfigEntity propConfig) {
        this.propConfig = propConfig;
    }

    public List<Long> getPropValueList() {
        return propValueList;
    }

    public void setPropValueList(List<Long> propValueList) {
        this.propValueList = propValueList;
    }
}
