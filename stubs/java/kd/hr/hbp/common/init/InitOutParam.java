// Stand-in for the platform's kd.hr.hbp.common.init.InitOutParam: collects the error messages of an initialisation check per data row id.
package kd.hr.hbp.common.init;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InitOutParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<Long, List<String>> errorMsgs = new LinkedHashMap<>();

    /** Records an error of the data row. */
    public void addErrorMsg(Long id, String msg) {
        errorMsgs.computeIfAbsent(id, k -> new ArrayList<>()).add(msg);
    }

    /** The errors recorded, by data row id. */
    public Map<Long, List<String>> getErrorMsgs() {
        return errorMsgs;
    }
}
