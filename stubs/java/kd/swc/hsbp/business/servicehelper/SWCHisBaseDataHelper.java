// Stand-in for the platform's kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper: select strings and value copying for history entities.
package kd.swc.hsbp.business.servicehelper;

import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.EntityStore;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;

/**
 * Helpers for history entities: the select string of all their fields, and copying one object's values into another.
 */
public final class SWCHisBaseDataHelper {
    private SWCHisBaseDataHelper() {
    }

    /** The names of the entity's fields (its entries left out), comma-separated. */
    public static String getSelectProperties(String entityName) {
        MainEntityType type = EntityStore.type(entityName);
        StringJoiner select = new StringJoiner(",");
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof DynamicCollectionProperty)) {
                select.add(property.getName());
            }
        }
        return select.toString();
    }

    /**
     * Copies the values of the properties both objects' types declare into the target, except the primary key unless it is
     * wanted, and the ignored ones; with {@code onlyFields} only those. Entry rows are copied as new rows.
     */
    public static void transferDynamicObject(DynamicObject source, DynamicObject target, Set<String> ignoreFields,
        Set<String> onlyFields) {
        java.util.Set<String> ignore = new java.util.HashSet<>();
        if (ignoreFields != null) {
            ignore.addAll(ignoreFields);
        }
        if (onlyFields != null) {
            for (IDataEntityProperty property : target.getDataEntityType().getProperties()) {
                if (!onlyFields.contains(property.getName())) {
                    ignore.add(property.getName());
                }
            }
        }
        HisModelController.copy(source, target, ignore);
        IDataEntityProperty pk = target.getDataEntityType().getPrimaryKey();
        if (pk != null && !ignore.contains(pk.getName()) && source.getDataEntityType().getPrimaryKey() != null) {
            target.set(pk, source.getPkValue());
        }
    }
}
