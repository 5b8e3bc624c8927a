/*
 * Builds the column descriptions for salary standard grids and turns them into entry or panel
 * controls. Two grid layouts are supported: a group-items layout with nested headers (item, then
 * rank, then interval) and a tabular layout (item, then interval) with separate grade and rank
 * text columns. Both layouts start with a hidden currency container and a grade column, then walk
 * the items grouped by group type and append every container to one flat list, attaching children
 * through EntryParamContainerBaseHelper.addChild. For each leaf, the constraint mapping's type
 * string picks a decimal or amount container, the lock mapping and view control set lock and
 * highlight, and a converter supplies precision and scale. The contrast methods build
 * multi-basedata columns sorted by prop index, plus row-index, grade-rank and lookup columns, and
 * query fields that createPanelAp lays out in a flex panel.
 */
package kd.swc.hcdm.business.salarystandard.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.metadata.form.control.EntryFieldAp;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.IntervalPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.sdk.swc.hcdm.common.stdtab.ViewControlParam;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.business.salarystandard.DisplayParamHelper;
import kd.swc.hcdm.business.salarystandard.FieldLockStatusMapping;
import kd.swc.hcdm.business.salarystandard.FieldTipsHelper;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandard.IntervalPropOperationFunction;
import kd.swc.hcdm.business.salarystandard.SalaryStandardViewHelper;
import kd.swc.hcdm.business.salarystandard.SalaryStdItemHelper;
import kd.swc.hcdm.business.salarystandard.constraint.EntryFieldConstraintMapping;
import kd.swc.hcdm.business.vo.salarystandard.FieldColumnWidthMapping;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.DynamicCommonFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hcdm.common.enums.ItemGroupTypeEnum;
import kd.swc.hsbp.common.dynamic.FieldIdGenerationParam;
import kd.swc.hsbp.common.dynamic.grid.AmountFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.CurrencyFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DecimalFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.FieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.GroupParamContainer;
import kd.swc.hsbp.common.dynamic.grid.IntegerFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * hcdm-动态表格帮助类
 */
public class EntryParamContainerHelper {

    /**
     * Key given to the flex panel that createPanelAp builds for the contrast query fields.
     */
    private static final String KEY_QUERY_PANEL = "query_panel";

    /**
     * Produces the flat container list for the group-items layout: hidden currency, the grade
     * column, then per group type an optional top header and each item's columns, whose nesting
     * depends on how many displayable ranks and intervals the item has.
     */
    public static List<EntryParamContainer> createEntryBuildParamForGroupItem(
            EntityMetadata entityMetadata, SalaryStandardEntryData stdData) {
        // The capacity of 10 is only a starting size; the list grows with the number of items,
        // ranks and intervals.
        List<EntryParamContainer> allContainer = new ArrayList<>(10);

        // 币别字段作为金额字段可能用到
        CurrencyFieldParamContainer currencyParam = new CurrencyFieldParamContainer();
        // Amount leaves link to this container through currencyParam.getOrGenKey(), so it must
        // exist before any leaf is built.
        currencyParam.setKey("currencyfield");
        // 币别字段不显示在页面上
        currencyParam.setVisible("");
        // Added first, so the currency container comes before every grid column in the returned
        // list.
        currencyParam.setEntityMetadata(entityMetadata);
        allContainer.add(currencyParam);

        // All inputs come from stdData; rankEntities is replaced below by the list sorted
        // according to the display parameter before any rank lookup runs.
        List<SalaryStdItemEntity> itemEntities = stdData.getItemEntities();
        List<SalaryRankEntity> rankEntities = stdData.getRankEntities();
        DisplayParamNew displayParam = stdData.getDisplayParam();
        SalaryStandardBaseEntity stdBaseEntity = stdData.getStdBaseEntity();
        List<IntervalPropEntity> propEntities = stdData.getPropEntities();
        ViewControlParam viewCtrParam = stdData.getViewControlParam();
        // 按定薪方式分组的薪酬项目
        Map<ItemGroupTypeEnum, List<SalaryStdItemEntity>> itemEntityMap = SalaryStdItemHelper
                .groupByItemType(itemEntities);
        // 职等排序之后的职级
        rankEntities = GradeRankHelper
                .sortRankList(rankEntities, displayParam.getDisplaySalaryRankSort());

        // Grade column goes right after the currency container, ahead of all item columns, and is
        // built with the GROUPITEMS layout type.
        TextFieldParamContainer gradeContainer = createGradeContainer(entityMetadata,
                SalaryStdGridDisplayTypeEnum.GROUPITEMS);
        allContainer.add(gradeContainer);

        IntervalPropOperationFunction propOperationFunction = IntervalPropOperationFunction
                .getInstance();
        // 创建所有字段锁定状态的映射
        FieldLockStatusMapping fieldLockStatusMapping = FieldLockStatusMapping.getInstance();
        // 创建薪酬项目提示消息的映射
        FieldTipsHelper fieldTipsHelper = FieldTipsHelper.getInstance();
        // 创建字段列宽的映射
        FieldColumnWidthMapping fieldColumnWidthMapping = FieldColumnWidthMapping.getInstance();
        // A single instance is passed to every leaf builder in this call, so any state it holds is
        // scoped to this one build.
        EntryFieldConstraintMapping constraintMapping = new EntryFieldConstraintMapping();
        // Column order follows the iteration order of the map that groupByItemType returns.
        for (Map.Entry<ItemGroupTypeEnum, List<SalaryStdItemEntity>> itemEntityEntry : itemEntityMap
                .entrySet()) {
            ItemGroupTypeEnum groupType = itemEntityEntry.getKey();
            List<SalaryStdItemEntity> salaryStdItemEntities = itemEntityEntry.getValue();
            // An empty group is skipped before its header is created, so no empty FIXED or UNFIXED
            // header appears.
            if (CollectionUtils.isEmpty(itemEntityEntry.getValue())) {
                continue;
            }
            GroupParamContainer topContainer = null;
            // Only FIXED and UNFIXED items get a centred top header keyed from the enum name; for
            // other group types topContainer stays null and their columns go to addChild with a
            // null parent.
            if (groupType == ItemGroupTypeEnum.FIXED || groupType == ItemGroupTypeEnum.UNFIXED) {
                GroupParamContainer fixContainer = new GroupParamContainer();
                fixContainer.setKey(genGroupParamContainerKey(groupType.name()));
                fixContainer.setName(groupType.getI18nName().loadKDString());
                fixContainer.setHidden(false);
                fixContainer.setEntityMetadata(entityMetadata);
                fixContainer.setTextAlign("center");
                topContainer = fixContainer;
                allContainer.add(fixContainer);
            }
            // Each item becomes one of three shapes: a single leaf, an item header with interval
            // leaves, or an item header with a rank leaf or rank header per rank.
            for (SalaryStdItemEntity salaryStdItemEntity : salaryStdItemEntities) {

                List<SalaryRankEntity> rankList = GradeRankHelper.getInstance()
                        .getDisplayRankForGroupItemWithExt(stdBaseEntity, salaryStdItemEntity,
                                rankEntities);
                // An item with no displayable rank produces no column at all, not even a hidden
                // one.
                if (CollectionUtils.isEmpty(rankList)) {
                    continue;
                }
                // Tips are fetched once per item; the single-leaf and per-rank paths pass them on,
                // while the unranked multi-interval path passes null to its interval leaves.
                Tips tips = fieldTipsHelper.getSalaryStdItemTips(salaryStdItemEntity,
                        stdData.getStdBaseEntity());
                // 这里应该获取所有标准薪酬字段，后面可以根据锁定字段设置背景
                List<IntervalPropEntity> propEntityListOfStandard = propOperationFunction
                        .getIntervalPropWithExtForStdRank(stdBaseEntity, salaryStdItemEntity,
                                displayParam.getDisplayOnlySalaryCount(), propEntities);
                // 获取一个薪酬项目是否显示，没必要每个字段单独取
                boolean itemIsVisible = DisplayParamHelper
                        .getItemVisibleFlagByDisplayParam(salaryStdItemEntity, displayParam);
                // 如果薪酬项目没有划分职级，那么是没有分组的；当然，两个字段是数量对应的
                if (rankList.size() == 1 && rankList.get(0).getRankIsUserSet() == 0) {
                    // One rank whose getRankIsUserSet() is 0 means the item is not divided by
                    // rank. With one interval as well, the item is a single leaf labelled with the
                    // item name, placed straight under the top header; e.g. a fixed item with that
                    // one rank and one prop gives one column under the FIXED header.
                    if (propEntityListOfStandard.size() == 1) {
                        // 薪酬项目和职级都没有分组，那么创建一个原子字段
                        DecimalFieldParamContainer createParamContainerByRank = createParamContainerByItemForGroupItems(
                                stdBaseEntity, salaryStdItemEntity, rankList.get(0), viewCtrParam,
                                propEntityListOfStandard.get(0), entityMetadata,
                                currencyParam.getOrGenKey(), itemIsVisible, tips, constraintMapping,
                                fieldLockStatusMapping, fieldColumnWidthMapping);
                        EntryParamContainerBaseHelper.addChild(allContainer, topContainer,
                                createParamContainerByRank);
                    } else {
                        // Unranked item with several intervals: an item header keyed dgdg_ plus
                        // the item identity, hidden when the item is invisible, above one leaf per
                        // interval labelled with the interval display name; three intervals give a
                        // header and three leaves.
                        GroupParamContainer itemAsGroup = EntryParamContainerBaseHelper
                                .createGroupParamContainer(
                                        genGroupParamContainerKey(
                                                salaryStdItemEntity.getItemIdentity().toString()),
                                        salaryStdItemEntity.getItemName(), !itemIsVisible);

                        itemAsGroup.setTextAlign("center");

                        // 如果职级只包括未划分，那么映射到一个薪酬项目对象
                        EntryParamContainerBaseHelper.addChild(allContainer, topContainer,
                                itemAsGroup);
                        for (IntervalPropEntity intervalPropEntity : propEntityListOfStandard) {
                            DecimalFieldParamContainer container = createParamContainerByIntervalForGroupItems(
                                    stdBaseEntity, salaryStdItemEntity, rankList.get(0),
                                    intervalPropEntity, viewCtrParam, entityMetadata,
                                    currencyParam.getOrGenKey(), itemIsVisible, null,
                                    constraintMapping, fieldLockStatusMapping,
                                    fieldColumnWidthMapping);
                            // 如果到这里，意味着要一个薪酬项目对象+N个薪资区间作为父节点，字段作为子节点
                            EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup,
                                    container);
                        }
                    }
                } else {
                    // Ranked item: the item header is always created, and each rank then adds
                    // either a leaf or a rank header beneath it.
                    GroupParamContainer itemAsGroup = EntryParamContainerBaseHelper
                            .createGroupParamContainer(
                                    genGroupParamContainerKey(
                                            salaryStdItemEntity.getItemIdentity().toString()),
                                    salaryStdItemEntity.getItemName(), !itemIsVisible);
                    itemAsGroup.setTextAlign("center");
                    EntryParamContainerBaseHelper.addChild(allContainer, topContainer, itemAsGroup);
                    for (SalaryRankEntity rankEntity : rankList) {
                        // If the item is hidden, every rank under it is hidden whatever the rank's
                        // own flag says; only a visible item consults the per-rank display flag.
                        boolean rankVisible = itemIsVisible
                                ? DisplayParamHelper.getRankVisibleFlagByDisplayParam(rankEntity,
                                        displayParam)
                                : itemIsVisible;
                        // Ordinary ranks share the item's standard interval list; it is swapped
                        // only for SPECIAL ranks on the next lines.
                        List<IntervalPropEntity> propList = propEntityListOfStandard;
                        // 特殊职级使用其自身的薪资区间
                        if (rankEntity.getRankLabel() == SalaryRankLabelEnum.SPECIAL) {
                            propList = propOperationFunction.getIntervalPropWithExtForSpecialRank(
                                    stdBaseEntity, salaryStdItemEntity, rankEntity,
                                    displayParam.getDisplayOnlySalaryCount(), propEntities);
                        }
                        // One interval for this rank gives a leaf labelled with the rank name
                        // directly under the item header; an item with ranks R1 and R2, one
                        // interval each, shows a header with leaves R1 and R2.
                        if (propList.size() == 1) {
                            DecimalFieldParamContainer createParamContainerByRank = createParamContainerByRankForGroupItems(
                                    stdBaseEntity, salaryStdItemEntity, rankEntity, viewCtrParam,
                                    propList.get(0), entityMetadata, currencyParam.getOrGenKey(),
                                    rankVisible, tips, constraintMapping, fieldLockStatusMapping,
                                    fieldColumnWidthMapping);
                            // 关联的父节点是薪酬项目的Group对象
                            // 如果到这里，意味着要创建一个薪酬项目对象+N个职级对象
                            EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup,
                                    createParamContainerByRank);
                        } else {
                            DisplayParamHelper.getItemVisibleFlagByDisplayParam(salaryStdItemEntity,
                                    displayParam);
                            // The rank group key is built from the item and the rank identity.
                            GroupParamContainer rankAsGroup = EntryParamContainerBaseHelper
                                    .createGroupParamContainer(
                                            genGroupParamContainerKey(salaryStdItemEntity
                                                    .getItemIdentity() + "_" + rankEntity.getRankIdentity()),
                                            rankEntity.getRankName(), !rankVisible);
                            // Rank header under the item header, hidden when the rank is hidden,
                            // followed by one leaf per interval carrying the rank's visibility and
                            // the item's tips.
                            rankAsGroup.setTextAlign("center");
                            EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup,
                                    rankAsGroup);
                            for (IntervalPropEntity intervalPropEntity : propList) {
                                DecimalFieldParamContainer container = createParamContainerByIntervalForGroupItems(
                                        stdBaseEntity, salaryStdItemEntity, rankEntity,
                                        intervalPropEntity, viewCtrParam, entityMetadata,
                                        currencyParam.getOrGenKey(), rankVisible, tips,
                                        constraintMapping, fieldLockStatusMapping,
                                        fieldColumnWidthMapping);
                                // 如果到这里，意味着要一个薪酬项目+职级对象+N个薪资区间作为父节点，字段作为子节点
                                EntryParamContainerBaseHelper.addChild(allContainer, rankAsGroup,
                                        container);
                            }
                        }
                    }
                }
            }
        }
        // Nesting exists only through the addChild links; the caller receives headers and leaves
        // together in one list.
        return allContainer;
    }

    /**
     * 为分薪酬项目展示方式创建一个没有薪资职级字段的参数容器
     *
     * @param stdBaseEntity
     *            标准对象
     * @param salaryStdItemEntity
     *            薪酬项目对象
     * @param rankEntity
     *            薪资职级对象
     * @param viewCtrParam
     *            视图控制参数
     * @param intervalPropEntity
     *            参数属性对象 {@link IntervalPropEntity}
     * @param entityMetadata
     *            实体元数据 {@link EntityMetadata}
     * @param currencyFieldId
     *            币别字段的key
     * @param isVisible
     *            字段可见性
     * @param tips
     *            新加字段tips
     * @return {@link DecimalFieldParamContainer}
     */
    private static DecimalFieldParamContainer createParamContainerByItemForGroupItems(
            SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity salaryStdItemEntity,
            SalaryRankEntity rankEntity, ViewControlParam viewCtrParam,
            IntervalPropEntity intervalPropEntity, EntityMetadata entityMetadata,
            String currencyFieldId, boolean isVisible, Tips tips,
            EntryFieldConstraintMapping constraintMapping,
            FieldLockStatusMapping fieldLockStatusMapping,
            FieldColumnWidthMapping fieldColumnWidthMapping) {
        // 动态字段类型
        // 根据薪酬项目定薪方式确定类型
        String typeStr = constraintMapping.getFieldTypeHelper().getFieldTypeForGroupItemWithExt(
                stdBaseEntity.getType(), salaryStdItemEntity, rankEntity,
                intervalPropEntity.getIntervalPropIndex());
        // All three group-item leaf builders form this id parameter from the same inputs, so a
        // field's id depends on the prefix, layout, type string, item identity, rank identity and
        // interval index, not on which builder or label produced it.
        DynamicFieldIdGenerationParamForGroup fieldIdGenerationParamForGroup = new DynamicFieldIdGenerationParamForGroup(
                "dgdf", SalaryStdGridDisplayTypeEnum.GROUPITEMS,
                typeStr, salaryStdItemEntity.getItemIdentity(), rankEntity.getRankIdentity(),
                intervalPropEntity.getIntervalPropIndex());
        // 默认锁定状态
        Boolean defaultLockState = fieldLockStatusMapping.checkForGroupItem(stdBaseEntity,
                salaryStdItemEntity, rankEntity, intervalPropEntity.getIntervalPropIndex(),
                stdBaseEntity.getCalcMethod());
        // 接口返回的锁定属性
        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(),
                defaultLockState, intervalPropEntity.getNeedLock());
        // 高亮
        boolean light = SalaryStandardViewHelper.checkFieldHighLight(viewCtrParam.getCanEdit(),
                defaultLockState, intervalPropEntity.getNeedLock());
        // A highlighted field gets a translucent blue background; otherwise the background string
        // is empty.
        String bgColor = light ? "rgba(85,130,243,0.1)" : "";
        // 获取动态字段列宽
        String width = fieldColumnWidthMapping.getFieldColWidthForGroupItemExt(
                stdBaseEntity.getType(), salaryStdItemEntity, rankEntity,
                intervalPropEntity.getIntervalPropIndex());
        // 创建字段的一些特性
        Features features = EntryParamContainerBaseHelper.createInitFeature(false);
        // Group-item leaves are always exportable, but importable only when not highlighted, so
        // highlighted cells are left out of import.
        features.setExportable(true);
        if (!light) {
            features.setImportable(true);
        }
        // 获取当前字段的限制条件
        DecimalConverter converter = constraintMapping.getConstraintWithCache(stdBaseEntity,
                salaryStdItemEntity, rankEntity, intervalPropEntity.getIntervalPropIndex());
        // 创建动态字段对象
        switch (typeStr) {
            // Only decimalfield and amountfield yield a container; any other type string returns
            // null, and a null type string throws NullPointerException at this switch.
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                setDecimalFieldValue(decimalContainer, fieldIdGenerationParamForGroup,
                        salaryStdItemEntity.getItemName(), lock, bgColor, width, !isVisible, "",
                        entityMetadata, tips, features);
                // Precision and scale come from the converter for this exact item, rank and
                // interval index.
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                setDecimalFieldValue(amountContainer, fieldIdGenerationParamForGroup,
                        salaryStdItemEntity.getItemName(), lock, bgColor, width, !isVisible, "",
                        entityMetadata, tips, features);
                // Amount fields also carry the currency field key handed down from the hidden
                // currency container.
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            default:
                return null;
        }
    }

    /**
     * 为配置薪级-分薪酬项目展示方式创建参数容器
     *
     * @param stdBaseEntity
     *            标准对象
     * @param salaryStdItemEntity
     *            薪酬项目对象
     * @param rankEntity
     *            薪资职级对象
     * @param viewCtrParam
     *            视图控制参数
     * @param intervalPropEntity
     *            参数属性对象 {@link IntervalPropEntity}
     * @param entityMetadata
     *            实体元数据 {@link EntityMetadata}
     * @param currencyFieldId
     *            币别字段的key
     * @param isVisible
     *            字段可见性
     * @param tips
     *            新加字段tips
     * @return {@link DecimalFieldParamContainer}
     */
    private static DecimalFieldParamContainer createParamContainerByRankForGroupItems(
            SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity salaryStdItemEntity,
            SalaryRankEntity rankEntity, ViewControlParam viewCtrParam,
            IntervalPropEntity intervalPropEntity, EntityMetadata entityMetadata,
            String currencyFieldId, boolean isVisible, Tips tips,
            EntryFieldConstraintMapping constraintMapping,
            FieldLockStatusMapping fieldLockStatusMapping,
            FieldColumnWidthMapping fieldColumnWidthMapping) {
        // 动态字段类型
        String typeStr = constraintMapping.getFieldTypeHelper().getFieldTypeForGroupItemWithExt(
                stdBaseEntity.getType(), salaryStdItemEntity, rankEntity,
                intervalPropEntity.getIntervalPropIndex());
        // Same construction as the item-label builder; only the label differs, here the rank name,
        // because the item name already heads the parent group.
        DynamicFieldIdGenerationParamForGroup fieldIdGenerationParamForGroup = new DynamicFieldIdGenerationParamForGroup(
                "dgdf", SalaryStdGridDisplayTypeEnum.GROUPITEMS,
                typeStr, salaryStdItemEntity.getItemIdentity(), rankEntity.getRankIdentity(),
                intervalPropEntity.getIntervalPropIndex());
        // 默认锁定状态
        Boolean defaultLockState = fieldLockStatusMapping.checkForGroupItem(stdBaseEntity,
                salaryStdItemEntity, rankEntity, intervalPropEntity.getIntervalPropIndex(),
                stdBaseEntity.getCalcMethod());
        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(),
                defaultLockState, intervalPropEntity.getNeedLock());
        // 高亮
        boolean light = SalaryStandardViewHelper.checkFieldHighLight(viewCtrParam.getCanEdit(),
                defaultLockState, intervalPropEntity.getNeedLock());
        // Same highlight rule as the other group-item builders: highlighted means a blue
        // background and no import.
        String bgColor = light ? "rgba(85,130,243,0.1)" : "";
        // 获取动态字段列宽
        String width = fieldColumnWidthMapping.getFieldColWidthForGroupItemExt(
                stdBaseEntity.getType(), salaryStdItemEntity, rankEntity,
                intervalPropEntity.getIntervalPropIndex());
        // 创建字段的一些特性
        Features features = EntryParamContainerBaseHelper.createInitFeature(false);
        features.setExportable(true);
        if (!light) {
            features.setImportable(true);
        }
        // 获取当前字段的限制条件
        DecimalConverter converter = constraintMapping.getConstraintWithCache(stdBaseEntity,
                salaryStdItemEntity, rankEntity, intervalPropEntity.getIntervalPropIndex());
        // 创建动态字段对象
        switch (typeStr) {
            // Leaf is labelled with the rank name; the label also feeds getDataScopeByName, so it
            // decides the allowed value scope.
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                setDecimalFieldValue(decimalContainer, fieldIdGenerationParamForGroup,
                        rankEntity.getRankName(), lock, bgColor, width, !isVisible, "",
                        entityMetadata, tips, features);
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                setDecimalFieldValue(amountContainer, fieldIdGenerationParamForGroup,
                        rankEntity.getRankName(), lock, bgColor, width, !isVisible, "",
                        entityMetadata, tips, features);
                // The amount variant adds the currency link on top of the shared decimal settings.
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            default:
                return null;
        }
    }

    /**
     * 为多种展示组合方式创建只有一个薪资区间对象的列
     *
     * @param stdBaseEntity
     *            标准对象
     * @param salaryStdItemEntity
     *            薪酬项目对象
     * @param rankEntity
     *            薪资职级对象
     * @param viewCtrParam
     *            视图控制参数
     * @param intervalPropEntity
     *            参数属性对象 {@link IntervalPropEntity}
     * @param entityMetadata
     *            实体元数据 {@link EntityMetadata}
     * @param currencyFieldId
     *            币别字段的key
     * @param isVisible
     *            字段可见性
     * @param tips
     *            新加字段tips
     * @return {@link DecimalFieldParamContainer}
     */
    private static DecimalFieldParamContainer createParamContainerByIntervalForGroupItems(
            SalaryStandardBaseEntity stdBaseEntity, SalaryStdItemEntity salaryStdItemEntity,
            SalaryRankEntity rankEntity, IntervalPropEntity intervalPropEntity,
            ViewControlParam viewCtrParam, EntityMetadata entityMetadata, String currencyFieldId,
            boolean isVisible, Tips tips, EntryFieldConstraintMapping constraintMapping,
            FieldLockStatusMapping fieldLockStatusMapping,
            FieldColumnWidthMapping fieldColumnWidthMapping) {
        // 动态字段类型
        String typeStr = constraintMapping.getFieldTypeHelper().getFieldTypeForGroupItemWithExt(
                stdBaseEntity.getType(), salaryStdItemEntity, rankEntity,
                intervalPropEntity.getIntervalPropIndex());
        // Used for interval leaves under an item header or a rank header, so the rank identity may
        // be the item's only, unset rank.
        DynamicFieldIdGenerationParamForGroup fieldIdGenerationParamForGroup = new DynamicFieldIdGenerationParamForGroup(
                "dgdf", SalaryStdGridDisplayTypeEnum.GROUPITEMS,
                typeStr, salaryStdItemEntity.getItemIdentity(), rankEntity.getRankIdentity(),
                intervalPropEntity.getIntervalPropIndex());
        // 默认锁定状态
        Boolean defaultLockState = fieldLockStatusMapping.checkForGroupItem(stdBaseEntity,
                salaryStdItemEntity, rankEntity, intervalPropEntity.getIntervalPropIndex(),
                stdBaseEntity.getCalcMethod());
        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(),
                defaultLockState, intervalPropEntity.getNeedLock());
        // 高亮
        boolean light = SalaryStandardViewHelper.checkFieldHighLight(viewCtrParam.getCanEdit(),
                defaultLockState, intervalPropEntity.getNeedLock());
        // Background colour follows the same highlight check as in the other two group-item
        // builders.
        String bgColor = light ? "rgba(85,130,243,0.1)" : "";
        // 获取动态字段列宽
        String width = fieldColumnWidthMapping.getFieldColWidthForGroupItemExt(
                stdBaseEntity.getType(), salaryStdItemEntity, rankEntity,
                intervalPropEntity.getIntervalPropIndex());
        // 创建字段的一些特性
        Features features = EntryParamContainerBaseHelper.createInitFeature(false);
        features.setExportable(true);
        if (!light) {
            features.setImportable(true);
        }
        // 获取当前字段的限制条件
        DecimalConverter converter = constraintMapping.getConstraintWithCache(stdBaseEntity,
                salaryStdItemEntity, rankEntity, intervalPropEntity.getIntervalPropIndex());
        // 创建动态字段对象
        switch (typeStr) {
            // Leaf is labelled with the interval display name, since item and, where present, rank
            // already appear in the headers above.
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                setDecimalFieldValue(decimalContainer, fieldIdGenerationParamForGroup,
                        intervalPropEntity.getIntervalPropDisplayName(), lock, bgColor, width,
                        !isVisible, "", entityMetadata, tips, features);
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                setDecimalFieldValue(amountContainer, fieldIdGenerationParamForGroup,
                        intervalPropEntity.getIntervalPropDisplayName(), lock, bgColor, width,
                        !isVisible, "", entityMetadata, tips, features);
                // Currency key is attached only in the amount case; decimal leaves carry no
                // currency link.
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            default:
                return null;
        }
    }

    /**
     * 为新标准表配置薪资表格展示方式创建一个字段参数容器
     *
     * @param filedName
     *            容器名称
     * @param stdBaseEntity
     *            标准对象
     * @param itemEntity
     *            薪酬项目对象
     * @param viewCtrParam
     *            视图控制参数
     * @param intervalPropEntity
     *            参数属性对象 {@link IntervalPropEntity}
     * @param entityMetadata
     *            实体元数据 {@link EntityMetadata}
     * @param currencyFieldId
     *            币别字段的key
     * @param itemVisible
     *            字段是否可见
     * @param tips
     *            字段提示消息
     * @return {@link DecimalFieldParamContainer}
     */
    private static DecimalFieldParamContainer createParamContainerByIntervalPropForTabular(
            String filedName, SalaryStandardBaseEntity stdBaseEntity,
            SalaryStdItemEntity itemEntity, ViewControlParam viewCtrParam,
            IntervalPropEntity intervalPropEntity, EntityMetadata entityMetadata,
            String currencyFieldId, boolean itemVisible, Tips tips,
            EntryFieldConstraintMapping constraintMapping,
            FieldLockStatusMapping fieldLockStatusMapping) {
        // 动态字段类型
        String typeStr = constraintMapping.getFieldTypeHelper().getFieldTypeForTabularWithExt(
                stdBaseEntity.getType(), itemEntity, intervalPropEntity.getIntervalPropIndex());
        // The tabular id has no rank identity, because in this layout rank is its own text column
        // rather than part of the column header.
        DynamicFieldIdGenerationParamForTabular fieldIdGenerationParamForTabular = new DynamicFieldIdGenerationParamForTabular(
                "dgdf", SalaryStdGridDisplayTypeEnum.TABULAR,
                typeStr, itemEntity.getItemIdentity(), intervalPropEntity.getIntervalPropIndex());
        // Lock status uses checkForTabular with the interval index; unlike the group-item
        // builders, no highlight, background colour or width is computed.
        String lock = SalaryStandardViewHelper.getFieldLockStatus(viewCtrParam.getCanEdit(),
                fieldLockStatusMapping.checkForTabular(stdBaseEntity, itemEntity,
                        intervalPropEntity.getIntervalPropIndex(), stdBaseEntity.getCalcMethod()),
                intervalPropEntity.getNeedLock());// 接口返回的锁定属性
        // Plain Features, so the exportable and importable flags set by the group-item builders
        // are not set here.
        Features features = new Features();
        // 获取当前字段的限制条件
        DecimalConverter converter = (DecimalConverter) constraintMapping.getConverterWithExt(stdBaseEntity, itemEntity,
                null, intervalPropEntity.getIntervalPropIndex());
        // The converter comes from getConverterWithExt with a null rank and is cast to
        // DecimalConverter; other type strings return null.
        switch (typeStr) {
            case "decimalfield":
                DecimalFieldParamContainer decimalContainer = new DecimalFieldParamContainer();
                // filedName is the item name for a single-interval item and the interval display
                // name inside an item header.
                setDecimalFieldValue(decimalContainer, fieldIdGenerationParamForTabular, filedName,
                        lock, "", "", !itemVisible, "", entityMetadata, tips, features);
                decimalContainer.setPrecision(converter.getPrecision());
                decimalContainer.setScale(converter.getScale());
                return decimalContainer;
            case "amountfield":
                AmountFieldParamContainer amountContainer = new AmountFieldParamContainer();
                setDecimalFieldValue(amountContainer, fieldIdGenerationParamForTabular, filedName,
                        lock, "", "", !itemVisible, "", entityMetadata, tips, features);
                amountContainer.setCurrencyFieldId(currencyFieldId);
                amountContainer.setPrecision(converter.getPrecision());
                amountContainer.setScale(converter.getScale());
                return amountContainer;
            default:
                return null;

        }

    }

    /**
     * Produces the flat container list for the tabular layout: hidden currency, grade, rank, then
     * per group type an optional top header with each visible item as a leaf or an item header
     * above interval leaves.
     */
    public static List<EntryParamContainer> createEntryBuildParamForTabular(
            EntityMetadata entityMetadata, SalaryStandardEntryData stdData) {
        // Starting capacity only; the list grows with items and intervals.
        List<EntryParamContainer> allContainer = new ArrayList<>(10);
        // 币别字段作为金额字段可能用到
        CurrencyFieldParamContainer currencyParam = new CurrencyFieldParamContainer();
        currencyParam.setKey("currencyfield");
        // 币别字段不显示在页面上
        currencyParam.setVisible("");
        currencyParam.setEntityMetadata(entityMetadata);
        // Currency container comes first, as in the group-items layout, so amount leaves can
        // reference its key.
        allContainer.add(currencyParam);
        // 算薪对象的薪酬项目参数
        List<SalaryStdItemEntity> itemEntities = stdData.getItemEntities();
        // 标准显示方式参数
        DisplayParamNew displayParam = stdData.getDisplayParam();
        // 标准对象
        SalaryStandardBaseEntity stdBaseEntity = stdData.getStdBaseEntity();
        // 薪资属性参数
        List<IntervalPropEntity> propEntities = stdData.getPropEntities();
        // 视图控制参数
        ViewControlParam viewCtrParam = stdData.getViewControlParam();
        // 根据薪酬项目自身定薪方式分组
        Map<ItemGroupTypeEnum, List<SalaryStdItemEntity>> itemEntityMap = SalaryStdItemHelper
                .groupByItemType(itemEntities);

        // 添加职等列原子字段
        TextFieldParamContainer gradeContainer = createGradeContainer(entityMetadata,
                SalaryStdGridDisplayTypeEnum.TABULAR);
        // Grade column is built with the TABULAR layout type and precedes the rank column.
        allContainer.add(gradeContainer);

        // 添加职级列
        TextFieldParamContainer rankContainer = createRankContainer(entityMetadata);
        // Rank column is hidden when the standard does not use salary ranks but still stays in the
        // list.
        rankContainer.setHidden(!stdData.getStdBaseEntity().isUseSalaryRank());
        allContainer.add(rankContainer);

        // One constraint mapping serves every leaf of this build.
        EntryFieldConstraintMapping constraintMapping = new EntryFieldConstraintMapping();
        // 创建薪级相关的薪资属性信息相关的帮助类
        IntervalPropOperationFunction intervalPropOperationFunction = IntervalPropOperationFunction
                .getInstance();
        // 计算所有字段锁定、高亮相关的帮助类
        FieldLockStatusMapping fieldLockStatusMapping = FieldLockStatusMapping.getInstance();
        // 创建薪酬项目提示消息的映射
        FieldTipsHelper fieldTipsHelper = FieldTipsHelper.getInstance();

        for (Map.Entry<ItemGroupTypeEnum, List<SalaryStdItemEntity>> itemEntityEntry : itemEntityMap
                .entrySet()) {
            ItemGroupTypeEnum groupType = itemEntityEntry.getKey();
            List<SalaryStdItemEntity> salaryStdItemEntities = itemEntityEntry.getValue();

            // Empty groups are skipped before any top header is added.
            if (CollectionUtils.isEmpty(salaryStdItemEntities)) {
                continue;
            }
            // 顶级容器
            GroupParamContainer topContainer = null;
            // Only FIXED and UNFIXED get a top header; for other types topContainer stays null and
            // leaves go to addChild with a null parent.
            if (groupType == ItemGroupTypeEnum.FIXED || groupType == ItemGroupTypeEnum.UNFIXED) {
                GroupParamContainer fixContainer = new GroupParamContainer();
                fixContainer.setKey(genGroupParamContainerKey(groupType.name()));
                fixContainer.setName(groupType.getI18nName().loadKDString());
                fixContainer.setHidden(false);
                fixContainer.setTextAlign("center");
                topContainer = fixContainer;
                allContainer.add(fixContainer);
            }
            for (SalaryStdItemEntity itemEntity : salaryStdItemEntities) {
                // Intervals are looked up before the visibility check, so an invisible item still
                // triggers the lookup but is then dropped.
                List<IntervalPropEntity> propEntityList = intervalPropOperationFunction
                        .getIntervalPropWithExtForStdRank(stdBaseEntity, itemEntity,
                                displayParam.getDisplayOnlySalaryCount(), propEntities);
                // Unlike the group-items layout, an invisible item is skipped entirely rather than
                // added as a hidden column.
                boolean isVisible = DisplayParamHelper.getItemVisibleFlagByDisplayParam(itemEntity,
                        displayParam);
                // 如果在需要展示的情况下才放到展示列表中
                if (!isVisible) {
                    // Beyond this point isVisible is always true, so every hidden flag later
                    // derived from it is false.
                    continue;
                }
                // Tips reach only the single-leaf case; interval leaves below an item header get
                // null tips.
                Tips tips = fieldTipsHelper.getSalaryStdItemTips(itemEntity, stdBaseEntity);
                // One interval gives one leaf named after the item, attached to the top header or,
                // for other group types, to the null parent.
                if (propEntityList.size() == 1) {
                    // 如果只有一个属性，认为该薪酬项目没有按职级分组，也没有多个参数配置，那么只需要创建一个原子字段即可
                    DecimalFieldParamContainer paramContainer = createParamContainerByIntervalPropForTabular(
                            itemEntity.getItemName(), stdBaseEntity, itemEntity, viewCtrParam,
                            propEntityList.get(0), entityMetadata, currencyParam.getOrGenKey(),
                            isVisible, tips, constraintMapping, fieldLockStatusMapping);
                    EntryParamContainerBaseHelper.addChild(allContainer, topContainer,
                            paramContainer);
                } else {
                    // Several intervals: an item header keyed dgdg_ plus the item identity, with
                    // one leaf per interval labelled by its display name; e.g. two intervals give
                    // a header and two leaves.
                    GroupParamContainer itemAsGroup = EntryParamContainerBaseHelper
                            .createGroupParamContainer(
                                    genGroupParamContainerKey(
                                            itemEntity.getItemIdentity().toString()),
                                    itemEntity.getItemName(), !isVisible);
                    itemAsGroup.setTextAlign("center");
                    // 多个属性配置时添加父节点(这个字段其实不是一个真实的字段，种类应该是groups)
                    EntryParamContainerBaseHelper.addChild(allContainer, topContainer, itemAsGroup);
                    for (IntervalPropEntity propEntity : propEntityList) {
                        DecimalFieldParamContainer paramContainer = createParamContainerByIntervalPropForTabular(
                                propEntity.getIntervalPropDisplayName(), stdBaseEntity, itemEntity,
                                viewCtrParam, propEntity, entityMetadata,
                                currencyParam.getOrGenKey(), isVisible, null, constraintMapping,
                                fieldLockStatusMapping);
                        EntryParamContainerBaseHelper.addChild(allContainer, itemAsGroup,
                                paramContainer);
                    }
                }
            }
        }
        // The caller receives the flat list, with nesting held in the addChild links.
        return allContainer;
    }

    /**
     * 为对比功能创建对比字段
     *
     * @param entityMetadata
     *            实体对象元数据
     * @param contrastPropEntities
     *            比较字段对象集合
     * @return 按序号排序的对比字段参数容器
     */
    public static List<EntryParamContainer> createMulBaseParamForContrast(
            EntityMetadata entityMetadata, List<ContrastPropEntity> contrastPropEntities) {
        // 复制传递进来的对比属性列表，按序号重新排序，不改动原列表
        List<ContrastPropEntity> contrastPropEntitiesTemp = new ArrayList<>(contrastPropEntities);
        // Sorting the copy leaves the caller's list order untouched; Collections.sort is stable,
        // so entries with equal prop index keep their original relative order.
        Collections.sort(contrastPropEntitiesTemp,
                Comparator.comparingInt(ContrastPropEntity::getPropIndex));
        List<EntryParamContainer> mulBaseParamForContrast = new ArrayList<>(
                contrastPropEntitiesTemp.size());
        // Each contrast prop becomes a multi-basedata column whose id comes from its prop config
        // id and whose base entity comes from the config's object type.
        for (ContrastPropEntity contrastPropEntity : contrastPropEntitiesTemp) {
            MulBasedataFieldParamContainer container = new MulBasedataFieldParamContainer();
            DynamicFieldIdGenerationParamForTabular fieldIdGenerationParamForTabular = new DynamicFieldIdGenerationParamForTabular(
                    "dgdf", SalaryStdGridDisplayTypeEnum.TABULAR,
                    "mulbasedatafield", contrastPropEntity.getPropConfigId());
            container.setFieldIdGenerationParam(fieldIdGenerationParamForTabular);
            //标题
            container.setName(contrastPropEntity.getPropConfigEntity().getName());
            //锁定状态
            container.setLock("new,edit,view,submit,audit");
            //所属实体
            container.setEntityMetadata(entityMetadata);
            //绑定的基础资料对象
            container.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            container.setFeatures(new Features());
            // Columns show the referenced records by their name property.
            container.setDisplayProp("name");
            mulBaseParamForContrast.add(container);
        }
        // Only contrast columns are returned here, with no row-index, grade or operation columns.
        return mulBaseParamForContrast;
    }

    /**
     * 为薪酬表格展示方式创建动态表格
     *
     * @param entityMetadata
     *            实体元数据
     * @param stdData
     *            算薪对象参数集合 {@link SalaryStandardEntryData}
     * @return kd.bos.form.control.EntryAp {@link EntryAp}
     */
    public static EntryAp createEntryApForTabular(EntityMetadata entityMetadata,
            SalaryStandardEntryData stdData) {
        // Builds the tabular container list and hands it to createControlAp to make the entry
        // control.
        List<EntryParamContainer> containers = createEntryBuildParamForTabular(entityMetadata,
                stdData);
        return EntryParamContainerBaseHelper.createControlAp(containers);
    }

    /**
     * 为薪酬项目展示方式创建动态表格
     *
     * @param entityMetadata
     *            实体元数据
     * @param stdData
     *            展示数据集合
     * @return kd.bos.form.control.EntryAp {@link EntryAp}
     */
    public static EntryAp createEntryApForGroupItem(EntityMetadata entityMetadata,
            SalaryStandardEntryData stdData) {
        // Same as the tabular variant, but uses the group-items container list with its nested
        // headers.
        List<EntryParamContainer> containers = createEntryBuildParamForGroupItem(entityMetadata,
                stdData);
        return EntryParamContainerBaseHelper.createControlAp(containers);
    }

    /**
     * 标准对比功能，为对比字段创建动态列对象，第一列为行号字段，
     * 之后为对比字段，对比设置为只读
     *
     * @param entityMetadata
     *            实体数据源
     * @param stdBaseEntity
     *            标准对象
     * @param contrastPropEntities
     *            标准对比字段
     * @return {@link List<EntryParamContainer>}
     */
    public static List<EntryParamContainer> createEntryBuildParamForContrast(
            EntityMetadata entityMetadata, SalaryStandardBaseEntity stdBaseEntity,
            List<ContrastPropEntity> contrastPropEntities) {
        // Capacity is the contrast count plus three, matching the row-index, grade-rank and lookup
        // containers added around the contrast columns.
        List<EntryParamContainer> allContainer = new ArrayList<>(contrastPropEntities.size() + 3);
        // Sorts the caller's list in place by prop index, so the caller sees the reordered list
        // afterwards, unlike createMulBaseParamForContrast, which sorts a copy.
        Collections.sort(contrastPropEntities,
                Comparator.comparingInt(ContrastPropEntity::getPropIndex));
        IntegerFieldParamContainer rowIndexFieldParam = createRowIndexFieldParam();
        allContainer.add(rowIndexFieldParam);
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            MulBasedataFieldParamContainer container = new MulBasedataFieldParamContainer();
            // Width comes from each prop's config entity; the other contrast builder sets no
            // width.
            container.setWidth(contrastPropEntity.getPropConfigEntity().getWidth());
            DynamicFieldIdGenerationParamForTabular fieldIdGenerationParamForTabular = new DynamicFieldIdGenerationParamForTabular(
                    "dgdf", SalaryStdGridDisplayTypeEnum.TABULAR,
                    "mulbasedatafield", contrastPropEntity.getPropConfigId());
            container.setFieldIdGenerationParam(fieldIdGenerationParamForTabular);
            container.setName(contrastPropEntity.getPropConfigEntity().getName());
            container.setEntityMetadata(entityMetadata);
            // Contrast columns here are locked only for view, while the grade-rank and lookup
            // columns below are locked for all listed states.
            container.setLock("view");
            container.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            container.setFeatures(new Features());
            // Fuzzy query is switched off on each contrast column.
            container.setOpenFuzzyQuery(false);
            allContainer.add(container);
        }
        // 职等信息
        TextFieldParamContainer gradeRankContainer = new TextFieldParamContainer();
        // Grade-rank is a left-aligned hyperlink column of width 100 with the fixed identifier
        // grade_rank under the dgff prefix.
        gradeRankContainer.setHyperlink(true);
        gradeRankContainer.setLock("new,edit,view,submit,audit");
        gradeRankContainer.setWidth("100");
        gradeRankContainer.setTextAlign("left");
        // 固定标识grade_rank
        gradeRankContainer.setFieldIdGenerationParam(
                new DynamicCommonFieldIdGenerationParam("dgff", "grade_rank"));
        gradeRankContainer.setName(SalaryStandardConstants.FORM_STATIC_GRADE_RANK_FIELD_NAME());
        gradeRankContainer.setFeatures(new Features());
        gradeRankContainer.setEntityMetadata(entityMetadata);
        allContainer.add(gradeRankContainer);

        // 对比操作字段
        TextFieldParamContainer opContainer = new TextFieldParamContainer();
        // The operation column is a centred hyperlink of width 70 with the fixed identifier
        // lookup.
        opContainer.setHyperlink(true);
        opContainer.setLock("new,edit,view,submit,audit");
        opContainer.setWidth("70");
        opContainer.setTextAlign("center");
        opContainer.setFieldIdGenerationParam(new DynamicCommonFieldIdGenerationParam("dgff", "lookup"));
        opContainer.setName(SalaryStandardConstants.FORM_STATIC_OPERATE_FIELD_NAME());
        Features features = new Features();
        // Explicitly excluded from export and import, since it carries an operation link rather
        // than data.
        features.setExportable(false);
        features.setImportable(false);
        opContainer.setFeatures(features);
        opContainer.setEntityMetadata(entityMetadata);
        allContainer.add(opContainer);
        // Final order: hidden row index, contrast columns by prop index, grade-rank, then lookup.
        return allContainer;
    }

    /**
     * Row index is a hidden integer column whose name and control property name are both rowindex,
     * under the dgff prefix.
     */
    public static IntegerFieldParamContainer createRowIndexFieldParam() {
        IntegerFieldParamContainer rowIndexFieldParam = new IntegerFieldParamContainer();
        rowIndexFieldParam
                .setFieldIdGenerationParam(new DynamicCommonFieldIdGenerationParam("dgff", "rowindex"));
        rowIndexFieldParam.setName("rowindex");
        rowIndexFieldParam.setControlPropName("rowindex");
        rowIndexFieldParam.setHidden(true);
        return rowIndexFieldParam;
    }

    /**
     * 创建关联关系设置值录入的动态列表
     */
    public static EntryAp createEntryApForContrastRelationSettingGrid(String key) {
        // Only the key, the selection checkbox and the sequence column are set; no columns are
        // added here.
        EntryAp entryAp = new EntryAp();
        entryAp.setKey(key);
        entryAp.setShowSelChexkbox(true);
        entryAp.setShowSeq(true);
        return entryAp;
    }

    /**
     * 对比功能放置查询字段使用
     */
    public static List<EntryParamContainer> createMulBaseParamForQueryPanel(
            EntityMetadata entityMetadata, List<ContrastPropEntity> contrastPropEntities) {
        // Keeps the caller's order without sorting; each query field id uses the dqpdf prefix and
        // the prop config id as a string, and no lock, entity metadata or features are set.
        List<EntryParamContainer> allParams = new ArrayList<>(contrastPropEntities.size());
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            MulBasedataFieldParamContainer param = new MulBasedataFieldParamContainer();
            param.setName(contrastPropEntity.getPropConfigEntity().getName());
            param.setFieldIdGenerationParam(
                    new DynamicCommonFieldIdGenerationParam("dqpdf",
                            contrastPropEntity.getPropConfigId().toString()));
            param.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            allParams.add(param);
        }
        return allParams;
    }

    /**
     * Lays the query fields out in one flex panel keyed query_panel.
     */
    public static FlexPanelAp createPanelAp(List<EntryParamContainer> containers) {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(KEY_QUERY_PANEL);
        for (EntryParamContainer entryParamContainer : containers) {
            // Only FieldParamContainer instances become panel items; any other container in the
            // list is skipped without error.
            if ((entryParamContainer instanceof FieldParamContainer)) {
                FieldParamContainer fieldParamContainer = (FieldParamContainer) entryParamContainer;
                EntryFieldAp createFieldAp = fieldParamContainer.createEntryFieldAp();
                // Each field gets the same right margin, which spaces the fields along the panel.
                setMarginRight(createFieldAp);
                flexPanelAp.getItems().add(createFieldAp);
            }
        }
        return flexPanelAp;
    }

    /**
     * Assigns a fresh Style whose margin has only its right side set to 70px.
     */
    private static void setMarginRight(EntryFieldAp mulBaseDataFieldAp) {
        Margin margin = new Margin();
        Style style = new Style();
        margin.setRight("70px");
        style.setMargin(margin);
        mulBaseDataFieldAp.setStyle(style);

    }

    /**
     * Shared by every decimal and amount leaf: the base values are applied first, then
     * decimal-specific settings override them.
     */
    public static void setDecimalFieldValue(DecimalFieldParamContainer decimalContainer,
            FieldIdGenerationParam idGenParam, String name, String lock, String backColor,
            String width, boolean hidden, String textAlign, EntityMetadata entityMetadata, Tips tips,
            Features features) {
        EntryParamContainerBaseHelper.setBaseFieldValue(decimalContainer, idGenParam, name, lock,
                backColor, width, hidden, textAlign, entityMetadata, tips, features);
        // Forces right alignment after the base setter, so the textAlign argument has no effect on
        // decimal fields; callers pass an empty string.
        decimalContainer.setTextAlign("right");
        // Value scope depends on the label passed as name, so a label change can change the
        // allowed range.
        decimalContainer.setDataScope(getDataScopeByName(name));
        // Cells may stay empty rather than being filled with a value.
        decimalContainer.setEnableNull(true);
    }

    private static String getDataScopeByName(String name) {
        // Case-insensitive match against the localized FIXEDSALARYSCALE label gives "[0,100]"; any
        // other label gives "[0,]", whose upper end is left blank.
        if (SWCStringUtils.equalsIgnoreCase(name, SalaryItemLabelEnum.FIXEDSALARYSCALE.getI18nName().loadKDString())) {
            return "[0,100]";
        }
        return "[0,]";
    }

    /**
     * 创建薪等原子字段容器
     */
    public static TextFieldParamContainer createGradeContainer(EntityMetadata entityMetadata,
            SalaryStdGridDisplayTypeEnum type) {
        // Grade is a fixed text column with identifier grade under the dgff prefix and the given
        // layout type, locked for all listed states, centred, 60 wide.
        TextFieldParamContainer gradeContainer = new TextFieldParamContainer();
        gradeContainer.setFieldIdGenerationParam(
                new FixedFieldIdGenerationParam("dgff", type,
                        "textfield", "grade"));
        gradeContainer.setName(SalaryStandardConstants.FORM_STATIC_GRADE_FIELD_NAME());
        gradeContainer.setHyperlink(false);
        gradeContainer.setBackColor("");
        gradeContainer.setLock("new,edit,view,submit,audit");
        gradeContainer.setEntityMetadata(entityMetadata);
        gradeContainer.setWidth("60");
        gradeContainer.setFeatures(new Features());
        gradeContainer.setTextAlign("center");
        return gradeContainer;
    }

    /**
     * 创建职级原子字段
     */
    public static TextFieldParamContainer createRankContainer(EntityMetadata entityMetadata) {
        // Rank column always uses the TABULAR layout type and, unlike the grade column, gets no
        // width.
        TextFieldParamContainer rankContainer = new TextFieldParamContainer();
        rankContainer.setFieldIdGenerationParam(
                new FixedFieldIdGenerationParam("dgff",
                        SalaryStdGridDisplayTypeEnum.TABULAR, "textfield",
                        "rank"));
        rankContainer.setName(SalaryStandardConstants.FORM_STATIC_RANK_FIELD_NAME());
        rankContainer.setHyperlink(false);
        rankContainer.setBackColor("");
        rankContainer.setLock("new,edit,view,submit,audit");
        rankContainer.setFeatures(new Features());
        rankContainer.setEntityMetadata(entityMetadata);
        rankContainer.setTextAlign("center");
        return rankContainer;
    }

    private static String genGroupParamContainerKey(String groupKey) {
        // Prefixes every group header key with dgdg_; group type FIXED gives dgdg_FIXED, and item
        // 12 with rank 3 gives dgdg_12_3.
        return String.format("%s_%s", "dgdg", groupKey);
    }
}
