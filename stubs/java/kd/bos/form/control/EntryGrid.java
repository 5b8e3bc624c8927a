// Stand-in for the platform's kd.bos.form.control.EntryGrid: the grid showing an entry of the model.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class EntryGrid extends Control {
    /** Number of rows the grid holds: the rows of its entry in the model. */
    public int getRowCount() {
        return getModel() == null ? 0 : getModel().getEntryRowCount(getKey());
    }

    /** The rows from start, at most count of them. */
    public DynamicObject[] getEntryDataDbEntities(int start, int count) {
        List<DynamicObject> rows = new ArrayList<>();
        if (getModel() != null) {
            DynamicObjectCollection entry = getModel().getEntryEntity(getKey());
            for (int i = start; i < entry.size() && i < start + count; i++) {
                rows.add(entry.get(i));
            }
        }
        return rows.toArray(new DynamicObject[0]);
    }
}
