/*
 * Base for all validators: it holds the shared context and the error level, and runs a check
 * through validate(), which just calls the subclass's doValidate.
 */
package kd.swc.hcdm.business.validator.impl;

import kd.bos.entity.validate.ErrorLevel;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidateResult;

/**
 * 校验器基类
 *
 * @param <T> 被校验数据的类型
 */
public abstract class Validator<T> {

    private final ValidateContext<T> context;

    private final ErrorLevel level;

    public Validator(ValidateContext<T> context, ErrorLevel level) {
        this.context = context;
        this.level = level;
    }

    public ValidateContext<T> getContext() {
        return context;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    /**
     * 执行校验
     */
    public ValidateResult validate() {
        // Subclasses may return null here; ValidatorTree treats a null result as a pass.
        return doValidate();
    }

    protected abstract ValidateResult doValidate();
}
