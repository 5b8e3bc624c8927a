// Stand-in for the platform's kd.bos.entity.operate.result.IOperateInfo: one error or validation message of an operation.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public interface IOperateInfo {
    String getMessage();

    String getTitle();

    Object getPkValue();

    String getLevel();

    ErrorLevel getErrorLevel();
}
