/*
 * Maps an interval-property operation key to one of this class's own static list-building methods,
 * found by name through reflection, and offers extension-plugin hooks that can replace the
 * interval property list. getDefaultIntervalPropEntities asks IntervalPropOperationKeyMapping for
 * a key, then invokeFunction runs the static method whose name equals the key's name on the
 * original list. The instance methods build an OnGetIntervalPropEvent, pass it through the plugin
 * proxy created for each instance, and return whatever list the event carries afterwards.
 */
package kd.swc.hcdm.business.salarystandard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetIntervalPropEvent;
import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.enums.IntervalPropOperationKey;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

public class IntervalPropOperationFunction {
    private static final Log logger = LogFactory.getLog(IntervalPropOperationFunction.class);
    /**
     * Filled once in the static block with every declared method, keyed by its simple name; each
     * method name in this class is unique, so no entry is overwritten, and invokeFunction needs
     * the key's name to equal one of them.
     */
    private static Map<String, Method> functionMap = new HashMap<>(8);
    /**
     * Created per instance in the initializer block around a DefaultStdTableExtPlugin for the
     * onGetIntervalProp extension point; getInstance always returns a new object, so each call
     * builds its own proxy.
     */
    private HRPluginProxy<IStdTableExtPlugin> proxy;

    {
        proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(), IStdTableExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetIntervalProp",
                null);
    }

    static {
        Method[] functions = IntervalPropOperationFunction.class.getDeclaredMethods();
        for (Method function : functions) {
            functionMap.put(function.getName(), function);
        }
    }

    public static IntervalPropOperationFunction getInstance() {
        return new IntervalPropOperationFunction();
    }

    /**
     * Each operation method takes exactly one list argument, matching the single argument
     * invokeFunction passes; this one ignores the input and returns an immutable empty list.
     */
    public static List<IntervalPropEntity> returnEmpty(List<IntervalPropEntity> originalPropList) {
        return Collections.emptyList();
    }

    /**
     * Returns the caller's list itself, not a copy, so later changes to the result also change the
     * original.
     */
    public static List<IntervalPropEntity> referenceAll(List<IntervalPropEntity> originalPropList) {
        return originalPropList;
    }

    public static List<IntervalPropEntity> createSalaryCountToNewList(List<IntervalPropEntity> originalPropList) {
        // Builds a one-element mutable list holding a salary-count entity with id 0, the enum's
        // localized name passed for both name arguments and its code.
        IntervalPropEntity salaryCount = new IntervalPropEntity(0L, SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getI18nName().loadKDString(),
                SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getI18nName().loadKDString(), SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode());
        List<IntervalPropEntity> result = new ArrayList<>();
        result.add(salaryCount);
        return result;
    }

    public static List<IntervalPropEntity> createSmallestToNewList(List<IntervalPropEntity> originalPropList) {
        IntervalPropEntity min = new IntervalPropEntity(0L, SalaryStdGridFieldSeqEnum.MIN_SEQ.getI18nName().loadKDString(),
                SalaryStdGridFieldSeqEnum.MIN_SEQ.getI18nName().loadKDString(), SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode());
        List<IntervalPropEntity> result = new ArrayList<>();
        result.add(min);
        return result;
    }

    /**
     * Returns two entries, salary count first and minimum second; the minimum comes from a fresh
     * list, so changing its lock flag and display name touches no other result.
     */
    public static List<IntervalPropEntity> createSalaryCountAndSmallestToNewList(List<IntervalPropEntity> originalPropList) {
        List<IntervalPropEntity> result = createSalaryCountToNewList(originalPropList);
        IntervalPropEntity min = createSmallestToNewList(originalPropList).get(0);
        min.setNeedLock(1);
        // The minimum keeps its MIN_SEQ names and code but shows a localized display label from
        // the resource key IntervalPropOperationFunction_0.
        min.setIntervalPropDisplayName(ResManager.loadKDString("值", "IntervalPropOperationFunction_0", "swc-hcdm-business", new Object[0]));
        result.add(min);
        return result;
    }

    public static List<IntervalPropEntity> invokeFunction(List<IntervalPropEntity> originalPropList, IntervalPropOperationKey operationKey) {
        // A null key gives an empty immutable list instead of an exception.
        if (operationKey == null) {
            return Collections.emptyList();
        }
        String functionName = operationKey.getName();
        // If no declared method has this name, method is null and invoke throws; that, like a
        // wrong argument count or an exception inside the target, lands in the catch, which logs
        // the message and returns an empty list.
        Method method = functionMap.get(functionName);
        try {
            // The target object is ignored for static methods; the cast is unchecked, so the
            // matched method must return a List of IntervalPropEntity.
            return (List<IntervalPropEntity>) method.invoke(IntervalPropOperationFunction.class, originalPropList);
        } catch (Exception e) {
            logger.error("{} get instance error,message is {}", IntervalPropOperationFunction.class.getName(), e.getMessage());
            return Collections.emptyList();
        }
    }

    /**
     * 该方法包含扩展插件的调用
     *
     * @param baseEntity
     * @param item
     * @param displayOnlySalaryCount
     * @param intervalPropEntities
     * @return
     */
    public List<IntervalPropEntity> getIntervalPropWithExtForStdRank(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item, int displayOnlySalaryCount, List<IntervalPropEntity> intervalPropEntities) {
        // Stays null unless the event carries a list after the plugins ran, so callers must handle
        // a null result.
        List<IntervalPropEntity> propEntities = null;
        OnGetIntervalPropEvent evt = new OnGetIntervalPropEvent(baseEntity);
        evt.setStdBaseEntity(baseEntity);
        evt.setItemEntity(item);
        evt.setDisplayOnlySalaryCount(displayOnlySalaryCount);
        evt.setOriginalIntervalPropList(intervalPropEntities);
        // callAfter runs the extension plugins through the proxy; the lambda returns null because
        // only the event's side effects are used.
        proxy.callAfter(plugin -> {
            plugin.onGetIntervalProp(evt);
            return null;
        });
        if (evt.getIntervalPropList() != null) {
            propEntities = evt.getIntervalPropList();
        }
        return propEntities;
    }

    /**
     * 该方法包含扩展插件的调用
     *
     * @param baseEntity
     * @param item
     * @param displayOnlySalaryCount
     * @param intervalPropEntities
     * @return
     */
    public List<IntervalPropEntity> getIntervalPropWithExtForSpecialRank(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item, SalaryRankEntity rankEntity,int displayOnlySalaryCount, List<IntervalPropEntity> intervalPropEntities) {
        List<IntervalPropEntity> propEntities = null;
        OnGetIntervalPropEvent evt = new OnGetIntervalPropEvent(baseEntity);
        evt.setStdBaseEntity(baseEntity);
        evt.setItemEntity(item);
        // rankEntity must not be null, since its rank label is read here.
        if(rankEntity.getRankLabel()== SalaryRankLabelEnum.SPECIAL){

        }
        evt.setDisplayOnlySalaryCount(displayOnlySalaryCount);
        evt.setOriginalIntervalPropList(intervalPropEntities);
        proxy.callAfter(plugin -> {
            plugin.onGetIntervalProp(evt);
            return null;
        });
        if (evt.getIntervalPropList() != null) {
            propEntities = evt.getIntervalPropList();
        }
        return propEntities;
    }

    /**
     * 默认的区间值
     *
     * @param baseEntity
     * @param item
     * @param displayOnlySalaryCount
     * @param intervalPropEntities
     * @return 返回一个或多个默认的区间值
     */
    public static List<IntervalPropEntity> getDefaultIntervalPropEntities(SalaryStandardBaseEntity baseEntity, SalaryStdItemEntity item, int displayOnlySalaryCount, List<IntervalPropEntity> intervalPropEntities) {
        // The key depends on the base entity, item and display-only-salary-count flag; the result
        // is whatever the matched static method builds, for example two entries when the key names
        // createSalaryCountAndSmallestToNewList.
        IntervalPropOperationKey operationKey = IntervalPropOperationKeyMapping.getOperationKey(baseEntity, item, displayOnlySalaryCount);
        List<IntervalPropEntity> propEntities = invokeFunction(intervalPropEntities, operationKey);
        return propEntities;
    }

}
