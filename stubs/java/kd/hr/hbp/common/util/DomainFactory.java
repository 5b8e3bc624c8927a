// Stand-in for the platform's kd.hr.hbp.common.util.DomainFactory: creates, wires and caches the domain and application services.
package kd.hr.hbp.common.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates one instance per service class with its no-argument constructor, caches it, and injects the services its
 * setters ask for (setters taking a class marked @HrDomainEntity or named *Service), each obtained through this
 * factory.
 */
public final class DomainFactory {
    private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    private DomainFactory() {
    }

    /** The shared instance of the service class, created and wired on first use. */
    public static <T> T getInstance(Class<T> clazz) {
        Object existing = INSTANCES.get(clazz);
        if (existing != null) {
            return clazz.cast(existing);
        }
        synchronized (INSTANCES) {
            existing = INSTANCES.get(clazz);
            if (existing != null) {
                return clazz.cast(existing);
            }
            T instance = create(clazz);
            // cached before wiring, so services that refer to each other get the same instances
            INSTANCES.put(clazz, instance);
            try {
                wire(instance);
            } catch (RuntimeException | Error e) {
                INSTANCES.remove(clazz);
                throw e;
            }
            return instance;
        }
    }

    private static <T> T create(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Cannot create domain service " + clazz.getName(), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("Cannot create domain service " + clazz.getName(), cause);
        }
    }

    private static void wire(Object instance) {
        for (Method method : instance.getClass().getMethods()) {
            if (!method.getName().startsWith("set") || method.getParameterCount() != 1
                || Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?> dependency = method.getParameterTypes()[0];
            if (!isService(dependency)) {
                continue;
            }
            try {
                method.invoke(instance, getInstance(dependency));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot wire " + method, e);
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Cannot wire " + method, e.getCause());
            }
        }
    }

    private static boolean isService(Class<?> type) {
        if (type.isPrimitive() || type.isArray() || type.isInterface() || type.isEnum()
            || Modifier.isAbstract(type.getModifiers()) || type.getName().startsWith("java.")) {
            return false;
        }
        return type.isAnnotationPresent(HrDomainEntity.class) || type.getSimpleName().endsWith("Service");
    }
}
