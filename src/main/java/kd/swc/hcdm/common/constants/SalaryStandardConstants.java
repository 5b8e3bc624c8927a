package kd.swc.hcdm.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * Constants of salary standard tables: the identities of the system (special) ranks and items,
 * and the captions used by the standard table grid.
 */
public final class SalaryStandardConstants {

    /**
     * Special rank ids and special item ids share values, both starting at 1000000000001L. An id
     * alone does not tell a rank from an item, so the dimension must be known. The fixed salary
     * scale is the fixed total over the total as a percentage: 6000 of 8000 gives 75.
     */
    private SalaryStandardConstants() {
    }

    /**
     * Resource app for every caption below; the keys only resolve within it.
     */
    private static final String APP = "swc-hcdm-common";

    /** Special rank: median value. */
    public static final long S_RANK_MEDIANVALUE = 1000000000001L;

    /** Special rank: increasing coefficient (%). */
    public static final long S_RANK_INCREASINGCOEFFICIENT = 1000000000002L;

    /** Special rank: width (%). */
    public static final long S_RANK_WIDTH = 1000000000003L;

    /** Special rank: gear difference. */
    public static final long S_RANK_GEARDIFFERENCE = 1000000000004L;

    /** Special rank: overlap (%). */
    public static final long S_RANK_OVERLAP = 1000000000005L;

    /** Special rank: isometric (%). */
    public static final long S_RANK_ISOMETRIC = 1000000000006L;

    /** Special item: total of all items. */
    public static final long S_ITEM_TOTAL = 1000000000001L;

    /** Special item: total of the fixed salary items. */
    public static final long S_ITEM_FIXEDSALARYTOTAL = 1000000000002L;

    /** Special item: total of the unfixed salary items. */
    public static final long S_ITEM_UNFIXEDSALARYTOTAL = 1000000000003L;

    /** Special item: fixed salary scale, the fixed total as a percentage of the total. */
    public static final long S_ITEM_FIXEDSALARYSCALE = 1000000000004L;

    /**
     * Each caption is loaded on every call. Keys SalaryStandardConstants_0 to _11 each identify
     * one text, so reusing or renumbering one shows a different caption.
     */
    public static String FORM_STATIC_GRADE_FIELD_NAME() {
        return ResManager.loadKDString("薪等", "SalaryStandardConstants_0", APP);
    }

    public static String FORM_STATIC_RANK_FIELD_NAME() {
        return ResManager.loadKDString("薪档", "SalaryStandardConstants_1", APP);
    }

    public static String FORM_STATIC_GRADE_RANK_FIELD_NAME() {
        return ResManager.loadKDString("薪等薪档范围", "SalaryStandardConstants_2", APP);
    }

    public static String FORM_STATIC_OPERATE_FIELD_NAME() {
        return ResManager.loadKDString("操作", "SalaryStandardConstants_3", APP);
    }

    public static String CALCULATION_METHOD() {
        return ResManager.loadKDString("薪等设置规则", "SalaryStandardConstants_4", APP);
    }

    public static String EMPTY_GR_DISPLAY() {
        return ResManager.loadKDString("全部薪等薪档", "SalaryStandardConstants_5", APP);
    }

    public static String ONLY_SALARYCOUNT() {
        return ResManager.loadKDString("仅显示薪点数", "SalaryStandardConstants_6", APP);
    }

    public static String PREVIEW_STYLE_FIRST() {
        return ResManager.loadKDString("预览样式1", "SalaryStandardConstants_7", APP);
    }

    public static String PREVIEW_STYLE_SECOND() {
        return ResManager.loadKDString("预览样式2", "SalaryStandardConstants_8", APP);
    }

    public static String SALARYSTD_DESIGN() {
        return ResManager.loadKDString("薪酬定标", "SalaryStandardConstants_9", APP);
    }

    public static String SALARY_ADJ_FILE() {
        return ResManager.loadKDString("定调薪档案", "SalaryStandardConstants_10", APP);
    }

    public static String SALARY_STD_ITEM() {
        return ResManager.loadKDString("定调薪项目", "SalaryStandardConstants_11", APP);
    }
}
