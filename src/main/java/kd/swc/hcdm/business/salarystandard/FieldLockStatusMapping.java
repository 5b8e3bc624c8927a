/*
 * Decides whether a cell of the salary standard grid is locked against editing. Default states for
 * the grouped view come from four static lookup tables. They are filled once in the static
 * initializer and keyed by hyphen-joined numbers built from the item identity, rank identity, grid
 * field sequence and calculation method. Which table is used depends on whether the item and the
 * rank are standard or special. The instance methods instead build an OnGetFieldLockStatusEvent,
 * pass it to the onGetFieldLockStatus extension point through a plugin proxy, and read back
 * whatever lock status the plugins set.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.HashMap;
import java.util.Map;

import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetFieldLockStatusEvent;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
 * 用于定义字段是否被锁定
 */
public class FieldLockStatusMapping {
	/**
	 * Proxy over the IStdTableExtPlugin extension point, with DefaultStdTableExtPlugin as the
	 * default implementation and the string naming the onGetFieldLockStatus hook; each instance,
	 * including every one from getInstance, builds its own proxy.
	 */
	private HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(
			new DefaultStdTableExtPlugin(),
			IStdTableExtPlugin.class,
			"kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetFieldLockStatus",
			null
	);
	/**
	 * Standard item on a standard rank, keyed sequence-method. All four maps hold only true
	 * values, so a lookup yields true or null, and null falls through to the fallback logic in
	 * getDefaultLockStatusOfGroup.
	 */
	private static Map<String, Boolean> stdItemRankLockOfGroup = new HashMap<String, Boolean>();
	/**
	 * Standard item on a special rank, keyed rankIdentity-sequence-method.
	 */
	private static Map<String, Boolean> stdItemSpRankLockOfGroup = new HashMap<String, Boolean>();
	/**
	 * Special item on a standard rank, keyed itemIdentity-sequence-method.
	 */
	private static Map<String, Boolean> spItemStdRankLockOfGroup = new HashMap<String, Boolean>();
	/**
	 * Special item on a special rank, keyed itemIdentity-rankIdentity-sequence-method.
	 */
	private static Map<String, Boolean> spItemSpRankLockOfGroup = new HashMap<String, Boolean>();

	/**
	 * Every placeholder is %d, so each key part must be an integer type or String.format throws
	 * instead of building a key; writers and readers must also pass the parts in the same order or
	 * lookups miss.
	 */
	private static final String var_two_tpl = "%d-%d";
	private static final String var_three_tpl = "%d-%d-%d";
	private static final String var_four_tpl = "%d-%d-%d-%d";

	// 单位标准+特殊职级+最低档+计算方式
	static {
		// Under GRADE_RANK all six special ranks listed in this block lock their minimum field.
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_MEDIANVALUE ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_WIDTH ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_GEARDIFFERENCE ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_OVERLAP ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_ISOMETRIC ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);

		// Under MEDIAN_WIDTH the median value and width ranks have no entry, so only gear
		// difference, increasing coefficient, overlap and isometric lock the minimum field.
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_GEARDIFFERENCE ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_WIDTH.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_WIDTH.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_OVERLAP ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_WIDTH.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_ISOMETRIC ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_WIDTH.getCode()
		),true);

		// Under MEDIAN_GEAR the median value and gear difference ranks have no entry instead,
		// while width is locked.
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_WIDTH ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_GEAR.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_GEAR.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_OVERLAP ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_GEAR.getCode()
		),true);
		stdItemSpRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_RANK_ISOMETRIC ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_GEAR.getCode()
		),true);

		// 单位标准+标准职级(不能修改)
		stdItemRankLockOfGroup.put(String.format(var_two_tpl,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_WIDTH.getCode()
		),true);
		// With the entry above, only MEDIAN_WIDTH and MEDIAN_GEAR lock the minimum field of a
		// standard item on a standard rank; GRADE_RANK has no entry, so that cell ends up
		// unlocked.
		stdItemRankLockOfGroup.put(String.format(var_two_tpl,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_GEAR.getCode()
		),true);

		// 特殊项目+标准职级+人数+总额计算方式(等差计算)
		// 特殊项目+标准职级+最低档+总额计算方式(等差计算)
		// 特殊项目+标准职级+最低档+总额计算方式(中位宽度)
		spItemStdRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
				SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		spItemStdRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		spItemStdRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_WIDTH.getCode()
		),true);
		spItemStdRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_GEAR.getCode()
		),true);
		// The S_ITEM_TOTAL entries repeat the same four pairs as the fixed salary total ones: the
		// count field under GRADE_RANK, and the minimum field under each of the three methods.
		spItemStdRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_ITEM_TOTAL,
				SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		spItemStdRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_ITEM_TOTAL,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		spItemStdRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_ITEM_TOTAL,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_WIDTH.getCode()
		),true);
		spItemStdRankLockOfGroup.put(String.format(var_three_tpl,
				SalaryStandardConstants.S_ITEM_TOTAL,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_GEAR.getCode()
		),true);

		// For special items on special ranks, only the median value rank's minimum field is
		// locked, under each of the three methods, for both total items.
		spItemSpRankLockOfGroup.put(String.format(var_four_tpl,
				SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
				SalaryStandardConstants.S_RANK_MEDIANVALUE ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		spItemSpRankLockOfGroup.put(String.format(var_four_tpl,
				SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
				SalaryStandardConstants.S_RANK_MEDIANVALUE ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_WIDTH.getCode()
		),true);
		spItemSpRankLockOfGroup.put(String.format(var_four_tpl,
				SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL,
				SalaryStandardConstants.S_RANK_MEDIANVALUE ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_GEAR.getCode()
		),true);
		spItemSpRankLockOfGroup.put(String.format(var_four_tpl,
				SalaryStandardConstants.S_ITEM_TOTAL,
				SalaryStandardConstants.S_RANK_MEDIANVALUE ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.GRADE_RANK.getCode()
		),true);
		spItemSpRankLockOfGroup.put(String.format(var_four_tpl,
				SalaryStandardConstants.S_ITEM_TOTAL,
				SalaryStandardConstants.S_RANK_MEDIANVALUE ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_WIDTH.getCode()
		),true);
		spItemSpRankLockOfGroup.put(String.format(var_four_tpl,
				SalaryStandardConstants.S_ITEM_TOTAL,
				SalaryStandardConstants.S_RANK_MEDIANVALUE ,
				SalaryStdGridFieldSeqEnum.MIN_SEQ.getCode(),
				CalculationMethodEnum.MEDIAN_GEAR.getCode()
		),true);
	}

	/**
	 * Returns a new instance on every call; the lookup tables are static and so shared by all
	 * instances.
	 */
	public static FieldLockStatusMapping getInstance(){
		return new FieldLockStatusMapping();
	}

	/**
	 * 获取分组视图中的锁定状态
	 */
	public Boolean checkForGroupItem(
			SalaryStandardBaseEntity stdBaseEntity,
			SalaryStdItemEntity item,
			SalaryRankEntity rank,
			int seq,
			CalculationMethodEnum calcMethod
	){
		// Stays null unless an extension sets a lock status, so null means no override here,
		// unlike checkForTabular, which defaults to true.
		Boolean status = null;
		OnGetFieldLockStatusEvent evt = new OnGetFieldLockStatusEvent(stdBaseEntity);
		evt.setStdBaseEntity(stdBaseEntity);
		evt.setItemEntity(item);
		evt.setRankEntity(rank);
		evt.setSeq(seq);
		evt.setCalculationMethod(calcMethod);
		evt.setGridType(SalaryStdGridDisplayTypeEnum.GROUPITEMS);
		// Runs onGetFieldLockStatus through the proxy; the lambda's return value is discarded and
		// the result is read only from the event afterwards.
		proxy.callAfter(obj->{
			obj.onGetFieldLockStatus(evt);
			return null;
		});
		if(evt.getLockStatus() != null){
			status = evt.getLockStatus();
		}
		return status;
	}
	/**
	 * 获取分组视图中的默认状态
	 */
	public static Boolean getDefaultLockStatusOfGroup(
			SalaryStdItemEntity item,
			SalaryRankEntity rank,
			int seq,
			CalculationMethodEnum calcMethod
	){
		// item, rank and both labels must be non-null, since equals is called on the labels
		// directly.
		SalaryItemLabelEnum itemLabel = item.getItemLabel();
		SalaryRankLabelEnum rankLabel = rank.getRankLabel();
		Boolean status = null;
		// Any item label other than STANDARD takes the special-item branch, and likewise for rank
		// labels. Example: a STANDARD item on a STANDARD rank at MIN_SEQ under MEDIAN_GEAR builds
		// a key present in stdItemRankLockOfGroup and returns true, while the same cell under
		// GRADE_RANK finds no entry and ends as false.
		if(itemLabel.equals(SalaryItemLabelEnum.STANDARD)){
			if(rankLabel.equals(SalaryRankLabelEnum.STANDARD)){
				status = stdItemRankLockOfGroup.get(String.format(var_two_tpl,
						seq,
						calcMethod.getCode()
				));
			}else{
				status = stdItemSpRankLockOfGroup.get(String.format(var_three_tpl,
						rank.getRankIdentity(),
						seq,
						calcMethod.getCode()
				));
			}
		}else{
			if(rankLabel.equals(SalaryRankLabelEnum.STANDARD)){
				status = spItemStdRankLockOfGroup.get(String.format(var_three_tpl,
						item.getItemIdentity(),
						seq,
						calcMethod.getCode()
				));
			}else{
				status = spItemSpRankLockOfGroup.get(String.format(var_four_tpl,
						item.getItemIdentity(),
						rank.getRankIdentity(),
						seq,
						calcMethod.getCode()
				));
			}
		}
		// 如果以上代码判断不了的，统一使用当前逻辑
		if ( status == null && SalaryItemLabelEnum.SPECIAL.equals(itemLabel) ){
			// Reached only by SPECIAL items with no table entry: predict items become locked and
			// variable items unlocked, while any other type, including a null lookup result,
			// leaves status null.
			VarPredictItemType varPredictItemType = SalaryStdItemHelper.getVarPredictItemTypeById(item.getItemIdentity());
			if ( VarPredictItemType.predict == varPredictItemType ) {
				status =  Boolean.TRUE;
			}
			if ( VarPredictItemType.variable == varPredictItemType ) {
				status = Boolean.FALSE;
			}
		}
		// Every unresolved case defaults to unlocked, so this method never returns null.
		if(status == null){
			status = false;
		}
		return status;
	}

	/**
	 * 获取表格视图中的锁定状态
	 */
	public Boolean checkForTabular(
			SalaryStandardBaseEntity stdBaseEntity,
			SalaryStdItemEntity item,
			int seq,
			CalculationMethodEnum calcMethod
	){
		// The tabular view starts locked, and only an extension that sets a non-null lock status
		// on the event changes that; no rank is set on this event.
		Boolean status = true;
		OnGetFieldLockStatusEvent evt = new OnGetFieldLockStatusEvent(stdBaseEntity);
		evt.setStdBaseEntity(stdBaseEntity);
		evt.setItemEntity(item);
		evt.setSeq(seq);
		evt.setCalculationMethod(calcMethod);
		evt.setGridType(SalaryStdGridDisplayTypeEnum.TABULAR);
		// Same proxy call as the grouped view; the event's grid type is TABULAR, so extensions can
		// tell the two views apart.
		proxy.callAfter(obj->{
			obj.onGetFieldLockStatus(evt);
			return null;
		});
		if(evt.getLockStatus() != null){
			status = evt.getLockStatus();
		}
		return status;
	}
}
