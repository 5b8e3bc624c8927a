// Stand-in for the platform's kd.swc.hsbp.common.util.SWCMServiceUtils: calls a service of another application through the platform's dispatcher.
package kd.swc.hsbp.common.util;

import kd.bos.servicehelper.DispatchServiceHelper;

public final class SWCMServiceUtils {
    private static final String HRMP_CLOUD = "hrmp";
    private static final String SWC_CLOUD = "swc";

    private SWCMServiceUtils() {
    }

    /** Calls a service of an application of the HR cloud. */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        return DispatchServiceHelper.invokeBizService(HRMP_CLOUD, appId, serviceName, methodName, params);
    }

    /** Calls a service of an application of the salary cloud. */
    public static Object invokeSWCService(String appId, String serviceName, String methodName, Object[] params) {
        return DispatchServiceHelper.invokeBizService(SWC_CLOUD, appId, serviceName, methodName, params);
    }

    /** Calls a service of an application of the given cloud. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
        Object[] params) {
        return DispatchServiceHelper.invokeBizService(cloudId, appId, serviceName, methodName, params);
    }
}
