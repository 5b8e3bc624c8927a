// Stand-in for the platform's kd.bos.metadata.form.Style: margin, padding and border of a control.
package kd.bos.metadata.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class Style implements Serializable {
    private static final long serialVersionUID = 1L;
    private Margin margin;
    private Padding padding;
    private Border border;

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public Border getBorder() {
        return border;
    }

    public void setBorder(Border border) {
        this.border = border;
    }

    /** The parts that are set, as the client receives them. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (margin != null) {
            map.put("m", margin.toMap());
        }
        if (padding != null) {
            map.put("p", padding.toMap());
        }
        if (border != null) {
            map.put("b", border.toMap());
        }
        return map;
    }
}
