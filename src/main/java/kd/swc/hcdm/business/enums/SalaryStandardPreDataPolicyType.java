/*
 * Chooses how preset grade and rank names are numbered for a salary standard table.
 */
package kd.swc.hcdm.business.enums;

import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;

/**
 * 薪等、薪档预置名称的生成策略：前缀 + 序号 + 后缀，序号为数字或字母
 */
public enum SalaryStandardPreDataPolicyType {

    /**
     * 数字序号：1、2、3 ...
     */
    NUMBER,

    /**
     * 字母序号：A、B、C ...
     */
    LETTER;

    /**
     * 薪档的命名策略：宽带型标准表的薪档用字母序号，其他用数字序号
     */
    public static SalaryStandardPreDataPolicyType getPolicyTypeByStdType(SalaryStandardTypeEnum stdType) {
        // A null type is not equal to BROADBAND and therefore gets NUMBER.
        return stdType == SalaryStandardTypeEnum.BROADBAND ? LETTER : NUMBER;
    }
}
