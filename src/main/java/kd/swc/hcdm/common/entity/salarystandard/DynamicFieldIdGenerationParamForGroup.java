package kd.swc.hcdm.common.entity.salarystandard;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

/**
 * Field id of a value cell of the grouped standard table grid (one row per grade): prefix,
 * layout code, field type, item identity, rank identity and interval property sequence joined
 * by underscores, e.g. "dgdf_1_amountfield_1001_2001_1". The data matched key
 * ("itemIdentity_rankIdentity_seq", e.g. "1001_2001_1") identifies the value of the cell
 * independently of prefix, layout and field type.
 */
public class DynamicFieldIdGenerationParamForGroup implements FieldIdGenerationParam {

    private static final String SEP = FixedFieldIdGenerationParam.SEPARATOR;

    private final String prefix;

    private final SalaryStdGridDisplayTypeEnum displayType;

    private final String fieldType;

    private final Long itemId;

    private final Long rankId;

    private final int seq;

    public DynamicFieldIdGenerationParamForGroup(String prefix, SalaryStdGridDisplayTypeEnum displayType,
            String fieldType, Long itemId, Long rankId, int seq) {
        this.prefix = prefix;
        this.displayType = displayType;
        this.fieldType = fieldType;
        this.itemId = itemId;
        this.rankId = rankId;
        this.seq = seq;
    }

    /**
     * Parses a field id made by {@link #generateKey()}.
     *
     * @throws IllegalArgumentException when the id does not have the six parts
     */
    public static DynamicFieldIdGenerationParamForGroup parseFrom(String key) {
        // All six parts must be free of underscores. For example, a field type such as
        // "amount_field" would give seven parts and be rejected.
        String[] parts = key.split(SEP);
        if (parts.length != 6) {
            throw new IllegalArgumentException("not a grouped grid field id: " + key);
        }
        // A non-numeric part throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        return new DynamicFieldIdGenerationParamForGroup(parts[0], displayTypeOf(parts[1]), parts[2],
                Long.valueOf(parts[3]), Long.valueOf(parts[4]), Integer.parseInt(parts[5]));
    }

    /**
     * Shared with the tabular parser. A code that matches no type gives null, and generateKey then
     * throws on displayType.getCode().
     */
    static SalaryStdGridDisplayTypeEnum displayTypeOf(String code) {
        int value = Integer.parseInt(code);
        for (SalaryStdGridDisplayTypeEnum type : SalaryStdGridDisplayTypeEnum.values()) {
            if (type.getCode() == value) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String generateKey() {
        // A null itemId or rankId is written as "null", which parseFrom cannot read back as a
        // number.
        return prefix + SEP + displayType.getCode() + SEP + fieldType + SEP + itemId + SEP + rankId + SEP + seq;
    }

    /**
     * @return "itemIdentity_rankIdentity_seq", the key of the cell's value
     */
    public String generateDataMatchedKey() {
        // The grade is not in the id; the grid row carries it. Item, rank and seq then pick the
        // value within that row.
        return itemId + SEP + rankId + SEP + seq;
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

    public Long getItemId() {
        return itemId;
    }

    public Long getRankId() {
        return rankId;
    }

    public int getSeq() {
        return seq;
    }
}
