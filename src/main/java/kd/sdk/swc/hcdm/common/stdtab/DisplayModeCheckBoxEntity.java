package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * A check box of the display-mode settings: its id (a rank or item identity, or a fixed key),
 * caption, type ("rank", "item", "only"), checked value, visibility and display order.
 */
public class DisplayModeCheckBoxEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A string, because it holds either a rank or item identity or a fixed key.
     */
    private String id;

    private String name;

    private String type;

    private boolean value;

    /**
     * New boxes are visible and unchecked until set otherwise.
     */
    private boolean visible = true;

    private int index;

    public DisplayModeCheckBoxEntity() {
    }

    /**
     * Leaves value false, visible true and index 0.
     */
    public DisplayModeCheckBoxEntity(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
