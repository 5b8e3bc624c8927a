/*
 * Lists the feedback states of a confirmation person together with their stored codes and
 * localized display names. getByCode turns a stored code back into a state and gives null for an
 * unknown or null code; AdjApprovalDomainService then reports that person as NOT_CONFIRM.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 调薪确认反馈状态（hcdm_adjconfirmperson.confirmstatus）
 */
public enum AdjConfirmFeedbackStatus {
    NOT_CONFIRM("0", new MultiLangEnumBridge("未确认", "AdjConfirmFeedbackStatus_0", "swc-hcdm-business")),
    CONFIRMED("1", new MultiLangEnumBridge("已确认", "AdjConfirmFeedbackStatus_1", "swc-hcdm-business")),
    REFUSED("2", new MultiLangEnumBridge("已拒绝", "AdjConfirmFeedbackStatus_2", "swc-hcdm-business"));

    private final String code;

    private final MultiLangEnumBridge nameParam;

    AdjConfirmFeedbackStatus(String code, MultiLangEnumBridge nameParam) {
        this.code = code;
        this.nameParam = nameParam;
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getNameParam() {
        return nameParam;
    }

    /**
     * @return 编码对应的状态，未知编码返回 null
     */
    public static AdjConfirmFeedbackStatus getByCode(String code) {
        // A null code matches nothing, because the comparison calls equals on each constant's own
        // code.
        for (AdjConfirmFeedbackStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
