// Stand-in internal: the view the stand-in host gives a form; holds its model, controls and page cache, and records what it shows so a caller can read it back.
package kd.bos.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.EntityDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.FieldEdit;

public class RecordingFormView implements IFormView {
    /** The open pages, by page id. */
    private static final Map<String, RecordingFormView> PAGES = new ConcurrentHashMap<>();

    private final FormShowParameter formShowParameter;
    private final IDataModel model;
    private final RecordingFormView opener;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> errorNotifications = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> updatedKeys = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final List<IFormView> formActionsSentTo = new ArrayList<>();
    private boolean closed;

    /** The view of a form opened with the given parameter, over the given model (may be null). */
    public RecordingFormView(FormShowParameter formShowParameter, IDataModel model) {
        this(formShowParameter, model, null);
    }

    /** The view of a form whose entity has the given number, over a new object of it. */
    public RecordingFormView(String formId) {
        this(parameterOf(formId), new EntityDataModel(formId), null);
    }

    private RecordingFormView(FormShowParameter formShowParameter, IDataModel model, RecordingFormView opener) {
        this.formShowParameter = formShowParameter;
        this.model = model;
        this.opener = opener;
        PAGES.put(formShowParameter.getPageId(), this);
    }

    private static FormShowParameter parameterOf(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public IPageCache getPageCache() {
        return new PageCache(getPageId());
    }

    /** The control of the key: one added or built before, else one for the model's entry or field, else a container. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            IDataEntityProperty property = model == null ? null : model.getProperty(key);
            if (property instanceof EntryProp) {
                control = new EntryGrid();
            } else if (property != null) {
                FieldEdit edit = new FieldEdit();
                edit.setFieldKey(key);
                control = edit;
            } else {
                control = new Container();
            }
            addControl(key, control);
        }
        return (T) control;
    }

    /** Puts a control on this view under the given key. */
    public void addControl(String key, Control control) {
        control.setKey(key);
        control.setView(this);
        controls.put(key, control);
    }

    @Override
    public IFormView getView(String pageId) {
        RecordingFormView view = pageId == null ? null : PAGES.get(pageId);
        return view == null || view.closed ? null : view;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    @Override
    public IFormView getParentView() {
        String parentPageId = formShowParameter.getParentPageId();
        if (parentPageId != null) {
            IFormView parent = getView(parentPageId);
            if (parent != null) {
                return parent;
            }
        }
        return opener;
    }

    @Override
    public IFormView getMainView() {
        IFormView view = this;
        while (view.getParentView() != null) {
            view = view.getParentView();
        }
        return view;
    }

    /** Records the form and opens its view (over a new object of its entity when the entity is defined). */
    @Override
    public void showForm(FormShowParameter parameter) {
        if (parameter.getParentPageId() == null) {
            parameter.setParentPageId(getPageId());
        }
        shownForms.add(parameter);
        String formId = parameter.getFormId();
        IDataModel childModel = formId != null && EntityMetadataCache.isDefined(formId) ? new EntityDataModel(formId) : null;
        new RecordingFormView(parameter, childModel, this);
    }

    @Override
    public void updateView() {
        updatedKeys.add(null);
    }

    @Override
    public void updateView(String key) {
        updatedKeys.add(key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
        Control control = controls.get(key);
        if (control != null) {
            control.getMetadata().clear();
            control.getMetadata().putAll(metadata);
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        formActionsSentTo.add(view);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errorNotifications.add(message);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            getControl(key).setVisible(Boolean.TRUE.equals(visible));
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            getControl(key).setEnable(Boolean.TRUE.equals(enable));
        }
    }

    @Override
    public void close() {
        closed = true;
        PAGES.remove(getPageId());
    }

    public boolean isClosed() {
        return closed;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    public List<String> getErrorNotifications() {
        return errorNotifications;
    }

    public List<String> getMessages() {
        return messages;
    }

    /** The keys updated, in order; null stands for the whole view. */
    public List<String> getUpdatedKeys() {
        return updatedKeys;
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    public List<IFormView> getFormActionsSentTo() {
        return formActionsSentTo;
    }
}
