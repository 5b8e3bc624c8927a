/*
 * Backfills salary adjustment sync records that lack an adjustment event or a creation time, then
 * switches its own schedule off. execute selects those records and hands each one to dataUpgrade
 * inside its own try/catch. After the loop it disables the schedule, whatever the outcome.
 * dataUpgrade reads the record's details that have no linked salary adjustment record and
 * recomputes each detail's sync type. It fills missing event and source-bill data on the header
 * and links each detail to the adjustment record that covers its effective date. It then copies
 * structure, job and position from the related person and saves details and header.
 */
package kd.swc.hcdm.business.task;

import com.google.common.base.Joiner;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjFieldFactory;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncConstants;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.DataStatusEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 把当前未操作的历史数据更新为新数据
 */
public class AdjSalarySynUpdateTask extends AbstractTask {
    private static final Log LOGGER = LogFactory.getLog(AdjSalarySynUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        LOGGER.info("AdjSalarySynUpdateTask start");
        // Records qualify when the event reference is 0 or null, or when createtime is missing. A
        // record that already has an event can therefore be picked up only to backfill its
        // creation time.
        QFilter eventFilter = new QFilter("salaryadjevent.id", "=", 0L);
        eventFilter.or(new QFilter("salaryadjevent.id", "is null", null));
        eventFilter.or(new QFilter("createtime", "is null", null));
        // Only records with a non-blank operator are taken; the single-space comparison and the
        // not-null check together exclude both empty forms.
        QFilter operatorFilter = new QFilter("operator", "!=", " ");
        operatorFilter.and(new QFilter("operator", "is not null", null));
        SWCDataServiceHelper adjSalarySynHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");
        // The field list includes createtime, syntime and syntypes because dataUpgrade reads and
        // rewrites them before saving this same object.
        DynamicObject[] synRecs = adjSalarySynHelper.query("id,org,country,salaryadjevent,syncschedule.id,syncstrategy,batchnumber,syntypes,synstatus,syntime,modifier,adjsalarysynset,totalnum,successnum,failnum,errormsg,datasource,srcbill,srcbillid,createtime,needrepush,syntimes",
            new QFilter[]{eventFilter, operatorFilter});
        if (!ArrayUtils.isEmpty(synRecs)) {
            for (DynamicObject synRec : synRecs) {
                // Each record is upgraded in its own try block, so an exception is logged and the
                // loop moves on to the next record instead of aborting the batch.
                try {
                    dataUpgrade(synRec, adjSalarySynHelper);
                } catch (Exception ex) {
                    LOGGER.error("Error occurs AdjSalarySynUpdateTask.dataUpgrade", ex);
                }
            }
        }
        // 停用
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // Disabling the schedule after a single pass makes this a one-shot upgrade. It runs even
        // when some records failed, so this schedule does not retry failed records.
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        service.disableSchedule(taskInfo.getScheduleId());
        LOGGER.info("AdjSalarySynUpdateTask end");
    }

    /**
     * Works only on details of this record that are not yet linked to a salary adjustment record
     * (id 0 or null); details that are already linked are left untouched. The header is still
     * saved at the end when no such detail exists, so the createtime backfill applies either way.
     */
    private void dataUpgrade(DynamicObject synRec, SWCDataServiceHelper adjSalarySynHelper) {
        QFilter synRecFilter = new QFilter("adjsalsyn", "=", synRec.getLong("id"));
        QFilter salaryAdjRecordFilter = new QFilter("salaryadjrecord.id", "=", 0L);
        salaryAdjRecordFilter.or(new QFilter("salaryadjrecord.id", "is null", null));
        SWCDataServiceHelper detailServiceHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        DynamicObject[] synDetails = detailServiceHelper.query("id,adjsalsyn,salaryadjrecord.id,salaryadjrecordboid,decadjrelperson.id,adjfile.id,adjfile.org.id,adjfile.country.id,salarystditem.id,bsled,bsed,syntype,approvalbillid,adjsalarysynset.id,salaystructure.id,job.id,position.id",
            new QFilter[]{synRecFilter, salaryAdjRecordFilter});
        if (!ArrayUtils.isEmpty(synDetails)) {
            Set<Long> fileIds = Sets.newHashSetWithExpectedSize(synDetails.length);
            Set<Long> itemIds = Sets.newHashSetWithExpectedSize(Math.min(100, synDetails.length));
            Set<String> synTypes = Sets.newHashSetWithExpectedSize(3);
            long appBillId = 0L;
            long orgId = 0L;
            long countryId = 0L;
            long adjSalarySynSetId = 0L;
            Date minEffectDate = null;
            Date maxEffectDate = null;
            for (DynamicObject synDetail : synDetails) {
                fileIds.add(synDetail.getLong("adjfile.id"));
                itemIds.add(synDetail.getLong("salarystditem.id"));
                Date expireDate = synDetail.getDate("bsled");
                String synType;
                // Sync type is "1" only when the expiry date lies after MAX_EXPIRE_DATE; a null or
                // earlier expiry gives "2". The value is written onto the detail and also
                // collected for the header's syntypes.
                if (expireDate != null && expireDate.after(SalaryAdjSyncConstants.MAX_EXPIRE_DATE)) {
                    synType = "1";
                } else {
                    synType = "2";
                }
                synDetail.set("syntype", synType);
                synTypes.add(synType);
                Date effectDate = synDetail.getDate("bsed");
                // Tracks the earliest and latest effective dates across details and skips nulls.
                // For example, March, January and May give min January and max May. These two
                // dates bound the adjustment record query below.
                if (effectDate != null) {
                    if (minEffectDate == null) {
                        maxEffectDate = minEffectDate = effectDate;
                    } else if (effectDate.after(maxEffectDate)) {
                        maxEffectDate = effectDate;
                    } else if (effectDate.before(minEffectDate)) {
                        minEffectDate = effectDate;
                    }
                }
                // Each header value comes from the first detail that has a nonzero value for that
                // field, so different details may supply different fields, and later values are
                // ignored.
                if (appBillId == 0L) {
                    appBillId = synDetail.getLong("approvalbillid");
                }
                if (orgId == 0L) {
                    orgId = synDetail.getLong("adjfile.org.id");
                }
                if (countryId == 0L) {
                    countryId = synDetail.getLong("adjfile.country.id");
                }
                if (adjSalarySynSetId == 0L) {
                    adjSalarySynSetId = synDetail.getLong("adjsalarysynset.id");
                }
            }
            // Only records without an event get header data and a new event; records selected only
            // for a missing createtime skip this block.
            if (synRec.getLong("salaryadjevent.id") == 0L) {
                synRec.set("org", orgId);
                synRec.set("country", countryId);
                synRec.set("adjsalarysynset", adjSalarySynSetId);
                if (appBillId != 0) {
                    SWCDataServiceHelper billServiceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
                    DynamicObject billObj = billServiceHelper.queryOriginalOne("billname,salaryadjrsn.attributiontype", appBillId);
                    if (billObj != null) {
                        synRec.set("srcbillid", appBillId);
                        synRec.set("srcbill", billObj.getString("billname"));
                        String type = billObj.getString("salaryadjrsn.attributiontype");
                        if (!StringUtils.isEmpty(type)) {
                            // The data source becomes "3" followed by the adjustment reason's
                            // attribution type, so type "1" gives "31". It is left unchanged when
                            // the bill or its type is absent.
                            synRec.set("datasource", "3" + type);
                        }
                    }
                }
                // The event key embeds the sync record id, so record 1001 yields "UPGRADE_1001",
                // tying each generated event to one record.
                String ukKey = "UPGRADE_" + synRec.getLong("id");
                SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_salaryadjevent");
                DynamicObject eventObj = serviceHelper.generateEmptyDynamicObject();
                eventObj.set("eventtype", "3");
                eventObj.set("eventdate", new Date());
                eventObj.set("comment", "update by self");
                eventObj.set("eventstatus", "0");
                eventObj.set("event", ukKey);
                // The event is saved before it is assigned, so the header refers to a persisted
                // event.
                serviceHelper.saveOne(eventObj);
                synRec.set("salaryadjevent", eventObj);
            }
            // Existing comma-separated types are merged into the new set, which drops duplicates.
            // For example, stored "2" plus new {"1","2"} joins to the two values "1" and "2", in
            // the set's iteration order.
            String synTypesOld = synRec.getString("syntypes");
            if (!StringUtils.isEmpty(synTypesOld)) {
                synTypes.addAll(Arrays.asList(synTypesOld.split(",")));
            }
            synRec.set("syntypes", Joiner.on(",").join(synTypes));
            QFilter fileFilter = new QFilter("salaryadjfile.id", "in", fileIds);
            QFilter itemFilter = new QFilter("standarditem.id", "in", itemIds);
            // An adjustment record is kept when its validity overlaps the span from the earliest
            // to the latest detail effective date: it must start on or before the max and end on
            // or after the min.
            QFilter effectFilter = new QFilter("bsed", "<=", maxEffectDate);
            QFilter expireFilter = new QFilter("bsled", ">=", minEffectDate);
            // Only records with status "C" whose data status is effecting, invalid or scheduled to
            // take effect are candidates for linking.
            QFilter statusFilter = new QFilter("status", "=", "C");
            QFilter dataStatusFilter = new QFilter("datastatus",
                "in",
                new String[]{
                    DataStatusEnum.EFFECTING.getCode(),
                    DataStatusEnum.INVALID.getCode(),
                    DataStatusEnum.SCHEDULEEFFECT.getCode()
                });
            SWCDataServiceHelper salaryAdjRecServiceHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
            DynamicObject[] query = salaryAdjRecServiceHelper.query(
                "id,boid,relpersonid,salaryadjfile.id,standarditem.id,bsed,bsled",
                new QFilter[]{fileFilter, itemFilter, expireFilter, effectFilter, statusFilter, dataStatusFilter});
            if (!ArrayUtils.isEmpty(query)) {
                HashBasedTable<Long, Long, List<DynamicObject>> adjRecOfFileAndItem = HashBasedTable.create();
                // adjRecOfFileAndItem目的是快速索引两个条件都相等
                for (DynamicObject object : query) {
                    long fileId = object.getLong("salaryadjfile.id");
                    long itemId = object.getLong("standarditem.id");
                    // Records that share the same file and item are grouped into one list, which
                    // is created the first time that pair is seen.
                    List<DynamicObject> objects = adjRecOfFileAndItem.get(fileId, itemId);
                    if (objects == null) {
                        objects = Lists.newArrayListWithExpectedSize(4);
                        adjRecOfFileAndItem.put(fileId, itemId, objects);
                    }
                    objects.add(object);
                }
                Set<Long> relPersonIds = Sets.newHashSetWithExpectedSize(query.length);
                for (DynamicObject detail : synDetails) {
                    long fileId = detail.getLong("adjfile.id");
                    long itemId = detail.getLong("salarystditem.id");
                    Date effectDate = detail.getDate("bsed");
                    List<DynamicObject> adjRec = adjRecOfFileAndItem.get(fileId, itemId);
                    if (!CollectionUtils.isEmpty(adjRec)) {
                        // Every record for which isCover accepts the detail's effective date
                        // against its bsed and bsled overwrites the link. When several match, the
                        // last one in query order wins.
                        for (DynamicObject object : adjRec) {
                            if (SWCDateTimeUtils.isCover(effectDate, object.getDate("bsed"), object.getDate("bsled"))) {
                                detail.set("salaryadjrecord", object.getLong("id"));
                                detail.set("salaryadjrecordboid", object.getLong("boid"));
                                long relPersonId = object.getLong("relpersonid");
                                // Person ids are gathered across all details so that the related
                                // persons are fetched in one query afterwards.
                                relPersonIds.add(relPersonId);
                                detail.set("decadjrelperson", relPersonId);
                            }
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(relPersonIds)) {
                    DynamicObject[] relPersons = new SWCDataServiceHelper("hcdm_decadjrelperson").
                        query("id,salaystructure.id,job.id,position.id", new QFilter[]{new QFilter("id", "in", relPersonIds)});
                    if (!ArrayUtils.isEmpty(relPersons)) {
                        Map<Long, DynamicObject> personMap = Arrays.stream(relPersons).collect(Collectors.
                            toMap(ele -> ele.getLong("id"), ele -> ele, (k1, k2) -> k1));
                        for (DynamicObject detail : synDetails) {
                            // Details whose person id has no match in the map keep their current
                            // structure, job and position.
                            Long personId = SalaryAdjFieldFactory.getIdOfBaseProp(detail, "decadjrelperson");
                            DynamicObject person = personMap.get(personId);
                            if (person != null) {
                                detail.set("salaystructure", person.get("salaystructure"));
                                detail.set("job", person.get("job"));
                                detail.set("position", person.get("position"));
                            }
                        }
                    }
                }
            }
            // Details are saved whether or not any adjustment record matched, because the first
            // loop already rewrote their sync type.
            detailServiceHelper.save(synDetails);
        }
        // A missing creation time is backfilled from the sync time before the header is saved.
        if (synRec.getDate("createtime") == null) {
            synRec.set("createtime", synRec.get("syntime"));
        }
        adjSalarySynHelper.saveOne(synRec);
    }
}
