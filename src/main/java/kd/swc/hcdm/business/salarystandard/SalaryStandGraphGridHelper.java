/*
 * Builds the tabular comparison grid of a salary standard: its column definitions and the row data
 * that lists, per salary grade, the merged property values of the comparison rows covering that
 * grade. The container list from createEntryBuildParamForContrast serves both the control layout
 * and property registration, so both see a grade column, one multi-basedata column per property in
 * propIndex order, and a grade-rank column. setFormDataForConstrastForm first filters the
 * comparison rows in place by property values, then groups them by grade, names each grade's rank
 * ranges, loads the referenced records, and appends one row per grade that has data.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.swc.hcdm.business.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.DynamicCommonFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.collections.MapUtils;

public class SalaryStandGraphGridHelper {

    /**
     * 为表单标准表添加控件
     *
     * @param entityMetadata
     */
    public static EntryAp createEntryApForConstrastForm(EntityMetadata entityMetadata, List<ContrastPropEntity> contrastPropEntities) {
        List<EntryParamContainer> containers = createEntryBuildParamForContrast(entityMetadata, contrastPropEntities);
        return EntryParamContainerBaseHelper.createControlAp(containers);
    }

    public static List<EntryParamContainer> createEntryBuildParamForContrast(EntityMetadata entityMetadata, List<ContrastPropEntity> contrastPropEntities) {
        // Capacity covers the property columns plus the grade and grade-rank columns; the caller's
        // property list is sorted in place by propIndex before building, so column order follows
        // propIndex.
        List<EntryParamContainer> allContainer = new ArrayList<>(contrastPropEntities.size() + 2);
        // 排序映射属性
        Collections.sort(contrastPropEntities, Comparator.comparingInt(ContrastPropEntity::getPropIndex));
        // 添加"档级"控件
        TextFieldParamContainer gradeContainer = EntryParamContainerHelper.createGradeContainer(entityMetadata, SalaryStdGridDisplayTypeEnum.TABULAR);
        allContainer.add(gradeContainer);
        // 填充映射属性
        for (ContrastPropEntity contrastPropEntity : contrastPropEntities) {
            // Each property becomes a locked multi-basedata column whose field key is generated
            // from the dgdf prefix and the property config id; the row filler later parses that id
            // back out of the key to find the column's values.
            MulBasedataFieldParamContainer container = new MulBasedataFieldParamContainer();
            container.setWidth(contrastPropEntity.getPropConfigEntity().getWidth());
            DynamicFieldIdGenerationParamForTabular dynamicFieldIdGenerationParamForTabular =
                    new DynamicFieldIdGenerationParamForTabular("dgdf", SalaryStdGridDisplayTypeEnum.TABULAR, "mulbasedatafield", contrastPropEntity.getPropConfigId());
            container.setFieldIdGenerationParam(dynamicFieldIdGenerationParamForTabular);
            container.setName(contrastPropEntity.getPropConfigEntity().getName());
            container.setEntityMetadata(entityMetadata);
            container.setLock("new,edit,view,submit,audit");
            container.setBaseEntityId(contrastPropEntity.getPropConfigEntity().getObjectTypeIId());
            allContainer.add(container);
        }
        // 添加"档阶阶次"控件
        TextFieldParamContainer gradeRankContainer = new TextFieldParamContainer();
        gradeRankContainer.setHyperlink(false);
        gradeRankContainer.setLock("new,edit,view,submit,audit");
        gradeRankContainer.setWidth("100");
        gradeRankContainer.setTextAlign("left");
        // The grade-rank column uses the dgff prefix with the name grade_rank; the row filler
        // recognizes it by that parsed name rather than by its full key.
        gradeRankContainer.setFieldIdGenerationParam(new DynamicCommonFieldIdGenerationParam("dgff",
                "grade_rank"));
        gradeRankContainer.setName(SalaryStandardConstants.FORM_STATIC_GRADE_RANK_FIELD_NAME());
        gradeRankContainer.setEntityMetadata(entityMetadata);
        allContainer.add(gradeRankContainer);
        return allContainer;
    }

    public static void registerPropertyForConstrastForm(SalaryStandardEntryData standardEntryData, EntryType entryType) {
        // Builds the containers without entity metadata and registers their properties on the
        // entry type, so the registered property names come from the same column definitions used
        // for the layout.
        List<EntryParamContainer> entryBuildParamForContrast = createEntryBuildParamForContrast(null, standardEntryData.getContrastPropEntities());
        EntryParamContainerBaseHelper.registProp(entryBuildParamForContrast, entryType);
    }

    /**
     * 根据属性grade的排列顺序，顺序的为每一档填写行数据(实际上是将满足[gradeIdx，rankIdx]comparator的所有标准
     * 属性值合并起来)
     *
     * @param rows                     数据填充的行
     * @param gradeEntities            档级
     * @param rankEntities             阶次
     * @param contrastPropEntities     标准属性（生成的动态列）
     * @param contrastDataEntities     对照数据
     * @param propFilterParam          属性值筛选参数，<属性ID，属性ID对应的属性值ID>
     * @param salaryStandardBaseEntity 薪酬标准基础参数实体
     */
    public static void setFormDataForConstrastForm(DynamicObjectCollection rows, List<SalaryGradeEntity> gradeEntities,
                                                   List<SalaryRankEntity> rankEntities, List<ContrastPropEntity> contrastPropEntities,
                                                   List<ContrastRowDataEntity> contrastDataEntities, Map<Long, List<Long>> propFilterParam,
                                                   SalaryStandardBaseEntity salaryStandardBaseEntity) {
        // Only the ranks returned here drive the rank index names and the rank count used when
        // naming ranges.
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);

        // Any positive flag counts as using salary ranks; in this method it only affects how range
        // names are rendered.
        boolean isUseSalaryRank = salaryStandardBaseEntity.getIsUseSalaryRank() > 0;
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeEntities);
        GradeRankHelper.groupByRankIdentity(standardRanks);
        Map<Integer, String> gradeIndexNameMap = GradeRankHelper.getGradeIndexNameMap(gradeEntities);
        Map<Integer, String> rankIndexNameMap = GradeRankHelper.getRankIndexNameMap(standardRanks);

        Map<Long, Set<ContrastDataEntity>> specialContrastDataMap = Maps.newHashMapWithExpectedSize(gradeEntities.size());
        Map<Long, List<GradeRankValue>> rangeDataMap = Maps.newHashMapWithExpectedSize(gradeEntities.size());

        // Grades are handled in ascending gradeIndex, and the linked map below keeps that order,
        // so appended rows follow grade order too.
        List<SalaryGradeEntity> sortedGradeEntities = gradeEntities.stream().sorted(Comparator.comparingInt(SalaryGradeEntity::getGradeIndex)).collect(Collectors.toList());

        Map<Long, Map<Long, Set<Long>>> gradeDataMap = Maps.newLinkedHashMapWithExpectedSize(sortedGradeEntities.size());

        // 属性值过滤
        filterContrastDataByPropValues(contrastDataEntities, propFilterParam);
        // The filter above may remove rows from contrastDataEntities and narrow their value lists,
        // so the grouping here sees only rows and values that match every filter entry.
        for (SalaryGradeEntity gradeEntity : sortedGradeEntities) {
            Long gradeIdentity = gradeEntity.getGradeIdentity();
            int gradeIndex = gradeEntity.getGradeIndex();
            // 属性id（模板属性id，实际上就对应合并动态列） -> 属性值
            Map<Long, Set<Long>> propData = new HashMap<>();
            // 对照档阶的范围
            List<GradeRankValue> ranges = new ArrayList<>();
            // 遍历，对满足[gradeIdx，rankIdx]comparator的所有标准属性值合并
            for (ContrastRowDataEntity entry : contrastDataEntities) {
                Integer.valueOf(entry.getRowIndex());
                GradeRankRangeDBEntity rangeDBEntity = entry.getGradeRankRangeDBEntity();
                List<GradeRankValue> rangeCode = entry.getRangeCode();
                // 行档阶属性中确定了当前的档阶属性
                boolean containsGrade = CollectionUtils.isNotEmpty(rangeCode) && GradeRankHelper.checkContainsGrade(rangeCode, rangeDBEntity.getRankNum(), gradeIndex);
                // A row contributes only when its range code is non-empty and covers this grade
                // index for the row's rank count; rows with an empty property map are skipped even
                // when they cover the grade.
                if (containsGrade) {
                    Map<Long, List<Long>> stdPropValueMap = entry.getStdPropValueMap();
                    if (MapUtils.isEmpty(stdPropValueMap)) {
                        continue;
                    }
                    // Values for the same property id from several covering rows are unioned; e.g.
                    // rows giving property 7 the values [1,2] and [2,3] leave {1,2,3} for this
                    // grade.
                    for (Map.Entry<Long, List<Long>> contrastEntry : stdPropValueMap.entrySet()) {
                        Long key = contrastEntry.getKey();
                        List<Long> set = contrastEntry.getValue();
                        Set<Long> propSet = propData.get(key);
                        if (null == propSet || propSet.isEmpty()) {
                            propSet = new HashSet<>();
                            propSet.addAll(set);
                        } else {
                            propSet.addAll(set);
                        }
                        propData.put(key, propSet);
                    }
                    // This grade's rank ranges are taken from each matching row's runtime range
                    // codes and merged once all rows are seen.
                    List<GradeRankValue> oneGradeRange = GradeRankHelper.getRangeCodeByGradeIdx(rangeDBEntity.getRuntimeRangeCodeArr(), rangeDBEntity.getRankNum(), gradeIndex);
                    ranges.addAll(oneGradeRange);
                }
            }
            // Grades with no property values or no ranges get no entry, and therefore no grid row
            // later.
            if (!propData.isEmpty() && !ranges.isEmpty()) {
                gradeDataMap.put(gradeIdentity, propData);
                rangeDataMap.put(gradeIdentity, GradeRankHelper.unionRangeByCode(ranges));
            }
        }

        // 合并连续阶次名称
        Map<Long, String> rangeNameMap = Maps.newHashMapWithExpectedSize(specialContrastDataMap.size());
        for (Map.Entry<Long, List<GradeRankValue>> entry : rangeDataMap.entrySet()) {
            // Each grade's merged ranges become one label, built from the grade and rank index
            // names and the number of standard ranks.
            String rangeName = GradeRankHelper.getRangeNamesByRangeCode(entry.getValue(), standardRanks.size(), gradeIndexNameMap, rankIndexNameMap, isUseSalaryRank);
            rangeNameMap.put(entry.getKey(), rangeName);
        }

        // Keyed by property config id, then by value id, as the lookups below read it; values with
        // no loaded record are skipped when filling cells.
        Map<Long, Map<Long, DynamicObject>> dbData = ContrastDataHelper.queryFromDb(contrastPropEntities, contrastDataEntities);

        // Full key of the fixed grade column, compared against each property name to spot the
        // grade cell.
        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff",
                SalaryStdGridDisplayTypeEnum.TABULAR, "textfield",
                "grade").generateKey();

        // Cells are driven by the row type's properties, so only properties registered on the
        // entry type get filled.
        DataEntityPropertyCollection entityProperties = rows.getDynamicObjectType().getProperties();
        // 为每个档位填充行
        for (Map.Entry<Long, Map<Long, Set<Long>>> gradeEntry : gradeDataMap.entrySet()) {
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            // 处理 dgdf 及 dgff 属性
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                if (tempPropertyName.startsWith("dgdf")) {
                    // The identity id parsed from the column key is the property config id set
                    // when the column was built, and it keys both this grade's value map and
                    // dbData.
                    Long identityId = DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName).getIdentityId();
                    Map<Long, Set<Long>> tempPropDataMap = gradeEntry.getValue();
                    Set<Long> tempPropIDs = tempPropDataMap.get(identityId);
                    // A column stays empty when this grade has no values for the property or
                    // nothing was loaded for it.
                    if (CollectionUtils.isEmpty(tempPropIDs)) {
                        continue;
                    }
                    if (MapUtils.isEmpty(dbData.get(identityId))) {
                        continue;
                    }

                    DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
                    for (Long propId : tempPropIDs) {
                        DynamicObject dbContrastDataObject = dbData.get(identityId).get(propId);
                        if (dbContrastDataObject == null) {
                            continue;
                        }
                        // Each found record is wrapped for the multi-basedata property and added
                        // to one collection; the cell is set to that collection and stays unset if
                        // none of the ids had a record.
                        DynamicObject mulBaseDynamicObject = ContrastDataHelper.createMulBaseDynamicObject((MulBasedataProp) tempProperty,
                            dbContrastDataObject);
                            dynamicObjects.add(mulBaseDynamicObject);
                            tempRow.set(tempPropertyName, dynamicObjects);
                    }
                } else if (tempPropertyName.startsWith("dgff")) {
                    // 处理档级及阶次
                    DynamicCommonFieldIdGenerationParam generationParam = DynamicCommonFieldIdGenerationParam.parseFrom(tempPropertyName);
                    if (SWCStringUtils.equals(tempPropertyName, gradeFieldKey)) {
                        // The grade cell shows the grade's name, looked up by the grade identity
                        // that keys this row.
                        tempRow.set(tempPropertyName, gradeEntityMap.get(gradeEntry.getKey()).getGradeName());
                    } else if (SWCStringUtils.equals(generationParam.getName(), "grade_rank")) {
                        // 设置表格档阶标签
                        String str = rangeNameMap.get(gradeEntry.getKey());
                        // Every grade in gradeDataMap was also put into rangeDataMap, so the
                        // range-name step made an entry for it.
                        tempRow.set(tempPropertyName, str);
                    }
                }
            }
            rows.add(tempRow);
        }
    }

    /**
     * 通过属性id及属性值ID过滤对照表对照数据
     *
     * @param contrastDataEntities 对照数据
     * @param propFilterParam      属性值过滤参数
     */
    private static void filterContrastDataByPropValues(List<ContrastRowDataEntity> contrastDataEntities, Map<Long, List<Long>> propFilterParam) {
        // A null or empty filter map leaves the rows untouched; otherwise both the list and the
        // rows' value maps are changed in place.
        if (propFilterParam == null || MapUtils.isEmpty(propFilterParam)) {
            return;
        }
        for (Map.Entry<Long, List<Long>> propParam : propFilterParam.entrySet()) {
            // A property with an empty filter list imposes no condition.
            if (CollectionUtils.isEmpty(propParam.getValue())) {
                continue;
            }
            Iterator<ContrastRowDataEntity> iterator = contrastDataEntities.iterator();
            while (iterator.hasNext()) {
                ContrastRowDataEntity next = iterator.next();
                Map<Long, List<Long>> propMap = next.getStdPropValueMap();
                Long propConfId = propParam.getKey();
                List<Long> filterPropVals = propParam.getValue();
                List<Long> propVals = propMap.get(propConfId);
                // Rows with no values for the filtered property are kept as they are.
                if (filterPropVals == null || propVals == null) {
                    continue;
                }
                // Intersects the filter with the row's values: with filter [1,2] and row values
                // [2,3] the row keeps only [2], and with row values [3] the row is removed; each
                // filter entry is applied in turn, so a surviving row matches all of them.
                List retainAll = ListUtils.retainAll(filterPropVals, propVals);
                if (CollectionUtils.isEmpty(retainAll)) {
                    iterator.remove();
                } else {
                    // Keeps the row's own order of values, dropping those not in the intersection.
                    List<Long> valueAfter = propVals.stream().filter(retainAll::contains).collect(Collectors.toList());
                    propMap.put(propConfId, valueAfter);
                }
            }
        }
    }
}
