// Stand-in internal: the four sides (top, right, bottom, left) shared by Margin, Padding and Border.
package kd.bos.metadata.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Spacing implements Serializable {
    private static final long serialVersionUID = 1L;
    private String top;
    private String right;
    private String bottom;
    private String left;

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getBottom() {
        return bottom;
    }

    public void setBottom(String bottom) {
        this.bottom = bottom;
    }

    public String getLeft() {
        return left;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    /** The sides that are set, as the client receives them. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        putIfSet(map, "t", top);
        putIfSet(map, "r", right);
        putIfSet(map, "b", bottom);
        putIfSet(map, "l", left);
        return map;
    }

    private static void putIfSet(Map<String, Object> map, String side, String value) {
        if (value != null) {
            map.put(side, value);
        }
    }
}
