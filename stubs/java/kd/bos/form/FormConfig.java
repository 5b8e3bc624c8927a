// Stand-in for the platform's kd.bos.form.FormConfig: the configuration of a form: its id and its plug-ins in order.
package kd.bos.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;

public class FormConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private String formId;
    private final List<Plugin> plugins = new ArrayList<>();

    public FormConfig() {
    }

    public FormConfig(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }
}
