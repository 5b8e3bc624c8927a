// Stand-in for the platform's kd.bos.metadata.form.control.LabelAp: designer metadata of a text label.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Control> {
    private static final long serialVersionUID = 1L;
    private int fontSize;
    private boolean clickable;
    private boolean controlLoading;

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isControlLoading() {
        return controlLoading;
    }

    public void setControlLoading(boolean controlLoading) {
        this.controlLoading = controlLoading;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        if (fontSize > 0) {
            map.put("fontSize", fontSize);
        }
        map.put("clickable", clickable);
        map.put("controlLoading", controlLoading);
        return map;
    }

    @Override
    protected Control createRuntimeControl() {
        return new Control();
    }
}
