// Stand-in for the platform's kd.bos.metadata.form.control.EntryFieldGroupAp: a column header grouping columns of an entry grid.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.metadata.form.ContainerAp;

public class EntryFieldGroupAp extends ContainerAp<Container> {
    private static final long serialVersionUID = 1L;
    private boolean collapsible;

    public boolean isCollapsible() {
        return collapsible;
    }

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        if (collapsible) {
            map.put("collapsible", Boolean.TRUE);
        }
        return map;
    }

    @Override
    protected Container createRuntimeControl() {
        return new Container();
    }
}
