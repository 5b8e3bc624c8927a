// Stand-in for the platform's kd.bos.entity.property.IFieldHandle: a property that is a field of a form, with the
// designer's switches for copying, import and export (on unless the definition says otherwise).
package kd.bos.entity.property;

public interface IFieldHandle {
    default boolean isCopyable() {
        return true;
    }

    default boolean isImportable() {
        return true;
    }

    default boolean isExportable() {
        return true;
    }
}
