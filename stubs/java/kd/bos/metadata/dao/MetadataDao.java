// Stand-in for the platform's kd.bos.metadata.dao.MetadataDao: reads designer metadata; a form's and its entity's are derived from the entity's definition file.
package kd.bos.metadata.dao;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.bos.metadata.form.control.FieldAp;

public final class MetadataDao {
    private MetadataDao() {
    }

    /** The metadata id of a form or entity number; a form and its entity share one id. Null when unknown. */
    public static String getIdByNumber(String number, MetaCategory category) {
        // Here the id is the number itself; on the platform a metadata id is a separate value, so
        // callers must not treat id and number as interchangeable.
        return number != null && EntityMetadataCache.isDefined(number) ? number : null;
    }

    /** The runtime metadata of the given id: the form (controls) or the entity (fields). */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        if (id == null) {
            return null;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(id);
        return category == MetaCategory.Form ? buildForm(type) : buildEntity(type);
    }

    private static EntityMetadata buildEntity(MainEntityType type) {
        EntityMetadata meta = new EntityMetadata();
        meta.setId(type.getName());
        meta.setKey(type.getName());
        meta.setName(type.getDisplayName());
        for (EntityType entity : type.getAllEntities().values()) {
            for (IDataEntityProperty property : entity.getProperties()) {
                if (isField(entity, property)) {
                    meta.getItems().add(fieldOf(property));
                }
            }
        }
        return meta;
    }

    private static FormMetadata buildForm(MainEntityType type) {
        FormMetadata meta = new FormMetadata();
        meta.setId(type.getName());
        meta.setKey(type.getName());
        meta.setName(type.getDisplayName());
        addControls(meta.getItems(), type, false);
        return meta;
    }

    private static void addControls(List<ControlAp<?>> items, EntityType entity, boolean inEntry) {
        for (IDataEntityProperty property : entity.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType rows = (EntityType) ((EntryProp) property).getItemType();
                EntryAp entryAp = new EntryAp();
                entryAp.setId(property.getName());
                entryAp.setKey(property.getName());
                entryAp.setName(rows.getDisplayName());
                addControls(entryAp.getItems(), rows, true);
                items.add(entryAp);
            } else if (isField(entity, property)) {
                FieldAp fieldAp = inEntry ? new EntryFieldAp() : new FieldAp();
                fieldAp.setId(property.getName());
                fieldAp.setKey(property.getName());
                fieldAp.setName(new LocaleString(property.getDisplayName().getLocaleValue()));
                fieldAp.setLock("");
                fieldAp.setField(fieldOf(property));
                items.add(fieldAp);
            }
        }
    }

    private static boolean isField(EntityType entity, IDataEntityProperty property) {
        return !(property instanceof EntryProp) && property != entity.getPrimaryKey();
    }

    private static Field<?> fieldOf(IDataEntityProperty property) {
        if (property instanceof ComboProp) {
            return new ComboField((ComboProp) property);
        }
        if (property instanceof BooleanProp) {
            return new CheckBoxField((BooleanProp) property);
        }
        return new Field<IDataEntityProperty>(property);
    }
}
