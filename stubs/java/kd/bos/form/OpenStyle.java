// Stand-in for the platform's kd.bos.form.OpenStyle: where and how a form opens (show type, target container).
package kd.bos.form;

import java.io.Serializable;

public class OpenStyle implements Serializable {
    private static final long serialVersionUID = 1L;
    private ShowType showType = ShowType.Default;
    private String targetKey;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
