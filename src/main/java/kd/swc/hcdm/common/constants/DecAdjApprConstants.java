package kd.swc.hcdm.common.constants;

/**
 * Property names of the calculated fields of an adjustment approval person entry.
 */
public final class DecAdjApprConstants {

    /**
     * Holds only property names and is not instantiable. The middle value key is "stdmiddlevalue",
     * which differs from its constant name, so data lookups must use the string value.
     */
    private DecAdjApprConstants() {
    }

    /** 薪酬标准金额: the standard amount of the matched grade/rank. */
    public static final String KEY_STDAMOUNT = "stdamount";

    /** 薪酬标准金额Min: the minimum of the standard range. */
    public static final String KEY_INTERVALMIN = "intervalmin";

    /** 薪酬标准中位值金额: the middle value of the standard range. */
    public static final String KEY_INTERVALMIDDLE = "stdmiddlevalue";

    /** 薪酬标准金额Max: the maximum of the standard range. */
    public static final String KEY_INTERVALMAX = "intervalmax";

    /** 汇率值: the exchange rate used to convert into the bill currency. */
    public static final String KEY_EXRATEVALUE = "exratevalue";

    /** 换算方式: the quote type of the exchange rate. */
    public static final String KEY_QUOTETYPE = "quotetype";

    /** 金额逻辑字段: the amount the calculation works with. */
    public static final String KEY_AMOUNTLOGIC = "amountlogic";

    /** 调整原因. */
    public static final String KEY_REASON = "reason";

    /** 备注. */
    public static final String KEY_REMARK = "remark";
}
