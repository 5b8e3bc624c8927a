// Stand-in for the platform's kd.bos.metadata.form.ContainerAp: designer metadata of a control holding other controls.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public abstract class ContainerAp<T extends Control> extends ControlAp<T> {
    private static final long serialVersionUID = 1L;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> map = super.createControl();
        List<Map<String, Object>> children = new ArrayList<>(items.size());
        for (ControlAp<?> item : items) {
            children.add(item.createControl());
        }
        map.put("items", children);
        return map;
    }

    @Override
    public T buildRuntimeControl() {
        T control = super.buildRuntimeControl();
        if (control instanceof Container) {
            for (ControlAp<?> item : items) {
                ((Container) control).getItems().add(item.buildRuntimeControl());
            }
        }
        return control;
    }
}
