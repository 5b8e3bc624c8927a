package kd.swc.hcdm.common.entity.adjapprbill;

import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

/**
 * Field id of a multi-base-data column of the adjustment approval grid: the column keeps the
 * grid key it was built with.
 */
public class MulDynamicGridFieldIdGenerationParam implements FieldIdGenerationParam {

    private final String key;

    public MulDynamicGridFieldIdGenerationParam(String key) {
        this.key = key;
    }

    @Override
    public String generateKey() {
        return key;
    }
}
