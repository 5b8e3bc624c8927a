/*
 * Checks that a salary standard has at least one contrast property. doValidate takes the entry
 * data from the context and passes only its contrast property list to
 * validateMustInputInContrastProp. That method asks veriAtLeastOneContrastProp for a message and
 * adds it to the result only when it is non-empty. An empty result therefore means the check
 * passed.
 */
package kd.swc.hcdm.business.salarystandard.validator;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.validate.ErrorLevel;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hcdm.business.validator.impl.MustInputValidator;

public class StdContrastPropMustInputValidator extends MustInputValidator<SalaryStandardEntryData> {

    public StdContrastPropMustInputValidator(ValidateContext<SalaryStandardEntryData> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected ValidateResult doValidate() {
        ValidateContext<SalaryStandardEntryData> context = getContext();
        SalaryStandardEntryData data = context.getData();
        return validateMustInputInContrastProp(data.getContrastPropEntities());
    }

    private ValidateResult validateMustInputInContrastProp(List<ContrastPropEntity> contrastPropEntities) {
        // The result uses the validator's configured error level, and it stays empty when at least
        // one property exists.
        ValidateResult result = new ValidateResult(getLevel());
        // 验证至少一个对照属性
        String atLeastOneContrastPropMsg = veriAtLeastOneContrastProp(contrastPropEntities);
        if (StringUtils.isNotEmpty(atLeastOneContrastPropMsg)) {
            result.addErrorMsg(atLeastOneContrastPropMsg);
        }
        return result;
    }

    /**
     * 至少一个对照属性
     */
    private String veriAtLeastOneContrastProp(List<ContrastPropEntity> contrastPropEntities) {
        // A null list and an empty list both produce the message. Any non-empty list returns null,
        // which the caller's isNotEmpty check treats as no error.
        if (contrastPropEntities != null && !contrastPropEntities.isEmpty()) {
            return null;
        }
        return ResManager.loadKDString("请添加对照属性。",
                "SalaryStandardVeriHelper_6", "swc-hcdm-business", new Object[0]);
    }
}
