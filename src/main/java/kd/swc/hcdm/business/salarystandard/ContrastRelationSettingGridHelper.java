/*
 * Builds and fills the dynamic entry grid of the form used to choose contrast data for a salary
 * standard, and copies rows edited there into the parent form's "contrastsumdata" summary entry.
 * Grid columns are recognised by name prefix: "dgdf" columns are multi-basedata fields keyed by an
 * identity id parsed from the name, and "dgff" columns are common fields named grade_rank, lookup
 * or rowindex. Child grid rows and parent summary rows are matched by row index, held in the dgff
 * rowindex field in the child and in "sumrowindex" in the parent. Methods that change the parent
 * entry end with saveParentEntryChange when saving is requested, which pushes the entry back into
 * the model's entry cache.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.IFormView;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.swc.hcdm.business.SalaryStandardCreatePkService;
import kd.swc.hcdm.business.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.DynamicCommonFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.GradeRankKeyOutbound;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.IntegerFieldParamContainer;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * @Desc：表格单据和外部设置单的表格辅助方法
 */
public class ContrastRelationSettingGridHelper {

    /**
     * 为提供工资标准设置 请选择引用对比数据 的表单生成分录表格控件
     *
     * @param entityMetadata  实体元数据
     * @param stdBaseEntity   工资表基表
     * @return                entryAp
     */
    public static EntryAp createEntryApForSettingForm(EntityMetadata entityMetadata, SalaryStandardBaseEntity stdBaseEntity,
                                                      List<ContrastPropEntity> contrastPropEntities) {
        // The field containers come from the metadata, base entity and contrast items, and are
        // then wrapped in an entry control keyed "entryentity", the same key that getLastRowIndex
        // and updateFieldValToParent read from the child model.
        List<EntryParamContainer> containers = EntryParamContainerHelper.createEntryBuildParamForContrast(entityMetadata,
                stdBaseEntity, contrastPropEntities);
        return EntryParamContainerBaseHelper.createControlAp(EntryParamContainerHelper.createEntryApForContrastRelationSettingGrid("entryentity"), containers);
    }

    /**
     * 提供工资标准设置 请选择引用对比数据 的表单动态注册表格属性
     *
     * @param stdBaseEntity 工资表基表
     * @param entryType     分录类型
     */
    public static void registerPropertyForSettingForm(SalaryStandardBaseEntity stdBaseEntity, List<ContrastPropEntity> contrastPropEntities,
                                                      EntryType entryType) {
        IntegerFieldParamContainer createRowIndexFieldParam = EntryParamContainerHelper.createRowIndexFieldParam();
        List<EntryParamContainer> mulBaseParamForContrast = EntryParamContainerHelper.createMulBaseParamForContrast(null, contrastPropEntities);
        // The row index field is inserted at position 0, so it is registered ahead of the
        // multi-basedata contrast columns.
        mulBaseParamForContrast.add(0, createRowIndexFieldParam);
        EntryParamContainerBaseHelper.registProp(mulBaseParamForContrast, entryType);
    }

    /**
     * 提供工资标准设置 请选择引用对比数据 的表单填充数据
     *
     * @param rows            表格行
     * @param gradeEntities   薪级实体
     * @param rankEntities    薪档实体
     * @param contrastRowEntities  需要填充到界面上的分录实体
     */
    public static void setFormDataForSettingForm(DynamicObjectCollection rows, List<SalaryGradeEntity> gradeEntities, List<SalaryRankEntity> rankEntities, List<ContrastPropEntity> contrastPropEntities,
                                                 List<ContrastRowDataEntity> contrastRowEntities, SalaryStandardBaseEntity salaryStandardBaseEntity) {
        // With no contrast rows the grid rows are left untouched.
        if (contrastRowEntities.isEmpty()) {
            return;
        }
        // Only standard ranks feed the rank index-to-name map, which is used when building range
        // names below.
        List<SalaryRankEntity> standardRanks = GradeRankHelper.fetchStandardRank(rankEntities);
        Map<Integer, String> gradeIndexNameMap = GradeRankHelper.getGradeIndexNameMap(gradeEntities);
        Map<Integer, String> rankIndexNameMap = GradeRankHelper.getRankIndexNameMap(standardRanks);

        // Any positive flag value counts as using salary ranks.
        boolean isUseSalaryRank = salaryStandardBaseEntity.getIsUseSalaryRank() > 0;

        // 对比项id->分录内码->表单分录实体
        Map<Long, Map<Long, DynamicObject>> dbData = ContrastDataHelper.queryFromDb(contrastPropEntities, contrastRowEntities);
        int rowMax = contrastRowEntities.size();
        DataEntityPropertyCollection entityProperties = rows.getDynamicObjectType().getProperties();
        for (int i = 0; i < rowMax; i++) {
            ContrastRowDataEntity rowDataEntity = contrastRowEntities.get(i);
            Map<Long, List<Long>> stdPropValueMap = rowDataEntity.getStdPropValueMap();
            GradeRankRangeDBEntity rangeDBEntity = rowDataEntity.getGradeRankRangeDBEntity();
            int rowIndex = rowDataEntity.getRowIndex();
            // A fresh row is built for each contrast row and kept only if at least one field was
            // set on it (see the check after the loop).
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                // For a "dgdf" column, the identity id parsed from the name selects both this
                // row's stored pk ids and the database objects for that contrast item.
                if (tempPropertyName.startsWith("dgdf")) {
                    Long identityId = DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName).getIdentityId();
                    List<Long> pkIds = stdPropValueMap.get(identityId);
                    // 对比项在表单分录中db主键
                    Map<Long, DynamicObject> propValue = dbData.get(identityId);
                    // The column is set whenever both sides are non-empty, even if no pk matches.
                    // Example: pkIds [5, 7] with db data holding only 5 gives a collection with
                    // one multi-basedata object, and 7 is skipped.
                    if (!CollectionUtils.isEmpty(pkIds) && !MapUtils.isEmpty(propValue)) {
                        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();

                        for (Long pkId : pkIds) {
                            DynamicObject dbContrastDataObject = propValue.get(pkId);
                            if (dbContrastDataObject == null) {
                                continue;
                            }

                            DynamicObject mulBaseDynamicObject = ContrastDataHelper.createMulBaseDynamicObject((MulBasedataProp)
                                    tempProperty, dbContrastDataObject);
                            dynamicObjects.add(mulBaseDynamicObject);
                        }

                        tempRow.set(tempProperty.getName(), dynamicObjects);
                    }
                } else if (tempPropertyName.startsWith("dgff")) {
                    // The parsed name decides which common field this is: grade_rank, lookup or
                    // rowindex.
                    DynamicCommonFieldIdGenerationParam generationParam = DynamicCommonFieldIdGenerationParam.parseFrom(tempPropertyName);
                    // rangeIsNotEmpty needs a non-blank range code string, but rangeName is
                    // computed whenever a range entity exists, whatever its code string holds.
                    boolean rangeIsNotEmpty = rangeDBEntity != null && StringUtils.isNotBlank(rangeDBEntity.getRangeCodeString());
                    boolean existStdProp = MapUtils.isNotEmpty(stdPropValueMap);
                    String rangeName = "";
                    if (rangeDBEntity != null) {
                        rangeName = GradeRankHelper.getRangeNamesByRangeCode(rangeDBEntity.getRuntimeRangeCodeArr(), rangeDBEntity.getRankNum(), gradeIndexNameMap, rankIndexNameMap, isUseSalaryRank);
                    }

                    // Without standard prop values, grade_rank is set only to a non-empty range
                    // name. With them it is always set, falling back to EMPTY_GR_DISPLAY. So a row
                    // with neither leaves grade_rank unset.
                    if (SWCStringUtils.equals(generationParam.getName(), "grade_rank")) {
                        if (!existStdProp && SWCStringUtils.isNotEmpty(rangeName)) {
                            tempRow.set(tempPropertyName, rangeName);
                        }
                        if (existStdProp) {
                            // 有这个值实际上就不用再去判断范围相关的问题了
                            tempRow.set(tempPropertyName, SWCStringUtils.isNotEmpty(rangeName)
                                    ? rangeName : SalaryStandardConstants.EMPTY_GR_DISPLAY());
                        }
                    } else if (SWCStringUtils.equals(generationParam.getName(), "lookup")
                            && rangeIsNotEmpty) {
                        // The localized "view details" label appears only when the row has a
                        // non-blank range code.
                        tempRow.set(tempPropertyName, ResManager.loadKDString("查看详情", "ContrastSetGridView_3", "swc-hcdm-formplugin"));
                    } else if (SWCStringUtils.equals(generationParam.getName(), "rowindex")
                            && (rangeIsNotEmpty || existStdProp)) {
                        // The row index is written only when the row has a range or standard prop
                        // values, so an empty contrast row may set nothing and be dropped.
                        tempRow.set(tempPropertyName, rowIndex);
                    }
                }
            }

            // Unchanged rows are not added, so the grid can end up with fewer rows than
            // contrastRowEntities. The rowindex field keeps each kept row linked to its source
            // row.
            if (tempRow.getDataEntityState().isChanged()) {
                rows.add(tempRow);
            }
        }
    }

    /**
     * 从MulBaseData获取对比数据实体
     */
    public static List<ContrastDataEntity> fetchContrastDataEntityFromMulBaseData(String fieldKey, DynamicObjectCollection datas, int rowindex,
                                                                                  Long contrastPropConfId) {
        // Each selected basedata pk becomes one contrast data entity labelled STANDARD for the
        // given row and contrast config.
        List<Long> pkIds = EntityConverter.getPkIdFromMulBaseData(datas);
        List<ContrastDataEntity> resultList = new ArrayList<>(datas.size());
        int subIndex = 0;
        // 先生成对比项数据id
        SalaryStandardCreatePkService createPkService = new SalaryStandardCreatePkService();
        // One id is generated for each pk up front and taken by position through subIndex.
        // Example: pkIds [11, 12] give subIndex 0 and 1 with identities longs[0] and longs[1].
        long[] longs = createPkService.genEntPkByTime(pkIds.size());

        for (Long contrastPropValue : pkIds) {
            ContrastDataEntity contrastDataEntity = new ContrastDataEntity(0L, 0L, contrastPropConfId, contrastPropValue, rowindex,
                    subIndex, ContrastPropLabelEnum.STANDARD);
            // 为每条对比项数据设置新生成的id
            contrastDataEntity.setContrastIdentity(longs[subIndex]);
            resultList.add(contrastDataEntity);
            subIndex++;
        }
        return resultList;
    }

    /**
     * 为描述对象构造 薪级薪档映射集合
     */
    public static GradeRankKeyOutbound getGradeRankOutboundForOneRow(SalaryStandardEntryData entryData, int rowIndex) {
        // Keeps only this row's contrast data, then only the GRADE and RANK labelled entries. It
        // builds their grade-rank structure and resolves it into keys against the grade and rank
        // entities grouped by identity.
        List<ContrastDataEntity> contrastDataEntities = entryData.getContrastDataEntities().stream().filter(item -> item.getRowIndex() == rowIndex).collect(Collectors.toList());
        List<ContrastDataEntity> gradeRankContrastData = ContrastDataHelper.getContrastDataByLabel(contrastDataEntities,
                ContrastPropLabelEnum.GRADE, ContrastPropLabelEnum.RANK);
        List<ContrastDataEntity> structureForGradeRank = GradeRankHelper.buildStructureForGradeRank(gradeRankContrastData);
        List<GradeRankKey> gradeRankKeyList = GradeRankHelper.getGradeRankKey(structureForGradeRank,
                GradeRankHelper.groupByGradeIdentity(entryData.getGradeEntities()),
                GradeRankHelper.groupByRankIdentity(entryData.getRankEntities()));
        GradeRankKeyOutbound gradeRankKeyOutbound = new GradeRankKeyOutbound();
        gradeRankKeyOutbound.getDataList().addAll(gradeRankKeyList);
        return gradeRankKeyOutbound;
    }

    @Deprecated
    public static int getSpecialContrastDataTailRow(Map<Integer, List<ContrastDataEntity>> specialContrastDataRowMap) {
        // Ignores its argument and returns 0.
        return 0;
    }

    @Deprecated
    public static int getstandardContrastDataTailRow(Map<Integer, Map<Long, List<ContrastDataEntity>>> map) {
        // Ignores its argument and returns 0.
        return 0;
    }

    /**
     * 将对比数据行更新到父视图的汇总分录中
     *
     * @param entryRows 外部设置单数据
     * @param parentView 父视图
     * @param updateAll 是否全量刷新
     */
    public static void updateToParentEntry(List<ContrastRowDataEntity> entryRows, IFormView parentView, boolean updateAll) {
        // The cast is needed for batchCreateNewEntryRow, which the full-refresh branch uses.
        AbstractFormDataModel model = (AbstractFormDataModel) parentView.getModel();
        if (CollectionUtils.isEmpty(entryRows)) {
            // An empty list clears the summary entry. Execution still continues to the branches
            // and the cache save below.
            model.deleteEntryData("contrastsumdata");
        }
        // Full refresh renumbers the passed entities in list order before building the table
        // setter, so the parent indexes become contiguous. Example: indexes [0, 3, 5] become [0,
        // 1, 2]. The entry is then cleared and rebuilt in one batch.
        if (updateAll) {
            for (int i = 0; i < entryRows.size(); i++) {
                ContrastRowDataEntity contrastRowDataEntity = entryRows.get(i);
                // 统一重排行索引
                contrastRowDataEntity.setRowIndex(i);
            }
            TableValueSetter tableSetter = StdTabValSetHelper.getContrastpsDataTableSetter(entryRows);
            model.deleteEntryData("contrastsumdata");
            model.batchCreateNewEntryRow("contrastsumdata", tableSetter);
        } else {
            // Incremental update finds or creates the parent row by each entity's own row index.
            // saveChange runs before the DB values are read, and only standardpropvalue and
            // graderankrange are written, so other parent columns keep their values.
            for (ContrastRowDataEntity entryRow : entryRows) {
                int rowIndex = entryRow.getRowIndex();
                DynamicObject parentRow = getOrCreateParentRowWithIdx(rowIndex, parentView);
                // 暂存修改结果
                entryRow.saveChange();
                // 更新标准对比项值
                parentRow.set("standardpropvalue", entryRow.getStdPropValueDBVal());
                // 更新薪级薪档范围
                parentRow.set("graderankrange", entryRow.getGradeRankRangeDBVal());
            }
        }
        // The cache is refreshed on both paths.
        saveParentEntryChange(parentView);
    }

    /**
     * 删除父视图中行索引不在给定集合内的汇总数据行
     *
     * @param existRowIndexs 需保留的行索引
     * @param parentView     外部设置单主界面
     */
    public static void deleteEntryRowByRowIndex(Set<Integer> existRowIndexs, IFormView parentView, boolean autoSave) {
        IDataModel mainModel = parentView.getModel();
        DynamicObjectCollection contrastData = mainModel.getEntryEntity("contrastsumdata");
        List<Integer> delRowSeq = Lists.newArrayListWithExpectedSize(contrastData.size());
        DynamicObject parentRowObj;
        // Positions are collected before anything is deleted, so they all refer to the unchanged
        // collection. Example: sumrowindex values [0, 1, 2] with keep set {0, 2} delete position
        // [1].
        for (int i = 0; i < contrastData.size(); i++) {
            parentRowObj = contrastData.get(i);
            int rowIndex = parentRowObj.getInt("sumrowindex");
            if (!existRowIndexs.contains(rowIndex)) {
                delRowSeq.add(i);
            }
        }
        // All unmatched rows are deleted in one call. If every row is kept, nothing is deleted.
        if (!delRowSeq.isEmpty()) {
            mainModel.deleteEntryRows("contrastsumdata", delRowSeq.stream().mapToInt(Number::intValue).toArray());
        }
        // The cache is refreshed only when asked. Otherwise the caller must call
        // saveParentEntryChange.
        if (autoSave) {
            saveParentEntryChange(parentView);
        }
    }

    /**
     * 用子元数据的 行索引和 标准对比项值 更新 到父数据 的外部设置单中
     *
     * @param row    子元数据
     * @param parentView    父表单界面
     * @param childView   子表单界面
     * @param autoSave   是否保存修改
     */
    public static void updateFieldValToParent(DynamicObject row, IFormView parentView, IFormView childView, boolean autoSave) {
        // The parent row is found or created by the child's row index. Only standardpropvalue is
        // rewritten and graderankrange is left as it was.
        DynamicObject parentRow = getOrCreateParentRowWithIdx(getRowIndex(row), parentView);
        List<Map<Long, List<Long>>> stdPropEntryToEntity = convertStdPropEntryToEntity(Collections.singleton(row),
                (EntryProp) childView.getModel().getProperty("entryentity"));
        // Converting a single row yields one map, so index 0 is that row's identity-id-to-pk-ids
        // map.
        parentRow.set("standardpropvalue", ContrastRowDataEntity.serializeStdProp(stdPropEntryToEntity.get(0)));
        if (autoSave) {
            saveParentEntryChange(parentView);
        }
    }

    /**
     * 更新父视图汇总分录的缓存
     */
    public static void saveParentEntryChange(IFormView parentView) {
        IDataModel parentModel = parentView.getModel();
        // Re-submits the current "contrastsumdata" collection to the entry cache after rows or
        // fields in it were changed.
        parentModel.updateEntryCache(parentModel.getEntryEntity("contrastsumdata"));
    }

    /**
     * 从子实体中获得 行索引
     *
     * @param row   子实体数据
     * @return      行索引
     */
    public static int getRowIndex(DynamicObject row) {
        // The key is built the same way setFormDataForSettingForm parses "dgff" names, so it hits
        // the rowindex column the grid filled.
        String rowindexKey = new DynamicCommonFieldIdGenerationParam("dgff",
                "rowindex").generateKey();
        return row.getInt(rowindexKey);
    }

    /**
     * 获取或创建一行
     *
     * @param rowIndex            行索引
     * @param parentView          视图
     * @return                    DynamicObject 返回
     */
    public static DynamicObject getOrCreateParentRowWithIdx(int rowIndex, IFormView parentView) {
        IDataModel mainModel = parentView.getModel();
        DynamicObjectCollection contrastData = mainModel.getEntryEntity("contrastsumdata");
        DynamicObject parentRow = null;
        // The loop does not stop at the first match, so if several rows share a sumrowindex, the
        // last one wins.
        for (DynamicObject parentRowObj : contrastData) {
            int parentRowIndex = parentRowObj.getInt("sumrowindex");
            if (parentRowIndex == rowIndex) {
                parentRow = parentRowObj;
            }
        }
        // When no row matches, a new row is appended and given the index. No cache save happens
        // here, so callers save afterwards.
        if (parentRow == null) {
            parentRow = mainModel.getEntryRowEntity("contrastsumdata", mainModel.createNewEntryRow("contrastsumdata"));
            parentRow.set("sumrowindex", rowIndex);
        }
        return parentRow;
    }

    /**
     * 获取表单最后一行的行索引
     *
     * @param childView   子表单
     * @param parentEntry 是否父表单
     * @return            行索引
     */
    public static int getLastRowIndex(IFormView childView, boolean parentEntry) {
        // -1 means the chosen entry has no rows.
        int lastRowIndex = -1;
        if (parentEntry) {
            IDataModel mainModel = childView.getParentView().getModel();
            DynamicObjectCollection contrastData = mainModel.getEntryEntity("contrastsumdata");
            if(contrastData.size()>0) {
                // This reads the index of the last row, not the highest index. The two agree after
                // a full refresh renumbers the rows.
                lastRowIndex = contrastData.get(contrastData.size() - 1).getInt("sumrowindex");
            }
        } else {
            DynamicObjectCollection contrastData = childView.getModel().getEntryEntity("entryentity");
            if(contrastData.size()>0) {
                String rowindexKey = new DynamicCommonFieldIdGenerationParam("dgff",
                        "rowindex").generateKey();
                lastRowIndex = contrastData.get(contrastData.size() - 1).getInt(rowindexKey);
            }
        }
        return lastRowIndex;
    }

    /**
     * 将DynamicForm中的数据转换为标准对比项的持久化格式
     */
    public static List<Map<Long, List<Long>>> convertStdPropEntryToEntity(Collection<DynamicObject> entryRows, EntryProp entryProp) {
        // Null or empty input gives an immutable empty list.
        if (CollectionUtils.isEmpty(entryRows)) {
            return Collections.emptyList();
        }
        // Each row becomes a map from contrast item identity id to the basedata ids held in that
        // column. An empty column gives an empty list rather than a missing key. Results follow
        // the iteration order of entryRows.
        Map<String, Long> propNameMap = getPropMap(entryProp);
        List<Map<Long, List<Long>>> resultMap = Lists.newArrayListWithExpectedSize(entryRows.size());

        for (DynamicObject entryRow : entryRows) {
            HashMap<Long, List<Long>> valueMap = Maps.newHashMapWithExpectedSize(propNameMap.size());
            for (Map.Entry<String, Long> entry : propNameMap.entrySet()) {
                String propName = entry.getKey();
                Long propId = entry.getValue();
                DynamicObjectCollection valueObjs = entryRow.getDynamicObjectCollection(propName);
                List<Long> idList = valueObjs.stream()
                        .map(valueObj -> valueObj.getLong("fbasedataid_id"))
                        .collect(Collectors.toList());
                // If two columns parse to the same identity id, the later one in the map's
                // iteration order overwrites the earlier.
                valueMap.put(propId, idList);
            }
            resultMap.add(valueMap);
        }

        return resultMap;
    }

    /**
     * 获取属性名与属性ID的关系
     */
    private static Map<String, Long> getPropMap(EntryProp entryProp) {
        // Only properties with the "dgdf" prefix whose parsed field type is "mulbasedatafield" are
        // mapped. All other grid columns are ignored.
        DataEntityPropertyCollection properties = entryProp.getDynamicCollectionItemPropertyType().getProperties();
        Map<String, Long> propNameMap = Maps.newHashMapWithExpectedSize(10);

        for (IDataEntityProperty property : properties) {
            if (property.getName().startsWith("dgdf")) {
                DynamicFieldIdGenerationParamForTabular param = DynamicFieldIdGenerationParamForTabular.parseFrom(property.getName());
                String fieldType = param.getFieldType();
                if (StringUtils.equals(fieldType, "mulbasedatafield")) {
                    propNameMap.put(property.getName(), param.getIdentityId());
                }
            }
        }
        return propNameMap;
    }

}
