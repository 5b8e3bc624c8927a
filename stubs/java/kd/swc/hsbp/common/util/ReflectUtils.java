// Stand-in for the platform's kd.swc.hsbp.common.util.ReflectUtils: reads a field of an object by name through its class hierarchy.
package kd.swc.hsbp.common.util;

import java.lang.reflect.Field;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /** The value of the named field of the object, or null when the object has no such field. */
    public static Object getFieldValue(String fieldName, Object target) {
        if (target == null || fieldName == null) {
            return null;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return null;
            }
        }
        return null;
    }
}
