// Stand-in for the platform's kd.bos.metadata.form.FormMetadata: designer metadata of a form: its controls.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
    private static final long serialVersionUID = 1L;
    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
