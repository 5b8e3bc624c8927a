/*
 * Immutable holder of the naming policy, prefix and suffix used for preset grade or rank names;
 * each value is set once in the constructor.
 */
package kd.swc.hcdm.business.vo.salarystandard;

import kd.swc.hcdm.business.enums.SalaryStandardPreDataPolicyType;

/**
 * 薪等、薪档预置名称的参数：命名策略、前缀、后缀
 */
public class SalaryStandardPreDataParam {

    private final SalaryStandardPreDataPolicyType policyType;

    /**
     * Stored as given, possibly null; no default is applied here.
     */
    private final String prefix;

    private final String suffix;

    public SalaryStandardPreDataParam(SalaryStandardPreDataPolicyType policyType, String prefix, String suffix) {
        this.policyType = policyType;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public SalaryStandardPreDataPolicyType getPolicyType() {
        return policyType;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }
}
