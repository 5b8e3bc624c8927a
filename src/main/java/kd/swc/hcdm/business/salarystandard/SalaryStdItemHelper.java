/*
 * Reads, filters and groups the items of a salary standard table. Item lists are grouped into maps
 * by salary item id or item identity. They are split by label and fixed flag, or filtered for the
 * totals a special title item adds up. Lookups of standard versions and variable/predict items go
 * through SWCDataServiceHelper queries on two entities. isChanged compares item lists through
 * sorted text signatures. generateVirtualItem builds a special item and fills its name and type
 * from a variable/predict item lookup.
 */
package kd.swc.hcdm.business.salarystandard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.VarPredictItemType;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.enums.ItemGroupTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 薪酬标准表定调薪项目的查询、筛选与分组工具
 * <p>
 * 标准项（STANDARD）为定调薪项目，特殊标题项（SPECIAL）为变量/预测项目（固浮比、标准合计、固定金额合计、浮动金额合计等），
 * 特殊标题项的项目标识即变量/预测项目的主键。
 */
public class SalaryStdItemHelper {

    /**
     * 变量/预测项目
     */
    public static final String ENTITY_VARPREDICTITEM = "hcdm_varpredictitem";

    /**
     * Entity queried by queryItemEntities for the item entry of each standard version.
     */
    private static final String ENTITY_SALARYSTANDARD = "hcdm_salarystandard";

    /**
     * 固定项目标记
     */
    private static final int FIXED = 1;

    private SalaryStdItemHelper() {
    }

    /**
     * 按定调薪项目 id 分组，没有定调薪项目的（特殊标题项）不返回
     */
    public static Map<Long, SalaryStdItemEntity> groupBySalaryItemId(List<SalaryStdItemEntity> itemEntities) {
        Map<Long, SalaryStdItemEntity> result = new LinkedHashMap<>(16);
        if (itemEntities == null) {
            return result;
        }
        for (SalaryStdItemEntity item : itemEntities) {
            Long salaryItemId = item.getSalaryItemId();
            // Zero is treated like null, so items without a salary item id are dropped. A repeated
            // salary item id keeps the last item.
            if (salaryItemId != null && salaryItemId != 0L) {
                result.put(salaryItemId, item);
            }
        }
        return result;
    }

    /**
     * 按项目标识分组
     */
    public static Map<Long, SalaryStdItemEntity> groupById(List<SalaryStdItemEntity> itemEntities) {
        Map<Long, SalaryStdItemEntity> result = new LinkedHashMap<>(16);
        if (itemEntities == null) {
            return result;
        }
        for (SalaryStdItemEntity item : itemEntities) {
            // A repeated item identity keeps the last item, while its key stays at the first
            // position.
            result.put(item.getItemIdentity(), item);
        }
        return result;
    }

    /**
     * 按定薪方式分组：固定项、浮动项（标准项），其余为特殊标题项；组内按项目顺序排列
     */
    public static Map<ItemGroupTypeEnum, List<SalaryStdItemEntity>> groupByItemType(List<SalaryStdItemEntity> itemEntities) {
        Map<ItemGroupTypeEnum, List<SalaryStdItemEntity>> result = new LinkedHashMap<>(4);
        // All three groups are inserted up front in a fixed order, so callers always find every
        // key, even with a null or empty input.
        result.put(ItemGroupTypeEnum.FIXED, new ArrayList<>());
        result.put(ItemGroupTypeEnum.UNFIXED, new ArrayList<>());
        result.put(ItemGroupTypeEnum.SPECIAL, new ArrayList<>());
        if (itemEntities == null) {
            return result;
        }
        // The input is copied before sorting, so the caller's list keeps its order. The stable
        // sort keeps equal indexes in input order.
        List<SalaryStdItemEntity> sorted = new ArrayList<>(itemEntities);
        sorted.sort(Comparator.comparingInt(SalaryStdItemEntity::getItemIndex));
        for (SalaryStdItemEntity item : sorted) {
            ItemGroupTypeEnum groupType;
            // Any label other than STANDARD, including null, goes to SPECIAL before the fixed flag
            // is looked at.
            if (item.getItemLabel() != SalaryItemLabelEnum.STANDARD) {
                groupType = ItemGroupTypeEnum.SPECIAL;
            } else if (item.getIsFixedItem() == FIXED) {
                groupType = ItemGroupTypeEnum.FIXED;
            } else {
                groupType = ItemGroupTypeEnum.UNFIXED;
            }
            result.get(groupType).add(item);
        }
        return result;
    }

    /**
     * 取标准项
     */
    public static List<SalaryStdItemEntity> fetchStandardItem(List<SalaryStdItemEntity> itemEntities) {
        if (itemEntities == null) {
            return new ArrayList<>();
        }
        return itemEntities.stream().filter(item -> item.getItemLabel() == SalaryItemLabelEnum.STANDARD)
                .collect(Collectors.toList());
    }

    /**
     * 取所有项目标识
     */
    public static List<Long> getAllItemIdentities(List<SalaryStdItemEntity> itemEntities) {
        if (itemEntities == null) {
            return new ArrayList<>();
        }
        return itemEntities.stream().map(SalaryStdItemEntity::getItemIdentity).collect(Collectors.toList());
    }

    /**
     * 取标准项或指定的特殊标题项
     *
     * @param itemEntities 项目
     * @param standard     true 取所有标准项（忽略 identities）；false 取标识在 identities 内的特殊标题项
     * @param identities   特殊标题项标识
     */
    public static List<SalaryStdItemEntity> getItemBySpecialIdentity(List<SalaryStdItemEntity> itemEntities, boolean standard,
                                                                     List<Long> identities) {
        if (standard) {
            return fetchStandardItem(itemEntities);
        }
        // This null and empty check only applies to the special-item path. With standard true, a
        // null list is handled by fetchStandardItem.
        if (itemEntities == null || identities == null || identities.isEmpty()) {
            return new ArrayList<>();
        }
        Set<Long> identitySet = new HashSet<>(identities);
        // Standard items are excluded even when their identity is listed, so only special items
        // can match.
        return itemEntities.stream()
                .filter(item -> item.getItemLabel() != SalaryItemLabelEnum.STANDARD && identitySet.contains(item.getItemIdentity()))
                .collect(Collectors.toList());
    }

    /**
     * 取指定定薪方式的标准项
     *
     * @param fixedState 1 固定项，0 浮动项
     */
    public static List<SalaryStdItemEntity> getItemByFixedState(List<SalaryStdItemEntity> itemEntities, int fixedState) {
        // Exact int comparison: with fixedState 0, an item flagged 2 would match neither 0 nor
        // FIXED.
        return fetchStandardItem(itemEntities).stream().filter(item -> item.getIsFixedItem() == fixedState)
                .collect(Collectors.toList());
    }

    /**
     * 取参与特殊标题项合计的项目：固定金额合计取固定标准项，浮动金额合计取浮动标准项，标准合计取全部标准项
     */
    public static List<SalaryStdItemEntity> getCalcStdItemBySpecialIdentity(List<SalaryStdItemEntity> itemEntities, Long specialIdentity) {
        // Objects.equals tolerates a null identity. Any identity that is not one of the three
        // totals, including null, yields an empty list.
        if (Objects.equals(SalaryStandardConstants.S_ITEM_FIXEDSALARYTOTAL, specialIdentity)) {
            return getItemByFixedState(itemEntities, FIXED);
        }
        if (Objects.equals(SalaryStandardConstants.S_ITEM_UNFIXEDSALARYTOTAL, specialIdentity)) {
            return getItemByFixedState(itemEntities, 0);
        }
        if (Objects.equals(SalaryStandardConstants.S_ITEM_TOTAL, specialIdentity)) {
            return fetchStandardItem(itemEntities);
        }
        return new ArrayList<>();
    }

    /**
     * 为表中没有的特殊标题项生成一个虚拟项目（使用薪档、不使用薪点）
     */
    public static SalaryStdItemEntity generateVirtualItem(SalaryStandardTypeEnum type, Long specialIdentity) {
        SalaryStdItemEntity item = new SalaryStdItemEntity(0L, specialIdentity, 0, 0L, type, 1, 0);
        // The label is set after construction. Name and type stay unset when no variable/predict
        // item exists for the identity.
        item.setItemLabel(SalaryItemLabelEnum.SPECIAL);
        // Each call runs one database query. A null or zero identity skips the query.
        DynamicObject varPredictItem = getVarPredictItemById(specialIdentity);
        if (varPredictItem != null) {
            item.setItemName(varPredictItem.getString("name"));
            item.setVarPredictItemType(VarPredictItemType.fromCode(varPredictItem.getString("type")));
        }
        return item;
    }

    /**
     * 项目是否与上次不同（项目、顺序、标签、定薪方式、是否使用薪档薪点）
     */
    public static boolean isChanged(List<SalaryStdItemEntity> currentItems, List<SalaryStdItemEntity> lastItems) {
        // Signatures are sorted, so list order alone does not count as a change. The item index is
        // part of each signature, so renumbering does. A null list and an empty list are equal.
        List<String> current = itemSignatures(currentItems);
        List<String> last = itemSignatures(lastItems);
        return !current.equals(last);
    }

    private static List<String> itemSignatures(List<SalaryStdItemEntity> items) {
        if (items == null) {
            return Collections.emptyList();
        }
        return items.stream()
                .map(item -> item.getItemIndex() + "|" + item.getItemIdentity() + "|" + item.getItemLabel() + "|" + item.getIsFixedItem() + "|"
                        + item.getItemIsUseSalaryRank() + "|" + item.getItemIsUseSalaryCount())
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * 查询标准表（版本）的项目
     *
     * @param stdVids 标准表版本 id
     * @return key 为标准表版本 id
     */
    public static Map<Long, List<SalaryStdItemEntity>> queryItemEntities(Set<Long> stdVids) {
        if (CollectionUtils.isEmpty(stdVids)) {
            // The empty map returned here is immutable, unlike the HashMap built below.
            return Collections.emptyMap();
        }
        DynamicObject[] stdObjs = new SWCDataServiceHelper(ENTITY_SALARYSTANDARD)
                .query("id,salarystditem", new QFilter[] {new QFilter("id", "in", stdVids)});
        Map<Long, List<SalaryStdItemEntity>> result = new HashMap<>(stdObjs.length);
        for (DynamicObject stdObj : stdObjs) {
            long stdId = stdObj.getLong("id");
            DynamicObjectCollection itemRows = stdObj.getDynamicObjectCollection("salarystditem");
            // Each version id maps to its converted item rows. Ids with no matching standard are
            // absent from the result.
            result.put(stdId, EntityConverter.dynamicObjToSalaryStdItemEntity(itemRows, stdId));
        }
        return result;
    }

    /**
     * 按主键查询变量/预测项目（名称、类型），不存在时返回 null
     */
    public static DynamicObject getVarPredictItemById(Long id) {
        // A null or zero id returns null without querying.
        if (id == null || id == 0L) {
            return null;
        }
        return new SWCDataServiceHelper(ENTITY_VARPREDICTITEM).queryOne("id,number,name,type", new QFilter[] {new QFilter("id", "=", id)});
    }

    /**
     * 按主键查询变量/预测项目的类型
     */
    public static VarPredictItemType getVarPredictItemTypeById(Long id) {
        DynamicObject varPredictItem = getVarPredictItemById(id);
        return varPredictItem == null ? null : VarPredictItemType.fromCode(varPredictItem.getString("type"));
    }

    /**
     * 查询适用于该类型薪酬标准的变量/预测项目（已审核、启用），按顺序排列
     *
     * @param type     薪酬标准类型，为空按系列处理
     * @param useScene 使用场景：1 展示设置，2 初始化
     * @return 项目（id, number, name, type）
     */
    public static DynamicObject[] getVarPredictItemWithExt(SalaryStandardTypeEnum type, int useScene) {
        // A null type falls back to SALARYCOUNT before matching against each item's type codes.
        SalaryStandardTypeEnum stdType = type == null ? SalaryStandardTypeEnum.SALARYCOUNT : type;
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        // Rows come back ordered by index ascending, and the loop keeps that order.
        DynamicObject[] items = new SWCDataServiceHelper(ENTITY_VARPREDICTITEM)
                .query("id,number,name,type,salarystdtype,index", new QFilter[] {filter}, "index asc");
        List<DynamicObject> result = new ArrayList<>(items.length);
        for (DynamicObject item : items) {
            String stdTypes = item.getString("salarystdtype");
            // 未指定适用类型的项目适用于所有类型
            if (StringUtils.isBlank(stdTypes) || splitCodes(stdTypes).contains(stdType.getCode())) {
                result.add(item);
            }
        }
        return result.toArray(new DynamicObject[0]);
    }

    private static Set<String> splitCodes(String codes) {
        Set<String> result = new HashSet<>(4);
        // StringUtils.split drops empty tokens, and blank tokens are skipped. Each code is trimmed
        // before it is stored.
        for (String code : StringUtils.split(codes, ',')) {
            if (StringUtils.isNotBlank(code)) {
                result.add(code.trim());
            }
        }
        return result;
    }
}
