/*
 * Fills in missing offer ids on candidate salary-setting person rows and on candidate salary
 * activity entries. Each offer id comes from the onboarding record the row points to.
 * updateOfferId collects pending rows from both sources into entry-id to onboarding-id maps and
 * loads onboarding records whose candidate data source is "0". It builds an onboarding-id to
 * offer-id map and runs two batch updates with parameters from getUpdateParams. The job and
 * schedule are disabled once nothing is left to fill; while any loaded onboarding record still
 * lacks an offer id, the task stays active for later runs.
 */
package kd.swc.hcdm.business.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DBRoute;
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
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.lang3.ArrayUtils;

public class CandsetsalOfferIdUpdaTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(CandsetsalOfferIdUpdaTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("OfferIdUpdateService update");
        updateOfferId();
    }

    public void updateOfferId() {
        // AND binds tighter than OR, so the condition reads: offer code not blank and offer id 0,
        // or offer code not blank and offer id null.
        String querySql = "SELECT FENTRYID,FONBRDINFOID FROM T_HCDM_CANDSETSALPERSON WHERE FOFFERCODE != ' ' AND FOFFERID = 0 OR FOFFERCODE != ' ' AND FOFFERID is null";
        Set<Long> onbrdinfoIdSet = Sets.newHashSetWithExpectedSize(16);
        HashMap<Long, Long> map = Maps.newHashMapWithExpectedSize(16);
        try (DataSet dateSet = SWCDbUtil.queryDataSet("queryHCDMCandidateBill", new DBRoute("hcdm"), querySql, new Object[0])) {
            while (dateSet.hasNext()) {
                Row next = dateSet.next();
                onbrdinfoIdSet.add(next.getLong("FONBRDINFOID"));
                // Maps entry id to onboarding id; if an entry id repeats, the last row's
                // onboarding id is kept.
                map.put(next.getLong("FENTRYID"), next.getLong("FONBRDINFOID"));
            }
        }
        log.info("hcdm_candsetsalperson update data {}", map);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_candsetsalact");
        QFilter offerIdFilter = new QFilter("entryentity.offerid", "=", 0L);
        // Activity entries qualify when their offer id is 0 or null and their offer number is not
        // blank.
        offerIdFilter.or("entryentity.offerid", "is null", "");
        QFilter offerCOdeFilter = new QFilter("entryentity.offernumber", "!=", " ");
        DynamicObject[] dys = helper.query("entryentity.id,onbrdinfoid",
            new QFilter[]{offerIdFilter, offerCOdeFilter});
        HashMap<Long, Long> candsetsalactMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dy : dys) {
            DynamicObjectCollection entryentity = dy.getDynamicObjectCollection("entryentity");
            // Each returned entry is mapped to its bill's onboarding id, and only bills with
            // entries contribute their onboarding id to the set.
            if (!CollectionUtils.isEmpty(entryentity)) {
                for (DynamicObject dynamicObject : entryentity) {
                    candsetsalactMap.put(dynamicObject.getLong("id"), dy.getLong("onbrdinfoid"));
                }
                onbrdinfoIdSet.add(dy.getLong("onbrdinfoid"));
            }
        }
        log.info("hcdm_candsetsalact update data {}", candsetsalactMap);
        // With no onboarding ids from either source there is nothing to update, so the task is
        // switched off and the method returns.
        if (CollectionUtils.isEmpty(onbrdinfoIdSet)) {
            disableTask();
            return;
        }
        helper = new SWCDataServiceHelper("hom_onbrdinfo");
        QFilter filter1 = new QFilter("id", "in", onbrdinfoIdSet);
        // Only onboarding records whose candidate data source is "0" are loaded; rows that point
        // elsewhere never receive an offer id here.
        QFilter datasourceFilter = new QFilter("candidate.datasource", "=", "0");
        DynamicObject[] onbrdinfo = helper.query("id,offerid",
            new QFilter[]{filter1, datasourceFilter}
        );
        // When no onboarding record is found the task is disabled. The map built next is then
        // empty, so the method returns at the following check without updating anything.
        if (ArrayUtils.isEmpty(onbrdinfo)) {
            disableTask();
        }
        // Onboarding records with offer id 0 are dropped; if an id repeats, the later value wins.
        Map<Long, Long> onbrdinfoMap = Arrays.stream(onbrdinfo).filter(dy -> 0L != dy.getLong("offerid"))
            .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("offerid"), (o1, o2) -> o2));
        if (CollectionUtils.isEmpty(onbrdinfoMap)) {
            log.info("kd/swc/hcdm/business/task/CandsetsalOfferIdUpdaTask");
            return;
        }
        // The same onboarding-to-offer map feeds both updates, so person rows and activity entries
        // that point to the same onboarding record get the same offer id.
        List<Object[]> updateCandsetsalPersonParams = getUpdateParams(map, onbrdinfoMap);
        if (!CollectionUtils.isEmpty(updateCandsetsalPersonParams)) {
            String updateSql = "UPDATE T_HCDM_CANDSETSALPERSON SET FOFFERID = ? WHERE FENTRYID = ? ";
            SWCDbUtil.executeBatch(new DBRoute("hcdm"), updateSql, updateCandsetsalPersonParams);
        }
        List<Object[]> updateCandsetsalactParams = getUpdateParams(candsetsalactMap, onbrdinfoMap);
        if (!CollectionUtils.isEmpty(updateCandsetsalactParams)) {
            String updateSql = "UPDATE T_HCDM_CANDACTENTRY SET FOFFERID = ? WHERE FENTRYID = ? ";
            SWCDbUtil.executeBatch(new DBRoute("hcdm"), updateSql, updateCandsetsalactParams);
        }
        // The task is disabled only when every loaded onboarding record had a nonzero offer id.
        // For example, 5 loaded with 4 offers keeps it scheduled for another run.
        if (onbrdinfoMap.size() == onbrdinfo.length) {
            disableTask();
        }
    }

    /**
     * Builds {offerId, entryId} pairs in the order of the update statements' placeholders and
     * skips entries whose onboarding id has no offer id. For example, entry 7 pointing to
     * onboarding 3 with offer 90 gives {90, 7}.
     */
    private List<Object[]> getUpdateParams(HashMap<Long, Long> map, Map<Long, Long> onbrdinfoMap) {
        List<Object[]> updateParams = Lists.newArrayListWithExpectedSize(map.size());
        for (Map.Entry<Long, Long> entry : map.entrySet()) {
            Long id = entry.getKey();
            Long offerId = onbrdinfoMap.get(entry.getValue());
            if (null == offerId) {
                continue;
            }
            Object[] upParam = {offerId, id};
            updateParams.add(upParam);
        }
        return updateParams;
    }

    /**
     * Disables both the job and the schedule of the running task, which are looked up through
     * taskId.
     */
    private void disableTask() {
        ScheduleManager service = (ScheduleManager) ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
