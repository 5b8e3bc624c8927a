/*
 * Maps each rank operation key to a static method with the same name. The static block uses
 * reflection to register every declared method that takes exactly one List parameter, under its
 * name. invokeFunction looks up the key's name and calls that method statically. Adding an
 * operation therefore needs a static method taking one List whose name equals the key's name. Each
 * registered method treats a null input list as empty and returns a new list or the result of
 * GradeRankHelper.
 */
package kd.swc.hcdm.business.salarystandard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.swc.hcdm.common.enums.SalaryRankOperationKey;

/**
 * 薪档取法的实现，按取法键的方法名分派
 */
public class SalaryRankOperationFunction {

    private static final Log logger = LogFactory.getLog(SalaryRankOperationFunction.class);

    private static final Map<String, Method> functionMap = new HashMap<>(8);

    static {
        // getDeclaredMethods includes private methods. invokeFunction takes two parameters, so it
        // is not registered.
        for (Method function : SalaryRankOperationFunction.class.getDeclaredMethods()) {
            Class<?>[] parameterTypes = function.getParameterTypes();
            if (parameterTypes.length == 1 && List.class.equals(parameterTypes[0])) {
                functionMap.put(function.getName(), function);
            }
        }
    }

    private SalaryRankOperationFunction() {
    }

    public static List<SalaryRankEntity> returnEmpty(List<SalaryRankEntity> originalRankList) {
        return new ArrayList<>();
    }

    public static List<SalaryRankEntity> referenceAll(List<SalaryRankEntity> originalRankList) {
        // Returns a copy, so changes to the result do not touch the caller's list.
        return originalRankList == null ? new ArrayList<>() : new ArrayList<>(originalRankList);
    }

    public static List<SalaryRankEntity> fetchStandardRank(List<SalaryRankEntity> originalRankList) {
        return originalRankList == null ? new ArrayList<>() : GradeRankHelper.fetchStandardRank(originalRankList);
    }

    public static List<SalaryRankEntity> fetchSpecialRank(List<SalaryRankEntity> originalRankList) {
        return originalRankList == null ? new ArrayList<>() : GradeRankHelper.fetchSpecialRank(originalRankList);
    }

    /**
     * 按取法键取薪档；键为空或取不到实现时返回空列表
     */
    @SuppressWarnings("unchecked")
    public static List<SalaryRankEntity> invokeFunction(List<SalaryRankEntity> originalRankList, SalaryRankOperationKey operationKey) {
        if (operationKey == null) {
            // These fallback lists are immutable, unlike the lists the registered methods return.
            return Collections.emptyList();
        }
        Method method = functionMap.get(operationKey.getName());
        if (method == null) {
            logger.error("no rank operation named {}", operationKey.getName());
            return Collections.emptyList();
        }
        try {
            // The target is null because every registered method is static.
            return (List<SalaryRankEntity>) method.invoke(null, originalRankList);
        } catch (ReflectiveOperationException e) {
            logger.error("rank operation {} failed", operationKey.getName(), e);
            return Collections.emptyList();
        }
    }
}
