package kd.swc.hcdm.common.entity.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

/**
 * Field id of a fixed column of a standard table grid (such as the grade or the rank column):
 * prefix, layout code, field type and name joined by underscores, e.g.
 * "dgff_1_textfield_grade". The layout is part of the id, so the grouped and the tabular grids
 * use different ids for their fixed columns.
 */
public class FixedFieldIdGenerationParam implements FieldIdGenerationParam {

    /**
     * Shared by every field id class in this package. Changing it changes all generated ids and
     * how they are parsed.
     */
    static final String SEPARATOR = "_";

    private final String prefix;

    private final SalaryStdGridDisplayTypeEnum displayType;

    private final String fieldType;

    private final String name;

    public FixedFieldIdGenerationParam(String prefix, SalaryStdGridDisplayTypeEnum displayType, String fieldType,
            String name) {
        this.prefix = prefix;
        this.displayType = displayType;
        this.fieldType = fieldType;
        this.name = name;
    }

    @Override
    public String generateKey() {
        // displayType must not be null. Its numeric code is written, not the enum name, so code 1
        // with name "grade" gives "dgff_1_textfield_grade".
        return prefix + SEPARATOR + displayType.getCode() + SEPARATOR + fieldType + SEPARATOR + name;
    }

    public String getPrefix() {
        return prefix;
    }

    public SalaryStdGridDisplayTypeEnum getDisplayType() {
        return displayType;
    }

    public String getFieldType() {
        return fieldType;
    }

    public String getName() {
        return name;
    }
}
