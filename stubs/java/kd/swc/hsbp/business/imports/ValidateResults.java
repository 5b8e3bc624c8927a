// Stand-in for the platform's kd.swc.hsbp.business.imports.ValidateResults: the error messages of checking one import value.
package kd.swc.hsbp.business.imports;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.validate.ErrorLevel;

/**
 * The error messages of checking one import value, with their error level; no message means the value passed.
 */
public class ValidateResults implements Serializable {
    private static final long serialVersionUID = 1L;
    private final ErrorLevel errorLevel;
    private final List<String> errorMsgs = new ArrayList<>();

    public ValidateResults(ErrorLevel errorLevel) {
        this.errorLevel = errorLevel;
    }

    public void addErrorMsgs(List<String> msgs) {
        if (msgs != null) {
            errorMsgs.addAll(msgs);
        }
    }

    public List<String> getErrorMsgs() {
        return errorMsgs;
    }

    public ErrorLevel getErrorLevel() {
        return errorLevel;
    }

    public boolean isSuccess() {
        return errorMsgs.isEmpty();
    }
}
