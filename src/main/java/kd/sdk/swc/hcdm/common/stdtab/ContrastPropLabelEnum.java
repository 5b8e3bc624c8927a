package kd.sdk.swc.hcdm.common.stdtab;

/**
 * Kind of a contrast data value: a value of a contrast property, or a grade or rank of the
 * range.
 */
public enum ContrastPropLabelEnum {
    /**
     * In ContrastDataEntity, GRADE values carry their RANK values as children.
     */
    STANDARD,
    GRADE,
    RANK
}
