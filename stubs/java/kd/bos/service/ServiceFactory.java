// Stand-in for the platform's kd.bos.service.ServiceFactory: the platform's services by interface.
package kd.bos.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.org.api.IOrgService;
import kd.bos.org.api.StoreOrgService;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

public final class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(ScheduleManager.class, ScheduleServiceHelper.MANAGER);
        SERVICES.put(IOrgService.class, new StoreOrgService());
        SERVICES.put(IBaseDataService.class, new StoreBaseDataService());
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
