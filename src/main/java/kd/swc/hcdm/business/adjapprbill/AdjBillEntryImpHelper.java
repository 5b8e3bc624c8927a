/*
 * Provides static helpers for importing adjustment approval bill detail rows from Excel. Some
 * helpers query reference data (employees, adjustment files, salary structures, standard tables,
 * coefficients, frequencies), others hand standard-table matching and rank-flag lookup to domain
 * application services, and reDrawColProperty rewrites the generated import template. The nested
 * match-result map from getMatchStdResult is what getUseRankFlag and getStdSourceVids walk.
 * Template rewriting expects a fixed layout: row index 1 holds notes, 2 field keys, 3 merged group
 * headers and 4 display names. The only shared state is the static query helpers and comma-joined
 * field-key strings.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.ReflectionUtils;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.enums.AdjImportAnnotationType;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.formplugin.imports.DynamicEntryImportStartEdit;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFDrawing;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;

/**
 * 调薪审批单 - 导入调薪审批单明细Excel 工具类
 *
 */
public class AdjBillEntryImpHelper {
    private static Log logger = LogFactory.getLog(AdjBillEntryImpHelper.class);

    private static String preFix = "dy_";

    //定薪字段需要展现名称的字段
    private static String showNameCol = "dy_standarditem,dy_grade,dy_rank";

    //改成必填项的字段
    private static String changeToMustInputField = "dy_number";
    //不是必填项的字段
    private static String noMustInputField = "dy_salbsed,dy_frequency";
    //批注处理字段
    private static String annotationField = "dy_frequency,dy_grade,dy_rank,dy_calctype,dy_actualrange,dy_actualamount";

    /**
     * 人员
     */
    private static SWCDataServiceHelper employeeService = new SWCDataServiceHelper("hrpi_employee");
    /**
     * 薪酬结构
     */
    private static SWCDataServiceHelper structService = new SWCDataServiceHelper("hcdm_salaystructure");
    /**
     * 标准表
     */
    private static SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_salarystandard");

    /**
     * 调整档案
     */
    private static SWCDataServiceHelper adjFileService = new SWCDataServiceHelper("hcdm_adjfileinfo");

    /**
     * 频度
     */
    private static SWCDataServiceHelper frequencyService = new SWCDataServiceHelper("hsbs_calfrequency");

    /**
     * Column keys for the fixed-salary layout, written without the "dy_" prefix that the template
     * field row uses.
     */
    private static String fixSalaryCol = "number,name,adjfile,standarditem,grade,rank,amount,issend,salbsed,remark,frequency,currency";

    private static String adjSalaryCol = "number,name,adjfile,standarditem,calctype,currency,suggestminrange,suggestmaxrange,suggestminamount,"
        + "suggestmaxamount,actualrange,actualamount,amount,salbsed,reason,frequency";

    /**
     * 调整档案查询字段
     */
    private static String adjfileInfoProp = "id,employee,employee.empnumber,employee.id,person,person.name,person.id,depemp,depemp.id,status,iscurrentversion,"
        + "datastatus,number,empposorgrel,empposorgrel.company,empposorgrel.adminorg,boid,bsled,org,salaystructure,salaystructure.id,stdscm,stdscm.id,"
        + "stdscm.name,stdscm.sourcevid,country,country.id,empgroup,depcytype,assoadminorg,sourcevid";

    /**
     * 处理模板（有的列不要，有的显示名称列(定调薪批注抓取)，有新增)
     *
     * @param salaryadjrsnType 调薪原因类型
     * @param containers 模板列集合
     */
    @Deprecated
    public static void importTempleExcludeCol(String salaryadjrsnType, List<EntryColumnContainer> containers) {
    }

    /**
     * 获取当前选中的调薪原因分录的薪酬调整类型属性
     *
     * @param event 事件源
     * @return
     */
    public static String getSalaryadjrsnType(EventObject event) {
        // The event source is always treated as a DynamicEntryImportStartEdit; any other source
        // fails this cast.
        IFormView view = ((DynamicEntryImportStartEdit)event.getSource()).getView();
        String billPageId = (String)((DynamicEntryImportStartEdit)event.getSource()).getView().getFormShowParameter()
            .getCustomParam("entryview");
        // The bill page is found through the "entryview" custom parameter, and its model is read
        // without running plugins.
        DynamicObject salaryAdjRsn = (DynamicObject)view.getViewNoPlugin(billPageId).getModel().getValue("salaryadjrsn");
        // With no adjustment reason chosen, the import is treated as the fixed-salary
        // (DECATTRTYPE) type.
        if (null == salaryAdjRsn) {
            return AdjAttributionType.DECATTRTYPE.getCode();
        }
        return salaryAdjRsn.getString("attributiontype");
    }

    /**
     * 获取薪酬结构
     *
     * @param structIds
     */
    public static DynamicObject[] getSalayStructure(Set<Long> structIds) {
        QFilter filter = new QFilter("id", "in", structIds);
        DynamicObject[] dynamicObjects = structService.query("id,name,entryentity,entryentity.standarditem",
            new QFilter[] {filter});
        return dynamicObjects;
    }

    /**
     * 获取薪酬标准表ID和名称的对照Collect
     * 
     * @param ids
     * @return
     */
    public static Map<Long, String> getStdTableIdToNameMap(Set<Long> ids) {
        // Only id and name are loaded, because the result serves purely as an id-to-name lookup.
        DynamicObject[] dyns = stdTableService.query("id,name", new QFilter[] {
            new QFilter("id", "in", ids)
        });
        // If ids repeat, the merge function keeps the first name seen.
        Map<Long, String> resultMap =
            Arrays.stream(dyns).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj.getString("name"), (k1, k2) -> k1));
        return resultMap;
    }

    /**
     * 根据频度名称获取频度
     *
     * @param names
     * @return
     */
    public static DynamicObject[] getFrequencyByName(Set<String> names) {
        QFilter filter = new QFilter("name", "in", names);
        // Only enabled frequencies are matched, so a disabled frequency with the requested name is
        // not returned.
        filter.and("enable", "=", "1");
        DynamicObject[] dynamicObjects =
            frequencyService.query("name,type,coefficient,areatype,country,country.id", new QFilter[] {filter});
        return dynamicObjects;
    }

    /**
     * 获取薪资项目是否启用职级功能map
     *
     * @param resultMap
     * @return
     */
    public static Map<Long, Map<Long, Boolean>>
        getUseRankFlag(Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        // Regroups the match results by standard table version, listing the inner keys (salary
        // item ids) matched to each version.
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(resultMap.size());
        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> entry : resultMap.entrySet()) {
            // 薪资项目ID，SalaryStdMatchResultNew
            Map<Long, SalaryStdMatchResultNew> subMap = entry.getValue();
            for (Map.Entry<Long, SalaryStdMatchResultNew> subEntry : subMap.entrySet()) {
                SalaryStdMatchResultNew ssr = subEntry.getValue();
                // Results that are empty or have no positive table version are skipped, so they
                // get no rank flag in the returned map.
                if (ObjectUtils.isNotEmpty(ssr) && ObjectUtils.isNotEmpty(ssr.getStdTableVid())
                    && ssr.getStdTableVid() > 0L) {
                    // The list is not de-duplicated: two employees matched on item 10 against
                    // table 5 give {5: [10, 10]}.
                    List<Long> list = stdItemMap.computeIfAbsent(ssr.getStdTableVid(),
                            val -> Lists.newArrayListWithCapacity(8));
                    list.add(subEntry.getKey());
                }
            }
        }
        SalaryStdApplicationService saStdService =
            DomainFactory.getInstance(SalaryStdApplicationService.class);
        // The service decides, per table version and salary item, whether rank is enabled, and its
        // map is returned as is.
        Map<Long, Map<Long, Boolean>> isOpenRankMap = saStdService.getSalaryItemUseRankFlag(stdItemMap);
        return isOpenRankMap;
    }

    /**
     * 获取人员
     *
     * @param employeeNumbers
     */
    public static DynamicObject[] getEmployeeByEmpnumber(Set<String> employeeNumbers) {

        QFilter filter = new QFilter("empnumber", "in", employeeNumbers);
        // Both current and historical employee versions come back, together with their data
        // status, so callers can pick the row they need.
        DynamicObject[] dynamicObjects = employeeService.query(
            "empnumber, person.id, person.name,iscurrentversion,datastatus", new QFilter[] {filter});
        return dynamicObjects;
    }

    /**
     * 获取调整档案
     *
     * @param orgId
     * @param employeeIds
     * @param adjFilePermFilter
     */
    public static DynamicObject[] getAdjFileList(Long orgId, Set<Long> employeeIds, QFilter[] adjFilePermFilter) {
        // The array starts empty so the permission filters can be appended after the base filter
        // as a single flat array.
        QFilter[] allFilter = new QFilter[] {};
        // 当前版本
        QFilter qFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        // Only the current version of files for the given employees, and only with a status in
        // VALIDATE_STATUS, is selected.
        qFilter.and("employee.id", "in", employeeIds);
        qFilter.and("status", "in", CommonHcdmBizHelper.VALIDATE_STATUS);
        logger.info("import adjFileNumber qFilter:{}", JSON.toJSONString(qFilter));
        allFilter = ArrayUtils.addAll(allFilter, qFilter);
        // Permission filters are optional; a null or empty array leaves only the base filter.
        if (ArrayUtils.isNotEmpty(adjFilePermFilter)) {
            logger.info("import adjFileNumber permissionFilter:{}", JSON.toJSONString(adjFilePermFilter));
            allFilter = ArrayUtils.addAll(allFilter, adjFilePermFilter);
        }
        // The combined filter is logged as JSON so the exact query can be traced when a file is
        // not found.
        logger.info("import adjFileNumber allFilter:{}", JSON.toJSONString(allFilter));
        return adjFileService
            .query(adjfileInfoProp, allFilter);
    }

    /**
     * 重设列属性（列名）
     *
     * @param wb 工作簿
     * @param salaryadjrsnType 调薪原因类型(定薪、调薪)
     */
    public static void reDrawColProperty(SXSSFWorkbook wb, String salaryadjrsnType) {
        // 设置红色字体
        Font redFont = wb.createFont();
        // Both fonts are created once per call and shared by every header cell that is marked or
        // unmarked below.
        redFont.setColor(IndexedColors.RED.getIndex());

        Font blackFont = wb.createFont();
        blackFont.setColor(IndexedColors.BLACK.getIndex());
        blackFont.setBold(false);
        // The font name comes from a resource key, so the localized text decides the typeface.
        blackFont.setFontName(ResManager.loadKDString("宋体", "AdjBillEntryImpHelper_2",
                "swc-hcdm-business", new Object[0]));

        // 获取sheet
        SXSSFSheet sheet = wb.getSheetAt(wb.getActiveSheetIndex());

        // 创建绘图对象，用于添加批注
        SXSSFDrawing drawingPatriarch = sheet.createDrawingPatriarch();
        // 获取第二行
        SXSSFRow twoRow = sheet.getRow(1);

        // 对有合并单元的列水平居中
        setVerticalAndHorizonStyle(sheet);

        // 除生效日期列外，其余列设置为文本格式
        setColStyle(wb, sheet);

        // 获取第五行
        SXSSFRow fieldNameRow = sheet.getRow(4);
        // Row index 2 carries the hidden field keys (such as "dy_grade"), while row index 4
        // carries the visible column titles.
        SXSSFRow fieldRow = sheet.getRow(2);

        // Columns are walked as indices 0 to the physical cell count minus one, which assumes the
        // field row is filled without gaps from column 0.
        int cellColNum = fieldRow.getPhysicalNumberOfCells();
        for (int i = 0; i < cellColNum; i++) {
            // 第五行表头
            SXSSFCell cell = fieldNameRow.getCell(i);
            if (cell != null) {
                String colName = cell.getStringCellValue();
                // 第三行表头
                String field = fieldRow.getCell(i).getStringCellValue();

                // The check is containment in the comma-joined list, so any field key that is a
                // substring of that list gets an annotation.
                if (StringUtils.isNotBlank(colName) && StringUtils.isNotBlank(field)
                    && annotationField.contains(field)) {
                    String annotationKey = field;
                    // Grade and rank need different hints per reason type: "dy_grade" becomes
                    // "dy_grade_dec" for fixed salary and "dy_grade_adj" for adjustment, while
                    // other fields keep their plain key.
                    if ("dy_grade,dy_rank".contains(field)
                        && AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)) {
                        annotationKey = field + "_dec";
                    }
                    if ("dy_grade,dy_rank".contains(field)
                        && AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType)) {
                        annotationKey = field + "_adj";
                    }
                    // The annotation text is looked up from AdjImportAnnotationType by the derived
                    // key.
                    String comStr = AdjImportAnnotationType.getDisplayNameByCode(annotationKey);
                    // 创建批注
                    Comment comment = drawingPatriarch
                        .createCellComment(new XSSFClientAnchor(cell.getColumnIndex(), cell.getRowIndex(),
                            cell.getColumnIndex() + 3, cell.getRowIndex() + 6, cell.getColumnIndex(),
                            cell.getRowIndex(), cell.getColumnIndex() + 3, cell.getRowIndex() + 6));
                    // The comment box is anchored from the header cell to three columns right and
                    // six rows down, so a cell at column 4, row 4 covers columns 4 to 7 and rows 4
                    // to 10.
                    comment.setString(new XSSFRichTextString(comStr));
                    comment.setAuthor("system");
                    cell.setCellComment(comment);
                }

                // 定薪导入时，需要特殊处理列
                if (AdjAttributionType.DECATTRTYPE.getCode().equals(salaryadjrsnType)) {
                    // 备注第二行 - 频度、薪等、薪档是否必填
                    if (StringUtils.isNotBlank(field) && field.equals("dy_frequency")) {
                        // Row index 1 may not have a cell at this column, so one is created before
                        // the note is written.
                        SXSSFCell twoCell = twoRow.getCell(i);
                        if (twoCell == null) {
                            twoCell = twoRow.createCell(i);
                        }
                        // For fixed salary, the frequency column note tells users to check the
                        // annotations to see whether frequency, grade and rank are required.
                        twoCell.setCellValue(
                            ResManager.loadKDString("频度、薪等、薪档是否必填请参考批注信息。", "AdjBillEntryImpHelper_3",
                                "swc-hcdm-business", new Object[0]));
                    }

                    // 备注第二行 - 定薪薪酬项目
                    if (StringUtils.isNotBlank(field) && field.equals("dy_standarditem")) {
                        // The note over the standard-item column is written only for fixed salary.
                        // It asks that one person's rows be grouped, with the number filled only
                        // on the first row.
                        SXSSFCell twoCell = twoRow.getCell(i);
                        if (twoCell == null) {
                            twoCell = twoRow.createCell(i);
                        }
                        twoCell
                            .setCellValue(
                                ResManager.loadKDString(
                                    "请将同一个人员多条定薪信息放在一起，且只需在第一条记录中填写工号或定调薪档案编号。",
                                    "AdjBillEntryImpHelper_4", "swc-hcdm-business", new Object[0]));

                    }
                }

                // 改为必填项
                if (StringUtils.isNotBlank(colName) && changeToMustInputField.contains(field) && !colName.contains("*")) {
                    // 红色的标记
                    CellStyle cellStyle = cell.getCellStyle();
                    // A "*" is prefixed only when absent, so running this twice does not double
                    // the marker. Setting the font changes the cell's style object, which affects
                    // every cell sharing that style.
                    cell.setCellValue("*" + colName);
                    cellStyle.setFont(redFont);
                }

                // Salary effective date and frequency lose their required marker for both reason
                // types.
                if (StringUtils.isNotBlank(colName) && noMustInputField.contains(field) && colName.contains("*")) {
                    // 去掉必填标记，恢复黑色字体
                    CellStyle cellStyle = cell.getCellStyle();
                    // Drops the first character, assuming the "*" leads the title: "*Frequency"
                    // becomes "Frequency".
                    cell.setCellValue(colName.substring(1));
                    cellStyle.setFont(blackFont);
                }

                // 调薪-建议金额改为非必填
                if (AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryadjrsnType) && StringUtils.isNotBlank(colName)
                    && "dy_amount".contains(field) && colName.contains("*")) {
                    // 去掉必填标记，恢复黑色字体
                    CellStyle cellStyle = cell.getCellStyle();
                    // For the adjustment type only, the amount column's "*" is removed and the
                    // shared style's font is reset to black.
                    cell.setCellValue(colName.substring(1));
                    cellStyle.setFont(blackFont);

                }
            }
        }
    }


    /**
     * 对有合并单元的列水平居中
     *
     * @param sheet
     */
    private static void setVerticalAndHorizonStyle(SXSSFSheet sheet) {
        // 获取第4行
        SXSSFRow megreRow = sheet.getRow(3);
        // Row index 3 holds the merged group headers; every existing cell there is centered
        // through its own style object.
        for (int i = 0; i < megreRow.getPhysicalNumberOfCells(); i++) {
            SXSSFCell cell = megreRow.getCell(i);
            if (cell != null) {
                CellStyle style = cell.getCellStyle();
                style.setAlignment(HorizontalAlignment.CENTER);
            }
        }
    }

    /**
     * Gives each template column a text ("@") default style so typed values such as employee
     * numbers are not turned into numbers. The only exception is the "dy_salbsed" column, which
     * keeps its date handling.
     */
    private static void setColStyle(SXSSFWorkbook wb, SXSSFSheet sheet) {
        // 设置文本格式
        DataFormat fmt = wb.createDataFormat();
        CellStyle colCellStyle = wb.createCellStyle();
        // 字符串格式
        colCellStyle.setDataFormat(fmt.getFormat("@"));

        // 获取第3行
        SXSSFRow fieldRow = sheet.getRow(2);
        // The width comes from row index 4 while keys are read from row index 2, so both rows must
        // have the same cells.
        int colIndexs = sheet.getRow(4).getPhysicalNumberOfCells();
        for (int i = 0; i < colIndexs; i++) {
            String field = fieldRow.getCell(i).getStringCellValue();
            if (!(StringUtils.isNotBlank(field) && field.equals("dy_salbsed"))) {
                sheet.setDefaultColumnStyle(i, colCellStyle);
            }
        }
    }

    private static String getSplitName() {
        // Loads the localized name-suffix text under resource key AdjBillEntryImpHelper_1 in
        // "swc-hcdm-business".
        return ResManager.loadKDString(".名称", "AdjBillEntryImpHelper_1", "swc-hcdm-business", new Object[0]);
    }

    /**
     * 打开进Excel导入计算进度表单
     * 
     * @param view
     * @param customParams
     * @return
     */
    public static FormShowParameter showProgressForm(final IFormView view, Map<String, Object> customParams) {
        FormShowParameter showParameter = new FormShowParameter();
        // The progress form "hcdm_adjentryimporting" opens modally with the caller's custom
        // parameters. The same parameter object is returned so the caller can keep using it after
        // showForm.
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("hcdm_adjentryimporting");
        showParameter.setCustomParams(customParams);
        view.showForm(showParameter);
        return showParameter;
    }

    /**
     * 获取标准来源id
     * 
     * @return
     */

    public static Map<String, Set<Long>> getStdSourceVids(Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        Map<String, Set<Long>> souceVidMap = new HashMap<>(16);
        // A null or empty input returns an empty map with neither key present, so callers must
        // handle both keys being missing.
        if (MapUtils.isEmpty(resultMap)) {
            return souceVidMap;
        }
        // Table and coefficient versions from every inner result are gathered into two sets, so
        // repeats collapse: tables 5, 5 and 7 give {5, 7}.
        Set<Long> stdTableVids = Sets.newHashSetWithExpectedSize(resultMap.size());
        Set<Long> stdCoeffVids = Sets.newHashSetWithExpectedSize(resultMap.size());
        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> entry : resultMap.entrySet()) {
            Map<Long, SalaryStdMatchResultNew> subMap = entry.getValue();
            for (Map.Entry<Long, SalaryStdMatchResultNew> subEntry : subMap.entrySet()) {
                stdTableVids.add(subEntry.getValue().getStdTableVid());
                stdCoeffVids.add(subEntry.getValue().getCoefficientVid());
            }
        }
        // Consumers look the sets up by the exact keys "stdTableVid" and "coefficientVid".
        souceVidMap.put("stdTableVid", stdTableVids);
        souceVidMap.put("coefficientVid", stdCoeffVids);
        return souceVidMap;
    }

    /**
     * 查询单据数据
     * 
     * @param fid
     * @return
     */
    public static DynamicObject queryAdjBillById(Long fid) {
        SWCDataServiceHelper adjBillService = new SWCDataServiceHelper("hcdm_adjapprbill");
        // Loads one bill with the fields the import needs, including the reason's attribution type
        // through "salaryadjrsn".
        return adjBillService.queryOne(
                "id,billno,salaryadjrsn.attributiontype,country,country.id,effectivedate,currency,currency.id"
                        + ",exctable,exctable.id,exchangeratedate,stditem,stditem.id",
                new QFilter[] {new QFilter("id", "=", fid)});
    }

    /**
     * 查询单据数据
     *
     * @param billId 单据id
     * @return {@link DynamicObject[]}
     */
    public static DynamicObject[] queryAdjPersonByBillId(Long billId) {
        SWCDataServiceHelper adjBillService = new SWCDataServiceHelper("hcdm_adjapprperson");
        // Loads full person records for every "hcdm_adjapprperson" row that points to the given
        // bill.
        return adjBillService.loadDynamicObjectArray(new QFilter[] {new QFilter("adjapprbill", "=", billId)});
    }

    /**
     * 获取最新的定调薪信息
     *
     * @param fileItemSetMap
     * @return
     */
    public static Map<Long, Map<Long, DynamicObject>> getLastAdjInfo(Map<Long, Set<Long>> fileItemSetMap) {
        AdjFileApplicationService service = DomainFactory.getInstance(AdjFileApplicationService.class);
        // The latest fixed or adjusted salary record is fetched per adjustment file and salary
        // item, reading only the listed fields; fileItemSetMap maps each file id to its item ids.
        Map<Long, Map<Long, DynamicObject>> latestDecAdjSalary = service.getLatestDecAdjSalary(
            "id,standarditem.id,salaryadjfile.id,datastatus,enable,bsed,salarystd,grade,rank,currency,"
                + "amount,frequency,salarypercent,salaryseeprate,amountstdrange",
            fileItemSetMap);
        // Logs the request and result size so missing prior salary data can be traced.
        logger.info("get last adj info, fileItemSetMap={}, latestDecAdjSalary size={}",
            JSON.toJSONString(fileItemSetMap), latestDecAdjSalary.size());
        return latestDecAdjSalary;
    }

    /**
     * 获取标准表信息
     *
     * @param sourcevidList 源版本id
     * @return {@link Map}<{@link Long}, {@link DynamicObject}>
     */
    public static Map<Long, DynamicObject> getStdTableInfo(Set<Long> sourcevidList) {
        SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_salarystandard");
        // The filter is on id, so the values passed must be record ids. The map is keyed by id,
        // and the first record wins on duplicates.
        DynamicObject[] tabelDynas = stdTableService.query("id,sourcevid,currency,currency.id,frequency,frequency.id",
            new QFilter[] {new QFilter("id", "in", sourcevidList)});
        return Arrays.stream(tabelDynas)
            .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (dy1, dy2) -> dy1));
    }

    /**
     * 获取系数信息
     *
     * @param sourcevidList 源版本id
     * @return {@link Map}<{@link Long}, {@link DynamicObject}>
     */
    public static Map<Long, DynamicObject> getCoefficientInfo(Set<Long> sourcevidList) {
        SWCDataServiceHelper stdTableService = new SWCDataServiceHelper("hcdm_coefficient");
        // Same lookup as getStdTableInfo but against "hcdm_coefficient", returning each record's
        // coefficient value, keyed by id.
        DynamicObject[] tabelDynas = stdTableService.query("id,sourcevid,coefficientvalue",
            new QFilter[] {new QFilter("id", "in", sourcevidList)});
        return Arrays.stream(tabelDynas)
            .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (dy1, dy2) -> dy1));
    }

    /**
     * 获取匹配结果
     *
     * @param paramList 参数列表
     * @return {@link Map}<{@link Long}, {@link Map}<{@link Long}, {@link SalaryStdMatchResultNew}>>
     */
    public static Map<Long, Map<Long, SalaryStdMatchResultNew>>
        getMatchStdResult(List<MatchStdTableWithAdjFileParam> paramList) {
        AdjApprovalApplicationService adjApprovalApplicationService =
            DomainFactory.getInstance(AdjApprovalApplicationService.class);
        // Matching is done in one batch by AdjApprovalApplicationService, and its nested map is
        // returned unchanged.
        Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResult =
            adjApprovalApplicationService.batchMatchStdTable(paramList);
        return stdMatchResult;
    }

    /**
     * 查询数据
     *
     * @return {@link DynamicObject[]}
     */
    public static DynamicObject[] queryDynamicObjByFilter(String entity, String selectProperties, QFilter[] qFilters) {
        // A new query helper is built for the given entity on every call; selected fields and
        // filters are passed through unchanged.
        SWCDataServiceHelper stdTableService = new SWCDataServiceHelper(entity);
        return stdTableService.query(selectProperties, qFilters);
    }

    /**
     * Reads every row of the "adjapprdetailentry" grid as DynamicObjects by finding getRowCount
     * and getEntryDataDbEntities on the grid's runtime class by reflection.
     */
    public static DynamicObject[] getDynamicEntryData(IFormView entryView) {
        DynamicObject[] rows = new DynamicObject[] {};
        try {
            EntryGrid grid = entryView.getControl("adjapprdetailentry");
            Method getRowCount = ReflectionUtils.findMethod(grid.getClass(), "getRowCount");
            ReflectionUtils.makeAccessible(getRowCount);
            int rowCount = (Integer)getRowCount.invoke(grid);
            logger.info(" getDynamicEntryData  getRowCount is:{}", rowCount);
            Method getEntryDataDbEntities =
                ReflectionUtils.findMethod(grid.getClass(), "getEntryDataDbEntities", int.class, int.class);
            ReflectionUtils.makeAccessible(getEntryDataDbEntities);
            // Rows are requested from index 0 for the full row count, so the whole grid comes back
            // in one call.
            rows = (DynamicObject[])getEntryDataDbEntities.invoke(grid, 0, rowCount);
        } catch (Exception exc) {
            logger.error(" getDynamicEntryData error: ", exc);
        }
        return rows;
    }

    /**
     * 去除*字符
     * 
     * @param fileName
     * @return
     */
    public static String removeAster(String fileName) {
        // Returns the text after the first "*": "*Number" gives "Number" and "a*b" gives "b".
        // Blank or null input, or input without "*", comes back unchanged.
        if (StringUtils.isNotBlank(fileName) && fileName.contains("*")) {
            return fileName.substring(fileName.indexOf("*") + 1);
        }
        return fileName;
    }

}
