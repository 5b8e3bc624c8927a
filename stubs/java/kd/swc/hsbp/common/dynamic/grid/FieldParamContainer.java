// Stand-in for the platform's kd.swc.hsbp.common.dynamic.grid.FieldParamContainer: the build parameters of one field column; makes its grid column and its runtime property.
package kd.swc.hsbp.common.dynamic.grid;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.entity.property.FieldProp;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;

public abstract class FieldParamContainer extends EntryParamContainer {
    private static final long serialVersionUID = 1L;
    private FieldIdGenerationParam fieldIdGenerationParam;
    private Features features = new Features();
    private Tips tips;
    private boolean mustInput;
    private Object defValue;
    private String backColor;
    private boolean hyperlink;
    private String controlPropName;
    private String visible;
    private boolean dbIgnore = true;
    private String fieldName;

    public FieldIdGenerationParam getFieldIdGenerationParam() {
        return fieldIdGenerationParam;
    }

    public void setFieldIdGenerationParam(FieldIdGenerationParam fieldIdGenerationParam) {
        this.fieldIdGenerationParam = fieldIdGenerationParam;
    }

    /** The key of the field: the one set, or else the one its id generation parameter makes (kept from then on). */
    public String getOrGenKey() {
        if ((getKey() == null || getKey().isEmpty()) && fieldIdGenerationParam != null) {
            setKey(fieldIdGenerationParam.generateKey());
        }
        return getKey();
    }

    public Features getFeatures() {
        return features;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public Tips getTips() {
        return tips;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public Object getDefValue() {
        return defValue;
    }

    public void setDefValue(Object defValue) {
        this.defValue = defValue;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    public boolean isHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(boolean hyperlink) {
        this.hyperlink = hyperlink;
    }

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    /** The statuses in which the column is visible; null means always, "" never. */
    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    /** Whether the field is kept out of the database (dynamic columns are, unless a column is named). */
    public boolean isDbIgnore() {
        return dbIgnore;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** The grid column of this field; its field is added to the designer entity when one is set. */
    public EntryFieldAp createEntryFieldAp() {
        String key = getOrGenKey();
        EntryFieldAp fieldAp = new EntryFieldAp();
        fieldAp.setId(key);
        fieldAp.setKey(key);
        fieldAp.setName(new LocaleString(getName()));
        fieldAp.setLock(getLock());
        fieldAp.setVisible(visible);
        fieldAp.setHidden(isHidden());
        fieldAp.setWidth(getWidth() == null ? null : new LocaleString(getWidth()));
        fieldAp.setTextAlign(getTextAlign());
        fieldAp.setBackColor(backColor);
        Field<?> field = createField();
        fieldAp.setField(field);
        if (getEntityMetadata() != null) {
            Field<?> old = getEntityMetadata().getFieldByKey(key);
            if (old != null) {
                getEntityMetadata().getItems().remove(old);
            }
            getEntityMetadata().getItems().add(field);
        }
        return fieldAp;
    }

    @Override
    public ControlAp<?> createControlAp() {
        return createEntryFieldAp();
    }

    /** The designer field of this column, with its editor settings. */
    protected Field<?> createField() {
        Field<IDataEntityProperty> field = new Field<IDataEntityProperty>(createProperty());
        fillField(field);
        return field;
    }

    protected void fillField(Field<?> field) {
        field.setKey(getOrGenKey());
        field.setName(new LocaleString(getName()));
        field.setMustInput(mustInput);
        Map<String, Object> settings = field.getEditorSettings();
        String kind = getClass().getSimpleName().replace("ParamContainer", "");
        settings.put("type", kind.endsWith("Field") ? kind : kind + "Field");
        settings.put("hyperlink", hyperlink);
        if (features != null) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("copyable", features.isCopyable());
            f.put("importable", features.isImportable());
            f.put("exportable", features.isExportable());
            settings.put("features", f);
        }
        if (tips != null) {
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("type", tips.getType());
            t.put("content", tips.getContent() == null ? null : tips.getContent().getLocaleValue());
            settings.put("tips", t);
        }
        if (defValue != null) {
            settings.put("defValue", defValue);
        }
        if (controlPropName != null) {
            settings.put("controlPropName", controlPropName);
        }
        fillEditorSettings(settings);
    }

    /** Adds the settings of the field's kind to what the client receives. */
    protected void fillEditorSettings(Map<String, Object> settings) {
    }

    /** A new runtime property of this field: named by the key, stored in fieldName unless ignored by the database. */
    public DynamicProperty createProperty() {
        DynamicProperty property = newProperty();
        property.setName(getOrGenKey());
        property.setDisplayName(new LocaleString(getName()));
        property.setAlias(dbIgnore ? "" : (fieldName != null ? fieldName : "f" + getOrGenKey()));
        property.setDbIgnore(dbIgnore);
        if (property instanceof FieldProp) {
            ((FieldProp) property).setMustInput(mustInput);
            if (defValue != null) {
                property.setDefaultValue(((FieldProp) property).convertValue(defValue));
            }
        }
        return property;
    }

    /** A new, unnamed property of this field's kind. */
    protected abstract DynamicProperty newProperty();

    @Override
    public void registerProperty(DynamicObjectType type) {
        if (type.getProperty(getOrGenKey()) == null) {
            type.registerProperty(createProperty());
        }
    }
}
