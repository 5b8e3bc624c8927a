// Stand-in for the platform's kd.swc.hsbp.common.dynamic.FieldIdGenerationParam: builds the key (field id) of a dynamically created grid field.
package kd.swc.hsbp.common.dynamic;

public interface FieldIdGenerationParam {
    /** The key of the field: the name of its control and of its registered property. */
    String generateKey();
}
