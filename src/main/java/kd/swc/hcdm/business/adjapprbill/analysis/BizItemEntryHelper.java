/*
 * Builds the option entry grid for an analysis item and converts its values between the stored
 * string form and typed or display values. createEntryAp takes the column containers from
 * createEntryBuildParam and hands them to EntryParamContainerBaseHelper to build the control, and
 * getEntryFieldNotIn lets callers pick which of those columns to leave out. Stored values are
 * strings: a date is its epoch milliseconds, and a range is two parts joined by "-", with an empty
 * side for an open numeric bound. The parse methods read what the write methods produce, and
 * dbValueToDisplayValue and checkIntervalOverlap both work on that stored form.
 */
package kd.swc.hcdm.business.adjapprbill.analysis;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.swc.hcdm.common.enums.DataTypeEnum;
import kd.swc.hsbp.common.dynamic.grid.DateParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DateRangeParamContainer;
import kd.swc.hsbp.common.dynamic.grid.DecimalFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.dynamic.grid.TextAreaFieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * description: 分析项选项分录 Helper
 *
 */
public class BizItemEntryHelper {

	/**
	 * 选项分录全部字段
	 */
	public static final List<String> ALL_ENTRY_FIELDS = Lists.newArrayList("decimal_min", "decimal_max", "percent_min",
			"percent_max", "daterange", "date", "value", "valuedescription");

	/**
	 * Each caption is looked up through ResManager on every call, under its own resource key in
	 * the swc-hcdm-business project, rather than being held in a constant.
	 */
	public static String MIN_CAPTION() {
		return ResManager.loadKDString("最小值", "BizItemEntryHelper_01", "swc-hcdm-business", new Object[0]);
	}

	public static String MAX_CAPTION() {
		return ResManager.loadKDString("最大值", "BizItemEntryHelper_02", "swc-hcdm-business", new Object[0]);
	}

	public static String VALUE_CAPTION() {
		return ResManager.loadKDString("值", "BizItemEntryHelper_03", "swc-hcdm-business", new Object[0]);
	}

	/**
	 * Total digit count given to every decimal column built here; the digits after the point come
	 * from the scale argument instead.
	 */
	public static final int DECIMAL_PRECISION = 23;

	public static final int DECIMAL_SCALE = 2;

	public static final String INTERVAL_SEPARATOR = "-";

	/**
	 * checkIntervalOverlap uses this in place of a missing upper bound, so "100-" is compared as
	 * 100 up to Long.MAX_VALUE.
	 */
	public static final BigDecimal NUMBER_INFINITY = BigDecimal.valueOf(Long.MAX_VALUE);

	/**
	 * checkIntervalOverlap uses this in place of a missing lower bound, so "-100" is compared as
	 * Long.MIN_VALUE up to 100.
	 */
	public static final BigDecimal NUMBER_INFINITESIMAL = BigDecimal.valueOf(Long.MIN_VALUE);

	/**
	 * Keeps the order of ALL_ENTRY_FIELDS, so getEntryFieldNotIn("date", "value") gives the other
	 * six keys; a null or empty target leaves all eight, since ArrayUtils.contains is false for
	 * them.
	 */
	public static String[] getEntryFieldNotIn(String... target) {
		List<String> result = Lists.newArrayListWithCapacity(ALL_ENTRY_FIELDS.size());
		for (String entryField : ALL_ENTRY_FIELDS) {
			if (!ArrayUtils.contains(target, entryField)) {
				result.add(entryField);
			}
		}

		return result.toArray(new String[0]);
	}

	/**
	 * 选项分录
	 *
	 * @param entityMetadata
	 * @param dataTypeEnum   数据类型
	 * @param isInterval     是否区间
	 * @param scale          小数点
	 * @return
	 */
	public static EntryAp createEntryAp(EntityMetadata entityMetadata, DataTypeEnum dataTypeEnum, boolean isInterval,
			int scale) {
		// The column containers are built first and are attached only after the entry itself is
		// configured.
		List<EntryParamContainer> params = createEntryBuildParam(entityMetadata, dataTypeEnum, isInterval, scale);
		EntryAp entryAp = EntryParamContainerBaseHelper.createEntryAp("entryentity");
		// The entry shows row selection checkboxes, allows several selected rows and shows a
		// sequence column.
		entryAp.setShowSelChexkbox(true);
		entryAp.setMulti(true);
		entryAp.setShowSeq(true);
		return EntryParamContainerBaseHelper.createControlAp(entryAp, params);
	}

	/**
	 * 选项分录字段参数
	 *
	 * @param entityMetadata
	 * @param dataTypeEnum   数据类型
	 * @param isInterval     是否区间
	 * @param scale          小数点
	 * @return
	 */
	public static List<EntryParamContainer> createEntryBuildParam(EntityMetadata entityMetadata,
			DataTypeEnum dataTypeEnum, boolean isInterval, int scale) {
		// Passed to setLock on every column built below.
		String lockState = "submit,audit";
		String captionName = VALUE_CAPTION();
		// Initial capacity only; the list ends up with eight containers, one for each key in
		// ALL_ENTRY_FIELDS.
		List<EntryParamContainer> allContainer = Lists.newArrayListWithCapacity(4);
		// 日期区间
		DateRangeParamContainer dateRangeParamContainer = new DateRangeParamContainer();
		dateRangeParamContainer.setKey("daterange");
		dateRangeParamContainer.setName(captionName);
		dateRangeParamContainer.setWidth("120px");
		// The range stores its two ends under these separate sub-field keys.
		dateRangeParamContainer.setStartDateFieldKey("daterange_startdate");
		dateRangeParamContainer.setEndDateFieldKey("daterange_enddate");
		dateRangeParamContainer.setLock(lockState);
		allContainer.add(dateRangeParamContainer);

		// 日期
		DateParamContainer dateParamContainer = new DateParamContainer();
		dateParamContainer.setKey("date");
		dateParamContainer.setName(captionName);
		dateParamContainer.setWidth("120px");
		dateParamContainer.setLock(lockState);
		allContainer.add(dateParamContainer);

		// 数字浮点
		DecimalFieldParamContainer decimalMinParam = new DecimalFieldParamContainer();
		decimalMinParam.setKey("decimal_min");
		String name = MIN_CAPTION();
		// With no interval, the min column is captioned as the single value, while the max column
		// below keeps the max caption either way.
		if (!isInterval) {
			name = captionName;
		}
		decimalMinParam.setName(name);
		decimalMinParam.setEntityMetadata(entityMetadata);
		decimalMinParam.setWidth("120px");
		// Letting the field be empty lets a bound be left blank, which the range format stores as
		// an empty side.
		decimalMinParam.setEnableNull(true);
		decimalMinParam.setZeroShow(true);
		decimalMinParam.setLock(lockState);
		decimalMinParam.setScale(scale);
		decimalMinParam.setPrecision(DECIMAL_PRECISION);
		decimalMinParam.setTextAlign("left");
		allContainer.add(decimalMinParam);

		DecimalFieldParamContainer decimalMaxParam = new DecimalFieldParamContainer();
		decimalMaxParam.setKey("decimal_max");
		decimalMaxParam.setName(MAX_CAPTION());
		decimalMaxParam.setEntityMetadata(entityMetadata);
		decimalMaxParam.setWidth("120px");
		decimalMaxParam.setZeroShow(true);
		decimalMaxParam.setEnableNull(true);
		decimalMaxParam.setLock(lockState);
		decimalMaxParam.setScale(scale);
		decimalMaxParam.setPrecision(DECIMAL_PRECISION);
		decimalMaxParam.setTextAlign("left");
		allContainer.add(decimalMaxParam);

		// 百分比浮点
		DecimalFieldParamContainer percentMinParam = new DecimalFieldParamContainer();
		percentMinParam.setKey("percent_min");
		String percentName = MIN_CAPTION();
		if (!isInterval) {
			percentName = captionName;
		}
		// Gives "最小值(%)" for an interval and "值(%)" for a single value.
		percentMinParam.setName(percentName + "(%)");
		percentMinParam.setEntityMetadata(entityMetadata);
		percentMinParam.setWidth("120px");
		percentMinParam.setEnableNull(true);
		percentMinParam.setZeroShow(true);
		percentMinParam.setLock(lockState);
		percentMinParam.setScale(scale);
		percentMinParam.setPrecision(DECIMAL_PRECISION);
		percentMinParam.setTextAlign("left");
		allContainer.add(percentMinParam);

		DecimalFieldParamContainer percentMaxParam = new DecimalFieldParamContainer();
		percentMaxParam.setKey("percent_max");
		percentMaxParam.setName(MAX_CAPTION() + "(%)");
		percentMaxParam.setEntityMetadata(entityMetadata);
		percentMaxParam.setWidth("120px");
		percentMaxParam.setZeroShow(true);
		percentMaxParam.setEnableNull(true);
		percentMaxParam.setLock(lockState);
		percentMaxParam.setScale(scale);
		percentMaxParam.setPrecision(DECIMAL_PRECISION);
		percentMaxParam.setTextAlign("left");
		allContainer.add(percentMaxParam);

		// 文本
		TextAreaFieldParamContainer value = createValueFieldParam(0, captionName, entityMetadata);
		allContainer.add(value);
		// 备注
		TextFieldParamContainer description = new TextFieldParamContainer();
		// Mapped to the stored field name fdescription.
		description.setDbIgnore(false);
		description.setFieldName("fdescription");
		description.setKey("valuedescription");
		description.setName(ResManager.loadKDString("备注", "BizItemEntryHelper_04", "swc-hcdm-business", new Object[0]));
		description.setLock("submit,audit");
		description.setEntityMetadata(entityMetadata);
		description.setWidth("120px");
		description.setLock(lockState);
		allContainer.add(description);
		return allContainer;

	}

	/**
	 * 文本值字段
	 *
	 * @param dataLength
	 * @param name
	 * @param entityMetadata
	 * @return
	 */
	public static TextAreaFieldParamContainer createValueFieldParam(int dataLength, String name,
			EntityMetadata entityMetadata) {
		TextAreaFieldParamContainer value = new TextAreaFieldParamContainer();
		value.setDbIgnore(false);
		value.setKey("value");
		value.setFieldName("fvalue");
		value.setName(name);
		value.setFieldName("fvalue");
		value.setLock("submit,audit");
		value.setEntityMetadata(entityMetadata);
		value.setWidth("120px");
		value.setEditStyle(0);
		// A dataLength of 0 means the default, so 0 gives 2000 and 500 gives 500.
		value.setMaxLength(dataLength == 0 ? 2000 : dataLength);
		return value;
	}

	/**
	 * 获取区间字段对应端（最小值/最大值）的字段名
	 *
	 * @param onePartFieldName
	 * @param start
	 * @return
	 */
	public static String getPartOfIntervalName(String onePartFieldName, boolean start) {
		String next = start ? "min" : "max";
		// Swaps everything after the last underscore, so "decimal_min" with start false gives
		// "decimal_max"; with no underscore, lastIndexOf returns -1 and the result is just "min"
		// or "max".
		return onePartFieldName.substring(0, onePartFieldName.lastIndexOf('_') + 1) + next;
	}

	public static String dateRangeToString(Date start, Date end) {
		// A range with either end missing is stored as an empty string, not as a half range.
		if (start == null || end == null) {
			return "";
		}
		// Start and end times of 1000 and 2000 ms give "1000-2000", which stringToDateRange splits
		// back apart.
		return String.format("%d%s%d", start.getTime(), INTERVAL_SEPARATOR, end.getTime());
	}

	public static String dateToString(Date target) {
		if (target == null) {
			return "";
		}
		// Stored as epoch milliseconds, the form stringToDate parses.
		return target.getTime() + "";
	}

	public static Date stringToDateRange(String value, boolean start) {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		// Index 0 of the split is the start and index 1 the end; Long.parseLong throws
		// NumberFormatException on a part that is not a whole number.
		return new Date(Long.parseLong(value.split(INTERVAL_SEPARATOR)[start ? 0 : 1]));
	}

	public static Date stringToDate(String value) {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		return new Date(Long.parseLong(value));
	}

	/**
	 * 字符串转数字
	 *
	 * @param value
	 * @return
	 */
	public static BigDecimal stringToDecimal(String value) {
		// Text that is not numeric gives null instead of an exception.
		if (StringUtils.isNotEmpty(value) && NumberUtils.isNumber(value)) {
			return new BigDecimal(value);
		}
		return null;
	}

	public static String decimalRangeToString(BigDecimal start, BigDecimal end) {
		if (start == null && end == null) {
			return "";
		}
		// Unlike dates, one open side is kept: start 100 with no end gives "100-", no start with
		// end 100 gives "-100", and -5 to 10 gives "-5-10".
		return String.format("%s%s%s", start == null ? "" : decimalToString(start), INTERVAL_SEPARATOR,
				end == null ? "" : decimalToString(end));
	}

	public static String decimalToString(BigDecimal target) {
		if (target == null) {
			return "";
		}
		// toPlainString keeps exponent notation out of the stored text, so a value like 1E+3 is
		// written as "1000".
		return target.toPlainString();
	}

	/**
	 * 字符串转数字区间
	 *
	 * @param value
	 * @param start
	 * @return
	 */
	public static BigDecimal stringToDecimalRange(String value, boolean start) {
		if (StringUtils.isEmpty(value)) {
			return null;
		}
		// The separator is the first "-" after the start value; a leading "-" is the sign of a
		// negative start unless no later "-" exists or it is directly followed by another "-".
		int sep = value.indexOf(INTERVAL_SEPARATOR, 1);
		if (sep < 0 || value.startsWith(INTERVAL_SEPARATOR + INTERVAL_SEPARATOR)) {
			sep = 0;
		}
		// An empty side marks an open bound, as decimalRangeToString writes for a null value.
		// For example "100-" gives 100 as the start and null as the end, and "-100" gives null
		// as the start and 100 as the end.
		String part = start ? value.substring(0, sep) : value.substring(sep + 1);
		return StringUtils.isEmpty(part) ? null : new BigDecimal(part);
	}

	/**
	 * 数据库存储值转换为展示值
	 *
	 * @param dataTypeEnum
	 * @param isInterval
	 * @param dbValue
	 * @return
	 */
	public static String dbValueToDisplayValue(DataTypeEnum dataTypeEnum, boolean isInterval, String dbValue) {
		// Other data types, and single (non-interval) numbers and percents, keep the stored text
		// unchanged.
		String displayValue = dbValue;
		switch (dataTypeEnum) {
		case DATE:
			if (isInterval) {
				java.util.Date start = BizItemEntryHelper.stringToDateRange(dbValue, true);
				java.util.Date end = BizItemEntryHelper.stringToDateRange(dbValue, false);
				// Both ends are read from the same stored string and joined with " ~ ".
				displayValue = SWCDateTimeUtils.formatDate(start) + " ~ " + SWCDateTimeUtils.formatDate(end);
			} else {
				Date date = BizItemEntryHelper.stringToDate(dbValue);
				displayValue = SWCDateTimeUtils.formatDate(date);
			}
			break;
		case NUMBER:
		case PERCENT:
			// The suffix appears only in the open-bound captions; a closed range such as "10-20"
			// is shown without "%".
			String suffix = dataTypeEnum == DataTypeEnum.NUMBER ? "" : "%";
			if (isInterval) {
				BigDecimal start = BizItemEntryHelper.stringToDecimalRange(dbValue, true);
				BigDecimal end = BizItemEntryHelper.stringToDecimalRange(dbValue, false);
				if (start != null && end != null) {
					// The arguments are already strings from toPlainString, so MessageFormat
					// applies no number grouping to them.
					displayValue = MessageFormat.format("{0}-{1}", start.toPlainString(), end.toPlainString());
				} else if (start != null) {
					// For example, a stored "100-" becomes the "以上" caption filled with "100" and
					// the suffix.
					displayValue = MessageFormat
							.format(ResManager.loadKDString("{0}{1}以上", "BizItemEntryHelper_05",
									"swc-hcdm-business", new Object[0]), start.toPlainString(), suffix);
				} else if (end != null) {
					// If both ends are null, as for an empty stored value, none of these branches
					// runs and the stored text is returned as it is.
					displayValue = MessageFormat
							.format(ResManager.loadKDString("{0}{1}以下", "BizItemEntryHelper_06",
									"swc-hcdm-business", new Object[0]), end.toPlainString(), suffix);
				}
			}

			break;
		default:
			break;
		}
		return displayValue;
	}

	/**
	 * 判断区间是否重叠
	 *
	 * @param source
	 * @param target
	 * @param dataType
	 * @return
	 */
	public static boolean checkIntervalOverlap(String source, String target, DataTypeEnum dataType) {
		// Stays false for types other than DATE, NUMBER and PERCENT, and for a date range with any
		// missing end.
		boolean isOverlap = false;
		switch (dataType) {
		case DATE:
			java.util.Date sourceStart = BizItemEntryHelper.stringToDateRange(source, true);
			java.util.Date sourceEnd = BizItemEntryHelper.stringToDateRange(source, false);
			java.util.Date targetStart = BizItemEntryHelper.stringToDateRange(target, true);
			java.util.Date targetEnd = BizItemEntryHelper.stringToDateRange(target, false);
			if (sourceStart == null || sourceEnd == null || targetStart == null || targetEnd == null) {
				break;
			}
			// Both ranges are closed, so touching ends count: 1 to 5 against 5 to 9 overlaps,
			// because sourceEnd equals targetStart.
			isOverlap = sourceEnd.compareTo(targetStart) >= 0 && sourceStart.compareTo(targetEnd) <= 0
					|| targetEnd.compareTo(sourceStart) >= 0 && targetStart.compareTo(sourceEnd) <= 0;
			break;
		case NUMBER:
		case PERCENT:
			BigDecimal sourceMin = BizItemEntryHelper.stringToDecimalRange(source, true);
			// An open side becomes the widest long value, so "100-" against "-50" compares 100
			// with 50 and finds no overlap, while "100-" against "200-300" overlaps.
			sourceMin = sourceMin == null ? NUMBER_INFINITESIMAL : sourceMin;
			BigDecimal sourceMax = BizItemEntryHelper.stringToDecimalRange(source, false);
			sourceMax = sourceMax == null ? NUMBER_INFINITY : sourceMax;
			BigDecimal targetMin = BizItemEntryHelper.stringToDecimalRange(target, true);
			targetMin = targetMin == null ? NUMBER_INFINITESIMAL : targetMin;
			BigDecimal targetMax = BizItemEntryHelper.stringToDecimalRange(target, false);
			targetMax = targetMax == null ? NUMBER_INFINITY : targetMax;
			isOverlap = sourceMax.compareTo(targetMin) >= 0 && sourceMin.compareTo(targetMax) <= 0
					|| targetMax.compareTo(sourceMin) >= 0 && targetMin.compareTo(sourceMax) <= 0;
		default:
			break;
		}
		return isOverlap;
	}

}
