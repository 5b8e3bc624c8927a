// Stand-in for the platform's kd.bos.form.CloseCallBack: which plug-in class is called back, with which action id, when a form closes.
package kd.bos.form;

import java.io.Serializable;

public class CloseCallBack implements Serializable {
    private static final long serialVersionUID = 1L;
    private String className;
    private String actionId;

    public CloseCallBack() {
    }

    public CloseCallBack(String className, String actionId) {
        this.className = className;
        this.actionId = actionId;
    }

    public String getClassName() {
        return className;
    }

    public String getActionId() {
        return actionId;
    }
}
