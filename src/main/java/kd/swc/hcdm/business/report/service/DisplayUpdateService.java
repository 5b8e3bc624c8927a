/*
 * Rewrites the report detail-display configuration rows in table t_hcdm_detaildisplayent on the
 * hcdm route. A static initializer runs once per class load and builds two things: a map from an
 * identifier that a row may hold in its ffieldvalue column to the four column values that row
 * should carry afterward, and a list of identifiers whose rows are to be removed. displayUpdate
 * reads both. It issues one parameterized UPDATE per map entry, matching rows by the entry's key,
 * and then a single DELETE over the list. The updates also rewrite ffieldvalue, so a row they
 * rename is no longer matched by its old identifier when the delete runs.
 */
package kd.swc.hcdm.business.report.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DBRoute;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

/**
 * Holds no instance state; both tables below are static, filled when the class is initialized and
 * read by every call to displayUpdate.
 */
public class DisplayUpdateService {
    /**
     * Key is the identifier to look for in ffieldvalue; value holds the target ffieldname,
     * ffieldalias, ffieldvalue and ffieldtype for matching rows. As a HashMap, a second put under
     * an existing key replaces the first, so only the last mapping written for a key in the static
     * block reaches the database, and iteration follows hashing, not insertion order.
     */
    private static final Map<String, Map<String, String>> map = Maps.newHashMapWithExpectedSize(16);
    /**
     * Identifiers whose rows are deleted after all updates; the entries go in as bind parameters,
     * so the list size fixes how many values the IN clause must take.
     */
    private static final List<String> deleteFieldList = Lists.newArrayListWithExpectedSize(10);

    static {
        // Each entry map carries the four column names that displayUpdate reads by name when
        // binding; every entry here sets all four, so none binds null.
        Map<String, String> fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "10");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.personname");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("姓名", "ReportConstants_3",
                "swc-hcdm-common", new Object[0]));
        // ffieldtype across the entries here is one of text, combofield, date, decimal or amount,
        // and is written unchanged into the row.
        fieldMap.put("ffieldtype", "text");
        // The key is the value the row carries before the run; after the update the same row
        // carries ffieldvalue 10, so from then on it is found by 10, not by this key.
        map.put("hcdm_adjfileinfo_person_name",fieldMap);

        // A new map is built for each entry because the outer map stores the reference, not a
        // copy; refilling the previous instance would silently change the entry already stored
        // under the earlier key.
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "11");
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.empnumber");
        fieldMap.put("ffieldname", ResManager.loadKDString("工号", "ReportConstants_4",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_employee_empnumber",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "12");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.number");
        fieldMap.put("ffieldname", ResManager.loadKDString("档案编号", "ReportConstants_5",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_number",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "13");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.type");
        fieldMap.put("ffieldname", ResManager.loadKDString("档案类型", "ReportConstants_6",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "combofield");
        map.put("hcdm_adjfileinfo_type",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "14");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.status");
        fieldMap.put("ffieldname", ResManager.loadKDString("档案状态", "ReportConstants_7",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "combofield");
        map.put("hcdm_adjfileinfo_status",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "15");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.bsed");
        fieldMap.put("ffieldname", ResManager.loadKDString("档案生效日期", "ReportConstants_8",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "date");
        map.put("hcdm_adjfileinfo_bsed",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "16");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.bsled");
        fieldMap.put("ffieldname", ResManager.loadKDString("档案失效日期", "ReportConstants_9",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "date");
        map.put("hcdm_adjfileinfo_bsled",fieldMap);

        // From here through the entry with value 118, every key is put again in the block of
        // 30-series entries further down, and the later put wins, so none of these text-keyed
        // mappings survives to the update loop.
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "17");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.org.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理组织", "ReportConstants_10",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // Replaced later under the same key by the mapping with value 30, so rows keyed
        // hcdm_adjfileinfo_org_name end up with 30 and alias hcdm_decadjrelperson.org.name, not
        // the values set here.
        map.put("hcdm_adjfileinfo_org_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "18");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.country.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理属地", "ReportConstants_11",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_country_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "19");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.depcytype.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("属地员工类别", "ReportConstants_12",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_depcytype_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "110");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.empgroup.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理人员组", "ReportConstants_13",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_empgroup_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "111");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.employee.laborreltype.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("用工关系类型", "ReportConstants_14",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_laborreltype_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "112");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.employee.laborrelstatus.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("用工关系状态", "ReportConstants_15",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_laborrelstatus_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "113");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.empposorgrel.company.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("所属公司", "ReportConstants_16",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_empposorgrel_company_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "114");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.empposorgrel.adminorg.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("行政组织", "ReportConstants_17",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_depemp_adminorg_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "115");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.empposorgrel.position.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("岗位", "ReportConstants_18",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_empposorgrel_position_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "116");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.empposorgrel.job.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("职位", "ReportConstants_19",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_job_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "118");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.assoadminorg.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("挂靠行政组织", "ReportConstants_23",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_assoadminorg_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "20");
        fieldMap.put("ffieldalias", "salaryadjrsn.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("定调薪类型", "ReportConstants_24",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // One map instance stored under two keys: rows matching either identifier receive
        // identical values and both end with ffieldvalue 20, and any change to this instance
        // affects both keys.
        map.put("hcdm_decidesalary_salaryadjtype_name",fieldMap);
        map.put("hcdm_adjsalary_salaryadjrsn_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "21");
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.salaystructure.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬结构", "ReportConstants_25",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_salaystructure_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "22");
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.stdscm.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬体系", "ReportConstants_26",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_stdscm_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "23");
        fieldMap.put("ffieldalias", "standarditem.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("定调薪项目", "ReportConstants_27",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // This key carries no table prefix, but it is matched the same way, against rows whose
        // ffieldvalue is exactly itemname.
        map.put("itemname",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "24");
        fieldMap.put("ffieldalias", "frequency.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("频度", "ReportConstants_28",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_decidesalary_entryentity_frequencyentry_name",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "25");
        fieldMap.put("ffieldalias", "grade.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪等", "ReportConstants_29",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // Shared between the decide and adjust keys as above, so both row sets converge on value
        // 25 and alias grade.name.
        map.put("hcdm_decidesalary_gradeentry",fieldMap);
        map.put("hcdm_adjsalary_aftergrade",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "26");
        fieldMap.put("ffieldalias", "rank.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪档", "ReportConstants_30",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_decidesalary_rankentry",fieldMap);
        map.put("hcdm_adjsalary_afterrank",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "27");
        fieldMap.put("ffieldalias", "currency.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("币种", "ReportConstants_90",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjsalary_currency_id",fieldMap);
        map.put("hcdm_decidesalary_currencyentry_id",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "28");
        fieldMap.put("ffieldalias", "suggestminrange");
        fieldMap.put("ffieldname", ResManager.loadKDString("建议最小调幅（%）", "ReportConstants_32",
                "swc-hcdm-common", new Object[0]));
        // Percentage entries use type decimal while the matching amount entries below use amount;
        // each min/max pair differs only in alias, resource key and type.
        fieldMap.put("ffieldtype", "decimal");
        map.put("hcdm_adjsalary_suggestminrange",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "29");
        fieldMap.put("ffieldalias", "suggestmaxrange");
        fieldMap.put("ffieldname", ResManager.loadKDString("建议最大调幅（%）", "ReportConstants_33",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "decimal");
        map.put("hcdm_adjsalary_suggestmaxrange",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "210");
        fieldMap.put("ffieldalias", "suggestminamount");
        fieldMap.put("ffieldname", ResManager.loadKDString("建议最小调幅（金额）", "ReportConstants_34",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "amount");
        map.put("hcdm_adjsalary_suggestminamount",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "211");
        fieldMap.put("ffieldalias", "suggestmaxamount");
        fieldMap.put("ffieldname", ResManager.loadKDString("建议最大调幅（金额）", "ReportConstants_35",
            "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "amount");
        map.put("hcdm_adjsalary_suggestmaxamount",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "212");
        fieldMap.put("ffieldalias", "actualrange");
        fieldMap.put("ffieldname", ResManager.loadKDString("调薪幅度（%）", "ReportConstants_36",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "decimal");
        map.put("hcdm_adjsalary_actualrange",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "213");
        fieldMap.put("ffieldalias", "actualamount");
        fieldMap.put("ffieldname", ResManager.loadKDString("调薪幅度（金额）", "ReportConstants_37",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "amount");
        map.put("hcdm_adjsalary_actualamount",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "214");
        fieldMap.put("ffieldalias", "amount");
        fieldMap.put("ffieldname", ResManager.loadKDString("金额", "ReportConstants_38",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "amount");
        // The confirmed and final amount keys both collapse onto ffieldvalue 214 through this
        // shared map.
        map.put("hcdm_decidesalary_confirmedamount",fieldMap);
        map.put("hcdm_adjsalary_finalamount",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "216");
        fieldMap.put("ffieldalias", "issend");
        fieldMap.put("ffieldname", ResManager.loadKDString("试用期是否全额发放", "ReportConstants_40",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "combofield");
        map.put("hcdm_decidesalary_issend",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "217");
        fieldMap.put("ffieldalias", "salarypercent");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬比率（CR）", "ReportConstants_41",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "decimal");
        map.put("hcdm_adjsalary_aftersalarypercent",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "218");
        fieldMap.put("ffieldalias", "salaryseeprate");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬渗透率（PR）", "ReportConstants_42",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "decimal");
        map.put("hcdm_adjsalary_aftersalaryseeprate",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "219");
        fieldMap.put("ffieldalias", "bsed");
        fieldMap.put("ffieldname", ResManager.loadKDString("生效日期", "ReportConstants_43",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "date");
        // The effective-date keys of both forms share this map and both become 219; the end-date
        // pair below does the same with 220.
        map.put("hcdm_decidesalary_bredentry",fieldMap);
        map.put("hcdm_adjsalary_adjbsed",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "220");
        fieldMap.put("ffieldalias", "bsled");
        fieldMap.put("ffieldname", ResManager.loadKDString("失效日期", "ReportConstants_44",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "date");
        map.put("hcdm_decidesalary_brledentry",fieldMap);
        map.put("hcdm_adjsalary_entryentity_adjbsled",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "221");
        fieldMap.put("ffieldalias", "reason");
        fieldMap.put("ffieldname", ResManager.loadKDString("备注", "ReportConstants_46",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjsalary_reason",fieldMap);

        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "222");
        fieldMap.put("ffieldalias", "remark");
        // Uses the same resource key ReportConstants_46 as the reason entry above, so both rows
        // show the same localized name while keeping separate values, 221 and 222, and separate
        // aliases.
        fieldMap.put("ffieldname", ResManager.loadKDString("备注", "ReportConstants_46",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_decidesalary_remark",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "30");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.org.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理组织", "ReportConstants_52",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // Replaces the value-17 mapping stored earlier under this key. For example, a row whose
        // ffieldvalue is hcdm_adjfileinfo_org_name becomes 30, with alias
        // hcdm_decadjrelperson.org.name, the name loaded from ReportConstants_52 and type text.
        map.put("hcdm_adjfileinfo_org_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "31");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.country.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理属地", "ReportConstants_53",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // Replaces the value-18 mapping; each key from here through the value-313 entry likewise
        // overrides its counterpart in the earlier block.
        map.put("hcdm_adjfileinfo_country_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "32");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.empgroup.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理人员组", "ReportConstants_54",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_empgroup_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "33");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.depcytype.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("属地员工类别", "ReportConstants_55",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_depcytype_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "34");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.company.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("所属公司", "ReportConstants_56",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_empposorgrel_company_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "35");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.adminorg.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("行政组织", "ReportConstants_57",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_depemp_adminorg_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "36");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.assoadminorg.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("挂靠行政组织", "ReportConstants_58",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_assoadminorg_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "37");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.job.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("职位", "ReportConstants_19",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // Reuses resource key ReportConstants_19 from the earlier job entry, so the displayed name
        // stays the same while value and alias move to 37 and the hcdm_decadjrelperson alias.
        map.put("hcdm_adjfileinfo_job_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "38");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.position.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("岗位", "ReportConstants_18",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_empposorgrel_position_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "312");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.laborreltype.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("用工关系类型", "ReportConstants_14",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("hcdm_adjfileinfo_laborreltype_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "313");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.laborrelstatus.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("用工关系状态", "ReportConstants_65",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // Unlike the laborreltype entry, which keeps ReportConstants_14, this one loads its name
        // from ReportConstants_65 rather than the earlier ReportConstants_15.
        map.put("hcdm_adjfileinfo_laborrelstatus_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "314");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.contrworkloc.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("协议工作地", "ReportConstants_66",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // This key is also in deleteFieldList. The update loop runs first and changes every
        // matching row's ffieldvalue to 314, so the later DELETE, which looks for
        // hcdm_decidesalary_admindivision_name, no longer finds those rows.
        map.put("hcdm_decidesalary_admindivision_name",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "30");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.org.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理组织", "ReportConstants_52",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // Numeric keys match rows that already hold the new identifier and rewrite their other
        // columns. This map has the same four values as the one under hcdm_adjfileinfo_org_name,
        // so a row renamed to 30 ends with the same contents whether or not this key visits it
        // afterward, and iteration order cannot change the result.
        map.put("30", fieldMap);
        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "31");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.country.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理属地", "ReportConstants_53",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // Identical to the hcdm_adjfileinfo_country_name mapping, in the same way the 30 entry
        // matches its text-keyed counterpart.
        map.put("31",fieldMap);

        // 档案基本信息字段
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        //标识名称
        fieldMap.put("ffieldvalue", "32");
        //字段名称
        fieldMap.put("ffieldalias", "hcdm_decadjrelperson.empgroup.name");
        //显示源
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理人员组", "ReportConstants_54",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("32",fieldMap);
        // 以下是旧版字段的表现字段
        // 所属组织
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        // These values equal the mapping first written for hcdm_adjfileinfo_org_name, which was
        // later replaced. This numeric key is now the only entry that yields 17, and it refreshes
        // rows already holding 17 rather than renaming any.
        fieldMap.put("ffieldvalue", "17");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.org.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理组织", "ReportConstants_10",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("17",fieldMap);
        // 所属属地
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "18");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.country.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理属地", "ReportConstants_11",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        map.put("18",fieldMap);
        // 人员组
        fieldMap = Maps.newHashMapWithExpectedSize(16);
        fieldMap.put("ffieldvalue", "110");
        fieldMap.put("ffieldalias", "hcdm_adjfileinfo.empgroup.name");
        fieldMap.put("ffieldname", ResManager.loadKDString("薪酬管理人员组", "ReportConstants_13",
                "swc-hcdm-common", new Object[0]));
        fieldMap.put("ffieldtype", "text");
        // Same as 17 and 18: rows already holding 110 keep that value while name, alias and type
        // are rewritten.
        map.put("110",fieldMap);

        // 24 identifiers in total. Of these, only hcdm_decidesalary_admindivision_name is also a
        // key of map, so the other rows are never touched by the update loop and are removed as
        // they stand.
        deleteFieldList.add("hcdm_decidesalary_stdscmhis_name");
        deleteFieldList.add("hcdm_decidesalary_entryentity_salstandardentry_type");
        deleteFieldList.add("hcdm_decidesalary_coefficient_coefficienttab_dimension");
        deleteFieldList.add("hcdm_decidesalary_admindivision_name");
        deleteFieldList.add("hcdm_decidesalary_coefficient_coefficientvalue");
        deleteFieldList.add("hcdm_decidesalary_standardamount");
        deleteFieldList.add("hcdm_adjsalary_currentsalary");
        deleteFieldList.add("hcdm_adjsalary_entryentity_pregradeid_name");
        deleteFieldList.add("hcdm_adjsalary_entryentity_prerankid_name");
        deleteFieldList.add("hcdm_adjsalary_presalarypercent");
        deleteFieldList.add("hcdm_adjsalary_presalaryseeprate");
        deleteFieldList.add("hcdm_adjsalary_calctype");
        deleteFieldList.add("hcdm_adjsalary_exchangeratedate");
        deleteFieldList.add("hcdm_adjfileinfo_person_number");
        deleteFieldList.add("hcdm_adjfileinfo_depemp_employee_laborreltype_name");
        deleteFieldList.add("hcdm_adjfileinfo_depemp_employee_laborrelstatus_name");
        deleteFieldList.add("hcdm_decidesalary_salstandard_type");
        deleteFieldList.add("hcdm_decidesalary_entryentity_brledentry");
        deleteFieldList.add("hcdm_adjsalary_pregrade");
        deleteFieldList.add("hcdm_adjsalary_prerank");
        deleteFieldList.add("hcdm_decidesalary_isuserank");
        deleteFieldList.add("hcdm_decidesalary_adminorg_name");
        deleteFieldList.add("hcdm_decidesalary_salstandard_frequency");
        deleteFieldList.add("hcdm_decidesalary_salaryadjtype");

    }



    /**
     * Applies the prepared tables to the hcdm database: one UPDATE per map entry, then one DELETE
     * covering deleteFieldList, with no return value. A second call changes little, because
     * converted rows no longer carry the text keys and the numeric-keyed entries rewrite the
     * values those rows already have.
     */
    public static void displayUpdate(){
        // Visits entries in hash order. As the numeric-key notes show, no update produces a value
        // that another key maps differently, so the final table does not depend on this order.
        for(Map.Entry<String, Map<String,String>> itemMap : map.entrySet()){
            String key = itemMap.getKey();
            Map<String, String> value = itemMap.getValue();
            // The statement sets ffieldvalue as well as the three display columns, so a matched
            // row is renamed to the entry's new identifier, while the WHERE clause binds the old
            // one, the map key.
            String sql = "update t_hcdm_detaildisplayent set ffieldname = ?,"
                + "ffieldalias = ?,"
                + "ffieldvalue = ?,"
                + "ffieldtype = ? where ffieldvalue = ?;";
            // Bind order follows the placeholders: name, alias, new value, type, then the key for
            // the WHERE. For example, the person-name entry binds the loaded name,
            // hcdm_decadjrelperson.personname, 10, text and hcdm_adjfileinfo_person_name. A new
            // DBRoute for hcdm is created for each statement.
            SWCDbUtil.update(new DBRoute("hcdm"),sql,new Object[] {value.get("ffieldname"),value.get("ffieldalias"),value.get("ffieldvalue"),value.get("ffieldtype"),key});
        }

        // The IN-clause text comes from HCDMDbHelper.getFidHolder, given the list size (24 here),
        // and is concatenated into the SQL; the identifiers themselves are bound on the next line
        // rather than spliced in.
        String sql = "delete from t_hcdm_detaildisplayent where ffieldvalue in " + HCDMDbHelper.getFidHolder(deleteFieldList.size());
        // toArray supplies the identifiers as parameters in list order to fill the holders built
        // above. Because this runs after the loop, rows just renamed by an update are not matched
        // by their old identifier.
        SWCDbUtil.execute(new DBRoute("hcdm"),sql,deleteFieldList.toArray());


    }
}
