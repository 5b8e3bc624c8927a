// Stand-in for the platform's kd.bos.entity.datamodel.IDataModel: the data of a form: one object of its entity, with its entries.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public interface IDataModel {
    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();

    Object createNewData();

    IDataEntityProperty getProperty(String key);

    Object getValue(String key);

    Object getValue(String key, int rowIndex);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int rowIndex);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);

    int getEntryRowCount(String entryKey);

    int getEntryCurrentRowIndex(String entryKey);

    void setEntryCurrentRowIndex(String entryKey, int rowIndex);

    int createNewEntryRow(String entryKey);

    int[] batchCreateNewEntryRow(String entryKey, int rowCount);

    int[] batchCreateNewEntryRow(String entryKey, TableValueSetter tableValueSetter);

    void deleteEntryRow(String entryKey, int rowIndex);

    void deleteEntryRows(String entryKey, int[] rowIndexes);

    void deleteEntryData(String entryKey);

    void beginInit();

    void endInit();

    boolean isInitializing();

    void updateCache();

    void updateEntryCache(DynamicObjectCollection entryRows);

    DynamicObject loadReferenceData(DynamicObjectType type, Object pkValue);
}
