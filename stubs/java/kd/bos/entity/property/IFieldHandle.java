// Stand-in for the platform's kd.bos.entity.property.IFieldHandle: a property that is a field of a form.
package kd.bos.entity.property;

public interface IFieldHandle {
}
