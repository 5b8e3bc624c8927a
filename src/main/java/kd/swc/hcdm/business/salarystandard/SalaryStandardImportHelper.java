/*
 * Static helpers that support importing and exporting salary standard grids and base-data download
 * sheets. The export path reads an entry's runtime columns, turns them into column containers,
 * marks required fields with an asterisk, and fills a header array. It then returns one field-id
 * row followed by the header rows. The import path compares header and grade maps read from a
 * sheet against those built from the form, position by position. Other helpers build the template
 * name, query base data by its display property and wrap the ids found as contrast data entities.
 * They also build the property, alias and sheet-name maps used for base-data sheets.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.sdk.swc.hcdm.common.stdtab.CalculationMethodEnum;
import kd.sdk.swc.hcdm.common.stdtab.ContrastDataEntity;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropLabelEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardBaseEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdGridDisplayTypeEnum;
import kd.swc.hcdm.business.SalaryStandardCreatePkService;
import kd.swc.hcdm.business.salarystandard.validator.StdDesignerCompleteValidator;
import kd.swc.hcdm.business.salarystandard.validator.StdDesignerMustInputValidator;
import kd.swc.hcdm.business.validator.bean.ValidateContext;
import kd.swc.hcdm.business.validator.bean.ValidatorTree;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hcdm.common.entity.salarystandard.FixedFieldIdGenerationParam;
import kd.swc.hcdm.common.enums.SalaryStdGridFieldSeqEnum;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.common.util.ReflectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

public class SalaryStandardImportHelper {

    /**
     * Keys of the maps built by both getPropertiesMap overloads: PROPERTY holds the field list,
     * ALIAS the column captions in the same order, SHEET_NAME the sheet title.
     */
    public static final String PROPERTY = "property";
    public static final String ALIAS = "alias";
    public static final String SHEET_NAME = "sheetName";
    /**
     * Query field names that getPropertiesMap recognises in order to give job level and job grade
     * scheme columns their own captions.
     */
    public static final String JOB_LEVEL_SCM_NUMBER = "joblevelscm.number";
    public static final String JOB_LEVEL_SCM_NAME = "joblevelscm.name";
    public static final String JOB_GRADE_SCM_NUMBER = "jobgradescm.number";
    public static final String JOB_GRADE_SCM_NAME = "jobgradescm.name";

    /**
     * Both validators report FatalError. The complete-check node is added as a child of the
     * must-input node, not of the root, so the tree has two levels.
     */
    public static ValidatorTree getMustInputValidatorTreeForDesign(ValidateContext<SalaryStandardEntryData> validateContext) {
        ValidatorTree tree = new ValidatorTree();
        ValidatorTree.ValidatorNode<SalaryStandardEntryData> mustInputNode = new ValidatorTree.ValidatorNode<>(new StdDesignerMustInputValidator(validateContext, ErrorLevel.FatalError));
        ValidatorTree.ValidatorNode<SalaryStandardEntryData> completeNode = new ValidatorTree.ValidatorNode<>(new StdDesignerCompleteValidator(validateContext, ErrorLevel.FatalError));
        tree.addNode(tree.getRoot(), mustInputNode);
        tree.addNode(mustInputNode, completeNode);
        return tree;
    }

    /**
     * Positions follow the iteration order of the caption map's key set, so the map passed in
     * decides column order; keys a then b give {0:a, 1:b}.
     */
    public static Map<Integer, String> getEntryFiledId(Map<String, KeyValue> captions) {
        Map<Integer, String> result = new HashMap<Integer, String>(16);
        int index = 0;
        for (String key : captions.keySet()) {
            result.put(index, key);
            index++;
        }
        return result;
    }

    /**
     * Each array row becomes a map from column index to text, and null cells are left out; the row
     * {"A", null, "C"} gives {0:"A", 2:"C"}, so blank header cells do not count toward map size.
     */
    public static List<Map<Integer, String>> getEntryHeadStructs(String[][] strArray) {
        List<Map<Integer, String>> resultList = new ArrayList<>(strArray.length);
        for (int i = 0; i < strArray.length; i++) {
            Map<Integer, String> map = new HashMap<Integer, String>(strArray[i].length);
            for (int j = 0; j < strArray[i].length; j++) {
                if (null != strArray[i][j]) {
                    map.put(j, strArray[i][j]);
                }
            }
            resultList.add(map);
        }
        return resultList;
    }

    //职级行那列数据
    public static Map<Integer, String> getGradeDataFromEntry(DynamicObjectCollection entryEntity, int height) {
        // Entry row i is stored under i + height, the sheet row below the header, so the keys line
        // up with getGradeDataFromExcel for the same head height.
        Map<Integer, String> result = new HashMap<Integer, String>(entryEntity.size());
        // Key of the fixed grade text column of a group-items grid; each entry row's grade name is
        // read from it.
        String gradeFieldKey = new FixedFieldIdGenerationParam("dgff", SalaryStdGridDisplayTypeEnum.GROUPITEMS, "textfield", "grade").generateKey();
        for (int i = 0; i < entryEntity.size(); i++) {
            String gradeName = entryEntity.get(i).getString(gradeFieldKey);
            //计算表头排
            result.put(i + height, gradeName);
        }
        return result;
    }

    /**
     * Reads column 0 of each data row. With headHeight 3 and a first row {0:"G1"}, the result is
     * {3:"G1"}; a row without column 0 puts null under its key.
     */
    public static Map<Integer, String> getGradeDataFromExcel(List<Map<Integer, String>> rowDatas, int headHeight) {
        int colIndex = 0;
        Map<Integer, String> result = new HashMap<Integer, String>(rowDatas.size());
        for (int i = 0; i < rowDatas.size(); i++) {
            result.put(i + headHeight, rowDatas.get(i).get(colIndex));
        }
        return result;
    }


    /**
     * 检查是否相同集合
     *
     * @return true：相等，false：不相等
     */
    public static boolean isEqualCollection(List<Map<Integer, String>> beCompareList, List<Map<Integer, String>> compareList) {
        // Any null list counts as not equal, even when both lists are null.
        if (null == beCompareList || null == compareList) {
            return false;
        }
        if (beCompareList.size() != compareList.size()) {
            return false;
        }
        // Maps are compared in list order, so the same maps in another order are not equal.
        for (int i = 0; i < beCompareList.size(); i++) {
            if (!chekMapEqual(beCompareList.get(i), compareList.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查两个map是否算相同
     */
    public static boolean chekMapEqual(Map<Integer, String> map, Map<Integer, String> beCompareMap) {
        // Only the keys of the first map are looked up, and a null value or an absent key both
        // compare as "". With equal sizes, {0:null} against {1:"x"} therefore returns true.
        if (map.size() != beCompareMap.size()) {
            return false;
        }
        for (Map.Entry<Integer, String> entry : map.entrySet()) {
            String m1value = entry.getValue() == null ? "" : entry.getValue();
            String m2value = beCompareMap.get(entry.getKey()) == null ? "" : beCompareMap.get(entry.getKey());
            if (!m1value.equals(m2value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Depth-first search through nested "items" lists for the node whose "id" equals entryKey;
     * that node's "columns" is returned. It returns null when no node matches or a branch has no
     * items.
     */
    public static List<Map<String, Object>> getEntryColumnsFromMeta(Map<String, Object> metas, String entryKey) {
        String id = (String) metas.get("id");
        if (SWCStringUtils.equals(entryKey, id)) {
            return (List<Map<String, Object>>) metas.get("columns");
        } else {
            List<Map> items = (List<Map>) metas.get("items");
            if (!CollectionUtils.isEmpty(items)) {
                for (Map item : items) {
                    List<Map<String, Object>> res = getEntryColumnsFromMeta(item, entryKey);
                    if (res != null) {
                        return res;
                    }
                }
            }
        }
        return null;
    }

    public static String generateTemplateName(List<String> list, SalaryStandardTypeEnum type) {
        StringJoiner sj = null;
        // A salary-count standard joins names with "、", any other type with ":". Both are wrapped
        // in full-width brackets: ["A","B"] gives "（A、B）", and an empty list gives "（）".
        if (type == SalaryStandardTypeEnum.SALARYCOUNT) {
            sj = new StringJoiner("、", "（", "）");
        } else {
            sj = new StringJoiner(":", "（", "）");
        }
        for (String name : list) {
            sj.add(name);
        }
        return sj.toString();
    }

    public static String getTemplateFirstName(SalaryStandardEntryData stdData) {
        SalaryStandardBaseEntity stdBaseEntity = stdData.getStdBaseEntity();
        SalaryStandardTypeEnum type = stdBaseEntity.getType();
        CalculationMethodEnum calcMethod = stdBaseEntity.getCalcMethod();
        List<String> nameList = Lists.newArrayListWithExpectedSize(3);
        // The rank field is added when ranks are used, the salary-count field when salary counts are used.
        if (SalaryStandardTypeEnum.SALARYCOUNT == type) {
            nameList.add(SalaryStandardConstants.FORM_STATIC_GRADE_FIELD_NAME());
            if (stdBaseEntity.isUseSalaryRank()) {
                nameList.add(SalaryStandardConstants.FORM_STATIC_RANK_FIELD_NAME());
            }
            if (stdBaseEntity.isUseSalaryCount()) {
                String salaryCount = SalaryStdGridFieldSeqEnum.SALARY_COUNT_SEQ.getI18nName().loadKDString();
                nameList.add(salaryCount);
            }
        } else if (SalaryStandardTypeEnum.BROADBAND == type) {
            nameList.add(SalaryStandardConstants.CALCULATION_METHOD());
            nameList.add(calcMethod.getI18nName().loadKDString());
        }
        String suffixName = generateTemplateName(nameList, type);
        // Result is "<standard table label>-<type name><suffix>".
        StringBuilder sb = new StringBuilder();
        sb.append(ResManager.loadKDString("薪酬标准表", "SalaryStandardImportHelper_0", "swc-hcdm-business", new Object[0]))
                .append('-');
        sb.append(type.getI18nName().loadKDString());
        sb.append(suffixName);
        return sb.toString();
    }

    /**
     * 按基础资料显示属性查询id及显示属性
     */
    public static DynamicObjectCollection queryEntityDataByNameOrNumber(Collection<String> param, MulBasedataProp property, QFilter filter) {
        // The query runs against the entity behind the multi-basedata property, not the property's
        // own entity.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(property.getBaseEntityId());
        String displayProp = property.getDisplayProp();
        // Matches records whose display property is one of the given texts, ANDed with the
        // caller's filter, and selects only the id and that display property.
        QFilter qFilter = new QFilter(displayProp, "in", param);
        qFilter.and(filter);
        return helper.queryOriginalCollection("id," + displayProp, new QFilter[]{qFilter});
    }

    /**
     * Records with the same "name" share one list. Collectors.groupingBy throws
     * NullPointerException when a record's name is null.
     */
    public static Map<String, List<DynamicObject>> groupByName(DynamicObjectCollection coll) {
        return coll.stream()
                .collect(Collectors.groupingBy(dy -> dy.getString("name")));
    }

    /**
     * Ids are kept in collection order and duplicates are kept.
     */
    public static List<Long> getPkIdFromDynamicObject(DynamicObjectCollection objs) {
        return objs.stream()
                .map(object -> object.getLong("id"))
                .collect(Collectors.toList());
    }

    /**
     * 从一个动态对象集合中拿到动态实体集合
     */
    public static List<ContrastDataEntity> fetchContrastDataEntityFromDyObj(String fieldKey, DynamicObjectCollection datas,
                                                                            int rowindex, Long contrastPropConfId) {
        // One entity is built per record. subIndex is both the record's position within the cell
        // and its index into the generated ids, so exactly pkIds.size() ids are requested.
        List<Long> pkIds = getPkIdFromDynamicObject(datas);
        List<ContrastDataEntity> resultList = new ArrayList<>(datas.size());
        SalaryStandardCreatePkService createPkService = new SalaryStandardCreatePkService();
        long[] longs = createPkService.genEntPkByTime(pkIds.size());
        int subIndex = 0;
        for (Long contrastPropValue : pkIds) {
            // The first two ids are passed as 0 and every entity gets the STANDARD label; the
            // record id becomes the contrast property value.
            ContrastDataEntity contrastDataEntity = new ContrastDataEntity(0l, 0l, contrastPropConfId, contrastPropValue, rowindex, subIndex, ContrastPropLabelEnum.STANDARD);
            contrastDataEntity.setContrastIdentity(longs[subIndex]);
            resultList.add(contrastDataEntity);
            subIndex++;
        }
        return resultList;
    }

    public static List<Map<String, Object>> geEntryColumns(IFormView entryView) {
        // Columns are read from the runtime layout of the entry named "entryentity".
        List<Map<String, Object>> columns = SWCExportEntryHelper.readRuntimeEntryColumn(entryView, "entryentity");
        return columns;
    }

    public static List<EntryColumnContainer> getEntryColumnContainers(List<Map<String, Object>> columns, Set<String> ignoreSet) {
        EntryColumnWrapper wrapper = SWCExportEntryHelper.convertToEntryColumnInfo(columns);
        List<EntryColumnContainer> containers = wrapper.getContainers();
        // Columns whose keys are in ignoreSet are removed from the container list before it is
        // returned.
        SWCExportEntryHelper.removeIgnoreColumn(containers, ignoreSet);
        return containers;
    }


    /**
     * 导出页面分录列
     */
    public static List<Map<Integer, String>> getSourceHeadData(List<EntryColumnContainer> containers, int headHeight, IDataModel model) {
        // Result layout: element 0 maps column index to field key, and elements 1..headHeight are
        // the header rows. The list therefore holds headHeight + 1 maps.
        Map<String, KeyValue> captions = SWCExportEntryHelper.getEntryFieldCaptions(containers);
        Map<Integer, String> entryColId = getEntryFiledId(captions);
        String[][] headArray = new String[headHeight][captions.size()];
        // Must run before fillSheetHeadArray so that the asterisk reaches the filled header. It
        // changes the headers of the containers passed in.
        fillFieldMustInputSign(containers, model);
        SWCExportEntryHelper.fillSheetHeadArray(containers, headArray, 0, 0);
        List<Map<Integer, String>> headList = getEntryHeadStructs(headArray);
        List<Map<Integer, String>> dataHeadSource = Lists.newArrayListWithCapacity(headHeight + 1);
        dataHeadSource.add(entryColId);
        dataHeadSource.addAll(headList);
        return dataHeadSource;
    }

    /**
     * Only field containers are checked and group containers are searched recursively. The
     * "mustInput" value is read by reflection from the model property, and a null value leaves the
     * header unchanged.
     */
    private static void fillFieldMustInputSign(List<EntryColumnContainer> containers, IDataModel model) {
        for (EntryColumnContainer container : containers) {
            if (container.getType() == EntryColumnContainer.EntryColumnTypeEnum.ENTRY_FILED.getCode()) {
                IDataEntityProperty property = model.getProperty(container.getKey());
                Object value = ReflectUtils.getFieldValue("mustInput", property);
                if (null != value && (Boolean) value) {
                    LocaleString header = container.getHeader();
                    header.setLocaleValue("*" + header.getLocaleValue());
                }

            }
            if (container.getType() == EntryColumnContainer.EntryColumnTypeEnum.ENTRY_GROUP.getCode()) {
                fillFieldMustInputSign(container.getChild(), model);
            }
        }
    }

    /**
     * Counts rows holding more than one cell, so a row with only its first column filled does not
     * count as data.
     */
    public static int getRowDataSize(List<Map<Integer, String>> dataRow) {
        int size = 0;
        for (Map<Integer, String> rowMap : dataRow) {
            if (rowMap.size() > 1) {
                size++;
            }
        }
        return size;
    }

    /**
     * Properties and aliases keep the order of the given arrays, so both arrays must be the same
     * length and aligned.
     */
    public static Map<String, Object> getPropertiesMap(String title, String[] propertyName, String[] propertyAlias) {
        Map<String, Object> propertie = new HashMap<>(2);
        List<String> property = Arrays.asList(propertyName);
        propertie.put(PROPERTY, property);
        propertie.put(SHEET_NAME, title);
        List<String> alias = Arrays.asList(propertyAlias);
        propertie.put(ALIAS, alias);
        return propertie;
    }

    /**
     * 下载表头信息
     */
    public static Map<String, Object> getPropertiesMap(String entityName, String title, String queryFields) {
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        LocaleString entityCaption = mainEntityType.getDisplayName();
        // A blank title falls back to the entity's display name. This value is used as the sheet
        // name and as the prefix for number and name captions.
        String localeValue = title;
        if (StringUtils.isBlank(title)) {
            localeValue = entityCaption.getLocaleValue();
        }
        Map<String, Object> propertie = new HashMap<>(3);
        String[] fields = queryFields.split(",");
        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        List<String> alias = Lists.newArrayListWithExpectedSize(fields.length);
        for (String field : fields) {
            // "id" is skipped here and filtered out of the property list below, so each alias
            // lines up with its property.
            if ("id".equals(field)) {
                continue;
            }
            IDataEntityProperty iDataEntityProperty = allFields.get(field);
            // A field not found in the entity's metadata keeps an empty caption so the positions
            // still match.
            String displayName = "";
            if (iDataEntityProperty != null) {
                displayName = iDataEntityProperty.getDisplayName().toString();
            }
            if ("number".equals(field) || "name".equals(field)) {
                // 项目团队、岗位、标准岗位的编码和名称不加前缀
                if (SWCStringUtils.equals(entityName, "haos_projectteamhr") || SWCStringUtils.equals(entityName, "hbpm_positionhr") || SWCStringUtils.equals(entityName, "hbpm_stposition")) {
                    alias.add(displayName);
                } else {
                    alias.add(localeValue + displayName);
                }
            } else {
                // 职等、职级新增方案信息
                if (SWCStringUtils.equals(entityName, "hbjm_joblevelhr")) {
                    if (JOB_LEVEL_SCM_NUMBER.equals(field)) {
                        displayName = ResManager.loadKDString("职级方案编码", "SalaryStandardImportHelper_1", "swc-hcdm-business", new Object[0]);
                    } else if (JOB_LEVEL_SCM_NAME.equals(field)) {
                        displayName = ResManager.loadKDString("职级方案名称", "SalaryStandardImportHelper_2", "swc-hcdm-business", new Object[0]);
                    }
                } else if (SWCStringUtils.equals(entityName, "hbjm_jobgradehr")) {
                    if (JOB_GRADE_SCM_NUMBER.equals(field)) {
                        displayName = ResManager.loadKDString("职等方案编码", "SalaryStandardImportHelper_3", "swc-hcdm-business", new Object[0]);
                    } else if (JOB_GRADE_SCM_NAME.equals(field)) {
                        displayName = ResManager.loadKDString("职等方案名称", "SalaryStandardImportHelper_4", "swc-hcdm-business", new Object[0]);
                    }
                }
                // Scheme fields get fixed captions for those two entities; any other field keeps
                // its metadata display name without a prefix.
                alias.add(displayName);
            }
        }
        List<String> property = Arrays.asList(fields);
        // Same "id" removal as in the loop, keeping PROPERTY and ALIAS the same length.
        List<String> removedIdList = property.stream().filter(field -> !field.equals("id")).collect(Collectors.toList());
        propertie.put(PROPERTY, removedIdList);
        propertie.put(SHEET_NAME, localeValue);
        propertie.put(ALIAS, alias);
        return propertie;
    }

    /**
     * 获取表格一个分录最大值
     */
    public static int getMaxRow(String key) {
        // The limit is the max of the named decimal property on this entity, and intValue drops
        // any fraction. A key that is not a property of the entity gives 200.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hcdm_standerdnamedes");
        if (dataEntityType.getProperties().containsKey(key)) {
            DecimalProp prop = (DecimalProp) dataEntityType.getProperty(key);
            return prop.getMax().intValue();
        }
        return 200;
    }

}
