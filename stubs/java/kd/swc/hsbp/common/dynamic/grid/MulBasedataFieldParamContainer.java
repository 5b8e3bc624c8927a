// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer: a column holding several base data references.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;

public class MulBasedataFieldParamContainer extends FieldParamContainer {
    private static final long serialVersionUID = 1L;
    private String baseEntityId;
    private String displayProp;
    private boolean openFuzzyQuery = true;

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public boolean isOpenFuzzyQuery() {
        return openFuzzyQuery;
    }

    public void setOpenFuzzyQuery(boolean openFuzzyQuery) {
        this.openFuzzyQuery = openFuzzyQuery;
    }

    @Override
    protected void fillEditorSettings(Map<String, Object> settings) {
        settings.put("baseEntityId", baseEntityId);
        if (displayProp != null) {
            settings.put("displayProp", displayProp);
        }
        settings.put("openFuzzyQuery", openFuzzyQuery);
    }

    /** Rows of (pkid, fbasedataid), fbasedataid referencing the base data entity. */
    @Override
    protected DynamicProperty newProperty() {
        String key = getOrGenKey();
        EntityType rowType = new EntityType(key);
        rowType.setPkColumn("fpkid");
        LongProp pk = new LongProp();
        pk.setName("pkid");
        pk.setAlias("fpkid");
        pk.setPrimaryKey(true);
        rowType.registerProperty(pk);
        BasedataProp ref = new BasedataProp();
        ref.setName("fbasedataid");
        ref.setAlias("fbasedataid");
        ref.setBaseEntityId(baseEntityId);
        rowType.registerProperty(ref);
        MulBasedataProp property = new MulBasedataProp(key, rowType);
        property.setBaseEntityId(baseEntityId);
        property.setDisplayName(new LocaleString(getName()));
        return property;
    }
}
