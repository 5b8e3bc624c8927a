/*
 * Builds default display parameters for two salary standard types, and turns the integer codes
 * stored in those parameters into visibility, sort and grid-style decisions. Each builder sets
 * fixed sort and style codes. It then walks the checkboxes from DisplayModePaintHelper and stores
 * 1 (shown) or 2 (hidden) per rank or item id, based on the static preset id sets filled once in
 * the static block. Plugin extension points are called through HRPluginProxy to produce the
 * overall default and the only-salary-count flag. The remaining helpers share one code convention:
 * 1 means shown or ascending, 2 means hidden or descending, and -1 means not displayed or not
 * sorted.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetDefaultDisplayParamEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetOnlySalaryCountEvent;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.DisplayModeCheckBoxEntity;
import kd.sdk.swc.hcdm.common.stdtab.DisplayModeDefaultParam;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;

public class DisplayParamHelper {

    /**
     * Rank checkbox ids that both builders default to shown (1). The set is public and mutable, so
     * adding to it changes the defaults for both standard types.
     */
    public final static Set<String> sysPresetGradeRankIds = new HashSet<>(16);
    /**
     * Item checkbox ids that getDefaultParamForSalaryCount defaults to shown.
     */
    public final static Set<String> sysPresetStdItemIdsForSalaryCount = new HashSet<>(16);
    /**
     * Item ids used only by getDefaultParamForBroadband, so the broadband defaults can differ from
     * the salary-count ones even though the two sets hold the same ids here.
     */
    private final static Set<String> sysPresetStdItemIdsForBroadBand = new HashSet<>(16);

    static {
        // 系统预置的薪档标签，默认展示
        sysPresetGradeRankIds.add("1000000000003");
        // Ids are stored as strings because they are matched exactly against
        // DisplayModeCheckBoxEntity.getId() text.
        sysPresetGradeRankIds.add("1000000000004");

        // 系统预置的薪酬项目（薪点表），默认展示
        sysPresetStdItemIdsForSalaryCount.add("1000000000001");
        sysPresetStdItemIdsForSalaryCount.add("1000000000002");
        sysPresetStdItemIdsForSalaryCount.add("1000000000003");


        // 系统预置的薪酬项目（宽带），默认展示
        sysPresetStdItemIdsForBroadBand.add("1000000000001");
        sysPresetStdItemIdsForBroadBand.add("1000000000002");
        sysPresetStdItemIdsForBroadBand.add("1000000000003");
    }

    /**
     * The result is whatever display param the event carries after the proxy runs
     * DefaultStdTableExtPlugin and any registered extensions through callAfter.
     */
    public static DisplayParamNew getDefaultParamForStandardWithExt(SalaryStandardBaseEntity standardBaseEntity){
        OnGetDefaultDisplayParamEvent evt = new OnGetDefaultDisplayParamEvent(standardBaseEntity);
        evt.setStandardBaseEntity(standardBaseEntity);
        HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(), IStdTableExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetDisplayParam", null);
        proxy.callAfter((extPoint) -> {
            extPoint.onGetDisplayParam(evt);
            return null;
        });
        return evt.getDisplayParam();
    }

    /**
     * Builds the salary-count defaults: fixed sort and style codes, the only-salary-count flag,
     * then one level value per rank or item checkbox.
     */
    public static DisplayParamNew getDefaultParamForSalaryCount(SalaryStandardBaseEntity standardBaseEntity) {
        DisplayParamNew param = new DisplayParamNew();

        // 设置固定默认值
        param.setDisplaySalaryGradeSort(1);
        // With ranks in use the rank sort is 1 (ascending). Otherwise it is -1, which
        // checkNeedSort reads as no sorting; for example getIsUseSalaryRank() of 0 gives -1.
        param.setDisplaySalaryRankSort(standardBaseEntity.getIsUseSalaryRank() > 0 ? 1 : -1);
        param.setDisplayGradeStyle(SalaryStdGridDisplayTypeEnum.GROUPITEMS.getCode());
        // This value comes from the onGetOnlySalaryCount extension point, so a plugin can override
        // it.
        param.setDisplayOnlySalaryCount(getDefaultCodeOfOnlyScByUseSc(
                standardBaseEntity.getIsUseSalaryCount(), SalaryStandardTypeEnum.SALARYCOUNT));


        // 获取是否展示项目标签默认值
        List<DisplayModeCheckBoxEntity> displayModeCheckBoxEntities = DisplayModePaintHelper.getCheckBoxEntitiesForSettingForm(SalaryStandardTypeEnum.SALARYCOUNT);
        List<DisplayModeDefaultParam> defaultParams = new ArrayList<DisplayModeDefaultParam>(10);
        for (DisplayModeCheckBoxEntity displayMode : displayModeCheckBoxEntities) {
            String id = displayMode.getId();
            // Checkbox types other than "rank" or "item" are skipped. For example, rank id
            // "1000000000003" gets 1, and any other rank id gets 2, which
            // getRankVisibleFlagByDisplayParam treats as hidden.
            if ("rank".equals(displayMode.getType())) {
                int value = sysPresetGradeRankIds.contains(id) ? 1 : 2;
                // Long.valueOf requires a numeric id and throws NumberFormatException otherwise.
                defaultParams.add(new DisplayModeDefaultParam("rank", Long.valueOf(id), value));
            }
            if ("item".equals(displayMode.getType())) {
                int value = sysPresetStdItemIdsForSalaryCount.contains(id) ? 1 : 2;
                defaultParams.add(new DisplayModeDefaultParam("item", Long.valueOf(id), value));
            }
        }


        // 默认值写入展示参数
        for (DisplayModeDefaultParam defaultParam : defaultParams) {
            // Only "rank" and "item" entries were collected above, so the else branch always
            // receives rank entries.
            if ("item".equals(defaultParam.getType())) {
                param.setItemLevelValueById(defaultParam.getId(), defaultParam.getValue());
            } else {
                param.setRankLevelValueById(defaultParam.getId(), defaultParam.getValue());
            }
        }
        return param;
    }

    /**
     * Same flow as the salary-count builder, except the rank sort is always 1, no
     * only-salary-count flag is set, and item defaults come from the broadband preset set.
     */
    public static DisplayParamNew getDefaultParamForBroadband(SalaryStandardBaseEntity standardBaseEntity) {
        DisplayParamNew param = new DisplayParamNew();

        // 设置固定默认值
        param.setDisplaySalaryGradeSort(1);
        param.setDisplaySalaryRankSort(1);
        param.setDisplayGradeStyle(SalaryStdGridDisplayTypeEnum.GROUPITEMS.getCode());

        // 获取是否展示项目标签默认值
        List<DisplayModeCheckBoxEntity> displayModeCheckBoxEntities = DisplayModePaintHelper.getCheckBoxEntitiesForSettingForm(SalaryStandardTypeEnum.BROADBAND);
        List<DisplayModeDefaultParam> defaultParams = new ArrayList<DisplayModeDefaultParam>(10);
        for (DisplayModeCheckBoxEntity displayMode : displayModeCheckBoxEntities) {
            String id = displayMode.getId();
            if ("rank".equals(displayMode.getType())) {
                int value = sysPresetGradeRankIds.contains(id) ? 1 : 2;
                defaultParams.add(new DisplayModeDefaultParam("rank", Long.valueOf(id), value));
            }
            if ("item".equals(displayMode.getType())) {
                int value = sysPresetStdItemIdsForBroadBand.contains(id) ? 1 : 2;
                defaultParams.add(new DisplayModeDefaultParam("item", Long.valueOf(id), value));
            }
        }
        // 默认值写入展示参数
        for (DisplayModeDefaultParam defaultParam : defaultParams) {
            if ("item".equals(defaultParam.getType())) {
                param.setItemLevelValueById(defaultParam.getId(), defaultParam.getValue());
            } else {
                param.setRankLevelValueById(defaultParam.getId(), defaultParam.getValue());
            }
        }
        return param;
    }

    /**
     * 获取薪档可见性
     * 标准薪档         -> true
     * 无标识或无参数   -> false
     * 参数中未配置     -> true
     * 其余按参数值判断
     *
     * @param param 可为空
     */
    public static boolean getRankVisibleFlagByDisplayParam(SalaryRankEntity rank, DisplayParamNew param) {
        // The rank label must be non-null because equals is called on it; standard ranks are shown
        // whatever the param says.
        if (rank.getRankLabel().equals(SalaryRankLabelEnum.STANDARD)) {
            return true;
        }
        if (rank.getRankIdentity() == null || param == null) {
            return false;
        }
        // Reading the raw map tells "not configured" (null) apart from a stored value; an
        // unconfigured rank is shown.
        Integer value = param.getRankLevelParam().get(rank.getRankIdentity());
        if (value == null) {
            return true;
        } else {
            // Only 1 shows the rank, so the value 2 written by the default builders hides it.
            return param.getRankLevelValueById(rank.getRankIdentity()) == 1;
        }
    }

    /**
     * 获取薪酬项目可见性
     * 标准薪酬项目     -> true
     * 无标识或无参数   -> false
     * 参数中未配置     -> false
     * 其余按参数值判断
     *
     * @param param 可为空
     */
    public static boolean getItemVisibleFlagByDisplayParam(SalaryStdItemEntity item, DisplayParamNew param) {
        // The item label must be non-null; standard items are always visible.
        if (item.getItemLabel().equals(SalaryItemLabelEnum.STANDARD)) {
            return true;
        }
        if (item.getItemIdentity() == null || param == null) {
            return false;
        }
        // Unlike ranks, an item with no stored entry is hidden.
        Integer value = param.getItemLevelParam().get(item.getItemIdentity());
        if (value == null) {
            return false;
        } else {
            return param.getItemLevelValueById(item.getItemIdentity()) == 1;
        }
    }

    /**
     * Salary-count standards get an empty list and broadband standards get every
     * CalculationMethodEnum constant. Any other type, including null, also gets an empty list.
     */
    public static List<CalculationMethodEnum> getAvailableCalcMethod(SalaryStandardTypeEnum stdtype) {
        List<CalculationMethodEnum> availableCalcMethods = new ArrayList<>(4);
        if (SalaryStandardTypeEnum.SALARYCOUNT == stdtype) {
            return availableCalcMethods;
        } else if (SalaryStandardTypeEnum.BROADBAND == stdtype) {
            // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add to
            // or remove from the result.
            availableCalcMethods = new ArrayList<>(Arrays.asList(CalculationMethodEnum.values()));
        }
        return availableCalcMethods;
    }


    //是否仅展示薪酬档次
    public static int getDefaultCodeOfOnlyScByUseSc(int isUseSalaryCount, SalaryStandardTypeEnum type) {
        // With callReplaceIfPresent, a registered extension takes the place of
        // DefaultStdTableExtPlugin; the answer is read back from the event afterwards.
        OnGetOnlySalaryCountEvent evt = new OnGetOnlySalaryCountEvent(type);
        evt.setIsUseSalaryCount(isUseSalaryCount);
        evt.setType(type);
        HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(), IStdTableExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetOnlySalaryCount", null);
        proxy.callReplaceIfPresent((extPoint) -> {
            extPoint.onGetOnlySalaryCount(evt);
            return null;
        });
        return evt.getDisplayOnlySalaryCount();
    }


    /**
     * 将参数值转换为布尔值，1 为 true
     */
    public static Boolean getValueForBooleanAp(int code) {
        // Any code other than 1, including 2 and -1, yields false.
        return code == 1;
    }

    /**
     * Inverse of getValueForBooleanAp for stored codes: null gives -1, true gives 1, false gives
     * 2. So getValueForBooleanAp(displayParamBooleanValueToInt(false)) is false.
     */
    public static int displayParamBooleanValueToInt(Boolean value) {
        if (value == null) {
            return -1;
        }
        if (Boolean.TRUE.equals(value)) {
            return 1;
        } else {
            return 2;
        }
    }

    public static boolean checkNeedSort(int code) {
        // Both 1 (ascending) and 2 (descending) mean sorting is needed; -1 or 0 mean no sort.
        return code > 0;
    }

    public static boolean checkNeedReverseSort(int code) {
        // Code 2 is the decreasing order, as the sort message texts below show.
        return code == 2;
    }

    public static boolean checkVisibleByCode(int code) {
        // Only -1 hides; 0, 1 and 2 all count as visible.
        return code != -1;
    }

    public static SalaryStdGridDisplayTypeEnum checkGridTypeByCode(int code) {
        SalaryStdGridDisplayTypeEnum result;
        // Code 1 and any unknown code fall back to GROUPITEMS, the style both builders write by
        // default.
        switch (code) {
            case 2:
                result = SalaryStdGridDisplayTypeEnum.GROUPRANK;
                break;
            case 3:
                result = SalaryStdGridDisplayTypeEnum.TABULAR;
                break;
            default:
                result = SalaryStdGridDisplayTypeEnum.GROUPITEMS;
        }
        return result;
    }

    /**
     * A hidden value maps to -1, matching checkVisibleByCode, not to 2 as
     * displayParamBooleanValueToInt does for false.
     */
    public static int getCodeByVisible(boolean visible) {
        if (visible) {
            return 1;
        } else return -1;
    }


    public static String getGradeOrderErrorMsg(DisplayParamNew displayParamNew) {
        /* *
         * 获取薪等排序规则错误时的错误提示文案
         * @Param [displayParamNew]
         * @return java.lang.String
         */
        int code = displayParamNew.getDisplaySalaryGradeSort();
        // Returns the localized name of the configured rule: 1 is increasing, 2 is decreasing.
        // Other codes produce an unlocalized text with the raw code, for example -1 gives "sort
        // code error，code is -1".
        switch (code) {
            case 1:
                return ResManager.loadKDString("薪等-递增", "DisplayParamHelper_6", "swc-hcdm-business", new Object[0]);
            case 2:
                return ResManager.loadKDString("薪等-递减", "DisplayParamHelper_7", "swc-hcdm-business", new Object[0]);
            default:
                return "sort code error，code is " + code;
        }
    }

    public static String getRankOrderErrorMsg(DisplayParamNew displayParamNew) {
        /* *
         * 获取薪档排序规则错误时的错误提示文案
         * @Param [displayParamNew]
         * @return java.lang.String
         */
        int code = displayParamNew.getDisplaySalaryRankSort();
        // The salary-count builder writes -1 here when ranks are unused, and that value lands in
        // the default branch.
        switch (code) {
            case 1:
                return ResManager.loadKDString("薪档-递增", "DisplayParamHelper_4", "swc-hcdm-business", new Object[0]);
            case 2:
                return ResManager.loadKDString("薪档-递减", "DisplayParamHelper_5", "swc-hcdm-business", new Object[0]);
            default:
                return "sort code error，code is " + code;
        }
    }

}
