// Stand-in for the platform's kd.bos.entity.datamodel.AbstractFormDataModel: a form's data model working on one DynamicObject of the form's entity and its entry rows.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.EntityStore;

public abstract class AbstractFormDataModel implements IDataModel {
    private final MainEntityType dataEntityType;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int initLevel;
    private int cacheUpdates;

    protected AbstractFormDataModel(MainEntityType dataEntityType) {
        this.dataEntityType = dataEntityType;
        createNewData();
    }

    /** A model over the given object; its type must be a main entity type. */
    protected AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntityType = (MainEntityType) dataEntity.getDataEntityType();
        this.dataEntity = dataEntity;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return dataEntityType;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** Replaces the data with the given object (e.g. one loaded from the store). */
    public void setDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
        currentRows.clear();
    }

    @Override
    public Object createNewData() {
        dataEntity = new DynamicObject(dataEntityType);
        currentRows.clear();
        return dataEntity;
    }

    @Override
    public IDataEntityProperty getProperty(String key) {
        return dataEntityType.findProperty(key);
    }

    /** The entity (main or an entry) that declares the given field. */
    private EntityType ownerOf(String key) {
        if (dataEntityType.getProperty(key) != null) {
            return dataEntityType;
        }
        for (EntityType type : dataEntityType.getAllEntities().values()) {
            if (type.getProperty(key) != null) {
                return type;
            }
        }
        throw new IllegalArgumentException("Form entity " + dataEntityType.getName() + " has no field " + key);
    }

    /** The object holding the field in the given row of its entry (current rows of the entries above it). */
    private DynamicObject holderOf(String key, int rowIndex) {
        EntityType owner = ownerOf(key);
        if (owner == dataEntityType) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(owner.getName());
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public Object getValue(String key) {
        EntityType owner = ownerOf(key);
        return getValue(key, owner == dataEntityType ? 0 : getEntryCurrentRowIndex(owner.getName()));
    }

    @Override
    public Object getValue(String key, int rowIndex) {
        DynamicObject holder = holderOf(key, rowIndex);
        return holder == null ? null : holder.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        EntityType owner = ownerOf(key);
        setValue(key, value, owner == dataEntityType ? 0 : getEntryCurrentRowIndex(owner.getName()));
    }

    /**
     * This stub only writes the field, while the platform's data model also raises
     * property-changed events to its listeners.
     */
    @Override
    public void setValue(String key, Object value, int rowIndex) {
        DynamicObject holder = holderOf(key, rowIndex);
        if (holder == null) {
            throw new IndexOutOfBoundsException("No row " + rowIndex + " holding field " + key);
        }
        holder.set(key, value);
    }

    private EntryProp entryProp(String entryKey) {
        return dataEntityType.findEntryProperty(entryKey);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        EntryProp prop = entryProp(entryKey);
        DynamicObjectType parentType = (DynamicObjectType) prop.getParent();
        if (parentType == dataEntityType || parentType == null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        DynamicObjectCollection parentRows = getEntryEntity(parentType.getName());
        int parentRow = getEntryCurrentRowIndex(parentType.getName());
        if (parentRow >= 0 && parentRow < parentRows.size()) {
            return parentRows.get(parentRow).getDynamicObjectCollection(entryKey);
        }
        return new DynamicObjectCollection(prop.getItemType(), null);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int rowIndex) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rowIndex >= 0 && rowIndex < rows.size() ? rows.get(rowIndex) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        Integer row = currentRows.get(entryKey);
        if (row == null) {
            return getEntryRowCount(entryKey) > 0 ? 0 : -1;
        }
        return row;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        rows.add(row);
        renumber(rows);
        int index = rows.size() - 1;
        setEntryCurrentRowIndex(entryKey, index);
        return index;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int rowCount) {
        int[] indexes = new int[rowCount];
        for (int i = 0; i < rowCount; i++) {
            indexes[i] = createNewEntryRow(entryKey);
        }
        return indexes;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter tableValueSetter) {
        int[] indexes = batchCreateNewEntryRow(entryKey, tableValueSetter.getCount());
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (int i = 0; i < indexes.length; i++) {
            DynamicObject row = rows.get(indexes[i]);
            for (String field : tableValueSetter.getFields()) {
                row.set(field, tableValueSetter.getValue(field, i));
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryRow(String entryKey, int rowIndex) {
        deleteEntryRows(entryKey, new int[] {rowIndex});
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] sorted = rowIndexes.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            if (sorted[i] >= 0 && sorted[i] < rows.size()) {
                rows.remove(sorted[i]);
            }
        }
        renumber(rows);
        int current = getEntryCurrentRowIndex(entryKey);
        if (current >= rows.size()) {
            setEntryCurrentRowIndex(entryKey, rows.size() - 1);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] all = new int[rows.size()];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        deleteEntryRows(entryKey, all);
        currentRows.remove(entryKey);
    }

    private static void renumber(DynamicObjectCollection rows) {
        if (rows.getDynamicObjectType() == null || rows.getDynamicObjectType().getProperty("seq") == null) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        if (initLevel > 0) {
            initLevel--;
        }
    }

    @Override
    public boolean isInitializing() {
        return initLevel > 0;
    }

    /** Keeps the data for later requests of the page; the stand-in keeps it in memory and counts the updates. */
    @Override
    public void updateCache() {
        cacheUpdates++;
    }

    /** Keeps the given rows as the rows of their entry (found by the rows' type). */
    @Override
    public void updateEntryCache(DynamicObjectCollection entryRows) {
        DynamicObjectType rowType = entryRows.getDynamicObjectType();
        if (rowType != null) {
            IDataEntityProperty prop = dataEntityType.findProperty(rowType.getName());
            if (prop instanceof DynamicCollectionProperty) {
                DynamicObjectCollection current = getEntryEntity(rowType.getName());
                if (current != entryRows) {
                    List<DynamicObject> copy = new ArrayList<>(entryRows);
                    current.clear();
                    for (DynamicObject row : copy) {
                        current.add(row);
                    }
                }
            }
        }
        cacheUpdates++;
    }

    /** How often the data was written to the page cache. */
    public int getCacheUpdateCount() {
        return cacheUpdates;
    }

    @Override
    public DynamicObject loadReferenceData(DynamicObjectType type, Object pkValue) {
        return EntityStore.loadById(type.getName(), pkValue);
    }
}
