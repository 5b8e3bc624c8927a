// Stand-in internal: the form data model the stand-in host gives a form: over a new or given object of the form's entity.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class EntityDataModel extends AbstractFormDataModel {

    /** A model over a new object of the entity with the given number (loaded through EntityMetadataCache). */
    public EntityDataModel(String entityNumber) {
        super(EntityMetadataCache.getDataEntityType(entityNumber));
    }

    /** A model over a new object of the given type. */
    public EntityDataModel(MainEntityType type) {
        super(type);
    }

    /** A model over the given object. */
    public EntityDataModel(DynamicObject dataEntity) {
        super(dataEntity);
    }
}
