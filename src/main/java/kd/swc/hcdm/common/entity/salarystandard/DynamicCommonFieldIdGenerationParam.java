package kd.swc.hcdm.common.entity.salarystandard;

import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

/**
 * Field id of a named dynamic column: prefix and name joined by an underscore, e.g.
 * "dgff_grade_rank". The name may itself contain underscores; parsing splits at the first one.
 */
public class DynamicCommonFieldIdGenerationParam implements FieldIdGenerationParam {

    private final String prefix;

    private final String name;

    public DynamicCommonFieldIdGenerationParam(String prefix, String name) {
        this.prefix = prefix;
        this.name = name;
    }

    /**
     * Parses a field id made by {@link #generateKey()}. An id without an underscore is read as a
     * prefix with an empty name.
     */
    public static DynamicCommonFieldIdGenerationParam parseFrom(String key) {
        // Splits at the first underscore, so "dgff_grade_rank" gives prefix "dgff" and name
        // "grade_rank". A prefix that contains an underscore cannot be read back.
        int index = key.indexOf(FixedFieldIdGenerationParam.SEPARATOR);
        if (index < 0) {
            // The whole key becomes the prefix. generateKey on the result then gives the key with
            // a trailing underscore.
            return new DynamicCommonFieldIdGenerationParam(key, "");
        }
        return new DynamicCommonFieldIdGenerationParam(key.substring(0, index), key.substring(index + 1));
    }

    @Override
    public String generateKey() {
        return prefix + FixedFieldIdGenerationParam.SEPARATOR + name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }
}
