/*
 * Turns a sync status code into its display name from AdjSalSynStatusEnum, falling back to the
 * input text.
 */
package kd.swc.hcdm.business.salaryadjsync;

import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 定调薪同步帮助类
 */
public class AdjSalarySynHelper {

    private AdjSalarySynHelper() {
    }

    /**
     * 根据错误码取错误描述。定调薪同步的错误码取其描述；其他内容（如下游接口返回的错误信息）原样返回。
     *
     * @param code 错误码
     * @return 错误描述，错误码为空时返回空串
     */
    public static String getErrorDescByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return "";
        }
        // Linear scan over every enum constant; the first constant with an equal code wins.
        for (AdjSalSynStatusEnum statusEnum : AdjSalSynStatusEnum.values()) {
            if (statusEnum.getCode().equals(code)) {
                return statusEnum.getName();
            }
        }
        // Text that matches no code, such as a downstream error message, is returned unchanged.
        return code;
    }
}
