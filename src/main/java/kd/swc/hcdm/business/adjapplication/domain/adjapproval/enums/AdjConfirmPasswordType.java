/*
 * Maps the confirmation login methods to their stored codes; getByCode returns null for an unknown
 * or null code.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

/**
 * 调薪方案配置的调薪确认登录方式（passwordtype）：工资条密码、手机验证码、调薪确认密码
 */
public enum AdjConfirmPasswordType {
    PAYSLIP_PASSWORD("1"),
    PHONE_VERIFY_CODE("2"),
    ADJ_CONFIRM_PASSWORD("3");

    private final String code;

    AdjConfirmPasswordType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * @return 编码对应的登录方式，未知编码返回 null
     */
    public static AdjConfirmPasswordType getByCode(String code) {
        // Scans the three constants in declaration order.
        for (AdjConfirmPasswordType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
