/*
 * Runs as a scheduled task in two phases. First, for bills with status 'C' whose scheme enables
 * confirmation, it creates confirmation-person rows for any adjustment file that has none yet.
 * Second, it re-syncs confirmed approval-person rows whose sync status is pending or failed. The
 * rows are grouped by bill, and each bill gets its own event, which is closed only after a recount
 * shows nothing is left to sync for that bill. Anything unfinished stays pending or failed, so the
 * next run picks it up.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprBillSynServiceHelper;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.DecAdjSynStatusEnum;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hcdm.common.enums.SynOperationEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 调薪审批单 - 重试任务
 */
public class DecAdjApprBillRetryTask extends AbstractTask{
    private static Log logger = LogFactory.getLog(DecAdjApprBillRetryTask.class);

    /**
     * Caps how many approval-person rows one run syncs; rows beyond the cap wait for a later run.
     */
    private static final int BATCH_SIZE = 1000;
    /**
     * Opens and closes the per-bill DECADJ event around each sync in execute.
     */
    private AdjFileApplicationService adjFileApplicationService = (AdjFileApplicationService) DomainFactory.getInstance(AdjFileApplicationService.class);

    private static final String adjApprPerSelectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        //对于调薪信息已写入审批单，但未生成调薪定案确认行的重试
        logger.info("DecAdjApprBillRetryTask_retryCreateConfirmPerson.execute: begin.");
        // Runs before the sync query, so it completes within the same run before syncing starts.
        retryCreateAdjConfirmPerson();
        logger.info("DecAdjApprBillRetryTask_retryCreateConfirmPerson.execute: end.");

        logger.info("DecAdjApprBillRetryTask_retrySyncToFile.execute: begin.");
        // 待同步或同步失败的数据
        QFilter synStatusQFilter = new QFilter("synstatus", "in", Lists.newArrayList(DecAdjSynStatusEnum.TO_SYNC.getCode(), DecAdjSynStatusEnum.FAILED.getCode()));
        // 只同步已确认的人员
        QFilter confirmStatusQFilter = new QFilter("confirmstatus", "in", Lists.newArrayList(ConfirmStatusEnum.HAS_CONFIRM.getCode()));
        // Used both to fetch the rows to sync and, per bill, to recount the rows still matching
        // the same filters.
        SWCDataServiceHelper adjApprPersonHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        QFilter[] qFilters = {synStatusQFilter, confirmStatusQFilter};
        // Fetches only id and bill reference, ordered by bill id descending and limited to
        // BATCH_SIZE rows.
        DynamicObject[] adjApprPersonArray = adjApprPersonHelper.query("id,adjapprbill", qFilters, "adjapprbill desc", BATCH_SIZE);
        // With nothing to sync, the method returns here and the end-of-sync log lines are not
        // written.
        if(adjApprPersonArray.length == 0) {
            return;
        }
        // Groups rows by bill id; for example, rows A and B on bill 7 and row C on bill 5 give
        // {7:[A,B], 5:[C]}.
        Map<Long, List<DynamicObject>> adjApprPersonGroupMap = Arrays.stream(adjApprPersonArray)
                .collect(Collectors.groupingBy(item -> item.getLong("adjapprbill")));
        Set<Long> adjApprBillSet = adjApprPersonGroupMap.keySet();
        SWCDataServiceHelper adjApprBillHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        // Loads every referenced bill in a single query, keyed by the distinct bill ids.
        DynamicObject[] adjApprBillObjArray = adjApprBillHelper.query(adjApprBillSet.toArray());
        Map<Long, DynamicObject> adjApprBillMap = Arrays.stream(adjApprBillObjArray).collect(Collectors.toMap(item -> item.getLong("id"), Function.identity()));
        for(Map.Entry<Long, List<DynamicObject>> adjApprPersonGroupMapEntry : adjApprPersonGroupMap.entrySet()) {
            Long adjApprBillId = adjApprPersonGroupMapEntry.getKey();
            // Is null when the bill query returned no row for this id.
            DynamicObject adjApprBillDyObj = adjApprBillMap.get(adjApprBillId);
            // A new event per bill; the returned key ties the sync call to the later endEvent
            // call.
            String event = adjFileApplicationService.beginEvent(EventTypeEnum.DECADJ.getCode());
            List<DynamicObject> adjApprPersonList = adjApprPersonGroupMap.get(adjApprBillId);
            List<Long> ids = adjApprPersonList.stream().map(obj -> obj.getLong("id")).collect(Collectors.toList());
            // Syncs only the person ids collected for this bill in this run, tagged with the
            // timer-task operation code.
            DecAdjApprBillSynServiceHelper.asynDataToRelPersonWithId(event, adjApprBillDyObj, SynOperationEnum.TIMER_TASK.getCode(), ids);
            QFilter adjApprBillQFilter = new QFilter("adjapprbill", "in", adjApprBillId);
            // 查询一下的目的是只有确定已同步完成才执行终止流程
            Integer count = adjApprPersonHelper.count(new QFilter[]{adjApprBillQFilter, synStatusQFilter, confirmStatusQFilter});
            if(count == 0) {
                // Only when no pending or failed confirmed rows remain is the event ended;
                // otherwise it stays open and is logged.
                adjFileApplicationService.endEvent(Lists.newArrayList(event));
            } else {
                logger.error("apprbillid = {} timer task syn data finished, left data to be deal, need timer task todo again.", adjApprBillId);
            }
        }
        logger.info("DecAdjApprBillRetryTask_retrySyncToFile.execute: end.");

        logger.info("DecAdjApprBillRetryTask.execute: end.");
    }

    /**
     * 重试生成调薪操作确认人行
     */
    private void retryCreateAdjConfirmPerson() {
        // 查询没有调薪确认操作行的调薪审批单
        String querySql = "select distinct b.fid,p.fadjfileid from t_hcdm_adjapprbill b\n" +
                "inner join t_hcdm_adjapprovescm scm on b.fsalaryadjscmid = scm.fid\n" +
                "inner join t_hcdm_adjapprper p on p.fadjapprbillid = b.fid \n" +
                "left join t_hcdm_adjconfirmperson cp on cp.fadjapprovalbillid = b.fid and cp.fadjfileid = p.fadjfileid\n" +
                "where b.fbillstatus = 'C' and scm.fenableconfirm = '1' and cp.fid is null order by b.fid";
        // The query returns distinct (bill, adjustment file) pairs that have no matching
        // confirmation-person row, ordered by bill id. It takes no parameters.
        DataSet dataSet = HCDMDbHelper.queryDataSet(querySql, new Object[0]);
        try {
            // Buffers file ids per bill until a flush; after a flush, the emptied list stays in
            // the map.
            HashMap<Long, List<Long>> billToFileIdMap = Maps.newHashMapWithExpectedSize(16);
            AdjApprovalApplicationService applicationService = (AdjApprovalApplicationService) DomainFactory.getInstance(AdjApprovalApplicationService.class);
            int dealPersonCount = 0;
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                Long billId = row.getLong("fid");
                Long fileId = row.getLong("fadjfileid");
                // k v预搜集，达到足够数量才进行批量创建
                List<Long> values = billToFileIdMap.computeIfAbsent(billId, val -> Lists.newArrayListWithExpectedSize(10));
                values.add(fileId);
                if(values.size() >= 500) {
                    applicationService.createAdjConfirmPersonByFileId(billId, values);
                    dealPersonCount += values.size();
                    values.clear();
                }
            }
            // 源数据集处理完毕，关闭数据集资源
            dataSet.close();
            // 批量操作暂存的数据
            for (Map.Entry<Long, List<Long>> entry : billToFileIdMap.entrySet()) {
                // Skips lists emptied by a flush; a bill with exactly 500 files is fully handled
                // in the loop above.
                if(CollectionUtils.isNotEmpty(entry.getValue())) {
                    applicationService.createAdjConfirmPersonByFileId(entry.getKey(), entry.getValue());
                    dealPersonCount += entry.getValue().size();
                }
            }
            // Logs only when at least one file id was passed for creation.
            if(dealPersonCount > 0) {
                logger.info("retryCreateAdjConfirmPerson_dealPersonCount = {}", dealPersonCount);
            }
        } finally {
            if(dataSet != null) {
                dataSet.close();
            }
        }
    }

}
