/*
 * Builds the column layout of a dynamic grid for an adjustment approval bill from a per-config
 * list of adjustment detail fields, and copies row values between that grid, the
 * hcdm_adjapprperson entity and a record object. createEntryAp and registerProp both call
 * createEntryBuildParam. It loads the field configuration through the shared service, adds
 * "stdscm" when absent, groups config rows by field group, and turns each row into a typed column
 * container using the hcdm_adjapprperson form controls and entity properties. Fixed hidden
 * columns, per-key display rules and extension-plugin hidden flags are then applied in that order.
 * Every grid column key is a property name with the "dy_" prefix from buildKey:
 * setAdjApprBillEntryData writes plain-named values into prefixed grid fields,
 * setAdjApprPersonData reads them back, and convertAdjPerToRecord maps person values onto record
 * fields through a caller-supplied name map.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.Features;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.Tips;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.DefaultDecAdjApprSupportPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin;
import kd.sdk.swc.hcdm.business.extpoint.adjapprbill.event.AfterBuildEntryGridEvent;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.entity.adjapprbill.MulDynamicGridFieldIdGenerationParam;
import kd.swc.hcdm.common.enums.FieldGroupEnum;
import kd.swc.hsbp.common.dynamic.grid.AmountFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.BasedataFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.ComboFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.CurrencyFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DateParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DecimalFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.FieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.GroupParamContainer;
import kd.swc.hsbp.common.dynamic.grid.MulBasedataFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * @Description 定调薪动态表单建property
 */
public class DecAdjApprCreateGridHelper {
    private static Log logger = LogFactory.getLog(DecAdjApprCreateGridHelper.class);

    /**
     * Shared service instance resolved once when the class loads. createEntryBuildParam uses it to
     * load the field configuration by id, and setCoreFieldWhenAbsent uses it to fetch detail-field
     * definitions that the configuration lacks.
     */
    private static AdjApprovalApplicationService adjApprovalApplicationService =
            DomainFactory.getInstance(AdjApprovalApplicationService.class);

    /**
     * 构建动态表单分录
     * @param entityMetadata
     * @param adjFieldCfgId
     * @param entityType
     * @return
     */
    public static EntryAp createEntryAp(EntityMetadata entityMetadata,  Long adjFieldCfgId,
                                        DynamicObjectType entityType) {
        // The same builder runs here with the page's entity metadata and in registerProp with
        // null. For one configuration id, both therefore produce the same column keys and types,
        // which keeps the shown grid columns and the server-side properties in line.
        List<EntryParamContainer> params = createEntryBuildParam(entityMetadata, adjFieldCfgId, entityType);
        // The entry control is created under the fixed key "adjapprdetailentry"; code that looks
        // this grid up by control key relies on that name.
        EntryAp entryAp = EntryParamContainerBaseHelper.createEntryAp("adjapprdetailentry");

        entryAp.setShowGridConfig(true);
        entryAp.setShowSelChexkbox(true);
        entryAp.setMulti(true);

        entryAp.setShowSeq(true);
        entryAp.setShowGridConfig(false);
        entryAp.setOrderAndFilter(0);
        // createControlAp attaches the built group and field containers to entryAp as its columns
        // and returns the finished control.
        return EntryParamContainerBaseHelper.createControlAp(entryAp, params);
    }

    /**
     * 注册服务端分录字段属性
     * @param entryType
     * @param adjFieldCfgId
     */
    public static void  registerProp(EntityType entryType, Long adjFieldCfgId, DynamicObjectType entityType) {

        // Metadata is null here because only properties are registered on entryType. The
        // containers still get the same keys and types that createEntryAp builds for the same
        // configuration id.
        List<EntryParamContainer> params = createEntryBuildParam(null, adjFieldCfgId, entityType);
        EntryParamContainerBaseHelper.registProp(params, entryType);
    }

    /**
     * 构建动态表单分录的创建参数
     * @param entityMetadata
     * @param adjFieldCfgId
     * @param entityType
     * @return
     */
    private static List<EntryParamContainer> createEntryBuildParam(EntityMetadata entityMetadata, Long adjFieldCfgId,
                                                                    DynamicObjectType entityType){

        // Maps each control key of the hcdm_adjapprperson form, including controls nested in its
        // entries, to its control. Column captions and locks are taken from these controls, and a
        // configured field with no control here gets no column.
        Map<String, ControlAp> controlMap = getControlApMap();
        // Entity metadata of the same form. Only its field definitions are used, to supply combo
        // items to combo columns.
        EntityMetadata perEntityMetadata = getPersonMeta();

        // Property map with entry properties flattened next to header properties, so a configured
        // field name is found whether it lives on the header or inside "entryentity".
        Map<String, IDataEntityProperty> dataEntityPropertyMap = getDataEntityPropertyMap(entityType);
        List<EntryParamContainer> allContainer = new ArrayList<>(10);
        // 获取调整字段配置(带权限)
        DynamicObject adjFieldCfgWithPerm = adjApprovalApplicationService.getAdjFieldCfgById(adjFieldCfgId);
        // The list must be mutable because setCoreFieldWhenAbsent removes already configured
        // fields from it; Lists.newArrayList gives a fresh ArrayList. A core field added here
        // becomes an extra configuration row before grouping.
        setCoreFieldWhenAbsent(adjFieldCfgWithPerm, Lists.newArrayList(
                "stdscm"));
        // Read after the core-field step, so that appended rows take part in the grouping below.
        DynamicObjectCollection adjFieldCfgWithPermDetail =
                adjFieldCfgWithPerm.getDynamicObjectCollection("entryentity");

        MainEntityType adjDetailFieldMeta = EntityMetadataCache.getDataEntityType("hcdm_adjdetailfield");
        // The "group" combo of hcdm_adjdetailfield supplies the combo item matching each group
        // code; it is passed together with the code when the group container is created.
        ComboProp groupProp = (ComboProp)adjDetailFieldMeta.getProperty("group");
        // Rows are grouped by the group code of their detail field. groupingBy throws on a null
        // key, so every configuration row needs a group. It also promises no map order, so the
        // order of group columns need not follow the configuration order.
        Map<String, List<DynamicObject>> adjFieldCfgMap = adjFieldCfgWithPermDetail.stream().collect(Collectors.groupingBy(
                key->key.getString("adjdetailfield.group")));
        for (Map.Entry<String, List<DynamicObject>> entry : adjFieldCfgMap.entrySet()){
            GroupParamContainer groupParam =  EntryParamContainerBaseHelper.createGroupParamContainer(entry.getKey(),
                    groupProp.getItemByName(entry.getKey()),false);
            // Each group header can be collapsed in the grid.
            groupParam.setGroupCollapsible(true);
            // Within one group, the lists from groupingBy keep the order of the configuration
            // rows, so columns follow that order.
            List<DynamicObject> propertyNameDyList = entry.getValue();
            for(DynamicObject fieldCfg : propertyNameDyList){
                // Configuration flags are compared with the string "1"; any other value, including
                // null, reads as false.
                String propertyName = fieldCfg.getString("adjdetailfield.fieldnumber");
                int width = fieldCfg.getInt("adjdetailfield.width");
                String canImport = fieldCfg.getString("adjdetailfield.canimport");
                String canExport = fieldCfg.getString("adjdetailfield.canexport");
                boolean mustInput = StringUtils.equals(fieldCfg.getString("adjdetailfield.mustinput"), "1");
                boolean designHidden = StringUtils.equals(fieldCfg.getString("adjdetailfield.designhidden"), "1");

                // The four grade and rank columns get a fixed width of 120, overriding whatever
                // width the configuration holds.
                if ("prerank".equals(propertyName) || "pregrade".equals(propertyName) || "rank".equals(propertyName) || "grade".equals(propertyName)){
                    width = 120;
                }

                // A width of 0 becomes "200px", and any other number just gets a "px" suffix. For
                // example, 150 gives "150px", and a "grade" row always gives "120px" because of
                // the override above.
                String widthStr = width == 0 ? "200px" : width + "px";

                // 取协同表单中对应的控件和字段元数据
                ControlAp<?> formMetaItem = controlMap.get(propertyName);
                // The field definition matters only for combo properties, where
                // buildFieldParamContainer casts it to ComboField to read its items.
                Field<?> field = perEntityMetadata.getFieldByKey(propertyName);

                IDataEntityProperty property = dataEntityPropertyMap.get(propertyName);
                // A configured field produces a column only when it is both a property of
                // entityType and a control of the form; otherwise it is skipped without any
                // message.
                if (property != null && formMetaItem != null){
                    // A null result means the property type has no container mapping, and the
                    // field is dropped.
                    FieldParamContainer fieldParamContainer = buildFieldParamContainer(property, field);
                    if (fieldParamContainer != null){
                        // setBaseFieldValue must run first because it replaces the container's
                        // Features. The import and export flags on the next two lines then
                        // override the property's own flags, while copyable keeps the property's
                        // value.
                        setBaseFieldValue(fieldParamContainer, entityMetadata, propertyName, formMetaItem, property);
                        fieldParamContainer.getFeatures().setImportable(StringUtils.equals(canImport, "1"));
                        fieldParamContainer.getFeatures().setExportable(StringUtils.equals(canExport, "1"));
                        fieldParamContainer.setMustInput(mustInput); // 从字段配置获取
                        fieldParamContainer.setWidth(widthStr); // 从字段配置获取
                        fieldParamContainer.setHidden(designHidden);// 从字段配置获取
                        // Only fields that got a container become children of the group.
                        groupParam.addChild(fieldParamContainer);
                    }

                }
            }
            // The group is added even when none of its fields produced a column.
            allContainer.add(groupParam);
        }

        // 增加隐藏字段
        addHiddenColumn(allContainer, entityMetadata, dataEntityPropertyMap);
        // 特殊列处理
        dealSpecialColumn(allContainer, adjFieldCfgWithPerm, controlMap);
        // 存在拓展点修改列隐藏状态
        setColumnHiddenStatusWithExt(allContainer);
        return allContainer;
    }

    /**
     * 核心字段不在配置中时, 补充到配置分录
     * @param adjFieldCfgWithPerm
     */
    private static void setCoreFieldWhenAbsent(DynamicObject adjFieldCfgWithPerm, List<String> coreFields) {
        // A null configuration leaves nothing to fill, so the method returns without touching
        // coreFields.
        if (adjFieldCfgWithPerm == null){
            return;
        }
        // The attribution type is passed along to the service lookup for the missing detail
        // fields.
        String attributionType = adjFieldCfgWithPerm.getString("attributiontype");
        DynamicObjectCollection adjFieldCfgWithPermDetail =
                adjFieldCfgWithPerm.getDynamicObjectCollection("entryentity");
        ArrayList<String> coreFieldInCfg = Lists.newArrayListWithCapacity(coreFields.size());
        // Collects which of the requested core fields already appear in the configuration rows.
        for (DynamicObject fieldCfg : adjFieldCfgWithPermDetail) {
            String propertyName = fieldCfg.getString("adjdetailfield.fieldnumber");
            if (coreFields.contains(propertyName)){
                coreFieldInCfg.add(propertyName);
            }
        }

        // Mutates the caller's list so that only missing fields remain. With ["stdscm"] and an
        // existing "stdscm" row, the list becomes empty and no service call is made.
        coreFields.removeAll(coreFieldInCfg);
        if (!coreFields.isEmpty()){
            List<DynamicObject> coreFieldObj = adjApprovalApplicationService.getAdjDetailField(coreFields,
                    attributionType);
            if (CollectionUtils.isNotEmpty(coreFieldObj)){
                for (DynamicObject dynamicObject : coreFieldObj) {
                    // Each fetched definition becomes a new row appended to the configuration's
                    // own entry collection. Only "adjdetailfield" is set on that row here.
                    DynamicObject appendField = adjFieldCfgWithPermDetail.addNew();
                    appendField.set("adjdetailfield", dynamicObject);
                }
            }
        }
    }

    /**
     * 存在拓展点修改列隐藏状态
     * @param allContainer
     */
    private static void setColumnHiddenStatusWithExt(List<EntryParamContainer> allContainer) {
        // A fresh event per grid build; plugins return their results by putting column keys and
        // values into its parameter map.
        AfterBuildEntryGridEvent afterBuildEntryGridEvent = new AfterBuildEntryGridEvent();
        // The proxy targets the setColumnHiddenStatus extension point, with
        // DefaultDecAdjApprSupportPlugin as the default implementation. callAfter hands the same
        // event to the plugin call, so results come back only through the event.
        HRPluginProxy<IDecAdjApprExtPlugin> proxy = HRPlugInProxyFactory.create(
                new DefaultDecAdjApprSupportPlugin(), IDecAdjApprExtPlugin.class,
                "kd.sdk.swc.hcdm.business.extpoint.adjapprbill.IDecAdjApprExtPlugin#setColumnHiddenStatus", null);
        proxy.callAfter(plugin -> {
            plugin.setColumnHiddenStatus(afterBuildEntryGridEvent);
            return null;
        });
        // Map keys are matched against child container keys, which carry the "dy_" prefix; for
        // example, {"dy_grade": true} hides the grade column. Values that are not Boolean are
        // ignored, and only columns inside groups are checked.
        Map<String, Object> paramMap = afterBuildEntryGridEvent.getParamMap();
        if (MapUtils.isNotEmpty(paramMap)){
            for (EntryParamContainer entryParamContainer : allContainer) {
                if (entryParamContainer instanceof GroupParamContainer){
                    GroupParamContainer groupParamContainer = (GroupParamContainer) entryParamContainer;
                    List<EntryParamContainer> groupParamContainerChild = groupParamContainer.getChild();
                    for (EntryParamContainer childParamContainer : groupParamContainerChild) {
                        String key = childParamContainer.getKey();
                        if (paramMap.get(key) != null && (paramMap.get(key) instanceof  Boolean)){
                            childParamContainer.setHidden((Boolean)paramMap.get(key));
                        }
                    }
                }
            }
        }
    }


    /**
     * 获取数据实体属性,分录属性展开到同一层
     * key:名称
     * value:属性值
     * @param entityType
     * @return
     */
    private static Map<String, IDataEntityProperty> getDataEntityPropertyMap(DynamicObjectType entityType) {
        // Because of the flattening, a header property and an entry property with the same name
        // share one key, and the one put later in the loop wins.
        Map<String, IDataEntityProperty> dataEntityPropertyMap = new HashMap<>(16);
        DataEntityPropertyCollection entityTypeProperties = entityType.getProperties();
        for (IDataEntityProperty dataEntityProperty : entityTypeProperties) {
            if ("entryentity".equals(dataEntityProperty.getName())) {
                // The entry's row type supplies the properties that are put at top level in place
                // of the entry property itself.
                DynamicObjectType entryEntityProperty = ((EntryProp)entityType.getProperty("entryentity")).getDynamicCollectionItemPropertyType();
                DataEntityPropertyCollection entryEntityDataEntityProperties = entryEntityProperty.getProperties();
                for (IDataEntityProperty entryEntityDataEntityProperty : entryEntityDataEntityProperties) {
                    dataEntityPropertyMap.put(entryEntityDataEntityProperty.getName(), entryEntityDataEntityProperty);
                }
            } else {
                dataEntityPropertyMap.put(dataEntityProperty.getName(), dataEntityProperty);
            }
        }
        return dataEntityPropertyMap;
    }

    /**
     * 获取协同表单控件配置,包括分录
     * key:字段名 value:控件实体
     * @return
     */
    private static Map<String, ControlAp> getControlApMap() {
        // The form id is looked up by number and its runtime form metadata is read on every build;
        // getPersonMeta repeats the id lookup for the entity category.
        String adjApprPersonMetaId = MetadataDao.getIdByNumber("hcdm_adjapprperson", MetaCategory.Form);
        FormMetadata formMeta = (FormMetadata)MetadataDao.readRuntimeMeta(adjApprPersonMetaId, MetaCategory.Form);
        Map<String, ControlAp> controlMap = new HashMap<>(16);
        // Only one level of entry is flattened: controls inside an entry are keyed by their own
        // keys, the entry control itself is left out, and a later control with an equal key
        // replaces an earlier one.
        for (ControlAp controlAp : formMeta.getItems()) {
            if (controlAp instanceof EntryAp) {
                EntryAp entryAp = (EntryAp)controlAp;
                List<ControlAp<?>> entryApItems = entryAp.getItems();
                for (ControlAp entryItemAp : entryApItems) {
                    controlMap.put(entryItemAp.getKey(), entryItemAp);
                }
            } else {
                controlMap.put(controlAp.getKey(), controlAp);
            }
        }
        return controlMap;
    }

    /**
     * 获取hcdm_adjapprperson实体元数据
     * @return
     */
    private static EntityMetadata getPersonMeta() {
        String adjApprPersonMetaId = MetadataDao.getIdByNumber("hcdm_adjapprperson", MetaCategory.Form);
        // The id found by form number is read with the Entity category, giving the entity metadata
        // of the same form rather than its layout.
        return (EntityMetadata)MetadataDao.readRuntimeMeta(adjApprPersonMetaId, MetaCategory.Entity);
    }

    /**
     * 添加隐藏列
     * @param allContainer
     * @param entityMetadata
     */
    private static void addHiddenColumn(List<EntryParamContainer> allContainer, EntityMetadata entityMetadata,
                                        Map<String, IDataEntityProperty> dataEntityPropertyMap) {
        // Fixed hidden columns go into the group whose code matches. A group code not listed below
        // gets none, and nothing is added for a group the configuration does not contain.
        for (EntryParamContainer entryParamContainer : allContainer) {
            if (entryParamContainer instanceof GroupParamContainer){
                GroupParamContainer groupParamContainer = (GroupParamContainer) entryParamContainer;
                if (FieldGroupEnum.STRUCT_INFO.getCode().equals(groupParamContainer.getKey())){
                    // Structure-info columns are current and previous salary standard,
                    // coefficient, and two combos; the helper methods create all of them hidden.
                    groupParamContainer.getChild().add(
                            addBaseDataFieldColumn(entityMetadata, "hcdm_salarystandard",
                                    "salarystd",
                                    ResManager.loadKDString("薪酬标准表",
                                            "DecAdjApprCreateGridHelper_5", "swc-hcdm-business", new Object[0])));
                    groupParamContainer.getChild().add(
                            addBaseDataFieldColumn(entityMetadata, "hcdm_salarystandard",
                                    "presalarystd",
                                    ResManager.loadKDString("薪酬标准表",
                                            "DecAdjApprCreateGridHelper_5", "swc-hcdm-business", new Object[0])));
                    groupParamContainer.getChild().add(
                            addBaseDataFieldColumn(entityMetadata, "hcdm_coefficient",
                                    "coefficient",
                                    ResManager.loadKDString("系数",
                                            "DecAdjApprCreateGridHelper_2", "swc-hcdm-business", new Object[0])));
                    groupParamContainer.getChild().add(addComboFieldColumn(entityMetadata,
                            "ismatchgraderank",
                            ResManager.loadKDString("是否显示薪等薪档",
                                    "DecAdjApprCreateGridHelper_30", "swc-hcdm-business", new Object[0])));
                    groupParamContainer.getChild().add(addComboFieldColumn(entityMetadata,
                            "matchstrategy",
                            ResManager.loadKDString("匹配策略",
                                    "DecAdjApprCreateGridHelper_31", "swc-hcdm-business", new Object[0])));
                } else if (FieldGroupEnum.DEC_INFO.getCode().equals(groupParamContainer.getKey())){
                    // Decision-info and currency-info groups receive the same set of hidden value
                    // columns from addCommonParamContainer.
                    addCommonParamContainer(entityMetadata, groupParamContainer);
                } else if (FieldGroupEnum.PERSON_INFO.getCode().equals(groupParamContainer.getKey())){
                    BasedataFieldParamContainer employeeBasedataFieldParamContainer =
                            addBaseDataFieldColumn(entityMetadata, "hrpi_employee", "employee",
                                    ResManager.loadKDString("企业人",
                                            "DecAdjApprCreateGridHelper_9", "swc-hcdm-business", new Object[0]));
                    // Copyability comes from the entity's own "employee" property, so that
                    // property must exist in the flattened map and implement IFieldHandle for
                    // getCopyFeatures to work.
                    employeeBasedataFieldParamContainer.setFeatures(
                            getCopyFeatures("employee", dataEntityPropertyMap));
                    groupParamContainer.getChild().add(employeeBasedataFieldParamContainer);
                    BasedataFieldParamContainer personBasedataFieldParamContainer =
                            addBaseDataFieldColumn(entityMetadata, "hrpi_person", "person",
                                    ResManager.loadKDString("自然人",
                                            "DecAdjApprCreateGridHelper_10", "swc-hcdm-business", new Object[0]));
                    personBasedataFieldParamContainer.setFeatures(
                            getCopyFeatures("person", dataEntityPropertyMap));
                    groupParamContainer.getChild().add(personBasedataFieldParamContainer);
                    // Person attribute data is a hidden text column with no length limit; its
                    // caption marks it as JSON string storage.
                    TextFieldParamContainer personAttrTextFieldParamContainer =
                            addTextFieldColumn(entityMetadata, "personattrdata",
                                    ResManager.loadKDString("人员属性列(存JSON字符串)",
                                            "DecAdjApprCreateGridHelper_15", "swc-hcdm-business", new Object[0]), true);
                    personAttrTextFieldParamContainer.setFeatures(
                            getCopyFeatures("personattrdata", dataEntityPropertyMap));
                    groupParamContainer.getChild().add(personAttrTextFieldParamContainer);
                    // The file-version and depemp columns get no setFeatures call, unlike the
                    // three person columns above.
                    BasedataFieldParamContainer adjFileVidBasedataFieldParamContainer =
                            addBaseDataFieldColumn(entityMetadata, "hcdm_adjfileinfo", "adjfilevid",
                                    ResManager.loadKDString("档案版本",
                                            "DecAdjApprCreateGridHelper_21", "swc-hcdm-business", new Object[0]));
                    groupParamContainer.getChild().add(adjFileVidBasedataFieldParamContainer);
                    BasedataFieldParamContainer depEmpBasedataFieldParamContainer =
                            addBaseDataFieldColumn(entityMetadata, "hrpi_depemp", "depemp",
                                    ResManager.loadKDString("组织人",
                                            "DecAdjApprCreateGridHelper_22", "swc-hcdm-business", new Object[0]));
                    groupParamContainer.getChild().add(depEmpBasedataFieldParamContainer);
                } else if (FieldGroupEnum.CURR_INFO.getCode().equals(groupParamContainer.getKey())) {
                    addCommonParamContainer(entityMetadata, groupParamContainer);
                    // This range-display text is the only column added in this method with hidden
                    // false. Its features allow export only, and dealSpecialColumn later locks it.
                    TextFieldParamContainer amountStdRangeText = addTextFieldColumn(entityMetadata, "amountstdrangedisplay", ResManager.loadKDString("薪等薪档区间",
                            "DecAdjApprCreateGridHelper_19", "swc-hcdm-business", new Object[0]), false);
                    Features copyAndExport = EntryParamContainerBaseHelper.createInitFeature(false);
                    copyAndExport.setExportable(true);
                    amountStdRangeText.setFeatures(copyAndExport);
                    groupParamContainer.getChild().add(amountStdRangeText);
                }
            }
        }
    }

    /**
     * Adds the same hidden value columns to the given group; it is called for both the
     * decision-info and currency-info groups.
     */
    private static void addCommonParamContainer(EntityMetadata entityMetadata,
                                                GroupParamContainer groupParamContainer) {
        groupParamContainer.getChild().add(addComboFieldColumn(entityMetadata, "excesscontrol",
                ResManager.loadKDString("超标准控制",
                        "DecAdjApprCreateGridHelper_0", "swc-hcdm-business", new Object[0])));
        groupParamContainer.getChild().add(addTextFieldColumn(entityMetadata,  "salargrel",
                ResManager.loadKDString("标准表与薪等薪档关系",
                        "DecAdjApprCreateGridHelper_11", "swc-hcdm-business", new Object[0]), true));
        AmountFieldParamContainer stdAmountFieldParamContainer =
                addAmountFieldColumn(entityMetadata, DecAdjApprConstants.KEY_STDAMOUNT,
                        ResManager.loadKDString("薪酬标准金额",
                                "DecAdjApprCreateGridHelper_12", "swc-hcdm-business", new Object[0]));
        // The standard-amount and amount-logic columns allow null, so a row can leave them empty;
        // the three interval amounts keep the container's own setting.
        stdAmountFieldParamContainer.setEnableNull(true);
        groupParamContainer.getChild().add(stdAmountFieldParamContainer);
        groupParamContainer.getChild().add(
                addAmountFieldColumn(entityMetadata, DecAdjApprConstants.KEY_INTERVALMIN,
                        ResManager.loadKDString("薪酬标准金额Min",
                                "DecAdjApprCreateGridHelper_13", "swc-hcdm-business", new Object[0])));
        groupParamContainer.getChild().add(
                addAmountFieldColumn(entityMetadata, DecAdjApprConstants.KEY_INTERVALMIDDLE,
                        ResManager.loadKDString("薪酬标准中位值金额",
                                "DecAdjApprCreateGridHelper_25", "swc-hcdm-business", new Object[0])));
        groupParamContainer.getChild().add(
                addAmountFieldColumn(entityMetadata, DecAdjApprConstants.KEY_INTERVALMAX,
                        ResManager.loadKDString("薪酬标准金额Max",
                                "DecAdjApprCreateGridHelper_14", "swc-hcdm-business", new Object[0])));
        // The exchange-rate decimal is created here without a scale; dealSpecialColumn sets its
        // scale to 10.
        groupParamContainer.getChild().add(addDecimalFieldColumn(entityMetadata,
                DecAdjApprConstants.KEY_EXRATEVALUE,
                ResManager.loadKDString("汇率值",
                        "DecAdjApprCreateGridHelper_27", "swc-hcdm-business", new Object[0])));
        groupParamContainer.getChild().add(addTextFieldColumn(entityMetadata,
                DecAdjApprConstants.KEY_QUOTETYPE,
                ResManager.loadKDString("换算方式",
                        "DecAdjApprCreateGridHelper_28", "swc-hcdm-business", new Object[0]), true));

        AmountFieldParamContainer amountLogicFieldParamContainer =
                addAmountFieldColumn(entityMetadata,
                        DecAdjApprConstants.KEY_AMOUNTLOGIC,
                        ResManager.loadKDString("金额逻辑字段",
                                "DecAdjApprCreateGridHelper_29", "swc-hcdm-business", new Object[0]));
        amountLogicFieldParamContainer.setEnableNull(true);
        groupParamContainer.getChild().add(amountLogicFieldParamContainer);

        // The rank-enabled flags for after and before the adjustment are stored as hidden text
        // columns, not as booleans.
        groupParamContainer.getChild().add(addTextFieldColumn(entityMetadata,  "isuserank",
                ResManager.loadKDString("是否启用薪档(逻辑字段)",
                        "DecAdjApprCreateGridHelper_23", "swc-hcdm-business", new Object[0]), true));
        groupParamContainer.getChild().add(addTextFieldColumn(entityMetadata,  "preisuserank",
                ResManager.loadKDString("是否启用薪档(调前逻辑字段)",
                        "DecAdjApprCreateGridHelper_24", "swc-hcdm-business", new Object[0]), true));

        // json数据, 存储调薪后人员信息
        groupParamContainer.getChild().add(addTextFieldColumn(entityMetadata, "afterjsondata",
                ResManager.loadKDString("调薪后人员信息JSON字段",
                        "DecAdjApprCreateGridHelper_26", "swc-hcdm-business", new Object[0]), true));

    }

    /**
     * Only copyability follows the entity property; the other flags stay as
     * createInitFeature(false) made them. The property must be present and be an IFieldHandle, or
     * the cast or the call fails.
     */
    private static Features getCopyFeatures(String property, Map<String, IDataEntityProperty> dataEntityPropertyMap) {
        IFieldHandle fieldHandle = (IFieldHandle)dataEntityPropertyMap.get(property);
        Features copyAndExport = EntryParamContainerBaseHelper.createInitFeature(false);
        copyAndExport.setCopyable(fieldHandle.isCopyable());
        return copyAndExport;
    }

    /**
     * Builds a hidden basedata column bound to baseEntityId, with its key prefixed by buildKey;
     * for example, "salarystd" becomes "dy_salarystd".
     */
    private static BasedataFieldParamContainer addBaseDataFieldColumn(EntityMetadata entityMetadata,
                                                                      String baseEntityId, String key, String name) {
        BasedataFieldParamContainer baseDataFieldParamContainer = new BasedataFieldParamContainer();
        baseDataFieldParamContainer.setBaseEntityId(baseEntityId);
        baseDataFieldParamContainer.setKey(buildKey(key));
        baseDataFieldParamContainer.setName(name);
        baseDataFieldParamContainer.setHidden(true);
        baseDataFieldParamContainer.setEntityMetadata(entityMetadata);
        return baseDataFieldParamContainer;
    }

    /**
     * Unlike the other column factories, this one lets the caller choose whether the text column
     * is hidden.
     */
    private static TextFieldParamContainer addTextFieldColumn(EntityMetadata entityMetadata,
                                                              String  key, String name, boolean hidden) {
        TextFieldParamContainer textFieldParamContainer = new TextFieldParamContainer();
        textFieldParamContainer.setKey(buildKey(key));
        textFieldParamContainer.setName(name);
        textFieldParamContainer.setHidden(hidden);
        textFieldParamContainer.setEntityMetadata(entityMetadata);
        // json字段可能较长, 不限制长度
        textFieldParamContainer.setMaxLength(Integer.MAX_VALUE);
        return textFieldParamContainer;
    }

    /**
     * Amount columns created here get no precision, scale or currency link; only amounts built
     * from entity properties in buildFieldParamContainer carry those.
     */
    private static AmountFieldParamContainer addAmountFieldColumn(EntityMetadata entityMetadata,
                                                                  String key, String name) {
        AmountFieldParamContainer amountFieldParamContainer = new AmountFieldParamContainer();
        amountFieldParamContainer.setKey(buildKey(key));
        amountFieldParamContainer.setName(name);
        amountFieldParamContainer.setHidden(true);
        amountFieldParamContainer.setEntityMetadata(entityMetadata);
        return amountFieldParamContainer;

    }

    /**
     * Combo columns created here get no items, unlike combos built from entity properties in
     * buildFieldParamContainer.
     */
    private static ComboFieldParamContainer addComboFieldColumn(EntityMetadata entityMetadata,
                                                                String key, String name) {
        ComboFieldParamContainer comboFieldParamContainer = new ComboFieldParamContainer();
        comboFieldParamContainer.setKey(buildKey(key));
        comboFieldParamContainer.setName(name);
        comboFieldParamContainer.setHidden(true);
        comboFieldParamContainer.setEntityMetadata(entityMetadata);
        return comboFieldParamContainer;
    }

    /**
     * Builds a hidden decimal column with no scale set; callers needing a scale set it afterwards,
     * as dealSpecialColumn does for the exchange rate.
     */
    private static DecimalFieldParamContainer addDecimalFieldColumn(EntityMetadata entityMetadata, String key, String name) {
        DecimalFieldParamContainer decimalFieldParamContainer = new DecimalFieldParamContainer();
        decimalFieldParamContainer.setKey(buildKey(key));
        decimalFieldParamContainer.setName(name);
        decimalFieldParamContainer.setHidden(true);
        decimalFieldParamContainer.setEntityMetadata(entityMetadata);
        return decimalFieldParamContainer;
    }

    /**
     * 特殊列处理
     * @param allContainer
     * @param adjFieldCfgWithPerm
     * @param controlMap
     */
    private static void dealSpecialColumn(List<EntryParamContainer> allContainer,
                                          DynamicObject adjFieldCfgWithPerm, Map<String, ControlAp> controlMap) {

        // Walks every column inside each group and adjusts it by container type and key. Columns
        // are compared by their "dy_" keys, so each plain name below passes through buildKey
        // first.
        for (EntryParamContainer entryParamContainer : allContainer) {
            if (entryParamContainer instanceof GroupParamContainer){
                GroupParamContainer groupParamContainer = (GroupParamContainer) entryParamContainer;
                List<EntryParamContainer> groupParamContainerChild = groupParamContainer.getChild();
                for (EntryParamContainer childParamContainer : groupParamContainerChild) {

                    if (childParamContainer instanceof BasedataFieldParamContainer){
                        BasedataFieldParamContainer basedataFieldParamContainer = (BasedataFieldParamContainer)childParamContainer;
                        if (buildKey("adjfile").equals(basedataFieldParamContainer.getKey())){
                            // 显示编码并以超链接展示
                            basedataFieldParamContainer.setDisplayProp("number");
                            basedataFieldParamContainer.setHyperlink(true);
                            basedataFieldParamContainer.setViewDetail(false);
                        } else if (buildKey("grade").equals(basedataFieldParamContainer.getKey())
                                || buildKey("rank").equals(basedataFieldParamContainer.getKey())
                                || buildKey("pregrade").equals(basedataFieldParamContainer.getKey())
                                || buildKey("prerank").equals(basedataFieldParamContainer.getKey())){
                            // Grade and rank columns, current and previous, use display style 1
                            // with detail viewing off.
                            basedataFieldParamContainer.setDisplayStyle(1);
                            basedataFieldParamContainer.setViewDetail(false);
                            // The key set is rebuilt for each grade or rank column and covers only
                            // the current group, so the audit lock applies only when a "calctype"
                            // column sits in the same group.
                            Set<String> containerKeys =
                                    groupParamContainerChild.stream().map(item -> item.getKey()).collect(Collectors.toSet());
                            if (containerKeys.contains(buildKey("calctype"))){
                                basedataFieldParamContainer.setLock("audit");
                            }

                        } else if (buildKey("currency").equals(basedataFieldParamContainer.getKey())){
                            // The currency basedata column is switched to edit style 1.
                            basedataFieldParamContainer.setBasedataEditStyle(1);
                        }
                    } else if (childParamContainer instanceof DecimalFieldParamContainer){
                        DecimalFieldParamContainer decimalFieldParamContainer = (DecimalFieldParamContainer)childParamContainer;
                        // The four percent and penetration-rate columns, current and previous,
                        // share one mask, a percent display format and a scale of 4.
                        if (buildKey("salarypercent").equals(decimalFieldParamContainer.getKey()) ||
                                buildKey("salaryseeprate").equals(decimalFieldParamContainer.getKey()) ||
                                buildKey("presalarypercent").equals(decimalFieldParamContainer.getKey()) ||
                                buildKey("presalaryseeprate").equals(decimalFieldParamContainer.getKey())) {
                            decimalFieldParamContainer.setMask("#,###");
                            decimalFieldParamContainer.setDisplayFormatString("##.00%");
                            decimalFieldParamContainer.setScale(4);
                        }
                        // The formula tips cover only the current and previous percent and
                        // penetration columns. The decision attribution type gets the
                        // decision-amount wording, and any other type gets the general amount
                        // wording.
                        if (buildKey("salarypercent").equals(decimalFieldParamContainer.getKey()) || buildKey("presalarypercent").equals(decimalFieldParamContainer.getKey())){
                            Tips percentTip = new Tips();
                            percentTip.setType("text");
                            // adjFieldCfgWithPerm is dereferenced here, so this pass needs a
                            // non-null configuration.
                            String attributionType = adjFieldCfgWithPerm.getString("attributiontype");
                            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)){
                                percentTip.setContent(
                                        new LocaleString(ResManager.loadKDString(
                                                "薪酬比率=定薪金额/(薪酬标准表相应薪等中位值*系数)*100",
                                                "DecAdjApprCreateGridHelper_6",
                                                "swc-hcdm-business",
                                                new Object[0])));
                            } else {
                                percentTip.setContent(
                                        new LocaleString(ResManager.loadKDString(
                                                "薪酬比率=金额/(薪酬标准表相应薪等中位值x系数)x100。",
                                                "DecAdjApprCreateGridHelper_16",
                                                "swc-hcdm-business",
                                                new Object[0])));
                            }
                            decimalFieldParamContainer.setTips(percentTip);
                        } else if (buildKey("salaryseeprate").equals(decimalFieldParamContainer.getKey())
                                || buildKey("presalaryseeprate").equals(decimalFieldParamContainer.getKey()) ) {
                            Tips rateTip = new Tips();
                            rateTip.setType("text");
                            String attributionType = adjFieldCfgWithPerm.getString("attributiontype");
                            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)){
                                rateTip.setContent(
                                        new LocaleString(ResManager.loadKDString(
                                                "薪酬渗透率=(定薪金额-(薪酬标准表相应薪等区间最小值*系数))/(薪酬标准表相应薪等区间最大值*系数-薪酬标准表相应薪等区间最小值*系数)*100",
                                                "DecAdjApprCreateGridHelper_7",
                                                "swc-hcdm-business",
                                                new Object[0])));
                            } else {
                                rateTip.setContent(
                                        new LocaleString(ResManager.loadKDString(
                                                "薪酬渗透率=(金额-(薪酬标准表相应薪等区间最小值x系数))/(薪酬标准表相应薪等区间最大值x系数-薪酬标准表相应薪等区间最小值x系数)x100。",
                                                "DecAdjApprCreateGridHelper_17",
                                                "swc-hcdm-business",
                                                new Object[0])));
                            }
                            decimalFieldParamContainer.setTips(rateTip);
                        } else if (buildKey(DecAdjApprConstants.KEY_EXRATEVALUE).equals(decimalFieldParamContainer.getKey())) {
                            // 汇率小数
                            decimalFieldParamContainer.setScale(10);
                        }
                    } else if (childParamContainer instanceof DateParamContainer){
                        DateParamContainer dateParamContainer = (DateParamContainer) childParamContainer;
                        // Only the "salbsed" date column gets a tip. The {0} argument is the four
                        // characters backslash, r, backslash, n as written in the Java literal,
                        // not a real line break.
                        if (buildKey("salbsed").equals(dateParamContainer.getKey())){
                            Tips salBsedTip = new Tips();
                            salBsedTip.setType("text");
                            String attributionType = adjFieldCfgWithPerm.getString("attributiontype");
                            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)){
                                salBsedTip.setContent(
                                        new LocaleString(ResManager.loadKDString(
                                                "定薪生效日期：是指定薪时所涉及每个定调薪项目的生效日期；{0}" +
                                                        "比如：本次定薪涉及定调薪项目为级别工资、绩效工资，但级别工资生效日期为" +
                                                        "2022年01月01日，绩效工资生效日期为2022年06月01日",
                                                "DecAdjApprCreateGridHelper_8",
                                                "swc-hcdm-business",
                                                new Object[]{"\\r\\n"})));
                            } else {
                                salBsedTip.setContent(
                                        new LocaleString(ResManager.loadKDString(
                                                "调薪生效日期：是指调薪时所涉及每个定调薪项目的生效日期；{0}" +
                                                        "比如：本次调薪涉及定调薪项目为级别工资、绩效工资，但级别工资生效日期为" +
                                                        "2022年01月01日，绩效工资生效日期为2022年06月01日",
                                                "DecAdjApprCreateGridHelper_18",
                                                "swc-hcdm-business",
                                                new Object[]{"\\r\\n"})));
                            }
                            dateParamContainer.setTips(salBsedTip);
                        }
                    } else if (childParamContainer instanceof MulBasedataFieldParamContainer){
                        MulBasedataFieldParamContainer mulBasedataFieldParamContainer = (MulBasedataFieldParamContainer)childParamContainer;
                        // Every multi-basedata column, whatever its key, gets a field id
                        // generation parameter built from its own "dy_" key.
                        mulBasedataFieldParamContainer.setFieldIdGenerationParam(new MulDynamicGridFieldIdGenerationParam(mulBasedataFieldParamContainer.getKey()));
                    } else if (childParamContainer instanceof TextFieldParamContainer){
                        TextFieldParamContainer textFieldParamContainer = (TextFieldParamContainer) childParamContainer;
                        if (buildKey(DecAdjApprConstants.KEY_REASON).equals(textFieldParamContainer.getKey())
                                ||
                                buildKey(DecAdjApprConstants.KEY_REMARK).equals(textFieldParamContainer.getKey())){
                            // 限制长度为255
                            textFieldParamContainer.setMaxLength(255);
                        } else  if (buildKey("amountstdrangedisplay").equals(textFieldParamContainer.getKey())) {
                            // The range display text is locked in the new, edit, view, submit and
                            // audit statuses.
                            textFieldParamContainer.setLock("new,edit,view,submit,audit");
                        } else if (buildKey("amountstdrange").equals(textFieldParamContainer.getKey())
                                ||
                                buildKey("preamountstdrange").equals(textFieldParamContainer.getKey())){
                            // Both stored range texts are forced hidden here regardless of the
                            // configured hidden flag; only the extension step that runs afterwards
                            // can change that.
                            textFieldParamContainer.setHidden(true);
                            // json较长, 不限制长度
                            textFieldParamContainer.setMaxLength(Integer.MAX_VALUE);
                        }
                    }
                }
            }
        }
    }

    /**
     * The first matching instanceof branch decides the container, so the order of these checks
     * matters for any property that matches more than one type. A type with no branch yields null,
     * and the caller drops that field.
     */
    private static FieldParamContainer buildFieldParamContainer(IDataEntityProperty dataEntityProperty, Field<?> field) {
        FieldParamContainer fieldParamContainer = null;
        if (dataEntityProperty instanceof CurrencyProp){
            fieldParamContainer = new CurrencyFieldParamContainer();
        } else if (dataEntityProperty instanceof AmountProp){
            AmountFieldParamContainer amountFieldParamContainer = new AmountFieldParamContainer();
            // Nullability, precision and scale are taken from the entity's amount property.
            amountFieldParamContainer.setEnableNull(dataEntityProperty.isEnableNull());
            amountFieldParamContainer.setPrecision(((AmountProp)dataEntityProperty).getPrecision());
            amountFieldParamContainer.setScale(((AmountProp)dataEntityProperty).getScale());
            // The linked currency name is prefixed, so "currency" becomes "dy_currency" and the
            // amount column points at the grid column rather than the entity field. A blank name
            // leaves the amount with no currency link.
            String currencyFieldId = ((AmountProp)dataEntityProperty).getControlPropName();
            if (StringUtils.isNotBlank(currencyFieldId)){
                amountFieldParamContainer.setControlPropName(buildKey(currencyFieldId));
                amountFieldParamContainer.setCurrencyFieldId(buildKey(currencyFieldId));
            }
            fieldParamContainer = amountFieldParamContainer;
        } else if (dataEntityProperty instanceof DecimalProp) {
            DecimalFieldParamContainer decimalFieldParamContainer = new DecimalFieldParamContainer();
            decimalFieldParamContainer.setEnableNull(dataEntityProperty.isEnableNull());
            fieldParamContainer = decimalFieldParamContainer;
        } else if (dataEntityProperty instanceof BasedataProp){
            BasedataFieldParamContainer basedataFieldParamContainer = new BasedataFieldParamContainer();
            basedataFieldParamContainer.setBaseEntityId(((BasedataProp)dataEntityProperty).getBaseEntityId());
            fieldParamContainer = basedataFieldParamContainer;
        } else if (dataEntityProperty instanceof ComboProp){
            ComboFieldParamContainer comboFieldParamContainer = new ComboFieldParamContainer();
            // The cast assumes the entity field with the same key is a ComboField whenever the
            // property is a ComboProp; a null or different field fails here.
            comboFieldParamContainer.setItems(((ComboField)field).getItems());
            fieldParamContainer = comboFieldParamContainer;
        } else if (dataEntityProperty instanceof DateProp){
            fieldParamContainer = new DateParamContainer();
        } else if (dataEntityProperty instanceof FieldProp){
            fieldParamContainer = new TextFieldParamContainer();
        } else if (dataEntityProperty instanceof MulBasedataProp) {
            MulBasedataProp property = (MulBasedataProp)dataEntityProperty;
            MulBasedataFieldParamContainer mulBasedataFieldParamContainer = new MulBasedataFieldParamContainer();
            mulBasedataFieldParamContainer.setBaseEntityId(property.getBaseEntityId());
            fieldParamContainer = mulBasedataFieldParamContainer;
        }
        return fieldParamContainer;
    }

    private static void setBaseFieldValue(FieldParamContainer fieldParamContainer, EntityMetadata entityMetadata,
                                          String propertyName, ControlAp<?> formMetaItem,
                                          IDataEntityProperty property) {
        // Key, caption and lock come from the property name and the form control; the caption is
        // the control name's value for the current locale.
        fieldParamContainer.setKey(buildKey(propertyName));
        fieldParamContainer.setName(formMetaItem.getName().getLocaleValue());
        fieldParamContainer.setEntityMetadata(entityMetadata);
        fieldParamContainer.setLock(formMetaItem.getLock());
        if (property instanceof IFieldHandle){
            IFieldHandle fieldHandle = (IFieldHandle)property;
            // Copy, export and import flags start from the entity property; createEntryBuildParam
            // then overwrites import and export from the configuration.
            Features copyAndExport = EntryParamContainerBaseHelper.createInitFeature(false);
            copyAndExport.setCopyable(fieldHandle.isCopyable());
            copyAndExport.setExportable(fieldHandle.isExportable());
            copyAndExport.setImportable(fieldHandle.isImportable());
            fieldParamContainer.setFeatures(copyAndExport);
        }
        if (property instanceof FieldProp){
            FieldProp dynamicProperty = (FieldProp)property;
            // Only FieldProp properties pass a default value on to the column.
            fieldParamContainer.setDefValue(dynamicProperty.getDefValue());
        }
    }


    public static String buildKey(String propertyName) {
        // For example, "grade" gives "dy_grade". Every grid column built in this class uses this
        // prefix, and the copy methods below rely on it to find grid fields.
        return "dy_" + propertyName;
    }

    public static String getKey(String propertyName, boolean isList, boolean isEntity) {
        // Only a list property inside an entity is qualified with "entryentity."; for example,
        // ("grade", true, true) gives "entryentity.grade", while any call with isList false
        // returns the name unchanged.
        return isList ? (isEntity ? ("entryentity" + "." + propertyName) : propertyName) : propertyName;
    }

    public static String replace(String propertyName) {
        // Removes every "dy_" in the string, not only a leading one; for example, "dy_grade" gives
        // "grade".
        return propertyName.replace("dy_", "");
    }

    /**
     * 获得协同表单属性,除分录
     * @param entityType
     * @return
     */
    public static Map<String, IDataEntityProperty> getAdjApprPersonPropertyMap(DynamicObjectType entityType) {
        DataEntityPropertyCollection entityTypeProperties = entityType.getProperties();
        // Entry properties are left out. Collectors.toMap without a merge function throws
        // IllegalStateException if two remaining properties share a name.
        Map<String, IDataEntityProperty> adjApprPersonPropertyMap =
                entityTypeProperties.stream().filter(dataEntityProperty -> !"entryentity".equals(dataEntityProperty.getName())).collect(
                        Collectors.toMap(IMetadata::getName, Function.identity()));
        return adjApprPersonPropertyMap;
    }

    /**
     * 获得协同表单属性,分录
     * @return
     */
    public static Map<String, IDataEntityProperty> getAdjApprPersonEntryPropertyMap() {
        // Reads the entry row type of hcdm_adjapprperson from the metadata cache, so this method
        // takes no argument and always covers that one form.
        DynamicObjectType entityType = EntityMetadataCache.getDataEntityType("hcdm_adjapprperson");
        DynamicObjectType entryEntityProperty = ((EntryProp)entityType.getProperty("entryentity")).getDynamicCollectionItemPropertyType();
        Map<String, IDataEntityProperty> adjApprPersonEntryPropertyMap =
                entryEntityProperty.getProperties().stream().collect(
                        Collectors.toMap(IMetadata::getName, Function.identity()));
        return adjApprPersonEntryPropertyMap;
    }

    /**
     * 获取属性实体
     * @return
     */
    public static Map<String, IDataEntityProperty> getApprBillEntryPropertyMap(EntityType entityType) {
        // For example, "dy_grade" and a plain "grade" both map to "grade", and the one met first
        // in property order is kept.
        DataEntityPropertyCollection entityTypeProperties = entityType.getProperties();
        // key去掉dy_前缀, 重复时保留第一个
        Map<String,  IDataEntityProperty> adjApprBillEntryPropertyMap = entityTypeProperties.stream().collect(Collectors.toMap(dataEntityProperty -> dataEntityProperty.getName().replace("dy_", ""),
                Function.identity(),(k1,k2)->k1));
        return  adjApprBillEntryPropertyMap;
    }

    /**
     * 将分录值设置到协同表单属性
     * @param dataEntityPropertyMap
     * @param propertyKey
     * @param adjApprPerson
     * @param entryValue
     */
    public static void setAdjApprPersonData(Map<String, IDataEntityProperty> dataEntityPropertyMap,
                                            String propertyKey,DynamicObject adjApprPerson, DynamicObject entryValue) {
        // propertyKey is the plain property name: values are read from the grid row under the
        // "dy_" key and written to the person under the plain key. A key missing from the map, or
        // a type with no branch, copies nothing.
        IDataEntityProperty entityProperty = dataEntityPropertyMap.get(propertyKey);
        if(entityProperty instanceof BasedataProp) {
            DynamicObject baseDataData = entryValue.getDynamicObject(buildKey(propertyKey));
            adjApprPerson.set(propertyKey,baseDataData);
        }
        else if(entityProperty instanceof DateProp) {
            Date dateData = entryValue.getDate(buildKey(propertyKey));
            adjApprPerson.set(propertyKey,dateData);
        }
        else if(entityProperty instanceof ComboProp || entityProperty instanceof TextProp) {
            String stringData = entryValue.getString(buildKey(propertyKey));
            adjApprPerson.set(propertyKey,stringData);
        }else if (entityProperty instanceof IntegerProp){
            // seq and id are row system fields, so they are read from the row under their plain
            // names instead of a prefixed column.
            if (entityProperty.getName().equals("seq")){
                Integer seqData = entryValue.getInt(propertyKey);
                if (seqData != null){
                    adjApprPerson.set(propertyKey, seqData);
                }
            } else {
                Integer intData = entryValue.getInt(buildKey(propertyKey));
                if (intData != null){
                    adjApprPerson.set(propertyKey, intData);
                }
            }
        }else if (entityProperty instanceof LongProp ){
            if (entityProperty.getName().equals("id")){
                Long longData = entryValue.getLong(propertyKey);
                if (longData != null){
                    adjApprPerson.set(propertyKey, longData);
                }
            } else {
                Long longData = entryValue.getLong(buildKey(propertyKey));
                if (longData != null){
                    adjApprPerson.set(propertyKey, longData);
                }
            }
        }else if (entityProperty instanceof DecimalProp || entityProperty instanceof AmountProp){
                // There is no null check here, unlike the integer and long branches, so an empty
                // grid value sets the person's value to null.
                BigDecimal bigDecimalData = entryValue.getBigDecimal(buildKey(propertyKey));
                adjApprPerson.set(propertyKey, bigDecimalData);
        }else if (entityProperty instanceof MulBasedataProp){
            DynamicObjectCollection entryMulData = entryValue.getDynamicObjectCollection(buildKey(propertyKey));
            DynamicObjectCollection adjApprPersonMulData = adjApprPerson.getDynamicObjectCollection(propertyKey);
            // Multi-basedata values replace the person's selections.
            adjApprPersonMulData.clear();
            for (DynamicObject mulBasedata : entryMulData) {
                // Each grid multi-basedata row contributes only its "fbasedataid" object.
                DynamicObject dynamicObject = mulBasedata.getDynamicObject("fbasedataid");
                // New rows are created with the person collection's own row type instead of adding
                // the grid's rows directly.
                DynamicObject newMultiBaseData = new DynamicObject(adjApprPersonMulData.getDynamicObjectType());
                newMultiBaseData.set("fbasedataid", dynamicObject);
                adjApprPersonMulData.add(newMultiBaseData);
            }
            adjApprPerson.set(propertyKey, adjApprPersonMulData);

        }
    }

    /**
     * 将协同表单属性值设置到调薪记录
     * @param adjDetailFieldToRecordFieldMap
     * @param adjApprPropertyMap
     * @param adjApprPerson
     * @param decAdjLogDyObj
     */
    public static void convertAdjPerToRecord(Map<String, String> adjDetailFieldToRecordFieldMap,
                                             Map<String, IDataEntityProperty> adjApprPropertyMap,
                                             DynamicObject adjApprPerson, DynamicObject decAdjLogDyObj) {
        // Only fields that exist on the record's own type are written; other mapped names are
        // skipped at the lookup below.
        DataEntityPropertyCollection recordPersonProps = decAdjLogDyObj.getDataEntityType().getProperties();
        for (Map.Entry<String, IDataEntityProperty> subEntry : adjApprPropertyMap.entrySet()) {
            String propertyKey = subEntry.getKey();
            // Adjustment file and adjustment reason are never copied by this loop, whatever the
            // map holds.
            if ("adjfile".equals(propertyKey) || "salaryadjrsn".equals(propertyKey)){
                continue;
            }
            String decAdjLogProKey = adjDetailFieldToRecordFieldMap.get(propertyKey);
            // A person field without a mapping is skipped. The map is keyed by person field name
            // and yields the record field name.
            if (decAdjLogProKey == null || decAdjLogProKey == null){
                continue;
            }
            IDataEntityProperty property = recordPersonProps.get(decAdjLogProKey);
            if (property == null){
                continue;
            }
            IDataEntityProperty adjApprProperty = subEntry.getValue();
            // The branch is chosen by the person property's type, but the cast uses the record
            // property, so a mapped record field must also be multi-basedata. Each copied row
            // carries both the base data object and its id.
            if (adjApprProperty instanceof MulBasedataProp){
                DynamicObjectCollection multiBaseDataDyColl =
                        new DynamicObjectCollection(
                                ((MulBasedataProp)property).getDynamicCollectionItemPropertyType(),
                                null);
                DynamicObjectCollection mulBaseData = adjApprPerson.getDynamicObjectCollection(propertyKey);
                for (DynamicObject baseDatum : mulBaseData) {
                    DynamicObject value = new DynamicObject(multiBaseDataDyColl.getDynamicObjectType());
                    value.set("fbasedataid", baseDatum.get("fbasedataid"));
                    value.set("fbasedataid_id", baseDatum.get("fbasedataid_id"));
                    multiBaseDataDyColl.add(value);
                }
                decAdjLogDyObj.set(decAdjLogProKey, multiBaseDataDyColl);
            } else if (adjApprProperty instanceof BasedataProp) {
                DynamicObject baseData = adjApprPerson.getDynamicObject(propertyKey);
                decAdjLogDyObj.set(decAdjLogProKey, baseData);
            } else if (adjApprProperty instanceof DateProp) {
                Date date = adjApprPerson.getDate(propertyKey);
                decAdjLogDyObj.set(decAdjLogProKey, date);
            } else if (adjApprProperty instanceof ComboProp || adjApprProperty instanceof TextProp) {
                String stringData = adjApprPerson.getString(propertyKey);
                decAdjLogDyObj.set(decAdjLogProKey, stringData);
            } else if (adjApprProperty instanceof LongProp){
                Long longData = adjApprPerson.getLong(propertyKey);
                decAdjLogDyObj.set(decAdjLogProKey, longData);
            } else if (adjApprProperty instanceof DecimalProp || adjApprProperty instanceof AmountProp || adjApprProperty instanceof IntegerProp){
                BigDecimal numData = adjApprPerson.getBigDecimal(propertyKey);
                decAdjLogDyObj.set(decAdjLogProKey, numData);
            }

        }
    }



    /**
     * 数据添加到审批单分录
     * @param dataEntityPropertyMap
     * @param propertyKey
     * @param fromEntryValue
     * @param toEntryValue
     */
    public static void setAdjApprBillEntryData(Map<String, IDataEntityProperty> dataEntityPropertyMap,
                                               String propertyKey, DynamicObject fromEntryValue,
                                               DynamicObject toEntryValue) {
        // fromEntryValue不包含该key时直接返回
        IDataEntityProperty entityProperty = dataEntityPropertyMap.get(propertyKey);
        DataEntityPropertyCollection properties = fromEntryValue.getDynamicObjectType().getProperties();
        if (!properties.containsKey(propertyKey)){
            return;
        }
        // This runs opposite to setAdjApprPersonData: it reads the plain-named value from the
        // source row and writes it to the "dy_" grid field. Null values are skipped except for
        // non-id longs.
        if(entityProperty instanceof BasedataProp) {
            DynamicObject baseDataData = fromEntryValue.getDynamicObject(propertyKey);
            if (baseDataData != null){
                toEntryValue.set(buildKey(propertyKey),baseDataData);
            }
        }
        else if(entityProperty instanceof DateProp) {
            Date dateData = fromEntryValue.getDate(propertyKey);
            if (dateData != null){
                toEntryValue.set(buildKey(propertyKey),dateData);
            }
        }
        else if(entityProperty instanceof ComboProp || entityProperty instanceof TextProp) {
            String stringData = fromEntryValue.getString(propertyKey);
            if (stringData != null){
                toEntryValue.set(buildKey(propertyKey),stringData);
            }
        }else if (entityProperty instanceof IntegerProp){
            if (entityProperty.getName().equals("seq")){
                Integer seqData = fromEntryValue.getInt(propertyKey);
                if (seqData != null){
                    toEntryValue.set(propertyKey, seqData);
                }
            } else {
                Integer intData = fromEntryValue.getInt(propertyKey);
                if (intData != null){
                    toEntryValue.set(buildKey(propertyKey), intData);
                }
            }
        }else if (entityProperty instanceof LongProp ){
            Long longData = fromEntryValue.getLong(propertyKey);
            // The id goes to the row's plain id field; any other long is written to its prefixed
            // column even when null.
            if (entityProperty.getName().equals("id")){
                if (longData != null) {
                    toEntryValue.set(propertyKey, longData);
                }
            } else {
                toEntryValue.set(buildKey(propertyKey), longData);
            }
        }else if (entityProperty instanceof DecimalProp || entityProperty instanceof AmountProp){
            BigDecimal bigDecimalData = fromEntryValue.getBigDecimal(propertyKey);
            if (bigDecimalData != null){
                toEntryValue.set(buildKey(propertyKey),bigDecimalData);
            }
        }else if (entityProperty instanceof MulBasedataProp){
            DynamicObjectCollection adjApprPersonMulData = fromEntryValue.getDynamicObjectCollection(propertyKey);
            // The source collection is passed to set as is, without building new rows as
            // setAdjApprPersonData does.
            toEntryValue.set(buildKey(propertyKey), adjApprPersonMulData);
        }
    }


    /***
     * 支持多个字段合并为key
     * @param fields 字段value
     * @return
     */
    public static String combineStrings(String... fields) {
        // Joins with "&"; for example, ("1001", "2") gives "1001&2". No arguments give an empty
        // string, and a null argument appears as "null".
        StringJoiner sj = new StringJoiner("&");
        for (String field : fields) {
            sj.add(field);
        }
        return sj.toString();
    }

}
