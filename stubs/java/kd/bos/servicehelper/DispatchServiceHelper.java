// Stand-in for the platform's kd.bos.servicehelper.DispatchServiceHelper: calls a service of another application by
// app, service and method name. Each service is a stand-in registered under that key that computes its answer from
// the application's entities in the store; a call to a service nobody registered fails.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDBizException;
import kd.bos.web.actions.export.ExportFormats;

public final class DispatchServiceHelper {
    /** The platform's own services, whichever app routes the call. */
    public static final String BOS = "bos";

    private static final Map<String, Function<Object[], Object>> SERVICES = new ConcurrentHashMap<>();

    static {
        register(BOS, "MetadataService", "getExportWriter", args -> ExportFormats.exportWriterJson((String) args[0]));
        AppServices.registerAll();
    }

    private DispatchServiceHelper() {
    }

    private static String key(String appId, String serviceName, String methodName) {
        return appId + "/" + serviceName + "/" + methodName;
    }

    /** Registers the stand-in of an application's service method (appId "bos" for the platform's own services). */
    public static void register(String appId, String serviceName, String methodName, Function<Object[], Object> service) {
        SERVICES.put(key(appId, serviceName, methodName), service);
    }

    /** Calls a service of an application of a cloud. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
        Object... params) {
        return invoke(appId, serviceName, methodName, params);
    }

    /** Calls one of the platform's own services; the app only routes the call. */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... params) {
        return invoke(BOS, serviceName, methodName, params);
    }

    private static Object invoke(String appId, String serviceName, String methodName, Object[] params) {
        Function<Object[], Object> service = SERVICES.get(key(appId, serviceName, methodName));
        if (service == null) {
            throw new KDBizException("No service " + key(appId, serviceName, methodName) + " is available.");
        }
        return service.apply(params == null ? new Object[0] : params);
    }
}
