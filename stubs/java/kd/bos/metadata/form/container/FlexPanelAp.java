// Stand-in for the platform's kd.bos.metadata.form.container.FlexPanelAp: designer metadata of a flex layout panel.
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

public class FlexPanelAp extends ContainerAp<Container> {
    private static final long serialVersionUID = 1L;
    private boolean wrap;
    private String direction;
    private String alignContent;
    private String alignItems;
    private String justifyContent;
    private String overflow;

    public boolean isWrap() {
        return wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getAlignContent() {
        return alignContent;
    }

    public void setAlignContent(String alignContent) {
        this.alignContent = alignContent;
    }

    public String getAlignItems() {
        return alignItems;
    }

    public void setAlignItems(String alignItems) {
        this.alignItems = alignItems;
    }

    public String getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(String justifyContent) {
        this.justifyContent = justifyContent;
    }

    public String getOverflow() {
        return overflow;
    }

    public void setOverflow(String overflow) {
        this.overflow = overflow;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        map.put("wrap", wrap);
        put(map, "direction", direction);
        put(map, "alignContent", alignContent);
        put(map, "alignItems", alignItems);
        put(map, "justifyContent", justifyContent);
        put(map, "overflow", overflow);
        return map;
    }

    @Override
    protected Container createRuntimeControl() {
        return new Container();
    }
}
