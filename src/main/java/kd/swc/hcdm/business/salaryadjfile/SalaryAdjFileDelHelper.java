/*
 * Revokes salary adjustment records as a revision-delete event. delSalaryAdjInfo opens an event
 * and loads the records. Inside a new transaction it saves the event rows, a new time version of
 * disabled clones and the sync data. It then ends the event and marks the loaded originals with a
 * data status, saving them outside that transaction. getSalaryAdjRecord reads only selected fields
 * of the same records.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.util.DomainFactory;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;

/**
 * 定调薪档案记录辅助类
 */
public class SalaryAdjFileDelHelper {

    private static final Log logger = LogFactory.getLog(SalaryAdjFileDelHelper.class);
    /**
     * The service is obtained once when the class loads and is shared by every call.
     */
    private static final AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

    /**
     * Returns false when no record matches the ids; otherwise it returns true or throws.
     */
    public static boolean delSalaryAdjInfo(List<Object> idList) {
        boolean flag = true;
        SWCDataServiceHelper recordHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");

        List<DynamicObject> eventDynList = new ArrayList<>(10);
        String event = adjFileApplicationService.beginEvent(getEventTypeCode());
        // genEventDyn fills eventDynList and returns the event key that ties together the version
        // save and the sync data.
        Long eventPkId = adjFileApplicationService.genEventDyn(event, eventDynList, getEventTypeCode(), "0");
        DynamicObject[] revisionData = getRevisionData(idList);
        if (SWCObjectUtils.isEmpty(revisionData)) {
            return false;
        }
        List<DynamicObject> updateRecordDataList = Lists.newArrayListWithExpectedSize(10);
        CloneUtils cloneUtils = new CloneUtils(false, true);
        for (DynamicObject dynamicObject : revisionData) {
            // Clones carry enable "0" into the new version, while the loaded originals are kept
            // for the later status update.
            DynamicObject clone = (DynamicObject) cloneUtils.clone(dynamicObject);
            clone.set("enable", "0");
            updateRecordDataList.add(clone);
        }
        // Event rows, the version save and the sync data commit or roll back together in their own
        // transaction.
        TXHandle required = TX.requiresNew();
        try {
            if (!CollectionUtils.isEmpty(eventDynList)) {
                adjFileApplicationService.getAdjFileDomainService().saveDecAdjEvent(eventDynList);
            }
            HisResponse<VersionChangeRespData> response =
                BaseDataHisHelper.saveTimeVersion(updateRecordDataList.toArray(new DynamicObject[0]), true, eventPkId);
            // A non-success response becomes an exception so the catch block rolls the transaction
            // back.
            if (!EnumResponseCode.SUCCESS.getCode().equals(response.getCode())) {
                throw new KDBizException(response.getErrorMessage());
            }
            logger.info("begain generateSyncDataFromRec");
            SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId, updateRecordDataList, null);
        } catch (Exception exception) {
            logger.error("SalaryAdjFileDelHelper beginOperationTransaction exception happened in transaction is", exception);
            required.markRollback();
            flag = false;
            // Rethrowing skips endEvent and the status update, so the caller sees the failure.
            throw exception;
        } finally {
            required.close();
        }
        // The event is ended only after the transaction has committed.
        adjFileApplicationService.endEvent(Lists.newArrayList(event));
        try {
            if (flag) {
                for (DynamicObject revisionDataObj : revisionData) {
                    // The originals, not the clones, get datastatus "-4" and are saved outside the
                    // transaction.
                    revisionDataObj.set("datastatus", "-4");
                }
                recordHelper.save(revisionData);
                logger.error("SalaryAdjFileDelHelper update datastatus success!");
            }
        } catch (Exception exception) {
            logger.error("SalaryAdjFileDelHelper update datastatus fail, exception is :", exception);
            throw exception;
        }
        return flag;
    }



    public static DynamicObject[] getRevisionData(List<Object> idList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_salaryadjrecord");
        // Loads the full records, unlike getSalaryAdjRecord.
        return helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", idList)});
    }

    public static String getEventTypeCode() {
        return EventTypeEnum.SALARYADJRECORD_REVISION_DEL.getCode();
    }

    public static DynamicObject[] getSalaryAdjRecord(List<Object> idList) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
        // Queries only id, datastatus, standard item, boid and enable.
        return helper.query("id, datastatus, standarditem.id , boid, enable", new QFilter[]{new QFilter("id", "in", idList)});
    }

}
