// Stand-in for the platform's kd.swc.hsbp.formplugin.imports.DynamicEntryImportStartEdit: the plug-in of the import start form of a dynamic grid, bound to its view.
package kd.swc.hsbp.formplugin.imports;

import kd.bos.form.IFormView;

public class DynamicEntryImportStartEdit {
    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }
}
