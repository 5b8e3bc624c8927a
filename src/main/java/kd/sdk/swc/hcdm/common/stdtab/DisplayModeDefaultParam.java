package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * A default display value for a rank or an item ("rank" or "item" type) of a standard.
 */
public class DisplayModeDefaultParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private Long id;

    /**
     * A primitive, so it reads as 0 when unset.
     */
    private int value;

    public DisplayModeDefaultParam() {
    }

    /**
     * id is boxed and may be null; nothing here checks type against "rank" or "item".
     */
    public DisplayModeDefaultParam(String type, Long id, int value) {
        this.type = type;
        this.id = id;
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
