/*
 * Shared codes, a tolerance, a far-future expiry date and field lists for salary-adjustment
 * synchronization. Status, sync-type and event-type codes are short strings, so comparisons
 * elsewhere must use these same strings; SalaryAdjEvent, for example, tests "eventtype" against
 * the abandon and expire codes. The comma-separated property strings name the fields loaded or
 * pushed for sync headers, details, settings, adjustment records and persons, and they use dot
 * paths to read fields of referenced objects.
 */
package kd.swc.hcdm.business.salaryadjsync;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public interface SalaryAdjSyncConstants {
    /*同步状态*/
    String SYN_STATUS_NOT = "9";
    /**
     * "9" marks not yet synced in both the header and the detail status sets.
     */
    String SYN_STATUS_ING = "0";
    String SYN_STATUS_DONE = "1";

    /* 任务表事件同步状态 */
    String EVENT_STATUS_TODO = "0";
    String EVENT_STATUS_DONE = "1";

    /*明细表同步状态*/
    String DETAIL_STATUS_ING = "0";
    /**
     * Detail statuses separate failed, abandoned and successful rows from those still in progress.
     */
    String DETAIL_STATUS_FAIL = "1";
    String DETAIL_STATUS_ABANDON = "2";
    String DETAIL_STATUS_SUCCESS = "3";
    String DETAIL_STATUS_NOT = "9";

    /* 消息返回结果 */
    int MSG_STATUS_ERROR = 400;
    /**
     * Integer result levels for messages, an error level and a lower warning level.
     */
    int MSG_STATUS_WARN = 300;

    String SYN_TYPE_NONE = "";
    /**
     * Sync-type codes recorded on details; "*" marks a retry.
     */
    String SYN_TYPE_RETRY = "*";
    String SYN_TYPE_DELETE = "0";
    String SYN_TYPE_ADD = "1";
    String SYN_TYPE_EXPIRE = "2";

    String SYNC_STRATEGY_REAL_TIME = "1";

    /* 推送结果 */
    String PUSH_STATUS_SUCCESS = "1";

    /**
     * The plain and "ADJ_" expire and abandon names share the codes "10" and "11", so either name
     * matches the same stored value.
     */
    String ADJ_EVENT_TYPE_EXPIRE = "10";
    String ADJ_EVENT_TYPE_ABANDON = "11";

    String ADJ_EVENT_TYPE_ADJ_APP = "3";
    String ADJ_EVENT_TYPE_ADJ_INIT = "1";
    String ADJ_EVENT_TYPE_ADJ_CANDIDATE = "2";
    String ADJ_EVENT_TYPE_ADJ_ABANDON = "11";
    String ADJ_EVENT_TYPE_ADJ_EXPIRE = "10";

    /*常量*/
    BigDecimal NEAR_ZERO = new BigDecimal("0.00000000000001");
    /**
     * Built once, when the interface is initialised, from the start of the day in the JVM default
     * time zone, so the exact instant depends on the server's zone.
     */
    Date MAX_EXPIRE_DATE = Date.from(Instant.from(LocalDate.of(2999, 12, 30).atStartOfDay()
            .atZone(ZoneId.systemDefault()).toInstant()));

    /**
     * "syncschedule.id" loads only the id of the referenced schedule.
     */
    String SALARY_ADJ_SYNC_PUSH_PROP = "id,org,country,salaryadjevent,syncschedule.id,syncstrategy,"
            + "batchnumber,syntypes,synstatus,syntime,modifier,adjsalarysynset,totalnum,successnum,failnum,errormsg,"
            + "datasource,srcbill,srcbillid,createtime,needrepush,syntimes";

    /**
     * Loads "currency.amtprecision", the field SalaryAdjFieldFactory uses to round amounts to the
     * currency's precision.
     */
    String SALARY_ADJ_SYNC_DETAIL_PUSH_ADD_PROP = "id,bizdatacode,bizitem.id,batchnumber,"
            + "currency.id,currency.amtprecision,bsed,bsled,amount,fieldmappingvalue,depemp.id,depemp.employee.id,"
            + "frequency.id,salaryadjrecord,remark,issend,adjfile,salaystructure.name,status,errormsg,errormessage";
    /**
     * 删除的明细的推送内容
     */
    String SALARY_ADJ_SYNC_DETAIL_PUSH_DEL_PROP = "id,bizdatacode,bizitem.id,status,errormsg,errormessage";

    /**
     * 过期
     */
    String SALARY_ADJ_SYNC_DETAIL_PUSH_EXPIRE_PROP = "id,bizdatacode,bizitem.id,bsled,status,errormsg,errormessage";

    /**
     * The "entryentity." and "fieldentry." names load columns from two entry collections of the
     * sync setting.
     */
    String SYNC_SET_QUERY_PROPS = "id,createorg,areatype,country,syncstrategy,syncschedule,ctrlstrategy,"
            + "entryentity.bizitem,entryentity.salarystditem,"
            + "fieldentry.salaryadjfield,fieldentry.bizitemprop";
    String SALARY_ADJ_REC_QUERY_PROPS = "id,boid,salaryadjrsn.id,standarditem.id,frequency.id,"
            + "currency.id,amount,relpersonid,salaryadjfile.id,datasource,"
            + "bussinessid,actualamount,issend,needpush,bsed,bsled,remark,enable,status,datastatus,createtime";
    String SALARY_ADJ_PERSON_QUERY_PROPS = "id,country.id,org.id,empgroup.id,depcytype.id,salaystructure,depemp,"
            + "adminorg,position,job,stdposition,empnumber,personname,joblevel,jobgrade";

    /**
     * 复制合并调薪记录值
     */
    String[] PROPS_COPY_FROM_OLD = {"adjfile", "person", "employee", "depemp", "frequency",
            "currency", "amount", "remark", "issend", "bsed", "bsled", "salaystructure", "job", "position",
            "salarystditem", "adjsalarysynset", "bizitem", "fieldmappingvalue", "bizdatacode"};

    /**
     * Appends every name in PROPS_COPY_FROM_OLD joined by commas, so adding a field to that array
     * also adds it to this query; the array must stay declared above this line so it exists when
     * this string is built.
     */
    String SYNC_DETAIL_QUERY_PROPS = "id,batchnumber,number,syntype,adjsalsyn,salaryadjrecordboid,"
            + "salaryadjrecord.id,position.id,decadjrelperson.adminorg.id,decadjrelperson.id,"
            + "decadjrelperson.stdposition.id,errormsg,errormessage,status," + String.join(",", SalaryAdjSyncConstants.PROPS_COPY_FROM_OLD);

    /**
     * A lighter detail query for grouping that loads the employee id but none of the copied
     * fields.
     */
    String SYNC_DETAIL_GROUP_QUERY_PROPS = "id,syntype,adjsalsyn,salaryadjrecordboid,salaryadjrecord.id,employee.id,"
            + "status,errormsg,errormessage";

}
