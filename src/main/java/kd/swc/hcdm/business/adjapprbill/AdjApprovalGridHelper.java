/*
 * Formats percentages, plain numbers and currency amounts for the salary adjustment approval grid,
 * loads job, depemp, job-relation, labor-relation and currency rows in batches keyed by id, and
 * opens the nine-grid chart form and the analysis card forms into containers of a view. The card
 * methods build flex panel metadata, push it into the view, and then show one card form per entry
 * of the bill's "salaryadjscm" object into its own sub-panel. View state is shared through the
 * page cache keys "ninegridpageid" and "littlekPages", which later calls read back to find the
 * shown pages. Exchange rates are looked up only when the currencies differ and a date and table
 * are known.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.metadata.form.control.LittleKAp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.common.enums.AdjNineGridSourceEnum;
import kd.swc.hcdm.common.utils.AmountFormatUtils;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 调薪审批单网格公共类
 *
 */
public class AdjApprovalGridHelper {

    /**
     * Only getLaborRelData writes to this logger, once per loaded labor relation row.
     */
    private static Log logger = LogFactory.getLog(AdjApprovalGridHelper.class);
    /**
     * 格式化百分比，带%符号
     */
    public static String formatPercent(boolean condition, BigDecimal presalarypercent) {
        // A false condition yields an empty string whatever the value, and so does a null value.
        if (!condition) {
            return "";
        }
        if(presalarypercent == null){
            return "";
        }
        // HALF_DOWN sends exact ties toward zero, so 12.345 becomes "12.34%" while 12.346 becomes
        // "12.35%"; toPlainString keeps the text free of exponent notation.
        return presalarypercent.setScale(2, RoundingMode.HALF_DOWN).toPlainString() + "%";
    }

    /**
     * 例如1.23456，格式化成1.23
     */
    public static String getFormatNumberStr(BigDecimal source, int scale, String suffix) {
        if (source == null) {
            return "";
        }
        // With scale 2 and suffix "", 1.23456 gives "1.23" and 1.235 also gives "1.23" because of
        // HALF_DOWN; a negative scale can make toString return exponent form, e.g. 12345 at scale
        // -2 gives "1.23E+4".
        source = source.setScale(scale, RoundingMode.HALF_DOWN);
        return source.toString() + suffix;
    }

    /**
     * 例如：123456.321,币别值：RMB,格式化成：\\123,456.32
     */
    public static String formatAmountValue(BigDecimal amount, DynamicObject currencyObj) {
        return formatAmountValue(amount, currencyObj, null);
    }

    /**
     * An explicit scale overrides the currency's "amtprecision"; a null amount gives an empty
     * string.
     */
    public static String formatAmountValue(BigDecimal amount, DynamicObject currencyObj, Integer scale) {
        if (null == amount) {
            return "";
        }
        if (null == currencyObj) {
            // 币别为空时按0位小数转为字符串
            return amount.setScale(0, RoundingMode.HALF_DOWN).toString();
        }
        // Worked case from the doc comment: 123456.321 with a null scale and precision 2 rounds to
        // 123456.32, fmtMicrometer groups the digits and the currency's "sign" is prefixed, giving
        // the sign followed by "123,456.32".
        int amtprecision = scale != null ? scale : currencyObj.getInt("amtprecision");
        String sign = currencyObj.getString("sign");
        amount = amount.setScale(amtprecision, RoundingMode.HALF_DOWN);
        return sign + AmountFormatUtils.fmtMicrometer(amount.toString());
    }

    /**
     * Returns job rows from hbjm_jobhr keyed by id; an empty collection returns an immutable empty
     * map without querying, and ids with no row are simply absent.
     */
    public static Map<Long, DynamicObject> getJobData(Collection<Long> jobIds) {
        if (jobIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service =  new SWCDataServiceHelper("hbjm_jobhr");
        DynamicObject[] objects = service.query("id,name,jobscm,jobseq,jobfamily,jobclass", new QFilter[]{new QFilter("id","in",jobIds)});
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            // putIfAbsent keeps the first row if the query returns the same id twice.
            data.putIfAbsent(object.getLong("id"), object);
        }
         return data;
    }

    /**
     * Same pattern as getJobData, loading the admin org and employee fields of each depemp row,
     * keyed by depemp id.
     */
    public static Map<Long, DynamicObject> getDepempData(Collection<Long> depempIds) {
        if (depempIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service =  new SWCDataServiceHelper("hrpi_depemp");
        DynamicObject[] objects = service.query("id,adminorg.name,adminorg.number,employee.id,employee.name,employee.number", new QFilter[]{new QFilter("id","in",depempIds)});
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("id"), object);
        }
        return data;
    }

    /**
     * Keys are the caller's own ids and values are employee ids; each key maps to its employee's
     * job relation row, or to null when none was found, so a missing relation still leaves the key
     * present. Keys sharing one employee share one row object.
     */
    public static Map<Long, DynamicObject> getEmpJobRel(Map<Long, Long> employeeIdMap) {
        if (employeeIdMap.isEmpty()) {
            return Collections.emptyMap();
        }
        // Collecting into a set queries each employee only once, even when several keys point to
        // the same employee.
        Set<Long> employeeIds = new HashSet<>(employeeIdMap.size());
        employeeIdMap.entrySet().forEach(entry ->{
            employeeIds.add(entry.getValue());
        });
        Map<Long, DynamicObject> empJobRelData = queryEmpJobRel(employeeIds);
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(empJobRelData.size());
        for (Map.Entry<Long, Long> employee : employeeIdMap.entrySet()) {
            DynamicObject dynamicObject = empJobRelData.get(employee.getValue());
            data.put(employee.getKey(), dynamicObject);
        }
        return data;
    }

    /**
     * Keeps only current-version rows whose business and data status are "1", keyed by employee
     * id, so the first row per employee wins.
     */
    public static Map<Long, DynamicObject> queryEmpJobRel(Set<Long> employeeIds) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empjobrel");
        DynamicObject[] objects = service.query("id,joblevel.id, joblevel.name, joblevel.joblevelseq, jobgrade.id, jobgrade.name, jobgrade.jobgradeseq,employee.id",
                new QFilter[]{ new QFilter("employee", "in", employeeIds),
                        new QFilter("iscurrentversion", "=", "1"), new QFilter("businessstatus", "=", "1"),
                        new QFilter("datastatus", "=", "1")});
        Map<Long, DynamicObject> empJobRelData = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            empJobRelData.putIfAbsent(object.getLong("employee.id"), object);
        }
        // The empty result is immutable, so callers must not put entries into a map returned from
        // this path.
        if (empJobRelData.isEmpty()) {
            return Collections.emptyMap();
        }

        return empJobRelData;
    }

    /**
     * Fills the two caller-supplied maps, which must therefore be mutable, with each employee's
     * labor relation type and status from the current version of hrpi_empentrel; an empty id set
     * leaves them untouched.
     */
    public static void getLaborRelData(Set<Long> employeeIds, Map<Long, DynamicObject> laborRelTypeData, Map<Long, DynamicObject> laborRelStatusData) {
        if (employeeIds.isEmpty()) {
            return;
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empentrel");
        QFilter qFilter = new QFilter("employee.id", "in", employeeIds);
        QFilter qFilter1 = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] objects = service.query("employee,laborreltype,laborrelstatus", new QFilter[]{qFilter, qFilter1});
        for (DynamicObject object : objects) {
            Long employeeId = object.getLong("employee.id");
            DynamicObject laborRelType = object.getDynamicObject("laborreltype");
            DynamicObject laborRelStatus = object.getDynamicObject("laborrelstatus");
            // putIfAbsent leaves entries already in the caller's maps, and the first row per
            // employee, in place.
            laborRelTypeData.putIfAbsent(employeeId, laborRelType);
            laborRelStatusData .putIfAbsent(employeeId, laborRelStatus);
            logger.info("employeeId is {},laborRelType is {},laborRelStatus is {}",employeeId, laborRelType != null?laborRelType.getLong("id"):null, laborRelStatus != null?laborRelStatus.getLong("id"):null);
        }

    }

    /**
     * Opens the nine-grid chart into this view's "flexdecision" container, marked with the
     * approval bill source code and a fresh parameter map.
     */
    public static FormShowParameter showNineGridChart(IFormView view, ShowType showType) {
        OpenStyle openStyle = new OpenStyle();
        openStyle.setTargetKey("flexdecision");
        openStyle.setShowType(showType);
        return showNineGridChart(view, view.getPageId(), showType, AdjNineGridSourceEnum.ADJAPPROVEBILL.getCode(), Maps.newHashMap(), openStyle);
    }

    public static FormShowParameter showNineGridChart(IFormView view, String parentPageId, ShowType showType, Object source, Map<String, Object> customParams, OpenStyle openStyle) {
        FormShowParameter formShow = new FormShowParameter();
        formShow.setOpenStyle(openStyle);
        formShow.setFormId("hcdm_adjninegrid");
        formShow.setParentPageId(parentPageId);
        // The caller's map is changed in place by adding "source", so it must be mutable.
        customParams.put("source", source);
        formShow.setCustomParams(customParams);
        view.showForm(formShow);
        // The page id is cached only for in-container display, so other show types leave any
        // earlier "ninegridpageid" entry as it was.
        if (ShowType.InContainer.equals(showType)) {
            view.getPageCache().put("ninegridpageid", formShow.getPageId());
        }
        return formShow;
    }

    /**
     * Refreshes the cards already shown if they all still exist; otherwise builds and shows a new
     * card for every analysis entry of the bill's scheme.
     */
    public static void openLittleKAnalyze(IFormView billView, IFormView nineView, AdjNineGridSourceEnum sourceEnum) {
        String littlekPages = billView.getPageCache().get("littlekPages");
        // The cache holds the comma-separated page ids of cards shown by an earlier call.
        if(StringUtils.isNotEmpty(littlekPages)){
            int sign = 0;
            String[] pageLists = littlekPages.split(",");
            for (String page : pageLists){
                IFormView view = billView.getView(page);
                if(view != null){
                    // Each live card is refreshed and then receives the form action from the
                    // nine-grid view for the decision config source or from the bill view for the
                    // approval bill source; other sources only refresh it.
                    sign++;
                    view.updateView();
                    if(AdjNineGridSourceEnum.ADJDECISIONCONFIG == sourceEnum){
                        nineView.sendFormAction(view);
                    }else if(AdjNineGridSourceEnum.ADJAPPROVEBILL == sourceEnum){
                        billView.sendFormAction(view);
                    }
                }
            }
            // Only when every cached page was found does the method stop here; if any page is gone
            // it falls through and shows a card for every entry again, replacing the cached list.
            if(sign == pageLists.length){
                return;
            }
        }

        // Without a scheme nothing is built and the cache is left as it was.
        DynamicObject adjAppScm = billView.getModel().getDataEntity().getDynamicObject("salaryadjscm");
        if(adjAppScm == null){
            return;
        }
        DynamicObjectCollection littleKCols = adjAppScm.getDynamicObjectCollection("littlekentryentity");
        FlexPanelAp flexPanelAp = buildParentPanelAp();
        boolean isUpdateCardContent = false;
        List<String> pages = Lists.newArrayList();
        // Every entry gets its own sub-panel and card page, in entry order.
        for (DynamicObject littleKCol : littleKCols){
            isUpdateCardContent = true;
            String subKey = buildSubLittlePanelAP(billView, flexPanelAp);
            FormShowParameter formShow = showLittleKPage(billView, nineView, littleKCol, subKey, null);
            pages.add(formShow.getPageId());
        }
        // With no entries the cache becomes an empty string, which the isNotEmpty check on the
        // next call treats as no cached pages.
        billView.getPageCache().put("littlekPages", StringUtils.join(pages, ","));
        // The card container's metadata, now holding every sub-panel, is pushed once after the
        // loop.
        if(isUpdateCardContent){
            billView.updateControlMetadata("cardcontent", flexPanelAp.createControl());
        }

        // After a rebuild, the nine-grid view sends its form action to the bill view, but only for
        // the decision config source and only when that view exists.
        if(AdjNineGridSourceEnum.ADJDECISIONCONFIG == sourceEnum && nineView != null){
            nineView.sendFormAction(billView);
        }
    }

    /**
     * Only id and name are loaded, so the returned objects carry no other currency fields.
     */
    public static DynamicObject[] queryCurrency(Set<Long> currencyIdSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("bd_currency");
        QFilter qFilter = new QFilter("id", "in", currencyIdSet);
        return helper.query("id, name", new QFilter[]{qFilter});
    }

    /**
     * Lays the cards out inside parentView's "flexpanelap_bizpanel" rather than the bill's own
     * view, passes billView's page id to each card, and never reads or writes the page cache.
     */
    public static void openLittleKFromApprovePage(IFormView parentView, IFormView billView, IFormView nineView, AdjNineGridSourceEnum sourceEnum) {
        DynamicObject adjAppScm = billView.getModel().getDataEntity().getDynamicObject("salaryadjscm");
        if(adjAppScm == null){
            return;
        }

        DynamicObjectCollection littleKCols = adjAppScm.getDynamicObjectCollection("littlekentryentity");
        FlexPanelAp allPanelAp = buildAllPanelAp();
        FlexPanelAp littleKAp =buildLittleKAp();
        // The header panel's metadata is pushed even when the scheme has no entries.
        drawLittleKApContent(parentView, littleKAp);
        FlexPanelAp cardPanelAp = buildParentPanelAp();
        boolean isUpdateCardContent = false;
        for (DynamicObject littleKCol : littleKCols){
            isUpdateCardContent = true;
            String subKey = buildSubLittlePanelAP(parentView, cardPanelAp);
            showLittleKPage(parentView, nineView, littleKCol, subKey, billView);
        }
        // The header and card panels are added to the outer panel only when at least one card was
        // shown.
        if(isUpdateCardContent){
            allPanelAp.getItems().add(littleKAp);
            allPanelAp.getItems().add(cardPanelAp);
            parentView.updateControlMetadata("flexpanelap_bizpanel", allPanelAp.createControl());
        }

        if(AdjNineGridSourceEnum.ADJDECISIONCONFIG == sourceEnum && nineView != null){
            nineView.sendFormAction(parentView);
        }
    }

    /**
     * Puts a 70px animated control and a clickable "重新加载" label into the given panel and pushes
     * that panel's metadata into the view passed in.
     */
    private static void drawLittleKApContent(IFormView billView, FlexPanelAp litteKAp) {
        LittleKAp littleKAp;
        littleKAp = new LittleKAp();
        littleKAp.setKey("litteKAp");
        littleKAp.setId("litteKAp");
        littleKAp.setWelcomeAnimation(true);
        littleKAp.setGrow(0);
        littleKAp.setShrink(0);
        littleKAp.setHeight(new LocaleString("70px"));
        littleKAp.setWidth(new LocaleString("70px"));
        LabelAp labelAp = new LabelAp();
        labelAp.setKey("loadLabAp");
        labelAp.setId("loadLabAp");
        labelAp.setName(new LocaleString(ResManager.loadKDString("重新加载", "AdjApprovalGridHelper_1", "swc-hcdm-business")));
        labelAp.setForeColor("#276ff5");
        labelAp.setControlLoading(true);
        labelAp.setClickable(true);
        labelAp.setFontSize(12);
        labelAp.setGrow(0);
        labelAp.setShrink(1);
        litteKAp.getItems().add(littleKAp);
        litteKAp.getItems().add(labelAp);
        billView.updateControlMetadata(litteKAp.getKey(), litteKAp.createControl());
    }

    /**
     * Each call returns a new row-wrapping panel keyed "parentPanelAp", used by both opening
     * methods as the container of the card sub-panels.
     */
    private static FlexPanelAp buildParentPanelAp() {
        String parentKey = "parentPanelAp";
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey(parentKey);
        flexPanelAp.setId(parentKey);
        flexPanelAp.setWrap(true);
        flexPanelAp.setDirection("row");
        flexPanelAp.setAlignContent("flex-start");
        flexPanelAp.setAlignItems("flex-start");
        flexPanelAp.setJustifyContent("center");
        flexPanelAp.setForeColor("#000000");
        Style style  = new Style();
        Margin margin = new Margin();
        margin.setLeft("16px");
        margin.setRight("16px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }



    private static FlexPanelAp buildAllPanelAp() {
        FlexPanelAp allPanelAp = new FlexPanelAp();
        allPanelAp.setKey("allPanelAp");
        allPanelAp.setId("allPanelAp");
        allPanelAp.setDirection("row");
        allPanelAp.setWrap(true);
        allPanelAp.setOverflow("auto");
        return allPanelAp;
    }

    private static FlexPanelAp buildLittleKAp() {
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setKey("takeLitteKAp");
        flexPanelAp.setId("takeLitteKAp");
        flexPanelAp.setDirection("column");
        flexPanelAp.setJustifyContent("flex-start");
        flexPanelAp.setAlignItems("center");
        flexPanelAp.setHeight(new LocaleString("142px"));
        flexPanelAp.setGrow(1);
        flexPanelAp.setShrink(1);
        flexPanelAp.setWrap(false);
        Style style  = new Style();
        Margin margin = new Margin();
        margin.setBottom("20px");
        style.setMargin(margin);
        flexPanelAp.setStyle(style);
        return flexPanelAp;
    }

    /**
     * Pushes the new sub-panel, then the parent panel now holding it, so a target container with
     * this key is registered before a card is opened into it.
     */
    private static String buildSubLittlePanelAP(IFormView billView, FlexPanelAp flexPanelAp) {
        // The sub-panel's position in the parent is appended, so sub-panels built within the same
        // millisecond still get distinct keys and each card targets its own container.
        String subKey = "subPanelAp"+System.currentTimeMillis()+"_"+flexPanelAp.getItems().size();
        FlexPanelAp subFlexPanelAp = new FlexPanelAp();
        subFlexPanelAp.setKey(subKey);
        subFlexPanelAp.setId(subKey);
        subFlexPanelAp.setWrap(true);
        subFlexPanelAp.setAlignContent("flex-start");
        subFlexPanelAp.setAlignItems("flex-start");
        subFlexPanelAp.setJustifyContent("flex-start");
        Style subStyle = new Style();
        Border border = new Border();
        border.setTop("1px solid #e2e7ef");
        subStyle.setBorder(border);
        Padding padding = new Padding();
        padding.setTop("20px");
        padding.setBottom("20px");
        subStyle.setPadding(padding);
        subFlexPanelAp.setStyle(subStyle);
        subFlexPanelAp.setWidth(new LocaleString("100%"));
        billView.updateControlMetadata(subFlexPanelAp.getKey(), subFlexPanelAp.createControl());
        flexPanelAp.getItems().add(subFlexPanelAp);
        billView.updateControlMetadata(flexPanelAp.getKey(), flexPanelAp.createControl());
        return subKey;
    }


    /**
     * Opens one card form inside the given sub-panel; the nine-grid and approval bill page ids are
     * passed as null when the matching view is absent, and the returned parameter carries the page
     * id that openLittleKAnalyze caches.
     */
    private static FormShowParameter showLittleKPage(IFormView billView, IFormView nineView, DynamicObject littleKCol, String subKey, IFormView subBillView) {
        FormShowParameter formShow = new FormShowParameter();
        OpenStyle openStyle = new OpenStyle();
        openStyle.setTargetKey(subKey);
        openStyle.setShowType(ShowType.InContainer);
        formShow.setOpenStyle(openStyle);
        formShow.setCustomParam("title", littleKCol.getString("title"));
        formShow.setCustomParam("content", littleKCol.getString("content"));
        formShow.setCustomParam("nineGridChartPageId", nineView != null ? nineView.getPageId() : null);
        formShow.setCustomParam("approveBillPageId", subBillView != null ? subBillView.getPageId() : null);
        formShow.setFormId("hcdm_littlkeanalyzecard");
        billView.showForm(formShow);
        return formShow;
    }

    /**
     * Returns null when both currencies are the same, when no date is given or when the table id
     * is 0; otherwise the rate manager is asked with a key built from the adjustment currency, the
     * standard currency, the date in milliseconds and the table id, in that order.
     */
    public static ExchangeRateInfo getExchangeRate(BillExRateManager rateManager, long stdcurrency, long adjCurrency, long exctableId, Date rateDate) {
        if (adjCurrency == stdcurrency) {
            return null;
        }
        if (rateDate == null || exctableId == 0L) {
            return null;
        }
        return rateManager.getExRate(new ExRateKey(adjCurrency, stdcurrency,rateDate.getTime(), exctableId));
    }
}
