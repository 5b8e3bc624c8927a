/*
 * Lists the two send states of a confirmation person together with their stored codes and
 * localized display names. getByCode returns null when no code matches, including for a null code;
 * AdjApprovalDomainService then reports that person as NOT_SENT.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjapproval.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 调薪确认通知发送状态（hcdm_adjconfirmperson.issend）
 */
public enum AdjConfirmSendStatus {
    NOT_SENT("0", new MultiLangEnumBridge("未发送", "AdjConfirmSendStatus_0", "swc-hcdm-business")),
    HAS_SENT("1", new MultiLangEnumBridge("已发送", "AdjConfirmSendStatus_1", "swc-hcdm-business"));

    private final String code;

    private final MultiLangEnumBridge nameParam;

    AdjConfirmSendStatus(String code, MultiLangEnumBridge nameParam) {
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
    public static AdjConfirmSendStatus getByCode(String code) {
        // The comparison calls equals on each constant's code, so a null argument never matches.
        for (AdjConfirmSendStatus status : values()) {
            if (status.code.equals(code)) {
                return status;
            }
        }
        return null;
    }
}
