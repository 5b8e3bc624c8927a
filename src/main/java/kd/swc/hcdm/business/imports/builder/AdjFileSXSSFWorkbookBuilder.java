/*
 * Builds a downloadable Excel import template for salary adjustment files on a streaming POI
 * workbook held in the inherited wb field, adding one sheet per call in the order the caller
 * chains them. prepareExportData writes the main template sheet from column metadata fetched
 * through a BOS service. prepareExportExplain writes an instruction sheet with a merged title, a
 * merged message block and a table whose blank cells are merged into the filled cell above or to
 * the left. The prepareExport* methods each build a query filter, mostly status, enable and
 * permission scope, and write a lookup sheet of code and name rows; the static propertie helpers
 * build the property, header and sheet-name map those sheets read. Every public builder step
 * returns this, and because POI rejects duplicate sheet names, each added sheet needs a distinct
 * name.
 */
package kd.swc.hcdm.business.imports.builder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.IBaseDataService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.bos.web.actions.export.ExportWriter;
import kd.bos.web.actions.export.ExportWriterFormat;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * 解决大数据量导出的SXSSFWorkbook的Builder
 */
public class AdjFileSXSSFWorkbookBuilder extends SXSSFWorkbookBuilder{
	
	private static Log logger = LogFactory.getLog(AdjFileSXSSFWorkbookBuilder.class);

	private AdjFileSXSSFWorkbookBuilder(){
		
		// A streaming workbook keeps at most 5000 rows per sheet in memory and flushes older rows
		// to temporary files, so very large lookup sheets do not exhaust the heap.
		this.wb = new SXSSFWorkbook(5000);
		// 对临时文件压缩
		this.wb.setCompressTempFiles(true);
	}

	/**
	 * Keys of the map built by propertie(title, names, aliases) and read by prepareExport: the
	 * select property list, the header captions and the sheet name.
	 */
	private static String PROPERTY = "property";
	private static String ALIAS = "alias";
	private static String SHEET_NAME = "sheetName";
	/**
	 * Select list used only by prepareStdScmExport: loading the entry collection and its salary
	 * structure reference lets each scheme be expanded per structure, while only three columns are
	 * written (structure name, number, name).
	 */
	private static String[] propertyName = { "entryentity", "entryentity.salstructurent","entryentity.salstructurent.name", "number", "name"};

	/**
	 *
	 * <p>Title: newInstance</p>
	 * <p>Description: 获取建造者的实例</p>
	 *
	 * @return 建造者
	 */
	public static AdjFileSXSSFWorkbookBuilder newInstance() {

		// The constructor is private, so this is the only way to get a builder, and each builder
		// owns its own workbook.
		AdjFileSXSSFWorkbookBuilder builder = new AdjFileSXSSFWorkbookBuilder();
		return builder;
	}

	/**
	 *
	 * <p>Title: prepareExportData</p>
	 * <p>Description: 根据导出类型处理导出的解析类</p>
	 *
	 * @param routeAppId 服务所属app
	 * @param formId 导入的表单ID
	 * @param templateId 导入时的导出模板类型
	 * @param plugin 前端的插件扩展字段
	 * @param extenddata 参数控制
	 * @return 导出建造者
	 */
	public AdjFileSXSSFWorkbookBuilder prepareExportData(String routeAppId, String formId,
			String templateId, String plugin, String extenddata){

		// The remote call returns JSON describing the template columns; templateId must parse as a
		// long or Long.parseLong throws NumberFormatException, and a null plugin is sent as an
		// empty string.
		String exportJSon = (String) DispatchServiceHelper.invokeBOSService(routeAppId, "MetadataService", "getExportWriter",
				new Object[] { formId, Long.parseLong(templateId), plugin == null ? "" : plugin, extenddata });
		List<ExportWriterFormat> format = JSON.parseArray(exportJSon, ExportWriterFormat.class);
		// Precision is patched before writeHeader so the written column formats already carry two
		// decimals for the standard amount field.
		convertDecimalFormat(format);
		SXSSFSheet sheet = wb
				.createSheet(ResManager.loadKDString("导入模板", "AdjFileSXSSFWorkbookBuilder_70", "swc-hcdm-business"));
		ExportSheetStyle styles = new ExportSheetStyle(wb);
		ExportWriter.writeHeader(wb, sheet, styles, format);

		//设置sheet页下标的颜色
		byte[] rgb = {110, 40, 10};
		// The template sheet's tab is coloured from the fixed RGB bytes so it stands out from the
		// lookup sheets added later.
		XSSFColor color = new XSSFColor();
		color.setRGB(rgb);
		sheet.setTabColor(color);

		return this;
	}

	/**
	 * Walks only the second level of each format (its next list) and skips entries whose next is
	 * null; for each child whose properties hold a non-empty "standardamount" map, it sets
	 * precision 2 in that map's DecimalFormat JSON object in place, so the caller's list is
	 * changed directly.
	 */
	private void convertDecimalFormat(List<ExportWriterFormat> formats) {
		for (ExportWriterFormat format : formats) {
			List<ExportWriterFormat> nexts = format.next;
			if (nexts != null) {
				for (ExportWriterFormat next : nexts) {
					Map<String, Map<String, Object>> properties = next.properties;
					Map<String, Object> standardamountMap = properties.get("standardamount");
					if (!CollectionUtils.isEmpty(standardamountMap)) {
						JSONObject standardamountDecimalFormat = (JSONObject) standardamountMap.get("DecimalFormat");
						standardamountDecimalFormat.put("precision", 2);
					}
				}
			}
		}
	}

	/**
	 *
	 * <p>Title: prepareExportExplain</p>
	 * <p>Description: 导入说明页签</p>
	 *
	 * @param title 头部的标题
	 * @param importInfoMsg 页签的信息
	 * @param arrs 列表数据集合
	 * @param rowEntryNum 行实体记录数量
	 * @return 导出建造者
	 */
	public AdjFileSXSSFWorkbookBuilder prepareExportExplain(String title, String importInfoMsg, String[][] arrs, int rowEntryNum){

		// Layout is 15 columns wide: row 0 is the title, rows 1 to rowEntryNum - 1 form one merged
		// message block, and the table starts at row rowEntryNum; for example rowEntryNum 10 gives
		// a message block over rows 1–9 and table rows from 10.
		SXSSFSheet sheet = wb
				.createSheet(ResManager.loadKDString("导入说明", "AdjFileSXSSFWorkbookBuilder_71", "swc-hcdm-business"));
		//表头合并
		sheet.addMergedRegion(new  CellRangeAddress(0, 0, 0, 14));//第一,二参数表示要合并的开始行和结束行，第三,四参数表示要合并的开始列和结束列
		//信息区域
		sheet.addMergedRegion(new  CellRangeAddress(1, rowEntryNum - 1, 0, 14));//第一,二参数表示要合并的开始行和结束行，第三,四参数表示要合并的开始列和结束列
		
		// Pre-creates every title and message row and applies the border helper to it, so the
		// merged title and message regions get borders before their content is written.
		for (int r = 0; r < rowEntryNum; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < rowEntryNum - 1; c++) {
				setBorder(wb, row);
			}
		}
		//表头
		importInfoTitle(sheet, title);
		//信息区域
		importInfoContent(sheet, importInfoMsg);
		//数据展示区域
		importInfoEntryEntity(sheet, arrs, rowEntryNum);

		return this;
	}

	/**
	 * 设置业务组织导出模板
	 *
	 * @param baseDataService
	 * @return AdjFileSXSSFWorkbookBuilder
	 */
	public AdjFileSXSSFWorkbookBuilder prepareExportBusinessOrg(IBaseDataService baseDataService,String entityName, Map<String, Object> propertie) {
		// Superusers see every audited ("C") and enabled organization; other users are further
		// limited to the organization ids the permission service grants for the fixed app, entity
		// and permission item.
		boolean superUser = SWCPermissionServiceHelper.isSuperUser();
		QFilter filter = new QFilter("status", "=", "C");
		filter.and(new QFilter("enable", "=", "1"));
		// 不是超管，则控制权限范围
		if(!superUser){
			// 调用SWC公共方法
			String appId = "0VO5EV13=I9W";
			String entityNumber = "hcdm_adjfileinfo";
			String permItemId = "47156aff000000ac";
			HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs("28",appId,entityNumber,permItemId);
			List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
			filter.and(new QFilter("id", "in", hasPermOrgs));
		}
		return prepareExport(entityName, propertie, new QFilter[] { filter });
	}

	/**
	 * 设置国家导出模板
	 * @param baseDataService
	 * @return
	 */
	public AdjFileSXSSFWorkbookBuilder prepareExportCountry(IBaseDataService baseDataService,String entityName, Map<String, Object> propertie) {
		QFilter filter = new QFilter("status", "=", "C");
		filter.and(new QFilter("enable", "=", "1"));
		// Unlike the organization sheet, the country scope is applied to every user, superuser or
		// not; a null set means no id restriction is added.
		Set<Long> countrySetByPermItem = SWCPermissionServiceHelper.getCountrySetByPermItem("0VO5EV13=I9W","hcdm_adjfileinfo","47150e89000000ac");
		if(null != countrySetByPermItem ){
			logger.info("countrySetByPermItem = {}",countrySetByPermItem);
			filter.and(new QFilter("id", "in", countrySetByPermItem));
		}

		return prepareExport(entityName, propertie, new QFilter[] { filter });
	}

	/**
	 * 设置薪酬体系导出模板
	 * @param baseDataService
	 * @return 
	 */
	public AdjFileSXSSFWorkbookBuilder prepareExportStdScm(IBaseDataService baseDataService,String entityName) {
		QFilter filter = new QFilter("status", "=", "C");
		filter.and(new QFilter("enable", "=", "1"));
		// Schemes are limited to those the base data service shares with the current request's
		// organization, then to current history versions, and finally to the permitted countries
		// through the scheme's country field rather than its id.
		long orgID = RequestContext.get().getOrgId();
		QFilter bdFilter = baseDataService.getBaseDataFilter("hcdm_stdscm", orgID);
		filter.and(bdFilter);
		BaseDataHisHelper.addHisCurrFilter(filter);
		Set<Long> countrySetByPermItem = SWCPermissionServiceHelper.getCountrySetByPermItem("0VO5EV13=I9W","hcdm_adjfileinfo","47150e89000000ac");
		if(null != countrySetByPermItem ){
			logger.info("countrySetByPermItem = {}",countrySetByPermItem);
			filter.and(new QFilter("country", "in", countrySetByPermItem));
		}
		return prepareStdScmExport(entityName, new QFilter[] { filter });
	}

	/**
	 * 设置薪酬管理人员组导出模板
	 * @param baseDataService
	 * @return
	 */
	public AdjFileSXSSFWorkbookBuilder prepareExportDepemp(IBaseDataService baseDataService,String entityName, Map<String, Object> propertie) {
		// The whole filter comes from the salary adjustment file helper's employee group filter on
		// id; no status or enable condition is added here.
		QFilter filter = SalaryAdjFileServiceHelper.getEmpGroupFilter("id");
		return prepareExport(entityName, propertie, new QFilter[] { filter });
	}

	/**
	 * 行政组织
	 */
	public AdjFileSXSSFWorkbookBuilder prepareExportAdminOrg(IBaseDataService baseDataService,String entityName, Map<String, Object> propertie) {
		
		// Administrative organizations are filtered on the current-version flag instead of audit
		// status; for non-superusers a null permission set leaves the filter unrestricted.
		QFilter filter = new QFilter("enable", "=", "1");
		filter.and(new QFilter("iscurrentversion", "=", "1"));
		boolean superUser = SWCPermissionServiceHelper.isSuperUser();
		if(!superUser){
			String appId = "0VO5EV13=I9W";
			String entityNumber = "hcdm_adjfileinfo";
			String permItemId = "47156aff000000ac";
			Set<Long> adminOrgSet = SWCPermissionServiceHelper.getAdminOrgSetByPermItem(appId, entityNumber,
					permItemId, "assoadminorg");
			if (null != adminOrgSet) {
				filter.and(new QFilter("id", "in", adminOrgSet));
			}
		}
		return prepareExport(entityName, propertie, new QFilter[] { filter });
	}

	/**
	 * 
	 * @param entityName 实体标识
	 * @param propertie 导入显示的列
	 * @param filter 构造过滤条件
	 * @return
	 */
	private AdjFileSXSSFWorkbookBuilder prepareExport(String entityName, Map<String, Object> propertie, QFilter[] filter) {
		// The property list drives both the select string and the cell order, so data column i
		// always lines up with header caption i taken from the alias list.
		List<String> propertyList = (List<String>) propertie.get(PROPERTY);
		String selectProperties = conversionFormat(propertyList);
		DynamicObject[] dynamicObjects = new SWCDataServiceHelper(entityName).query(selectProperties, filter);
		List<String> alias = (List<String>) propertie.get(ALIAS);

		SXSSFSheet sheet = wb.createSheet((String) propertie.get(SHEET_NAME));

		// Streaming sheets only allow autoSizeColumn on tracked columns, because flushed rows are
		// no longer available for measuring widths.
		sheet.trackAllColumnsForAutoSizing();

		// The header row goes to row 0, and createDataRows starts at row 1, so the two never
		// overlap.
		createTitle(sheet, alias);

		List<List<String>> datas = new ArrayList(dynamicObjects.length);

		// Each queried object becomes one row, with every property read as a string; for
		// propertie("x") the row is [number, name] under the captions display name + 编码 and
		// display name + 名称.
		for (int i = 0; i < dynamicObjects.length; i++) {

			DynamicObject dynamicObject = dynamicObjects[i];

			List<String> rowdata = new ArrayList<>(propertyList.size());
			for (String property : propertyList) {
				rowdata.add(dynamicObject.getString(property));
			}

			datas.add(rowdata);
		}

		createDataRows(sheet, datas);

		return this;

	}
	
	/**
	 * 构建导入说明页签的导入信息内容大篇幅内容实体
	 * buildAdjFileInfoImportInfoMsg
	 * @return
	 */
	public static String buildAdjFileInfoImportInfoMsg() {// NOSONAR
		// Sections are separated by blank lines, and the whole text is written into a single
		// wrapping cell in importInfoContent that the merged message block in prepareExportExplain
		// displays across 15 columns.
		StringBuilder sb = new StringBuilder();
		sb.append(ResManager.loadKDString("一、导入模板", "AdjFileSXSSFWorkbookBuilder_72", "swc-hcdm-business")).append('\n');
		sb.append(ResManager.loadKDString("1）模板中*号均为必填项字段。", "AdjFileSXSSFWorkbookBuilder_13", "swc-hcdm-business")).append('\n');
		sb.append(ResManager
				.loadKDString(
						"2）模板中涉及“薪酬管理组织”、“薪酬管理属地”、“薪酬体系\"、“薪酬管理人员组”、“挂靠行政组织”可通过对应的页签查找。",
						"AdjFileSXSSFWorkbookBuilder_52", "swc-hcdm-business"))
				.append('\n').append('\n');
		sb.append(ResManager.loadKDString("二、“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“薪酬管理人员组”、“挂靠行政组织”页签", "AdjFileSXSSFWorkbookBuilder_53", "swc-hcdm-business"))
				.append('\n');
		sb.append(ResManager.loadKDString("1）页签数据均为下载模板者权限范围内的数据。", "AdjFileSXSSFWorkbookBuilder_16", "swc-hcdm-business")).append('\n');
		sb.append(ResManager.loadKDString(
				"2）若无“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“薪酬管理人员组”、“挂靠行政组织”权限，对应页签无数据。",
				"AdjFileSXSSFWorkbookBuilder_54", "swc-hcdm-business"))
				.append('\n').append('\n');
		sb.append(ResManager.loadKDString("三、导入数据处理", "AdjFileSXSSFWorkbookBuilder_73", "swc-hcdm-business")).append('\n');
		sb.append(ResManager.loadKDString("1）校验规则：", "AdjFileSXSSFWorkbookBuilder_19", "swc-hcdm-business"))
				.append(ResManager.loadKDString("必填项是否填写（带*号的数据均需填写）",
						"AdjFileSXSSFWorkbookBuilder_20", "swc-hcdm-business"))
				.append('、').append(ResManager.loadKDString("重复数据（在导入模板的不同行必填项数据不能完全一致）",
						"AdjFileSXSSFWorkbookBuilder_74", "swc-hcdm-business"))
				.append('、').append(ResManager.loadKDString(
						"数据不存在（在导入模板中需通过“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“薪酬管理人员组”、“挂靠行政组织”查找的数据，填写数据不在此范围内）",
						"AdjFileSXSSFWorkbookBuilder_80", "swc-hcdm-business"))
				.append('\n');// NOSONAR
		sb.append(ResManager.loadKDString("2）新增档案与更新档案导入定调薪档案存在差异的部分为档案编号、业务编码：",
				"AdjFileSXSSFWorkbookBuilder_81", "swc-hcdm-business"))
				.append('\n');
		sb.append(ResManager.loadKDString("档案编号：", "AdjFileSXSSFWorkbookBuilder_60", "swc-hcdm-business"))
				.append('\n');
		sb.append(ResManager.loadKDString("a.新增档案：此字段非必填；", "AdjFileSXSSFWorkbookBuilder_61", "swc-hcdm-business"))
				.append('\n');
		sb.append(ResManager.loadKDString(
				"b.更新档案：此字段必填，可从已建立的人员定调薪档案基本信息处查找档案编号信息。",
				"AdjFileSXSSFWorkbookBuilder_62", "swc-hcdm-business"))
				.append('\n');
		sb.append(
				ResManager.loadKDString("业务编码：识别人员任职经历的唯一编码。", "AdjFileSXSSFWorkbookBuilder_63", "swc-hcdm-business"))
				.append('\n');
		sb.append(ResManager.loadKDString("a.新增档案：通过新增档案页面-人员弹窗中查找；",
				"AdjFileSXSSFWorkbookBuilder_64", "swc-hcdm-business")).append('\n');
		sb.append(ResManager.loadKDString("b.更新档案：通过已建立的档案基本信息处查找。", "AdjFileSXSSFWorkbookBuilder_65", "swc-hcdm-business"))
				.append('\n');
		// The number 3 is passed as the format argument and replaces the "{0}" in the loaded text.
		sb.append(ResManager.loadKDString("{0}）导入数据版本处理举例如下：", "AdjFileSXSSFWorkbookBuilder_75", "swc-hcdm-business", 3))
				.append('\n');
		sb.append(ResManager.loadKDString(
				"场景：张三0001的定调薪档案编号中档案基本信息的“薪酬管理人员组”从A调整到了B，“薪酬管理组织”、“薪酬管理属地”、“薪酬体系”、“挂靠行政组织”均未变化，需在系统中导入此条数据。",
				"AdjFileSXSSFWorkbookBuilder_82", "swc-hcdm-business")).append('\n').append('\n');
		return sb.toString();
	}
	
	/**
	 * 设置导入说明页签的表格项信息
	 * @param sheet
	 * @param arrs
	 * @param rowEntryNum
	 */
	private void importInfoEntryEntity(SXSSFSheet sheet, String[][] arrs, int rowEntryNum) {
		// Table rows start at rowEntryNum + i, so the table sits directly under the message block;
		// row i == 0 gets the header style.
		for (int i = 0; i < arrs.length ; i++) {
			String[] rowDatas = arrs[i];
			Row rowEntry = sheet.createRow(rowEntryNum + i);
			// Row height is in twips (1/20 point), so 512 gives 25.6 points, enough for the
			// two-line cells of the example table.
			rowEntry.setHeight((short) 512);
			for (int j = 0; j < rowDatas.length; j++) {
				String str = rowDatas[j];
				// A fresh style is created per cell; for the first row it is replaced by the
				// header style, and alignment, wrapping and borders are then set on whichever
				// style is used.
				CellStyle style = this.wb.createCellStyle();
				if(i == 0) {
					style = getAndSetXSSFCellStyleHeader();
				}
				style.setAlignment(HorizontalAlignment.CENTER);
				style.setVerticalAlignment(VerticalAlignment.CENTER);
				// 创建自动换行 
				style.setWrapText(true);
				Cell cellData = rowEntry.createCell((short) j);
				cellData.setCellValue(str);
				setBorderStyle(style);
				cellData.setCellStyle(style);
				int tempColIndex = j;
				// A filled cell absorbs the blank cells to its right; for example header
				// "系统中数据生失效日期" in column 2 followed by a space in column 3 is merged across
				// columns 2–3, and "导入成功后生失效日期" in column 9 spans columns 9–13.
				if (j + 1 < rowDatas.length && StringUtils.isNotBlank(rowDatas[j])) {
					while (StringUtils.isBlank(rowDatas[tempColIndex + 1])) {
						tempColIndex = tempColIndex + 1;
					}
				}
				int tempRowIndex = i;
				// A filled cell also absorbs blank cells below it in the same column, stopping at
				// the last row; in the example table, scenario "2" at index 2 has a blank at index
				// 3 and a "3" at index 4, so column 0 merges rows 2–3, while "4" at index 6 merges
				// down to the last row, index 7.
				if (i + 1 < arrs.length && StringUtils.isNotBlank(str)) {
					String[] nextRowDataList = arrs[tempRowIndex + 1];
					while (StringUtils.isBlank(nextRowDataList[j])) {
						tempRowIndex = tempRowIndex + 1;
						if (tempRowIndex + 1 == arrs.length) {
							break;
						}
						if (tempRowIndex + 1 < arrs.length) {
							nextRowDataList = arrs[tempRowIndex + 1];
						}
					}
				}
				// Extending both directions produces a rectangle, so a cell whose right and lower
				// neighbours are blank is merged as one block; filled cells with no blank
				// neighbours get no merged region.
				if (tempRowIndex != i || tempColIndex != j) {
					// 第一个参数代表起始行，第二个参数代表结束行。第三个参数代表起始列，第四个参数代表结束列
					sheet.addMergedRegion(
							new CellRangeAddress(rowEntryNum + i, rowEntryNum + tempRowIndex, j, tempColIndex));
				}
			}
		}
	}

	/**
	 * Returns an 8-row, 15-column example table: a header row, then four scenarios, where
	 * scenarios 2–4 take two rows and their second row fills only column 9 (resulting date range)
	 * and column 14 (version status). Filler cells are single spaces, which the merge logic in
	 * importInfoEntryEntity treats as blank.
	 */
	public static String[][] getAdjFileInfoImportInfoEntryArray() {
		String importSucceed = ResManager.loadKDString("导入成功", "AdjFileSXSSFWorkbookBuilder_76", "swc-hcdm-business");
		String deleted = ResManager.loadKDString("已删除", "AdjFileSXSSFWorkbookBuilder_25", "swc-hcdm-business");
		ResManager.loadKDString("历史生效", "AdjFileSXSSFWorkbookBuilder_26", "swc-hcdm-business");
		String effecting = ResManager.loadKDString("生效中", "AdjFileSXSSFWorkbookBuilder_27", "swc-hcdm-business");
		String trueStr = ResManager.loadKDString("是", "AdjFileSXSSFWorkbookBuilder_28", "swc-hcdm-business");
		String falseStr = ResManager.loadKDString("否", "AdjFileSXSSFWorkbookBuilder_29", "swc-hcdm-business");
		String depemp = ResManager.loadKDString("薪酬管理人员组：", "AdjFileSXSSFWorkbookBuilder_51", "swc-hcdm-business");
		String waitEffect = ResManager.loadKDString("待生效", "AdjFileSXSSFWorkbookBuilder_66", "swc-hcdm-business");
		String unEffect = ResManager.loadKDString("已失效", "AdjFileSXSSFWorkbookBuilder_67", "swc-hcdm-business");
		// 示例A
		String exampleA = "A";
		// 示例B
		String exampleB = "B";

		String startDate = "2021.01.01";
		String beforeToAfter = "2021.01.01-2999.12.31";
		final String[][] arrs = { { ResManager.loadKDString("序号", "AdjFileSXSSFWorkbookBuilder_31", "swc-hcdm-business"), ResManager.loadKDString("系统中是否存在数据？", "AdjFileSXSSFWorkbookBuilder_32", "swc-hcdm-business"),
				ResManager.loadKDString("系统中数据生失效日期", "AdjFileSXSSFWorkbookBuilder_33", "swc-hcdm-business"), " ",
				ResManager.loadKDString("导入数据生效日期", "AdjFileSXSSFWorkbookBuilder_77", "swc-hcdm-business"), " ", " ", ResManager.loadKDString("导入状态", "AdjFileSXSSFWorkbookBuilder_78", "swc-hcdm-business"),
				ResManager.loadKDString("当前日期", "AdjFileSXSSFWorkbookBuilder_68", "swc-hcdm-business"),
				ResManager.loadKDString("导入成功后生失效日期", "AdjFileSXSSFWorkbookBuilder_79", "swc-hcdm-business"), " ", " ", " ", " ",
				ResManager.loadKDString("数据版本状态", "AdjFileSXSSFWorkbookBuilder_37", "swc-hcdm-business"), },
				{ "1", falseStr, "/", " ", startDate + '\n' + depemp + exampleA, " ", " ", importSucceed, startDate,
						beforeToAfter + '\n' + depemp + exampleA, " ", " ", " ", " ", effecting },
				{ "2", trueStr, beforeToAfter + '\n' + depemp + exampleA, " ", "2021.05.01\n" + depemp + exampleB, " ", " ", importSucceed, startDate,
						"2021.01.01-2021.04.30\n" + depemp + exampleA, " ", " ", " ", " ", effecting },
				{ " ", " ", " ", " ", " ", " ", " ", " ", " ", "2021.05.01-2999.12.31\n" + depemp + exampleB, " ", " ", " ", " ", waitEffect },
				{ "3", trueStr, beforeToAfter + '\n' + depemp + exampleA, " ", startDate + '\n' + depemp + exampleB, " ", " ", importSucceed, startDate,
						beforeToAfter + '\n' + depemp + exampleA, " ", " ", " ", " ", deleted },
				{ " ", " ", " ", " ", " ", " ", " ", " ", " ", beforeToAfter + '\n' + depemp + exampleB, " ", " ", " ", " ", effecting },
				{ "4", trueStr, beforeToAfter + '\n' + depemp + exampleA, " ", "2020.12.01\n" + depemp + exampleB, " ", " ", importSucceed, startDate,
						"2020.12.01-2020.12.31\n" + depemp + exampleB, " ", " ", " ", " ", unEffect },
				{ " ", " ", " ", " ", " ", " ", " ", " ", " ", beforeToAfter + '\n' + depemp + exampleA, " ", " ", " ", " ", effecting } };
		return arrs;
	}
	
	/**
	 * 定义导入定调薪档案导入说明的备注信息内容
	 * @param sheet
	 * @param importInfoMsg
	 */
	private void importInfoContent(SXSSFSheet sheet,  String importInfoMsg) {
		// The whole message goes into cell 0 of row 1 with wrapping on; it is shown across the
		// merged rows and columns set up in prepareExportExplain.
		Row row1 = sheet.createRow(1);
		setBorder(wb, row1);
		Cell cell1 = row1.createCell(0);
		CellStyle cellStyle1 = this.wb.createCellStyle();
		// 创建自动换行
		cellStyle1.setWrapText(true);
		setBorderStyle(cellStyle1);
		cell1.setCellStyle(cellStyle1);
		cell1.setCellValue(importInfoMsg);
	}
	
	/**
	 * 设置头部粗体的
	 * @param sheet
	 * @param title
	 */
	private void importInfoTitle(SXSSFSheet sheet, String title) {
		// 表头
		int rownum = 0;
		// The bold, centred title goes into cell 0 of row 0 and is shown across the merged columns
		// 0–14.
		Row row = sheet.createRow(rownum);
		setBorder(wb, row);
		Cell cell = row.createCell(0);
		CellStyle cellStyle = this.wb.createCellStyle();

		Font headerFont = this.wb.createFont();
		headerFont.setBold(true);
		cellStyle.setFont(headerFont);
		cellStyle.setAlignment(HorizontalAlignment.CENTER);
		cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
		setBorderStyle(cellStyle);
		cell.setCellStyle(cellStyle);
		cell.setCellValue(title);
	}

	/**
	 * Rows are written from index 1, below the header; a null list writes nothing. One bordered
	 * style is created lazily on the first cell and shared by every cell, so an empty list creates
	 * no style at all.
	 */
	private void createDataRows(SXSSFSheet sheet, List<List<String>> datas) {
		if (datas != null) {
			int index = 1;
			CellStyle style = null;
			for (List<String> data : datas) {
				Row row = sheet.createRow(index);
				int cellIndex = 0;
				for (String rowdata : data) {
					if (style == null) {
						style = this.wb.createCellStyle();
						setBorderStyle(style);
					}
					Cell cell = row.createCell((short) (cellIndex));
					cell.setCellValue(rowdata);
					cell.setCellStyle(style);
					cellIndex++;
				}
				index++;
			}
		}
	}

	/**
	 * Joins the property names with commas into the select string, e.g. [number, name] becomes
	 * "number,name"; an empty list gives an empty string.
	 */
	private String conversionFormat(List<String> properties) {
		StringJoiner sj = new StringJoiner(",", "", "");

		for (String property : properties) {
			sj.add(property);
		}

		return sj.toString();

	}

	public static Map<String, Object> propertie(String entityName) {
		// The entity's display name in the current locale becomes both the sheet name and the
		// prefix of the two header captions.
		MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
		LocaleString entityCaption = mainEntityType.getDisplayName();
		String localeValue = entityCaption.getLocaleValue();

		String[] propertyName = { "number", "name" };
		String number = ResManager.loadKDString("编码", "AdjFileSXSSFWorkbookBuilder_57", "swc-hcdm-business");
		String name = ResManager.loadKDString("名称", "AdjFileSXSSFWorkbookBuilder_58", "swc-hcdm-business");
		String[] propertyAlias = { localeValue + number, localeValue + name };

		return propertie(localeValue, propertyName, propertyAlias);
	}

	/**
	 * @param entityName
	 * @param title
	 * @return
	 */
	public static Map<String, Object> propertie(String entityName, String title) {
		// A blank or null title falls back to the entity display name, and the metadata is loaded
		// even when a title is supplied.
		MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
		LocaleString entityCaption = mainEntityType.getDisplayName();
		String localeValue = title;
		if (StringUtils.isBlank(title)) {
			localeValue = entityCaption.getLocaleValue();
		}

		String[] propertyName = { "number", "name" };
		String number = ResManager.loadKDString("编码", "AdjFileSXSSFWorkbookBuilder_57", "swc-hcdm-business");
		String name = ResManager.loadKDString("名称", "AdjFileSXSSFWorkbookBuilder_58", "swc-hcdm-business");
		String[] propertyAlias = { localeValue + number, localeValue + name };

		return propertie(localeValue, propertyName, propertyAlias);
	}

	/**
	 * Builds the map that prepareExport reads; the lists wrap the given arrays, so the property
	 * and alias arrays must have matching order and length for the columns to line up.
	 */
	public static Map<String, Object> propertie(String title, String[] propertyName, String[] propertyAlias) {
		Map<String, Object> propertie = new HashMap(2);

		List<String> property = Arrays.asList(propertyName);
		propertie.put(PROPERTY, property);
		propertie.put(SHEET_NAME, title);
		List<String> alias = Arrays.asList(propertyAlias);
		propertie.put(ALIAS, alias);

		return propertie;

	}

	/**
	 * 设置薪酬体系页签，按薪酬结构展开
	 * @param entityName
	 * @param filter
	 * @return
	 */
	private AdjFileSXSSFWorkbookBuilder prepareStdScmExport(String entityName, QFilter[] filter) {
		// Headers are the salary structure caption followed by the scheme code and name, matching
		// the three values each data row holds.
		MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
		LocaleString entityCaption = mainEntityType.getDisplayName();
		String localeValue = entityCaption.getLocaleValue();
		String salaystructureName = ResManager.loadKDString("薪酬结构", "AdjFileSXSSFWorkbookBuilder_69", "swc-hcdm-business");
		
		String number = ResManager.loadKDString("编码", "AdjFileSXSSFWorkbookBuilder_57", "swc-hcdm-business");
		String name = ResManager.loadKDString("名称", "AdjFileSXSSFWorkbookBuilder_58", "swc-hcdm-business");
		String[] propertyAlias = { salaystructureName, localeValue + number, localeValue + name };

		Map<String, Object> propertie = propertie(localeValue, propertyName, propertyAlias);
		
		List<String> propertyList = (List<String>) propertie.get(PROPERTY);
		String selectProperties = conversionFormat(propertyList);
		DynamicObject[] dynamicObjects = new SWCDataServiceHelper(entityName).query(selectProperties, filter);
		List<String> alias = (List<String>) propertie.get(ALIAS);

		SXSSFSheet sheet = wb.createSheet((String) propertie.get(SHEET_NAME));

		sheet.trackAllColumnsForAutoSizing();

		createTitle(sheet, alias);

		List<List<String>> datas = new ArrayList(dynamicObjects.length);

		for (int i = 0; i < dynamicObjects.length; i++) {

			DynamicObject dynamicObject = dynamicObjects[i];
			// A scheme with no entries still gets one row with an empty structure name, so every
			// matching scheme appears at least once.
			DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
			if (!CollectionUtils.isEmpty(entryentity)) {
				HashSet<Long> ids = Sets.newHashSetWithExpectedSize(entryentity.size());
				for (DynamicObject salaystructure : entryentity) {
					// A zero structure id means the entry has no structure; ids already seen for
					// this scheme are tracked in ids so each structure is listed once.
					long salayStructurerId = salaystructure.getLong("salstructurent.id");
					List<String> rowdata = new ArrayList<>(propertyList.size());
					// 薪酬结构无值或重复时，仅在只有一条分录时输出薪酬结构为空的行
					if (0 != salayStructurerId && !ids.contains(salayStructurerId)) {
						ids.add(salayStructurerId);
						String salaystructurerName = salaystructure.getString("salstructurent.name");
						rowdata.add(salaystructurerName);
						rowdata.add(dynamicObject.getString("number"));
						rowdata.add(dynamicObject.getString("name"));
						datas.add(rowdata);
					} else {
						if (entryentity.size() == 1) {
							rowdata.add("");
							rowdata.add(dynamicObject.getString("number"));
							rowdata.add(dynamicObject.getString("name"));
							datas.add(rowdata);
						}
					}
				}
			} else {
				List<String> rowdata = new ArrayList<>(propertyList.size());
				rowdata.add("");
				rowdata.add(dynamicObject.getString("number"));
				rowdata.add(dynamicObject.getString("name"));
				datas.add(rowdata);
			}
		}

		// All rows are collected first and written in one pass, starting below the header row
		// created above.
		createDataRows(sheet, datas);

		return this;
	}
}
