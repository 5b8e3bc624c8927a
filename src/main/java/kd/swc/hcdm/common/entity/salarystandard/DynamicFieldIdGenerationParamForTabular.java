package kd.swc.hcdm.common.entity.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

/**
 * Field id of a dynamic column of a tabular grid (one row per grade and rank): prefix, layout
 * code, field type, identity (an item identity, or a contrast property config id) and, for
 * value cells, the interval property sequence, joined by underscores, e.g.
 * "dgdf_3_amountfield_1001_1" or "dgdf_3_mulbasedatafield_5". The data matched key
 * ("identity_seq", e.g. "1001_1") identifies the value of the cell independently of prefix,
 * layout and field type.
 */
public class DynamicFieldIdGenerationParamForTabular implements FieldIdGenerationParam {

    private static final String SEP = FixedFieldIdGenerationParam.SEPARATOR;

    /** Sequence of a column that is not a value cell. */
    private static final int NO_SEQ = -1;

    private final String prefix;

    private final SalaryStdGridDisplayTypeEnum displayType;

    private final String fieldType;

    private final Long identityId;

    private final int seq;

    public DynamicFieldIdGenerationParamForTabular(String prefix, SalaryStdGridDisplayTypeEnum displayType,
            String fieldType, Long identityId, int seq) {
        this.prefix = prefix;
        this.displayType = displayType;
        this.fieldType = fieldType;
        this.identityId = identityId;
        this.seq = seq;
    }

    public DynamicFieldIdGenerationParamForTabular(String prefix, SalaryStdGridDisplayTypeEnum displayType,
            String fieldType, Long identityId) {
        // Ids made through this constructor have no sequence part, e.g.
        // "dgdf_3_mulbasedatafield_5", and parse back with NO_SEQ.
        this(prefix, displayType, fieldType, identityId, NO_SEQ);
    }

    /**
     * Parses a field id made by {@link #generateKey()}, with or without a sequence.
     *
     * @throws IllegalArgumentException when the id has neither four nor five parts
     */
    public static DynamicFieldIdGenerationParamForTabular parseFrom(String key) {
        String[] parts = key.split(SEP);
        // The part count alone separates the two forms, so no part may contain an underscore. A
        // prefix with one would turn a four-part id into a five-part id that reads wrongly.
        if (parts.length != 4 && parts.length != 5) {
            throw new IllegalArgumentException("not a tabular grid field id: " + key);
        }
        // Because generateKey omits a seq of -1, an explicit -1 and "no sequence" cannot be told
        // apart.
        int seq = parts.length == 5 ? Integer.parseInt(parts[4]) : NO_SEQ;
        return new DynamicFieldIdGenerationParamForTabular(parts[0],
                DynamicFieldIdGenerationParamForGroup.displayTypeOf(parts[1]), parts[2], Long.valueOf(parts[3]), seq);
    }

    @Override
    public String generateKey() {
        String key = prefix + SEP + displayType.getCode() + SEP + fieldType + SEP + identityId;
        // Value cell: "dgdf_3_amountfield_1001_1". Other column: "dgdf_3_mulbasedatafield_5", with
        // no trailing sequence.
        return seq == NO_SEQ ? key : key + SEP + seq;
    }

    /**
     * @return "identity_seq", the key of the cell's value
     */
    public String generateDataMatchedKey() {
        // For a column without a sequence this ends in "_-1", e.g. identity 5 gives "5_-1".
        return identityId + SEP + seq;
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

    public Long getIdentityId() {
        return identityId;
    }

    public int getSeq() {
        return seq;
    }
}
