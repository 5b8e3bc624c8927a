// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.TextAreaFieldParamContainer: a multi-line text column of a dynamic grid.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.Map;

public class TextAreaFieldParamContainer extends TextFieldParamContainer {
    private static final long serialVersionUID = 1L;
    private int editStyle;

    public int getEditStyle() {
        return editStyle;
    }

    public void setEditStyle(int editStyle) {
        this.editStyle = editStyle;
    }

    @Override
    protected void fillEditorSettings(Map<String, Object> settings) {
        super.fillEditorSettings(settings);
        settings.put("editStyle", editStyle);
    }
}
