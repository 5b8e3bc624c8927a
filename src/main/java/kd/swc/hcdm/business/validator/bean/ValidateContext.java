/*
 * Wraps the data under validation so that validators built on the same context share it; the data
 * is fixed at construction.
 */
package kd.swc.hcdm.business.validator.bean;

/**
 * 校验上下文：持有被校验的数据
 *
 * @param <T> 被校验数据的类型
 */
public class ValidateContext<T> {

    private final T data;

    public ValidateContext(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
