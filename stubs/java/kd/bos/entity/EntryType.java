// Stand-in for the platform's kd.bos.entity.EntryType: the type of an entry's rows.
package kd.bos.entity;

public class EntryType extends EntityType {
    private static final long serialVersionUID = 1L;

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }
}
