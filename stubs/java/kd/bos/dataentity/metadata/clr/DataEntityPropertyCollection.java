// Stand-in for the platform's kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection: the ordered properties of a type.
package kd.bos.dataentity.metadata.clr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    private static final long serialVersionUID = 1L;
    private final Map<String, IDataEntityProperty> byName = new HashMap<>();

    @Override
    public boolean add(IDataEntityProperty property) {
        byName.put(property.getName().toLowerCase(), property);
        return super.add(property);
    }

    public IDataEntityProperty get(String name) {
        return name == null ? null : byName.get(name.toLowerCase());
    }

    public boolean containsKey(String name) {
        return get(name) != null;
    }
}
