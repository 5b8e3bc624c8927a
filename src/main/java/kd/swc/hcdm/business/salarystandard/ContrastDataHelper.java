/*
 * Reshapes salary-standard contrast data in static helpers: it filters and sorts contrast entries,
 * groups them by row and property, and expands each row's property values and grade/rank range
 * into Cartesian combinations. It also merges rows whose ranges and values cover one another. A
 * typical path is to build ContrastRowDataEntity rows, call mergeContrastData to mark and drop
 * covered rows, then call transToCartesianResult or transToGradeItemCartesianResult to list
 * combinations, which filterByPropValues can then narrow. Other methods load referenced records,
 * build deletion messages, map base-data ids to and from version ids, and take min/max values over
 * a grade/rank interval. Several methods change the caller's lists in place, and the only field is
 * the logger.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.AppliedRangeEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.salarystandard.constraint.DeleteResult;
import kd.swc.hcdm.business.salarystandard.constraint.EntityDataKey;
import kd.swc.hcdm.business.salarystandard.constraint.StandardTabConstrainManager;
import kd.swc.hcdm.common.entity.salarystandard.ContrastCartesianGradeItemEntity;
import kd.swc.hcdm.common.entity.salarystandard.ContrastCartesianItemEntity;
import kd.swc.hcdm.common.entity.salarystandard.ContrastDataOutbound;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 对照数据helper
 *
 */
public class ContrastDataHelper {

	/**
	 * Only mergeContrastData writes to this logger, to record how long a merge took.
	 */
	private static final Log log = LogFactory.getLog(ContrastDataHelper.class);
	/**
	 * 通过数据标识差分对照数据
	 *
	 * @param contrastDataEntities
	 * @param standard
	 * @return
	 */
	public static List<ContrastDataEntity> getContrastDataByLabel(List<ContrastDataEntity> contrastDataEntities, ContrastPropLabelEnum... standard) {
		// The varargs become a list so contains can be used per entry; with no labels passed the
		// list is empty, so every entry is dropped and an empty list comes back. The input list is
		// left unchanged.
		List<ContrastPropLabelEnum> labelEnumList = Arrays.asList(standard);
		return contrastDataEntities.stream()
				.filter(o -> labelEnumList.contains(o.getContrastPropLabelEnum()))
				.collect(Collectors.toList());
	}

	/**
	 * inplace sort
	 *
	 * @param contrastDataEntities 数据
	 * @return 返回sort之后的集合（传引用sort）
	 */
	@SuppressWarnings("all")
	public static List<ContrastDataEntity> sortByIndex(List<ContrastDataEntity> contrastDataEntities) {
		// Collections.sort reorders the caller's list itself, so the returned reference is that
		// same list; the list must therefore be modifiable.
		Collections.sort(contrastDataEntities, new SalaryStandardComparator.ContrastDataComparator());
		return contrastDataEntities;
	}
	
	/**
	 * 多指标对照数据按指标顺序排序
	 * @param contrastDataEntities
	 * @param props 排序后的指标顺序
	 */
	public static void sortByPropAndSubIndex(List<ContrastDataEntity> contrastDataEntities, List<Long> props) {
		// The order comes from ContrastDataWithPropComparator built from props, and the list is
		// reordered in place with nothing returned.
		contrastDataEntities.sort(new SalaryStandardComparator.ContrastDataWithPropComparator(props));
	}


	/**
	 * 多指标下，按指标值筛选笛卡尔积结果.
	 * 如：<br/>
	 * 在指标1下选择了值：A,B,C
	 * 在指标2下选择了值1，2，3
	 * 此方法，将笛卡尔积的对照数据结果集按指标1的值和指标2的值进行过滤（保留选择了指标值的维度值）
	 *
	 * @param cartesianResult 对照数据笛卡尔积的操作结果
	 * @param propFilterParam 要过滤的指标条件集合
	 */
	public static void filterByPropValues(List<ContrastCartesianItemEntity> cartesianResult, Map<Long, List<Long>> propFilterParam) {
		// A null or empty filter map leaves the combinations untouched.
		if(propFilterParam==null || MapUtils.isEmpty(propFilterParam)){
			return;
		}
		// Filters are applied one prop after another, so a combination survives only if it matches
		// the selected values of every prop it contains. For example, with {p1:[A,B], p2:[1]},
		// (p1=A,p2=2) is removed on the p2 pass and (p1=C,p2=1) on the p1 pass.
		for (Map.Entry<Long, List<Long>> propParam : propFilterParam.entrySet()) {
			// An empty value list places no limit on that prop.
			if(CollectionUtils.isEmpty(propParam.getValue())){
				continue;
			}
			Iterator<ContrastCartesianItemEntity> iterator = cartesianResult.iterator();
			while (iterator.hasNext()) {
				ContrastCartesianItemEntity o = iterator.next();
				Long propConfId = propParam.getKey();
				List<Long> propValueIds = propParam.getValue();
				// Prop ids and prop values are parallel lists, so the position of the prop id is
				// also the position of its value.
				int index = o.getContrastPropIds().indexOf(propConfId);
				// A combination that does not carry this prop at all is kept, not removed.
				if(index<0){
					continue;
				}
				Long tempPropValueId = o.getContrastPropValues().get(index);
				if (!propValueIds.contains(tempPropValueId)) {
					// Removing through the iterator changes the caller's list while walking it
					// without a ConcurrentModificationException; the list must support removal.
					iterator.remove();
				}
			}
		}

	}

	/**
	 * Applies the same per-prop filtering as filterByPropValues to grade-grouped combinations,
	 * removing from the caller's list in place; combinations without the filtered prop are kept.
	 */
	public static void filterGradeCartesianResultByPropValues(List<ContrastCartesianGradeItemEntity> cartesianResult, Map<Long, List<Long>> propFilterParam){
		if(propFilterParam==null || MapUtils.isEmpty(propFilterParam)){
			return;
		}
		for (Map.Entry<Long, List<Long>> propParam : propFilterParam.entrySet()) {
			if(CollectionUtils.isEmpty(propParam.getValue())){
				continue;
			}
			Iterator<ContrastCartesianGradeItemEntity> iterator = cartesianResult.iterator();
			while (iterator.hasNext()) {
				ContrastCartesianGradeItemEntity o = iterator.next();
				Long propConfId = propParam.getKey();
				List<Long> propValueIds = propParam.getValue();
				int index = o.getContrastPropIds().indexOf(propConfId);
				if(index<0){
					continue;
				}
				Long tempPropValueId = o.getContrastPropValues().get(index);
				if(!propValueIds.contains(tempPropValueId)){
					iterator.remove();
				}
			}
		}
	}


	/**
	 * 将对照数据按行号分组，每行再按对照属性配置id分组
	 *
	 * @param contrastData 对照数据
	 * @return <行号，<对照属性配置id，对照数据>>
	 */
	public static Map<Integer, Map<Long, List<ContrastDataEntity>>> groupByRowPropIdWithLinkedMap(List<ContrastDataEntity> contrastData) {

		//按行号区分：<行号，行数据>
		Map<Integer, List<ContrastDataEntity>> standardContrastDataRowMap = contrastData.stream().collect(Collectors.groupingBy(ContrastDataEntity::getRowIndex));

		// <行号，<对照属性配置id，对照数据>>
		Map<Integer,Map<Long, List<ContrastDataEntity>>> stdContrastDataRowPropMap = Maps.newLinkedHashMapWithExpectedSize(16);
		// Collectors.groupingBy builds a HashMap, so rows are inserted into the linked result in
		// that map's iteration order, which is not guaranteed to be input order.
		for (Map.Entry<Integer, List<ContrastDataEntity>> entry : standardContrastDataRowMap.entrySet()) {
			List<ContrastDataEntity> tempContrastDataList = entry.getValue();
			//key:对照属性配置id
			Map<Long, List<ContrastDataEntity>> tempContrastDataMap = tempContrastDataList.stream().collect(Collectors.groupingBy(ContrastDataEntity::getContrastPropConfId));
			stdContrastDataRowPropMap.put(entry.getKey(), tempContrastDataMap);
		}
		return stdContrastDataRowPropMap;
	}


	/**
	 * 将所有的对照循环排列、组合，形成一个笛卡尔积
	 *
	 * @param lastResult   上轮循环的排列组合
	 * @param value    维度值集合
	 * @param propId 对照数据的主键id
	 * @return 返回笛卡尔积的操作结果
	 */
	private static List<ContrastCartesianItemEntity> calCartesianWithCommonPropData(List<ContrastCartesianItemEntity> lastResult, List<Long> value, Long propId) {
		List<ContrastCartesianItemEntity> resultList = new ArrayList<>();
		// A null or empty value list yields an empty result, and the caller then stops, so the
		// row yields no combinations.
		if(value!=null){
			for (Long propValId : value) {
				// lastResult is empty only for the first prop, where each value starts a new
				// one-element combination.
				if (CollectionUtils.isEmpty(lastResult)) {
					ContrastCartesianItemEntity tempItem = new ContrastCartesianItemEntity();
					tempItem.getContrastPropIds().add(propId);
					tempItem.getContrastPropValues().add(propValId);
					resultList.add(tempItem);
				} else {
					// Each earlier combination is copied and extended by this value, so the result
					// size is earlier count times value count: 2 combinations and 3 values give 6.
					// Because values form the outer loop, the result is grouped by value.
					for (ContrastCartesianItemEntity cartesianItemEntity : lastResult) {
						ContrastCartesianItemEntity tempItem = new ContrastCartesianItemEntity();
						tempItem.getContrastPropIds().addAll(cartesianItemEntity.getContrastPropIds());
						tempItem.getContrastPropIds().add(propId);
						tempItem.getContrastPropValues().addAll(cartesianItemEntity.getContrastPropValues());
						tempItem.getContrastPropValues().add(propValId);
						resultList.add(tempItem);
					}
				}

			}
		}
		return resultList;
	}

	/**
	 * 范围字段固定放在最后一列，和其他字段处理逻辑不同
	 *
	 * @param lastResult
	 * @param gradeRankKeyList
	 * @return
	 */
	private static List<ContrastCartesianItemEntity> calCartesianWithSpecialPropData(List<ContrastCartesianItemEntity> lastResult, List<GradeRankKey> gradeRankKeyList) {
		// Adds the range as the last dimension: each earlier combination is repeated once per
		// GradeRankKey with its ids and values copied. An empty combination list or an empty key
		// list gives an empty result.
		List<ContrastCartesianItemEntity> resultList = new ArrayList<>();
		for (ContrastCartesianItemEntity cartesianItemEntity : lastResult) {

			for (GradeRankKey gradeRankKey : gradeRankKeyList) {
				ContrastCartesianItemEntity tempItem = new ContrastCartesianItemEntity();
				tempItem.getContrastPropIds().addAll(cartesianItemEntity.getContrastPropIds());
				tempItem.getContrastPropValues().addAll(cartesianItemEntity.getContrastPropValues());
				tempItem.setGradeRankKey(gradeRankKey);
				resultList.add(tempItem);
			}
		}
		return resultList;
	}

	/**
	 * Expands one row by folding its props in map iteration order into a growing product, then
	 * multiplying by the range keys. For example, {p1:[A,B], p2:[X]} with 3 keys gives 2 × 1 × 3 =
	 * 6 items. An empty prop map gives no combinations.
	 */
	private static List<ContrastCartesianItemEntity> transOneRowToCartesianResult(Map<Long, List<Long>> stdPropValueMap, List<GradeRankKey> gradeRankKeyList) {
		List<ContrastCartesianItemEntity> lastResult = new ArrayList<>();
		for (Map.Entry<Long, List<Long>> entry : stdPropValueMap.entrySet()) {
			lastResult = calCartesianWithCommonPropData(lastResult, entry.getValue(), entry.getKey());
			// Once the product is empty, later props cannot add anything, so the loop stops early.
			if (lastResult.isEmpty()) {
				break;
			}
		}
		return calCartesianWithSpecialPropData(lastResult, gradeRankKeyList);
	}

	/**
	 * 通过范围集合，将对照数据维度值集合转换成笛卡尔积结果
	 *
	 * @param rowDataEntities 行数据
	 * @param gradeEntityList 所有级别信息
	 * @param isUseSalaryRank 是否启用薪等
	 * @return
	 */
	public static List<ContrastCartesianItemEntity> transToCartesianResult(List<ContrastRowDataEntity> rowDataEntities, List<SalaryGradeEntity> gradeEntityList, Map<Long, SalaryGradeEntity> gradeEntityMap, Map<Long, SalaryRankEntity> rankEntityMap, boolean isUseSalaryRank) {
		List<ContrastCartesianItemEntity> lastResult = new ArrayList<>();

		// The grade and rank index maps are built once and reused for every row's range
		// conversion.
		Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntityMap.values());
		Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(rankEntityMap.values()));
		for (ContrastRowDataEntity rowDataEntity : rowDataEntities) {
			GradeRankRangeDBEntity rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
			// Each row's stored range codes become an explicit list of grade/rank pairs before
			// expansion.
			List<GradeRankKey> gradeRankKeyOfRow = GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRuntimeRangeCodeArr(), rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap, gradeEntityList, isUseSalaryRank);

			List<ContrastCartesianItemEntity> tempResult = transOneRowToCartesianResult(rowDataEntity.getStdPropValueMap(), gradeRankKeyOfRow);
			lastResult.addAll(tempResult);
		}
		// distinct removes combinations that overlapping rows produced more than once, using the
		// item class's equals and hashCode. It keeps the first occurrence and the original order.
		return lastResult.stream().distinct().collect(Collectors.toList());
	}


	/**
	 * 通过范围集合，将对照数据维度值集合转换成按级别分组的笛卡尔积结果
	 *
	 * @param rowDataEntities 行数据
	 * @param gradeEntityList 所有级别信息
	 * @param isUseSalaryRank 是否启用薪等
	 * @return
	 */
	public static List<ContrastCartesianGradeItemEntity> transToGradeItemCartesianResult(List<ContrastRowDataEntity> rowDataEntities, List<SalaryGradeEntity> gradeEntityList, Map<Long, SalaryGradeEntity> gradeEntityMap, Map<Long, SalaryRankEntity> rankEntityMap, boolean isUseSalaryRank) {
		// Follows the same path as transToCartesianResult, but the range dimension is one item per
		// grade holding that grade's set of ranks, not one item per grade/rank pair.
		List<ContrastCartesianGradeItemEntity> lastResult = new ArrayList<>();

		Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = GradeRankHelper.gradeMapByIndexAsc(gradeEntityMap.values());
		Map<Integer, SalaryRankEntity> rankMapByIndexAsc = GradeRankHelper.rankMapByIndexAsc(GradeRankHelper.fetchStandardRank(rankEntityMap.values()));
		for (ContrastRowDataEntity rowDataEntity : rowDataEntities) {
			GradeRankRangeDBEntity rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
			List<GradeRankKey> gradeRankKeyOfRow = GradeRankHelper.getGradeRankKeyFromRangeCode(rangeDBEntity.getRuntimeRangeCodeArr(), rangeDBEntity.getRankNum(), gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap, gradeEntityList, isUseSalaryRank);

			// Regroups the row's pairs by grade so that the last dimension can be built per grade.
			Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = getGradeRankEntityMap(gradeRankKeyOfRow);
			List<ContrastCartesianGradeItemEntity> tempResult = transOneRowToGradeItemCartesianResult(rowDataEntity.getStdPropValueMap(), gradeEntitySetMap);
			lastResult.addAll(tempResult);
		}
		// Duplicate combinations from overlapping rows are dropped here, as in
		// transToCartesianResult.
		return lastResult.stream().distinct().collect(Collectors.toList());
	}

	/**
	 * 将级别薪等对象转换成级别 职等组成的map结构
	 * @param range
	 * @return
	 */
	public static Map<SalaryGradeEntity, Set<SalaryRankEntity>> getGradeRankEntityMap(List<GradeRankKey> range) {
		// Groups ranks under their grade using SalaryGradeEntity equality in a HashMap, so grade
		// order in the result is not defined. For example, (G1,R1),(G1,R2),(G2,R1) becomes
		// {G1:{R1,R2}, G2:{R1}}.
		Map<SalaryGradeEntity, Set<SalaryRankEntity>> resultMap = new HashMap<>(range.size());
		for (GradeRankKey gradeRankKey : range) {
			Set<SalaryRankEntity> rankEntitySet = resultMap.computeIfAbsent(gradeRankKey.getGradeEntity(), o->Sets.newHashSet());
			rankEntitySet.add(gradeRankKey.getRankEntity());
		}
		return resultMap;
	}

	/**
	 * Folds the row's props into a product as transOneRowToCartesianResult does, stopping as soon
	 * as it is empty, then adds one item per grade.
	 */
	private static List<ContrastCartesianGradeItemEntity> transOneRowToGradeItemCartesianResult(Map<Long, List<Long>> getStdPropValueMap, Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap) {
		List<ContrastCartesianGradeItemEntity> lastResult = new ArrayList<>();
		for (Map.Entry<Long, List<Long>> entry: getStdPropValueMap.entrySet()) {
			lastResult = calCartesianCommonPropData(lastResult, entry.getValue(), entry.getKey());
			if (lastResult.isEmpty()) {
				break;
			}
		}
		return calGradeItemCartesianWithRangeData(lastResult, gradeEntitySetMap);
	}

	/**
	 * 范围字段固定放在最后一列，和其他字段处理逻辑不同
	 *
	 * @param lastResult
	 * @param gradeEntitySetMap
	 * @return
	 */
	private static List<ContrastCartesianGradeItemEntity> calGradeItemCartesianWithRangeData(List<ContrastCartesianGradeItemEntity> lastResult, Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap) {
		// Each earlier combination is repeated once per grade in the map and gets that grade and
		// its rank set. The result size is combination count times grade count.
		List<ContrastCartesianGradeItemEntity> resultList = new ArrayList<>();
		for (ContrastCartesianGradeItemEntity cartesianItemEntity : lastResult) {
			for(Map.Entry<SalaryGradeEntity, Set<SalaryRankEntity>> entry : gradeEntitySetMap.entrySet()){
				SalaryGradeEntity gradeEntity = entry.getKey();
				ContrastCartesianGradeItemEntity tempItem = new ContrastCartesianGradeItemEntity();
				tempItem.getContrastPropIds().addAll(cartesianItemEntity.getContrastPropIds());
				tempItem.getContrastPropValues().addAll(cartesianItemEntity.getContrastPropValues());
				tempItem.setGradeEntity(gradeEntity);
				tempItem.setRankEntities(gradeEntitySetMap.get(gradeEntity));
				resultList.add(tempItem);
			}
		}
		return resultList;
	}

	/**
	 * 将所有的对照循环排列、组合，形成一个笛卡尔积
	 * @param lastResult
	 * @param propValueSet
	 * @param propId
	 * @return
	 */
	private static List<ContrastCartesianGradeItemEntity> calCartesianCommonPropData(List<ContrastCartesianGradeItemEntity> lastResult, List<Long> propValueSet, Long propId) {
		// propValueSet must not be null. An empty list yields no combinations, which makes the
		// calling loop stop.
		List<ContrastCartesianGradeItemEntity> resultList = new ArrayList<>();
		for (Long propValue : propValueSet) {
			if (CollectionUtils.isEmpty(lastResult)) {
				ContrastCartesianGradeItemEntity tempItem = new ContrastCartesianGradeItemEntity();
				tempItem.getContrastPropIds().add(propId);
				tempItem.getContrastPropValues().add(propValue);
				resultList.add(tempItem);
			} else {
				for (ContrastCartesianGradeItemEntity cartesianItemEntity : lastResult) {
					ContrastCartesianGradeItemEntity tempItem = new ContrastCartesianGradeItemEntity();
					tempItem.getContrastPropIds().addAll(cartesianItemEntity.getContrastPropIds());
					tempItem.getContrastPropIds().add(propId);
					tempItem.getContrastPropValues().addAll(cartesianItemEntity.getContrastPropValues());
					tempItem.getContrastPropValues().add(propValue);
					resultList.add(tempItem);
				}
			}

		}
		return resultList;
	}

	/**
	 * 查询要对照的数据库数据
	 *
	 * @param contrastPropEntities
	 * @param rowDataEntities
	 * @return
	 */
	public static Map<Long, Map<Long, DynamicObject>> queryFromDb(List<ContrastPropEntity> contrastPropEntities, List<ContrastRowDataEntity> rowDataEntities) {
		// Returns prop config id mapped to a map of record id to queried record. Column i of every
		// row's stdContrastArrValue belongs to contrastPropEntities.get(i), so both must use the
		// same order.
		Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(16);
		for (int i = 0; i < contrastPropEntities.size(); i++) {
			// Ids from all rows are gathered into a set so each column needs one query, whatever
			// the number of rows.
			HashSet<Long> valueIds = Sets.newHashSetWithExpectedSize(16);
			for (ContrastRowDataEntity rowDataEntity : rowDataEntities) {
				List<List<Long>> stdContrastArrValue = rowDataEntity.getStdContrastArrValue();
				// 某些列没有数据，比如列上没有填写，则忽略
				if (stdContrastArrValue.size() - 1 >= i) {
					List<Long> pkIds = stdContrastArrValue.get(i);
					if (CollectionUtils.isNotEmpty(pkIds)) {
						valueIds.addAll(pkIds);
					}
				}
			}
			// A column with no ids gets no query and no entry, so callers find no map for that
			// prop config id.
			if (CollectionUtils.isNotEmpty(valueIds)) {
				QFilter filter = new QFilter("id", "in", valueIds);
				ContrastPropEntity contrastPropEntity = contrastPropEntities.get(i);
				// Reads only the fields configured for the prop from its configured entity type,
				// limited to the gathered ids.
				DynamicObjectCollection resultList = QueryServiceHelper.query(contrastPropEntity.getPropConfigEntity().getObjectTypeIId(), contrastPropEntity.getPropConfigEntity().getQueryFields(), new QFilter[]{filter});
				Map<Long, DynamicObject> objMap = Maps.newHashMapWithExpectedSize(resultList.size());
				for (DynamicObject o : resultList) {
					// 防止数据重复返回导致重复
					objMap.putIfAbsent(o.getLong("id"), o);
				}
				// The result is keyed by prop config id, not by column position.
				resultMap.put(contrastPropEntity.getPropConfigId(), objMap);
			}
		}
		return resultMap;
	}

	/**
	 * 根据配置的多选基础资料属性构造对应的DynamicObject
	 * @param prop
	 * @param dbObject
	 * @return
	 */
	public static DynamicObject createMulBaseDynamicObject(MulBasedataProp prop, DynamicObject dbObject) {
		// Builds one element of a multi-select base-data collection. A bare base object of the
		// prop's base entity type carries id, number and name copied from the queried row. It is
		// wrapped in a collection item that points to it through fbasedataid and fbasedataid_id.
		// No other fields are filled.
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(prop.getBaseEntityId());
		DynamicObjectType propertyType = prop.getDynamicCollectionItemPropertyType();
		DynamicObject baseObj = new DynamicObject(dataEntityType);
		DynamicObject dynamicObject = new DynamicObject(propertyType);
		dynamicObject.set("fbasedataid", baseObj);
		dynamicObject.set("fbasedataid_id", dbObject.get("id"));
		baseObj.set("id", dbObject.get("id"));
		baseObj.set("number", dbObject.get("number"));
		baseObj.set("name", dbObject.get("name"));
		return dynamicObject;
	}

	/**
	 * 通过行号查询行数据.
	 * @param contrastDataEntities
	 * @param rowIndexs
	 * @return
	 */
	public static List<ContrastDataEntity> getByRowIndex(List<ContrastDataEntity> contrastDataEntities, List<Integer> rowIndexs) {
		// Returns a new list in the original order; each entry is checked with List.contains, so
		// the cost grows with entries times row indexes.
		return contrastDataEntities.stream().filter(o -> rowIndexs.contains(o.getRowIndex())).collect(Collectors.toList());
	}

	/**
	 * 获取包含列指标信息的值，并且包含行序号和行的映射信息
	 * <p>
	 * 数据结构：<br/>
	 * key: 行索引<br/>
	 * value：同一行的列指标值集合
	 *
	 * @param specialContrastData 含行列信息的原对照数据
	 * @return 返回 rowNum 分组，并且保持输入顺序的Map
	 */
	public static Map<Integer, List<ContrastDataEntity>> groupByRowIndexWithLinkedMap(List<ContrastDataEntity> specialContrastData) {
		// LinkedHashMap，保持原始数据的行顺序
		Map<Integer, List<ContrastDataEntity>> map = new LinkedHashMap<>();

		for (ContrastDataEntity entity : specialContrastData) {
			// A row's list is created by its first entry and later entries append to it. For
			// example, entries with rows 2, 0, 2 give keys 2 then 0, with row 2 holding two
			// entries.
			map.computeIfAbsent(entity.getRowIndex(), k -> new ArrayList<>());
			map.get(entity.getRowIndex()).add(entity);
		}
		return map;
	}

	/**
	 * 用于校验两个集合包含元素是否相同<br/>
	 *
	 * @param sourceCollection 源集合
	 * @param targetCollection 目标集合
	 * @return <code>true</code> 包含所有<br/>
	 * <code>false</code> 不包含,不用校验其他字段 <br/>
	 */
	public static boolean checkCollectionEqual(List<List<Long>> sourceCollection, List<List<Long>> targetCollection) {
		// Compares the two lists column by column with isEqualCollection, which ignores order but
		// counts duplicates, so [[1,2],[3]] equals [[2,1],[3]]. The loop follows the source size,
		// so target needs at least as many columns, and any extra target columns are ignored.
		for (int i = 0; i < sourceCollection.size(); i++) {
			if (!CollectionUtils.isEqualCollection(sourceCollection.get(i), targetCollection.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 用来判断目标集合是否包含查询集合中的所有元素 <br/>
	 *
	 * @param sourceCollection 源集合
	 * @param targetCollection 目标集合
	 * @return <code>true</code> 包含所有 <br/>
	 * <code>false</code> 不包含,不用校验其他字段 <br/>
	 */
	public static boolean checkCollectionContainsNotEqual(List<List<Long>> sourceCollection, List<List<Long>> targetCollection) {
		// Equal inputs return false, so true means strict containment: every target column holds
		// its source column and at least one column holds more. For example, source [[1],[3]] and
		// target [[1,2],[3]] give true.
		if(checkCollectionEqual( sourceCollection, targetCollection)){
			return false;
		}
		for (int i = 0; i < sourceCollection.size(); i++) {
			if (!targetCollection.get(i).containsAll(sourceCollection.get(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 从构造好的多维数据中，查询出匹配给出的级别、职等数据的索引
	 *
	 * @param targetDataList  构造好的多维数据
	 * @param targetGradeRank 要匹配的级别、职等
	 * @return 匹配的多维结构
	 */
	private static ContrastDataEntity findParentAndOneChildFromConstructData(List<ContrastDataEntity> targetDataList, GradeRankKey targetGradeRank) {
		// 根据级别、职等，查询父子结构位置
		for (ContrastDataEntity contrastDataEntity : targetDataList) {
			// 给定范围字段是级别汇总，级别字段产生
			if (contrastDataEntity.getContrastPropValue().equals(targetGradeRank.getGradeEntity().getGradeIdentity())) {
				// A matching grade node with no children is treated as no match.
				if (CollectionUtils.isEmpty(contrastDataEntity.getChildren())) {
					return null;
				}
				for (ContrastDataEntity child : contrastDataEntity.getChildren()) {
					if (child.getContrastPropValue().equals(targetGradeRank.getRankEntity().getRankIdentity())) {

						try {
							// The node is deep-copied by serialization so that clearing its
							// children changes only the copy and not the shared constructed data.
							ContrastDataEntity parent = (ContrastDataEntity) SerializationUtils.clone(contrastDataEntity);
							parent.getChildren().clear();
							parent.getChildren().add(child);
							return parent;
						} catch (Exception ignored) {

						}
					}
				}
				// When no child matches the rank, the original grade node is returned with all of
				// its children.
				return contrastDataEntity;
			}
		}
		return null;
	}

	/**
	 * 查询构造数据中与给定级别匹配的父节点
	 *
	 * @param sourceDataList  GradeData
	 * @param targetGradeRank rankData
	 * @return 级别匹配的父级对象，未找到时返回null
	 */
	private static ContrastDataEntity findParentFromConstructData(List<ContrastDataEntity> sourceDataList, GradeRankKey targetGradeRank) {
		// 根据级别查询父节点位置
		for (ContrastDataEntity contrastDataEntity : sourceDataList) {
			// 给定范围字段是级别汇总，级别字段产生
			if (contrastDataEntity.getContrastPropValue().equals(targetGradeRank.getGradeEntity().getGradeIdentity())) {
				// Returns the first node whose value equals the grade identity and does not look
				// at children; null when none match.
				return contrastDataEntity;
			}
		}
		return null;
	}

	/**
	 * 两两比较对照数据行，将可被合并的行标记为已合并；<br/>
	 *
	 * @param dataList 对照数据需要处理的结果集合
	 * @param props    对照数据指标
	 */
	private static void contrastRowDataCompare(List<ContrastRowDataEntity> dataList, List<ContrastPropEntity> props) {


		// Every row starts as status 1; status 0 marks a row absorbed by another, and
		// mergeContrastData removes those rows afterwards.
		for (ContrastRowDataEntity rowDataEntity : dataList) {
			rowDataEntity.setDataStatus(1);
		}
		int rowCount = dataList.size();
		// Each pair i < j is compared once, so the work grows with the square of the row count.
		// Rows with an empty column or no range are never merged and never used to merge.
		for (int i = 0; i < rowCount - 1; i++) {
			ContrastRowDataEntity currentRow = dataList.get(i);
			// A row already absorbed in an earlier pair is no longer compared.
			if (currentRow.getDataStatus() == 0 || checkHasPropEmpty(currentRow, props)) {
				continue;
			}
			for (int j = i + 1; j < rowCount; j++) {
				ContrastRowDataEntity nextRow = dataList.get(j);
				if (nextRow.getDataStatus() == 0 || checkHasPropEmpty(nextRow, props)) {
					continue;
				}
				// tryMerge may absorb either row. In the disjoint case it widens currentRow's
				// range, so later pairs compare against the widened range.
				tryMerge(currentRow, nextRow);
				// An absorbed current row stops looking for more rows to absorb.
				if (currentRow.getDataStatus() == 0) {
					break;
				}
			}
		}
	}

	/**
	 * Result of comparing two rows' grade/rank ranges from the current row's side;
	 * calcRangeInclusion produces it.
	 */
	private enum InclusionType {
		/**
		 * 包含
		 */
		FORWARD,
		/**
		 * 被包含
		 */
		REVERSE,
		/**
		 * 不包含
		 */
		NOT,
		/**
		 * 相等
		 */
		EQUAL
	}

	/**
	 * 尝试合并对照数据. <br/>
	 *
	 * <pre>
	 *     合并规则：
	 *     1. 比较current和next的范围集合的范围关系
	 *     2. 比较current和next的对照数据是否包含
	 *     3. 范围包含或相等且对照数据也包含时，将被包含的一行标记为已合并
	 *     4. 范围互不包含但对照数据相等时，将next的范围并入current，并标记next为已合并
	 *     5. 如果不满足，无变化
	 *
	 * </pre>
	 */
	private static void tryMerge(ContrastRowDataEntity currentRow, ContrastRowDataEntity nextRow) {
		// Example: current covers grades 1–3 and next covers grade 2, giving FORWARD. If current's
		// values [[A,B]] hold next's [[A]], next is absorbed; if next has [[C]], nothing changes.
		InclusionType inclusionType = calcRangeInclusion(currentRow, nextRow);

		if (inclusionType == InclusionType.FORWARD) {
			boolean valueInclude = isValueInclude(currentRow.getStdContrastArrValue(), nextRow.getStdContrastArrValue());
			if (valueInclude) {
				nextRow.setDataStatus(0);
			}
		} else if (inclusionType == InclusionType.REVERSE) {
			boolean valueInclude = isValueInclude(nextRow.getStdContrastArrValue(), currentRow.getStdContrastArrValue());
			if (valueInclude) {
				currentRow.setDataStatus(0);
			}

		} else if (inclusionType == InclusionType.EQUAL) {
			boolean valueInclude = isValueInclude(currentRow.getStdContrastArrValue(), nextRow.getStdContrastArrValue());
			if (valueInclude) {
				// 相等的对照数据的情况下，选择一个数据覆盖
				nextRow.setDataStatus(0);
			} else {
				boolean valueBeInclude = isValueInclude(nextRow.getStdContrastArrValue(), currentRow.getStdContrastArrValue());
				if (valueBeInclude) {
					// 相等的对照数据的情况下，选择一个数据覆盖
					currentRow.setDataStatus(0);
				}
			}
		} else {
			// Neither range covers the other, so the rows merge only when their values match
			// column by column. Both rows passed checkHasPropEmpty against the same props, so
			// their column counts match.
			List<List<Long>> currentArr = currentRow.getStdContrastArrValue();
			List<List<Long>> nextRowArr = nextRow.getStdContrastArrValue();
			boolean valueEquals = true;
			for (int i = 0; i < currentArr.size(); i++) {
				List<Long> currValue = currentArr.get(i);
				List<Long> nextValue = nextRowArr.get(i);
				// A size difference rejects the pair before the order-insensitive comparison.
				if (nextValue.size() != currValue.size()){
					valueEquals = false;
					break;
				}
				if(!CollectionUtils.isEqualCollection(currValue,nextValue)){
					valueEquals = false;
					break;
				}
			}
			if(valueEquals){
				//对照数据相等两个级别职等做完整并集；
				List<GradeRankValue> gradeRankValues = GradeRankHelper.unionRangeByCode(currentRow.getRangeCode(), nextRow.getRangeCode());
				// The current row takes the union of both ranges and the next row is dropped. For
				// example, grades 1–2 and 3–4 with equal values leave one row covering 1–4.
				currentRow.getGradeRankRangeDBEntity().setRangeCodeArr(gradeRankValues);
				nextRow.setDataStatus(0);
			}
		}

	}

	/**
	 * 实例1包含实例2
	 * @param currentArr
	 * @param nextRowArr
	 * @return
	 */
	private static boolean isValueInclude(List<List<Long>> currentArr, List<List<Long>> nextRowArr) {
		// True only when each column of the first holds every id of the same column in the second.
		// For example, [[1,2],[5]] includes [[2],[5]], but [[1]] does not include [[1,2]], which
		// the size check rejects early.
		boolean valueInclude = true;
		for (int i = 0; i < currentArr.size(); i++) {
			List<Long> currValue = currentArr.get(i);
			List<Long> nextValue = nextRowArr.get(i);
			if (currValue.size() < nextValue.size()) {
				valueInclude = false;
				break;
			}
			if (!currValue.containsAll(nextValue)) {
				valueInclude = false;
				break;
			}
		}
		return valueInclude;
	}

	private static InclusionType calcRangeInclusion(ContrastRowDataEntity currentRow, ContrastRowDataEntity nextRow) {
		// checkRangeContainsByCode(a, b) is read as a's range covering b's. Testing both
		// directions gives four outcomes: both gives EQUAL, forward only gives FORWARD, reverse
		// only gives REVERSE, and neither gives NOT.
		boolean contains = GradeRankHelper.checkRangeContainsByCode(currentRow.getRangeCode(), nextRow.getRangeCode());

		if (contains) {
			boolean reverseContains = GradeRankHelper.checkRangeContainsByCode(nextRow.getRangeCode(), currentRow.getRangeCode());

			// 互相包含即范围相等
			if (reverseContains) {
				return InclusionType.EQUAL;
			} else {
				return InclusionType.FORWARD;
			}
		} else {
			boolean reverseContains = GradeRankHelper.checkRangeContainsByCode(nextRow.getRangeCode(), currentRow.getRangeCode());
			if (reverseContains) {
				return InclusionType.REVERSE;
			} else {
				return InclusionType.NOT;
			}
		}
	}

	/**
	 * 判断指标或范围上是否存在空值；
	 *
	 * @param source 要检查的目标数据
	 * @param props  指标配置
	 * @return
	 */
	private static boolean checkHasPropEmpty(ContrastRowDataEntity source, List<ContrastPropEntity> props) {
		// The row must have exactly one value list per prop; a mismatch throws KDBizException and
		// stops the whole merge.
		List<List<Long>> stdContrastDataIds = source.getStdContrastArrValue();
		if (source.getStdContrastArrValue().size() != props.size()) {
			throw new KDBizException("please check contrastRow size");
		}
		for (int i = 0; i < props.size(); i++) {
			List<Long> longs = stdContrastDataIds.get(i);
			if (CollectionUtils.isEmpty(longs)) {
				return true;
			}
		}
		// A row counts as having no range when its range entity is null or its range codes are
		// empty.
		boolean hasRange = source.getGradeRankRangeDBEntity() != null && CollectionUtils.isNotEmpty(source.getRangeCode());
		return !hasRange;
	}

	/**
	 * 按照对照数据合并，第三步不允许重复
	 *
	 * @param contrastRowDataList 行数据集合
	 * @param props               指标集合
	 * @return 合并的集合
	 */
	public static List<ContrastRowDataEntity> mergeContrastData(List<ContrastRowDataEntity> contrastRowDataList, List<ContrastPropEntity> props) {
		long begin = System.currentTimeMillis();
		// With zero or one row there is nothing to compare, so the list is returned untouched and
		// statuses are not reset.
		if (contrastRowDataList.size() <= 1) {
			return contrastRowDataList;
		}
		contrastRowDataCompare(contrastRowDataList, props);
		// Absorbed rows are removed from the caller's list itself, so the returned list is the
		// same object and must be modifiable.
		contrastRowDataList.removeIf(entity -> entity.getDataStatus() == 0);
		long end = System.currentTimeMillis();
		log.info("mergeContrastData cost {} ms", end - begin);
		return contrastRowDataList;
	}

	@Deprecated
	public static List<ContrastRowDataEntity> convertToRowDataEntity(List<ContrastDataEntity> sourceDataList,
	                                                                 List<ContrastPropEntity> props, List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities) {
		return null;
	}

	@Deprecated
	public static ContrastRowDataEntity mergeContrastRow(List<ContrastRowDataEntity> contrastDataOriginal) {
		return null;
	}

	@Deprecated
	public static Map<Integer, List<ContrastRowDataEntity>> calcCartesianWithRepeatSet(List<ContrastRowDataEntity> contrastDataOriginal, Map<Integer, List<Set<Long>>> repeatSetOfProps) {
		return null;
	}

	/**
	 * 笛卡尔积
	 * @param dimvalue 所有的维度数值
	 * @param result  结果
	 * @param layer  笛卡尔积的层数，从0开始
	 * @param curList 笛卡尔积计算运行的状况数据
	 * @param <T>
	 */
	@Deprecated
	private static <T> void descartes(List<List<T>> dimvalue, List<List<T>> result, int layer, List<T> curList) {
	}

	@Deprecated
	public static void syncContrEntWithMergedResult(AbstractFormDataModel model, DynamicObjectCollection contrastDataEnt, List<ContrastRowDataEntity> mergedResult) {
	}

	@Deprecated
	private static List<List<Long>> groupByPropIdWithLinkedMap(List<ContrastDataEntity> standardContrastData, List<ContrastPropEntity> props) {
		return null;
	}

	/**
	 * 获取list的所有行索引，已排序
	 * @param dataEntityList
	 * @return 已排序的行索引集合
	 */
	@Deprecated
	public static List<Integer> getAllContrastRowIndexs(List<ContrastDataEntity> dataEntityList) {
		return null;
	}

	@Deprecated
	public static List<ContrastDataOutbound> createOutboundsByAppliedRange(List<AppliedRangeEntity> appliedRangeEntities, Map<String, Long> cfgEntityIdMap) {
		return null;
	}

	/**
	 * Creates one STANDARD-labelled entry per id in the given order, keeping duplicates; only the
	 * prop value is set.
	 */
	public static List<ContrastDataEntity> createDataEntity(List<Long> ids) {
		ArrayList<ContrastDataEntity> objects = Lists.newArrayListWithExpectedSize(ids.size());
		for (Long id : ids) {
			ContrastDataEntity contrastDataEntity = new ContrastDataEntity();
			contrastDataEntity.setContrastPropValue(id);
			contrastDataEntity.setContrastPropLabelEnum(ContrastPropLabelEnum.STANDARD);
			objects.add(contrastDataEntity);
		}
		return objects;
	}


	/**
	 * Builds text about the contrast values referenced by a delete result, with names looked up
	 * through constrainManager for this form view. With startRowIndex true it writes one line per
	 * row: the prefix, the 1-based row number and "name : values" per non-empty column. With false
	 * it gathers values across rows per prop name, removes duplicates and writes one line per
	 * prop.
	 */
	public static String createRelationDetailMsg(StandardTabConstrainManager constrainManager,DeleteResult deleteResult,IFormView formView, boolean startRowIndex){
		StringBuilder detail = new StringBuilder();
		List<ContrastPropEntity> props = deleteResult.getProps();
		List<ContrastRowDataEntity> contrastDataList = deleteResult.getContrastData();
		// Column i of every row's values is described by the prop at index i, so rows must follow
		// the delete result's prop order.
		Map<Integer, ContrastPropEntity> propMap = Maps.newHashMapWithExpectedSize(props.size());
		for (int i = 0; i < props.size(); i++) {
			propMap.put(i ,props.get(i));
		}
		// Localized prefix and row-number format, loaded from the resource bundle by key.
		String msg = ResManager.loadKDString("第三步对照属性-","ContrastDataHelper_0","swc-hcdm-business", new Object[0]);
		String fmt = ResManager.loadKDString("第%s行:","ContrastDataHelper_1","swc-hcdm-business", new Object[0]);
		Map<String,StringJoiner> propDataMsg = Maps.newHashMapWithExpectedSize(16);
		for (ContrastRowDataEntity contrastData : contrastDataList) {
			if (contrastData == null){
				continue;
			}
			StringBuilder rowSb = new StringBuilder();
			if (startRowIndex) {
				int rowIndex = contrastData.getRowIndex() ;
				// Row indexes are 0-based and shown 1-based, so row 0 is shown as 1. Locale.ROOT
				// keeps the number format the same in every locale.
				rowSb.append(msg).append(String.format(Locale.ROOT, fmt,rowIndex+1));
			}
			// Records whether the row had any non-empty column; a row with none adds nothing to
			// the text.
			boolean flag = false;
			List<List<Long>> stdContrastDataIds = contrastData.getStdContrastArrValue();
			for (int i = 0; i < stdContrastDataIds.size(); i++) {
				ContrastPropEntity contrastPropEntity = propMap.get(i);
				ContrastPropConfigEntity propConfigEntity = contrastPropEntity.getPropConfigEntity();
				// Looks up the prop config record to get the prop's display name.
				EntityDataKey propEntityDataKey = new EntityDataKey("hcdm_contrastpropconf", propConfigEntity.getId());
				Map<String, String> propData = constrainManager.getEntityData(propEntityDataKey,formView);
				List<Long> stdContrastDataIdList = stdContrastDataIds.get(i);
				if (CollectionUtils.isEmpty(stdContrastDataIdList)){
					continue;
				}
				List<String> tdContrastDataNames = Lists.newArrayListWithExpectedSize(stdContrastDataIdList.size());
				// 指标属性名称
				String propName = propData.get("name");
				for (Long stdContrastDataId : stdContrastDataIdList) {
					EntityDataKey stdContrastEntityDataKey = new EntityDataKey(propConfigEntity.getObjectTypeIId(), stdContrastDataId);
					Map<String, String> stdContrastData = constrainManager.getEntityData(stdContrastEntityDataKey,formView);
					// 维度名称
					String propDataName = stdContrastData.get("name");
					tdContrastDataNames.add(propDataName);
					// Value names are gathered per prop name, so props sharing a name share one
					// list in the summary.
					StringJoiner propSJ = propDataMsg.get(propName);
					if(null ==  propSJ) {
						StringJoiner tempPropSJ = new StringJoiner(",");
						tempPropSJ.add(propDataName);
						propDataMsg.put(propName, tempPropSJ);
					}else {
						propSJ.add(propDataName);
						propDataMsg.put(propName,propSJ);
					}
				}
				if (startRowIndex) {
					// Each prop block in a row ends with a full-width semicolon.
					rowSb.append(propName).append(" : ").append(String.join(",", tdContrastDataNames)).append('；');
				}
				flag = true;
			}
			if(flag){
				detail.append(rowSb);
				if(startRowIndex){
					detail.append("\r\n");
				}
			}
		}
		if(!startRowIndex && MapUtils.isNotEmpty(propDataMsg)) {
			for (Map.Entry<String, StringJoiner> propDataItemMsg : propDataMsg.entrySet()) {
				String itemStr = propDataItemMsg.getValue().toString();
				// Splitting the joined names and applying distinct removes repeats and keeps
				// first-seen order, so "A,B,A" becomes "A,B". propDataMsg is a HashMap, so the
				// order of prop lines is not defined.
				String[] split = itemStr.split(",");
				List<String> items = Arrays.stream(split).distinct().collect(Collectors.toList());
				detail.append(propDataItemMsg.getKey()).append(" : ").append(String.join(",", items)).append("\r\n");
			}
		}
		return detail.toString();
	}

	/**
	 * Clears one prop's values from every row of a delete result; if the prop config id is not
	 * among the props, nothing changes.
	 */
	public static void removeCurProp(DeleteResult deleteResult, Long propCfgId) {
		// 对照数据的列顺序与全部指标的顺序一致
		List<ContrastPropEntity> props = deleteResult.getProps();
		int propIndex = -1;
		for (int i = 0; i < props.size(); i++) {
			if(props.get(i).getPropConfigId().equals(propCfgId)){
				propIndex = i;
				break;
			}
		}
		if(propIndex == -1 ){
			return;
		}
		// 修改关联的对照数据，将对照属性相关的删除
		List<ContrastRowDataEntity> contrastDatas = deleteResult.getContrastData();
		for (ContrastRowDataEntity contrastData : contrastDatas) {
			List<List<Long>> stdContrastDataIds = contrastData.getStdContrastArrValue();
			// Setting an empty list, rather than removing the column, keeps later columns aligned
			// with their props.
			stdContrastDataIds.set(propIndex, Lists.newArrayListWithExpectedSize(0));
		}
		// The prop is also dropped from the delete result's pending prop deletions.
		deleteResult.getContrastPropDelPkIds().remove(propCfgId);
	}

	/**
	 * 删除对照数据的指标值之后，对照数据的行处理
	 * @param contrastDataEntities 总对照数据
	 * @param delContrastRows 删除的对照数据
	 */
	public static void afterDelContrastRowData(List<ContrastRowDataEntity> contrastDataEntities, List<ContrastRowDataEntity> delContrastRows) {
		// An empty or null row list makes this a no-op.
		if(CollectionUtils.isEmpty(contrastDataEntities)){
			return;
		}
		// Props come from the first row, so every row must list its columns in that same order.
		List<ContrastPropEntity> props = contrastDataEntities.get(0).getProps();
		// rowIndex
		Map<Integer, ContrastRowDataEntity> delContrastRowMap = delContrastRows.stream().collect(Collectors.toMap(o -> o.getRowIndex(), Function.identity()));
		for (ContrastRowDataEntity contrastDataEntity : contrastDataEntities) {
			ContrastRowDataEntity delContrastRow = delContrastRowMap.get(contrastDataEntity.getRowIndex());
			if(delContrastRow != null){
				List<List<Long>> originalValArr = contrastDataEntity.getStdContrastArrValue();
				Map<Long, List<Long>> originalValMap = contrastDataEntity.getStdPropValueMap();
				List<List<Long>> del = delContrastRow.getStdContrastArrValue();
				for (int i = 0; i < del.size(); i++) {
					List<Long> tempDel = del.get(i);
					if(CollectionUtils.isNotEmpty(tempDel)){
						// Deleted ids are removed from both the list form and the map form, so the
						// two stay in step. The map must hold a list for every prop whose column
						// has deletions.
						originalValArr.get(i).removeAll(tempDel);
						originalValMap.get(props.get(i).getPropConfigId()).removeAll(tempDel);
					}
				}
			}
		}
	}

	/**
	 * 通过删除了行，对行号进行处理;
	 * @param contrastDataEntities 传入行数据应按照原来序号进行排序
	 */
	public static void sortContrastDataEntities(List<ContrastRowDataEntity> contrastDataEntities) {
		// Renumbers rows 0..n-1 in list order, so rows with indexes 0, 2, 5 become 0, 1, 2.
		int newIndex = 0;
		for (ContrastRowDataEntity contrastDataEntity : contrastDataEntities) {
			contrastDataEntity.setRowIndex(newIndex++);
		}
	}

	@Deprecated
	public static Map<Long, Map<Integer, Map<Long, List<ContrastDataEntity>>>> groupStandardData(Map<Long, List<ContrastDataEntity>> contrastDataMap) {
		return null;
	}

	@Deprecated
	public static Map<Long, Map<Integer, List<ContrastDataEntity>>> groupSpecialData(Map<Long, List<ContrastDataEntity>> contrastDataMap) {
		return null;
	}

	@Deprecated
	public static void mergeAppliEdrangeToStandardDataGroup(Map<Long, Map<Integer, Map<Long, List<ContrastDataEntity>>>> standardDataMap, Map<Long, Map<Long, List<ContrastDataEntity>>> appliEdrangeDataMap) {
	}

	public static Map<Long, List<ContrastPropConfigEntity>> queryContrastProps(Collection<Long> stdIds) {
		// Empty input returns an immutable empty map without touching the database.
		if (CollectionUtils.isEmpty(stdIds)) {
			return Collections.emptyMap();
		}
		// One placeholder per id is added to the IN clause, and the ids are passed as bind
		// parameters.
		String sql = "select fid,fpscontrastpropconfid from t_hcdm_contrastps where fid in  " + HCDMDbHelper.getFidHolder(stdIds.size());
		DataSet dataSet = HCDMDbHelper.queryDataSet(sql, stdIds.toArray());
		// Config ids are collected per standard in the order the query returns them, and a
		// standard with no rows gets no entry.
		Map<Long, List<Long>> stdPropMap = Maps.newLinkedHashMapWithExpectedSize(stdIds.size());
		while (dataSet.hasNext()) {
			Row row = dataSet.next();
			Long stdId = row.getLong(0);
			Long configId = row.getLong(1);
			List<Long> cfgIds = stdPropMap.computeIfAbsent(stdId, (value) -> Lists.newArrayListWithCapacity(10));
			cfgIds.add(configId);
		}
		// The data set is closed once every row has been read.
		dataSet.close();
		List<ContrastPropConfigEntity> allCfg = ContrastConfigHelper.getAllContrastConfig();
		// If two configs share an id, the later one wins.
		Map<Long, ContrastPropConfigEntity> scmMap = allCfg.stream().collect(Collectors.toMap(ContrastPropConfigEntity::getId, Function.identity(), (o1, o2) -> o2));
		Map<Long, List<ContrastPropConfigEntity>> resultMap = Maps.newLinkedHashMapWithExpectedSize(stdIds.size());
		for (Map.Entry<Long, List<Long>> entry : stdPropMap.entrySet()) {
			List<Long> scmIds = entry.getValue();
			// Config ids that have no loaded config are dropped without notice.
			List<ContrastPropConfigEntity> cfgList = scmIds.stream().map(o -> scmMap.get(o)).filter(Objects::nonNull).collect(Collectors.toList());
			resultMap.computeIfAbsent(entry.getKey(), o -> cfgList);
		}
		return resultMap;
	}

	/**
	 * 查询对照属性，按照指标顺序排列
	 * @param stdIds
	 * @return
	 */
	@Deprecated
	public static Map<Long, List<ContrastPropConfigEntity>> queryContrastPropMap(Collection<Long> stdIds) {
		return null;
	}

	/**
	 * 查询标准的对照数据，按照指标排列顺序
	 * @param stdIds
	 * @return
	 */
	@Deprecated
	public static Map<Long, List<ContrastDataEntity>> queryContrastData(Collection<Long> stdIds) {
		return null;
	}

	/**
	 * 薪酬底座id转薪酬版id
	 * @param propCfg
	 * @param personPropMap
	 * @return
	 */
	public static Map<Long, Map<Long, Object>> convertToVersion(List<ContrastPropConfigEntity> propCfg, Map<Long, Map<Long, Object>> personPropMap) {
		// Each person's inner map is shallow-copied first, so the input maps are not changed.
		// Values that get no replacement keep their original ids.
		Map<Long, Map<Long, Object>> resultMap = Maps.newHashMapWithExpectedSize(personPropMap.size());
		for (Map.Entry<Long, Map<Long, Object>> entry : personPropMap.entrySet()) {
			resultMap.put(entry.getKey(), Maps.newHashMap(entry.getValue()));
		}
		for (ContrastPropConfigEntity cfg : propCfg) {
			if (StringUtils.isNotBlank(cfg.getObjectTypeIId())) {
				MainEntityType entityType = EntityMetadataCache.getDataEntityType(cfg.getObjectTypeIId());
				// 如果实体不存在关联字段，则不转换
				if(entityType.getProperty("iscurrentversion") == null || entityType.getProperty("sourcevid") == null){
					continue;
				}
				List<Long> propBoValue = Lists.newArrayList();
				// Ids from all persons are gathered so each config needs one call to
				// getVersionOfCurrent.
				for (Map.Entry<Long, Map<Long, Object>> entry : personPropMap.entrySet()) {
					Map<Long, Object> propToValue = entry.getValue();
					Object value = propToValue.get(cfg.getId());
					// A value may be a single Long or a list; any other type adds nothing.
					if(value instanceof List){
						propBoValue.addAll((List)value);
					}else if(value instanceof Long){
						propBoValue.add((Long)value);
					}
				}
				Map<Long, Long> boMap = BaseDataHisHelper.getVersionOfCurrent(cfg.getObjectTypeIId(), propBoValue);
				for (Map.Entry<Long, Map<Long, Object>> entry : personPropMap.entrySet()) {
					Map<Long, Object> propValue = entry.getValue();
					Map<Long, Object> propVersionValue = resultMap.computeIfAbsent(entry.getKey(), v -> Maps.newHashMap());
					Object value = propValue.get(cfg.getId());
					if (value == null) {
						continue;
					}
					if (value instanceof List) {
						// For list values, ids with no version map to 0 and are filtered out, so
						// [7, 8] with only 7 mapped gives one id.
						List<Long> sourceVidList = ((List<Long>) value).stream().map(aLong -> boMap.getOrDefault(aLong, 0L)).filter(aLong -> aLong > 0L).collect(Collectors.toList());
						propVersionValue.put(cfg.getId(), sourceVidList);
					} else if (value instanceof Long) {
						// For a single Long with no version, the copy made earlier keeps the
						// original id.
						Long vId = boMap.get(value);
						if (vId != null) {
							propVersionValue.put(cfg.getId(), vId);
						}
					}
				}
			}
		}
		return resultMap;
	}

	/**
	 * 薪酬版id转薪酬底座id
	 * @param propCfg
	 * @param personPropMap
	 * @return
	 */
	public static Map<Long, Map<Long, List<Long>>> convertToBo(List<ContrastPropConfigEntity> propCfg, Map<Long, Map<Long, List<Long>>> personPropMap) {
		// Inner maps are shallow-copied so the input is not changed. Conversion runs only for
		// entity types with both iscurrentversion and boid.
		Map<Long, Map<Long, List<Long>>> resultMap = Maps.newHashMapWithExpectedSize(personPropMap.size());
		for (Map.Entry<Long, Map<Long, List<Long>>> entry : personPropMap.entrySet()) {
			resultMap.put(entry.getKey(), Maps.newHashMap(entry.getValue()));
		}
		for (ContrastPropConfigEntity cfg : propCfg) {
			// 薪酬版
			if (StringUtils.isNotBlank(cfg.getObjectTypeIId())) {
				MainEntityType entityType = EntityMetadataCache.getDataEntityType(cfg.getObjectTypeIId());
				// 如果实体不存在关联字段，则不转换
				if(entityType.getProperty("iscurrentversion") == null || entityType.getProperty("boid") == null){
					continue;
				}
				List<Long> propVersionValue = Lists.newArrayList();
				for (Map.Entry<Long, Map<Long, List<Long>>> entry : personPropMap.entrySet()) {
					Map<Long, List<Long>> propToValue = entry.getValue();
					List<Long> value = propToValue.get(cfg.getId());
					if(CollectionUtils.isNotEmpty(value)){
						propVersionValue.addAll(value);
					}
				}
				// Version ids from all persons are mapped in one call to getCurrentOfVersion.
				Map<Long, Long> versionToBoMap = BaseDataHisHelper.getCurrentOfVersion(cfg.getObjectTypeIId(), propVersionValue);
				for (Map.Entry<Long, Map<Long, List<Long>>> entry : personPropMap.entrySet()) {
					Map<Long, List<Long>> propValue = entry.getValue();
					Map<Long, List<Long>> propBoValue = resultMap.computeIfAbsent(entry.getKey(), v -> Maps.newHashMap());
					Object value = propValue.get(cfg.getId());
					if (value == null) {
						continue;
					}
					// Unlike convertToVersion, an id with no mapping is kept as it is; only
					// non-positive ids are dropped.
					List<Long> sourceVidList = ((List<Long>) value).stream().map(vid -> versionToBoMap.getOrDefault(vid, vid))
							.filter(aLong -> aLong > 0L).collect(Collectors.toList());
					propBoValue.put(cfg.getId(), sourceVidList);
				}
			}
		}
		return resultMap;
	}
	
	/**
	 * 根据范围区间获取薪资金额或岗位数
	 * 
	 * @param begin
	 * @param end
	 * @param stdDataList
	 * @param gradeIdentityToIndexMap
	 * @param rankIdentityToIndexMap
	 * @param withAmount              true 薪资金额，false 岗位数
	 * @return
	 */
	public static Pair<BigDecimal, BigDecimal> getMinMaxValueByInterval(GradeRankKey begin, GradeRankKey end,
			List<SalaryStdDataEntity> stdDataList, Map<Long, Integer> gradeIdentityToIndexMap,
			Map<Long, Integer> rankIdentityToIndexMap, boolean withAmount) {
		// 职等数量
		int rankSize = rankIdentityToIndexMap.size();

		// 获取开始和结束坐标
		Integer beginGradeIndex = gradeIdentityToIndexMap.get(begin.getGradeEntity().getGradeIdentity());
		// Every grade and rank identity used here must be in the index maps, or unboxing the
		// missing index throws NullPointerException.
		Integer beginRankIndex = rankIdentityToIndexMap.get(begin.getRankEntity().getRankIdentity());

		Integer endGradeIndex = gradeIdentityToIndexMap.get(end.getGradeEntity().getGradeIdentity());
		Integer endRankIndex = rankIdentityToIndexMap.get(end.getRankEntity().getRankIdentity());

		// 计算出开始和结束的序号
		int beginPositionNumber = beginGradeIndex * rankSize + beginRankIndex;
		// Grade and rank flatten to one number, grade index × rank count + rank index. With 3
		// ranks, grade 1 rank 2 gives 5 and grade 2 rank 0 gives 6, so cells 5 and 6 are scanned.
		int endPositionNumber = endGradeIndex * rankSize + endRankIndex;

		// 将真实坐标转换成序号
		HashMap<Integer, SalaryStdDataEntity> positionNumberMap = Maps.newHashMapWithExpectedSize(stdDataList.size());
		for (SalaryStdDataEntity entity : stdDataList) {
			Integer rankIndex = rankIdentityToIndexMap.get(entity.getRankIdentity());
			Integer gradeIndex = gradeIdentityToIndexMap.get(entity.getGradeIdentity());

			// Positions stay distinct only while rank indexes are below the rank count; two
			// entries on the same position keep the later one.
			Integer positionNumber = gradeIndex * rankSize + rankIndex;

			positionNumberMap.put(positionNumber, entity);
		}

		BigDecimal minValue = null;
		BigDecimal maxValue = null;
		// If the begin position is after the end position, no cell is scanned and both results
		// stay null.
		for (int i = beginPositionNumber; i <= endPositionNumber; i++) {
			SalaryStdDataEntity entity = positionNumberMap.get(i);
			if (null == entity) {
				continue;
			}
			// For amounts, both the minimum and the maximum are taken from each cell's getMin
			// value; otherwise they come from getSalaryCount. Cells with no value are skipped.
			BigDecimal value = withAmount ? entity.getMin() : entity.getSalaryCount();
			if (value == null) {
				continue;
			}
			if (minValue == null) {
				minValue = value;
				maxValue = value;
			} else {
				if (value.compareTo(minValue) < 0) {
					minValue = value;
				}
				if (maxValue != null && maxValue.compareTo(value) < 0) {
					maxValue = value;
				}
			}
		}
		// Returns the smallest and largest values found in the interval, or nulls when no cell had
		// a value.
		return new Pair<>(minValue, maxValue);
	}

}
