// Stand-in for the platform's kd.bos.form.IFormView: a shown form: its model, controls, page cache, related views, and what it shows.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getPageId();

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    IFormView getView(String pageId);

    IFormView getViewNoPlugin(String pageId);

    IFormView getParentView();

    IFormView getMainView();

    void showForm(FormShowParameter parameter);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void sendFormAction(IFormView view);

    void showTipNotification(String message);

    void showErrorNotification(String message);

    void showMessage(String message);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void close();
}
