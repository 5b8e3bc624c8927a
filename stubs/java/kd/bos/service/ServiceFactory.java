// Stand-in for the platform's kd.bos.service.ServiceFactory: the platform's services by interface.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public final class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(ScheduleManager.class, ScheduleServiceHelper.MANAGER);
    }

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> serviceClass) {
        Object service = SERVICES.get(serviceClass);
        if (service == null) {
            throw new IllegalStateException("No service " + serviceClass.getName());
        }
        return (T) service;
    }
}
