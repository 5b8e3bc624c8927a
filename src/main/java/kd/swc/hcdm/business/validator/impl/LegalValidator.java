/*
 * Abstract base for legality validators; it forwards the context and level to Validator and leaves
 * doValidate to subclasses.
 */
package kd.swc.hcdm.business.validator.impl;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;

/**
 * 合法性校验器基类
 */
public abstract class LegalValidator<T> extends Validator<T> {

    public LegalValidator(ValidateContext<T> context, ErrorLevel level) {
        super(context, level);
    }

    @Override
    protected abstract ValidateResult doValidate();
}
