/*
 * Turns imported spreadsheet rows, each held as JSON, into dynamic objects of a main entity, and
 * resolves base-data references in two passes. In the first pass each row gets a new entity
 * instance, and its text, number, date, boolean, long and entry fields are converted and set. Each
 * base-data field gets its raw lookup text and also adds that text to a nested map keyed by field,
 * base-data entity and import property. One query per field, entity and import property then
 * fetches the matching base data, with status conditions unless the entity is excluded or has a
 * custom filter, and indexes the results by lookup value. In the second pass each base-data field
 * is replaced with its single match, or the row is logged as unmatched, duplicate or unqualified;
 * errors go through the IImportDataLogger at row index plus entry index.
 */
package kd.swc.hcdm.business.imports;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.swc.hcdm.common.entity.adjfile.ImportRowEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 导入数据执行过程
 *
 */
public class ImportDataConvertToDyObjHelper {

    /**
     * Date-only fields are parsed with the first pattern and date-time fields with the second; the
     * date-only pattern also parses the 2999-12-31 cap in fillDateProp.
     */
    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Field key whose single matched record is set without the status and enable check in
     * fillBasedataToEntity.
     */
    private static final String SALARYFILE = "salaryadjfile";
    private static String BASE_DATA_SELECT_PROPS = "id,name,number,status,enable";

    /**
     * Receives every conversion and lookup error this helper reports, together with the platform
     * ImportLogger passed to each call.
     */
    private IImportDataLogger importDataLogger;
    // 基础资料的实体编码，不过滤也不判断状态
    private static Set<String> EXCLUDE_BASEDATA = Sets.newHashSet("hbpm_positionhr", "hbjm_joblevelhr", "hbjm_jobgradehr");

    // 自定义基础资料根据查询条件导入
    private Map<String, QFilter> customBaseDataFilter;

    public ImportDataConvertToDyObjHelper() {
        // The no-argument constructor falls back to DefaultImportDataLogger.
        importDataLogger = new DefaultImportDataLogger();
    }

    public ImportDataConvertToDyObjHelper(IImportDataLogger importDataLogger) {
        this.importDataLogger = importDataLogger;
    }

    public Map<String, QFilter> getCustomBaseDataFilter() {
        return customBaseDataFilter;
    }

    /**
     * Keys are base-data entity ids. For a key present here, its non-null filter is ANDed into
     * that entity's lookup query instead of the default status conditions, and a key mapped to
     * null adds nothing. Set it before assembleImportData, because getBasedataRel reads it during
     * that call.
     */
    public void setCustomBaseDataFilter(Map<String, QFilter> customBaseDataFilter) {
        this.customBaseDataFilter = customBaseDataFilter;
    }

    /**
     * 装配导入的数据
     *
     * @param mainEntityType
     * @param rowInfos
     */
    public void assembleImportData(MainEntityType mainEntityType, List<ImportRowEntity> rowInfos, ImportLogger logger) {
        // 从行数据中解析出基础资料所有字段，并生成日期类型的日期
        // 基础资料字段，基础资料类型，基础资料数据
        Map<String, Map<String, Map<String, List<String>>>> baseDataValMap = new HashMap<>();
        // Pass one has to cover every row before getBasedataRel runs, so that each field's values
        // are queried in one batch. Example: two rows with dept numbers D01 and D02 give
        // {dept:{entity:{number:[D01,D02]}}}, which leads to one query with number in (D01, D02).
        // Keying the results by field keeps fields that share a base-data entity apart.
        for (ImportRowEntity rowInfo : rowInfos) {
            // 填充数字类型，获取基础资料字段需要匹配的数据id，维度数据
            assemblyDynamicObject(mainEntityType, rowInfo, baseDataValMap, logger);
        }
        // 根据提取出的基础资料去查询数据库中的基础资料id
        // 这里创建根据实体字段关联起来的基础资料数据，避免因为实体相同，但是对应的字段属于不同的分录产生错误数据
        Map<String, Map<String, Map<String, Map<String, List<DynamicObject>>>>> filedBasedataValRels =
            getBasedataRel(baseDataValMap);
        // 填充基础资料id和基础资料字段名称到数据包中
        fillBasedata2DynamicObject(mainEntityType, rowInfos, logger, filedBasedataValRels);
    }

    /**
     * 填充基础资料数据
     *
     * @param mainEntityType
     * @param rowInfos
     * @param logger
     * @param filedBasedataValRels
     */
    private void fillBasedata2DynamicObject(MainEntityType mainEntityType, List<ImportRowEntity> rowInfos, ImportLogger logger,
        Map<String, Map<String, Map<String, Map<String, List<DynamicObject>>>>> filedBasedataValRels) {
        // The main entity name is the key that assemblyDynamicObject stored each row's object
        // under, so the object built in pass one is read back here.
        String entityId = mainEntityType.getName();
        for (ImportRowEntity rowInfo : rowInfos) {
            int rowIndex = rowInfo.getRowIndex();
            JSONObject importJsonData = rowInfo.getData();
            DynamicObject entityDyObj = rowInfo.getEntityDyobj(entityId);
            // The object is filled in place; the put below stores that same object back under the
            // same key.
            prepareFillBasedata(importJsonData, entityDyObj, rowIndex, logger, filedBasedataValRels);
            rowInfo.putEntityDyobj(entityId, entityDyObj);
        }
    }

    /**
     * 填充基础资料
     *
     * @param entityJson 实体json数据
     * @param entityDyObj 实体data数据
     * @param rowIndex 行索引
     * @param logger 异常日志
     * @param filedBasedataValRels 基础资料数据
     */
    private void prepareFillBasedata(JSONObject entityJson, DynamicObject entityDyObj, int rowIndex, ImportLogger logger,
        Map<String, Map<String, Map<String, Map<String, List<DynamicObject>>>>> filedBasedataValRels) {

        // Only JSON keys that name a property are handled. A key with no property gives null and
        // falls through both branches below.
        DynamicObjectType dyObjType = entityDyObj.getDynamicObjectType();
        for (String fieldKey : entityJson.keySet()) {
            DynamicProperty prop = dyObjType.getProperty(fieldKey);
            // 基础资料类型
            if (prop instanceof BasedataProp) {
                // Top-level fields pass entry index 0, so their errors are logged at the row index
                // itself.
                fillBasedataToEntity(fieldKey, entityJson, entityDyObj, rowIndex, logger, filedBasedataValRels, (BasedataProp)prop, 0);
            }
            // 分录类型，特殊处理，需要在分录中填充基础资料
            else if ((Object)prop instanceof EntryProp) {
                // Element i of this array is matched to entry objects by value in
                // fillBasedataToEntryEntity, and i is passed on so errors are logged at rowIndex +
                // i.
                JSONArray entryJsonArr = entityJson.getJSONArray(fieldKey);
                DynamicObjectCollection entryEntityColl = entityDyObj.getDynamicObjectCollection(fieldKey);
                int size = entryJsonArr.size();
                for (int i = 0; i < size; i++) {
                    JSONObject entryEntityJson = entryJsonArr.getJSONObject(i);
                    // Every key of the entry element is tried; keys that are not base-data
                    // properties are skipped in the callee.
                    for (String entryFieldKey : entryEntityJson.keySet()) {
                        // 在分录中添加基础资料信息，需要找到对应属性才行
                        fillBasedataToEntryEntity(entryFieldKey, entryEntityColl, entryEntityJson, filedBasedataValRels, rowIndex, logger, i);
                    }
                }
            }
        }
    }

    /**
     * 填充基础资料到实体中
     *
     * @param fieldKey 字段名（字段）
     * @param entityJson 实体json数据
     * @param entityDyObj 实体data数据
     * @param rowIndex 行索引
     * @param logger 异常日志
     * @param filedBasedataValRels 基础资料数据
     * @param basedataDP 基础资料属性
     * @param index 分录索引
     */
    private void fillBasedataToEntity(String fieldKey, JSONObject entityJson, DynamicObject entityDyObj, int rowIndex,
        ImportLogger logger, Map<String, Map<String, Map<String, Map<String, List<DynamicObject>>>>> filedBasedataValRels,
        BasedataProp basedataDP, int index) {
        // 获取基础资料类型，基础资料字段，基础资料数据等信息
        JSONObject basedataJson = entityJson.getJSONObject(fieldKey);
        // With no JSON object for the field there is nothing to resolve, and the object keeps what
        // pass one set.
        if (basedataJson == null) {
            return;
        }
        // importprop names the property the row supplied, such as number or name, and the lookup
        // text sits under that same key. Example: {"importprop":"number","number":"D01"} is looked
        // up by number D01.
        String importPropKey = basedataJson.getString("importprop");
        BasedataProp basedataProp = basedataDP;
        String basedataEntityId = basedataProp.getBaseEntityId();

        Map<String, Map<String, Map<String, List<DynamicObject>>>> basedataValRels =
            filedBasedataValRels.get(fieldKey);
        Map<String, Map<String, List<DynamicObject>>> importPropVals =
            basedataValRels.get(basedataEntityId);

        // 要匹配的基础资料字段对应的基础资料信息不能为null
        if (null != importPropVals) {
            Map<String, List<DynamicObject>> basedataValsMap =
                importPropVals.get(importPropKey);
            // 基础资料字段只查询对应 importPropKey 的数据
            if (null != basedataValsMap) {
                // The raw row text selects the records whose import property equals it; a missing
                // list means the query returned nothing for that text.
                List<DynamicObject> basedataDyobjs =
                    basedataValsMap.get(basedataJson.getString(importPropKey));
                // 非法的基础资料数据，无匹配的基础资料
                if (null == basedataDyobjs) {
                    importDataLogger.logger(entityDyObj, rowIndex + index, getBasedNoMatchMsg(basedataDP, importPropKey), logger);
                    entityDyObj.set(fieldKey, null);
                }
                // 根据基础资料字段查询到的基础资料数据大于一条
                else if (basedataDyobjs.size() != 1) {
                    importDataLogger.logger(entityDyObj, rowIndex + index, getDuplicateDataErrorMsg(basedataDP, importPropKey, basedataDyobjs),
                        logger);
                    entityDyObj.set(fieldKey, null);
                }
                // 其他数据，即只有一条基础资料数据
                else {
                    DynamicObject basedata = basedataDyobjs.get(0);
                    // The salary-file field takes the match as it is; every other field must pass
                    // isUseStatusQualified.
                    if (!SALARYFILE.equals(fieldKey)) {
                        // 所有基础资料都需要判断停用状态和可用状态，如果状态不满足条件，则不导入并提示异常
                        if (!isUseStatusQualified(basedata)) {
                            // On this branch the field is not reset, so it still holds the raw
                            // lookup text that pass one set.
                            importDataLogger.logger(entityDyObj, rowIndex + index,
                                getBasedataStatusUnqualifiedMsg(basedataDP, importPropKey, entityDyObj, fieldKey), logger);
                        }else {
                            entityDyObj.set(fieldKey, basedata);
                        }
                    } else {
                        entityDyObj.set(fieldKey, basedata);
                    }
                }
            }
            // 非法的基础资料数据，无此基础资料字段数据
            else {
                // The query ran for this entity but not for this import property, so no value can
                // match.
                importDataLogger.logger(entityDyObj, rowIndex + index, getBasedNoMatchMsg(basedataDP, importPropKey), logger);
                entityDyObj.set(fieldKey, null);
            }

        }
        // 非法的基础资料数据，无此基础资料字段数据
        else if (basedataProp.isMustInput()) {
            // With no lookup results for this base-data entity, only a mandatory field is logged
            // and cleared; an optional one keeps its pass-one value.
            importDataLogger.logger(entityDyObj, rowIndex + index, getBasedNoMatchMsg(basedataDP, importPropKey), logger);
            entityDyObj.set(fieldKey, null);
        }
    }

    /**
     * 填充基础资料到分录中
     *
     * @param entryFieldKey 字段名（分录字段）
     * @param entryEntityColl 实体分录集合
     * @param entryEntityJson 实体分录json数据
     * @param filedBasedataValRels 基础资料数据
     * @param rowIndex 行索引
     * @param logger 异常日志
     * @param index 分录索引
     */
    private void fillBasedataToEntryEntity(String entryFieldKey, DynamicObjectCollection entryEntityColl, JSONObject entryEntityJson,
        Map<String, Map<String, Map<String, Map<String, List<DynamicObject>>>>> filedBasedataValRels, int rowIndex, ImportLogger logger,
        int index) {

        // Entry objects are matched by value, not by position: the first one whose stored raw text
        // equals this element's lookup text is resolved, and then the scan stops.
        for (DynamicObject entryDyObj : entryEntityColl) {
            DynamicObjectType dyObjType = entryDyObj.getDynamicObjectType();
            DynamicProperty basedataDP = dyObjType.getProperty(entryFieldKey);
            // 只找到分录的基础资料字段，其他字段不处理
            if (!(basedataDP instanceof BasedataProp)) {
                // Entry properties that are not base data need no resolution.
                continue;
            }
            JSONObject basedataJson = entryEntityJson.getJSONObject(entryFieldKey);
            // Reads the raw lookup text that fillBasedataProp set in pass one, before any record
            // has replaced it.
            String entryBasedataVal = entryDyObj.getString(entryFieldKey);

            if (basedataJson == null) {
                continue;
            }
            String importPropVal = basedataJson.getString("importprop");
            String basedataVal = basedataJson.getString(importPropVal);
            if (basedataVal.equals(entryBasedataVal)) {
                // The entry object replaces the main object here, so errors and the resolved value
                // go to that entry row.
                fillBasedataToEntity(entryFieldKey, entryEntityJson, entryDyObj, rowIndex, logger, filedBasedataValRels,
                    (BasedataProp)basedataDP, index);
                break;
            }
        }
    }

    /**
     * 获取实体的基础资料基础信息添加到baseDataValMap中
     *
     * @param mainEntityType
     * @param rowInfo
     * @param baseDataValMap
     * @param logger
     */
    private void assemblyDynamicObject(MainEntityType mainEntityType, ImportRowEntity rowInfo,
        Map<String, Map<String, Map<String, List<String>>>> baseDataValMap, ImportLogger logger) {
        // 默认只有一层数据
        DynamicObject dynamicObj = (DynamicObject)mainEntityType.createInstance();

        JSONObject importJsonData = rowInfo.getData();
        int rowIndex = rowInfo.getRowIndex();

        // Every main-entity property is visited with entry index 0, including entry properties,
        // whose rows fillEntryProp builds by recursion.
        DataEntityPropertyCollection allProps = mainEntityType.getProperties();
        for (IDataEntityProperty dp : allProps) {
            fillVal2DynamicObj(importJsonData, rowIndex, dynamicObj, dp, baseDataValMap, logger, 0);
        }
        // 生成 id 字段
        Long pkId = ORM.create().genLongId(mainEntityType);
        dynamicObj.set("id", pkId);
        // Stored under the main entity name, the key fillBasedata2DynamicObject uses to read it
        // back.
        rowInfo.putEntityDyobj(mainEntityType.getName(), dynamicObj);
    }

    /**
     * 根据baseDataValMap的基础数据信息批量查询出所有结果并放入map中
     *
     * @param baseDataValMap 外层key为基础数据的字段名（字段），内层为（Map<实体名,Map<importprop,basedataValList>>）
     * @return 根据实体字段和实体名维度划分出对应的基础数据记录 {字段名 ：{ 实体名：{importprop：{importprop:basedataval,DynamicObject[]}}}}
     */
    private Map<String, Map<String, Map<String, Map<String, List<DynamicObject>>>>> getBasedataRel(
        Map<String, Map<String, Map<String, List<String>>>> baseDataValMap) {

        // The result keeps the input's nesting, but each list of values becomes a map from lookup
        // value to the records found.
        Map<String, Map<String, Map<String, Map<String, List<DynamicObject>>>>> filedBasedataValRels =
            Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<String, Map<String, Map<String, List<String>>>> filedBasedataEntityMap : baseDataValMap.entrySet()) {
            String fieldKey = filedBasedataEntityMap.getKey();
            Map<String, Map<String, List<String>>> basedataEntityMap = filedBasedataEntityMap.getValue();
            Map<String, Map<String, Map<String, List<DynamicObject>>>> basedataValRels =
                Maps.newHashMapWithExpectedSize(16);
            for (Map.Entry<String, Map<String, List<String>>> basedataEntityMapEntry : basedataEntityMap.entrySet()) {
                String basedataEntityId = basedataEntityMapEntry.getKey();
                Map<String, List<String>> importPropValMap = basedataEntityMapEntry.getValue();
                // An entity with a null value map is skipped, so it is missing from the result and
                // fillBasedataToEntity treats it as having no lookup results.
                if (null != importPropValMap) {
                    Map<String, Map<String, List<DynamicObject>>> importPropVals =
                        Maps.newHashMapWithExpectedSize(16);
                    for (Map.Entry<String, List<String>> importPropKeyMap : importPropValMap.entrySet()) {
                        String importPropKey = importPropKeyMap.getKey();
                        List<String> basedataValList = importPropKeyMap.getValue();
                        // One query runs per field, entity and import property; repeated values in
                        // the list only repeat an entry of the in condition.
                        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(basedataEntityId);
                        QFilter qFilter = new QFilter(importPropKey, "in", basedataValList);

                        // Ids arrive as text, so for the id property the values are parsed to Long
                        // before filtering; a value that is not a number after trimming is left out
                        // of the filter, so its row finds no match.
                        if (SWCStringUtils.equals("id", importPropKey)
                            && !CollectionUtils.isEmpty(basedataValList)) {
                            // Null entries are removed before parsing because parseLongOrNull
                            // trims its input.
                            List<Long> longList = basedataValList.stream().filter(Objects::nonNull)
                                .map(ImportDataConvertToDyObjHelper::parseLongOrNull).filter(Objects::nonNull)
                                .collect(Collectors.toList());
                            qFilter = new QFilter(importPropKey, "in", longList);

                        }

                        // 排除岗位、官级、官等基础资料停用状态
                        qFilterByBasedataEntity(basedataEntityId, qFilter);
                        // 封装查询参数
                        DynamicObject[] basedataDyObjs = serviceHelper.query(
                            SWCHisBaseDataHelper.getSelectProperties(basedataEntityId), new QFilter[] {qFilter});

                        // Results are indexed by the import property's value as a string, which is
                        // the form in which each row's raw text looks them up.
                        Map<String, List<DynamicObject>> basedataRelMap =
                            new HashMap<>();
                        for (DynamicObject dyObj : basedataDyObjs) {
                            fillBaseDataRel(basedataRelMap, dyObj, importPropKey);
                        }
                        // importPropVals is shared by all import properties of one entity, so the
                        // put on the next line stores the same map again each time.
                        importPropVals.put(importPropKey, basedataRelMap);
                        basedataValRels.put(basedataEntityId, importPropVals);
                    }
                }
            }
            filedBasedataValRels.put(fieldKey, basedataValRels);
        }
        // Fields absent from baseDataValMap are absent here too.
        return filedBasedataValRels;
    }

    private static Long parseLongOrNull(String str) {
        try {
            // Trimming lets " 42 " parse as 42; text that is not numeric or is out of long range
            // returns null instead of throwing.
            return Long.parseLong(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 排除基础资料停用状态
     *
     * @param basedataEntityId 实体id
     * @param qFilter 过滤条件
     */
    private void qFilterByBasedataEntity(String basedataEntityId, QFilter qFilter) {
        // Excluded entities get neither the custom filter nor the default status conditions.
        if (EXCLUDE_BASEDATA.contains(basedataEntityId)) {
            return;
        }

        // 判断是否存在自定义实体过滤条件
        Map<String, QFilter> customBaseDataFilter = getCustomBaseDataFilter();
        // A custom entry for the entity stands in for all default conditions, even when it maps to
        // null.
        if (customBaseDataFilter != null && customBaseDataFilter.containsKey(basedataEntityId)) {
            // 获取不到实体，执行默认动作；获取到实体，使用自定义实体过滤条件
            QFilter customFilter = customBaseDataFilter.get(basedataEntityId);
            // 将自定义的实体字段过滤条件的字段加入查询参数
            if (customFilter != null) {
                qFilter.and(customBaseDataFilter.get(basedataEntityId));
            }
        }
        // 默认情况
        else {
            // Metadata is read on every query, and each default condition is added only if the
            // entity has that property, so an entity with none of the three is filtered only by
            // the lookup values.
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(basedataEntityId);
            DataEntityPropertyCollection properties = entityType.getProperties();
            // 当前版本条件
            if (properties.containsKey("iscurrentversion")) {
                qFilter.and("iscurrentversion", "=", '1');
            }

            // 数据状态为已审核（status=C）
            if (properties.containsKey("status")) {
                // Only records in status C pass, the same rule that isUseStatusQualified applies
                // to matched records.
                qFilter.and("status", "=", "C");
            }

            // 仅限制可用记录 enable=1
            if (properties.containsKey("enable")) {
                qFilter.and("enable", "=", "1");
            }
        }
    }

    /**
     * 填充基础资料数据
     *
     * @param basedataRelMap 基础资料数据，map<importprop,List(DynamicObject)>
     * @param dyObj 查询到的基础数据的data
     * @param importPropKey 基础资料导入属性（number,name,id）
     */
    private void fillBaseDataRel(Map<String, List<DynamicObject>> basedataRelMap, DynamicObject dyObj,
        String importPropKey) {
        // 一个编码可能对应多个基础资料，所以这里做适应，不影响一个编码对应一个基础资料的时候的查询效率
        List<DynamicObject> exsitDyObjList =
            basedataRelMap.get(dyObj.getString(importPropKey));
        // Records that share a value are grouped. Example: two records with number D01 give a list
        // of two, which fillBasedataToEntity reports as not unique.
        if (null == exsitDyObjList) {
            exsitDyObjList = new ArrayList<>();
            exsitDyObjList.add(dyObj);
        } else {
            exsitDyObjList.add(dyObj);
        }
        // For an existing list the put only writes the same list back.
        basedataRelMap.put(dyObj.getString(importPropKey), exsitDyObjList);
    }

    /**
     * 根据classType填充val到dynamicObject中<BR/>
     * 通用的数据类型处理: 文本, 数字, 日期, 多语言文本, bool, 创建日期, 修改日期, 修改人, 创建人, 固定值<BR/>
     *
     * @param importJsonData 导入数据 json
     * @param rowIndex 行号
     * @param dynamicObj 装载导入数据的实体对象
     * @param dp 实体字段对象
     * @param baseDataValMap 基础资料数据
     * @param logger 异常日志
     */
    public void fillVal2DynamicObj(JSONObject importJsonData, int rowIndex, DynamicObject dynamicObj, IDataEntityProperty dp,
        Map<String, Map<String, Map<String, List<String>>>> baseDataValMap, ImportLogger logger, int index) {
        // 获取表头名
        String fieldKey = dp.getName();

        // 获取表格导入数据
        String fieldVal = importJsonData.getString(fieldKey);

        // 表格数据非空，针对各个类型的字段数据进行转换
        if (SWCStringUtils.isNotEmpty(fieldVal)) {
            // 基础资料类型
            if (dp instanceof BasedataProp) {
                // Only the lookup text is recorded here; the actual record is attached in pass
                // two.
                fillBasedataProp(fieldKey, importJsonData, dynamicObj, dp, baseDataValMap);
            } else if (dp instanceof LargeTextProp || dp instanceof VarcharProp || dp instanceof MuliLangTextProp
                || dp instanceof TextProp || dp instanceof ComboProp) {
                if (dp instanceof MuliLangTextProp) {
                    // A multilingual cell arrives as a JSON object from language code to text and
                    // is turned into a LocaleString.
                    Map<String, String> muliLangTextMap = JSONObject
                        .parseObject(importJsonData.getJSONObject(fieldKey).toJSONString(),
                            new TypeReference<Map<String, String>>() {
                            });
                    dynamicObj.set(fieldKey, LocaleString.fromMap(muliLangTextMap));
                } else {
                    // Text and combo values are stored as given; length and option values are not
                    // checked here.
                    dynamicObj.set(fieldKey, fieldVal);
                }
            }
            // 数字类型
            else if (dp instanceof DecimalProp) {
                // A value that is out of range or not a number is logged, and the field is left
                // unset.
                fillDecimalProp(fieldKey, fieldVal, dynamicObj, rowIndex, logger, dp, index);
            }
            // 日期类型
            else if (dp instanceof DateProp) {
                // Only date-only values are checked against the 2999-12-31 cap.
                fillDateProp(fieldKey, fieldVal, dynamicObj, rowIndex, logger, YYYY_MM_DD, dp, index);
            } else if (dp instanceof DateTimeProp) {
                fillDateProp(fieldKey, fieldVal, dynamicObj, rowIndex, logger, YYYY_MM_DD_HH_MM_SS, dp, index);
            }
            // bool 类型
            else if (dp instanceof BooleanProp) {
                // Only the exact text "true" gives true; "TRUE", "1" and any other text give
                // false.
                if (SWCStringUtils.equals(fieldVal, "true")) {
                    dynamicObj.set(fieldKey, Boolean.TRUE);
                } else {
                    dynamicObj.set(fieldKey, Boolean.FALSE);
                }
            } else if (dp instanceof EntryProp) {
                // The cell holds entry rows as JSON array text, and each element is converted with
                // its own entry index.
                fillEntryProp(fieldVal, rowIndex, dynamicObj, fieldKey, baseDataValMap, logger);
            } else if (dp instanceof LongProp) {
                // A non-numeric value is logged for this row, as with decimal and date fields.
                try {
                    // Long.valueOf does not trim, so " 5" fails here, is logged, and leaves the
                    // field unset.
                    dynamicObj.set(fieldKey, Long.valueOf(fieldVal));
                } catch (NumberFormatException e) {
                    importDataLogger.logger(dynamicObj, rowIndex + index, MessageFormat
                        .format(this.noMatchMsg, dp.getDisplayName().getLocaleValue()), logger);
                }
            }
        }
        // 表格数据为空，针对一小部分字段进行处理
        else if (dp instanceof CreateDateProp || dp instanceof ModifyDateProp) {
            // When the cell is empty, creation and modification dates get the current time and
            // creator and modifier get the current user, whatever the row contains.
            dynamicObj.set(fieldKey, new Date());
        } else if (dp instanceof CreaterProp || dp instanceof ModifierProp) {
            dynamicObj.set(fieldKey, RequestContext.get().getUserId());
        }
        else if (dp instanceof FieldProp) {
            // 填充默认值
            dynamicObj.set(fieldKey, ((FieldProp)dp).getDefValue());
        }
    }

    /**
     * 填充基础资料类型的字段
     *
     * @param fieldKey 字段名（字段）
     * @param importJsonData 导入的json数据
     * @param dynamicObj 填充到的dynamicObj
     * @param dp 实体属性
     * @param baseDataValMap 基础资料数据
     */
    private void fillBasedataProp(String fieldKey, JSONObject importJsonData, DynamicObject dynamicObj, IDataEntityProperty dp,
        Map<String, Map<String, Map<String, List<String>>>> baseDataValMap) {
        JSONObject basedataJson = importJsonData.getJSONObject(fieldKey);
        String importProp = basedataJson.getString("importprop");
        // The lookup text is read from the key named by importprop, as fillBasedataToEntity reads
        // it in pass two.
        String basedataVal = basedataJson.getString(importProp);
        Map<String, Map<String, List<String>>> basedataEntityIdMap =
            baseDataValMap.computeIfAbsent(fieldKey, k -> new HashMap<>());
        String basedataEntityId = ((BasedataProp)dp).getBaseEntityId();
        Map<String, List<String>> importPropValMap = basedataEntityIdMap.computeIfAbsent(basedataEntityId,
            k -> new HashMap<>());
        List<String> basedataValList =
            importPropValMap.computeIfAbsent(importProp, k -> new ArrayList<>());
        // Duplicates are kept, and each is a value for the later in query.
        basedataValList.add(basedataVal);
        // The raw text is set now so that fillBasedataToEntryEntity can compare entry rows by
        // value before the record replaces it.
        dynamicObj.set(fieldKey, basedataVal);
    }

    /**
     * 填充分录数据
     *
     * @param fieldVal 字段数据
     * @param rowIndex 行号
     * @param dynamicObj 填充到的dataobject
     * @param fieldKey 字段key
     * @param baseDataValMap 基础资料
     * @param logger 异常日志
     */
    private void fillEntryProp(String fieldVal, int rowIndex, DynamicObject dynamicObj, String fieldKey,
        Map<String, Map<String, Map<String, List<String>>>> baseDataValMap, ImportLogger logger) {
        // JSON array text, one element per entry row.
        JSONArray entryJsonArr = JSONArray.parseArray(fieldVal);
        DynamicObjectCollection entryEntityColl = dynamicObj.getDynamicObjectCollection(fieldKey);
        DynamicObjectType entryType = null;
        DynamicObject entryDyObj = null;
        int size = entryJsonArr.size();
        for (int i = 0; i < size; i++) {
            JSONObject entryJson = entryJsonArr.getJSONObject(i);
            entryType = entryEntityColl.getDynamicObjectType();
            // A new entry object is made for each element and added to the entry collection at the
            // end of the loop.
            entryDyObj = new DynamicObject(entryType);
            for (IDataEntityProperty idp : entryType.getProperties()) {
                // Entry ids are not imported, so an id given in the JSON is ignored.
                if ("id".equals(idp.getName())) {
                    continue;
                }
                // The element position becomes the entry index. Example: a bad date in the third
                // element of row 5 is logged at 5 + 2 = 7.
                fillVal2DynamicObj(entryJson, rowIndex, entryDyObj, idp, baseDataValMap, logger, i);
            }
            // seq is 1-based and follows array order.
            entryDyObj.set("seq", i + 1);
            entryEntityColl.add(entryDyObj);
        }
    }

    /**
     * 填充数字
     *
     * @param fieldKey 字段key
     * @param fieldVal 字段value
     * @param dynamicObj 填充到的dataobject
     * @param rowIndex 行号
     * @param logger 异常日志
     * @param dp 实体属性
     * @param index 分录行号
     */
    private void fillDecimalProp(String fieldKey, String fieldVal, DynamicObject dynamicObj, int rowIndex, ImportLogger logger,
        IDataEntityProperty dp, int index) {
        try {
            BigDecimal bigDecimal = new BigDecimal(fieldVal);
            int precision = bigDecimal.precision();
            int scale = bigDecimal.scale();
            // Limits total digits by scale. Example: 123456789012345 (scale 0, precision 15) and
            // 12345678901234.5 (scale 1, precision 15) are rejected, while 1234567890123.45 (scale
            // 2, precision 15) is accepted; values with scale 3 or more are not limited here.
            if ((scale == 0 && precision >= 15) || (scale == 1 && precision > 14)
                || (scale == 2 && precision > 15)) {
                String msg = ResManager.loadKDString("{0}不存在或者不符合字段筛选条件，请调整。",
                    "SalaryFileImportDataConvert2DyObj_6", "swc-hsas-formplugin");
                importDataLogger.logger(dynamicObj, rowIndex + index, MessageFormat
                    .format(msg, dp.getDisplayName().getLocaleValue()), logger);
            } else {
                // A second BigDecimal is built from the same text, so its value equals the one
                // checked.
                dynamicObj.set(fieldKey, new BigDecimal(fieldVal));
            }

        } catch (NumberFormatException e) {
            String msg = ResManager.loadKDString("数据格式错误：{0}", "SalaryFileImportDataConvert2DyObj_6",
                "swc-hsas-formplugin");
            // Text that BigDecimal cannot parse is logged with the field's display name, and the
            // field is left unset.
            importDataLogger.logger(dynamicObj, rowIndex + index, MessageFormat
                .format(msg, dp.getDisplayName().getLocaleValue()), logger);
        }
    }

    /**
     * 填充日期类型数据
     *
     * @param fieldKey 字段key
     * @param fieldVal 字段value
     * @param dynamicObj 填充到的dataobject
     * @param rowIndex 行号
     * @param logger 异常日志
     * @param fmt 日期格式
     * @param dp 实体属性
     * @param index 分录行号
     */
    private void fillDateProp(String fieldKey, String fieldVal, DynamicObject dynamicObj, int rowIndex, ImportLogger logger,
        String fmt, IDataEntityProperty dp, int index) {
        try {
            Date date = SWCDateTimeUtils.parseDate(fieldVal, fmt);
            // The cap is parsed again on every call.
            Date defaultMaxDate = SWCDateTimeUtils.parseDate("2999-12-31", YYYY_MM_DD);
            // The cap string is parsed with the date-only format, and only date-only values are
            // compared against it.
            if (YYYY_MM_DD.equals(fmt) && SWCDateTimeUtils.dayAfter(date, defaultMaxDate)) {
                // Example: 3000-01-01 is past the cap, so it is logged and not set.
                importDataLogger.logger(dynamicObj, rowIndex + index, MessageFormat
                    .format(this.noMatchMsg, dp.getDisplayName().getLocaleValue()), logger);
            } else {
                dynamicObj.set(fieldKey, date);
            }

        } catch (Exception e) {
            // Any parse failure is reported as a no-match for the field, and the field is left
            // unset.
            importDataLogger.logger(dynamicObj, rowIndex + index, MessageFormat
                .format(this.noMatchMsg, dp.getDisplayName().getLocaleValue()), logger);
        }
    }

    /**
     * ：{0}不存在或者不符合字段筛选条件，请调整。
     */
    private String noMatchMsg = ResManager.loadKDString("{0}不存在或者不符合字段筛选条件，请调整。",
        "ImportDataConvertToDyObjHelper_8", "swc-hcdm-business");

    /**
     * The display name gets the suffix for the import property. Example: a field imported by
     * number shows its name followed by ".编码" in the message.
     */
    public static String getBasedNoMatchMsg(DynamicProperty dp, String importProp) {
        return MessageFormat.format(ResManager.loadKDString("{0}不存在或者不符合字段筛选条件，请调整。",
            "ImportDataConvertToDyObjHelper_8", "swc-hcdm-business"), dp.getDisplayName().getLocaleValue()
            + getImportPropDisName(importProp));
    }

    public static String getBasedataStatusUnqualifiedMsg(DynamicProperty dp, String importProp, DynamicObject dyobj,
        String fieldId) {
        // Gives the same text as getBasedNoMatchMsg, so a record that fails the status check looks
        // like a no-match to the user.
        return MessageFormat.format(ResManager.loadKDString("{0}不存在或者不符合字段筛选条件，请调整。",
            "ImportDataConvertToDyObjHelper_8", "swc-hcdm-business"), dp.getDisplayName().getLocaleValue()
            + getImportPropDisName(importProp));
    }

    public static String getDuplicateDataErrorMsg(DynamicProperty dp, String importProp,
        List<DynamicObject> basedataDyObjs) {
        // Quotes the first duplicate's value; all the duplicates share it because they were
        // grouped by that value.
        return MessageFormat.format(ResManager.loadKDString("{0}的值在系统中不唯一：{1}",
            "ImportDataConvertToDyObjHelper_5", "swc-hcdm-business"), dp.getDisplayName(),
            basedataDyObjs.get(0).getString(importProp));
    }

    public static String getImportPropDisName(String importProp) {
        // Only number and name have a suffix; id or any other property gives an empty one.
        if (SWCStringUtils.equals(importProp, "number")) {
            return ResManager.loadKDString(".编码", "ImportDataConvertToDyObjHelper_6",
                "swc-hcdm-business");
        } else if (SWCStringUtils.equals(importProp, "name")) {
            return ResManager.loadKDString(".名称", "ImportDataConvertToDyObjHelper_7",
                "swc-hcdm-business");
        } else {
            return "";
        }
    }

    public static boolean isUseStatusQualified(DynamicObject basedata) {
        boolean isQualified = true;
        String basedataEntityId = basedata.getDataEntityType().getName();
        // Excluded entities always qualify, which matches qFilterByBasedataEntity adding no
        // conditions for them.
        if (ImportDataConvertToDyObjHelper.EXCLUDE_BASEDATA.contains(basedataEntityId)) {
            return isQualified;
        }
        // 判断停用状态
        IDataEntityType entityType = basedata.getDataEntityType();
        DataEntityPropertyCollection properties = entityType.getProperties();
        // Every property is checked: status must be C if the entity has it, and enable must be 1
        // if it has it. An entity with neither always qualifies.
        for (IDataEntityProperty property : properties) {
            String name = property.getName();
            if (name.equals("status")) {
                if (!SWCStringUtils.equals(basedata.getString("status"), "C")) {
                    isQualified = false;
                }
            } else if (name.equals("enable")) {
                if (!SWCStringUtils.equals(basedata.getString("enable"), "1")) {
                    isQualified = false;
                }
            }
        }
        return isQualified;
    }
}
