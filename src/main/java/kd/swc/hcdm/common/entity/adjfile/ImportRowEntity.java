package kd.swc.hcdm.common.entity.adjfile;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One row of an import: its row index in the file, its data as JSON (field key to value, base
 * data as objects, entries as arrays) and the data objects built from it, per entity number.
 */
public class ImportRowEntity {

    private final int rowIndex;

    private final JSONObject data;

    /**
     * One object per entity number. Putting again under the same number replaces the earlier
     * object, and an unknown number gives null.
     */
    private final Map<String, DynamicObject> entityDyobjs = new HashMap<>(4);

    public ImportRowEntity(int rowIndex, JSONObject data) {
        this.rowIndex = rowIndex;
        this.data = data;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public JSONObject getData() {
        return data;
    }

    public DynamicObject getEntityDyobj(String entityNumber) {
        return entityDyobjs.get(entityNumber);
    }

    public void putEntityDyobj(String entityNumber, DynamicObject dynamicObject) {
        entityDyobjs.put(entityNumber, dynamicObject);
    }
}
