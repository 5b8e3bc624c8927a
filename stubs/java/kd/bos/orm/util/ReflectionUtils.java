// Stand-in for the platform's kd.bos.orm.util.ReflectionUtils: finds methods through the class hierarchy and opens them.
package kd.bos.orm.util;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** The method of that name and parameter types declared by the class or a superclass or interface, else null. */
    public static Method findMethod(Class<?> clazz, String name, Class<?>... paramTypes) {
        Class<?> current = clazz;
        while (current != null) {
            Method[] methods = current.isInterface() ? current.getMethods() : current.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equals(name)
                    && (paramTypes == null || Arrays.equals(paramTypes, method.getParameterTypes()))) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        for (Class<?> face : clazz.getInterfaces()) {
            Method method = findMethod(face, name, paramTypes);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    public static void makeAccessible(Method method) {
        if ((!Modifier.isPublic(method.getModifiers()) || !Modifier.isPublic(method.getDeclaringClass().getModifiers()))
            && !method.isAccessible()) {
            method.setAccessible(true);
        }
    }
}
