// Stand-in for the platform's kd.bos.form.control.Control: a control of a form, bound to its view and model, holding its state.
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class Control {
    private String key;
    private IFormView view;
    private IDataModel model;
    private boolean visible = true;
    private boolean enable = true;
    private final Map<String, Object> metadata = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        if (model == null && view != null) {
            return view.getModel();
        }
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** The client metadata this control was last given (see IFormView.updateControlMetadata). */
    public Map<String, Object> getMetadata() {
        return metadata;
    }
}
