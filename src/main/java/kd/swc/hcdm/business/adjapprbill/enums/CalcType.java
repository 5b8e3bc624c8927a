/*
 * Maps each salary-adjustment calculation method to the string code it is stored under.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 调薪计算方式：按调薪比例、按调薪金额、按薪等薪档
 */
public enum CalcType {
    RATIO("1"),
    AMOUNT("2"),
    GRADE_RANK("3");

    private final String code;

    CalcType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @param code 计算方式编码
     * @return 对应的计算方式，未知编码返回 null
     */
    public static CalcType getByCode(String code) {
        // Linear scan over the constants; a null or unknown code matches none and yields null,
        // because code.equals(null) is false.
        for (CalcType calcType : values()) {
            if (calcType.code.equals(code)) {
                return calcType;
            }
        }
        return null;
    }
}
