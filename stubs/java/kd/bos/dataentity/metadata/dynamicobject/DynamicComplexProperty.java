// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty: a property holding one referenced object.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicComplexProperty extends DynamicProperty {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType complexType;

    public DynamicComplexProperty() {
    }

    public DynamicComplexProperty(String name, DynamicObjectType complexType) {
        super(name, null, null);
        this.complexType = complexType;
    }

    public DynamicObjectType getComplexType() {
        return complexType;
    }

    public void setComplexType(DynamicObjectType complexType) {
        this.complexType = complexType;
    }

    @Override
    public Class<?> getPropertyType() {
        return kd.bos.dataentity.entity.DynamicObject.class;
    }
}
