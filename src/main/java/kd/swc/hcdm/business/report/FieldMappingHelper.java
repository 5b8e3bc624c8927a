/*
 * Builds fixed groups of dot-separated field paths and one key-to-path map, all filled once by the
 * static initializer when the class is loaded and afterwards only exposed through public static
 * fields. BASE_LIST, ADJ_LIST and ADJ_REL_LIST split the paths into three groups. FILTER_GRID_List
 * repeats most of those strings in its own order. FILTER_ITEMS_MAP translates filter keys into
 * paths that, unlike most list entries, never end in .name. There are no methods, so the only
 * behaviour is the exact spelling and order of the strings placed here.
 */
package kd.swc.hcdm.business.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members and declares no constructor, so the implicit public constructor exists
 * but any instance carries no state.
 */
public class FieldMappingHelper {
    /**
     * Final fixes only the reference, and the contents are added in the static block. Capacity 10
     * is just a starting size: BASE_LIST ends with 19 entries, so the ArrayList grows once the
     * eleventh add passes that capacity.
     */
    public static final List<String> BASE_LIST = new ArrayList(10);
    /**
     * Holds mostly unprefixed paths such as bsed or creator.name, plus the two
     * hcdm_decadjrelperson paths for salaystructure and stdscm.
     */
    public static final List<String> ADJ_LIST = new ArrayList(10);
    /**
     * Every entry here starts with hcdm_decadjrelperson. The list is filled independently of
     * FILTER_GRID_List even though the two share many strings.
     */
    public static final List<String> ADJ_REL_LIST = new ArrayList(10);
    /**
     * Assigned inside the static block rather than at its declaration. Java requires a static
     * final field to be assigned exactly once before class initialization ends, and the block does
     * that.
     */
    public static final Map<String, String> FILTER_ITEMS_MAP;
    /**
     * Declared without an initializer, like FILTER_ITEMS_MAP, so it stays unassigned until near
     * the end of the static block. Class initialization finishes the whole block before any reader
     * can see the field.
     */
    public static final List<String> FILTER_GRID_List;

    static {
        //set base list
        BASE_LIST.add("hcdm_decadjrelperson.personname");
        BASE_LIST.add("hcdm_decadjrelperson.empnumber");

        //add for 任职信息
        BASE_LIST.add("hcdm_adjfileinfo.number");
        BASE_LIST.add("hcdm_adjfileinfo.type");
        BASE_LIST.add("hcdm_adjfileinfo.status");
        BASE_LIST.add("hcdm_adjfileinfo.bsed");
        BASE_LIST.add("hcdm_adjfileinfo.bsled");
        BASE_LIST.add("hcdm_adjfileinfo.org.name");
        BASE_LIST.add("hcdm_adjfileinfo.country.name");
        BASE_LIST.add("hcdm_adjfileinfo.depcytype.name");
        BASE_LIST.add("hcdm_adjfileinfo.empgroup.name");
        // This path goes through employee, while company, adminorg, position, job and stdposition
        // below go through empposorgrel. The matching ADJ_REL_LIST entries reach the same names
        // without those middle steps, for example hcdm_decadjrelperson.company.name versus
        // hcdm_adjfileinfo.empposorgrel.company.name.
        BASE_LIST.add("hcdm_adjfileinfo.employee.laborreltype.name");
        BASE_LIST.add("hcdm_adjfileinfo.employee.laborrelstatus.name");
        BASE_LIST.add("hcdm_adjfileinfo.empposorgrel.company.name");
        BASE_LIST.add("hcdm_adjfileinfo.empposorgrel.adminorg.name");
        BASE_LIST.add("hcdm_adjfileinfo.empposorgrel.position.name");
        BASE_LIST.add("hcdm_adjfileinfo.empposorgrel.job.name");
        BASE_LIST.add("hcdm_adjfileinfo.empposorgrel.stdposition.name");
        //add for 任职信息 任职业务组织
        BASE_LIST.add("hcdm_adjfileinfo.assoadminorg.name");

        //set base adj list
        ADJ_LIST.add("salaryadjrsn.name");//调薪原因 salaryadjrsn
        // add for 薪酬结构
        ADJ_LIST.add("hcdm_decadjrelperson.salaystructure.name");
        //add for 薪酬标准
        ADJ_LIST.add("hcdm_decadjrelperson.stdscm.name");
        //参数   薪酬标准对应的每个参数及参数的范围
        ADJ_LIST.add("standarditem.name");
        ADJ_LIST.add("frequency.name");
        ADJ_LIST.add("grade.name");
        ADJ_LIST.add("rank.name");
        // amountstdrange is the one ADJ_LIST entry that FILTER_GRID_List does not repeat. Every
        // other ADJ_LIST string appears there in the same relative order.
        ADJ_LIST.add("amountstdrange");
        ADJ_LIST.add("currency.name");
        ADJ_LIST.add("suggestminrange");
        ADJ_LIST.add("suggestmaxrange");
        ADJ_LIST.add("suggestminamount");
        ADJ_LIST.add("suggestmaxamount");
        ADJ_LIST.add("actualrange");
        ADJ_LIST.add("actualamount");
        ADJ_LIST.add("amount");
        ADJ_LIST.add("overstandardtype");
        ADJ_LIST.add("issend");
        ADJ_LIST.add("salarypercent");
        ADJ_LIST.add("salaryseeprate");
        // These unprefixed bsed and bsled are different strings from hcdm_adjfileinfo.bsed and
        // hcdm_adjfileinfo.bsled in BASE_LIST, so an exact-match lookup finds only the one spelled
        // the same way.
        ADJ_LIST.add("bsed");
        ADJ_LIST.add("bsled");
        ADJ_LIST.add("reason");
        ADJ_LIST.add("remark");
        ADJ_LIST.add("datasource");
        ADJ_LIST.add("creator.name");
        ADJ_LIST.add("createtime");
        ADJ_LIST.add("modifier.name");
        ADJ_LIST.add("modifytime");

        // Twelve of these first fourteen entries mirror the last twelve BASE_LIST fields under a
        // shorter path. The other two, joblevel and jobgrade, have no BASE_LIST counterpart.
        ADJ_REL_LIST.add("hcdm_decadjrelperson.org.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.country.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.empgroup.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.depcytype.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.company.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.adminorg.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.assoadminorg.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.job.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.position.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.stdposition.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.joblevel.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.jobgrade.name");
        ADJ_REL_LIST.add("hcdm_decadjrelperson.laborreltype.name");
        // After this entry come twenty-four more paths, from contrworkloc to nationality.
        // FILTER_GRID_List ends with the same twenty-four in the same order, but each list is
        // filled by its own add calls, so a path added to one does not reach the other.
        ADJ_REL_LIST.add("hcdm_decadjrelperson.laborrelstatus.name");
        //合同工作地
        ADJ_REL_LIST.add("hcdm_decadjrelperson.contrworkloc.name");
        //进入本单位日期 hcdm_decadjrelperson.entrydate
        ADJ_REL_LIST.add("hcdm_decadjrelperson.entrydate");
        //转正日期 hcdm_decadjrelperson.realregulardate
        ADJ_REL_LIST.add("hcdm_decadjrelperson.realregulardate");
        //岗位类别 hcdm_decadjrelperson.jobscm
        ADJ_REL_LIST.add("hcdm_decadjrelperson.jobscm.name");
        //岗位序列 hcdm_decadjrelperson.jobseq
        ADJ_REL_LIST.add("hcdm_decadjrelperson.jobseq.name");
        //岗位族 hcdm_decadjrelperson.jobfamily
        ADJ_REL_LIST.add("hcdm_decadjrelperson.jobfamily.name");
        //岗位子族 hcdm_decadjrelperson.jobclass
        ADJ_REL_LIST.add("hcdm_decadjrelperson.jobclass.name");
        //项目组 hcdm_decadjrelperson.projectteam
        ADJ_REL_LIST.add("hcdm_decadjrelperson.projectteam.name");
        //岗位属性 hcdm_decadjrelperson.postype
        ADJ_REL_LIST.add("hcdm_decadjrelperson.postype.name");
        //所在科室 hcdm_decadjrelperson.departmenttype
        ADJ_REL_LIST.add("hcdm_decadjrelperson.departmenttype.name");
        //管辖分部 hcdm_decadjrelperson.admindivision
        ADJ_REL_LIST.add("hcdm_decadjrelperson.admindivision.name");
        //工作场所 hcdm_decadjrelperson.workplace
        ADJ_REL_LIST.add("hcdm_decadjrelperson.workplace.name");
        //行业类型 hcdm_decadjrelperson.industrytype
        ADJ_REL_LIST.add("hcdm_decadjrelperson.industrytype.name");
        //对口行业hcdm_decadjrelperson.operationequal
        ADJ_REL_LIST.add("hcdm_decadjrelperson.operationequal.name");
        //职业资格等级 hcdm_decadjrelperson.eocpquallevel
        ADJ_REL_LIST.add("hcdm_decadjrelperson.eocpquallevel.name");
        //职称 hcdm_decadjrelperson.protitle
        ADJ_REL_LIST.add("hcdm_decadjrelperson.protitle.name");
        //职称任职级别 protitlelevel
        ADJ_REL_LIST.add("hcdm_decadjrelperson.protitlelevel.name");
        //职称性质 hcdm_decadjrelperson.protitletype
        ADJ_REL_LIST.add("hcdm_decadjrelperson.protitletype.name");
        //从业资格等级 hcdm_decadjrelperson.pocpquallevel
        ADJ_REL_LIST.add("hcdm_decadjrelperson.pocpquallevel.name");
        //从业资格 hcdm_decadjrelperson.ocpqual
        ADJ_REL_LIST.add("hcdm_decadjrelperson.ocpqual.name");
        //学校类型  hcdm_decadjrelperson.schooltype
        ADJ_REL_LIST.add("hcdm_decadjrelperson.schooltype.name");
        //毕业学历  hcdm_decadjrelperson.diploma
        ADJ_REL_LIST.add("hcdm_decadjrelperson.diploma.name");
        //宗教信仰|政治面貌  hcdm_decadjrelperson.religion

        ADJ_REL_LIST.add("hcdm_decadjrelperson.religion.name");
        //国籍
        ADJ_REL_LIST.add("hcdm_decadjrelperson.nationality.name");
        // Thirteen entries go into a map sized 16. With HashMap's default load factor of 0.75 the
        // resize threshold is 12, so the thirteenth put doubles the table to 32 buckets.
        FILTER_ITEMS_MAP = new HashMap(16);
        // org, company, job, position, salarystditem, employee and salaystructure are registered
        // only under their short key. For them, a get with the full path as key returns null.
        FILTER_ITEMS_MAP.put("org", "hcdm_decadjrelperson.org");
        FILTER_ITEMS_MAP.put("company", "hcdm_decadjrelperson.company");
        // Both department and the full hcdm_decadjrelperson.adminorg key resolve to the same path,
        // so a lookup succeeds whether the caller passes the short name or the path itself.
        // empgroup and stdscm are registered the same way just below.
        FILTER_ITEMS_MAP.put("department", "hcdm_decadjrelperson.adminorg");
        FILTER_ITEMS_MAP.put("hcdm_decadjrelperson.adminorg", "hcdm_decadjrelperson.adminorg");
        FILTER_ITEMS_MAP.put("empgroup", "hcdm_decadjrelperson.empgroup");
        FILTER_ITEMS_MAP.put("hcdm_decadjrelperson.empgroup", "hcdm_decadjrelperson.empgroup");
        FILTER_ITEMS_MAP.put("stdscm", "hcdm_decadjrelperson.stdscm");
        FILTER_ITEMS_MAP.put("hcdm_decadjrelperson.stdscm", "hcdm_decadjrelperson.stdscm");
        FILTER_ITEMS_MAP.put("job", "hcdm_decadjrelperson.job");
        FILTER_ITEMS_MAP.put("position", "hcdm_decadjrelperson.position");
        // standarditem is the only value without an hcdm_ prefix, matching the unprefixed
        // standarditem.name in ADJ_LIST. The employee value is the only one under
        // hcdm_adjfileinfo.
        FILTER_ITEMS_MAP.put("salarystditem", "standarditem");
        FILTER_ITEMS_MAP.put("employee", "hcdm_adjfileinfo.employee");
        FILTER_ITEMS_MAP.put("salaystructure", "hcdm_decadjrelperson.salaystructure");
        //filter for grid
        FILTER_GRID_List = new ArrayList(10);
        //基本信息
        FILTER_GRID_List.add("hcdm_decadjrelperson.personname");
        FILTER_GRID_List.add("hcdm_decadjrelperson.empnumber");
        //单据基本信息
        FILTER_GRID_List.add("hcdm_adjfileinfo.number");
        // These five paths and the two person paths above are the first seven BASE_LIST entries in
        // the same order. The remaining hcdm_adjfileinfo paths from BASE_LIST are not in this
        // list.
        FILTER_GRID_List.add("hcdm_adjfileinfo.type");
        FILTER_GRID_List.add("hcdm_adjfileinfo.status");
        FILTER_GRID_List.add("hcdm_adjfileinfo.bsed");
        FILTER_GRID_List.add("hcdm_adjfileinfo.bsled");
        //执行人员信息
        FILTER_GRID_List.add("hcdm_decadjrelperson.org.name");
        // The fourteen entries from here to assoadminorg are exactly the first fourteen of
        // ADJ_REL_LIST in a different order. For example, laborreltype comes before company here
        // but after jobgrade there.
        FILTER_GRID_List.add("hcdm_decadjrelperson.country.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.depcytype.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.empgroup.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.laborreltype.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.laborrelstatus.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.company.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.adminorg.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.position.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.job.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.stdposition.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.joblevel.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.jobgrade.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.assoadminorg.name");
        //本次调整
        FILTER_GRID_List.add("salaryadjrsn.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.salaystructure.name");
        FILTER_GRID_List.add("hcdm_decadjrelperson.stdscm.name");
        //参数   薪酬标准对应的每个参数及参数的范围
        FILTER_GRID_List.add("standarditem.name");
        FILTER_GRID_List.add("frequency.name");
        FILTER_GRID_List.add("grade.name");
        FILTER_GRID_List.add("rank.name");
        // In ADJ_LIST, amountstdrange sits between rank.name and currency.name. It is left out of
        // this list, so the two lists differ by that single string.
        FILTER_GRID_List.add("currency.name");
        FILTER_GRID_List.add("suggestminrange");
        FILTER_GRID_List.add("suggestmaxrange");
        FILTER_GRID_List.add("suggestminamount");
        FILTER_GRID_List.add("suggestmaxamount");

        FILTER_GRID_List.add("actualrange");
        FILTER_GRID_List.add("actualamount");

        FILTER_GRID_List.add("amount");
        FILTER_GRID_List.add("overstandardtype");
        FILTER_GRID_List.add("issend");
        FILTER_GRID_List.add("salarypercent");
        FILTER_GRID_List.add("salaryseeprate");
        // This list now holds both hcdm_adjfileinfo.bsed from the top and plain bsed here.
        // List.contains treats them as different strings, so neither entry hides the other.
        FILTER_GRID_List.add("bsed");
        FILTER_GRID_List.add("bsled");
        FILTER_GRID_List.add("reason");
        FILTER_GRID_List.add("remark");
        FILTER_GRID_List.add("datasource");
        FILTER_GRID_List.add("creator.name");
        FILTER_GRID_List.add("createtime");
        FILTER_GRID_List.add("modifier.name");
        // After modifytime, the remaining twenty-four entries repeat ADJ_REL_LIST from
        // contrworkloc to nationality in the same order. Together with the block above, every
        // ADJ_REL_LIST string is also in this list.
        FILTER_GRID_List.add("modifytime");
        //合同工作地
        FILTER_GRID_List.add("hcdm_decadjrelperson.contrworkloc.name");
        //进入本单位日期 hcdm_decadjrelperson.entrydate
        FILTER_GRID_List.add("hcdm_decadjrelperson.entrydate");
        //转正日期 hcdm_decadjrelperson.realregulardate
        FILTER_GRID_List.add("hcdm_decadjrelperson.realregulardate");
        //岗位类别 hcdm_decadjrelperson.jobscm
        FILTER_GRID_List.add("hcdm_decadjrelperson.jobscm.name");
        //岗位序列 hcdm_decadjrelperson.jobseq
        FILTER_GRID_List.add("hcdm_decadjrelperson.jobseq.name");
        //岗位族 hcdm_decadjrelperson.jobfamily
        FILTER_GRID_List.add("hcdm_decadjrelperson.jobfamily.name");
        //岗位子族 hcdm_decadjrelperson.jobclass
        FILTER_GRID_List.add("hcdm_decadjrelperson.jobclass.name");
        //项目组 hcdm_decadjrelperson.projectteam
        FILTER_GRID_List.add("hcdm_decadjrelperson.projectteam.name");
        //岗位属性 hcdm_decadjrelperson.postype
        FILTER_GRID_List.add("hcdm_decadjrelperson.postype.name");
        //所在科室 hcdm_decadjrelperson.departmenttype
        FILTER_GRID_List.add("hcdm_decadjrelperson.departmenttype.name");
        //管辖分部 hcdm_decadjrelperson.admindivision
        FILTER_GRID_List.add("hcdm_decadjrelperson.admindivision.name");
        //工作场所 hcdm_decadjrelperson.workplace
        FILTER_GRID_List.add("hcdm_decadjrelperson.workplace.name");
        //行业类型 hcdm_decadjrelperson.industrytype
        FILTER_GRID_List.add("hcdm_decadjrelperson.industrytype.name");
        //对口行业hcdm_decadjrelperson.operationequal
        FILTER_GRID_List.add("hcdm_decadjrelperson.operationequal.name");
        //职业资格等级 hcdm_decadjrelperson.eocpquallevel
        FILTER_GRID_List.add("hcdm_decadjrelperson.eocpquallevel.name");
        //职称 hcdm_decadjrelperson.protitle
        FILTER_GRID_List.add("hcdm_decadjrelperson.protitle.name");
        //职称任职级别 protitlelevel
        FILTER_GRID_List.add("hcdm_decadjrelperson.protitlelevel.name");
        //职称性质 hcdm_decadjrelperson.protitletype
        FILTER_GRID_List.add("hcdm_decadjrelperson.protitletype.name");
        //从业资格等级 hcdm_decadjrelperson.pocpquallevel
        FILTER_GRID_List.add("hcdm_decadjrelperson.pocpquallevel.name");
        //从业资格 hcdm_decadjrelperson.ocpqual
        FILTER_GRID_List.add("hcdm_decadjrelperson.ocpqual.name");
        //学校类型  hcdm_decadjrelperson.schooltype
        FILTER_GRID_List.add("hcdm_decadjrelperson.schooltype.name");
        //毕业学历  hcdm_decadjrelperson.diploma
        FILTER_GRID_List.add("hcdm_decadjrelperson.diploma.name");
        //宗教信仰|政治面貌  hcdm_decadjrelperson.religion
        FILTER_GRID_List.add("hcdm_decadjrelperson.religion.name");
        //国籍
        FILTER_GRID_List.add("hcdm_decadjrelperson.nationality.name");

    }
}
