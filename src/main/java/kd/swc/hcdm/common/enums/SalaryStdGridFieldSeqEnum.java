package kd.swc.hcdm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * The value columns of a standard table cell; the code is the interval property sequence that
 * addresses the value (see SalaryStdDataEntity.getValueBySeq).
 */
public enum SalaryStdGridFieldSeqEnum {

    SALARY_COUNT_SEQ(0, new MultiLangEnumBridge("薪点数", "SalaryStdGridFieldSeqEnum_0", "swc-hcdm-common")),
    MIN_SEQ(1, new MultiLangEnumBridge("最小值", "SalaryStdGridFieldSeqEnum_1", "swc-hcdm-common")),
    MIDDLE_SEQ(2, new MultiLangEnumBridge("中位值", "SalaryStdGridFieldSeqEnum_2", "swc-hcdm-common")),
    MAX_SEQ(3, new MultiLangEnumBridge("最大值", "SalaryStdGridFieldSeqEnum_3", "swc-hcdm-common"));

    /**
     * This is the seq part of value cell field ids: MIN_SEQ gives "dgdf_3_amountfield_1001_1". It
     * starts at 0, unlike the -1 used by tabular columns without a sequence.
     */
    private final int code;

    private final MultiLangEnumBridge i18nName;

    SalaryStdGridFieldSeqEnum(int code, MultiLangEnumBridge i18nName) {
        this.code = code;
        this.i18nName = i18nName;
    }

    public int getCode() {
        return code;
    }

    public MultiLangEnumBridge getI18nName() {
        return i18nName;
    }
}
