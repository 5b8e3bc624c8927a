// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.BasedataFieldParamContainer: a base data column of a dynamic grid.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;

public class BasedataFieldParamContainer extends FieldParamContainer {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;
    private String displayProp;
    private int displayStyle;
    private boolean viewDetail = true;
    private int basedataEditStyle;

    /** The base data entity referenced. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    /** The property of the referenced object that is shown, e.g. "number". */
    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public boolean isViewDetail() {
        return viewDetail;
    }

    public void setViewDetail(boolean viewDetail) {
        this.viewDetail = viewDetail;
    }

    public int getBasedataEditStyle() {
        return basedataEditStyle;
    }

    public void setBasedataEditStyle(int basedataEditStyle) {
        this.basedataEditStyle = basedataEditStyle;
    }

    @Override
    protected void fillEditorSettings(Map<String, Object> settings) {
        settings.put("baseEntityId", baseEntityId);
        if (displayProp != null) {
            settings.put("displayProp", displayProp);
        }
        settings.put("displayStyle", displayStyle);
        settings.put("viewDetail", viewDetail);
        settings.put("basedataEditStyle", basedataEditStyle);
    }

    @Override
    protected DynamicProperty newProperty() {
        return new BasedataProp();
    }

    /** A reference to the base data entity; stored (when stored) in the key's id column. */
    @Override
    public DynamicProperty createProperty() {
        DynamicProperty property = super.createProperty();
        ((BasedataProp) property).setBaseEntityId(baseEntityId);
        if (!isDbIgnore() && getFieldName() == null) {
            property.setAlias("f" + getOrGenKey() + "id");
        }
        return property;
    }
}
