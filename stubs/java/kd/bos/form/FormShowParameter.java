// Stand-in for the platform's kd.bos.form.FormShowParameter: what a form is opened with (form id, page ids, custom parameters, open style, call-back, status).
package kd.bos.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.plugin.Plugin;

public class FormShowParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String formId;
    private String pageId;
    private String parentPageId;
    private String serviceAppId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private boolean sendToClient;
    private Map<String, Object> customParams = new LinkedHashMap<>();
    private FormConfig formConfig;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /** The page id, made when first asked for (the host asks when it shows the form). */
    public String getPageId() {
        if (pageId == null) {
            pageId = UUID.randomUUID().toString().replace("-", "");
        }
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getServiceAppId() {
        return serviceAppId;
    }

    public void setServiceAppId(String serviceAppId) {
        this.serviceAppId = serviceAppId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public boolean isSendToClient() {
        return sendToClient;
    }

    public void setSendToClient(boolean sendToClient) {
        this.sendToClient = sendToClient;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    /** Takes the given parameters (copied, so the caller's map is not shared). */
    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams == null ? new LinkedHashMap<>() : new LinkedHashMap<>(customParams);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCustomParam(String key) {
        return (T) customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    /** The form's configuration; loaded from the form's metadata when first needed. */
    public FormConfig getFormConfig() {
        if (formConfig == null) {
            getFormConfigFromMeta();
        }
        return formConfig;
    }

    /**
     * Loads the configuration of the form: the stand-in keeps no designer plug-in lists, so the form's own plug-in
     * is represented by one entry named after the form.
     */
    private void getFormConfigFromMeta() {
        FormConfig config = new FormConfig(formId);
        Plugin own = new Plugin();
        own.setClassName(formId);
        config.getPlugins().add(own);
        this.formConfig = config;
    }
}
