/*
 * Turns grade-to-rank relation JSON (a grade id mapped to a list of rank ids) into ordered ranges
 * and display names. getGradeAndRankNameFromMatchGradeRankRel gathers every grade and rank id
 * across the relations and fetches their names and rank sequence numbers from
 * DecAdjApprGridHelper. That name entity then drives the ordering in
 * convertMatchGradeRankRelToAmountStdRange, which reduces one relation to first-to-last ranges.
 * formatGradeAndRankRangeName parses a stored range back from JSON and hands naming to
 * DecAdjApprGridHelper. Blank or malformed JSON is logged and treated as empty instead of being
 * thrown.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 薪等薪档名称帮助类：解析人员匹配的薪等薪档关系（salargrel，JSON 格式 {薪等ID:[薪档ID,...]}），
 * 转为金额标准范围并格式化显示名称。
 */
public class GradeAndRankNameHelper {

    private static final Log LOGGER = LogFactory.getLog(GradeAndRankNameHelper.class);

    private GradeAndRankNameHelper() {
    }

    /**
     * 解析所有薪等薪档关系，查询涉及的薪等、薪档名称。
     *
     * @param matchGradeRankRelList 薪等薪档关系 JSON 列表，空值跳过
     * @return 薪等（按薪等序号排列）和薪档（序号、名称）名称
     */
    public static GradeAndRankNameEntity getGradeAndRankNameFromMatchGradeRankRel(List<String> matchGradeRankRelList) {
        // Sets remove ids shared by several relations, so each name is fetched once.
        Set<Long> gradeIds = new HashSet<>(16);
        Set<Long> rankIds = new HashSet<>(16);
        if (matchGradeRankRelList != null) {
            for (String matchGradeRankRel : matchGradeRankRelList) {
                // parseMatchGradeRankRel never returns null, so a blank or malformed entry simply
                // adds no ids.
                Map<Long, List<Long>> relMap = parseMatchGradeRankRel(matchGradeRankRel);
                for (Map.Entry<Long, List<Long>> entry : relMap.entrySet()) {
                    gradeIds.add(entry.getKey());
                    // A grade whose rank list is null is still collected, so it gets a name even
                    // without ranks.
                    if (entry.getValue() != null) {
                        for (Long rankId : entry.getValue()) {
                            if (rankId != null) {
                                rankIds.add(rankId);
                            }
                        }
                    }
                }
            }
        }
        // The lookup is skipped when nothing was collected. With an empty name map, sorting falls
        // back to id order.
        Map<Long, String> gradeIdToNameMap = gradeIds.isEmpty() ? new LinkedHashMap<>(0)
                : DecAdjApprGridHelper.getGradeIdToNameMap(gradeIds);
        Map<Long, Pair<Integer, String>> rankIdToNameMap = rankIds.isEmpty() ? new LinkedHashMap<>(0)
                : DecAdjApprGridHelper.getRankIdToNameMap(rankIds);
        return new GradeAndRankNameEntity(gradeIdToNameMap, rankIdToNameMap);
    }

    /**
     * 把薪等薪档关系转为金额标准范围。
     * 使用薪档时：每个薪等一个区间（最小薪档、最大薪档），按薪档序号取最小和最大；
     * 不使用薪档时：所有薪等按薪等顺序取一个区间（最小薪等、最大薪等）。
     *
     * @param matchGradeRankRel 薪等薪档关系 JSON
     * @param isUseRank 薪酬项目是否使用薪档
     * @param gradeAndRankNameEntity 薪等薪档名称，用于排序
     * @return 金额标准范围，关系为空时返回 null
     */
    public static AmountStdRangeEntity convertMatchGradeRankRelToAmountStdRange(String matchGradeRankRel,
            Boolean isUseRank, GradeAndRankNameEntity gradeAndRankNameEntity) {
        Map<Long, List<Long>> relMap = parseMatchGradeRankRel(matchGradeRankRel);
        if (relMap.isEmpty()) {
            return null;
        }
        // Grades follow the name map's iteration order, and grades without a name come after it in
        // id order. For example, relation {5:[...],3:[...]} with name map order 3, 5 gives [3, 5].
        List<Long> sortedGradeIds = sortGradeIds(relMap.keySet(), gradeAndRankNameEntity);
        Map<Long, List<Pair<Long, Long>>> positionInfo = new LinkedHashMap<>(16);
        List<Pair<Long, Long>> positionInfoOfNotUseRank = new ArrayList<>(1);
        // Boolean.TRUE.equals treats a null flag the same as not using ranks.
        if (Boolean.TRUE.equals(isUseRank)) {
            for (Long gradeId : sortedGradeIds) {
                List<Long> rankIds = sortRankIds(relMap.get(gradeId), gradeAndRankNameEntity);
                // A grade whose ranks are null or all null gets no entry, so positionInfo can end
                // up empty even though relMap was not.
                if (rankIds.isEmpty()) {
                    continue;
                }
                List<Pair<Long, Long>> rankRange = new ArrayList<>(1);
                // Only the first and last ranks after sorting are kept. For example, ids 12, 11,
                // 13 with sequences 2, 1, 3 become the pair (11, 13).
                rankRange.add(new Pair<>(rankIds.get(0), rankIds.get(rankIds.size() - 1)));
                positionInfo.put(gradeId, rankRange);
            }
        } else {
            // relMap is non-empty here, so sortedGradeIds holds at least one id. A single grade 7
            // gives the pair (7, 7), and positionInfo stays empty in this branch.
            positionInfoOfNotUseRank.add(new Pair<>(sortedGradeIds.get(0), sortedGradeIds.get(sortedGradeIds.size() - 1)));
        }
        return new AmountStdRangeEntity(positionInfo, positionInfoOfNotUseRank);
    }

    /**
     * 格式化金额标准范围显示名称，如 "G1R1-G1R3;G2R1"（使用薪档）或 "G1-G3"（不使用薪档）。
     *
     * @param amountStdRangeJson 金额标准范围 JSON
     * @param gradeAndRankNameEntity 薪等薪档名称
     * @return 显示名称，无范围时返回 null
     */
    public static String formatGradeAndRankRangeName(String amountStdRangeJson, GradeAndRankNameEntity gradeAndRankNameEntity) {
        // The literal string null is handled like a blank value, so parseObject is never reached
        // for text that holds no range.
        if (StringUtils.isBlank(amountStdRangeJson) || "null".equals(amountStdRangeJson) || gradeAndRankNameEntity == null) {
            return null;
        }
        AmountStdRangeEntity amountStdRangeEntity;
        try {
            amountStdRangeEntity = JSON.parseObject(amountStdRangeJson, AmountStdRangeEntity.class, Feature.OrderedField);
        } catch (Exception e) {
            LOGGER.error("GradeAndRankNameHelper formatGradeAndRankRangeName parse error: {}", amountStdRangeJson, e);
            return null;
        }
        if (amountStdRangeEntity == null) {
            return null;
        }
        Map<Long, List<Pair<Long, Long>>> positionInfo = amountStdRangeEntity.getPositionInfo();
        List<Pair<Long, Long>> positionInfoOfNotUseRank = amountStdRangeEntity.getPositionInfoOfNotUseRank();
        // Per-grade ranges take precedence. The grade-only list is used only when positionInfo is
        // null or empty.
        if (MapUtils.isNotEmpty(positionInfo)) {
            return DecAdjApprGridHelper.buildMatchGradeAndRankRangeDisplayName(positionInfo, gradeAndRankNameEntity);
        }
        if (CollectionUtils.isNotEmpty(positionInfoOfNotUseRank)) {
            return DecAdjApprGridHelper.buildAllMatchGradeRangeName(positionInfoOfNotUseRank, gradeAndRankNameEntity);
        }
        return null;
    }

    /**
     * Returns an empty immutable map for blank, malformed or null-parsing input, so callers never
     * need a null check.
     */
    private static Map<Long, List<Long>> parseMatchGradeRankRel(String matchGradeRankRel) {
        if (StringUtils.isBlank(matchGradeRankRel)) {
            return Collections.emptyMap();
        }
        try {
            // Parsing into a LinkedHashMap with OrderedField keeps grade keys in their JSON order,
            // and the keys are converted to Long.
            Map<Long, List<Long>> relMap = JSON.parseObject(matchGradeRankRel,
                    new TypeReference<LinkedHashMap<Long, List<Long>>>() {
                    }, Feature.OrderedField);
            return relMap == null ? Collections.<Long, List<Long>>emptyMap() : relMap;
        } catch (Exception e) {
            LOGGER.error("GradeAndRankNameHelper parse salargrel error: {}", matchGradeRankRel, e);
            return Collections.emptyMap();
        }
    }

    /**
     * 按名称实体中薪等的顺序（薪等序号升序）排序，名称实体中没有的薪等排在最后并按ID排序。
     */
    private static List<Long> sortGradeIds(Set<Long> gradeIds, GradeAndRankNameEntity nameEntity) {
        List<Long> sorted = new ArrayList<>(gradeIds.size());
        Map<Long, String> gradeNameMap = nameEntity == null ? null : nameEntity.getSalaryGradeIdToNameMap();
        if (gradeNameMap != null) {
            // The first pass walks the name map and keeps the grades present in the input, so the
            // order follows the name map, not the input.
            for (Long gradeId : gradeNameMap.keySet()) {
                if (gradeIds.contains(gradeId)) {
                    sorted.add(gradeId);
                }
            }
        }
        // Grades with no name entry are sorted by id and appended. For example, input {9, 4, 2}
        // with only 9 named gives [9, 2, 4].
        List<Long> rest = new ArrayList<>(gradeIds);
        rest.removeAll(sorted);
        Collections.sort(rest);
        sorted.addAll(rest);
        return sorted;
    }

    /**
     * 按薪档序号升序排序，名称实体中没有的薪档排在最后。
     */
    private static List<Long> sortRankIds(List<Long> rankIds, GradeAndRankNameEntity nameEntity) {
        List<Long> sorted = new ArrayList<>(16);
        if (rankIds == null) {
            return sorted;
        }
        for (Long rankId : rankIds) {
            // Drops null ids and duplicates while keeping the order in which ids were first seen.
            if (rankId != null && !sorted.contains(rankId)) {
                sorted.add(rankId);
            }
        }
        final Map<Long, Pair<Integer, String>> rankNameMap = nameEntity == null ? null : nameEntity.getSalaryRankIdToNameMap();
        // Sorts by rank sequence (the pair key). A rank with no entry or no sequence gets
        // Integer.MAX_VALUE and goes last, and ties are broken by id. For example, ids 30
        // (sequence 2), 10 (no entry) and 20 (sequence 2) sort to 20, 30, 10.
        sorted.sort(Comparator.comparingInt((Long rankId) -> {
            if (rankNameMap == null || rankNameMap.get(rankId) == null || rankNameMap.get(rankId).getKey() == null) {
                return Integer.MAX_VALUE;
            }
            return rankNameMap.get(rankId).getKey();
        }).thenComparing(Comparator.naturalOrder()));
        return sorted;
    }
}
