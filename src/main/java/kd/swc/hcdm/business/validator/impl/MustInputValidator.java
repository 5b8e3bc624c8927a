/*
 * An abstract base for required-field validators that leaves doValidate to subclasses and supplies
 * a helper. The helper folds non-empty required-field names into one localized error message on
 * the given result.
 */
package kd.swc.hcdm.business.validator.impl;

import java.util.List;
import java.util.StringJoiner;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 必填项校验器基类
 */
public abstract class MustInputValidator<T> extends Validator<T> {

    /**
     * Passes the context and error level through to Validator unchanged.
     */
    public MustInputValidator(ValidateContext<T> context, ErrorLevel errorLevel) {
        super(context, errorLevel);
    }

    @Override
    protected abstract ValidateResult doValidate();

    /**
     * A null or empty list leaves the result untouched. For example, ["Name", "", "Grade"] yields
     * the prefix, then "Name、Grade", then "。".
     */
    protected void mergeMustInputErr(List<String> mustInputFieldNames, ValidateResult result) {
        if(CollectionUtils.isEmpty(mustInputFieldNames)) {
            return;
        }
        String notAsRequiredContent = ResManager.loadKDString("有内容未按要求填写。", "SalaryStandardVeriHelper_17",
                "swc-hcdm-business", new Object[0]).concat("：");
        StringJoiner sj = new StringJoiner("、", notAsRequiredContent, "。");
        // Tracks whether any name was added, because a StringJoiner with no elements still renders
        // its prefix and suffix. Without this check, a list of only empty names would produce a
        // message naming no field.
        boolean flag = false;
        for (String fieldName : mustInputFieldNames) {
            if(SWCStringUtils.isNotEmpty(fieldName)) {
                sj.add(fieldName);
                flag = true;
            }
        }
        if(flag) {
            result.addErrorMsg(sj.toString());
        }
    }
}
