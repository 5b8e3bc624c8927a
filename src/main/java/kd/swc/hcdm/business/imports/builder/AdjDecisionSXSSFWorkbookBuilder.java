/*
 * Builds a streaming Excel workbook for an import template. One sheet carries the header written
 * from export-format metadata fetched through a BOS service call. Further sheets list reference
 * data, such as permitted organizations, current admin orgs, and business items with their
 * categories. Callers get a builder from newInstance and chain prepare methods; each adds one
 * sheet to the shared workbook field wb and returns the same builder, so sheets appear in call
 * order. The static propertie overloads build the map of property, alias and sheetName entries
 * that the reference-data methods read for query fields, header captions and sheet name.
 */
package kd.swc.hcdm.business.imports.builder;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.IBaseDataService;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.web.actions.export.ExportSheetStyle;
import kd.bos.web.actions.export.ExportWriter;
import kd.bos.web.actions.export.ExportWriterFormat;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * 导入模板批量创建
 */
public class AdjDecisionSXSSFWorkbookBuilder extends SXSSFWorkbookBuilder {


    private static String PROPERTY = "property";
    private static String ALIAS = "alias";
    private static String SHEET_NAME = "sheetName";

    /**
     * SXSSFWorkbook(5000) keeps at most 5000 rows per sheet in memory and flushes older rows to
     * temporary files, which setCompressTempFiles compresses; the constructor is private, so
     * builders come only from newInstance.
     */
    private AdjDecisionSXSSFWorkbookBuilder() {
        super();
        wb = new SXSSFWorkbook(5000);
        wb.setCompressTempFiles(true);
    }

    public static AdjDecisionSXSSFWorkbookBuilder newInstance() {
        AdjDecisionSXSSFWorkbookBuilder builder = new AdjDecisionSXSSFWorkbookBuilder();
        return builder;
    }

    public AdjDecisionSXSSFWorkbookBuilder prepareExportData(String routeAppId, String formId,
            String templateId, String plugin, String extenddata) {
        // templateId must be a decimal long string, or Long.parseLong throws NumberFormatException
        // before the service is called; a null plugin is sent as an empty string. The JSON reply
        // is parsed into ExportWriterFormat entries that ExportWriter.writeHeader turns into the
        // header of the new sheet.
        String exportJSon = (String) DispatchServiceHelper.invokeBOSService(routeAppId,
                "MetadataService",
                "getExportWriter", new Object[]{formId, Long.parseLong(templateId),
                        plugin == null ? "" : plugin, extenddata});
        List<ExportWriterFormat> format = JSON.parseArray(exportJSon,
                ExportWriterFormat.class);
        SXSSFSheet sheet = wb.createSheet(
                // 导入模板
                ResManager.loadKDString("导入模板", "AdjFileSXSSFWorkbookBuilder_70",
                        "swc-hcdm-business", new Object[0]));
        ExportSheetStyle styles = new ExportSheetStyle(wb);
        ExportWriter.writeHeader(wb, sheet, styles, format);
        // Colors this template sheet's tab with a fixed RGB triple; the reference-data sheets
        // built by the other methods get no tab color.
        byte[] rgb = new byte[]{110, 40, 10};
        XSSFColor color = new XSSFColor();
        color.setRGB(rgb);
        sheet.setTabColor(color);
        return this;
    }


    /**
     * 创建组织. 直接获取基础资料的sheets
     */
    public AdjDecisionSXSSFWorkbookBuilder prepareExportCreateOrg(
            IBaseDataService baseDataService, String entityName,
            Map<String, Object> properties) {

        // Only records with status C, enable 1 and fishr 1 are listed; the permission lookup below
        // decides whether an id restriction is added as well.
        QFilter filter = new QFilter("status", "=", "C");
        filter.and(new QFilter("enable", "=", "1"));
        filter.and(new QFilter("fishr", "=", "1"));

        // 加入权限判断
        HasPermOrgResult hasPermOrgResult = SWCPermissionServiceHelper.getPermOrgs(
                "0VO5EV13=I9W", "hcdm_bizdata");
        final boolean hasAllOrgPerm = hasPermOrgResult.hasAllOrgPerm();
        // 查询有权限的组织
        if (!hasAllOrgPerm) {
            filter.and(new QFilter("id", "in", hasPermOrgResult.getHasPermOrgs()));
        }

        return prepareExport(entityName, properties, filter);
    }

    /**
     * 编制组织. 直接获取基础资料的sheets
     */
    public AdjDecisionSXSSFWorkbookBuilder prepareExportAdminOrg(
            IBaseDataService baseDataService, String entityName,
            Map<String, Object> properties) {

        // Lists enabled records of the current version only, narrowed to authorized ids in the
        // same way as prepareExportCreateOrg unless the user holds all-org permission.
        QFilter filter = new QFilter("enable", "=", "1");
        filter.and(new QFilter("iscurrentversion", "=", "1"));
        // 加入权限判断
        final AuthorizedOrgResult authorizedOrgResult = SWCPermissionServiceHelper.getAuthorizedAdminOrgs(
                "0VO5EV13=I9W", "hcdm_bizdata", "47150e89000000ac", "adminorg");
        if (!authorizedOrgResult.isHasAllOrgPerm()) {
            filter.and(new QFilter("id", "in", authorizedOrgResult.getHasPermOrgs()));
        }
        return prepareExport(entityName, properties, filter);
    }

    /**
     * 创建业务项目和业务分类. 直接获取基础资料的sheets
     */
    public AdjDecisionSXSSFWorkbookBuilder prepareExportBizItemAndCategory(
            IBaseDataService baseDataService, String entityName,
            Map<String, Object> properties) {

        // The PROPERTY list only shapes the select string; each row is always category name then
        // item name, so the ALIAS captions should follow that order.
        List<String> propertyList = (List<String>) properties.get(PROPERTY);
        List<String> alias = (List<String>) properties.get(ALIAS);// 创建标题
        String selectProperties = conversionFormat(propertyList);
        DynamicObjectCollection bizItemCollection = queryBizItemData(baseDataService, entityName, selectProperties);
        // When the query returns null or no records, no sheet is created at all, unlike
        // prepareExport, which always creates one.
        if (null != bizItemCollection && bizItemCollection.size() > 0) {
            List<List<String>> datas = new ArrayList<>(bizItemCollection.size());
            SXSSFSheet sheet = wb.createSheet((String) properties.get(SHEET_NAME));
            createTitle(sheet, alias);
            sheet.trackAllColumnsForAutoSizing();
            // 组装数据行：业务分类名称、业务项目名称
            for (DynamicObject bizItemDyObj : bizItemCollection) {
                List<String> rowdata = new ArrayList<>(2);
                String bizItemCategoryName = bizItemDyObj.getString("bizitemcategory.name");
                String bizItemName = bizItemDyObj.getString("name");
                rowdata.add(bizItemCategoryName);
                rowdata.add(bizItemName);
                datas.add(rowdata);
            }
            createDataRows(sheet, datas);
        }

        return this;
    }


    /**
     * The base-data filter is built for the org id of the current request context, so the listed
     * items depend on that org.
     */
    private DynamicObjectCollection queryBizItemData(IBaseDataService baseDataService, String entityName, String selectProperties) {
        long orgID = RequestContext.get().getOrgId();
        QFilter bdFilter = baseDataService.getBaseDataFilter(entityName, orgID);
        return new SWCDataServiceHelper(entityName).queryOriginalCollection(selectProperties, new QFilter[]{bdFilter});
    }


    /**
     * Queries the entity with the comma-joined property list and the given filter, writes the
     * ALIAS captions as the title, then writes one row per record with getString for each property
     * in list order, so column i holds property i under caption i. A missing PROPERTY entry makes
     * conversionFormat throw NullPointerException; zero records still yields a sheet holding only
     * the title row.
     */
    private AdjDecisionSXSSFWorkbookBuilder prepareExport(
            String entityName, Map<String, Object> properties, QFilter filter) {

        List<String> propertyList = (List<String>) properties.get(PROPERTY);
        String selectProperties = conversionFormat(propertyList);
        DynamicObject[] dynamicObjects =
                new SWCDataServiceHelper(entityName).query(
                        selectProperties, new QFilter[]{filter});

        List<String> alias = (List<String>) properties.get(ALIAS);
        // 创建标题
        SXSSFSheet sheet = wb.createSheet((String) properties.get(SHEET_NAME));
        createTitle(sheet, alias);
        List<List<String>> datas = new ArrayList<>(dynamicObjects.length);
        for (int i = 0; i < dynamicObjects.length; i++) {
            DynamicObject dynamicObject = dynamicObjects[i];
            List<String> rowdata = new ArrayList<>(propertyList.size());
            for (String property : propertyList) {
                rowdata.add(dynamicObject.getString(property));
            }
            datas.add(rowdata);
        }

        createDataRows(sheet, datas);
        sheet.trackAllColumnsForAutoSizing();
        return this;
    }


    /**
     * For example, ["number", "name"] becomes "number,name"; an empty list gives an empty string.
     */
    private String conversionFormat(List<String> properties) {
        // 拼接要查出来的属性名称
        StringJoiner sj = new StringJoiner(",", "", "");
        for (String property : properties) {
            sj.add(property);
        }
        return sj.toString();
    }


    /**
     * Data starts at row index 1, leaving row 0 for the title written by createTitle; each inner
     * list becomes one row, filled left to right from cell 0. A single bordered CellStyle is
     * created lazily at the first cell and shared by every cell, so no style is created if all
     * lists are empty; a null datas writes nothing.
     */
    private void createDataRows(SXSSFSheet sheet, List<List<String>> datas) {
        if (null != datas) {
            // 从第二行开始向sheet填充数据
            int index = 1;
            // 填充数据
            CellStyle style = null;
            for (List<String> data : datas) {
                Row row = sheet.createRow(index);
                int cellIndex = 0;
                for (String rowdata : data) {
                    if (style == null) {
                        style = wb.createCellStyle();
                        setBorderStyle(style);
                    }
                    Cell cell1 = row.createCell((short) cellIndex);
                    cell1.setCellValue(rowdata);
                    cell1.setCellStyle(style);
                    cellIndex++;
                }
                index++;
            }
        }
    }

    /**
     * 配置属性名称 多语言名称 和name ,number 属性
     *
     * @param entityName 实体标识
     * @return 组织配置
     */
    public static Map<String, Object> propertie(String entityName) {
        // 获取实体对象
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        // 实体对象名称
        LocaleString entityCaption = mainEntityType.getDisplayName();
        // Example: with the resource strings resolving to 编码 and 名称, a display name of 行政组织 gives
        // sheet name 行政组织 and headers 行政组织编码 and 行政组织名称, paired with properties number and name.
        String localeValue = entityCaption.getLocaleValue();
        // 配置 属性名称 多语言名称 和 属性
        String[] propertyName = {"number", "name"};
        // 编 码
        String number = //编码
                ResManager.loadKDString("编码", "AdjFileSXSSFWorkbookBuilder_57",
                        "swc-hcdm-business", new Object[0]);
        // 名 称
        String name = //名称
                ResManager.loadKDString("名称", "AdjFileSXSSFWorkbookBuilder_58",
                        "swc-hcdm-business", new Object[0]);

        String[] propertyAlias = {localeValue + number, localeValue + name};
        return propertie(localeValue, propertyName, propertyAlias);
    }

    /**
     * 配置属性名称 多语言名称 和name ,number 属性
     *
     * @param entityName 实体标识
     * @param title      表标题名称
     * @return 组织配置
     */
    public static Map<String, Object> propertie(String entityName, String title) {
        // 获取实体对象
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(entityName);
        // 实体对象名称
        LocaleString entityCaption = mainEntityType.getDisplayName();
        // 标题为空时使用实体名称
        String localeValue = title;
        // A null, empty or whitespace-only title falls back to the entity display name; the
        // metadata is loaded even when a title is given.
        if (StringUtils.isBlank(title)) {
            localeValue = entityCaption.getLocaleValue();
        }

        // 配置 属性名称 多语言名称 和 属性
        String[] propertyName = {"number", "name"};
        // 编 码
        String number = //编码
                ResManager.loadKDString("编码", "AdjFileSXSSFWorkbookBuilder_57",
                        "swc-hcdm-business", new Object[0]);
        // 名 称
        String name = //名称
                ResManager.loadKDString("名称", "AdjFileSXSSFWorkbookBuilder_58",
                        "swc-hcdm-business", new Object[0]);

        String[] propertyAlias = {localeValue + number, localeValue + name};
        return propertie(localeValue, propertyName, propertyAlias);
    }


    /**
     * 配置Excel 显示的标题信息
     * name 属性 和number 属性
     *
     * @param title         标题名称
     * @param propertyName  sheet属性
     * @param propertyAlias 配置别名
     */
    public static Map<String, Object> propertie(String title, String[] propertyName, String[] propertyAlias) {
        // 属性名称
        Map<String, Object> propertie = new HashMap<>(2);
        // Arrays.asList returns fixed-size lists backed by the given arrays, so later writes to
        // the arrays show through the map. propertyName and propertyAlias must match in length and
        // order, since prepareExport pairs column i with caption i.
        List<String> property = Arrays.asList(propertyName);
        propertie.put(PROPERTY, property);
        propertie.put(SHEET_NAME, title);
        List<String> alias = Arrays.asList(propertyAlias);
        // 别名
        propertie.put(ALIAS, alias);
        return propertie;
    }


}
