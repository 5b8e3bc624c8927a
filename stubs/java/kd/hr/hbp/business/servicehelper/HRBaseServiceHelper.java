// Stand-in for the platform's kd.hr.hbp.business.servicehelper.HRBaseServiceHelper: reads and writes one entity through the stand-in store.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRBaseServiceHelper {
    private String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    private static QFilter idFilter(Object pk) {
        return new QFilter("id", "=", pk instanceof String ? Long.valueOf((String) pk) : pk);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityStore.type(entityName));
    }

    /** A new, empty object of another entity. */
    public DynamicObject generateEmptyDynamicObject(String otherEntityName) {
        return new DynamicObject(EntityStore.type(otherEntityName));
    }

    /** A new, empty row of the entry of the given object's type (not added to the object). */
    public DynamicObject generateEmptyEntryDynamicObject(DynamicObject parent, String entryName) {
        IDataEntityProperty entry = parent.getDataEntityType().getProperty(entryName);
        if (!(entry instanceof DynamicCollectionProperty)) {
            throw new IllegalArgumentException("Entity " + parent.getDataEntityType().getName() + " has no entry " + entryName);
        }
        return new DynamicObject(((DynamicCollectionProperty) entry).getItemType());
    }

    public DynamicObject generateEmptyEntryDynamicObject(String entryName) {
        MainEntityType type = EntityStore.type(entityName);
        return new DynamicObject(((DynamicCollectionProperty) type.findEntryProperty(entryName)).getItemType());
    }

    public DynamicObject[] query(QFilter[] filters) {
        return query("", filters, null, -1);
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return query(select, filters, null, -1);
    }

    public DynamicObject[] query(String select, QFilter filter) {
        return query(select, new QFilter[] {filter}, null, -1);
    }

    public DynamicObject[] query(String select, QFilter[] filters, String orderBy) {
        return query(select, filters, orderBy, -1);
    }

    /**
     * This stub ignores select for every query overload that goes through here and loads whole
     * objects, while the platform's helper loads only the listed properties.
     */
    public DynamicObject[] query(String select, QFilter[] filters, String orderBy, int top) {
        return EntityStore.load(entityName, filters, orderBy, top).toArray(new DynamicObject[0]);
    }

    /** The objects with these ids. */
    public DynamicObject[] query(Object[] pks) {
        return loadDynamicObjectArray(pks);
    }

    public DynamicObject[] query(String select, Object[] pks) {
        return loadDynamicObjectArray(pks);
    }

    public DynamicObject queryOne(Object pk) {
        return EntityStore.loadById(entityName, pk instanceof String ? Long.valueOf((String) pk) : pk);
    }

    /**
     * select is ignored here too, so the whole object is loaded by id.
     */
    public DynamicObject queryOne(String select, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String select, QFilter[] filters) {
        DynamicObject[] all = query(select, filters, null, 1);
        return all.length == 0 ? null : all[0];
    }

    public DynamicObject queryOne(String select, QFilter filter) {
        return queryOne(select, new QFilter[] {filter});
    }

    public DynamicObject queryOne(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObject queryOne(QFilter filter) {
        return queryOne("", new QFilter[] {filter});
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return EntityStore.loadByIds(entityName, Arrays.asList(pks)).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter filter) {
        return query("", new QFilter[] {filter}, null, -1);
    }

    /** The objects of another entity matching the filters. */
    public DynamicObject[] loadDynamicObjectArray(String otherEntityName, QFilter[] filters) {
        return EntityStore.load(otherEntityName, filters, null, -1).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query("", filters, null, -1);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters, String orderBy) {
        return query("", filters, orderBy, -1);
    }

    public DynamicObject loadDynamicObject(Object pk) {
        return pk instanceof QFilter ? queryOne((QFilter) pk) : queryOne(pk);
    }

    /** The object with this id, or null. */
    public DynamicObject loadSingle(Object pk) {
        return queryOne(pk);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return queryOne("", filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters) {
        return QueryServiceHelper.query(entityName, select, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(entityName, select, filters, orderBy);
    }

    public DynamicObjectCollection queryOriginalCollection(String select, QFilter[] filters, String orderBy, int top) {
        return QueryServiceHelper.query(entityName, select, filters, orderBy, top);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters) {
        return queryOriginalCollection(select, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] queryOriginalArray(String select, QFilter[] filters, String orderBy) {
        return queryOriginalCollection(select, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOriginalOne(String select, Object pk) {
        if (pk instanceof QFilter[]) {
            return queryOriginalOne(select, (QFilter[]) pk);
        }
        if (pk instanceof QFilter) {
            return queryOriginalOne(select, new QFilter[] {(QFilter) pk});
        }
        return queryOriginalOne(select, new QFilter[] {idFilter(pk)});
    }

    public DynamicObject queryOriginalOne(String select, QFilter[] filters) {
        DynamicObjectCollection rows = QueryServiceHelper.query(entityName, select, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet(algoKey, entityName, select, filters, orderBy);
    }

    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters) {
        return queryDataSet(algoKey, select, filters, null);
    }

    public Object[] save(DynamicObject[] objects) {
        return EntityStore.save(objects);
    }

    public Object[] save(DynamicObjectCollection objects) {
        return EntityStore.save(objects.toArray(new DynamicObject[0]));
    }

    public Object saveOne(DynamicObject object) {
        return EntityStore.save(new DynamicObject[] {object})[0];
    }

    public void update(DynamicObject[] objects) {
        EntityStore.save(objects);
    }

    public void updateOne(DynamicObject object) {
        EntityStore.save(new DynamicObject[] {object});
    }

    public int deleteByFilter(QFilter[] filters) {
        return EntityStore.delete(entityName, filters);
    }

    public void delete(Object[] pks) {
        EntityStore.deleteByIds(entityName, Arrays.asList(pks));
    }

    public void deleteOne(Object pk) {
        EntityStore.deleteByIds(entityName, java.util.Collections.singletonList(pk));
    }

    public boolean isExists(QFilter[] filters) {
        return !EntityStore.load(entityName, filters, null, 1).isEmpty();
    }

    public boolean isExists(QFilter filter) {
        return isExists(new QFilter[] {filter});
    }

    public boolean isExists(Object pk) {
        return queryOne(pk) != null;
    }

    public int count(QFilter[] filters) {
        return EntityStore.load(entityName, filters, null, -1).size();
    }

    public int count(String entity, QFilter[] filters) {
        return EntityStore.load(entity, filters, null, -1).size();
    }

    protected static List<DynamicObject> list(DynamicObject[] objects) {
        return Arrays.asList(objects);
    }
}
