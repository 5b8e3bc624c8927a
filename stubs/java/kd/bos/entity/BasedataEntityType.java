// Stand-in for the platform's kd.bos.entity.BasedataEntityType: a base data entity, with its number and name fields.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {
    private static final long serialVersionUID = 1L;

    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }

    public String getNumberProperty() {
        return "number";
    }

    public String getNameProperty() {
        return "name";
    }
}
