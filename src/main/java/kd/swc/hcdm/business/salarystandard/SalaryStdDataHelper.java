/*
 * Filters, groups, orders and summarizes standard-table cell data by item, grade and rank
 * identity. Filters turn the wanted identities into a HashSet and stream the data through it.
 * Grouping methods build LinkedHashMaps, so keys follow their first appearance in the input, and a
 * null list gives an empty result. The two field-key methods turn grouped data into maps from a
 * generated data-matched key to a value. They produce one key per SalaryStdGridFieldSeqEnum
 * constant, for the grouped-by-item and tabular grids. The other helpers sort lists in place or
 * compute a median.
 */
package kd.swc.hcdm.business.salarystandard;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;

/**
 * 薪酬标准表标准数据（单元格数据）的筛选、分组与排序工具
 * <p>
 * 分组所用的项目、薪等、薪档均为标识（identity）。每次分组都生成新的集合，调用方可独立修改。
 */
public class SalaryStdDataHelper {

    /**
     * Prefix passed to both dynamic-field key generators, so grouped and tabular keys are built
     * from the same leading part.
     */
    private static final String DYNAMIC_FIELD_PREFIX = "dgdf";

    private static final String DECIMAL_FIELD_TYPE = "decimalfield";

    private SalaryStdDataHelper() {
    }

    /**
     * 取薪档标识在给定集合内的数据
     */
    public static List<SalaryStdDataEntity> getByRankIds(Collection<Long> rankIdentities, List<SalaryStdDataEntity> dataList) {
        if (dataList == null || rankIdentities == null) {
            return new ArrayList<>();
        }
        // Copying into a HashSet makes each membership test constant time. Duplicate identities in
        // the input collapse.
        Set<Long> rankSet = new HashSet<>(rankIdentities);
        return dataList.stream().filter(data -> rankSet.contains(data.getRankIdentity())).collect(Collectors.toList());
    }

    /**
     * 取项目标识在给定集合内的数据
     */
    public static List<SalaryStdDataEntity> getByItemIds(Collection<Long> itemIdentities, List<SalaryStdDataEntity> dataList) {
        if (dataList == null || itemIdentities == null) {
            return new ArrayList<>();
        }
        Set<Long> itemSet = new HashSet<>(itemIdentities);
        return dataList.stream().filter(data -> itemSet.contains(data.getItemIdentity())).collect(Collectors.toList());
    }

    /**
     * 取属于给定项目的数据
     */
    public static List<SalaryStdDataEntity> filterByItem(List<SalaryStdDataEntity> dataList, List<SalaryStdItemEntity> itemEntities) {
        // A null data list is handled by getByItemIds, which returns an empty list.
        if (itemEntities == null) {
            return new ArrayList<>();
        }
        Set<Long> itemIdentities = itemEntities.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toSet());
        return getByItemIds(itemIdentities, dataList);
    }

    /**
     * 按薪档标识取数据，结果按给定薪档的顺序排列；输入为空时返回空列表
     */
    public static List<SalaryStdDataEntity> fetchDataWithRankId(List<SalaryStdDataEntity> dataList, List<Long> rankIdentities) {
        if (dataList == null || rankIdentities == null) {
            return new ArrayList<>();
        }
        // putIfAbsent keeps the first position of a repeated identity. For example, [5, 8, 5] maps
        // 5 to 0 and 8 to 1.
        Map<Long, Integer> rankOrder = new HashMap<>(rankIdentities.size());
        for (int i = 0; i < rankIdentities.size(); i++) {
            rankOrder.putIfAbsent(rankIdentities.get(i), i);
        }
        // The stream sort is stable on this ordered stream, so data sharing a rank keep their
        // input order.
        return dataList.stream().filter(data -> rankOrder.containsKey(data.getRankIdentity()))
                .sorted(Comparator.comparingInt(data -> rankOrder.get(data.getRankIdentity())))
                .collect(Collectors.toList());
    }

    /**
     * 按薪等标识分组
     */
    public static Map<Long, List<SalaryStdDataEntity>> groupByGrade(List<SalaryStdDataEntity> dataList) {
        Map<Long, List<SalaryStdDataEntity>> result = new LinkedHashMap<>(16);
        if (dataList == null) {
            return result;
        }
        for (SalaryStdDataEntity data : dataList) {
            // computeIfAbsent creates each grade's list on first sight. A null grade identity
            // becomes an ordinary key, since LinkedHashMap allows it.
            result.computeIfAbsent(data.getGradeIdentity(), key -> new ArrayList<>()).add(data);
        }
        return result;
    }

    /**
     * 按项目标识分组，输入可为空
     */
    public static Map<Long, List<SalaryStdDataEntity>> groupByItem(List<SalaryStdDataEntity> dataList) {
        Map<Long, List<SalaryStdDataEntity>> result = new LinkedHashMap<>(16);
        if (dataList == null) {
            return result;
        }
        for (SalaryStdDataEntity data : dataList) {
            // Entries are appended in input order, so each item's list keeps the order the data
            // arrived in.
            result.computeIfAbsent(data.getItemIdentity(), key -> new ArrayList<>()).add(data);
        }
        return result;
    }

    /**
     * 按薪等、项目分组
     */
    public static Map<Long, Map<Long, List<SalaryStdDataEntity>>> groupByGradeItem(List<SalaryStdDataEntity> dataList) {
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> result = new LinkedHashMap<>(16);
        if (dataList == null) {
            return result;
        }
        for (SalaryStdDataEntity data : dataList) {
            // The outer map is keyed by grade and the inner map by item. Both levels keep
            // first-seen order.
            result.computeIfAbsent(data.getGradeIdentity(), key -> new LinkedHashMap<>(16))
                    .computeIfAbsent(data.getItemIdentity(), key -> new ArrayList<>()).add(data);
        }
        return result;
    }

    /**
     * 按项目、薪等分组
     */
    public static Map<Long, Map<Long, List<SalaryStdDataEntity>>> groupByItemGrade(List<SalaryStdDataEntity> dataList) {
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> result = new LinkedHashMap<>(16);
        if (dataList == null) {
            return result;
        }
        for (SalaryStdDataEntity data : dataList) {
            // The same nesting as groupByGradeItem with the levels swapped: item outside, grade
            // inside.
            result.computeIfAbsent(data.getItemIdentity(), key -> new LinkedHashMap<>(16))
                    .computeIfAbsent(data.getGradeIdentity(), key -> new ArrayList<>()).add(data);
        }
        return result;
    }

    /**
     * 按薪等、薪档分组
     */
    public static Map<Long, Map<Long, List<SalaryStdDataEntity>>> groupByGradeAndRank(List<SalaryStdDataEntity> dataList) {
        Map<Long, Map<Long, List<SalaryStdDataEntity>>> result = new LinkedHashMap<>(16);
        if (dataList == null) {
            return result;
        }
        for (SalaryStdDataEntity data : dataList) {
            // The inner level is keyed by rank identity instead of item.
            result.computeIfAbsent(data.getGradeIdentity(), key -> new LinkedHashMap<>(16))
                    .computeIfAbsent(data.getRankIdentity(), key -> new ArrayList<>()).add(data);
        }
        return result;
    }

    /**
     * 按薪等、项目、薪档分组，同一单元格重复时保留后者
     */
    public static Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> groupByGradeItemRank(List<SalaryStdDataEntity> dataList) {
        Map<Long, Map<Long, Map<Long, SalaryStdDataEntity>>> result = new LinkedHashMap<>(16);
        if (dataList == null) {
            return result;
        }
        for (SalaryStdDataEntity data : dataList) {
            result.computeIfAbsent(data.getGradeIdentity(), key -> new LinkedHashMap<>(16))
                    .computeIfAbsent(data.getItemIdentity(), key -> new LinkedHashMap<>(16))
                    .put(data.getRankIdentity(), data);
        }
        return result;
    }

    /**
     * 按薪档顺序升序排列（原地排序），不在薪档映射中的数据排在最后
     *
     * @param dataList    数据
     * @param rankEntityMap key 为薪档标识
     */
    public static void sortByRankIndex(List<SalaryStdDataEntity> dataList, Map<Long, SalaryRankEntity> rankEntityMap) {
        if (dataList == null || dataList.size() < 2) {
            return;
        }
        // List.sort is stable. Data whose rank is absent from the map get Integer.MAX_VALUE and
        // move to the end in their old order. A null map leaves the list unchanged.
        dataList.sort(Comparator.comparingInt(data -> {
            SalaryRankEntity rankEntity = rankEntityMap == null ? null : rankEntityMap.get(data.getRankIdentity());
            return rankEntity == null ? Integer.MAX_VALUE : rankEntity.getRankIndex();
        }));
    }

    /**
     * 取一个薪等下标准薪档数据的中位值
     *
     * @param dataList   一个薪等、一个项目下的标准薪档数据
     * @param withAmount true 取金额（最小值），false 取薪点数
     * @return 中位值；没有值时返回 null
     */
    public static BigDecimal getMiddleValueByStandardRankData(List<SalaryStdDataEntity> dataList, boolean withAmount) {
        if (dataList == null || dataList.isEmpty()) {
            return null;
        }
        // Null values are dropped before sorting, so a list of only nulls falls through to the
        // empty check and yields null.
        List<BigDecimal> values = dataList.stream()
                .map(data -> withAmount ? data.getMin() : data.getSalaryCount())
                .filter(Objects::nonNull)
                .sorted()
                .collect(Collectors.toList());
        if (values.isEmpty()) {
            return null;
        }
        int size = values.size();
        // An odd count returns the middle element itself, with its own scale. For example, 10, 20,
        // 30 gives 20.
        if (size % 2 == 1) {
            return values.get(size / 2);
        }
        BigDecimal lower = values.get(size / 2 - 1);
        BigDecimal upper = values.get(size / 2);
        // An even count averages the two middle values with at least 4 decimals. For example, 10.5
        // and 11 have scale 1, the division uses scale 4, and the result is 10.7500 rounded half
        // up.
        int scale = Math.max(lower.scale(), upper.scale());
        return lower.add(upper).divide(BigDecimal.valueOf(2L), Math.max(scale, 4), RoundingMode.HALF_UP);
    }

    /**
     * 分组展示（按项目分组）时，按薪等生成“字段匹配键 → 值”的数据
     *
     * @param gradeDataMap  key 为薪等标识
     * @param gradeEntities 需要展示的薪等
     * @return key 为薪等标识
     */
    public static Map<Long, Map<String, BigDecimal>> groupDataForGroupItemFieldKey(Map<Long, List<SalaryStdDataEntity>> gradeDataMap,
                                                                                 List<SalaryGradeEntity> gradeEntities) {
        Map<Long, Map<String, BigDecimal>> result = new LinkedHashMap<>(16);
        if (gradeEntities == null) {
            return result;
        }
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            Map<String, BigDecimal> fieldValues = new HashMap<>(16);
            // The grade is added before its data is checked, so every requested grade gets a map,
            // even one with no data.
            result.put(gradeEntity.getGradeIdentity(), fieldValues);
            List<SalaryStdDataEntity> dataOfGrade = gradeDataMap == null ? null : gradeDataMap.get(gradeEntity.getGradeIdentity());
            if (dataOfGrade == null) {
                continue;
            }
            for (SalaryStdDataEntity data : dataOfGrade) {
                for (SalaryStdGridFieldSeqEnum seqEnum : SalaryStdGridFieldSeqEnum.values()) {
                    // The key combines item, rank and seq code, so cells of different items or
                    // ranks in one grade never collide. Only a duplicate data entry overwrites an
                    // earlier value.
                    String key = new DynamicFieldIdGenerationParamForGroup(DYNAMIC_FIELD_PREFIX, SalaryStdGridDisplayTypeEnum.GROUPITEMS,
                            DECIMAL_FIELD_TYPE, data.getItemIdentity(), data.getRankIdentity(), seqEnum.getCode()).generateDataMatchedKey();
                    fieldValues.put(key, data.getValueBySeq(seqEnum.getCode()));
                }
            }
        }
        return result;
    }

    /**
     * 表格展示时，按薪等薪档分组数据
     *
     * @param dataList       数据
     * @param gradeEntityMap key 为薪等标识
     * @param rankEntityMap  key 为薪档标识
     * @return 薪等或薪档不存在的数据不返回
     */
    public static Map<GradeRankKey, List<SalaryStdDataEntity>> groupByGradeRankKey(List<SalaryStdDataEntity> dataList,
                                                                                Map<Long, SalaryGradeEntity> gradeEntityMap,
                                                                                Map<Long, SalaryRankEntity> rankEntityMap) {
        Map<GradeRankKey, List<SalaryStdDataEntity>> result = new LinkedHashMap<>(16);
        if (dataList == null) {
            return result;
        }
        for (SalaryStdDataEntity data : dataList) {
            // Both maps are read without null checks, so they are required whenever the data list
            // is non-null.
            SalaryGradeEntity gradeEntity = gradeEntityMap.get(data.getGradeIdentity());
            SalaryRankEntity rankEntity = rankEntityMap.get(data.getRankIdentity());
            if (gradeEntity == null || rankEntity == null) {
                continue;
            }
            // Data whose grade or rank is missing from its map are skipped before a key is built.
            result.computeIfAbsent(new GradeRankKey(gradeEntity, rankEntity), key -> new ArrayList<>()).add(data);
        }
        return result;
    }

    /**
     * 表格展示时，按薪等薪档生成“字段匹配键 → 值”的数据
     */
    public static Map<GradeRankKey, Map<String, BigDecimal>> groupDataForTabularFieldKey(Map<GradeRankKey, List<SalaryStdDataEntity>> gradeRankDataMap) {
        Map<GradeRankKey, Map<String, BigDecimal>> result = new LinkedHashMap<>(16);
        if (gradeRankDataMap == null) {
            return result;
        }
        for (Map.Entry<GradeRankKey, List<SalaryStdDataEntity>> entry : gradeRankDataMap.entrySet()) {
            Map<String, BigDecimal> fieldValues = new HashMap<>(16);
            for (SalaryStdDataEntity data : entry.getValue()) {
                for (SalaryStdGridFieldSeqEnum seqEnum : SalaryStdGridFieldSeqEnum.values()) {
                    // The rank is not part of the key, because the grade and rank already form the
                    // outer map key. Values of different items under one grade and rank share a
                    // single field map.
                    String key = new DynamicFieldIdGenerationParamForTabular(DYNAMIC_FIELD_PREFIX, SalaryStdGridDisplayTypeEnum.TABULAR,
                            DECIMAL_FIELD_TYPE, data.getItemIdentity(), seqEnum.getCode()).generateDataMatchedKey();
                    fieldValues.put(key, data.getValueBySeq(seqEnum.getCode()));
                }
            }
            // The entry's field map is stored only after all of its data and seq codes have been
            // written.
            result.put(entry.getKey(), fieldValues);
        }
        return result;
    }
}
