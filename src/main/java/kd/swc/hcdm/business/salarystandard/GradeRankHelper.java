/*
 * Converts between salary grade and rank selections and a compact range code. Each grade-rank cell
 * maps to the integer (gradeIndex-1)*carryBit + (rankIndex-1), where carryBit is the number of
 * standard ranks, and runs of consecutive integers are stored as inclusive GradeRankValue
 * intervals. Encoding goes from identity maps through calGradeRankValue and makeGradeRankValue.
 * Decoding goes through getIdentityMapFromCarryBitValue and createGradeRankKey, and interval
 * helpers split, intersect, merge, test containment, remap and name those codes. Grade and rank
 * rows are read per standard version by SQL. Special ranks come from a query filtered by extension
 * plugins and cached per helper instance, which is the only state the class keeps.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.rpc.holders.IntHolder;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetItemRankEvent;
import kd.sdk.swc.hcdm.business.extpoint.salarystd.event.OnGetSpecialRankEvent;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.calculate.DefaultStdTableExtPlugin;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.GradeRankValueOutbound;
import kd.swc.hcdm.common.enums.SalaryRankOperationKey;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 该类后期涉及到的方法只需要基于"标准职级"去做对比或展示
 */
public class GradeRankHelper {
    // 获取组合项薪等列表的插件
    private HRPluginProxy<IStdTableExtPlugin> proxy = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(), IStdTableExtPlugin.class,
            "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetRankListOfItem", null);

    /**
     * 获取特殊薪级维护的插件
     */
    private HRPluginProxy<IStdTableExtPlugin> proxyOfSpecialRank = HRPlugInProxyFactory.create(new DefaultStdTableExtPlugin(),
            IStdTableExtPlugin.class,
            "kd.sdk.swc.hcdm.business.extpoint.salarystd.IStdTableExtPlugin#onGetSpecialRankList", null);

    /**
     * Created on first use by getSpecialRankWithExt and keyed by "TYPE_scene", for example
     * "BROADBAND_2". It lives only as long as this helper instance, so a fresh instance always
     * starts with an empty cache.
     */
    private Map<String, DynamicObject[]> specialRankCache;

    public static final String displayMedianValue = "1000000000001";
    public static final String displayIncreasingCoefficient = "1000000000002";
    public static final String displayWidth = "1000000000003";
    public static final String displayGearDifference = "1000000000004";
    public static final String displayOverlap = "1000000000005";
    public static final String displayIsoDifference = "1000000000006";

    /**
     * Each call builds a new helper, so neither the special-rank cache nor the plugin proxies are
     * shared between calls made through getInstance. Hold one instance to reuse cached lookups.
     */
    public static GradeRankHelper getInstance() {
        return new GradeRankHelper();
    }

    /**
     * When two entities share a grade identity, the merge function keeps the later one in list
     * order, so the map holds one entity per identity.
     */
    public static Map<Long, SalaryGradeEntity> groupByGradeIdentity(List<SalaryGradeEntity> gradeEntities) {
        return gradeEntities.stream().collect(Collectors.toMap(SalaryGradeEntity::getGradeIdentity, Function.identity(), (p1, p2) -> p2));
    }

    /**
     * A repeated name keeps the last entity in list order, whereas gradeGroupByName keeps the
     * first identity for a repeated name.
     */
    public static Map<String, SalaryGradeEntity> groupByGradeName(List<SalaryGradeEntity> gradeEntities) {
        return gradeEntities.stream().collect(Collectors.toMap(SalaryGradeEntity::getGradeName, Function.identity(), (p1, p2) -> p2));
    }

    /**
     * 以rankIdentity为key，如果rankIdentity重复就保留一个即可
     *
     * @param rankEntities 薪级实体
     * @return 以rankIdentity为key的map
     */
    public static Map<Long, SalaryRankEntity> groupByRankIdentity(List<SalaryRankEntity> rankEntities) {
        return rankEntities.stream().collect(Collectors.toMap(SalaryRankEntity::getRankIdentity, Function.identity(), (p1, p2) -> p2));
    }

    /**
     * Same last-one-wins rule as groupByGradeName, applied to rank names.
     */
    public static Map<String, SalaryRankEntity> groupByRankName(List<SalaryRankEntity> rankEntities) {
        return rankEntities.stream().collect(Collectors.toMap(SalaryRankEntity::getRankName, Function.identity(), (p1, p2) -> p2));
    }

    /**
     * 根据范围对比实体构造结构 已经废弃
     *
     * @param gradeRankContrastDatas list
     * @return list
     */
    @Deprecated
    public static List<ContrastDataEntity> buildStructureForGradeRank(List<ContrastDataEntity> gradeRankContrastDatas) {
        return null;
    }

    /**
     * Flattens exactly one level: each top node is followed by its direct children, and
     * grandchildren are not added. For example, [G1{A,B}, G2{C}] gives G1, A, B, G2, C. An empty
     * input gives an empty list.
     */
    public static List<ContrastDataEntity> getAllGradeRankFromStructure(List<ContrastDataEntity> gradeRankContrastDatas) {
        List<ContrastDataEntity> resultList = Lists.newArrayListWithExpectedSize(10);
        for (ContrastDataEntity parent : gradeRankContrastDatas) {
            resultList.add(parent);
            resultList.addAll(parent.getChildren());
        }
        return resultList;
    }

    /**
     * 已经废弃
     *
     * @param gradeRankContrastData structure
     * @param gradeEntityMap        gradeId -> sgEntity
     * @param rankEntityMap         rankId -> srEntity
     * @return list
     */
    @Deprecated
    public static String concatGradeRankName(List<ContrastDataEntity> gradeRankContrastData, Map<Long, SalaryGradeEntity> gradeEntityMap,
                                             Map<Long, SalaryRankEntity> rankEntityMap) {
        return null;
    }

    /**
     * Emits one key per child node, pairing the parent's grade with the child's rank. A parent
     * with no children contributes nothing, so a grade without rank children is absent from the
     * result. Lookups use contrastPropValue as the map key, and a missing key yields a null entity
     * inside the key rather than an error. When isUserRank is false, every key's rank side is
     * null.
     */
    public static List<GradeRankKey> getGradeRankKey(List<ContrastDataEntity> gradeRankContrastData, Map<Long, SalaryGradeEntity> gradeEntityMap,
                                                     Map<Long, SalaryRankEntity> rankEntityMap, boolean isUserRank) {
        List<GradeRankKey> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(gradeRankContrastData)) {
            return result;
        }
        for (ContrastDataEntity contrastData : gradeRankContrastData) {
            List<ContrastDataEntity> list = contrastData.getChildren();
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            for (ContrastDataEntity dataEntity : list) {
                GradeRankKey gradeRankKey = new GradeRankKey(gradeEntityMap.get(contrastData.getContrastPropValue()),
                        isUserRank ? rankEntityMap.get(dataEntity.getContrastPropValue()) : null);
                result.add(gradeRankKey);
            }
        }
        return result;
    }

    /**
     * 已经不用了,使用getGradeRankKey(List<ContrastDataEntity>,Map,Map,boolean isUserRank)代替
     *
     * @param gradeRankContrastData structure
     * @param gradeEntityMap        gradeId -> sgEntity
     * @param rankEntityMap         rankId -> srEntity
     * @return list
     */
    @Deprecated
    public static List<GradeRankKey> getGradeRankKey(List<ContrastDataEntity> gradeRankContrastData, Map<Long, SalaryGradeEntity> gradeEntityMap,
                                                     Map<Long, SalaryRankEntity> rankEntityMap) {
        return null;
    }

    /**
     * Counts the same child nodes that getGradeRankKey turns into keys. The two maps are only
     * checked for null and never looked up, so the count includes children whose ids would not
     * resolve to entities.
     */
    public static int countGradeRankKey(List<ContrastDataEntity> gradeRankContrastData, Map<Long, SalaryGradeEntity> gradeEntityMap,
                                        Map<Long, SalaryRankEntity> rankEntityMap) {
        int total = 0;
        if (CollectionUtils.isEmpty(gradeRankContrastData) || gradeEntityMap == null || rankEntityMap == null) {
            return total;
        }
        for (ContrastDataEntity contrastData : gradeRankContrastData) {
            List<ContrastDataEntity> list = contrastData.getChildren();
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            total += list.size();
        }
        return total;
    }

    /**
     * 获取薪级薪等笛卡尔积
     *
     * @param gradeEntities 薪级实体
     * @param rankEntities  薪等实体
     * @return 笛卡尔积
     */
    public static List<GradeRankKey> getAllGradeRankKeyList(List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities) {
        // The result is in grade-major order. Grades G1, G2 with ranks A, B, C give G1A, G1B, G1C,
        // G2A, G2B, G2C, six keys, which is the capacity reserved here. If either list is empty,
        // the result is empty.
        List<GradeRankKey> result = new ArrayList<>(gradeEntities.size() * rankEntities.size());
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            for (SalaryRankEntity rankEntity : rankEntities) {
                result.add(new GradeRankKey(gradeEntity, rankEntity));
            }
        }
        return result;
    }

    /**
     * 范围数据排序
     *
     * @param gradeRankKeyList     范围数据列表
     * @param displaySalaryGradeSort 薪级排序显示参数
     * @param displaySalaryRankSort  薪等排序显示参数
     */
    public static void sortGradeRankKeyList(List<GradeRankKey> gradeRankKeyList, int displaySalaryGradeSort, int displaySalaryRankSort) {
        // Sorting runs only when the grade parameter asks for it. If it does not, the list stays
        // as it is even when the rank parameter requests sorting, so the rank parameter acts only
        // as a tiebreak.
        if (!DisplayParamHelper.checkNeedSort(displaySalaryGradeSort)) {
            return;
        }
        // Sorts the caller's list in place by index differences. Keys need a non-null grade
        // entity, and also a non-null rank entity whenever two grades tie and the rank tiebreak is
        // enabled.
        Collections.sort(gradeRankKeyList, (o1, o2) -> {
            int sum = 0;
            if (DisplayParamHelper.checkNeedSort(displaySalaryGradeSort)) {
                if (!DisplayParamHelper.checkNeedReverseSort(displaySalaryGradeSort)) {
                    sum = sum + o1.getGradeEntity().getGradeIndex() - o2.getGradeEntity().getGradeIndex();
                } else {
                    sum = sum + o2.getGradeEntity().getGradeIndex() - o1.getGradeEntity().getGradeIndex();
                }
            }
            if (sum == 0 && DisplayParamHelper.checkNeedSort(displaySalaryRankSort)) {
                if (!DisplayParamHelper.checkNeedReverseSort(displaySalaryRankSort)) {
                    sum = sum + o1.getRankEntity().getRankIndex() - o2.getRankEntity().getRankIndex();
                } else {
                    sum = sum + o2.getRankEntity().getRankIndex() - o1.getRankEntity().getRankIndex();
                }
            }
            return sum;
        });
    }

    /**
     * 根据显示参数对薪等进行排序<br/>
     * PS：只对标准职级排序 特殊排序不参与排序
     *
     * @param rankEntities          list
     * @param displaySalaryRankSort 是否排序
     * @return list
     */
    public static List<SalaryRankEntity> sortRankList(List<SalaryRankEntity> rankEntities, int displaySalaryRankSort) {
        // A null or empty input gives a new empty list, and a no-sort setting returns the caller's
        // own list.
        if (CollectionUtils.isEmpty(rankEntities)) {
            return Lists.newArrayList();
        }
        if (!DisplayParamHelper.checkNeedSort(displaySalaryRankSort)) {
            return rankEntities;
        }
        // When sorting, a new list is built and the input is left in its order. Standard ranks
        // come first in comparator order (reversed if requested), followed by every non-standard
        // rank in its original order. removeAll depends on the entity's equals.
        List<SalaryRankEntity> dataOfCopy = Lists.newArrayList(rankEntities);
        List<SalaryRankEntity> standardRanks = fetchStandardRank(rankEntities);
        dataOfCopy.removeAll(standardRanks);
        if (!DisplayParamHelper.checkNeedReverseSort(displaySalaryRankSort)) {
            standardRanks.sort(new SalaryStandardComparator.RankComparator());
        } else {
            standardRanks.sort(new SalaryStandardComparator.RankComparator().reversed());
        }
        standardRanks.addAll(dataOfCopy);
        return standardRanks;
    }

    /**
     * 根据显示参数对薪级进行排序
     *
     * @param gradeEntities          list
     * @param displaySalaryGradeSort 是否排序
     * @return list
     */
    public static List<SalaryGradeEntity> sortGradeList(List<SalaryGradeEntity> gradeEntities, int displaySalaryGradeSort) {
        // Unlike sortRankList, this reorders the caller's list in place by gradeIndex, ascending
        // or descending, and returns that same list. Null or empty input gives a new empty list.
        if (CollectionUtils.isEmpty(gradeEntities)) {
            return Lists.newArrayList();
        }
        if (!DisplayParamHelper.checkNeedSort(displaySalaryGradeSort)) {
            return gradeEntities;
        }
        if (!DisplayParamHelper.checkNeedReverseSort(displaySalaryGradeSort)) {
            gradeEntities.sort(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex));
            return gradeEntities;
        }
        gradeEntities.sort(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex).reversed());
        return gradeEntities;
    }

    /**
     * 由于薪级在薪酬福利档案当中展示为下拉框<br/>
     * 下拉框只可以根据名称显示所以要求薪级名称唯一<br/>
     * 薪级名称不唯一则以第一个为准
     *
     * @param gradeEntities list
     * @return map{gradeName -> gradeId}
     */
    public static Map<String, Long> gradeGroupByName(List<SalaryGradeEntity> gradeEntities) {
        // For example, grades (name X, identity 1) and (name X, identity 2) give {X→1}, because
        // putIfAbsent ignores the second.
        Map<String, Long> dataMap = new HashMap<>(gradeEntities.size());
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            dataMap.putIfAbsent(gradeEntity.getGradeName(), gradeEntity.getGradeIdentity());
        }
        return dataMap;
    }

    /**
     * 由于薪等在薪酬福利档案当中展示为下拉框<br/>
     * 下拉框只可以根据名称显示所以要求薪等名称唯一<br/>
     * 薪等名称不唯一则以第一个为准
     *
     * @param rankEntities list
     * @return map{rankName -> rankId}
     */
    public static Map<String, Long> rankGroupByName(List<SalaryRankEntity> rankEntities) {
        // Same first-one-wins rule as gradeGroupByName: ranks (B, 7) then (B, 9) give {B→7}.
        Map<String, Long> dataMap = new HashMap<>(rankEntities.size());
        for (SalaryRankEntity rankEntity : rankEntities) {
            dataMap.putIfAbsent(rankEntity.getRankName(), rankEntity.getRankIdentity());
        }
        return dataMap;
    }

    /**
     * Linear scan that returns the first grade whose name equals gradeName, or null when none
     * matches. equals is called on each grade's own name, so every grade needs a non-null name.
     */
    public static SalaryGradeEntity getGradeByName(List<SalaryGradeEntity> gradeEntities, String gradeName) {
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            if (gradeEntity.getGradeName().equals(gradeName)) {
                return gradeEntity;
            }
        }
        return null;
    }

    /**
     * 通过插件获取组合项的显示薪等数据
     *
     * @param stdBaseEntity 薪酬标准基本实体
     * @param item          薪酬标准项目实体
     * @param rankEntities  薪酬标准薪等实体
     * @return list
     */
    public List<SalaryRankEntity> getDisplayRankForGroupItemWithExt(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item,
                                                                    List<SalaryRankEntity> rankEntities) {
        // Returns null instead of an empty list when no plugin fills the return list, which lets
        // callers tell "no plugin answer" apart from a real list. Use type "1" marks a display
        // request; getCalcRankOfItemWithExt sends "2" through the same hook.
        List<SalaryRankEntity> resutlList = null;
        OnGetItemRankEvent evt = new OnGetItemRankEvent(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(item);
        evt.setRankEntities(rankEntities);
        evt.setUseType("1");
        // 由插件返回薪等列表
        proxy.callAfter(plugin -> {
            plugin.onGetRankListOfItem(evt);
            return null;
        });
        if (CollectionUtils.isNotEmpty(evt.getReturnDisplayRankList())) {
            resutlList = evt.getReturnDisplayRankList();
        }
        return resutlList;
    }

    /**
     * 获取组合项默认的显示薪等[薪酬标准类型: 系列 + 组合项]
     *
     * @param stdBaseEntity 薪酬标准基本实体
     * @param item          组合项
     * @param rankEntities  薪酬标准薪等实体
     * @return list
     */
    public static List<SalaryRankEntity> getDefaultRanksOfItemForDisplay(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item,
                                                                         List<SalaryRankEntity> rankEntities) {
        // The mapping decides which rank operation applies to this standard and item. When none
        // applies, null is returned and rankEntities are not filtered.
        SalaryRankOperationKey operationKey = SalaryRankOperationKeyMapping.getDisplayRankOperationKeyForGroupItem(stdBaseEntity, item);
        if (operationKey != null) {
            return SalaryRankOperationFunction.invokeFunction(rankEntities, operationKey);
        }
        return null;
    }

    /**
     * 获取计算薪等时使用的薪等<br>
     * [薪酬标准类型：系列 + 组合项] <br>
     * PS: 只用于计算使用，不用于任何的展示
     *
     * @param stdBaseEntity 薪酬标准基本实体
     * @param item          组合项
     * @param rankEntities  薪酬标准薪等实体
     * @return list
     */
    public List<SalaryRankEntity> getCalcRankOfItemWithExt(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item,
                                                           List<SalaryRankEntity> rankEntities) {
        // Same event flow as the display variant, but with use type "2" so plugins can answer for
        // calculation. A null result means no plugin returned a non-empty list.
        List<SalaryRankEntity> resutlList = null;
        OnGetItemRankEvent evt = new OnGetItemRankEvent(stdBaseEntity);
        evt.setStdBaseEntity(stdBaseEntity);
        evt.setItemEntity(item);
        evt.setRankEntities(rankEntities);
        evt.setUseType("2");
        // 由插件返回薪等列表
        proxy.callAfter(plugin -> {
            plugin.onGetRankListOfItem(evt);
            return null;
        });
        if (CollectionUtils.isNotEmpty(evt.getReturnDisplayRankList())) {
            resutlList = evt.getReturnDisplayRankList();
        }
        return resutlList;
    }

    /**
     * 计算薪等时使用的薪等<br>
     * [薪酬标准类型：系列 + 组合项] <br>
     * PS: 只用于计算使用，不用于任何的展示
     *
     * @param stdBaseEntity 薪酬标准基本实体
     * @param item          组合项
     * @param rankEntities  薪酬标准薪等实体
     * @return list
     */
    public static List<SalaryRankEntity> getDefaultRanksOfItemForCalc(SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity item,
                                                                      List<SalaryRankEntity> rankEntities) {
        List<SalaryRankEntity> resutlList = null;
        // The calculation mapping may pick a different operation from the display mapping for the
        // same item. resutlList stays null when no operation applies.
        SalaryRankOperationKey operationKey = SalaryRankOperationKeyMapping.getCalcRankOperationKeyForGroupItem(stdBaseEntity, item);
        if (operationKey != null) {
            resutlList = SalaryRankOperationFunction.invokeFunction(rankEntities, operationKey);
        }
        return resutlList;
    }

    /**
     * 推算上行规则已经废弃
     *
     * @param bound    backend
     * @param gradeEntities list
     * @param rankEntities  list
     * @return list
     */
    @Deprecated
    public static List<ContrastDataEntity> getContrastDataEntitiesFromGradeRankOutbound(GradeRankValueOutbound bound, List<SalaryGradeEntity> gradeEntities,
                                                                                        List<SalaryRankEntity> rankEntities, Boolean isUseRank) {
        return null;
    }

    /**
     * range code 转为 grade rank id的map
     *
     * @param valueList      list
     * @param gradeEntities  list
     * @param stdRankEntities 组织使用的所有薪等
     * @param isUseRank      boolean
     * @return map
     */
    public static Map<Long, List<Long>> getRangeMapFromRangeCode(List<GradeRankValue> valueList, List<SalaryGradeEntity> gradeEntities,
                                                                 List<SalaryRankEntity> stdRankEntities, Boolean isUseRank) {
        // carryBit is the size of the whole rank list passed in, so callers must pass exactly the
        // ranks that were counted when the codes were built. The returned map is keyed by grade
        // entry id (getId) with rank entry ids as values, not identities.
        List<GradeRankKey> rangeKey = getGradeRankKeyFromRangeCode(valueList, stdRankEntities.size(), gradeEntities, stdRankEntities, isUseRank);
        Map<Long, List<Long>> gradeRankIdMap = groupByRangeKeyToIdMap(rangeKey);
        for (Map.Entry<Long, List<Long>> entry : gradeRankIdMap.entrySet()) {
            if (!isUseRank) {
                // 如果不是薪级和薪等都有的薪酬标准 range是没有标准薪等数据的 这里清空掉
                entry.getValue().clear();
            }
        }
        return gradeRankIdMap;
    }

    /**
     * 根据字段rangeCode解析成为 gradeRankKey
     *
     * @param valueList      范围码集合
     * @param carryBit       标准薪等总数
     * @param gradeEntities  薪级实体
     * @param stdRankEntities 组织使用的所有薪等
     * @param isUseRank      是否启用薪等
     * @return 范围key列表
     */
    public static List<GradeRankKey> getGradeRankKeyFromRangeCode(List<GradeRankValue> valueList, int carryBit,
                                                                  List<SalaryGradeEntity> gradeEntities,
                                                                  List<SalaryRankEntity> stdRankEntities,
                                                                  Boolean isUseRank) {
        // Both index maps are keyed by the 1-based gradeIndex and rankIndex stored on the
        // entities, which is why decoding adds 1 to code positions before lookup.
        Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc = gradeMapByIndexAsc(gradeEntities);
        Map<Integer, SalaryRankEntity> rankMapByIndexAsc = rankMapByIndexAsc(stdRankEntities);
        Map<Long, SalaryRankEntity> rankEntityMap = groupByRankIdentity(stdRankEntities);
        return getGradeRankKeyFromRangeCode(valueList, carryBit, gradeMapByIndexAsc, rankMapByIndexAsc, rankEntityMap, gradeEntities, isUseRank);
    }

    /**
     * 根据字段rangeCode解析成为 gradeRankKey
     *
     * @param valueList         范围码集合
     * @param carryBit          rank的数量
     * @param gradeMapByIndexAsc map升序的
     * @param rankMapByIndexAsc  map升序的
     * @param rankEntityMap     标准薪等实体
     * @param gradeEntities     薪级实体
     * @param isUseRank         是否启用薪等
     * @return 范围key列表
     */
    public static List<GradeRankKey> getGradeRankKeyFromRangeCode(List<GradeRankValue> valueList, int carryBit,
                                                                  Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc,
                                                                  Map<Integer, SalaryRankEntity> rankMapByIndexAsc,
                                                                  Map<Long, SalaryRankEntity> rankEntityMap,
                                                                  List<SalaryGradeEntity> gradeEntities, Boolean isUseRank) {
        // Works in two phases: decode the codes into grade identity → rank identities, then turn
        // that map into keys in the order of gradeEntities.
        Map<Long, List<Long>> gradeRankRelMap = getIdentityMapFromCarryBitValue(valueList, isUseRank, carryBit, gradeMapByIndexAsc, rankMapByIndexAsc);
        return createGradeRankKey(gradeRankRelMap, gradeEntities, rankEntityMap);
    }

    public static boolean checkContainsGrade(List<GradeRankValue> valueList, int carryBit, int gradeIndex) {
        // 存储的范围码中薪级下标从0开始
        boolean contains = false;
        // gradeIndex is 1-based, while codes hold 0-based grade positions. Only the grades of each
        // interval's begin and end codes are compared, so a grade between them counts as
        // contained. With carryBit 3 and interval [4,7], positions 1..2 are covered: grade indexes
        // 2 and 3 are contained and grade 1 is not. carryBit must be non-zero, otherwise the
        // division throws ArithmeticException.
        int gIdx = gradeIndex - 1;
        for (GradeRankValue value : valueList) {
            int beginValue = value.getBeginValue();
            int endValue = value.getEndValue();
            int minGradeIndex = beginValue / carryBit;
            int maxGradeIndex = endValue / carryBit;
            if (gIdx >= minGradeIndex && gIdx <= maxGradeIndex) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    private static Map<Long, List<Long>> getIdentityMapFromCarryBitValue(List<GradeRankValue> valueList, Boolean isUseRank, int carryBit,
                                                                         Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc,
                                                                         Map<Integer, SalaryRankEntity> rankMapByIndexAsc) {
        // Builds grade identity → distinct rank identities by walking every integer in every
        // interval. A code whose grade position has no entity is skipped. A code whose rank
        // position has no entity still registers its grade, possibly with an empty list. With
        // carryBit 3, interval [4,6] gives 4 → grade 2 rank 2, 5 → grade 2 rank 3, and 6 → grade 3
        // rank 1.
        Map<Long, List<Long>> gradeRankRelMap = new HashMap<>(gradeMapByIndexAsc.size());
        for (GradeRankValue gradeRankValue : valueList) {
            int beginValue = gradeRankValue.getBeginValue();
            int endValue = gradeRankValue.getEndValue();
            // 每个值按进位拆成薪级下标和薪等下标
            for (int i = beginValue; i <= endValue; i++) {
                int gradeIndex = i / carryBit;
                int rankIndex = i % carryBit;
                SalaryGradeEntity grade = gradeMapByIndexAsc.get(gradeIndex + 1);
                if (grade != null) {
                    Long gradeIdentity = grade.getGradeIdentity();
                    List<Long> relList = gradeRankRelMap.get(gradeIdentity);
                    if (relList == null) {
                        relList = new ArrayList<>(10);
                    }
                    SalaryRankEntity salaryRankEntity = rankMapByIndexAsc.get(rankIndex + 1);
                    // The contains check keeps rank identities distinct when intervals overlap or
                    // repeat a code.
                    if (salaryRankEntity != null && !relList.contains(salaryRankEntity.getRankIdentity())) {
                        relList.add(salaryRankEntity.getRankIdentity());
                    }
                    // The put runs after every code so that a list created in this iteration is
                    // stored; for an existing list it simply rewrites the same reference.
                    gradeRankRelMap.put(gradeIdentity, relList);
                }
            }
        }
        return gradeRankRelMap;
    }

    /**
     * 已经废弃
     * @param gradeRankRelMap map
     * @param rowIndex int
     * @param gradeEntities list
     * @param rankMapByIndexAsc map
     * @return list
     */
    @Deprecated
    private static List<ContrastDataEntity> createContrastData(Map<Long, List<Long>> gradeRankRelMap, int rowIndex,
                                                               List<SalaryGradeEntity> gradeEntities, Map<Integer, SalaryRankEntity> rankMapByIndexAsc) {
        return null;
    }

    private static List<GradeRankKey> createGradeRankKey(Map<Long, List<Long>> rangeIdentityMap, List<SalaryGradeEntity> gradeEntities,
                                                         Map<Long, SalaryRankEntity> rankIdentityMap) {
        List<GradeRankKey> result = new ArrayList<>(10);
        // Iterates gradeEntities rather than the map, so output follows the caller's grade order.
        // Grades absent from the map are skipped.
        for (SalaryGradeEntity entity : gradeEntities) {
            List<Long> rankIds = rangeIdentityMap.get(entity.getGradeIdentity());
            if (rankIds == null) {
                continue;
            }
            // The default rank identity is added to the list inside rangeIdentityMap itself, so
            // the caller's map changes too. requireNonNull throws NullPointerException when
            // rankIdentityMap holds no standard rank.
            if (rankIds.isEmpty()) {
                // 如果每一个薪级对应的薪等列表为空 则赋个默认值-> 最小标准薪等
                rankIds.add(Objects.requireNonNull(getMinStandardRank(new ArrayList<>(rankIdentityMap.values()))).getRankIdentity());
            }
            for (Long rankId : rankIds) {
                // A rank identity with no entry in rankIdentityMap produces a key whose rank
                // entity is null.
                result.add(new GradeRankKey(entity, rankIdentityMap.get(rankId)));
            }
        }
        return result;
    }

    /**
     * 已经废弃
     * @param pkId long
     * @param parentId long
     * @param rankId Long
     * @param rowIndex int
     * @param subIndex int
     * @return ContrastDataEntity
     */
    @Deprecated
    private static ContrastDataEntity createRankContrastData(long pkId, long parentId, Long rankId, int rowIndex, int subIndex) {
        return null;
    }

    /**
     * 已经废弃
     * @param pkId long
     * @param gradeId long
     * @param rowIndex int
     * @param subIndex int
     * @return ContrastDataEntity
     */
    @Deprecated
    private static ContrastDataEntity createGradeContrastData(long pkId, Long gradeId, int rowIndex, int subIndex) {
        return null;
    }

    /**
     * The stream is sorted ascending, but toMap collects into a plain hash map, so the result is a
     * lookup by index with no order guarantee. Because the sort is stable and the merge keeps the
     * old value, a duplicate gradeIndex resolves to the earliest entity in input order.
     */
    public static Map<Integer, SalaryGradeEntity> gradeMapByIndexAsc(Collection<SalaryGradeEntity> gradeEntity) {
        return gradeEntity.stream()
                .sorted(Comparator.comparing(SalaryGradeEntity::getGradeIndex))
                .collect(Collectors.toMap(SalaryGradeEntity::getGradeIndex, Function.identity(), (oldKey, newKey) -> oldKey));
    }

    /**
     * Same construction for ranks: lookup by 1-based rankIndex, and the earliest entity wins on
     * duplicate indexes.
     */
    public static Map<Integer, SalaryRankEntity> rankMapByIndexAsc(Collection<SalaryRankEntity> rankEntity) {
        return rankEntity.stream()
                .sorted(Comparator.comparing(SalaryRankEntity::getRankIndex))
                .collect(Collectors.toMap(SalaryRankEntity::getRankIndex, Function.identity(), (oldKey, newKey) -> oldKey));
    }

    /**
     * 已经废弃
     * @param coll coll
     * @param rowIndexes idx
     */
    @Deprecated
    public static void deleteSpecialContrastDataByRowIndex(DynamicObjectCollection coll, List<Integer> rowIndexes) {

    }

    /**
     * 已经废弃
     * @param coll 对应的集合
     * @param rowIndexes 行号
     */
    @Deprecated
    public static void deleteContrastDataByRowIndex(DynamicObjectCollection coll, List<Integer> rowIndexes) {
    }

    /**
     * @param rankEntities 薪等实体
     * @return 薪等index为key  薪等名称为value
     */
    public static Map<Integer, String> getRankIndexNameMap(List<SalaryRankEntity> rankEntities) {
        // Keys are the entities' 1-based rankIndex values, matching doFormatRangeNameFromCode,
        // which looks names up at code position + 1. A later rank with the same index overwrites
        // the earlier name.
        Map<Integer, String> resultMap = Maps.newHashMapWithExpectedSize(rankEntities.size());
        for (SalaryRankEntity rankEntity : rankEntities) {
            resultMap.put(rankEntity.getRankIndex(), rankEntity.getRankName());
        }
        return resultMap;
    }

    /**
     * @param gradeEntities grade实体
     * @return 薪级index为key 薪级名称为value
     */
    public static Map<Integer, String> getGradeIndexNameMap(List<SalaryGradeEntity> gradeEntities) {
        // Same as getRankIndexNameMap for grades: keyed by 1-based gradeIndex, and a later
        // duplicate overwrites.
        Map<Integer, String> resultMap = Maps.newHashMapWithExpectedSize(gradeEntities.size());
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            resultMap.put(gradeEntity.getGradeIndex(), gradeEntity.getGradeName());
        }
        return resultMap;
    }

    /**
     * 生成某一条
     * @param gradeEntityMap gmap
     * @param rankEntityMap rmap
     * @param contrastDataEntities 列表
     * @return 组装参数
     */
    @Deprecated
    public static GradeRankValueOutbound getGradeRankValueOutboundOfOneRow(Map<Long, SalaryGradeEntity> gradeEntityMap,
                                                                           Map<Long, SalaryRankEntity> rankEntityMap,
                                                                           List<ContrastDataEntity> contrastDataEntities) {
        return null;
    }

    /**
     * 已经废弃
     * @param gradeRankStruct struct
     * @return struct
     */
    @Deprecated
    private static Map<Long, List<Long>> getIdentityStruct(List<ContrastDataEntity> gradeRankStruct) {
        return null;
    }

    private static Map<Long, List<Long>> getIdentityMapFromRangeKeys(List<GradeRankKey> gradeRankKeys) {
        // Groups the keys by grade entity using its equals and hashCode, then merges each group's
        // rank identities through a HashSet. The stored list therefore holds no duplicates and
        // does not keep input order. Every key needs a non-null rank entity.
        Map<SalaryGradeEntity, List<GradeRankKey>> collect = gradeRankKeys.stream().collect(Collectors.groupingBy(GradeRankKey::getGradeEntity));
        Map<Long, List<Long>> map = Maps.newHashMapWithExpectedSize(collect.size());
        for (Map.Entry<SalaryGradeEntity, List<GradeRankKey>> entry : collect.entrySet()) {
            List<Long> values = map.computeIfAbsent(entry.getKey().getGradeIdentity(),key -> Lists.newArrayList(key));
            HashSet<Long> valueSet = new HashSet<>(values);
            List<Long> rankIds = entry.getValue().stream().map(GradeRankKey::getRankEntity).map(SalaryRankEntity::getRankIdentity).collect(Collectors.toList());
            valueSet.addAll(rankIds);
            values.clear();
            values.addAll(valueSet);
        }
        return map;
    }

    /**
     * Sorted, de-duplicated values are folded into inclusive runs of consecutive integers. For
     * example, [9,3,5,4] becomes [3,5] and [9,9]. An empty input gives an empty list.
     */
    private static List<GradeRankValue> makeGradeRankValue(List<Integer> valueList) {
        // 入参 薪级薪等index 出参rangeCode{@link kd.sdk.swc.hcdm.common.stdtab.GradeRankValue}
        List<GradeRankValue> rangeCodeArr = new ArrayList<>(valueList.size());
        // 1. 排序首先
        valueList = valueList.stream().distinct().sorted(Comparator.comparingInt(o1 -> o1)).collect(Collectors.toList());
        // Sorting after distinct is what makes the single pass below valid: a run can only grow by
        // exactly one at each step.
        int size = valueList.size();
        if (size == 0) {
            return rangeCodeArr;
        }
        if (size == 1) {
            rangeCodeArr.add(new GradeRankValue(valueList.get(0), valueList.get(0)));
            return rangeCodeArr;
        }
        // 2. 解析成区间
        Integer begin = valueList.get(0);
        Integer end = valueList.get(0);
        // Each value either extends the current run when it equals end + 1, or closes the run and
        // starts a new one. The last iteration always writes the open run so it is not lost. For
        // example, 3,4,5,9 gives 4 and 5 extending [3,3] to [3,5]; 9 closes [3,5] and opens [9,9],
        // which the final step records.
        for (int i = 1; i <= size - 1; i++) {
            Integer next = valueList.get(i);
            if (end + 1 == next) {
                // 连续区间
                end = next;
            } else {
                // 该区间结束 记录该区间
                rangeCodeArr.add(new GradeRankValue(begin, end));
                begin = next;
                end = next;
            }
            if (i == size - 1) {
                // 最后一个区间
                rangeCodeArr.add(new GradeRankValue(begin, end));
            }
        }
        return rangeCodeArr;
    }

    private static List<Integer> calGradeRankValue(Map<Long, List<Long>> gradeRankIdentityMap, Map<Long, SalaryGradeEntity> gradeMap,
                                                   Map<Long, SalaryRankEntity> rankMap, int carryBit) {

        // 根据薪级与薪等的对应关系计算出一维范围值: 薪级下标 * carryBit + 薪等下标
        List<Integer> valueList = new ArrayList<>(10);
        // 当不启用薪等时，薪等集合固定为0
        int rankIdxOfNotUseRank = 0;
        // A grade missing from gradeMap is skipped. A grade with an empty rank list gets rank
        // position 0, which encodes grade-only standards. Ranks absent from rankMap or with a
        // negative index are skipped, so a grade whose ranks are all skipped contributes no code.
        // With carryBit 3, grade index 2 with ranks of index 1 and 3 yields 3 and 5.
        for (Map.Entry<Long, List<Long>> entry : gradeRankIdentityMap.entrySet()) {
            Long gradeId = entry.getKey();
            // 过滤掉当前薪级中不存在的gradeId
            if (gradeMap == null || gradeMap.get(gradeId) == null) {
                continue;
            }
            Integer gradeIndex = gradeMap.get(gradeId).getGradeIndex() - 1;
            List<Long> rankIdList = entry.getValue();
            // 不启用职级
            if (rankIdList.isEmpty()) {
                valueList.add(gradeIndex * carryBit + rankIdxOfNotUseRank);
                continue;
            }
            for (Long rankId : rankIdList) {
                if (rankMap.get(rankId) == null || rankMap.get(rankId).getRankIndex() < 0) {
                    continue;
                }
                Integer rankIndex = rankMap.get(rankId).getRankIndex() - 1;
                valueList.add(gradeIndex * carryBit + rankIndex);
            }
        }
        return valueList;
    }

    public static String getRangeNameByRangeCode(GradeRankValue value, int carryBit, Map<Integer, String> gradeIndexNameMap,
                                                 Map<Integer, String> rankIndexNameMap, boolean isUseRank) {
        // Formats a single interval; getRangeNamesByRangeCode applies the same format to a whole
        // list.
        return doFormatRangeNameFromCode(value, carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
    }

    /**
     * 判断value的beginValue与endValue是否在同一个薪级，不在同一个薪级则拆开
     *
     * @param value    value
     * @param carryBit rank
     * @return list
     */
    private static List<GradeRankValue> doSplitRangeCodeByGrade(GradeRankValue value, int carryBit) {
        // Breaks an interval at grade boundaries so each piece stays within one grade. The first
        // grade starts at the interval's begin rank, middle grades span all carryBit positions,
        // and the last grade stops at the end rank. With carryBit 3, [2,7] gives [2,2], [3,5] and
        // [6,7]; an interval inside one grade returns a single piece equal to itself.
        int beginGradeIdx = value.getBeginValue() / carryBit;
        int endGradeIdx = value.getEndValue() / carryBit;
        int beginRankIdx = value.getBeginValue() % carryBit;
        int endRankIdx = value.getEndValue() % carryBit;
        ArrayList<GradeRankValue> splitResult = Lists.newArrayListWithExpectedSize(endGradeIdx - beginGradeIdx + 1);
        for (int i = beginGradeIdx; i <= endGradeIdx; i++) {
            int tempStartRankIdx = 0;
            int tempEndRankIdx = carryBit - 1;
            if (i == beginGradeIdx) {
                // 第一个薪级从起始薪等开始
                tempStartRankIdx = beginRankIdx;
            }
            if (i == endGradeIdx) {
                // 最后一个薪级到结束薪等为止
                tempEndRankIdx = endRankIdx;
            }
            splitResult.add(new GradeRankValue(i * carryBit + tempStartRankIdx, i * carryBit + tempEndRankIdx));
        }
        return splitResult;
    }

    public static List<GradeRankValue> splitRangeCodeByGrade(List<GradeRankValue> values, int carryBit) {
        // Pieces keep input order, and neighbouring inputs are not merged.
        List<GradeRankValue> resultList = Lists.newArrayListWithExpectedSize(values.size());
        for (GradeRankValue value : values) {
            resultList.addAll(doSplitRangeCodeByGrade(value, carryBit));
        }
        return resultList;
    }

    private static String doFormatRangeNameFromCode(GradeRankValue value, int carryBit, Map<Integer, String> gradeIndexNameMap,
                                                    Map<Integer, String> rankIndexNameMap, boolean isUseRank) {
        int beginValue = value.getBeginValue();
        int endValue = value.getEndValue();
        // Code positions are 0-based, so names are read at position + 1; a missing name leaves
        // that part empty. With grade names {1:G1, 2:G2}, rank names {1:A, 2:B, 3:C} and carryBit
        // 3, interval [1,5] gives begin "G1B" and end "G2C". When isUseRank is false, rank names
        // are never appended.
        int gradeBeginIndex = beginValue / carryBit;
        int rankBeginIndex = beginValue % carryBit;
        int gradeEndIndex = endValue / carryBit;
        int rankEndIndex = endValue % carryBit;
        StringBuilder begin = new StringBuilder();
        StringBuilder end = new StringBuilder();
        String beginGradeName = gradeIndexNameMap.get(gradeBeginIndex + 1);
        if (SWCStringUtils.isNotEmpty(beginGradeName)) {
            begin.append(beginGradeName);
        }
        String endGradeName = gradeIndexNameMap.get(gradeEndIndex + 1);
        if (SWCStringUtils.isNotEmpty(endGradeName)) {
            end.append(endGradeName);
        }
        String beginRankName = rankIndexNameMap.get(rankBeginIndex + 1);
        if (SWCStringUtils.isNotEmpty(beginRankName) && isUseRank) {
            begin.append(beginRankName);
        }
        String endRankName = rankIndexNameMap.get(rankEndIndex + 1);
        if (SWCStringUtils.isNotEmpty(endRankName) && isUseRank) {
            end.append(endRankName);
        }
        String beginStr = begin.toString();
        String endStr = end.toString();
        // Equal text collapses to one name. This happens for single-cell intervals and also when
        // ranks are hidden, for example [0,2] with carryBit 3 prints "G1" rather than "G1~G1".
        if (StringUtils.equals(beginStr, endStr)) {
            return beginStr;
        }
        return String.format("%s~%s", beginStr, endStr);
    }

    public static String getRangeNamesByRangeCode(List<GradeRankValue> rangeCode, int carryBit, Map<Integer, String> gradeIndexNameMap,
                                                  Map<Integer, String> rankIndexNameMap, boolean isUseRank) {
        StringBuilder sb = new StringBuilder();
        // Sorts a new list by begin value, so the caller's list order is untouched.
        rangeCode = rangeCode.stream().sorted(Comparator.comparingInt(GradeRankValue::getBeginValue)).collect(Collectors.toList());
        // Joins the names with ';', for example "G1A~G1C;G3B". An empty input gives an empty
        // string.
        for (GradeRankValue gradeRankValue : rangeCode) {
            String gradeRankStr = getRangeNameByRangeCode(gradeRankValue, carryBit, gradeIndexNameMap, rankIndexNameMap, isUseRank);
            if (sb.length() > 0) {
                // 拼接分号
                sb.append(';');
            }
            sb.append(gradeRankStr);
        }
        return sb.toString();
    }

    /**
     * 查询到标准薪等最小值, 默认按照index升序排列
     *
     * @param originalRankList 所有薪等
     * @return {@link SalaryRankEntity}
     */
    public static SalaryRankEntity getMinStandardRank(List<SalaryRankEntity> originalRankList) {
        // Keeps only STANDARD ranks, sorts them by rankIndex and takes the first. Returns null
        // when no standard rank exists, so callers must check before dereferencing.
        List<SalaryRankEntity> collect = originalRankList.stream()
                .filter(o1 -> o1.getRankLabel() == SalaryRankLabelEnum.STANDARD)
                .sorted(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(collect)) {
            return null;
        }
        return collect.get(0);
    }

    /**
     * 查询到标准薪等最大值, 默认按照index升序排列
     *
     * @param originalRankList 所有薪等
     * @return {@link SalaryRankEntity}
     */
    public static SalaryRankEntity getMaxStandardRank(List<SalaryRankEntity> originalRankList) {
        // Same filter and sort as getMinStandardRank but takes the last element; null when no
        // standard rank exists.
        List<SalaryRankEntity> collect = originalRankList.stream()
                .filter(o1 -> o1.getRankLabel() == SalaryRankLabelEnum.STANDARD)
                .sorted(Comparator.comparingInt(SalaryRankEntity::getRankIndex)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(collect)) {
            return null;
        }
        return collect.get(collect.size() - 1);
    }

    /**
     * 获取所有标准薪等
     *
     * @param originalRankList dy
     * @return dy
     */
    public static List<SalaryRankEntity> fetchStandardRank(Collection<SalaryRankEntity> originalRankList) {
        // Returns a new list that keeps input order. Ranks with any label other than STANDARD are
        // left out.
        return originalRankList.stream()
                .filter(o1 -> SalaryRankLabelEnum.STANDARD.equals(o1.getRankLabel()))
                .collect(Collectors.toList());
    }

    /**
     * 获取所有特殊薪等
     *
     * @param originalRankList dy
     * @return dy
     */
    public static List<SalaryRankEntity> fetchSpecialRank(Collection<SalaryRankEntity> originalRankList) {
        // Same as fetchStandardRank for the SPECIAL label; the result is a new list in input
        // order.
        return originalRankList.stream()
                .filter(o1 -> SalaryRankLabelEnum.SPECIAL.equals(o1.getRankLabel()))
                .collect(Collectors.toList());
    }

    /**
     * 获取所有的标准薪等以及部分特殊薪等
     *
     * @param originalRankList 薪等实体
     * @param specialIdentityList 特殊薪等{@link kd.swc.hcdm.common.constants.SalaryStandardConstants}
     * @return list<SalaryRankEntity>
     */
    public static List<SalaryRankEntity> fetchStandardAndSpecialRank(List<SalaryRankEntity> originalRankList, List<Long> specialIdentityList) {
        // A rank passes when it is standard or its identity appears in specialIdentityList,
        // whatever its own label. An empty list therefore yields standard ranks only, and
        // specialIdentityList must not be null.
        return originalRankList.stream()
                .filter(o1 -> SalaryRankLabelEnum.STANDARD.equals(o1.getRankLabel())
                || specialIdentityList.contains(o1.getRankIdentity()))
                .collect(Collectors.toList());
    }

    /**
     * 根据薪酬标准类型查询特殊薪等id
     *
     * @param type 薪酬标准类型
     * @return 查询到的薪等id
     */
    public static List<Long> loadSpRankIdentityByType(SalaryStandardTypeEnum type) {
        // Builds a fresh helper for each call, so the instance cache gives no reuse here and every
        // call queries and runs the plugins for scene 2. The result is the special-rank record
        // ids.
        DynamicObject[] specialRankEntities = getInstance().getSpecialRankWithExt(type, 2);
        return Arrays.stream(specialRankEntities).map(o1 -> o1.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 根据薪酬标准类型查询特殊薪等名称
     *
     * @param type 薪酬标准类型
     * @param identity 特殊薪等id值
     * @return 名称
     */
    public String loadSpRankNameByType(SalaryStandardTypeEnum type, Long identity) {
        // Reads the same scene-2 list and returns the name of the first record whose id equals
        // identity, or null when none matches. identity is unboxed for the comparison, so a null
        // identity throws NullPointerException.
        DynamicObject[] specialRankEntities = getSpecialRankWithExt(type, 2);
        List<DynamicObject> collect = Arrays.stream(specialRankEntities)
                .filter(o1 -> o1.getLong("id") == identity)
                .collect(Collectors.toList());
        if (collect.isEmpty()) {
            return null;
        }
        DynamicObject specialRankDy = collect.get(0);
        return specialRankDy == null ? "" : specialRankDy.getString("name");
    }

    /**
     * 获取指定的特殊薪等
     *
     * @param originalRankList 初始化薪等
     * @param identityList 特殊薪等标识列表
     * @return list
     */
    public static List<SalaryRankEntity> fetchSpecialRankByIdentity(List<SalaryRankEntity> originalRankList, List<Long> identityList) {
        // Requires both the SPECIAL label and a listed identity, which is stricter than
        // fetchStandardAndSpecialRank where a listed identity alone is enough.
        return originalRankList.stream()
                .filter(o1 -> SalaryRankLabelEnum.SPECIAL.equals(o1.getRankLabel()) && identityList.contains(o1.getRankIdentity()))
                .collect(Collectors.toList());
    }

    /**
     * 判断是否设置具体薪等
     *
     * @param rankEntities 薪等实体
     * @return boolean
     */
    public static boolean checkUserSetRank(List<SalaryRankEntity> rankEntities) {
        // Null or empty gives false; exactly one rank gives its user-set flag > 0; two or more
        // ranks give true without reading any flag.
        if (rankEntities == null || rankEntities.isEmpty()) {
            return false;
        }
        if (rankEntities.size() == 1) {
            return rankEntities.get(0).getRankIsUserSet() > 0;
        }
        return true;
    }

    /**
     * 获取薪级薪等表格的页面id
     *
     * @param pageId pid
     * @return gridId
     */
    public static String getGradeRankGridPageId(String pageId) {
        // The grid page id is the parent page id followed by a fixed suffix, so the same pageId
        // always maps to the same grid id.
        return pageId + "hcdm_stdgraderankform";
    }

    public static SalaryGradeEntity getGradeByIndex(int index, List<SalaryGradeEntity> gradeList) {
        // Returns the first grade whose 1-based gradeIndex equals index, or null when none
        // matches.
        for (SalaryGradeEntity gradeEntity : gradeList) {
            if (gradeEntity.getGradeIndex() == index) {
                return gradeEntity;
            }
        }
        return null;
    }

    /**
     * 根据薪酬标准类型获取系统预置薪等数据
     *
     * @param type  标准类型
     * @return 预置的薪等
     */
    public static List<SalaryRankEntity> getPresetRanks(SalaryStandardTypeEnum type) {
        // Only SALARYCOUNT and BROADBAND have presets. Other types and null get an immutable empty
        // list, which callers must not add to.
        if (type == SalaryStandardTypeEnum.SALARYCOUNT) {
            return getPresetRankOfSalaryCount();
        }
        if (type == SalaryStandardTypeEnum.BROADBAND) {
            return getPresetRankOfBroadBand();
        }
        return Collections.emptyList();
    }

    /**
     * 获取系列预置薪等数据:默认A薪等 和 特殊薪等
     *
     * @return 预置的系列薪等数据
     */
    private static List<SalaryRankEntity> getPresetRankOfSalaryCount() {
        ArrayList<SalaryRankEntity> resultList = Lists.newArrayListWithExpectedSize(10);
        // One new key is generated per call, so each call's standard rank "A" has a different
        // identity.
        long[] ids = EntityConverter.stdPkService.genEntPkByTime(1);
        SalaryRankEntity entity = new SalaryRankEntity();
        entity.setRankIdentity(ids[0]);
        entity.setRankIndex(1);
        entity.setRankLabel(SalaryRankLabelEnum.STANDARD);
        entity.setRankName("A");
        entity.setRankNumber("A");
        entity.setRankIsUserSet(0);
        entity.setRankIsSysPreSet(1);
        resultList.add(entity);
        DynamicObject[] dynamicObjects = getInstance().getSpecialRankWithExt(SalaryStandardTypeEnum.SALARYCOUNT, 2);
        // Special ranks take the special-rank record's id as identity and its stored index as
        // rankIndex; the number field repeats the name.
        for (DynamicObject dynamicObject : dynamicObjects) {
            SalaryRankEntity specialEntity = new SalaryRankEntity();
            int index = dynamicObject.getInt("index");
            String name = dynamicObject.getString("name");
            long id = dynamicObject.getLong("id");
            specialEntity.setRankIndex(index);
            specialEntity.setRankName(name);
            specialEntity.setRankNumber(name);
            specialEntity.setRankIsUserSet(0);
            specialEntity.setRankIsSysPreSet(1);
            specialEntity.setRankIdentity(id);
            specialEntity.setRankLabel(SalaryRankLabelEnum.SPECIAL);
            resultList.add(specialEntity);
        }
        return resultList;
    }

    /**
     * 获取宽带预置薪等数据:特殊薪等
     *
     * @return 获取宽带预置薪等
     */
    private static List<SalaryRankEntity> getPresetRankOfBroadBand() {
        List<SalaryRankEntity> result = new ArrayList<>(10);
        // BROADBAND presets contain no standard rank, only the scene-2 special ranks.
        DynamicObject[] dynamicObjects = getInstance().getSpecialRankWithExt(SalaryStandardTypeEnum.BROADBAND, 2);
        for (DynamicObject dynamicObject : dynamicObjects) {
            SalaryRankEntity entity = new SalaryRankEntity();
            int index = dynamicObject.getInt("index");
            String name = dynamicObject.getString("name");
            long id = dynamicObject.getLong("id");
            entity.setRankIndex(index);
            entity.setRankName(name);
            entity.setRankNumber(name);
            entity.setRankIsUserSet(0);
            entity.setRankIsSysPreSet(1);
            entity.setRankIdentity(id);
            entity.setRankLabel(SalaryRankLabelEnum.SPECIAL);
            result.add(entity);
        }
        return result;
    }

    public static boolean checkRankMustInputByType(SalaryStandardTypeEnum type) {
        // True only for BROADBAND; any other type, and null, gives false.
        return SalaryStandardTypeEnum.BROADBAND == type ? true : false;
    }

    /**
     * 获取【范围规则】根据不同【薪等设置规则】时的默认薪等，【特殊薪等】部分还需要做进一步筛选
     *
     * @param ranks 范围内薪等，包括储存的薪等、标准薪等、特殊薪等
     * @param calcMethod 当前【薪等设置规则】
     * @return 可以选择的薪等范围
     */
    public static List<SalaryRankEntity> getDefaultRankByCalMethod(List<SalaryRankEntity> ranks, CalculationMethodEnum calcMethod) {
        List<Long> specialIdentityList = Lists.newArrayList();
        boolean onlyReturnStandardRank = false;
        // A null calcMethod makes the switch throw NullPointerException. GRADE_RANK and every
        // unlisted method return standard ranks only. MEDIAN_GEAR also admits the median-value and
        // gear-difference specials, and MEDIAN_WIDTH admits the median-value and width specials.
        switch (calcMethod) {
            case GRADE_RANK:
                onlyReturnStandardRank = true;
                break;
            case MEDIAN_GEAR:
                specialIdentityList.add(SalaryStandardConstants.S_RANK_MEDIANVALUE);
                specialIdentityList.add(SalaryStandardConstants.S_RANK_GEARDIFFERENCE);
                break;
            case MEDIAN_WIDTH:
                specialIdentityList.add(SalaryStandardConstants.S_RANK_MEDIANVALUE);
                specialIdentityList.add(SalaryStandardConstants.S_RANK_WIDTH);
                break;
            default:
                onlyReturnStandardRank = true;
                break;
        }
        if (onlyReturnStandardRank) {
            return fetchStandardAndSpecialRank(ranks, Collections.emptyList());
        }
        return fetchStandardAndSpecialRank(ranks, specialIdentityList);
    }

    /**
     * 获取所有标准薪等id
     *
     * @param stdRanks listDy
     * @return set集合
     */
    public static Set<Long> getRankIdSet(List<SalaryRankEntity> stdRanks) {
        // Collecting into a set drops duplicate identities and any ordering.
        return stdRanks.stream().map(SalaryRankEntity::getRankIdentity).collect(Collectors.toSet());
    }

    /**
     * 已经废弃
     * @param source source
     * @param target target
     */
    @Deprecated
    public static void mergeStructureOfGradeRank(List<ContrastDataEntity> source, List<ContrastDataEntity> target) {

    }

    /**
     * 通过grade rank名称解析为 存储的realRangeCode
     *
     * @param beginGradeStr    grade rank名称
     * @param beginRankStr  rank -{"A","B","C","D","1级","2级","3级","4级","5级"}
     * @param endGradeStr      grade rank 对应的名称
     * @param endRankStr    rank -{"A","B","C","D","1级","2级","3级","4级","5级"}
     * @param gradeEntityMap 薪级实体
     * @param rankEntityMap  薪等实体
     * @param isUseRank      是否启用薪等
     * @return 范围存储实体
     */
    public static GradeRankRangeDBEntity getRangeByGradeRankName(String beginGradeStr, String beginRankStr, String endGradeStr, String endRankStr, Map<String

            , SalaryGradeEntity> gradeEntityMap, Map<String, SalaryRankEntity> rankEntityMap, boolean isUseRank) {
        // Returns an entity without range code when required names are blank or a name does not
        // resolve, so callers must inspect rangeCodeArr rather than expect an exception.
        GradeRankRangeDBEntity dbEntity = new GradeRankRangeDBEntity();
        // 如果不启用薪级 其他为空的时候都可以不校验不解析
        boolean gradeRankNotEmpty = checkGradeRankNotEmpty(beginGradeStr, beginRankStr, endGradeStr, endRankStr, isUseRank);
        if (!gradeRankNotEmpty) {
            return dbEntity;
        }
        IntHolder errorCondition = new IntHolder(0);
        List<GradeRankValue> valueList = new ArrayList<>(10);
        // 进位只按标准薪等计算
        List<SalaryRankEntity> stdRanks = fetchStandardRank(new ArrayList<>(rankEntityMap.values()));
        // 总共有多少个薪等
        int carryBit = stdRanks.size();

        // '#' joins grade and rank names so parseOneGradeRankIdx can split them back; the split
        // relies on '#' appearing only as this separator.
        char sep = '#';
        String gradeRankBeginStr = isUseRank ? beginGradeStr + sep + beginRankStr : beginGradeStr;
        String gradeRankEndStr = isUseRank ? endGradeStr + sep + endRankStr : endGradeStr;
        IntHolder gradeIdx = new IntHolder(-1);
        IntHolder rankIdx = new IntHolder(-1);
        // For example, with standard ranks A, B, C (carryBit 3), begin "G2" with "B" parses to
        // grade position 1 and rank position 1, so beginValue = 1*3 + 1 = 4.
        parseOneGradeRankIdx(gradeEntityMap, rankEntityMap, isUseRank, errorCondition, gradeRankBeginStr, gradeIdx, rankIdx, sep);
        if (errorCondition.value > 0) {
            return dbEntity;
        }
        int beginValue = gradeIdx.value * carryBit + rankIdx.value;
        // Both holders are reset before the end name is parsed. errorCondition needs no reset
        // because it is zero whenever execution reaches this point.
        rankIdx.value = 0;
        gradeIdx.value = 0;
        parseOneGradeRankIdx(gradeEntityMap, rankEntityMap, isUseRank, errorCondition, gradeRankEndStr, gradeIdx, rankIdx, sep);
        if (errorCondition.value > 0) {
            return dbEntity;
        }
        // The interval is stored exactly as parsed, with no swap when the end name sorts before
        // the begin name.
        int endValue = gradeIdx.value * carryBit + rankIdx.value;
        valueList.add(new GradeRankValue(beginValue, endValue));
        dbEntity.setRangeCodeArr(valueList);
        // The stored rank count is the number of standard ranks, the same carryBit used for
        // encoding; the grade count is the number of distinct names in the map.
        dbEntity.setRankNum(stdRanks.size());
        dbEntity.setGradeNum(gradeEntityMap.size());
        return dbEntity;
    }

    public static boolean checkGradeRankNotEmpty(String beginGradeStr, String beginRankStr, String endGradeStr, String endRankStr, boolean useSalaryRank) {
        // Rank names are required only when ranks are in use; null and "" both count as empty.
        if (useSalaryRank) {
            return StringUtils.isNotEmpty(beginGradeStr)
                    && StringUtils.isNotEmpty(beginRankStr)
                    && StringUtils.isNotEmpty(endGradeStr)
                    && StringUtils.isNotEmpty(endRankStr);
        } else {
            return StringUtils.isNotEmpty(beginGradeStr)
                    && StringUtils.isNotEmpty(endGradeStr);
        }
    }

    private static void parseOneGradeRankIdx(Map<String, SalaryGradeEntity> gradeEntityMap, Map<String, SalaryRankEntity> rankEntityMap, boolean isUseRank,
                                             IntHolder errorCondition, String gradeRankStr, IntHolder gradeIdx, IntHolder rankIdx, char sep) {
        SalaryGradeEntity beginGradeEntity = null;
        SalaryRankEntity beginRankEntity = null;
        if (!isUseRank) {
            beginGradeEntity = gradeEntityMap.get(gradeRankStr);
        } else {
            // The split yields grade and rank parts only because the caller always inserts the
            // separator when isUseRank is true.
            String[] split = gradeRankStr.split(String.valueOf(sep));
            String gradeStr = split[0];
            String rankStr = split[1];
            beginGradeEntity = gradeEntityMap.get(gradeStr);
            beginRankEntity = rankEntityMap.get(rankStr);
        }
        // Error bits are ORed: 1 means grade not found and 2 means rank not found, so both give 3.
        // On failure the holder keeps its previous value, and on success it receives the 0-based
        // position, which is index - 1.
        if (beginGradeEntity == null) {
            errorCondition.value |= 1;
        } else {
            gradeIdx.value = beginGradeEntity.getGradeIndex() - 1;
        }
        if (isUseRank) {
            if (beginRankEntity == null) {
                errorCondition.value |= 2;
            } else {
                rankIdx.value = beginRankEntity.getRankIndex() - 1;
            }
        } else {
            rankIdx.value = 0;
        }
    }

    public static List<GradeRankValue> getRangeCodeByRangeKeys(List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities,
                                                               List<GradeRankKey> gradeRankKeys) {
        // Collapses the keys into grade identity → rank identities, then encodes that map with the
        // identity-based encoder.
        Map<Long, List<Long>> gradeRankIdentityMap = getIdentityMapFromRangeKeys(gradeRankKeys);
        return getRangeCodeByIdentityMap(gradeEntities, rankEntities, gradeRankIdentityMap);
    }


    public static List<GradeRankValue> getRangeCodeByIdentityMap(List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities,
                                                                 Map<Long, List<Long>> gradeRankIdentityMap) {
        // Only standard ranks define carryBit and are accepted in the identity map, so special
        // rank identities are silently dropped. For example, three standard ranks plus one special
        // gives carryBit 3.
        Map<Long, SalaryGradeEntity> gradeEntityMap = groupByGradeIdentity(gradeEntities);
        // 只获取标准薪等 计算获取id值
        List<SalaryRankEntity> standardRanks = fetchStandardRank(rankEntities);
        Map<Long, SalaryRankEntity> rankEntityMap = groupByRankIdentity(standardRanks);
        // 参与进位计算的薪等总数
        int carryBit = standardRanks.size();
        List<Integer> valueList = calGradeRankValue(gradeRankIdentityMap, gradeEntityMap, rankEntityMap, carryBit);
        return makeGradeRankValue(valueList);
    }

    /**
     * This is the same encoding as getRangeCodeByIdentityMap, but the map keys are entry ids
     * (getId) rather than identities.
     */
    public static List<GradeRankValue> getRangeCodeByMap(List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities, Map<Long,
            List<Long>> gradeRankIdentityMap) {
        // Duplicate entry ids keep the later entity, as in the other grouping helpers.
        Map<Long, SalaryGradeEntity> gradeEntityMap = gradeEntities.stream().collect(Collectors.toMap(SalaryGradeEntity::getId, Function.identity(), (p1, p2) -> p2));
        // 只获取标准薪等 计算获取id值
        List<SalaryRankEntity> standardRanks = fetchStandardRank(rankEntities);
        Map<Long, SalaryRankEntity> rankEntityMap = standardRanks.stream().collect(Collectors.toMap(SalaryRankEntity::getId, Function.identity(), (p1, p2) -> p2));
        // 参与进位计算的薪等总数
        int carryBit = standardRanks.size();
        List<Integer> valueList = new ArrayList<>(10);
        int rankIdxOfNotUseRank = 0;
        for (Map.Entry<Long, List<Long>> entry : gradeRankIdentityMap.entrySet()) {
            Long gradeId = entry.getKey();
            // 过滤掉当前薪级中不存在的gradeId
            if (gradeEntityMap == null || gradeEntityMap.get(gradeId) == null) {
                continue;
            }
            Integer gradeIndex = gradeEntityMap.get(gradeId).getGradeIndex() - 1;
            List<Long> rankIdList = entry.getValue();
            // 不启用职级 只有薪级
            if (rankIdList.isEmpty()) {
                valueList.add(gradeIndex * carryBit + rankIdxOfNotUseRank);
                continue;
            }
            for (Long rankId : rankIdList) {
                // Special ranks are not in the standard-only map and are skipped, so a grade whose
                // listed ranks are all special contributes no code.
                if (rankEntityMap.get(rankId) == null || rankEntityMap.get(rankId).getRankIndex() < 0) {
                    continue;
                }
                Integer rankIndex = rankEntityMap.get(rankId).getRankIndex() - 1;
                valueList.add(gradeIndex * carryBit + rankIndex);
            }
        }
        return makeGradeRankValue(valueList);
    }

    public static Map<Long, List<SalaryGradeEntity>> queryGradeEntities(Set<Long> stdVids) {
        // A null or empty set returns an immutable empty map without touching the database.
        if (CollectionUtils.isEmpty(stdVids)) {
            return Collections.emptyMap();
        }
        // One query covers every version. The placeholder list is sized to the set, the ids are
        // passed as query arguments, and rows are grouped by fid in the order the query returns
        // them.
        String gradeEntSql = "select FEntryID,fid,fgradeidentity,fgradename,fgradeindex from t_hcdm_salarygrade where fid in " + HCDMDbHelper.getFidHolder(stdVids.size());
        DataSet gradeEntDataSet = HCDMDbHelper.queryDataSet(gradeEntSql, stdVids.toArray());
        HashMap<Long, List<SalaryGradeEntity>> map = Maps.newHashMap();
        while (gradeEntDataSet.hasNext()) {
            Row next = gradeEntDataSet.next();
            Long stdVid = next.getLong("fid");
            Long id = next.getLong("fentryid");
            SalaryGradeEntity gradeEntity = new
                    SalaryGradeEntity(stdVid, next.getLong("fgradeidentity"), next.getInteger("fgradeindex"), next.getString("fgradename"));
            gradeEntity.setId(id);
            List<SalaryGradeEntity> list = map.computeIfAbsent(stdVid, value -> Lists.newArrayList());
            list.add(gradeEntity);
        }
        // Closing the DataSet after the loop releases it once every row has been read.
        gradeEntDataSet.close();
        return map;
    }

    /**
     * A null or empty set returns an immutable empty map.
     */
    public static Map<Long, List<SalaryRankEntity>> querySalaryRankEntities(Set<Long> stdVids, boolean onlyStandard) {
        if (CollectionUtils.isEmpty(stdVids)) {
            return Collections.emptyMap();
        }
        String rankEntSql = "select FEntryID,fid,frankidentity,frankname,frankindex,franklabel,frankisuserset from t_hcdm_salaryrank where fid in " +
                HCDMDbHelper.getFidHolder(stdVids.size());
        DataSet rankEntDataSet = HCDMDbHelper.queryDataSet(rankEntSql, stdVids.toArray());
        HashMap<Long, List<SalaryRankEntity>> map = Maps.newHashMap();
        while (rankEntDataSet.hasNext()) {
            Row next = rankEntDataSet.next();
            Long stdVid = next.getLong("fid");
            // SalaryRankLabelEnum.valueOf throws IllegalArgumentException when the stored label
            // text matches no constant.
            SalaryRankEntity rankEntity = new SalaryRankEntity(stdVid,
                    next.getLong("frankidentity"),
                    next.getInteger("frankindex"),
                    next.getString("frankname"),
                    SalaryRankLabelEnum.valueOf(next.getString("franklabel")),
                    next.getInteger("frankisuserset"), 0);
            rankEntity.setId(next.getLong("FEntryID"));
            // The list is created before the label filter runs, so a version holding only special
            // ranks still appears, mapped to an empty list, when onlyStandard is true.
            List<SalaryRankEntity> list = map.computeIfAbsent(stdVid, value -> Lists.newArrayList());
            if (onlyStandard) {
                if (rankEntity.getRankLabel() == SalaryRankLabelEnum.STANDARD) {
                    list.add(rankEntity);
                }
            } else {
                list.add(rankEntity);
            }
        }
        rankEntDataSet.close();
        return map;
    }

    /**
     * 展示范围map
     * stdVId
     * gradeIdentity
     * gradeObject
     *
     * @param stdVids 版本
     * @return map
     */
    public static Map<Long, Map<Long, SalaryGradeEntity>> queryGradeEntityMap(Set<Long> stdVids) {
        // Versions with no grade rows are absent from the result.
        Map<Long, List<SalaryGradeEntity>> gradeEntities = queryGradeEntities(stdVids);

        Map<Long, Map<Long, SalaryGradeEntity>> gradeIdentityMap = Maps.newHashMapWithExpectedSize(stdVids.size());
        gradeEntities.forEach((key, value) -> gradeIdentityMap.put(key, groupByGradeIdentity(value)));
        return gradeIdentityMap;
    }

    /**
     * 展示范围map
     * stdVId
     * rankIdentity
     * rankObject
     *
     * @param stdVids 版本
     * @return map
     */
    public static Map<Long, Map<Long, SalaryRankEntity>> queryRankEntityMap(Set<Long> stdVids, boolean onlyStandard) {
        // Per-version identity maps; whether special ranks are included is left to the caller
        // through onlyStandard.
        Map<Long, List<SalaryRankEntity>> rankEntities = querySalaryRankEntities(stdVids, onlyStandard);

        Map<Long, Map<Long, SalaryRankEntity>> rankIdentityMap = Maps.newHashMapWithExpectedSize(stdVids.size());
        rankEntities.forEach((key, value) -> rankIdentityMap.put(key, groupByRankIdentity(value)));
        return rankIdentityMap;
    }

    /**
     * 根据参数查询关联数据,参数可为null
     *
     * @param salaryStandardId 版本id
     * @param ranklabel        范围标签
     * @param rankIsUserset     是否启用
     * @param rankIdentity      薪等标识
     * @return 返回sql结果
     */
    @Deprecated
    public static Map<Long, SalaryRankEntity> queryRankData(Long salaryStandardId, String ranklabel, String rankIsUserset, Long rankIdentity) {
        return null;
    }

    public static Map<Long, SalaryGradeEntity> groupByGradeId(List<SalaryGradeEntity> gradeEntities) {
        // Keyed by entry id, which is distinct from gradeIdentity; duplicate ids keep the later
        // entity.
        return gradeEntities.stream().collect(Collectors.toMap(SalaryGradeEntity::getId, Function.identity(), (o1, o2) -> o2));
    }

    public static Map<Long, SalaryRankEntity> groupByRankId(List<SalaryRankEntity> rankEntities) {
        // Entry-id counterpart of groupByRankIdentity; the later duplicate wins.
        return rankEntities.stream().collect(Collectors.toMap(SalaryRankEntity::getId, Function.identity(), (o1, o2) -> o2));
    }

    public static DynamicObject[] queryAllSpecialRank() {
        // Loads only records whose status is C and whose enable flag is 1, with just id, number,
        // name and index filled, the fields read by the preset and cache code.
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        return new SWCDataServiceHelper("hcdm_specialrank").query("id,number,name,index", new QFilter[]{filter});
    }

    /**
     * 获取默认的特殊职级
     *
     * @param originalSpecialRank 所有
     * @param type 识别类型
     * @param useScene  1 薪酬福利档案 2 初始化特殊薪等
     * @return dyq
     */
    public static DynamicObject[] getDefaultSpecialRank(DynamicObject[] originalSpecialRank, SalaryStandardTypeEnum type, int useScene) {
        // A null type throws NullPointerException at the first equals. SALARYCOUNT always gives an
        // empty array, and types other than SALARYCOUNT or BROADBAND return the input unchanged.
        DynamicObject[] result = originalSpecialRank;
        if (type.equals(SalaryStandardTypeEnum.SALARYCOUNT)) {
            // 系列目前无需使用
            return new DynamicObject[]{};
        }
        if (type.equals(SalaryStandardTypeEnum.BROADBAND)) {
            // 宽带数据处理
            if (useScene == 2) {
                // Scene 2 appends "(%)" to the names of four specific special ranks by setting the
                // field on the passed objects, so anyone holding those objects sees the new names.
                for (DynamicObject object : result) {
                    long id = object.getLong("id");
                    if (id == SalaryStandardConstants.S_RANK_INCREASINGCOEFFICIENT || id == SalaryStandardConstants.S_RANK_WIDTH
                            || id == SalaryStandardConstants.S_RANK_OVERLAP || id == SalaryStandardConstants.S_RANK_ISOMETRIC) {
                        object.set("name", new LocaleString(object.getString("name") + "(%)"));
                    }
                }
                // 宽带薪酬标准初始化特殊薪等
                return result;
            }
            // Scene 1 returns a new array without the median-value rank. Any other scene returns
            // the input unchanged.
            if (useScene == 1) {
                // 薪酬福利档案维护特殊薪等值,去除中中位值
                result = Arrays.stream(result).filter(object -> object.getLong("id") != SalaryStandardConstants.S_RANK_MEDIANVALUE)
                        .collect(Collectors.toList()).toArray(new DynamicObject[]{});
                return result;
            }
            return result;
        }
        return result;
    }

    /**
     * 添加插件扩展
     *
     * @param type 薪酬标准类型
     * @return 特殊薪等
     */
    public DynamicObject[] getSpecialRankWithExt(SalaryStandardTypeEnum type, int useScene) {
        // 默认按照系列处理
        type = type == null ? SalaryStandardTypeEnum.SALARYCOUNT : type;
        // A null type is treated as SALARYCOUNT, so null and SALARYCOUNT share one cache entry.
        DynamicObject[] result = null;
        // key type-useScene
        String cacheKey = String.format("%s_%d", type.name(), useScene);
        if (specialRankCache == null){
            specialRankCache = Maps.newHashMapWithExpectedSize(16);
        }
        // On an empty map, get would return null anyway; the check only skips that lookup.
        if (MapUtils.isNotEmpty(specialRankCache)) {
            result = specialRankCache.get(cacheKey);
        }
        // On a miss, all active special ranks are queried, passed through the plugins, and the
        // plugin result is cached. An empty result is cached too, so each key triggers at most one
        // query per instance. The cached array itself is returned, so changes to it or its objects
        // appear in later calls on this instance.
        if (result == null) {
            OnGetSpecialRankEvent evt = new OnGetSpecialRankEvent(type);
            evt.setType(type);
            evt.setUseScene(useScene);
            evt.setOriginalSpecialRankList(queryAllSpecialRank());
            proxyOfSpecialRank.callAfter(plugin -> {
                plugin.onGetSpecialRankList(evt);
                return null;
            });
            result = evt.getSpecialRankList();
            // 插件未返回特殊薪等时使用空数组
            if (result == null) {
                result = new DynamicObject[]{};
            }
            specialRankCache.put(cacheKey, result);
        }

        return result;
    }

    public static Map<Long, List<Long>> groupByRangeKeyToIdentityMap(List<GradeRankKey> rangeData) {
        // The linked map keeps the order in which grades first appear. Rank identities are
        // appended per grade with duplicates kept, and every key needs non-null grade and rank
        // entities. A null list gives an empty map.
        Map<Long, List<Long>> resultMap = Maps.newLinkedHashMap();
        if (rangeData == null) {
            return resultMap;
        }
        for (GradeRankKey datum : rangeData) {
            List<Long> rankIds = resultMap.computeIfAbsent(datum.getGradeEntity().getGradeIdentity(), o1 -> Lists.newArrayList());
            rankIds.add(datum.getRankEntity().getRankIdentity());
        }
        return resultMap;
    }

    public static Map<Long, List<Long>> groupByRangeKeyToIdMap(List<GradeRankKey> rangeData) {
        // Same grouping by entry ids (getId). It feeds getRangeMapFromRangeCode, which is why that
        // method's result is keyed by entry id.
        Map<Long, List<Long>> resultMap = Maps.newLinkedHashMap();
        if (rangeData == null) {
            return resultMap;
        }
        for (GradeRankKey datum : rangeData) {
            List<Long> rankIds = resultMap.computeIfAbsent(datum.getGradeEntity().getId(), o1 -> Lists.newArrayList());
            rankIds.add(datum.getRankEntity().getId());
        }
        return resultMap;
    }

    /**
     * 查询薪级数据
     *
     * @param stdIds 版本
     * @return Map<Long, Map < Long, SalaryGradeEntity>>
     */
    public static Map<Long, Map<Long, SalaryGradeEntity>> queryGradeData(Set<Long> stdIds) {
        // Produces the same per-version identity maps as queryGradeEntityMap.
        Map<Long, Map<Long, SalaryGradeEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdIds.size());
        Map<Long, List<SalaryGradeEntity>> gradeEntities = queryGradeEntities(stdIds);
        for (Map.Entry<Long, List<SalaryGradeEntity>> entry : gradeEntities.entrySet()) {
            resultMap.put(entry.getKey(),
                    entry.getValue().stream().collect(Collectors.toMap(SalaryGradeEntity::getGradeIdentity, Function.identity(), (o1, o2) -> o2)));
        }
        return resultMap;
    }

    /**
     * 查询薪等数据
     *
     * @param stdIds 版本
     * @return Map<Long, Map < Long, SalaryRankEntity>>
     */
    public static Map<Long, Map<Long, SalaryRankEntity>> queryRankData(Set<Long> stdIds) {

        // Always limited to standard ranks, unlike queryRankEntityMap where the caller chooses.
        Map<Long, Map<Long, SalaryRankEntity>> resultMap = Maps.newHashMapWithExpectedSize(stdIds.size());
        Map<Long, List<SalaryRankEntity>> rankEntities = querySalaryRankEntities(stdIds, true);
        for (Map.Entry<Long, List<SalaryRankEntity>> entry : rankEntities.entrySet()) {
            resultMap.put(entry.getKey()
                    , entry.getValue().stream().collect(Collectors.toMap(SalaryRankEntity::getRankIdentity, Function.identity(), (o1, o2) -> o2)));
        }
        return resultMap;
    }

    public static Map<Long, Integer> groupGradeIdToIndex(List<SalaryGradeEntity> gradeEntities, boolean withIdentity) {
        // The value is the 0-based position in the list, not gradeIndex, so the list order defines
        // the grid positions that splitToMultiInterval uses. A duplicate id keeps its last
        // position; withIdentity picks gradeIdentity over entry id.
        Map<Long, Integer> resultMap = Maps.newHashMapWithExpectedSize(gradeEntities.size());
        for (int index = 0; index < gradeEntities.size(); index++) {
            SalaryGradeEntity entity = gradeEntities.get(index);
            long id = withIdentity ? entity.getGradeIdentity() : entity.getId();
            resultMap.put(id, index);
        }
        return resultMap;
    }

    public static Map<Long, Integer> groupRankIdToIndex(List<SalaryRankEntity> rankEntities, boolean withIdentity) {
        // Same as groupGradeIdToIndex for ranks: the list position is the rank's column in
        // splitToMultiInterval, and the last duplicate wins.
        Map<Long, Integer> resultMap = Maps.newHashMapWithExpectedSize(rankEntities.size());
        for (int index = 0; index < rankEntities.size(); index++) {
            SalaryRankEntity entity = rankEntities.get(index);
            long id = withIdentity ? entity.getRankIdentity() : entity.getId();
            resultMap.put(id, index);
        }
        return resultMap;
    }

    /**
     * 拆解为多个紧挨着的部分区间<br/>
     * 多个区间将不会有交集，拼接之后  = 个人的存储实体值
     *
     * @param personRange                个人的存储实体值
     * @param gradeIdToEntityMap      薪级id->实体的一个map
     * @param rankIdToEntityMap       标准薪等id->实体的一个map
     * @param gradeIdToIndexMap       薪级id 转 index
     * @param rankIdToIndexMap        薪等id 转 index
     * @param systemSetRank           该薪级下设置的薪等为空 则使用系统默认设置
     * @return 位置list
     */
    public static List<Pair<GradeRankKey, GradeRankKey>> splitToMultiInterval(Map<Long, List<Long>> personRange,
                                                                              Map<Long, SalaryGradeEntity> gradeIdToEntityMap,
                                                                              Map<Long, SalaryRankEntity> rankIdToEntityMap,
                                                                              Map<Long, Integer> gradeIdToIndexMap,
                                                                              Map<Long, Integer> rankIdToIndexMap,
                                                                              SalaryRankEntity systemSetRank) {
        // 按薪级、薪等的位置统计个人范围
        List<Pair<GradeRankKey, GradeRankKey>> resultList = Lists.newArrayListWithCapacity(10);
        // rankSize comes from the entity map while positions come from the index maps, so both
        // must describe the same ranks for position = gradeIndex*rankSize + rankIndex to line up.
        int gradeSize = gradeIdToEntityMap.size();
        int rankSize = rankIdToEntityMap.size();
        // 位置编号的范围
        int minNum = 0;
        // Positions range from 0 to gradeSize*rankSize-1, for example 0..5 for 2 grades and 3
        // ranks.
        int maxNum = gradeSize * rankSize - 1;
        // 利用map防止循环重复
        Map<Integer, Boolean> rangeExistFlagWithPosNum = Maps.newHashMapWithExpectedSize(maxNum);
        // Every grade id and rank id in personRange must exist in the index maps; a missing one
        // unboxes null and throws NullPointerException. An empty rank list is replaced by
        // systemSetRank's id, so systemSetRank must be non-null in that case.
        for (Map.Entry<Long, List<Long>> entry : personRange.entrySet()) {
            // 获取薪级在当前系列下的position值
            Long gradeId = entry.getKey();
            Integer gradeIndex = gradeIdToIndexMap.get(gradeId);
            List<Long> rankIds = entry.getValue();
            if (CollectionUtils.isEmpty(rankIds)) {
                rankIds = Collections.singletonList(systemSetRank.getId());
            }
            for (Long rankId : rankIds) {
                Integer rankIndex = rankIdToIndexMap.get(rankId);
                int positionNum = gradeIndex * rankSize + rankIndex;
                rangeExistFlagWithPosNum.put(positionNum, Boolean.TRUE);
            }
        }
        // 将标记的位置合并成连续区间
        // -1表示无需处理
        int beginPosNum = -1;
        int endPosNum = -1;
        List<Pair<Integer, Integer>> usedPositions = Lists.newArrayList();
        // Scans every position in order. A run opens at the first marked position and closes when
        // the next position is unmarked or the last position is reached. With 2 grades × 3 ranks,
        // grade 0 ranks 1,2 and grade 1 rank 0 mark positions 1,2,3, giving one pair (1,3).
        for (int num = minNum; num <= maxNum; num++) {
            Boolean isUse = rangeExistFlagWithPosNum.getOrDefault(num, Boolean.FALSE);
            if (isUse) {
                if (beginPosNum < 0) {
                    beginPosNum = num;
                    endPosNum = num;
                }
                if (num == maxNum) {
                    // 最后一个段
                    endPosNum = num;
                    usedPositions.add(new Pair<>(beginPosNum, endPosNum));
                    beginPosNum = -1;
                    endPosNum = -1;
                } else {
                    // 不是最后一个段 但下一个位置未使用 则此段结束
                    Boolean nextIsUse = rangeExistFlagWithPosNum.getOrDefault(num + 1, Boolean.FALSE);
                    if (!nextIsUse) {
                        endPosNum = num;
                        usedPositions.add(new Pair<>(beginPosNum, endPosNum));
                        beginPosNum = -1;
                        endPosNum = -1;
                    }
                }
            }
        }
        // 反转为 index -> 薪级id / 薪等id
        Map<Integer, Long> indexToGradeIdMap = Maps.newHashMapWithExpectedSize(gradeIdToIndexMap.size());
        Map<Integer, Long> indexToRankIdMap = Maps.newHashMapWithExpectedSize(rankIdToIndexMap.size());
        // Inverting the maps assumes positions are unique; if two ids share a position, only one
        // survives.
        for (Map.Entry<Long, Integer> gradeEntry : gradeIdToIndexMap.entrySet()) {
            indexToGradeIdMap.put(gradeEntry.getValue(), gradeEntry.getKey());
        }
        for (Map.Entry<Long, Integer> rankEntry : rankIdToIndexMap.entrySet()) {
            indexToRankIdMap.put(rankEntry.getValue(), rankEntry.getKey());
        }
        for (Pair<Integer, Integer> position : usedPositions) {
            Integer startPos = position.getKey();
            Integer endPos = position.getValue();
            // Decodes each run end back to grid positions. The pair (1,3) with rankSize 3 becomes
            // begin (grade 0, rank 1) and end (grade 1, rank 0).
            int startGradeIndex = startPos / rankSize;
            int startRankIndex = startPos % rankSize;
            int endGradeIndex = endPos / rankSize;
            int endRankIndex = endPos % rankSize;
            // 接下来转为GradeRankKey
            GradeRankKey begin = new GradeRankKey(gradeIdToEntityMap.get(indexToGradeIdMap.get(startGradeIndex)),
                    rankIdToEntityMap.get(indexToRankIdMap.get(startRankIndex)));
            GradeRankKey end = new GradeRankKey(gradeIdToEntityMap.get(indexToGradeIdMap.get(endGradeIndex)),
                    rankIdToEntityMap.get(indexToRankIdMap.get(endRankIndex)));
            resultList.add(new Pair<>(begin, end));
        }
        return resultList;
    }

    public static List<GradeRankValue> getRangeCodeByGradeIdx(List<GradeRankValue> rangeCodeArr, Integer rankNum, int gradeIndex) {
        // gradeIndex is 1-based, so rankNum 3 and grade 2 give the full grade interval [3,5]. The
        // intersection returns the parts of rangeCodeArr inside that grade and sorts rangeCodeArr
        // in place.
        GradeRankValue gradeFullRange = new GradeRankValue((gradeIndex - 1) * rankNum, gradeIndex * rankNum - 1);
        return intersectRangeByCode(rangeCodeArr, Lists.newArrayList(gradeFullRange));
    }

    /**
     * 该方法主要用于校验从标准表格中读取的quota(配额)是否被源范围包含<br/>
     * 校验导入的新值在原值的范围内
     * @param sourceRangeCode 源码{@link GradeRankValue}
     * @param targetRangeCode 读取的quota(配额)
     * @return 是否合理
     */
    public static boolean checkRangeContainsByCode(List<GradeRankValue> sourceRangeCode, List<GradeRankValue> targetRangeCode) {
        // A target counts only when a single source interval contains it entirely. A target [0,5]
        // against sources [0,2] and [3,5] therefore fails even though together they cover it. An
        // empty target list gives true.
        int removeCount = 0;
        for (GradeRankValue targetRange : targetRangeCode) {
            for (GradeRankValue sourceRange : sourceRangeCode) {
                if (sourceRange.getBeginValue() <= targetRange.getBeginValue() && sourceRange.getEndValue() >= targetRange.getEndValue()) {
                    removeCount++;
                    break;
                }
            }
        }
        return removeCount == targetRangeCode.size();
    }

    public static List<GradeRankValue> unionRangeByCode(List<GradeRankValue> sourceRangeCode, List<GradeRankValue> targetRangeCode) {
        // The two lists are concatenated and merged. Neither input list is reordered, but their
        // interval objects can have their end values extended by the merge.
        ArrayList<GradeRankValue> allRangeCode = collectRangeCode(sourceRangeCode, targetRangeCode);
        return unionRangeByCode(allRangeCode);
    }

    public static List<GradeRankValue> intersectRangeByCode(List<GradeRankValue> rangeCode, List<GradeRankValue> targetRangeCode) {
        // Both inputs are sorted in place, then every overlapping pair yields its clipped common
        // part. [0,4],[6,9] against [3,7] gives [3,4],[6,7]; overlapping inputs can yield
        // overlapping outputs.
        rangeCode.sort(Comparator.comparingInt(GradeRankValue::getBeginValue).thenComparingInt(GradeRankValue::getEndValue));
        targetRangeCode.sort(Comparator.comparingInt(GradeRankValue::getBeginValue).thenComparingInt(GradeRankValue::getEndValue));
        List<GradeRankValue> intersectRange = Lists.newArrayListWithExpectedSize(rangeCode.size());
        for (GradeRankValue sourceCode : rangeCode) {
            int sourceBegin = sourceCode.getBeginValue();
            int sourceEnd = sourceCode.getEndValue();
            for (GradeRankValue targetCode : targetRangeCode) {
                int targetBegin = targetCode.getBeginValue();
                int targetEnd = targetCode.getEndValue();
                if (targetBegin <= sourceEnd && targetEnd >= sourceBegin) {
                    // 存在交集
                    int begin = Math.max(targetBegin, sourceBegin);
                    int end = Math.min(targetEnd, sourceEnd);
                    intersectRange.add(new GradeRankValue(begin, end));
                }
            }
        }
        return intersectRange;
    }

    public static List<GradeRankValue> unionRangeByCode(List<GradeRankValue> allRangeCode) {
        // Sorts the caller's list in place; a list with zero or one interval is returned as the
        // same list.
        allRangeCode.sort(Comparator.comparingInt(GradeRankValue::getBeginValue).thenComparingInt(GradeRankValue::getEndValue));
        if (allRangeCode.size() <= 1) {
            return allRangeCode;
        }
        int curIndex = 0;
        int afterIndex = 1;
        List<GradeRankValue> removeSet = Lists.newArrayListWithExpectedSize(allRangeCode.size());
        while (afterIndex < allRangeCode.size()) {
            GradeRankValue intervalBefore = allRangeCode.get(curIndex);
            GradeRankValue intervalAfter = allRangeCode.get(afterIndex);
            // An absorbed interval does not become the base for later merges: only the base cursor moves on.
            if (removeSet.contains(intervalBefore)) {
                curIndex++;
                continue;
            }
            // Touching intervals merge as well as overlapping ones: [0,2] and [3,5] merge because
            // 3 - 1 <= 2. The base interval is widened in place, so [0,2],[1,4],[7,8] becomes
            // [0,4],[7,8].
            if (intervalAfter.getBeginValue() - 1 <= intervalBefore.getEndValue()) {
                // 可取并集后 范围扩大
                if (intervalAfter.getEndValue() > intervalBefore.getEndValue()) {
                    intervalBefore.setEndValue(intervalAfter.getEndValue());
                }
                // intervalBefore 继续和后续
                removeSet.add(intervalAfter);
                afterIndex++;
            } else {
                curIndex++;
                afterIndex++;
            }
        }
        // The result is a new list made of the surviving, possibly widened, intervals.
        return allRangeCode.stream().filter(o1 -> !removeSet.contains(o1)).collect(Collectors.toList());
    }

    /**
     * 将当前薪酬标准范围 重新赋值在新的维度上
     *
     * @param oldRangeCode 旧范围码
     * @param oldCarryBit  旧的薪等数
     * @param newCarryBit  新的薪等数
     * @param newGradeNum  薪级数
     * @return 重新复制的范围
     */
    public static List<GradeRankValue> resetRangeCodeWithNewCarryBit(List<GradeRankValue> oldRangeCode, int oldCarryBit, int newCarryBit,
                                                                     int newGradeNum) {
        // Codes are re-mapped when the number of standard ranks (carryBit) or the number of grades
        // changes. Intervals that start past the last code of the new grade count, in the old
        // encoding (newGradeNum*oldCarryBit-1), are dropped entirely. Ends past it are clamped by
        // calcResetRangeVal.
        ArrayList<GradeRankValue> result = Lists.newArrayListWithExpectedSize(oldRangeCode.size());
        // 新的乘积向量
        int maxRangeVal = newGradeNum * oldCarryBit - 1;
        // 可能原有范围大于最大范围 那么需要抛弃
        for (GradeRankValue gradeRankValue : oldRangeCode) {
            // For example, oldCarryBit 3, newCarryBit 2, newGradeNum 2 and old [2,7] give
            // maxRangeVal 5. Begin 2 maps to 1 and end 7 maps to 3, so the result is [1,3].
            int beginValue = gradeRankValue.getBeginValue();
            int endValue = gradeRankValue.getEndValue();
            // 起始范围大于当前新的最大范围 需要抛弃
            if (beginValue > maxRangeVal) {
                continue;
            }
            // 重新计算新的维度下
            int newBeginValue = calcResetRangeVal(oldCarryBit, newCarryBit, beginValue, newGradeNum);
            int newEndValue = calcResetRangeVal(oldCarryBit, newCarryBit, endValue, newGradeNum);
            result.add(new GradeRankValue(newBeginValue, newEndValue));
        }
        return result;
    }

    /**
     * 将老一维范围值 赋值在新的一维维度下<br/>
     *
     * @param oldCarryBit 老一位的 进位值
     * @param newCarryBit 新一位的 进位值
     * @param val         老的一维范围值
     * @param newGradeNum 当前 新的薪级数
     * @return 新的一维下的范围值
     */
    private static int calcResetRangeVal(int oldCarryBit, int newCarryBit, int val, int newGradeNum) {
        // The value is decoded with the old carry. A rank position beyond the new count is clamped
        // to the last rank of the same grade, and a grade beyond the new count is clamped to the
        // last grade. For example, val 7 with old carry 3 is grade 2, rank 1; with 2 grades it
        // becomes grade 1, giving 1*2 + 1 = 3.
        int gradeIndex = val / oldCarryBit;
        int rankIndex = val % oldCarryBit;
        // 如果计算在新的向量下 该值 大于最大向量值 则取最后一个
        // 例如: 灰色存在 A2 - Q53  新的范围只存在 A1 -- Q 2
        //      灰色存在 E10  新的范围值只存在 E1 ---  E8
        if (rankIndex >= newCarryBit) {
            rankIndex = newCarryBit - 1;
        }
        // 如果 薪级被减少 则取最后一个薪级
        if (gradeIndex >= newGradeNum) {
            gradeIndex = newGradeNum - 1;
        }
        return gradeIndex * newCarryBit + rankIndex;
    }

    /**
     * 从两个一维范围值中收集范围到一个集合当中
     *
     * @param sourceRangeCode 范围值
     * @param targetRangeCode 范围值
     * @return 集合
     */
    private static ArrayList<GradeRankValue> collectRangeCode(List<GradeRankValue> sourceRangeCode, List<GradeRankValue> targetRangeCode) {
        // Plain concatenation: duplicates and overlaps are left for unionRangeByCode to merge.
        ArrayList<GradeRankValue> allRangeCode = Lists.newArrayListWithExpectedSize(sourceRangeCode.size() + targetRangeCode.size());
        allRangeCode.addAll(sourceRangeCode);
        allRangeCode.addAll(targetRangeCode);
        return allRangeCode;
    }
}
