// Stand-in for the platform's kd.bos.dataentity.entity.DataEntityState: whether an object came from the database and what changed.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean fromDatabase;
    private final Set<String> changed = new HashSet<>();

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
        if (fromDatabase) {
            changed.clear();
        }
    }

    public boolean isChanged() {
        return !changed.isEmpty();
    }

    public boolean isDirty(String propertyName) {
        return changed.contains(propertyName);
    }

    void markChanged(String propertyName) {
        changed.add(propertyName);
    }

    public void setDirty(boolean dirty) {
        if (!dirty) {
            changed.clear();
        }
    }
}
