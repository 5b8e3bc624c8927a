// Stand-in for the platform's kd.bos.metadata.form.ControlAp: designer metadata of one control; createControl gives what the client receives, buildRuntimeControl the runtime control.
package kd.bos.metadata.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp<T extends Control> implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String key;
    private LocaleString name;
    private String lock;
    private String visible;
    private boolean hidden;
    private LocaleString width;
    private LocaleString height;
    private Style style;
    private String textAlign;
    private String foreColor;
    private String backColor;
    private int grow = 1;
    private int shrink = 1;
    private LocaleString busyTip;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    /** The statuses (e.g. "new,edit,view,submit,audit") in which the control is locked. */
    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    /** The statuses in which the control is visible; null means always. */
    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    public LocaleString getHeight() {
        return height;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public int getGrow() {
        return grow;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public int getShrink() {
        return shrink;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public LocaleString getBusyTip() {
        return busyTip;
    }

    public void setBusyTip(LocaleString busyTip) {
        this.busyTip = busyTip;
    }

    /** The kind of control, as the client knows it. */
    protected String getType() {
        String simple = getClass().getSimpleName();
        return simple.endsWith("Ap") ? simple.substring(0, simple.length() - 2) : simple;
    }

    /** The control's metadata as the client receives it: every setting that is set. */
    public Map<String, Object> createControl() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", getType());
        put(map, "id", id == null ? key : id);
        put(map, "key", key);
        put(map, "name", name == null ? null : name.getLocaleValue());
        put(map, "lock", lock);
        if (visible != null) {
            map.put("visible", visible);
        }
        if (hidden) {
            map.put("hidden", Boolean.TRUE);
        }
        put(map, "width", width == null ? null : width.getLocaleValue());
        put(map, "height", height == null ? null : height.getLocaleValue());
        put(map, "style", style == null ? null : style.toMap());
        put(map, "textAlign", textAlign);
        put(map, "foreColor", foreColor);
        put(map, "backColor", backColor);
        map.put("grow", grow);
        map.put("shrink", shrink);
        put(map, "busyTip", busyTip == null ? null : busyTip.getLocaleValue());
        return map;
    }

    protected static void put(Map<String, Object> map, String name, Object value) {
        if (value != null && !"".equals(value)) {
            map.put(name, value);
        }
    }

    /** A new runtime control of this metadata. */
    public T buildRuntimeControl() {
        T control = createRuntimeControl();
        control.setKey(key);
        control.setVisible(!hidden);
        return control;
    }

    protected abstract T createRuntimeControl();
}
