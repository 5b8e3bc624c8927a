/*
 * Converts salary-standard data between domain entities and the rows of a dynamic grid, in one of
 * two layouts picked from the display parameter's grade-style code: grouped items, with one row
 * per grade, or tabular, with one row per grade-and-rank pair. For the chosen layout it builds the
 * entry control and registers its columns, fills rows from the standard's data (setFormData), and
 * reads edited rows back into data entities (fetchFormData). Fixed columns have keys generated
 * with the "dgff" prefix, and value columns begin with "dgdf". Value-column names are parsed back
 * into item, rank and seq ids. Reading back maps the grade and rank names written during filling
 * to ids, so both directions must use the same grade and rank lists. Helpers for cell lock state,
 * highlighting, the currency lookup and currency precision complete the set.
 */
package kd.swc.hcdm.business.salarystandard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntryType;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.ContrastRowDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankKey;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity;
import kd.sdk.swc.hcdm.common.stdtab.GradeRankValue;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryItemLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdItemEntity;
import kd.swc.hcdm.business.salarystandard.grid.EntryParamContainerHelper;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForGroup;
import kd.swc.hcdm.common.entity.salarystandard.DynamicFieldIdGenerationParamForTabular;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hcdm.common.entity.salarystandard.SalaryStdDataEntityKey;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SalaryStandardViewHelper {

    /**
     * Translucent rgba colour string, with alpha 0.1, for highlighting cells.
     */
    public static final String HIGHLIGHTCOLOR = "rgba(85,130,243,0.1)";
    public static final int DEFAULT_PRECISION = 2;

    /**
     * 获取该单元格锁定状态
     * @param tableCanEdit
     * @param defaultLockStatus
     * @param intervalPropNeedLock
     * @return 需要锁定时返回锁定的操作状态串，否则返回空串
     * @description 表格不可编辑、默认锁定、或子项需要锁定，任一满足即锁定
     */
    public static String getFieldLockStatus(int tableCanEdit, Boolean defaultLockStatus, int intervalPropNeedLock) {
        // 表格属性 和 isAllowModify属性有一个为不允许编辑 则锁定单元格
        // 因为不允许编辑的优先级比较高 所以这里只要有一方满足就走这个分支
        boolean needLock = tableCanEdit <= 0 || defaultLockStatus || intervalPropNeedLock > 0;
        // The lock string lists the operations new, edit, view, submit and audit, and an empty
        // string means no lock. For example, tableCanEdit=1, defaultLockStatus=false and
        // intervalPropNeedLock=0 give "", while tableCanEdit=0 locks whatever the other two are.
        // defaultLockStatus is unboxed, so it must not be null when tableCanEdit is above zero.
        return needLock ? "new,edit,view,submit,audit" : "";
    }

    /**
     * Highlights only when the table flag is exactly 1 and the cell is locked by default or its
     * interval flag is exactly 1. The lock check uses "> 0" and "<= 0" instead, so tableCanEdit=2
     * leaves a cell editable but never highlighted. Because && short-circuits, defaultLockStatus
     * is read only when tableCanEdit is 1.
     */
    public static boolean checkFieldHighLight(int tableCanEdit, Boolean defaultLockStatus, int intervalPropNeedLock) {
        return tableCanEdit == 1 && (defaultLockStatus || intervalPropNeedLock == 1);
    }

    public static List<IDataEntityProperty> findPropertyWithPrefix(List<IDataEntityProperty> properties,
                                                                   String prefix) {
        // Uses a case-sensitive startsWith, whereas the row filters for "dgdf" value columns below
        // ignore case.
        return properties.stream()
                .filter(property -> property.getName().startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * 根据单据行中的薪档名称获取薪档
     * @param rowData
     * @param gradeEntities
     * @return
     */
    public static SalaryGradeEntity fetchGradeFromEntryRow(DynamicObject rowData, List<SalaryGradeEntity> gradeEntities) {
        // Builds the same grouped-layout grade column key that setFormDataForGroupItem writes and
        // fetchFormDataForGroupItem reads, so the name found here is the one written by filling.
        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff"
                , SalaryStdGridDisplayTypeEnum.GROUPITEMS, "textfield", "grade").generateKey();
        String gradeName = rowData.getString(gradeFieldKey);
        SalaryGradeEntity gradeEntity = GradeRankHelper.getGradeByName(gradeEntities, gradeName);
        return gradeEntity;
    }

    /**
     * 根据展示样式 创建不同的EntryAp对象
     * @param entityMetadata
     * @param stdData
     * @return kd.bos.metadata.form.control.EntryAp
     */
    public static EntryAp createEntryAp(EntityMetadata entityMetadata, SalaryStandardEntryData stdData) {
        // Any style code other than grouped items or tabular falls through to a plain entry keyed
        // "entryentity", with no salary columns.
        SalaryStdGridDisplayTypeEnum displayTypeEnum = DisplayParamHelper.checkGridTypeByCode(
                stdData.getDisplayParam().getDisplayGradeStyle());
        if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.GROUPITEMS) {
            return EntryParamContainerHelper.createEntryApForGroupItem(entityMetadata, stdData);
        } else if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.TABULAR) {
            return EntryParamContainerHelper.createEntryApForTabular(entityMetadata, stdData);
        }
        return EntryParamContainerBaseHelper.createEntryAp("entryentity");
    }

    /**
     * @param stdData
     * @param entryType
     * @param entryProperty
     * @param rowIndexObj null为生成元数据 非null为生成字段组件
     * @description 注册 entity entryType
     */
    public static void registerProperty(SalaryStandardEntryData stdData, EntryType entryType,
                                        IDataEntityProperty entryProperty, Object rowIndexObj) {
        // Only the two known styles are handled; for any other style the entry type and property
        // are left untouched. rowIndexObj is checked only for null, and only in the grouped
        // layout, to choose the display name.
        SalaryStdGridDisplayTypeEnum displayTypeEnum = DisplayParamHelper.checkGridTypeByCode(
                stdData.getDisplayParam().getDisplayGradeStyle());
        if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.GROUPITEMS) {
            //若为生成字段组件，则显示“预览样式2”；若为生成元数据，则显示“薪酬定标”
            if (null != rowIndexObj) {
                setEntryName(entryType, entryProperty, (SalaryStandardConstants.PREVIEW_STYLE_SECOND()));
            } else {
                setEntryName(entryType, entryProperty, SalaryStandardConstants.SALARYSTD_DESIGN());
            }
            registerPropertyForGroupItem(stdData, entryType);
        } else if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.TABULAR) {

            setEntryName(entryType, entryProperty, (SalaryStandardConstants.PREVIEW_STYLE_FIRST()));
            registerPropertyForTabular(stdData, entryType);
        }
    }

    private static void setEntryName(EntryType entryType, IDataEntityProperty entryProperty, String entryDisplayName) {
        // The entry type gets a new LocaleString, but the property's existing display-name object
        // is changed in place, so both end up showing the same text.
        entryType.setDisplayName(new LocaleString(entryDisplayName));
        LocaleString localeString = entryProperty.getDisplayName();
        localeString.setLocaleValue(entryDisplayName);
    }

    private static void registerPropertyForTabular(SalaryStandardEntryData stdData, EntryType entryType) {
        // Builds the tabular column parameters from stdData and registers each one as a property
        // on entryType. This mirrors the grouped-item registration below.
        List<EntryParamContainer> params = EntryParamContainerHelper.createEntryBuildParamForTabular(null, stdData);
        EntryParamContainerBaseHelper.registProp(params, entryType);
    }

    /**
     * 注册属性到 EntryType
     *
     * @param stdData
     * @param entryType
     */
    public static void registerPropertyForGroupItem(SalaryStandardEntryData stdData, EntryType entryType) {
        List<EntryParamContainer> params = EntryParamContainerHelper.createEntryBuildParamForGroupItem(null, stdData);
        EntryParamContainerBaseHelper.registProp(params, entryType);
    }

    // region fillForm

    /**
     * 填充页面的薪酬定标表格
     * @param rows
     * @param stdData
     * @param graderankrange
     * @see kd.sdk.swc.hcdm.common.stdtab.GradeRankRangeDBEntity
     */
    public static void setFormData(DynamicObjectCollection rows, SalaryStandardEntryData stdData, Object graderankrange) {
        // The grade style code picks the fill routine. A style that is neither grouped nor tabular
        // leaves rows unchanged.
        SalaryStdGridDisplayTypeEnum displayTypeEnum = DisplayParamHelper.checkGridTypeByCode(
                stdData.getDisplayParam().getDisplayGradeStyle());
        List<GradeRankValue> rangeCodeArr = null;
        if (graderankrange != null) {
            // graderankrange must hold a serialized String. Any other non-null type fails the
            // cast.
            GradeRankRangeDBEntity rangeDBEntity = ContrastRowDataEntity.deserializeGradeRank((String) graderankrange);
            if (rangeDBEntity != null) {
                // When the value is null, or does not deserialize, rangeCodeArr stays null and the
                // grid is filled for the full range.
                rangeCodeArr = rangeDBEntity.getRuntimeRangeCodeArr();
            }
        }
        // Any value above zero counts as using salary ranks.
        boolean isUseSalaryRank = stdData.getStdBaseEntity().getIsUseSalaryRank() > 0;
        List<SalaryRankEntity> stdRankEntities = GradeRankHelper.fetchStandardRank(stdData.getRankEntities());
        // A null key list means no range restriction. Each layout then falls back to all grades,
        // or all grade-and-rank pairs.
        List<GradeRankKey> gradeRankKeyList = rangeCodeArr == null ? null :
                GradeRankHelper.getGradeRankKeyFromRangeCode(rangeCodeArr,
                        stdRankEntities.size(), stdData.getGradeEntities(), stdRankEntities, isUseSalaryRank);

        if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.GROUPITEMS) {
            // allRange is derived from rangeCodeArr and not from the key list, so a restricted
            // range always comes with a non-null key list.
            setFormDataForGroupItem(stdData, rows, gradeRankKeyList, rangeCodeArr == null);
        } else if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.TABULAR) {
            setFormDataForTabular(stdData.getStdBaseEntity(), rows, stdData.getGradeEntities(), stdData.getRankEntities(),
                    gradeRankKeyList, stdData.getStdDataEntities(), stdData.getDisplayParam());
        }
    }

    /**
     * 填充数据：分项分级样式展示
     * @param stdData
     * @param rows
     * @param gradeRankKeyList
     * @param allRange true全范围 false部分范围
     */
    public static void setFormDataForGroupItem(SalaryStandardEntryData stdData, DynamicObjectCollection rows, List<GradeRankKey> gradeRankKeyList, boolean allRange) {
        // step1 准备数据
        SalaryStandardBaseEntity stdBaseEntity = stdData.getStdBaseEntity();
        List<SalaryGradeEntity> gradeEntities = stdData.getGradeEntities();
        DisplayParamNew displayParam = stdData.getDisplayParam();
        List<SalaryStdDataEntity> data = stdData.getStdDataEntities();
        Map<Long, SalaryStdItemEntity> itemMap = SalaryStdItemHelper.groupBySalaryItemId(
                stdData.getItemEntities());
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(
                stdData.getRankEntities());
        // Starts empty so the variable is never null. It is read only when allRange is false, and
        // in that case it has been replaced from the key list.
        Map<SalaryGradeEntity, Set<SalaryRankEntity>> gradeEntitySetMap = new HashMap<>(16);

        if (gradeRankKeyList != null) {
            // Groups the range keys by grade, giving each grade the set of ranks that fall inside
            // the range.
            gradeEntitySetMap = ContrastDataHelper.getGradeRankEntityMap(gradeRankKeyList);
            // With a range, rows are produced only for grades that have at least one key. The
            // HashMap key order is discarded by the sort that follows.
            gradeEntities = new ArrayList<>(gradeEntitySetMap.keySet());
        }

        // step2 开始构造单据体根据属性构造对象
        // 1. 获取单据体对象类型, 获取属性收集
        DataEntityPropertyCollection entityProperties = rows.getDynamicObjectType().getProperties();
        // 2. 按薪档分组数据
        Map<Long, List<SalaryStdDataEntity>> gradeDataMap = SalaryStdDataHelper.groupByGrade(data);
        // 3. 根据薪档排序
        gradeEntities = GradeRankHelper.sortGradeList(gradeEntities, displayParam.getDisplaySalaryGradeSort());
        // 按薪档id分组, 生成 fieldKey 对应value 的map
        Map<Long, Map<String, BigDecimal>> dataMap = SalaryStdDataHelper.groupDataForGroupItemFieldKey(
                gradeDataMap, gradeEntities);
        // 4. 组装单据体
        DynamicObject currencyFromDb = queryCurrencyFromDb(stdBaseEntity.getCurrencyId());
        // Two fixed columns are filled by key: the grade name text column and "currencyfield".
        // Every other non-"dgdf" column is left unset.
        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff"
                , SalaryStdGridDisplayTypeEnum.GROUPITEMS, "textfield", "grade").generateKey();
        String currencyFieldKey = "currencyfield";
        // Produces one new row per sorted grade and appends it, so rows already in the collection
        // are kept.
        for (SalaryGradeEntity gradeEntity : gradeEntities) {
            // 生成最终单据行
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            // 取出临时数据
            Map<String, BigDecimal> tempData = dataMap.get(gradeEntity.getGradeIdentity());
            //给每一行分动态属性name和固定属性(薪档字段)name赋值
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                // 给固定字段薪档赋值
                if (SWCStringUtils.equals(tempPropertyName, gradeFieldKey)) {
                    tempRow.set(tempPropertyName, gradeEntity.getGradeName());
                    continue;
                }
                // 固定字段币别赋值
                if (SWCStringUtils.equals(tempPropertyName, currencyFieldKey)) {
                    tempRow.set(tempPropertyName, currencyFromDb);
                    continue;
                }
                // dgdf 开始是动态字段
                if (SWCStringUtils.startsWithIgnoreCase(tempPropertyName, "dgdf")) {
                    DynamicFieldIdGenerationParamForGroup paramForGroup =
                            DynamicFieldIdGenerationParamForGroup.parseFrom(tempPropertyName);
                    Long itemId = paramForGroup.getItemId();
                    Long rankId = paramForGroup.getRankId();
                    String matchedKey = paramForGroup.generateDataMatchedKey();
                    // With the full range, every value cell is filled from the grade's data, and a
                    // missing key gives a null cell.
                    if (allRange) {
                        tempRow.set(tempPropertyName, tempData.get(matchedKey));
                    } else {
                        // Ranks inside the range for this grade. This is null when the grade has
                        // no keys, which cannot happen here because grades were taken from this
                        // map's keys.
                        Set<SalaryRankEntity> salaryRankEntities = gradeEntitySetMap.get(gradeEntity);
                        SalaryStdItemEntity stdItemEntity = itemMap.get(itemId);
                        SalaryRankEntity rankEntity = rankEntityMap.get(rankId);
                        // 标准项且标准职级时，只填充范围内职级的数据
                        if (stdItemEntity != null && stdItemEntity.getItemLabel() == SalaryItemLabelEnum.STANDARD &&
                                rankEntity != null && rankEntity.getRankLabel() == SalaryRankLabelEnum.STANDARD) {
                            // For a standard item on a standard rank, the cell is filled only when
                            // the rank is in the grade's range. For example, grade G1 with the
                            // range {R1, R2} leaves the R3 standard-item cell unset.
                            if (null != salaryRankEntities && salaryRankEntities.contains(rankEntity)) {
                                tempRow.set(tempPropertyName, tempData.get(matchedKey));
                            }
                        } else {
                            // Non-standard items or ranks, and ids not found in the maps, are
                            // always filled, whatever the range.
                            tempRow.set(tempPropertyName, tempData.get(matchedKey));
                        }
                    }
                }
            }
            rows.add(tempRow);
        }
    }

    /**
     * 填充数据：表格展示
     * @param stdBaseEntity
     * @param rows
     * @param gradeEntities
     * @param rankEntities
     * @param gradeRankKeyList
     * @param data
     */
    public static void setFormDataForTabular(SalaryStandardBaseEntity stdBaseEntity, DynamicObjectCollection rows,
                                             List<SalaryGradeEntity> gradeEntities,
                                             List<SalaryRankEntity> rankEntities,
                                             List<GradeRankKey> gradeRankKeyList,
                                             List<SalaryStdDataEntity> data,
                                             DisplayParamNew displayParam) {
        // 1. 获取单据体对象 属性集合
        DataEntityPropertyCollection entityProperties = rows.getDynamicObjectType().getProperties();
        // 2. 准备第1优先级数据 依赖薪档 职级的映射map
        Map<Long, SalaryGradeEntity> gradeEntityMap = GradeRankHelper.groupByGradeIdentity(gradeEntities);
        // Identity lookups are used to regroup the data entities by grade-and-rank key before
        // filling.
        Map<Long, SalaryRankEntity> rankEntityMap = GradeRankHelper.groupByRankIdentity(rankEntities);
        // 如果传入的薪档职级Key是空的 则按照 所有薪档*所有职级的组合来生成
        if (gradeRankKeyList == null) {
            // Without a range, the rows are the full cross product, for example 3 grades and 4
            // ranks give 12 rows.
            gradeRankKeyList = GradeRankHelper.getAllGradeRankKeyList(gradeEntities, rankEntities);
        }
        DynamicObject currencyFromDb = queryCurrencyFromDb(stdBaseEntity.getCurrencyId());
        // 3. 排序, 依赖展示参数
        GradeRankHelper.sortGradeRankKeyList(gradeRankKeyList, displayParam.getDisplaySalaryGradeSort(), displayParam.getDisplaySalaryRankSort());
        // 4. 准备第一优先级数据 将数据按薪档职级分组, 再按fieldKey 生成map数据
        Map<GradeRankKey, List<SalaryStdDataEntity>> gradeRankDataMap =
                SalaryStdDataHelper.groupByGradeRankKey(data, gradeEntityMap, rankEntityMap);
        Map<GradeRankKey, Map<String, BigDecimal>> dataMap =
                SalaryStdDataHelper.groupDataForTabularFieldKey(gradeRankDataMap);
        // 5. 组装单据体
        // 设置薪档
        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff",
                SalaryStdGridDisplayTypeEnum.TABULAR, "textfield", "grade").generateKey();
        // 设置职级
        String rankFieldKey = new FixedFieldIdGenerationParam("dgff",
                SalaryStdGridDisplayTypeEnum.TABULAR, "textfield", "rank").generateKey();
        // Produces one row per grade-and-rank key, in sorted order, appended after any existing
        // rows.
        for (GradeRankKey gradeRankKey : gradeRankKeyList) {
            DynamicObject tempRow = new DynamicObject(rows.getDynamicObjectType());
            Map<String, BigDecimal> tempData = dataMap.get(gradeRankKey);
            //给每一行分动态属性name和固定属性name赋值
            for (IDataEntityProperty tempProperty : entityProperties) {
                String tempPropertyName = tempProperty.getName();
                // 给固定字段薪档赋值
                if (SWCStringUtils.equals(tempPropertyName, gradeFieldKey)) {
                    // Grade, currency and rank are the fixed columns filled here. Other fixed
                    // columns are left for the form to handle.
                    tempRow.set(tempPropertyName, gradeRankKey.getGradeEntity().getGradeName());
                }
                // 固定字段币别赋值
                else if (SWCStringUtils.equals(tempPropertyName, "currencyfield")) {
                    tempRow.set(tempPropertyName, currencyFromDb);
                }
                // 固定字段职级赋值
                else if (SWCStringUtils.equals(tempPropertyName, rankFieldKey)) {
                    tempRow.set(tempPropertyName, gradeRankKey.getRankEntity().getRankName());
                }
                // dgdf 开头为动态字段  其他普通固定字段不必处理
                else if (SWCStringUtils.startsWithIgnoreCase(tempPropertyName, "dgdf")) {
                    String matchedKey =
                            DynamicFieldIdGenerationParamForTabular.parseFrom(tempPropertyName).generateDataMatchedKey();
                    // A key with no stored data keeps its value cells unset, while the grade, rank
                    // and currency columns are still filled.
                    if (tempData != null) {
                        tempRow.set(tempPropertyName, tempData.get(matchedKey));
                    }
                }
            }
            rows.add(tempRow);
        }
    }

    /**
     * 根据币别ID 查询币别
     * @param currencyId    币别id
     * @return
     */
    public static DynamicObject queryCurrencyFromDb(Long currencyId) {
        // Queries the bd_currency entity for a single id. Only the id, code, the two precisions
        // and the sign display fields are loaded.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("bd_currency");
        QFilter filter = new QFilter("id", "in", currencyId);
        DynamicObject[] dys = helper.query(
                "id,number,amtprecision,priceprecision,sign,isshowsign",
                new QFilter[]{filter});
        // Returns the first match, or null when no currency has that id. Callers then write null
        // into the currency column.
        DynamicObject currencyObj = dys.length > 0 ? dys[0] : null;
        return currencyObj;
    }

    // endregion

    // region fetchForm

    /**
     * 解析页面薪酬定标表格数据
     * @param rows
     * @param stdData
     * @return
     */
    public static List<SalaryStdDataEntity> fetchFormData(DynamicObjectCollection rows, SalaryStandardEntryData stdData) {
        // Uses the same style decision as setFormData, so rows must be read back with the display
        // parameter they were filled with.
        SalaryStdGridDisplayTypeEnum displayTypeEnum = DisplayParamHelper.checkGridTypeByCode(
                stdData.getDisplayParam().getDisplayGradeStyle());
        if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.GROUPITEMS) {
            return fetchFormDataForGroupItem(rows, stdData.getGradeEntities());
        } else if (displayTypeEnum == SalaryStdGridDisplayTypeEnum.TABULAR) {
            return fetchFormDataForTabular(rows, stdData.getGradeEntities(), stdData.getRankEntities());
        }
        // An unknown style yields Collections.emptyList, which is immutable, so callers must not
        // add to it.
        return Collections.emptyList();
    }

    /**
     * 将动态列中的数据，转为SalaryStdDataEntity的列表
     * @param rows 前台渲染出的动态表单的数据
     * @param gradeEntities 薪档列表
     * @return
     */
    public static List<SalaryStdDataEntity> fetchFormDataForGroupItem(DynamicObjectCollection rows,
                                                                      List<SalaryGradeEntity> gradeEntities) {
        //1. 根据薪档名称找到薪档ID
        Map<String, Long> gradeNameToIdMap = GradeRankHelper.gradeGroupByName(gradeEntities);
        // 2. 获取固定column fieldKey, 获取动态column collection
        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff",
                SalaryStdGridDisplayTypeEnum.GROUPITEMS, "textfield", "grade").generateKey();
        // Only "dgdf" columns carry values. The grade column is read separately as the row's
        // coordinate.
        DataEntityPropertyCollection entityProperties = rows.getDynamicObjectType().getProperties();
        List<IDataEntityProperty> dynamicProperties =
                entityProperties.stream()
                        .filter(property -> SWCStringUtils.startsWithIgnoreCase(property.getName(), "dgdf"))
                        .collect(Collectors.toList());
        // 3. 代表字段都是动态column
        Map<SalaryStdDataEntityKey, SalaryStdDataEntity> currentDataMap = new HashMap<>();
        // Each row's grade name is turned back into an id. A name that is not in gradeEntities
        // gives a null grade id.
        for (DynamicObject row : rows) {
            // 拿出某一行中描述"坐标"的信息, 比如 薪档
            String gradeName = row.getString(gradeFieldKey);
            Long gradeIdentity = gradeNameToIdMap.get(gradeName);
            // 拿出每一单元格中存放的值, 都是动态属性
            for (IDataEntityProperty tempProperty : dynamicProperties) {
                String propertyName = tempProperty.getName();
                BigDecimal dataValue = row.getBigDecimal(propertyName);
                // 解析动态字段fieldkey
                DynamicFieldIdGenerationParamForGroup param =
                        DynamicFieldIdGenerationParamForGroup.parseFrom(propertyName);
                // Entities are keyed by item, grade and rank, so columns that differ only in seq
                // merge into one entity. For example, item 5 and rank 7 with seq 1 and seq 2 give
                // one entity holding both values.
                SalaryStdDataEntityKey tempKey = new SalaryStdDataEntityKey(param.getItemId(),
                        gradeIdentity, param.getRankId());
                SalaryStdDataEntity dataEntity = currentDataMap.get(tempKey);
                if (dataEntity == null) {
                    dataEntity = new SalaryStdDataEntity(param.getItemId(), gradeIdentity, param.getRankId());
                    currentDataMap.put(tempKey, dataEntity);
                }
                // 表格项和数据项都有可能存在多个, 所以用seq作区分, 根据seq将数据放入正确的项中.
                dataEntity.setValueBySeq(dataValue, param.getSeq());
            }
        }
        // The result order follows HashMap iteration and not row or column order.
        return new ArrayList<>(currentDataMap.values());
    }


    /**
     * 将动态列中的数据，转为SalaryStdDataEntity的列表
     * @param rows 前台渲染出的动态表单的数据
     * @param gradeEntities 薪档列表
     * @param rankEntities 职级列表
     * @return
     */
    public static List<SalaryStdDataEntity> fetchFormDataForTabular(DynamicObjectCollection rows,
                                                                    List<SalaryGradeEntity> gradeEntities,
                                                                    List<SalaryRankEntity> rankEntities) {
        //1. 根据薪档名称找到薪档ID
        Map<String, Long> gradeNameToIdMap = GradeRankHelper.gradeGroupByName(gradeEntities);
        Map<String, Long> rankNameToIdMap = GradeRankHelper.rankGroupByName(rankEntities);

        // 设置薪档
        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff",
                SalaryStdGridDisplayTypeEnum.TABULAR, "textfield", "grade").generateKey();
        // 设置职级
        String rankFieldKey = new FixedFieldIdGenerationParam("dgff",
                SalaryStdGridDisplayTypeEnum.TABULAR, "textfield", "rank").generateKey();
        // 2. 获取行 列 集合
        DataEntityPropertyCollection entityProperties = rows.getDynamicObjectType().getProperties();
        List<IDataEntityProperty> dynamicProperties =
                entityProperties.stream()
                        .filter(property -> SWCStringUtils.startsWithIgnoreCase(property.getName(), "dgdf"))
                        .collect(Collectors.toList());
        // 3. 代表字段都是动态column
        Map<SalaryStdDataEntityKey, SalaryStdDataEntity> currentDataMap = new HashMap<>();
        // Unlike the grouped layout, the rank comes from the row's fixed rank column and not from
        // the column name.
        for (DynamicObject row : rows) {
            String gradeName = row.getString(gradeFieldKey);
            Long gradeIdentity = gradeNameToIdMap.get(gradeName);
            String rankName = row.getString(rankFieldKey);
            Long rankIdentity = rankNameToIdMap.get(rankName);
            for (IDataEntityProperty tempProperty : dynamicProperties) {
                String propertyName = tempProperty.getName();
                BigDecimal dataValue = row.getBigDecimal(propertyName);
                // 解析动态字段fieldkey
                DynamicFieldIdGenerationParamForTabular param =
                        DynamicFieldIdGenerationParamForTabular.parseFrom(propertyName);
                // The identity id parsed from the column name takes the item position in the key.
                // Columns sharing it on one row merge by seq into a single entity.
                SalaryStdDataEntityKey tempKey = new SalaryStdDataEntityKey(param.getIdentityId(),
                        gradeIdentity, rankIdentity);
                SalaryStdDataEntity dataEntity = currentDataMap.get(tempKey);
                if (dataEntity == null) {
                    dataEntity = new SalaryStdDataEntity(param.getIdentityId(), gradeIdentity,
                            rankIdentity);
                    currentDataMap.put(tempKey, dataEntity);
                }
                // 同一项可能有多个seq的值, 每个都要放入对应位置
                dataEntity.setValueBySeq(dataValue, param.getSeq());
            }
        }
        // One entity is returned per distinct identity, grade and rank, in no set order.
        return new ArrayList<>(currentDataMap.values());
    }

    //endregion

    /**
     * 修正币别精度值
     * @param row       页面表格的一行数据
     * @param amtPrecision      金额精度值
     */
    public static void fixAmtPrecision(DynamicObject row, int amtPrecision) {
        // Changes the currency object held by the row in place. Rows with no currency are skipped
        // without error.
        DynamicObject currencyObj = row.getDynamicObject("currencyfield");
        if (currencyObj != null) {
            currencyObj.set("amtprecision", amtPrecision);
        }
    }
}
