/*
 * Query helpers for coefficient tables (hcdm_coefficienttab) and their coefficient rows
 * (hcdm_coefficient); each call builds its own SWCDataServiceHelper. Two lookups return only
 * tables that are audited (status C) and enabled (enable 1), optionally narrowed by a
 * caller-supplied organisation filter. The id lookup applies no status filter. A status check
 * turns a table's status and enable values into an empty string or a localised message, and
 * coefficient rows can be fetched grouped by their table id.
 */
package kd.swc.hcdm.business.coefficient;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 标准系数表数据服务辅助工具类
 */
public class CoefficientTabServiceHelper {

    /**
     * 根据维度及组织过滤查询已审核且启用的系数表
     *
     * @param dimension 维度
     * @param orgFilter 组织过滤
     * @return Coefficient Tables
     */
    public static DynamicObject[] getDataByDimension(String dimension, QFilter orgFilter) {

        // 需要返回的字段
        String selectFields = "id,name";
        // 排序字段
        String orderBys = "createtime desc";

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");

        // The dimension, enable and status conditions are ANDed. The org filter is appended only
        // when given, so a null filter adds no organisation restriction.
        QFilter qFilter = new QFilter("dimension", "=", dimension);
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));

        // 组织过滤
        if (orgFilter != null) {
            qFilter.and(orgFilter);
        }

        // 执行查询
        return serviceHelper.query(selectFields, new QFilter[]{qFilter}, orderBys);
    }
    
	/**
	 * 通过PkId获取验证错误信息
	 */
	public static String getStatusErrorMsgByPkId(String tableId) {
		SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(
				"hcdm_coefficienttab");
		// tableId must be a numeric string, since Long.valueOf throws NumberFormatException
		// otherwise.
		DynamicObject coeffTable = serviceHelper.queryOriginalOne("status,enable", Long.valueOf(tableId));
		String status = coeffTable.getString("status");
		String enable = coeffTable.getString("enable");
		// An empty string means the table passes; any other value is the message to show.
		return getErrorStatusMsg(status, enable);
	}
    
	/**
	 * 对标准系数表数据状态/使用状态不满足校验要求进行提示
	 */
	private static String getErrorStatusMsg(String status, String enable) {
		// 当同时满足 已审核 && 启用时 才满足要求
		boolean isAudit = SWCStringUtils.equalsIgnoreCase(status, "C");
		// Both comparisons ignore case and both must hold; for example, status C with enable 0
		// still returns the message.
		boolean isEnable = SWCStringUtils.equalsIgnoreCase(enable, "1");
		if(isAudit && isEnable) {
			return "";
		}
		return ResManager.loadKDString("只可对“薪酬标准系数表”数据状态为已审核且使用状态为启用的数据进行跳转。",
				"CoefficientTabServiceHelper_0", "swc-hcdm-business", new Object[0]);
	}

    /**
     * 根据系数表 id 列表查询系数表集合
     * @param tableIdSet 系数表 id 集合
     * @return dy list
     */
    public static DynamicObjectCollection queryCoefTabByIds(Set<Long> tableIdSet) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        // There is no status or enable filter here: every matching table comes back with id,
        // status and enable, so those values can be checked afterwards.
        QFilter qFilter = new QFilter("id", "in", tableIdSet);
        return serviceHelper.queryOriginalCollection("id,status,enable", new QFilter[]{qFilter});
    }

    /**
     * 根据系数表 Number 列表查询已审核且启用的系数表集合
     * @param numbers 系数表编码集合
     * @param orgFilter 组织过滤
     */
    public static DynamicObjectCollection queryCoefTabByNumbers(Set<String> numbers,QFilter orgFilter) {

        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficienttab");
        // Unlike the id lookup, this one keeps only audited, enabled tables and returns number and
        // dimension.
        QFilter qFilter = new QFilter("number", "in", numbers);
        qFilter.and(new QFilter("enable", "=", "1"));
        qFilter.and(new QFilter("status", "=", "C"));

        // 组织过滤
        if(orgFilter != null){
            qFilter.and(orgFilter);
        }
        return serviceHelper.queryOriginalCollection("number,dimension", new QFilter[]{qFilter});
    }

    /**
     * 通过系数表 ID 查询系数数据，并按系数表 ID 分组
     *
     * @param tableIdSet 系数表
     * @return 按系数表 ID 分组的系数数据，无数据时返回 null
     */
    public static Map<Long, List<DynamicObject>> queryCoefficientByTabId(Set<Long> tableIdSet) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_coefficient");
        QFilter qFilter = new QFilter("coefficienttab", "in", tableIdSet);
        DynamicObject[] dy = serviceHelper.query("id,coefficienttab,coefficienttab.id,admindivision,admindivision.id",
                new QFilter[]{qFilter});

        if (ArrayUtils.isNotEmpty(dy)) {
            // Rows are grouped by the referenced table id; for example, rows pointing to tables 5,
            // 5 and 7 give {5: two rows, 7: one row}. Tables with no rows get no key.
            return Arrays.asList(dy).stream().collect(Collectors.groupingBy(o -> o.getLong("coefficienttab.id")));
        }
        // An empty result gives null, not an empty map, so the return value must be null-checked.
        return null;
    }
}
