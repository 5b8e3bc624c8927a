/*
 * Supports business data entry for adjustment approval analysis. It builds the dynamic value-entry
 * controls (date, decimal, text) for a flex panel and runs single-row queries against the biz data
 * source, biz data, biz item, item-to-BD and adjustment file person entities. It also runs batch
 * queries of confirmed biz data by person or employee. For interval items, each entry row's stored
 * range string is turned into min/max bounds, and candidate values are tested against those bounds
 * with DecimalConverter. Display values are produced either from the stored value or from the
 * matched entry name, and only DATE values are reformatted.
 */
package kd.swc.hcdm.business.adjapprbill.analysis;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.converter.DecimalConverter;
import kd.swc.hcdm.common.enums.DataTypeEnum;
import kd.swc.hsbp.business.imports.ValidateResults;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dynamic.grid.DateParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DecimalFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.CollectionUtils;

/**
 * 数据录入
 */
public class BizDataEntryHelper {

    /**
     * These two keys name the lower and upper bound in each per-entry map built by
     * convertBizItemEntryValueToBigDecimal and read back in isBizItemMinMaxValueRangeBatch.
     */
    public static String MIN_VALUE_KEY = "minValue";
    public static String MAX_VALUE_KEY = "maxValue";
    public static final int INIT_DECIMAL_SCALE = 10;

    /**
     * The panel key is fixed, and the three value controls from createFlexBuildParam are attached
     * to it by the platform helper.
     */
    public static FlexPanelAp createFlexPanelAp(EntityMetadata entityMetadata, int scale){
        List<EntryParamContainer> params = createFlexBuildParam(entityMetadata, scale);
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("valuepanelap");
        return EntryParamContainerBaseHelper.createControlAp(flexPanelAp, params);
    }

    /**
     * Builds the three value controls in order (date, decimal, text). All share the caption from
     * BizItemEntryHelper and the same entity metadata, and all are locked in the submit and audit
     * states.
     */
    public static List<EntryParamContainer> createFlexBuildParam(EntityMetadata entityMetadata, int scale) {
    	String lockState = "submit,audit";
        List<EntryParamContainer> allContainer = Lists.newArrayListWithCapacity(4);
        String valueCaption = BizItemEntryHelper.VALUE_CAPTION();

        // 日期
        DateParamContainer dateParamContainer = new DateParamContainer();
        dateParamContainer.setKey("bizitementdate");
        dateParamContainer.setName(valueCaption);
        dateParamContainer.setLock(lockState);
        dateParamContainer.setEntityMetadata(entityMetadata);
        ((List) allContainer).add(dateParamContainer);

        // 数字
        DecimalFieldParamContainer decimalParam = new DecimalFieldParamContainer();
        decimalParam.setKey("bizitementdecimal");
        decimalParam.setName(valueCaption);
        decimalParam.setEntityMetadata(entityMetadata);
        decimalParam.setLock(lockState);
        // The caller's scale sets the displayed decimals; the precision of 23 matches the
        // precision used for DecimalConverter in the range check.
        decimalParam.setScale(scale);
        decimalParam.setZeroShow(true);
        decimalParam.setPrecision(23);
        // Null is allowed, so an empty decimal cell stays null rather than becoming zero, while an
        // actual zero is still shown.
        decimalParam.setEnableNull(true);
        allContainer.add(decimalParam);

        // 文本
        TextFieldParamContainer textParam = new TextFieldParamContainer();
        textParam.setKey("bizitementtext");
        textParam.setName(valueCaption);
        textParam.setLock(lockState);
        textParam.setEntityMetadata(entityMetadata);
        ((List) allContainer).add(textParam);
        return allContainer;
    }

    
    public static DynamicObject queryBizDataSource(String dataSourceNumber) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_bizdatasource");
        QFilter filter = new QFilter("number", "=", dataSourceNumber);
        // Looks up one data source by its number; the result depends on queryOne when no row or
        // several rows match.
        DynamicObject dataSource = serviceHelper.queryOne(new QFilter[] { filter });
        return dataSource;
    }

    public static DynamicObject queryBizData(QFilter filter) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_bizdata");
        // Only bizitement.name is selected; getDisplayValueOfBizDataList reads exactly that field
        // for non-interval items.
        DynamicObject bizdataDy = helper.queryOne("bizitement.name", //
                new QFilter[] { filter });

        return bizdataDy;
    }

    public static DynamicObject queryBizItemByName(String name) {
        QFilter filter = new QFilter("name", "=", name);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_bizitem");
        // Selects just the interval flag, data type and value fields of the item matched by name.
        DynamicObject bizitemDy = helper.queryOne("isinterval, datatype, value",
                new QFilter[] { filter });
        return bizitemDy;
    }

    public static DynamicObject queryBizItemEntToBDById(Long id) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_bizitementtobd");
        DynamicObject itemToBdDy = helper.queryOne("name", new QFilter[] { new QFilter("id", "=", id) });
        return itemToBdDy;
    }

    public static DynamicObject queryAdjFilePerson(QFilter filter) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileperson");
        String selectProperties = "id, person";
        DynamicObject adjfileperson = serviceHelper.queryOne(selectProperties,
                new QFilter[] { filter });
        return adjfileperson;
    }

    public static DynamicObject[] queryBizdatas(Collection<Long> personIds,
                                                Collection<Long> bizitemIds,
                                                Date beginDate,
                                                Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_bizdata");
        // Only rows with status "C" for the given persons and items are returned.
        QFilter qFilter = new QFilter("person.id", "in", personIds);
        qFilter.and("bizitem.id", "in", bizitemIds);
        qFilter.and("status", "=", "C");

        // 查询日期范围
        if (null != beginDate && null != endDate) {
            qFilter.and("bizdatatime", "<=", endDate);
            qFilter.and("bizdatatime", ">=", beginDate);
        }

        return helper.query("id,person,employee,bizitemcategory,bizitem,bizitement,value,bizdatatime,createtime",//
                new QFilter[] { qFilter });
    }

    public static DynamicObject[] queryBizdatasByEmployee(Collection<Long> employeeIds,
                                                          Collection<Long> bizitemIds,
                                                          Date beginDate,
                                                          Date endDate) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_bizdata");
        // Same query as queryBizdatas, but keyed by employee id instead of person id.
        QFilter qFilter = new QFilter("employee.id", "in", employeeIds);
        qFilter.and("bizitem.id", "in", bizitemIds);
        qFilter.and("status", "=", "C");

        // 查询日期范围
        if (null != beginDate && null != endDate) {
            qFilter.and("bizdatatime", "<=", endDate);
            qFilter.and("bizdatatime", ">=", beginDate);
        }

        return helper.query("id,person,employee,bizitemcategory,bizitem,bizitement,value,bizdatatime,createtime",//
                new QFilter[] { qFilter });
    }

    /**
     * Returns one map per entry row, in row order. NUMBER and PERCENT parse the row's range string
     * into decimal bounds. DATE stores each bound as epoch milliseconds, and any other type leaves
     * the map empty.
     */
    private static List<Map<String, BigDecimal>> convertBizItemEntryValueToBigDecimal(
            DataTypeEnum datatype, DynamicObject bizItemDyObj) {
        DynamicObjectCollection bizItemEntColl = bizItemDyObj.getDynamicObjectCollection("entryentity");
        List<Map<String, BigDecimal>> valueList = new ArrayList<Map<String, BigDecimal>>(bizItemEntColl.size());
        for (DynamicObject bizItemEnt : bizItemEntColl) {
            Map<String, BigDecimal> minMax = new HashMap<String, BigDecimal>(2);
            String valueStr = bizItemEnt.getString("value");
            switch (datatype) {
            case NUMBER:
            case PERCENT: {
                BigDecimal startBD = BizItemEntryHelper.stringToDecimalRange(valueStr, true);
                BigDecimal endBD = BizItemEntryHelper.stringToDecimalRange(valueStr, false);
                minMax.put(MIN_VALUE_KEY, startBD);
                minMax.put(MAX_VALUE_KEY, endBD);
                break;
            }
            case DATE: {
                Date startDate = BizItemEntryHelper.stringToDateRange(valueStr, true);
                Date endDate = BizItemEntryHelper.stringToDateRange(valueStr, false);
                // A bound that does not parse stays null, which the range check later turns into
                // an empty side of the scope string.
                minMax.put(MIN_VALUE_KEY, startDate == null ? null : BigDecimal.valueOf(startDate.getTime()));
                minMax.put(MAX_VALUE_KEY, endDate == null ? null : BigDecimal.valueOf(endDate.getTime()));
                break;
            }
            default:
                break;
            }
            valueList.add(minMax);
        }
        return valueList;
    }

    public static boolean isBizItemMinMaxValueRange(boolean isInterval, DataTypeEnum datatype, DynamicObject bizItemDyObj, String value) {
        // A null value is never in range. An empty result, which is what a non-interval item
        // gives, is also reported as false.
        if (value == null) {
            return false;
        }
        List<Boolean> resultList = isBizItemMinMaxValueRangeBatch(isInterval, datatype, bizItemDyObj, Collections.singletonList(value));
        return resultList.isEmpty() ? false : resultList.get(0);
    }

    /**
     * 批量校验是否在录入项范围
     */
    public static List<Boolean> isBizItemMinMaxValueRangeBatch(boolean isInterval, DataTypeEnum datatype, DynamicObject bizItemDyObj, List<String> valueArr) {
        // 区间值时结果顺序跟入参valueArr对应，否则返回空列表
        ArrayList<Boolean> resultList = Lists.newArrayListWithExpectedSize(valueArr.size());
        // The result list lines up one-to-one with valueArr only for interval items; an empty
        // input or a non-interval item returns an empty list.
        if (CollectionUtils.isEmpty(valueArr)) {
            return resultList;
        }

        if (isInterval) {
            List<Map<String, BigDecimal>> entryValueList = convertBizItemEntryValueToBigDecimal(
                    datatype, bizItemDyObj);
            List<DecimalConverter> entryConverterList = Lists.newArrayListWithExpectedSize(entryValueList.size());
            for (Map<String, BigDecimal> entryValue : entryValueList) {
                BigDecimal minValue = entryValue.get(MIN_VALUE_KEY);
                BigDecimal maxValue = entryValue.get(MAX_VALUE_KEY);
                String minValueStr = minValue == null ? "" : minValue.toString();
                String maxValueStr = maxValue == null ? "" : maxValue.toString();
                // Example: bounds 10 and 20 give the scope "[10,20]"; a missing upper bound gives
                // "[10,]". For DATE items the bounds are millisecond values, so checked values are
                // compared on that same scale.
                String dataScope = "[" + minValueStr + "," + maxValueStr + "]";

                // The scale is read from the item on every entry, and Integer.parseInt throws if
                // the item has no numeric scale.
                String scale = bizItemDyObj.getString("scale");
                entryConverterList.add(new DecimalConverter(dataScope, 23, Integer.parseInt(scale)));
            }

            // Each value is tried against the entries in order and becomes true on the first
            // converter that accepts it. With entries [0,10] and [20,30], the value "25" fails the
            // first entry and passes the second.
            for (String value : valueArr) {
                Boolean checkResult = Boolean.FALSE;
                for (DecimalConverter entryConverter : entryConverterList) {
                    ValidateResults validateResults = entryConverter.checkVal(value);
                    if (validateResults.isSuccess()) {
                        // 只要匹配任何一项，即为true
                        checkResult = Boolean.TRUE;
                        break;
                    }
                }
                resultList.add(checkResult);
            }
        }
        return resultList;
    }

    /**
     * 从当前数据中，获取展示的值
     */
    public static String getDisplayValueOfBizDataList(DynamicObject queryValue) {
        // Returns null when the record has no biz item or its data type code maps to no
        // DataTypeEnum.
        DynamicObject bizItemDyObj = queryValue.getDynamicObject("bizitem");
        if (bizItemDyObj == null) {
            return null;
        }

        int dataType = bizItemDyObj.getInt("datatype");
        boolean isInterval = bizItemDyObj.getBoolean("isinterval");
        DataTypeEnum dataTypeEnum = DataTypeEnum.getByCode(dataType);
        if (dataTypeEnum == null) {
            return null;
        }

        // 区间值直接取值，否则取录入项名称
        String dbValue;
        // An interval item displays the stored value. Otherwise a second query by the record's id
        // fetches the matched entry's name.
        if (isInterval) {
            dbValue = queryValue.getString("value");
        } else {
            QFilter qFilter = new QFilter("id", "=", queryValue.getLong("id"));
            DynamicObject bizDataDyObj = queryBizData(qFilter);
            dbValue = bizDataDyObj.getString("bizitement.name");
        }

        String displayValue = dbValueToDisplaySingleValue(dataTypeEnum, dbValue);
        return displayValue;
    }

    /**
     * 对于单值的展示
     */
	public static String dbValueToDisplaySingleValue(DataTypeEnum dataTypeEnum, String dbValue) {
		// Only DATE values are parsed and reformatted; every other type is returned unchanged,
		// including null.
		String displayValue = dbValue;
		switch (dataTypeEnum) {
		case DATE: {
            Date date = BizItemEntryHelper.stringToDate(dbValue);
            displayValue = SWCDateTimeUtils.formatDate(date);
            break;
		}
		default:
			break;
		}
		return displayValue;
	}



}
