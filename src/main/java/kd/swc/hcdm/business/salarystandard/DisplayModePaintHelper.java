/*
 * Builds a set of dynamic checkbox fields that switch display options for salary standard data,
 * and keeps those fields in step with the form. There is one "only salary count" box, plus one box
 * for each rank and each standard item that the helper lookups return. Each lifecycle step
 * rebuilds the same entity list and gets the same keys from getFieldKeyByType:
 * registerDynamicProps adds the boolean properties, toLoadCustomControlMetas injects control
 * metadata, toCreateNewData fills the data entity, and toBindData adds the runtime controls. Query
 * views list only item boxes, while setting forms also list rank boxes. Later,
 * dynamicObjToDisplayParam reads the checked values back by key into a DisplayParamNew.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.control.FieldAp;
import kd.sdk.swc.hcdm.common.stdtab.DisplayModeCheckBoxEntity;
import kd.sdk.swc.hcdm.common.stdtab.DisplayParamNew;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardEntryData;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStandardTypeEnum;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.lang3.StringUtils;

public class DisplayModePaintHelper {



    /**
     * getFieldKeyByType prepends these prefixes, and dynamicObjToDisplayParam strips them again to
     * get back the numeric id. The two sides must keep the same strings.
     */
    public static final String PREFIX_RANK="rank_";
    public static final String PREFIX_ITEM="item_";

    /**
     * The "only salary count" box uses this key as its id, with type "only". getFieldKeyByType
     * therefore returns it unchanged.
     */
    public static final String KEY_DISPLAY_ONLYSALARYCOUNT="show_salary_count";

    /**
     * 为historyDataForm的流式面板中注入由【职级】与标准项目构成的包含checkbox类型的字段
     * @param args 在LoadCustomControlMetas事件中获取到的LoadCustomControlMetasArgs参数
     * @param flexPanelKey 流式面板Key值
     * @param isQueryView 是否是查询视图
     */
    public static void toLoadCustomControlMetas(LoadCustomControlMetasArgs args, String flexPanelKey,
                                                boolean isQueryView,
                                                SalaryStandardTypeEnum typeEnum,
                                                DisplayModeCheckBoxEntity displayOnlySalaryCount ) {

        // The two lists differ. The query view gives only item boxes and pre-checks preset
        // salary-count items. The setting form adds rank boxes and uses the caller's
        // displayOnlySalaryCount entity, which gets mutated.
        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = isQueryView
                ? getCheckBoxEntitiesForQueryView(typeEnum)
                : getCheckBoxEntitiesForSettingForm(typeEnum, displayOnlySalaryCount);

        // 主表注册标准薪档信息需要多少个checkBox
        List<FieldAp> fieldAps = batchCreateCheckboxFieldAp(modeCheckBoxEntities);

        // 动态向customControls中注册checkBox控件元数据信息
        List<Object> metaItems = fieldAps.stream().map(FieldAp::createControl)
                .collect(Collectors.toCollection(() -> Lists.newArrayListWithExpectedSize(fieldAps.size())));
        // The framework reads one entry per target container: "id" names the flex panel and
        // "items" holds the control metadata to insert into it.
        Map<String, Object> checkboxFieldApMap = new HashMap<>(16);
        checkboxFieldApMap.put("id", flexPanelKey);
        checkboxFieldApMap.put("items", metaItems);
        args.getItems().add(checkboxFieldApMap);
    }

    /**
     * 为historyDataForm的流式面板中注入由【职级】与标准项目构成的包含checkbox类型的字段;
     * 为displayOnlySalaryCount 设置默认的"只显示工资统计 项"
     * @param args 在LoadCustomControlMetas事件中获取到的LoadCustomControlMetasArgs参数
     * @param flexPanelKey 流式面板Key值
     * @param isQueryView 是否是查询视图
     */
    public static void toLoadCustomControlMetas(LoadCustomControlMetasArgs args, String flexPanelKey,
                                                boolean isQueryView, SalaryStandardTypeEnum typeEnum ) {

        // The default box takes its label from SalaryStandardConstants and has index -2, so it
        // sorts ahead of every entity with a larger index.
        DisplayModeCheckBoxEntity displayOnlySalaryCount = getSalaryCountBoxEntity(SalaryStandardConstants.ONLY_SALARYCOUNT());

        toLoadCustomControlMetas(args, flexPanelKey, isQueryView, typeEnum, displayOnlySalaryCount);

    }


    /**
     * 为historyDataForm表单创建新视图并绑定对应的动态checkBox字段
     */
    public static void toCreateNewData(BizDataEventArgs args, IDataModel model,
                                       boolean isQueryView,
                                       SalaryStandardTypeEnum typeEnum) {

        // The keys set below are the same ones that registerDynamicProps registers for the same
        // isQueryView and typeEnum. The two calls have to agree on both arguments.
        DynamicObject dataEntity = new DynamicObject(model.getDataEntityType());
        // 维护其他新增checkBox属性映射关系

        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = isQueryView
                ? getCheckBoxEntitiesForQueryView(typeEnum)
                : getCheckBoxEntitiesForSettingForm(typeEnum);

        // Each box's default value is copied as it is. In the query view, that means items listed
        // in sysPresetStdItemIdsForSalaryCount start checked and everything else starts unchecked.
        for (DisplayModeCheckBoxEntity mode : modeCheckBoxEntities) {
            String fieldKey = getFieldKeyByType(mode.getType(), mode.getId());
            dataEntity.set(fieldKey, mode.isValue());
        }
        args.setDataEntity(dataEntity);
    }


    /**
     * The mapping keeps list order. For example, an item entity with id "42" becomes "item_42".
     */
    public static List<String> getFieldKeys(List<DisplayModeCheckBoxEntity> modeCheckBoxEntities) {
        return modeCheckBoxEntities.stream()
                .map(mode -> getFieldKeyByType(mode.getType(), mode.getId()))
                .collect(Collectors.toCollection(() -> new ArrayList<>(10)));

    }

    /**
     * These keys always come from the setting-form list: "show_salary_count" plus one rank_ key
     * per rank and one item_ key per item. They are used to read the second or fourth page back.
     */
    public static List<String> getSecondPageFieldKeys(SalaryStandardTypeEnum typeEnum) {
        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities =
                getCheckBoxEntitiesForSettingForm(typeEnum);
        return modeCheckBoxEntities.stream()
                .map(mode -> getFieldKeyByType(mode.getType(), mode.getId()))
                .collect(Collectors.toCollection(() -> new ArrayList<>(10)));
    }


    /**
     * 获取二级页面 数据中的checkBox的值,并设置到 displayParam中,没有设置的参数会被跳过
     */
    public static DisplayParamNew dynamicObjToDisplayParam(DisplayParamNew displayParam,
                                                           DynamicObject secondPageDyn,
                                                           List<String> fieldKeys) {

        // Every key goes through the same checks. A key is skipped when it is empty or when its
        // boolean could not be read and converted.
        for (String fieldKey : fieldKeys) {
            // -1 marks "no value". Any exception from getBoolean or from the conversion leaves it
            // at -1, so that key is skipped and the parameter is not changed.
            int value = -1;
            try {
                value = DisplayParamHelper.displayParamBooleanValueToInt(
                        secondPageDyn.getBoolean(fieldKey));
            } catch (Exception e) {
            }
            if (SWCStringUtils.isEmpty(fieldKey) || value == -1) {
                continue;
            }
            // Example: "rank_123" loses its 5-character prefix and becomes 123L. The value is
            // written only when getRankLevelValueById does not return -1 for that id, so this loop
            // never adds ids to displayParam.
            if (fieldKey.startsWith(PREFIX_RANK)) {
                if (displayParam.getRankLevelValueById(
                        Long.valueOf(fieldKey.substring(PREFIX_RANK.length()))) != -1) {
                    displayParam.setRankLevelValueById(
                            Long.valueOf(fieldKey.substring(PREFIX_RANK.length())), value);
                }
            } else if (fieldKey.startsWith(PREFIX_ITEM)) {
                // Item keys follow the same rule: "item_42" becomes 42L and is updated only when
                // getItemLevelValueById does not return -1 for it.
                if (displayParam.getItemLevelValueById(
                        Long.valueOf(fieldKey.substring(PREFIX_ITEM.length()))) != -1) {
                    displayParam.setItemLevelValueById(
                            Long.valueOf(fieldKey.substring(PREFIX_ITEM.length())),
                            value);
                }
            } else if (KEY_DISPLAY_ONLYSALARYCOUNT.equals(fieldKey)) {
                // The salary-count flag is overwritten only when its current value is not -1.
                if (displayParam.getDisplayOnlySalaryCount() != -1) {
                    displayParam.setDisplayOnlySalaryCount( value);
                }

            }
        }

        // The method returns the same instance it was given, mutated in place, which lets callers
        // chain the call.
        return displayParam;
    }



    /**
     * Picks the cached id of the second page, or of the fourth page when isSecondFromPage is
     * false, using the parent page id. It then looks up that child view and copies its checkbox
     * values into displayParam. The method returns with no change when displayParam is null, when
     * no page id is cached, or when the view cannot be found.
     */
    public static void trySetFromSecondOrFourthModel( IFormView curView, DisplayParamNew displayParam,
                                                      String parentPageId, SalaryStandardEntryData entryData,
                                                      boolean isSecondFromPage ) {

        if (displayParam == null) {
            return;
        }
        String secondPageId = isSecondFromPage ? SalaryStandardCacheHelper.getSecondPageId(parentPageId):SalaryStandardCacheHelper.getFourthPageId(parentPageId);
        if (StringUtils.isEmpty(secondPageId)) {
            return;
        }
        IFormView secondView = curView.getView(secondPageId);
        if (secondView == null) {
            return;
        }
        DynamicObject secondPageDyn = secondView.getModel().getDataEntity();
        // The keys depend on the standard type of the entry's base entity, so that the keys match
        // the boxes the child page registered for that type.
        List<String> fieldKeys = DisplayModePaintHelper
                .getSecondPageFieldKeys(entryData.getStdBaseEntity().getType());
        // 设置参数
        DisplayModePaintHelper.dynamicObjToDisplayParam(displayParam, secondPageDyn,  fieldKeys);

    }


    /**
     * This setting-form variant pre-checks boxes whose id is in either preset set, and keeps every
     * other box at its entity default.
     */
    public static void toCreateNewData(BizDataEventArgs args, IDataModel model,  SalaryStandardTypeEnum typeEnum) {

        DynamicObject dataEntity = new DynamicObject(model.getDataEntityType());
        // 维护其他新增checkBox属性映射关系

        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = getCheckBoxEntitiesForSettingForm(typeEnum);


        for (DisplayModeCheckBoxEntity mode : modeCheckBoxEntities) {
            String fieldKey = getFieldKeyByType(mode.getType(), mode.getId());
            // The ids are compared as strings. The only-salary-count box has the id
            // "show_salary_count", so it is checked only if a preset set holds that string.
            if (DisplayParamHelper.sysPresetGradeRankIds.contains(mode.getId())
            || DisplayParamHelper.sysPresetStdItemIdsForSalaryCount.contains(mode.getId())) {
                mode.setValue(true);
            }
            dataEntity.set(fieldKey, mode.isValue());
        }
        args.setDataEntity(dataEntity);
    }

    /**
     * 为指定的key（checkbox的key）创建字段控件
     */
    public static void createCheckBoxControl(OnGetControlArgs args,String key,IFormView formView) {
        // The control key is used as given, while the bound field key is its lower-case form. A
        // key like "item_42" gives the same text either way.
        FieldEdit checkBoxEdit = new FieldEdit();
        checkBoxEdit.setKey(key);
        checkBoxEdit.setView(formView);
        checkBoxEdit.setFieldKey(key.toLowerCase());
        checkBoxEdit.setModel(formView.getModel());
        args.setControl(checkBoxEdit);
    }


    /**
     * 将标准项目、职级等作为checkBox字段渲染到页面中
     * @param flexPaneKey 流式面板key
     * @param isQueryView 是否是查询视图
     */
    public static void toBindData(IFormView formView, String flexPaneKey,
                                  boolean isQueryView, SalaryStandardTypeEnum typeEnum) {
        // Builds the FieldAps in index order, then turns each one into a runtime control for the
        // panel.
        List<FieldAp> fieldAps = batchCreateCheckboxFieldAp(isQueryView
                ? getCheckBoxEntitiesForQueryView(typeEnum)
                : getCheckBoxEntitiesForSettingForm(typeEnum));

        // formView.getControl returns the control, which is used here as a Container; the flex
        // panel must be a container for this to work.
        Container flex = formView.getControl(flexPaneKey);
        List<Control> allControls = getControls(fieldAps);

        // An empty list returns early, before the panel's items are touched.
        if (allControls.isEmpty()) {
            return;
        }
        for (Control control : allControls) {
            // The view is attached before the control is added, so the control is tied to this
            // form when the panel renders it.
            control.setView(formView);
            flex.getItems().add(control);
        }
    }

    /**
     * Turns each FieldAp into its runtime Control, keeping the order of the input list.
     */
    private static List<Control> getControls(List<FieldAp> fieldAps) {
        List<Control> allControls = new ArrayList<>(fieldAps.size());
        for (FieldAp fieldAp : fieldAps) {
            allControls.add(fieldAp.buildRuntimeControl());
        }
        return allControls;
    }

    /**
     * 获取批量创建的字段列表
     *
     */
    public static List<FieldAp> batchCreateCheckboxFieldAp(
            List<DisplayModeCheckBoxEntity> modeCheckBoxEntities
    ) {
        List<FieldAp> fieldAps = new ArrayList<>(10);
        // Sorts the caller's list in place by index, which also changes the list passed in. The
        // box with index -2 comes before any entity with a larger index.
        modeCheckBoxEntities.sort(Comparator.comparing(DisplayModeCheckBoxEntity::getIndex));
        for (DisplayModeCheckBoxEntity entity : modeCheckBoxEntities) {
            // Each FieldAp id and key equals the field key, which is how later lookups by property
            // name find the same checkbox.
            String fieldKey = getFieldKeyByType(entity.getType(), entity.getId());
            FieldAp checkboxFieldAp =
                    createCheckboxFieldAp(
                            fieldKey,
                            entity.getName(),
                            entity.isValue());

            fieldAps.add(checkboxFieldAp);
        }
        return fieldAps;
    }


    /**
     * 创建CheckBox字段
     */
    public static FieldAp createCheckboxFieldAp(String checkBoxKey, String checkBoxName, boolean defValue) {
        FieldAp checkBoxFieldAp = new FieldAp();
        checkBoxFieldAp.setId(checkBoxKey);
        checkBoxFieldAp.setKey(checkBoxKey);
        // Enables update events, so toggling the box raises update events that the form's handlers
        // can use.
        checkBoxFieldAp.setFireUpdEvt(true);
        checkBoxFieldAp.setName(new LocaleString(checkBoxName));
        // 初始化control属性
        CheckBoxField ck = new CheckBoxField();
        ck.setName(new LocaleString(checkBoxName));
        ck.setKey(checkBoxKey);
        // 显示样式
        ck.setShowStyle(2);
        // This default is what a new value starts with. toCreateNewData also sets values
        // explicitly on the data entity.
        ck.setDefValue(defValue);
        checkBoxFieldAp.setField(ck);

        // 初始化样式
        Style inStyle = new Style();
        Margin inMargin = new Margin();
        // The fixed margins and height give every injected box the same spacing inside the flex
        // panel.
        inMargin.setBottom("15px");
        inMargin.setTop("7px");
        inStyle.setMargin(inMargin);
        checkBoxFieldAp.setStyle(inStyle);
        // 设置高度宽度文本
        checkBoxFieldAp.setHeight(new LocaleString("8px"));
        checkBoxFieldAp.setWidth(new LocaleString("auto"));
        checkBoxFieldAp.setTextAlign("center");
        // The busy tip text is loaded through ResManager under the resource key
        // DisplayModePaintHelper_0, so it follows the user's language.
        checkBoxFieldAp.setBusyTip(new LocaleString(ResManager.loadKDString("正在加载", "DisplayModePaintHelper_0", "swc-hcdm-business", new Object[0])));
        return checkBoxFieldAp;
    }

    /**
     * 注册checkBox类型字段
     * @param newMainType 用于注册新属性的实体类
     * @param isQueryView 是否是查询视图
     */
    public static void registerDynamicProps(MainEntityType newMainType,
                                            boolean isQueryView, SalaryStandardTypeEnum typeEnum) {
        // 用于注册checkBox属性
        List<DisplayModeCheckBoxEntity> displayModeCheckBoxEntities = isQueryView
                ? getCheckBoxEntitiesForQueryView(typeEnum)
                : getCheckBoxEntitiesForSettingForm(typeEnum);


        // The list is passed to registProp below, after the boolean properties have been
        // registered one by one.
        List<EntryParamContainer> fieldParam = Lists.newArrayListWithCapacity(10);
        for (DisplayModeCheckBoxEntity mode : displayModeCheckBoxEntities) {
            // Each box becomes a boolean property named by its field key, with the box value as
            // its default. It is flagged dbIgnore and has an empty alias.
            BooleanProp booleanProp = new BooleanProp();
            booleanProp.setDefValue(mode.isValue());
            String fieldKey = getFieldKeyByType(mode.getType(), mode.getId());
            booleanProp.setName(fieldKey);
            booleanProp.setDbIgnore(true);
            booleanProp.setAlias("");
            newMainType.registerSimpleProperty(booleanProp);
        }
        EntryParamContainerBaseHelper.registProp(fieldParam, newMainType);
    }

    /**
     * 获取checkBox控制显示或隐藏相关其他控件时 使用到的字段名(Control Key)
     */
    public static String getFieldKeyByType(String modeType, String id) {
        String fieldKey = "";
        // Example: ("item", "1001") gives "item_1001" and ("rank", "7") gives "rank_7". Type
        // "only" and any unknown type return the id unchanged. A null modeType throws a
        // NullPointerException, because Java string switches do.
        switch (modeType) {
            case "item": {
                fieldKey = PREFIX_ITEM + id;
            }
            break;
            case "rank": {
                fieldKey = PREFIX_RANK + id;
            }
            break;
            case "only": {
                fieldKey = id;
            }
            break;
            default:{
                fieldKey = id;
            }
        }
        return fieldKey;
    }


    /**
     * 获取历史数据查询展示参数列表
     */
    public static List<DisplayModeCheckBoxEntity> getCheckBoxEntitiesForSettingForm(SalaryStandardTypeEnum typeEnum, DisplayModeCheckBoxEntity displayOnlySalaryCount) {
        // Both lookups use the same typeEnum and the same second argument, 1. Either lookup may
        // return null.
        DynamicObject[] specialRankWithExt = GradeRankHelper.getInstance().getSpecialRankWithExt(typeEnum,1);
        DynamicObject[] varPredictItemWithExt = SalaryStdItemHelper.getVarPredictItemWithExt(typeEnum, 1);

        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = new ArrayList<>(10);
        // The box is made visible only for the SALARYCOUNT type, but it is always added to the
        // list. The returned list therefore always has at least one entry, and the passed entity
        // is modified.
        if (SalaryStandardTypeEnum.SALARYCOUNT.equals(typeEnum)) {
            displayOnlySalaryCount.setVisible(true);
        } else {
            displayOnlySalaryCount.setVisible(false);
        }
        modeCheckBoxEntities.add(displayOnlySalaryCount);

        // Rank boxes are added before item boxes. Each one uses the row's id and name with type
        // "rank". A null array adds nothing.
        if (specialRankWithExt != null) {
            for (DynamicObject specialRank : specialRankWithExt) {
                DisplayModeCheckBoxEntity displayModeCheckBoxEntity = new DisplayModeCheckBoxEntity(specialRank.getString("id"),
                        specialRank.getString("name"), "rank");
                modeCheckBoxEntities.add(displayModeCheckBoxEntity);
            }
        }
        // Item rows from a null array are skipped. Unlike in the query view, no item is
        // pre-checked here.
        if (varPredictItemWithExt!=null) {
            for (DynamicObject varPredictItem : varPredictItemWithExt) {
                DisplayModeCheckBoxEntity displayModeCheckBoxEntity = new DisplayModeCheckBoxEntity(varPredictItem.getString("id"),
                        varPredictItem.getString("name"), "item");
                modeCheckBoxEntities.add(displayModeCheckBoxEntity);
            }
        }
        return modeCheckBoxEntities;
    }

    /**
     * Convenience overload that creates a fresh default salary-count box on each call, so the
     * caller's entities are never shared.
     */
    public static List<DisplayModeCheckBoxEntity> getCheckBoxEntitiesForSettingForm(SalaryStandardTypeEnum typeEnum) {
        DisplayModeCheckBoxEntity displayOnlySalaryCount =
                getSalaryCountBoxEntity(SalaryStandardConstants.ONLY_SALARYCOUNT());
        return getCheckBoxEntitiesForSettingForm(typeEnum, displayOnlySalaryCount);
    }

    public static DisplayModeCheckBoxEntity getSalaryCountBoxEntity(String name) {
        DisplayModeCheckBoxEntity displayOnlySalaryCount=
                new DisplayModeCheckBoxEntity(KEY_DISPLAY_ONLYSALARYCOUNT, name, "only");
        // An index of -2 places this box first after the sort in batchCreateCheckboxFieldAp, ahead
        // of every entity with a larger index.
        displayOnlySalaryCount.setIndex(-2);
        return displayOnlySalaryCount;
    }

    /**
     * 获取查询视图的展示参数列表
     */
    public static List<DisplayModeCheckBoxEntity> getCheckBoxEntitiesForQueryView(
                                           SalaryStandardTypeEnum typeEnum) {
        // The query view performs only the item lookup, so no rank boxes appear in this list.
        DynamicObject[] varPredictItemWithExt = SalaryStdItemHelper.getVarPredictItemWithExt(typeEnum, 1);

        List<DisplayModeCheckBoxEntity> modeCheckBoxEntities = new ArrayList<>(10);

        DisplayModeCheckBoxEntity displayOnlySalaryCount =
                getSalaryCountBoxEntity(SalaryStandardConstants.ONLY_SALARYCOUNT());

        if (SalaryStandardTypeEnum.SALARYCOUNT.equals(typeEnum)) {
            displayOnlySalaryCount.setVisible(true);
        } else {
            displayOnlySalaryCount.setVisible(false);
        }
        modeCheckBoxEntities.add(displayOnlySalaryCount);


        if (varPredictItemWithExt!=null) {
            for (DynamicObject varPredictItem : varPredictItemWithExt) {
                DisplayModeCheckBoxEntity displayModeCheckBoxEntity =
                        new DisplayModeCheckBoxEntity(varPredictItem.getString("id"),
                        varPredictItem.getString("name"), "item");
                // Items whose string id is in the preset salary-count set start checked, and that
                // value then flows into the property defaults and the new data entity.
                if (DisplayParamHelper.sysPresetStdItemIdsForSalaryCount.contains(varPredictItem.getString("id"))) {
                    displayModeCheckBoxEntity.setValue(true);
                }
                modeCheckBoxEntities.add(displayModeCheckBoxEntity);
            }
        }
        return modeCheckBoxEntities;
    }


}
