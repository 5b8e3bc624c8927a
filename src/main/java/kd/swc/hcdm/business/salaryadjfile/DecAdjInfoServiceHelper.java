/*
 * Validates salary decision and adjustment input maps in stages and saves the rows that pass as
 * salary adjustment records, relative-person rows, events and time versions, returning one result
 * map per input row. Rule-style input carries rule_data entries that cut or move versions of other
 * file and item pairs; atomic-style input carries a datamode that either cuts an existing version
 * or writes new data. Each save first runs checkParamList, which needs no database reads. A batch
 * saver then loads one shared dataHelperMap, runs validateParamFromDB and writes inside one
 * transaction. Record paging queries and extension-field sync sit alongside.
 */
package kd.swc.hcdm.business.salaryadjfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRQueryEntityHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.enums.AdjFileErrorMessageEnum;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.common.constants.SalaryStandardConstants;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * Members such as adjFileDomainService, getLongId, covert2DateOfNoTime, covert2DynamicObject,
 * genEventDyn, genEnableVersion, genDisableVersion and getSalaryAdjEventStatus are not declared
 * here, so they come from AbstractAdjfileServiceHelper. Every result returned to callers is a
 * plain map or list of maps.
 */
public class DecAdjInfoServiceHelper extends AbstractAdjfileServiceHelper {

    private static final Log logger = LogFactory.getLog(DecAdjInfoServiceHelper.class);
    /**
     * Resource project key passed to every ResManager.loadKDString call, so all localized messages
     * in this class are looked up in the same resource set.
     */
    private static final String SWC_HCDM_BUSINESS = "swc-hcdm-business";

    public static final String RELPERSON_DATA = "relperson_data";
    /**
     * Key of a list of rule maps on rule-style input. Each rule map holds ruletype,
     * rule_salaryadjfile and rule_standarditem.
     */
    private static final String RULE_DATA = "rule_data";
    /**
     * Keys of the two-list map that every staged check returns. checkParamList feeds PASS_DATA
     * into the next stage and appends FAIL_DATA to the caller's failure list.
     */
    private static final String PASS_DATA = "passData";
    private static final String FAIL_DATA = "failData";

    private static final String RULE_SALARYADJFILE = "rule_salaryadjfile";
    private static final String RULE_STANDARDITEM = "rule_standarditem";

    public static final String RULETYPE = "ruletype";
    /**
     * Rule type values. batchSaveDecAdj treats a DEC rule on another file and item pair as a cut
     * of that pair's database version. It treats an ADJ rule as moving the new record onto the
     * rule's file.
     */
    public static final String RULETYPE_DEC = "1";
    public static final String RULETYPE_ADJ = "2";

    /**
     * Separator for composite keys. File 10 and item 20 become "10###20", and with datamode "1" in
     * front the key becomes "1###10###20".
     */
    private static final String KEY_SPLIT_FALG = "###";

    private static final String SALARYADJFILE = "salaryadjfile";
    private static final String STANDARDITEM = "standarditem";

    /**
     * Entity type used by genFileDynamicObject to build hcdm_adjfileinfo objects that carry only
     * an id.
     */
    private DynamicObjectType adjFileInfoType = EntityMetadataCache.getDataEntityType("hcdm_adjfileinfo");
    /**
     * Used to end events once their rows are saved and, in checkMatchAdjFileVersion, to match
     * effective file versions for a whole batch in one call.
     */
    private AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(AdjFileApplicationService.class);

    /**
     * Method type passed through the check pipeline. METHOD_ATOMIC selects datamode-driven checks
     * and batchSaveDecAdjRecord; METHOD_RULE selects rule_data checks and batchSaveDecAdj.
     */
    private static final String METHOD_ATOMIC = "1";
    private static final String METHOD_RULE = "2";

    private static final String DATAMODE = "datamode";
    /**
     * Values of the datamode key on atomic input. checkDataModeLegal rejects any other value
     * before saving starts.
     */
    private static final String DATAMODE_CUT = "2";
    private static final String DATAMODE_UPDATE = "1";

    private static final String KEY_SUCCESS = "success";
    private static final String KEY_MSG = "message";

    /**
     * Chunk size for the non-batch entry points. 1200 passing rows under one uuid are saved as
     * chunks of 500, 500 and 200, each in its own transaction.
     */
    private static final int BATCH_SIZE_MAX = 500;

    /**
     * Atomic must-field sets. Every atomic row is first checked against the CUT list, and update
     * rows are then checked against the UPDATE list as well. Only the non-batch lists include
     * uuid, because the batch entry points take the uuid as an argument.
     */
    String[] MUST_FIELDS_MODE_CUT = {"uuid", "uniquecode", "standarditem", "bsed", "datamode", "salaryadjfile"};
    String[] MUST_FIELDS_MODE_UPDATE = {"uuid", "uniquecode", "standarditem", "frequency", "currency", "amount",
            "salaryadjrsn", "bsed", "datasource", "datamode", "salaryadjfile", RELPERSON_DATA};

    String[] BATCH_MUST_FIELDS_MODE_CUT = {"uniquecode", "standarditem", "bsed", "datamode", "salaryadjfile"};
    String[] BATCH_MUST_FIELDS_MODE_UPDATE = {"uniquecode", "standarditem", "frequency", "currency", "amount",
            "salaryadjrsn", "bsed", "datasource", "datamode", "salaryadjfile", RELPERSON_DATA};

    /**
     * Rule-style must-field sets. As with the atomic sets, only the non-batch list requires uuid;
     * both require rule_data and relperson_data.
     */
    String[] BATCH_DECADJ_MUST_FIELDS = {"uniquecode", "standarditem", "frequency", "currency", "amount",
            "salaryadjrsn", "bsed", "datasource", RULE_DATA, "salaryadjfile", RELPERSON_DATA};

    String[] DECADJ_MUST_FIELDS = {"uuid", "uniquecode", "standarditem", "frequency", "currency", "amount",
            "salaryadjrsn", "bsed", "datasource", RULE_DATA, "salaryadjfile", RELPERSON_DATA};

    /**
     * Fields that must, besides being present and non-null, parse to a non-zero long in
     * passLongValMustHasVal.
     */
    String[] DECADJ_MUST_LONG_ID_FIELDS = {"standarditem", "frequency", "currency", "salaryadjrsn", "salaryadjfile"};
    /**
     * Must fields for each rule map, checked by checkRuleDataMustInput; the file and item ids must
     * also be non-zero.
     */
    String[] RULE_MUST_FIELDS = {RULETYPE, RULE_STANDARDITEM, RULE_SALARYADJFILE};
    String[] RULE_MUST_LONG_ID_FIELDS = {RULE_STANDARDITEM, RULE_SALARYADJFILE};

    /**
     * Must fields for the relperson_data map. The listed id fields must also be non-zero.
     */
    String[] RELPERSONDATA_MUST_FIELDS = {"depemp", "org", "country", "personname", "empnumber"};
    String[] RELPERSONDATA_MUST_LONG_ID_FIELDS = {"depemp", "org", "country"};

    /**
     * Holds "1" and "2". It is used to validate both ruletype and datamode, since the two keys
     * share these values.
     */
    private static final Set<String> RULETYPESET = Sets.newHashSet(new String[]{RULETYPE_DEC, RULETYPE_ADJ});
    private static final String HCDM_SALARYADJRECORDQUERY = "hcdm_salaryadjrecordquery";

    /**
     * Shared clone helper. completeHisVersion uses it to copy a record before splitting it into a
     * saved record and a history version.
     */
    private static final CloneUtils cloneUtils = new CloneUtils(false, true);

    /**
     * Non-batch atomic entry point where every map carries its own uuid. Rows that fail
     * checkParamList go into data first. The rest are grouped by uuid, saved in chunks through
     * batchSaveDecAdjRecord, and each uuid's event is then ended. Any exception turns the whole
     * result into success false with the localized message and no data list.
     */
    public Map<String, Object> saveDecAdjRecord(List<Map<String, Object>> paramsList) {
        Map<String, Object> result = new HashMap<>(16);
        try {
            Map<String, Object> checkEmptyResult = getCheckParamIsEmptyResult(paramsList);
            // A non-empty result from the inherited empty-input check is returned as-is, so no row
            // is looked at.
            if (checkEmptyResult != null && !checkEmptyResult.isEmpty()) {
                return checkEmptyResult;
            }
            List<Map<String, Object>> allFailResultDataList = new ArrayList<>(10);
            List<Map<String, Object>> passCheckDataList = checkParamList(paramsList, allFailResultDataList, false, METHOD_ATOMIC);
            // The non-batch must-field lists require uuid, so every row left here has a non-null
            // uuid. Collectors.groupingBy throws on a null key.
            Map<String, List<Map<String, Object>>> uuidMap = passCheckDataList.stream().collect(
                    Collectors.groupingBy(map -> (String) map.get("uuid")));
            List<Map<String, Object>> dataList = new ArrayList<>(10);
            // Pre-save failures go into the returned list before any save result, so output order
            // is not input order.
            dataList.addAll(allFailResultDataList);

            for (Map.Entry<String, List<Map<String, Object>>> entry : uuidMap.entrySet()) {
                List<Map<String, Object>> tmpList = new ArrayList<>(entry.getValue().size());
                tmpList.addAll(entry.getValue());
                // Lists.partition returns views of tmpList. tmpList is a fresh copy, so the views
                // are not affected by the grouped list.
                List<List<Map<String, Object>>> tmpListSplit = Lists.partition(tmpList, BATCH_SIZE_MAX);
                String eventUUID = entry.getKey();
                for (List<Map<String, Object>> minList : tmpListSplit) {
                    // Each chunk commits or rolls back on its own. A failure in a later chunk does
                    // not undo an earlier chunk that already committed.
                    List<Map<String, Object>> saveResultList = batchSaveDecAdjRecord(minList, eventUUID);
                    dataList.addAll(saveResultList);
                }
                // Called once per uuid after all its chunks, whether or not the chunks succeeded.
                adjFileApplicationService.endEvent(Lists.newArrayList(eventUUID));
            }
            result.put("data", dataList);
            // The overall flag is false as soon as any returned map, failed check or failed save,
            // has success false.
            boolean success = isSuccess(dataList);
            result.put(KEY_SUCCESS, success);
            result.put(KEY_MSG, "");
        } catch (Exception e) {
            logger.error("executeOp error, msg: ", e);
            String msg = ResManager.loadKDString("处理失败：{0}。", "AdjFileInfoServiceHelper_1", SWC_HCDM_BUSINESS,
                    e.getMessage());
            result.put(KEY_MSG, msg);
            result.put(KEY_SUCCESS, Boolean.FALSE);
        }
        return result;
    }

    /**
     * Batch atomic entry point. All maps belong to the uuid argument, and the whole list is saved
     * as one batch without the 500-row partition. The event is refused up front when its status is
     * "1", the state the code's message reports as already pushed. Passing endOperate false, or
     * any row failing, leaves endEvent uncalled, so later calls can still add rows under the same
     * uuid.
     */
    public Map<String, Object> saveBatchDecAdjRecord(String uuid, boolean endOperate, List<Map<String, Object>> paramsList) {
        Map<String, Object> result = new HashMap<>(16);
        try {
            Map<String, Object> checkEmptyResult = getCheckParamIsEmptyResult(paramsList);
            if (checkEmptyResult != null && !checkEmptyResult.isEmpty()) {
                return checkEmptyResult;
            }
            Map<String, String> uuidEventDyMap = getSalaryAdjEventStatus(Sets.newHashSet(uuid));
            if ("1".equals(uuidEventDyMap.get(uuid))) {
                result.put(KEY_SUCCESS, Boolean.FALSE);
                String errorMsg = ResManager.loadKDString("当前uuid：{0}事件已被推送。", "AdjFileInfoServiceHelper_26", SWC_HCDM_BUSINESS);
                result.put(KEY_MSG, MessageFormat.format(errorMsg, uuid));
                return result;
            }
            List<Map<String, Object>> allFailResultDataList = new ArrayList<>(10);
            List<Map<String, Object>> passCheckDataList = checkParamList(paramsList, allFailResultDataList, true, METHOD_ATOMIC);
            List<Map<String, Object>> dataList = new ArrayList<>(10);
            dataList.addAll(allFailResultDataList);
            // The uuid argument, not any uuid in the maps, decides which event the rows are saved
            // under.
            List<Map<String, Object>> saveResultList = batchSaveDecAdjRecord(passCheckDataList, uuid);
            dataList.addAll(saveResultList);
            result.put("data", dataList);
            boolean success = isSuccess(dataList);
            // The event is ended only when the caller asks for it and every returned map reports
            // success.
            if (endOperate && success) {
                adjFileApplicationService.endEvent(Lists.newArrayList(uuid));
            }
            result.put(KEY_SUCCESS, success);
            result.put(KEY_MSG, "");
        } catch (Exception e) {
            logger.error("executeOp error, msg: ", e);
            String msg = ResManager.loadKDString("处理失败：{0}。", "AdjFileInfoServiceHelper_1", SWC_HCDM_BUSINESS, e.getMessage());
            result.put(KEY_MSG, msg);
            result.put(KEY_SUCCESS, Boolean.FALSE);
        }
        return result;
    }

    /**
     * Same flow as saveBatchDecAdjRecord, but for rule-style input: checks run with METHOD_RULE
     * and saving goes through batchSaveDecAdj.
     */
    public Map<String, Object> saveBatchDecAdjData(String uuid, boolean endOperate, List<Map<String, Object>> paramsList) {
        Map<String, Object> result = new HashMap<>(16);
        try {
            Map<String, Object> checkEmptyResult = getCheckParamIsEmptyResult(paramsList);
            if (checkEmptyResult != null && !checkEmptyResult.isEmpty()) {
                return checkEmptyResult;
            }
            Map<String, String> uuidEventDyMap = getSalaryAdjEventStatus(Sets.newHashSet(uuid));
            if ("1".equals(uuidEventDyMap.get(uuid))) {
                result.put(KEY_SUCCESS, Boolean.FALSE);
                String errorMsg = ResManager.loadKDString("当前uuid：{0}事件已被推送。", "AdjFileInfoServiceHelper_26", SWC_HCDM_BUSINESS);
                result.put(KEY_MSG, MessageFormat.format(errorMsg, uuid));
                return result;
            }
            List<Map<String, Object>> allFailResultDataList = new ArrayList<>(10);
            List<Map<String, Object>> passCheckDataList = checkParamList(paramsList, allFailResultDataList, true, METHOD_RULE);
            List<Map<String, Object>> dataList = new ArrayList<>(10);
            dataList.addAll(allFailResultDataList);
            List<Map<String, Object>> saveResultList = batchSaveDecAdj(passCheckDataList, uuid);
            dataList.addAll(saveResultList);
            result.put("data", dataList);
            boolean success = isSuccess(dataList);
            if (endOperate && success) {
                adjFileApplicationService.endEvent(Lists.newArrayList(uuid));
            }
            result.put(KEY_SUCCESS, success);
            result.put(KEY_MSG, "");
        } catch (Exception e) {
            logger.error("executeOp error, msg: ", e);
            String msg = ResManager.loadKDString("处理失败：{0}。", "AdjFileInfoServiceHelper_1", SWC_HCDM_BUSINESS, e.getMessage());
            result.put(KEY_MSG, msg);
            result.put(KEY_SUCCESS, Boolean.FALSE);
        }
        return result;
    }

    /**
     * Returns true for an empty list. Null entries and maps without a success key are ignored; any
     * map with success false makes the result false.
     */
    private boolean isSuccess(List<Map<String, Object>> dataList) {
        boolean success = true;
        for (int i = 0; i < dataList.size(); i++) {
            Map<String, Object> map = dataList.get(i);
            if (map == null) {
                continue;
            }
            Boolean successFlag = (Boolean) map.get(KEY_SUCCESS);
            if (successFlag != null && !successFlag.booleanValue()) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Non-batch rule-style entry point. It mirrors saveDecAdjRecord: failures first, then grouping
     * by each map's uuid, chunks of 500 through batchSaveDecAdj, and one endEvent per uuid after
     * its chunks.
     */
    public Map<String, Object> saveDecAdjData(List<Map<String, Object>> paramsList) {
        Map<String, Object> result = new HashMap<>(16);
        try {
            Map<String, Object> checkEmptyResult = getCheckParamIsEmptyResult(paramsList);
            if (checkEmptyResult != null && !checkEmptyResult.isEmpty()) {
                return checkEmptyResult;
            }
            List<Map<String, Object>> allFailResultDataList = new ArrayList<>(10);
            List<Map<String, Object>> passCheckDataList = checkParamList(paramsList, allFailResultDataList, false, METHOD_RULE);
            Map<String, List<Map<String, Object>>> uuidMap = passCheckDataList.stream().collect(
                    Collectors.groupingBy(map -> (String) map.get("uuid")));
            List<Map<String, Object>> dataList = new ArrayList<>(10);
            dataList.addAll(allFailResultDataList);

            for (Map.Entry<String, List<Map<String, Object>>> entry : uuidMap.entrySet()) {
                List<Map<String, Object>> tmpList = new ArrayList<>(entry.getValue().size());
                tmpList.addAll(entry.getValue());
                List<List<Map<String, Object>>> tmpListSplit = Lists.partition(tmpList, BATCH_SIZE_MAX);
                String eventUUID = entry.getKey();
                for (List<Map<String, Object>> minList : tmpListSplit) {
                    List<Map<String, Object>> saveResultList = batchSaveDecAdj(minList, eventUUID);
                    dataList.addAll(saveResultList);
                }
                adjFileApplicationService.endEvent(Lists.newArrayList(eventUUID));
            }
            result.put("data", dataList);
            boolean success = isSuccess(dataList);
            result.put(KEY_SUCCESS, success);
            result.put(KEY_MSG, "");
        } catch (Exception e) {
            logger.error("executeOp error, msg: ", e);
            String msg = ResManager.loadKDString("处理失败：{0}。", "AdjFileInfoServiceHelper_1", SWC_HCDM_BUSINESS, e.getMessage());
            result.put(KEY_MSG, msg);
            result.put(KEY_SUCCESS, Boolean.FALSE);
        }
        return result;
    }

    /**
     * 按切割规则保存同一事件下的定调薪数据
     */
    private List<Map<String, Object>> batchSaveDecAdj(List<Map<String, Object>> paramList, String uuidEvent) throws ParseException {
        // Saves one chunk of rule-style rows under one event. Database lookups for the whole chunk
        // are loaded once, and rows failing validateParamFromDB are returned as errors. Each
        // remaining row builds a new record plus a relative-person row, and each rule entry then
        // adds a new record, an enabled version or a disabled version. Everything is written in
        // one transaction. On any exception all passing rows are reported as failed and the
        // transaction is rolled back.
        List<Map<String, Object>> returnDataList = new ArrayList<>(10);
        // Loaded for all rows of the chunk, including rows that validateParamFromDB rejects next;
        // the validators and the loop below read from this same map.
        Map<String, Object> dataHelperMap = getDataHelperMap(paramList, METHOD_RULE);
        List<Map<String, Object>> errorDataList = new ArrayList<>(10);

        List<Map<String, Object>> rightParamsList = validateParamFromDB(paramList, dataHelperMap, errorDataList, METHOD_RULE);
        returnDataList.addAll(errorDataList);
        // 需要新增的变更记录
        List<DynamicObject> needSaveList = new ArrayList<>(10);
        // 需要保存的时间版本
        List<DynamicObject> needNewHisList = new ArrayList<>(10);
        List<DynamicObject> relPersonDys = new ArrayList<>(10);

        // 查询或生成事件
        List<DynamicObject> eventDynList = new ArrayList<>(10);
        // An existing event for the uuid is reused. Otherwise genEventDyn builds one into
        // eventDynList, and it is only saved inside the transaction below. In both cases eventPkId
        // is what the saves are tied to.
        DynamicObject eventDyn = adjFileDomainService.queryByEvent(uuidEvent);
        Long eventPkId = 0L;
        if (null == eventDyn) {
            eventPkId = genEventDyn(uuidEvent, eventDynList, null);
        } else {
            eventPkId = eventDyn.getLong("id");
        }

        // Set from the first passing row that has a datasource and later written as the new
        // event's eventtype. Values from later rows are ignored.
        String dataSource = null;

        // 批量分配人员Relperson的PkID
        long[] relPersonIds = adjFileDomainService.genRelPersonPkId(rightParamsList.size());
        // Filled below with, per new record id, the ids of every record or version its rules
        // produce.
        Map<Long, Set<Long>> pkIdRulePkIdMap = new HashMap<>(16);

        Map<Long, DynamicObject> adjFileDyMap = (Map<Long, DynamicObject>) dataHelperMap.get("ADJFILE_INFO_MAP");
        Map<Long, Map<Long, DynamicObject>> adjfileRecordMap = (Map<Long, Map<Long, DynamicObject>>) dataHelperMap.get("ADJFILE_ITEM_MAP");
        // relPersonIds was sized to rightParamsList, so relPersonIds[i] is this row's
        // relative-person id.
        for (int i = 0; i < rightParamsList.size(); i++) {
            Map<String, Object> paramMap = rightParamsList.get(i);
            if (null == dataSource) {
                dataSource = (String) paramMap.get("datasource");
            }
            Long salaryadjfileId = getLongId(paramMap.get(SALARYADJFILE));
            DynamicObject fileDyObj = adjFileDyMap.get(salaryadjfileId);
            // Looked up on every iteration, though it is the same map each time.
            Map<String, Map<Long, DynamicObject>> adjRecordFieldDataMap = (Map<String, Map<Long, DynamicObject>>) dataHelperMap.get("ADJ_RECORD_INFO_MAP");

            // 生成定调薪变更记录
            DynamicObject adjRecordDy = new SWCDataServiceHelper("hcdm_salaryadjrecord").generateEmptyDynamicObject();
            // 推送
            adjRecordDy.set("needpush", "1");
            adjRecordDy.set("salaryadjfile", fileDyObj);
            // The version reference is a stub holding only the file's sourcevid, not a loaded
            // version row.
            adjRecordDy.set("salaryadjfilevid", genFileDynamicObject(fileDyObj.getLong("sourcevid")));

            // 生成每条adjRecordDy的主键ID
            long pkId = genDecAdjOnePkId();

            // id and boid start equal. The ADJ branch below can replace both with a fresh id.
            adjRecordDy.set("id", pkId);
            adjRecordDy.set("boid", pkId);
            long currUserId = RequestContext.get().getCurrUserId();
            adjRecordDy.set("creator", currUserId);
            // Copies the row's values onto the record, resolving base data ids through the field
            // maps preloaded in dataHelperMap.
            covert2DynamicObject(adjRecordDy, "hcdm_salaryadjrecord", paramMap, adjRecordFieldDataMap);

            Map<String, Object> relPersonDataMap = (Map<String, Object>) paramMap.get(RELPERSON_DATA);
            DynamicObject relPersonDy = new SWCDataServiceHelper("hcdm_decadjrelperson").generateEmptyDynamicObject();
            long relPersonId = relPersonIds[i];
            relPersonDy.set("id", relPersonId);
            adjRecordDy.set("relpersonid", relPersonId);
            // Every passing row gets a relative-person row with an id, even when relperson_data is
            // empty and no values are copied onto it.
            relPersonDys.add(relPersonDy);
            if (relPersonDataMap != null && !relPersonDataMap.isEmpty()) {
                Map<String, Map<Long, DynamicObject>> relPersonFieldDataMap = (Map<String, Map<Long, DynamicObject>>) dataHelperMap.get("REL_PERSON_INFO_MAP");
                covert2DynamicObject(relPersonDy, "hcdm_decadjrelperson", relPersonDataMap, relPersonFieldDataMap);
            }

            List<Map<String, Object>> ruleMapList = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
            // computeIfAbsent creates the id set on first use of pkId.
            Set<Long> rulePkIds = pkIdRulePkIdMap.computeIfAbsent(pkId, (v) -> Sets.newHashSet());

            Long standardItemId = getLongId(paramMap.get(STANDARDITEM));
            // Start date used for disabled versions of other pairs named by DEC rules.
            Date bsed = covert2DateOfNoTime(paramMap.get("bsed"));
            for (Map<String, Object> ruleMap : ruleMapList) {
                String ruleType = (String) ruleMap.get(RULETYPE);
                Long ruleFileId = getLongId(ruleMap.get(RULE_SALARYADJFILE));
                Long ruleItemId = getLongId(ruleMap.get(RULE_STANDARDITEM));
                // DEC rule. When it names this row's own file and item it decides how the new data
                // is stored; otherwise it cuts that other pair's version.
                if (SWCStringUtils.equals(ruleType, RULETYPE_DEC)) {
                    Map<Long, DynamicObject> itemDBMap = adjfileRecordMap.get(ruleFileId);
                    // The rule names this row's own pair. An existing database record for the pair
                    // becomes an enabled version carrying the new data; otherwise the new record
                    // is saved directly.
                    if (salaryadjfileId.equals(ruleFileId) && standardItemId.equals(ruleItemId)) {
                        if (null != itemDBMap && itemDBMap.containsKey(ruleItemId)) {
                            DynamicObject dbItemDy = itemDBMap.get(ruleItemId);
                            // The version object gets the new record's id pkId, so the history
                            // save writes the new data under that id.
                            DynamicObject versionDy = genEnableVersion(dbItemDy, adjRecordDy);
                            versionDy.set("id", pkId);
                            needNewHisList.add(versionDy);
                            rulePkIds.add(pkId);
                        } else {
                            needSaveList.add(adjRecordDy);
                            rulePkIds.add(adjRecordDy.getLong("id"));
                        }
                    } else {
                        // 生成一条数据库失效记录
                        DynamicObject dbItemDy = itemDBMap.get(ruleItemId);
                        // The rule names another file and item pair. checkRuleAdjfileAndItem
                        // already rejected rows whose rule pair has no database record, so
                        // itemDBMap holds dbItemDy here.
                        DynamicObject disableVersion = genDisableVersion(bsed, getDefaultMaxDate(), dbItemDy);
                        // 重新生成一条新ID
                        long decAdjOnePkId = genDecAdjOnePkId();
                        // Each disabled version gets its own fresh id, so cutting several pairs
                        // for one row never reuses an id.
                        disableVersion.set("id", decAdjOnePkId);
                        needNewHisList.add(disableVersion);
                        rulePkIds.add(decAdjOnePkId);
                    }
                }
                // ADJ rule. checkRuleData already required the rule's item to equal the row's
                // item, so only the file can differ, and the record is moved onto the rule's file.
                if (SWCStringUtils.equals(ruleType, RULETYPE_ADJ)) {
                    // 切调薪项的时候，定调薪记录表中的字段需要修改为定调薪项目对应的定调薪档案字段
                    DynamicObject ruleFileDy = adjFileDyMap.get(ruleFileId);
                    // The record's file and version stub are overwritten by the rule's file before
                    // the record is saved.
                    adjRecordDy.set("salaryadjfile", ruleFileDy);
                    adjRecordDy.set("salaryadjfilevid", genFileDynamicObject(ruleFileDy.getLong("sourcevid")));

                    Map<Long, DynamicObject> dbItemDyMap = adjfileRecordMap.get(ruleFileId);
                    // An existing record for the rule's file and item turns the new data into an
                    // enabled version of it; otherwise a new record is saved.
                    if (dbItemDyMap != null && dbItemDyMap.containsKey(ruleItemId)) {
                        DynamicObject dbItemDyObj = dbItemDyMap.get(ruleItemId);
                        DynamicObject versionDy = genEnableVersion(dbItemDyObj, adjRecordDy);
                        // The row's own pair keeps pkId as the version id; a different file gets a
                        // fresh id.
                        if (salaryadjfileId.equals(ruleFileId) && standardItemId.equals(ruleItemId)) {
                            versionDy.set("id", pkId);
                            rulePkIds.add(pkId);
                        } else {
                            long decAdjOnePkId = genDecAdjOnePkId();
                            versionDy.set("id", decAdjOnePkId);
                            rulePkIds.add(decAdjOnePkId);
                        }
                        needNewHisList.add(versionDy);
                    } else {
                        // No database record for the rule's pair. The record is saved new; for a
                        // different pair it first receives a fresh id and boid.
                        if (salaryadjfileId.equals(ruleFileId) && standardItemId.equals(ruleItemId)) {
                            rulePkIds.add(pkId);
                        } else {
                            long decAdjOnePkId = genDecAdjOnePkId();
                            adjRecordDy.set("id", decAdjOnePkId);
                            adjRecordDy.set("boid", decAdjOnePkId);
                            rulePkIds.add(pkId);
                        }
                        needSaveList.add(adjRecordDy);
                    }
                }
            }
        }
        // 开启事务
        TXHandle txHandle = TX.required();
        try {
            // 保存定调薪事件
            if (CollectionUtils.isNotEmpty(eventDynList)) {
                // Only a newly built event is saved here, and its type comes from the first row's
                // datasource.
                eventDynList.get(0).set("eventtype", dataSource);
                logger.info("DecAdjInfoServiceHelper datasource is:{}", dataSource);
                adjFileDomainService.saveDecAdjEvent(eventDynList);
            }
            // 保存相对人数据
            adjFileDomainService.saveRelPerson(relPersonDys);

            // An operation failure or a version error throws, so the catch below reports every
            // row as failed and rolls the transaction back.
            boolean isBatchSuccess = true;
            // New records go through the save operation tied to the event; a failed operation is
            // turned into an exception.
            if (CollectionUtils.isNotEmpty(needSaveList)) {
                OperationResult operationResult = adjFileDomainService.saveItemDataByOperate(needSaveList, eventPkId);
                if (!operationResult.isSuccess()) {
                    isBatchSuccess = false;
                    throw new IllegalStateException(operationResult.getMessage());
                }
            }
            // Version changes for existing records are written after the new records.
            if (!needNewHisList.isEmpty()) {
                // 替换时间版本，保存时间版本数据
                for (int i = 0; i < needNewHisList.size(); i++) {
                    DynamicObject dynamicObject = needNewHisList.get(i);
                    logger.info("needNewHisList param: size is {}, needNewHisList{}: bsed is{}, bsled is {}, enable is {},fileid is {}",
                            needNewHisList.size(), i, dynamicObject.getDate("bsed"),
                            dynamicObject.getDate("bsled"), dynamicObject.get("enable"), dynamicObject.get("salaryadjfile.id"));
                }
                // Called with true and the event id; any non-empty error message is turned into an
                // exception so the catch below handles it.
                HisResponse<VersionChangeRespData> response = BaseDataHisHelper.saveTimeVersion(needNewHisList.toArray(new DynamicObject[0]), true, eventPkId);
                String errorMessage = response.getErrorMessage();
                if (SWCStringUtils.isNotEmpty(errorMessage)) {
                    isBatchSuccess = false;
                    throw new IllegalStateException(errorMessage);
                }
            }
            // 全部成功时返回成功数据
            if (isBatchSuccess) {
                // Success maps echo each passing row in input order after the validation errors
                // already in returnDataList.
                for (int i = 0; i < rightParamsList.size(); i++) {
                    Map<String, Object> paramMap = rightParamsList.get(i);
                    Map<String, Object> successResultMap = genSuccessResultMap(paramMap);
                    returnDataList.add(successResultMap);
                }
            }
            // 开始同步SalaryAdjSyncFacade
            logger.info("begain generateSyncDataFromRec");
            // Both newly saved records and version changes are passed to the sync step, together
            // with every relative-person row.
            ArrayList<DynamicObject> record = Lists.newArrayListWithExpectedSize(needSaveList.size() + needNewHisList.size());
            record.addAll(needSaveList);
            record.addAll(needNewHisList);
            // Runs inside the same transaction before commit, so an exception here also reports
            // every row as failed and rolls back.
            SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId, record, relPersonDys);
            txHandle.commit();
        } catch (Exception e) {
            // Every row that passed validation gets an UNKNOW_ERROR entry carrying the exception
            // message, plus its rule_data when present.
            logger.error("executeOp error, msg: ", e);
            for (int i = 0; i < rightParamsList.size(); i++) {
                Map<String, Object> paramMap = rightParamsList.get(i);
                Map<String, Object> errorMap = genErrorResultMap(AdjFileErrorMessageEnum.UNKNOW_ERROR, e.getMessage(), paramMap);
                List<Map<String, Object>> ruleDataList = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
                if (null != ruleDataList && !ruleDataList.isEmpty()) {
                    errorMap.put(RULE_DATA, ruleDataList);
                }
                returnDataList.add(errorMap);
            }
            // Marked for rollback before returning; the finally block still closes the handle.
            txHandle.markRollback();
            return returnDataList;
        } finally {
            txHandle.close();
        }

        return returnDataList;
    }

    // 按数据模式保存定调薪记录
    private List<Map<String, Object>> batchSaveDecAdjRecord(List<Map<String, Object>> paramList, String uuidEvent) throws ParseException {
        // Saves one chunk of atomic rows under one event. Rows passing validateParamFromDB are
        // split by datamode: cut rows only add disabled versions of existing records, and update
        // rows build new records, relative-person rows and enabled versions. One transaction saves
        // the event, relative persons, cut versions, new records and then enabled versions. Any
        // exception reports all passing rows as failed and rolls back.
        List<Map<String, Object>> returnDataList = new ArrayList<>(10);
        Map<String, Object> dataHelperMap = getDataHelperMap(paramList, METHOD_ATOMIC);
        List<Map<String, Object>> errorDataList = new ArrayList<>(10);
        List<Map<String, Object>> rightParamsList = validateParamFromDB(paramList, dataHelperMap, errorDataList, METHOD_ATOMIC);
        // Runs again because validateParamFromDB may have failed one row of a file and item pair.
        // Its siblings with the same pair are moved to errors too, so a pair is saved wholly or
        // not at all.
        filterSameFileAndItem(rightParamsList, errorDataList);
        returnDataList.addAll(errorDataList);
        // 需要新增的变更记录
        List<DynamicObject> needSaveList = new ArrayList<>(10);
        // 需要保存的时间版本
        List<DynamicObject> needNewHisList = new ArrayList<>(10);
        // 版本切断生成的失效版本
        List<DynamicObject> needNewHisUnableList = new ArrayList<>(10);
        List<DynamicObject> relPersonDys = new ArrayList<>(10);

        // 查询或生成事件
        List<DynamicObject> eventDynList = new ArrayList<>(10);
        DynamicObject eventDyn = adjFileDomainService.queryByEvent(uuidEvent);
        Long eventPkId = 0L;
        if (null == eventDyn) {
            eventPkId = genEventDyn(uuidEvent, eventDynList, null);
        } else {
            eventPkId = eventDyn.getLong("id");
        }

        String dataSource = null;//作为事件类型保存

        // 批量分配人员Relperson的PKID
        long[] relPersonIds = adjFileDomainService.genRelPersonPkId(rightParamsList.size());
        // Map of file id to item id to the existing database record, built in getDataHelperMap.
        Map<Long, Map<Long, DynamicObject>> adjfileRecordMap = (Map<Long, Map<Long, DynamicObject>>) dataHelperMap.get("ADJFILE_ITEM_MAP");
        // relPersonIds has one slot per passing row. Only update rows use their slot, and a cut
        // row's slot stays unused.
        for (int i = 0; i < rightParamsList.size(); i++) {
            Map<String, Object> paramMap = rightParamsList.get(i);
            if (null == dataSource) {
                dataSource = (String) paramMap.get("datasource");
            }

            String datamode = (String) paramMap.get("datamode");
            // Cut rows were checked by checkFileAndItemExist, so their pair has a database record
            // to disable.
            if (SWCStringUtils.equals(DATAMODE_CUT, datamode)) {
                dealDataModeCutData(needNewHisUnableList, adjfileRecordMap, paramMap);
            }
            if (SWCStringUtils.equals(DATAMODE_UPDATE, datamode)) {
                // Update rows receive the preallocated relative-person id for their index.
                dealDataModeUpdateData(dataHelperMap, needSaveList, needNewHisList, relPersonDys, relPersonIds[i], paramMap);
            }
        }
        // 开启事务
        TXHandle txHandle = TX.required();
        try {
            // 保存定调薪事件
            if (CollectionUtils.isNotEmpty(eventDynList)) {
                // A newly built event takes the first row's datasource as its type before it is
                // saved.
                eventDynList.get(0).set("eventtype", dataSource);
                logger.info("DecAdjInfoServiceHelper#batchSaveData datasource is:{}", dataSource);
                adjFileDomainService.saveDecAdjEvent(eventDynList);
            }
            // 保存相对人数据
            adjFileDomainService.saveRelPerson(relPersonDys);

            boolean isBatchSuccess = true;
            // 保存版本切断的失效版本
            isBatchSuccess = saveTimeVersion(needNewHisUnableList, eventPkId, isBatchSuccess);

            // 保存定调薪数据，操作后保存通过标记
            if (CollectionUtils.isNotEmpty(needSaveList)) {
                // A failed save operation is turned into an exception, so the catch reports every
                // row and rolls back.
                OperationResult operationResult = adjFileDomainService.saveItemDataByOperate(needSaveList, eventPkId);
                if (!operationResult.isSuccess()) {
                    isBatchSuccess = false;
                    throw new IllegalStateException(operationResult.getMessage());
                }
            }
            // 保存所有DecAdjRecord的时间版本状态变更
            isBatchSuccess = saveTimeVersion(needNewHisList, eventPkId, isBatchSuccess);

            // 全部成功时返回成功数据
            if (isBatchSuccess) {
                for (int i = 0; i < rightParamsList.size(); i++) {
                    Map<String, Object> paramMap = rightParamsList.get(i);
                    Map<String, Object> successResultMap = genSuccessResultMap(paramMap);
                    returnDataList.add(successResultMap);
                }
            }
            // 开始同步SalaryAdjSyncFacade
            logger.info("DecAdjInfoServiceHelper#batchSaveData begain generateSyncDataFromRec");
            // Cut versions in needNewHisUnableList are not passed to the sync step; only new
            // records and enabled versions are.
            ArrayList<DynamicObject> record = Lists.newArrayListWithExpectedSize(needSaveList.size() + needNewHisList.size());
            record.addAll(needSaveList);
            record.addAll(needNewHisList);
            SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId, record, relPersonDys);
            txHandle.commit();
        } catch (Exception e) {
            logger.error("DecAdjInfoServiceHelper#batchSaveData executeOp error, msg: ", e);
            for (int i = 0; i < rightParamsList.size(); i++) {
                Map<String, Object> paramMap = rightParamsList.get(i);
                Map<String, Object> errorMap = genErrorResultMap(AdjFileErrorMessageEnum.UNKNOW_ERROR, e.getMessage(), paramMap);
                List<Map<String, Object>> ruleDataList = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
                if (null != ruleDataList && !ruleDataList.isEmpty()) {
                    errorMap.put(RULE_DATA, ruleDataList);
                }
                returnDataList.add(errorMap);
            }
            txHandle.markRollback();
            return returnDataList;
        } finally {
            txHandle.close();
        }
        return returnDataList;
    }

    /*
     * 保存时间版本，保存出错时抛出异常
     * param:需要保存的DynamicObject集合、事件主键id
     */
    private boolean saveTimeVersion(List<DynamicObject> needNewHisList, Long eventPkId, boolean isBatchSuccess) {
        // Returns isBatchSuccess unchanged when the list is empty or the save reports no error. A
        // non-empty error message is thrown as IllegalStateException, so the caller's catch takes
        // over.
        if (!needNewHisList.isEmpty()) {
            // 替换时间版本，保存时间版本数据
            for (int i = 0; i < needNewHisList.size(); i++) {
                DynamicObject dynamicObject = needNewHisList.get(i);
                logger.info("DecAdjInfoServiceHelper#batchSaveData needNewHisList param: size is {}, needNewHisList{}: bsed is{}, bsled is {}, enable is {},fileid is {}",
                        needNewHisList.size(), i, dynamicObject.getDate("bsed"),
                        dynamicObject.getDate("bsled"), dynamicObject.get("enable"), dynamicObject.get("salaryadjfile.id"));
            }
            // Saves all versions of the list in one call tied to the event id.
            HisResponse<VersionChangeRespData> response = BaseDataHisHelper.saveTimeVersion(needNewHisList.toArray(new DynamicObject[0]), true, eventPkId);
            String errorMessage = response.getErrorMessage();
            if (SWCStringUtils.isNotEmpty(errorMessage)) {
                isBatchSuccess = false;
                throw new IllegalStateException(errorMessage);
            }
        }
        return isBatchSuccess;
    }

    /**
     * 处理数据模式为版本切断的情况
     */
    private void dealDataModeCutData(List<DynamicObject> needNewHisUnableList, Map<Long, Map<Long, DynamicObject>> adjfileRecordMap, Map<String, Object> paramMap) throws ParseException {
        // Turns the existing database record for the row's file and item into a disabled version
        // running from the row's bsed to the default max date, with a fresh id.
        // validateParamFromDB has already confirmed through checkFileAndItemExist that the record
        // exists.
        Long salaryadjfileId = getLongId(paramMap.get(SALARYADJFILE));
        Long standardItemId = getLongId(paramMap.get(STANDARDITEM));
        Date bsed = covert2DateOfNoTime(paramMap.get("bsed"));

        Map<Long, DynamicObject> recordDBMap = adjfileRecordMap.get(salaryadjfileId);
        DynamicObject dbRecordDy = recordDBMap.get(standardItemId);
        //使得dbRecordDy失效掉（变历史版本）
        DynamicObject disableVersion = genDisableVersion(bsed, getDefaultMaxDate(), dbRecordDy);
        //重新生成一个id
        long decAdjOnePkId = genDecAdjOnePkId();
        // A fresh id is used, so two cut rows in one batch never collide on an id.
        disableVersion.set("id", decAdjOnePkId);

        needNewHisUnableList.add(disableVersion);
    }

    /**
     * 处理数据模式为update的情况
     */
    private void dealDataModeUpdateData(Map<String, Object> dataHelperMap, List<DynamicObject> needSaveList,
                                        List<DynamicObject> needNewHisList, List<DynamicObject> relPersonDys, long relPersonId, Map<String, Object> paramMap) throws ParseException {
        // Builds a new record for an update row from its parameters, links a new relative-person
        // row by relPersonId and adds both to the output lists. With an existing database record
        // for the file and item, the new data becomes an enabled version of it with the new id.
        // Otherwise completeHisVersion decides whether the record is saved directly or split.
        Long salaryadjfileId = getLongId(paramMap.get(SALARYADJFILE));
        Long standardItemId = getLongId(paramMap.get(STANDARDITEM));
        Map<Long, DynamicObject> adjFileDyMap = (Map<Long, DynamicObject>) dataHelperMap.get("ADJFILE_INFO_MAP");
        Map<Long, Map<Long, DynamicObject>> adjfileRecordMap = (Map<Long, Map<Long, DynamicObject>>) dataHelperMap.get("ADJFILE_ITEM_MAP");
        Map<Long, DynamicObject> recordDBMap = adjfileRecordMap.get(salaryadjfileId);
        DynamicObject fileDyObj = adjFileDyMap.get(salaryadjfileId);
        Map<String, Map<Long, DynamicObject>> adjRecordFieldDataMap = (Map<String, Map<Long, DynamicObject>>) dataHelperMap.get("ADJ_RECORD_INFO_MAP");
        DynamicObject adjRecordDy = new SWCDataServiceHelper("hcdm_salaryadjrecord").generateEmptyDynamicObject();
        adjRecordDy.set("needpush", "1");
        adjRecordDy.set("salaryadjfile", fileDyObj);
        // The version reference is a stub holding only the file's sourcevid.
        adjRecordDy.set("salaryadjfilevid", genFileDynamicObject(fileDyObj.getLong("sourcevid")));
        long pkId = genDecAdjOnePkId();
        adjRecordDy.set("id", pkId);
        adjRecordDy.set("boid", pkId);
        long currUserId = RequestContext.get().getCurrUserId();
        adjRecordDy.set("creator", currUserId);
        covert2DynamicObject(adjRecordDy, "hcdm_salaryadjrecord", paramMap, adjRecordFieldDataMap);

        Map<String, Object> relPersonDataMap = (Map<String, Object>) paramMap.get(RELPERSON_DATA);
        DynamicObject relPersonDy = new SWCDataServiceHelper("hcdm_decadjrelperson").generateEmptyDynamicObject();
        relPersonDy.set("id", relPersonId);
        adjRecordDy.set("relpersonid", relPersonId);
        // The relative-person row is always added, even when relperson_data is empty and no values
        // are copied.
        relPersonDys.add(relPersonDy);
        if (relPersonDataMap != null && !relPersonDataMap.isEmpty()) {
            Map<String, Map<Long, DynamicObject>> relPersonFieldDataMap = (Map<String, Map<Long, DynamicObject>>) dataHelperMap.get("REL_PERSON_INFO_MAP");
            covert2DynamicObject(relPersonDy, "hcdm_decadjrelperson", relPersonDataMap, relPersonFieldDataMap);
        }

        // Passing the existing record and the new one to genEnableVersion yields the version saved
        // with the new record's id.
        if (null != recordDBMap && recordDBMap.containsKey(standardItemId)) {
            DynamicObject dbItemDy = recordDBMap.get(standardItemId);
            DynamicObject versionDy = genEnableVersion(dbItemDy, adjRecordDy);
            versionDy.set("id", pkId);
            needNewHisList.add(versionDy);
        } else {
            completeHisVersion(needSaveList, needNewHisList, adjRecordDy);
        }
    }

    /**
     * 失效日期早于最大失效日期时拆分为新增记录和失效版本，否则直接新增
     */
    private void completeHisVersion(List<DynamicObject> needSaveList, List<DynamicObject> needNewHisList, DynamicObject decAdjSalDyn) {
        // Handles a new record with no existing database record. A null bsled or one equal to the
        // max end date is saved as-is. When bsled is day D before the max, a clone with bsled set
        // to max and a new id is saved. The original becomes a disabled version from D+1 to max,
        // sharing the clone's boid. A bsled after the max enters neither branch and is added to
        // neither list.
        Date bsled = decAdjSalDyn.getDate("bsled");
        if (bsled != null && bsled.compareTo(SWCDateTimeUtils.getMaxBsled()) < 0) {
            // 失效日期早于最大失效日期需要拆分2条数据
            long newBoid = DB.genLongId("T_HCDM_SALARYADJRECORD");
            // The clone keeps the original bsed and all copied values; only its end date, boid and
            // id change.
            DynamicObject addNewRecordData = (DynamicObject) cloneUtils.clone(decAdjSalDyn);
            addNewRecordData.set("bsled", SWCDateTimeUtils.getMaxBsled());
            addNewRecordData.set("boid", newBoid);
            addNewRecordData.set("id", newBoid);
            needSaveList.add(addNewRecordData);

            // The original keeps its own id but takes the clone's boid, so both rows belong to one
            // business object.
            decAdjSalDyn.set("bsed", SWCDateTimeUtils.addDay(bsled, 1L));
            decAdjSalDyn.set("bsled", SWCDateTimeUtils.getMaxBsled());
            decAdjSalDyn.set("enable", "0");
            decAdjSalDyn.set("boid", newBoid);

            needNewHisList.add(decAdjSalDyn);
        } else if (bsled == null || bsled.compareTo(SWCDateTimeUtils.getMaxBsled()) == 0) {
            needSaveList.add(decAdjSalDyn);
        }
    }

    /**
     * 数据入库的逻辑校验
     */
    private List<Map<String, Object>> validateParamFromDB(List<Map<String, Object>> paramList, Map<String, Object> dataHelperMap, List<Map<String, Object>> errorDataList, String methodType) {
        // Runs the database-backed checks per row in a fixed order and stops at the first failure
        // for that row. The order is base data existence, current-version check, employment
        // status, then the rule or cut check. Failed rows get one error map each and their index
        // recorded; passing rows are copied out in input order.
        List<Map<String, Object>> rightParamsList = Lists.newArrayListWithExpectedSize(paramList.size());
        // 失败的索引
        Set<Integer> errorFileIndexSet = new HashSet<>(16);
        for (int i = 0; i < paramList.size(); i++) {
            Map<String, Object> paramMap = paramList.get(i);

            // Comes first because later checks look up the row's file and rule files in maps that
            // only hold records found here.
            Map<String, Object> notExistResultMap = checkValueExistDB(paramMap, dataHelperMap, methodType);
            if (!notExistResultMap.isEmpty()) {
                errorDataList.add(notExistResultMap);
                errorFileIndexSet.add(i);
                continue;
            }

            // Fails rows whose file, or any rule file, is not the current version.
            Map<String, Object> notBOIDErrMap = checkAdjfileBOID(paramMap, dataHelperMap);
            if (!notBOIDErrMap.isEmpty()) {
                errorDataList.add(notBOIDErrMap);
                errorFileIndexSet.add(i);
                continue;
            }

            // Fails rows whose employment record is marked discarded.
            Map<String, Object> checkEmpposErrMap = checkEmpposAvailable(paramMap, dataHelperMap);
            if (!checkEmpposErrMap.isEmpty()) {
                errorDataList.add(checkEmpposErrMap);
                errorFileIndexSet.add(i);
                continue;
            }

            Map<Long, Map<Long, DynamicObject>> adjfileRecordMap = (Map<Long, Map<Long, DynamicObject>>) dataHelperMap.get("ADJFILE_ITEM_MAP");

            // 规则项的档案和项目要在db中存在
            if (METHOD_RULE.equals(methodType)) {
                // For rule input, DEC rules that cut other file and item pairs must point at an
                // existing database record.
                Map<String, Object> ruleAdjfileAndItemResultMap = checkRuleAdjfileAndItem(adjfileRecordMap, paramMap);
                if (!ruleAdjfileAndItemResultMap.isEmpty()) {
                    errorDataList.add(ruleAdjfileAndItemResultMap);
                    errorFileIndexSet.add(i);
                    continue;
                }
            }

            // Cut rows need an existing record to cut; update rows do not, since
            // completeHisVersion handles the no-record case.
            if (METHOD_ATOMIC.equals(methodType)) {
                if (SWCStringUtils.equals(DATAMODE_CUT, (String) paramMap.get(DATAMODE))) {
                    // 当数据模式为版本切断，档案和项目必须在DB里面存在
                    Map<String, Object> errMap = checkFileAndItemExist(adjfileRecordMap, paramMap);
                    if (!errMap.isEmpty()) {
                        errorDataList.add(errMap);
                        errorFileIndexSet.add(i);
                        continue;
                    }
                }
            }
        }
        // Rebuilds the pass list by index, so every row with an error is left out and the input
        // order is kept.
        addPassData(paramList, rightParamsList, errorFileIndexSet);

        return rightParamsList;
    }

    /**
     * 校验人员任职信息：任职信息失效则报错，有效则往后面走
     */
    private Map<String, Object> checkEmpposAvailable(Map<String, Object> paramMap, Map<String, Object> dataHelperMap) {
        // Looks up the row's employment record by the depemp id in relperson_data. Rows pass when
        // no employment records were loaded at all or none matches the depemp. A matching record
        // fails only when its datastatus is "-1", with the message that the employment is
        // discarded.
        Map<Long, DynamicObject> dempEmpposgrelMap = (Map<Long, DynamicObject>) dataHelperMap.get("EMP_POS_ORG_MAP");
        if (dempEmpposgrelMap.isEmpty()) {
            return Collections.emptyMap();
        }
        Map<String, Object> relPersonDataMap = (Map<String, Object>) paramMap.get(RELPERSON_DATA);
        Long depempId = getLongTypeVal(relPersonDataMap, "depemp");

        DynamicObject empposDyn = dempEmpposgrelMap.get(depempId);
        if (null == empposDyn) {
            return Collections.emptyMap();
        }
        String errorMsg = ResManager.loadKDString("人员任职已废弃。", "DecAdjInfoServiceHelper_18", SWC_HCDM_BUSINESS);
        Map<String, Object> errorResultMap = Maps.newHashMapWithExpectedSize(1);
        // Only the exact string "-1" fails the row; any other datastatus passes.
        if (SWCStringUtils.equals("-1", empposDyn.getString("datastatus"))) {
            errorResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, errorMsg, paramMap);
        }
        return errorResultMap;
    }

    /**
     * 版本切断时，档案下必须存在对应的定调薪项目
     */
    private Map<String, Object> checkFileAndItemExist(Map<Long, Map<Long, DynamicObject>> adjfileRecordMap, Map<String, Object> paramMap) {
        // Returns an error map when the cut row's file has no loaded records or none for its item.
        // The message names both ids, for example file 10 and item 20.
        Map<String, Object> errorResultMap = Maps.newHashMapWithExpectedSize(1);
        Long salaryadjfileId = getLongId(paramMap.get(SALARYADJFILE));
        Long standarditemId = getLongId(paramMap.get(STANDARDITEM));

        Map<Long, DynamicObject> recordMap = adjfileRecordMap.get(salaryadjfileId);
        if (null == recordMap || !recordMap.containsKey(standarditemId)) {
            String errorMsg = ResManager.loadKDString("定调薪档案（{0}）下不存在定调薪项目（{1}），无法进行版本切断操作，请确认。", "DecAdjInfoServiceHelper_15", SWC_HCDM_BUSINESS);
            Map<String, Object> genErrorResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, MessageFormat.format(errorMsg, String.valueOf(salaryadjfileId), String.valueOf(standarditemId)), paramMap);
            errorResultMap.putAll(genErrorResultMap);
        }
        return errorResultMap;
    }

    /**
     * Checks that the row's file and each rule file are current versions, using iscurrentversion
     * on the loaded file rows. A non-current main file fails the row and echoes the full
     * rule_data. When only rule files fail, the row error has an empty message and rule_data holds
     * just the failing rules.
     */
    private Map<String, Object> checkAdjfileBOID(Map<String, Object> paramMap, Map<String, Object> dataHelperMap) {
        Map<String, Object> errorResultMap = Maps.newHashMapWithExpectedSize(1);
        Map<Long, DynamicObject> adjFileDyMap = (Map<Long, DynamicObject>) dataHelperMap.get("ADJFILE_INFO_MAP");
        Long salaryadjfileId = getLongId(paramMap.get(SALARYADJFILE));
        DynamicObject fileDbDy = adjFileDyMap.get(salaryadjfileId);
        String errorMsg = ResManager.loadKDString("定调薪档案ID：{0}不是BOID，请检查。", "DecAdjInfoServiceHelper_10", SWC_HCDM_BUSINESS);

        List<Map<String, Object>> ruleParamsList = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
        List<Map<String, Object>> ruleErrList = new ArrayList<>(10);
        if (null != ruleParamsList && ruleParamsList.size() > 0) {
            // 把异常的规则档案挑选出来呈现
            for (Map<String, Object> ruleMap : ruleParamsList) {
                Long ruleFileId = getLongId(ruleMap.get(RULE_SALARYADJFILE));
                // Rule files were already confirmed present by checkRuleExist in
                // checkValueExistDB, which runs before this check.
                if (!adjFileDyMap.get(ruleFileId).getBoolean("iscurrentversion")) {
                    Map<String, Object> errorRuleResultMap = genErrorRuleResultMap(AdjFileErrorMessageEnum.DATA_WRONG, MessageFormat.format(errorMsg, String.valueOf(ruleFileId)), ruleMap);
                    ruleErrList.add(errorRuleResultMap);
                }
            }
        }

        // The main file's own failure takes precedence over rule failures collected above.
        if (!fileDbDy.getBoolean("iscurrentversion")) {
            errorResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, MessageFormat.format(errorMsg, String.valueOf(salaryadjfileId)), paramMap);
            if (null != ruleParamsList) {
                errorResultMap.put(RULE_DATA, ruleParamsList);
            }
        } else if (!ruleErrList.isEmpty()) {
            // The row-level message stays empty; each failing rule entry carries its own message.
            errorResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, "", paramMap);
            errorResultMap.put(RULE_DATA, ruleErrList);
        }
        return errorResultMap;
    }

    /**
     * 条件1：记录中的基础资料字段在db中存在有效数据
     * 条件2：相对人数据中的基础资料字段在db中存在有效数据
     * 条件3：针对规则定调薪，规则内的档案和项目必须存在有效数据
     */
    private Map<String, Object> checkValueExistDB(Map<String, Object> validDataMap, Map<String, Object> dataHelperMap, String methodType) {
        // Checks that base data ids in the row, its relperson_data and, for rule input, its rules
        // refer to rows loaded as valid. Rule input gets a composite error: the row message for
        // record fields, nested relperson_data and rule_data entries marked failed or echoed
        // as-is. Atomic input gets one message joining every bad record and relative-person field
        // name. An empty map means the row passed.
        Map<String, Object> errorResultMap = Maps.newHashMapWithExpectedSize(1);
        Map<Long, DynamicObject> adjFileDyMap = (Map<Long, DynamicObject>) dataHelperMap.get("ADJFILE_INFO_MAP");
        Map<Long, DynamicObject> itemDyMap = (Map<Long, DynamicObject>) dataHelperMap.get("STANDARDITEM_INFO_MAP");
        Map<String, Map<Long, DynamicObject>> adjRecordFieldDataMap = (Map<String, Map<Long, DynamicObject>>) dataHelperMap.get("ADJ_RECORD_INFO_MAP");
        Map<String, Map<Long, DynamicObject>> relPersonFieldDataMap = (Map<String, Map<Long, DynamicObject>>) dataHelperMap.get("REL_PERSON_INFO_MAP");

        String bdNotFindMsg = ResManager.loadKDString("“{0}”不存在或不是有效状态。", "DecAdjInfoServiceHelper_2", SWC_HCDM_BUSINESS);
        // Never null; an empty string means no record field failed.
        String recordFieldErr = checkParamExist("hcdm_salaryadjrecord", validDataMap, adjRecordFieldDataMap);
        Map<String, Object> relPersonDataMap = (Map<String, Object>) validDataMap.get(RELPERSON_DATA);
        //版本切断可能不会传相对人数据
        String relPersonFieldErr = null;
        // Cut rows skip the relative-person check, and so do rows without relperson_data.
        if (relPersonDataMap != null && !relPersonDataMap.isEmpty() && !DATAMODE_CUT.equals(validDataMap.get(DATAMODE))) {
            //不是版本切断才需要校验相对人数据
            relPersonFieldErr = checkParamExist("hcdm_decadjrelperson", relPersonDataMap, relPersonFieldDataMap);
        }

        if (METHOD_RULE.equals(methodType)) {
            List<Map<String, Object>> ruleParamsList = (List<Map<String, Object>>) validDataMap.get(RULE_DATA);
            // Runs for every rule-style row, so rule files and items missing from the
            // enabled-and-status-C lookups are reported here.
            List<Map<String, Object>> ruleErrResultList = checkRuleExist(ruleParamsList, adjFileDyMap, itemDyMap, bdNotFindMsg);

            // Any failure in one of the three parts fails the whole row, and the other parts are
            // echoed unchanged.
            if (recordFieldErr.length() > 0 || (relPersonFieldErr != null && relPersonFieldErr.length() > 0) || !ruleErrResultList.isEmpty()) {
                // 先组装recordParamMap的档案项目和日期和规则，再组装record的错误信息
                Map<String, Object> genErrorResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, "", validDataMap);

                // 第一步：发现和组装record中的错误
                if (recordFieldErr.length() > 0) {
                    // Replaces the blank row error built just above with one naming the bad record
                    // fields.
                    genErrorResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, MessageFormat.format(bdNotFindMsg, recordFieldErr), validDataMap);

                }
                //第二步：发现和组装relPerson的错误
                if (relPersonFieldErr != null && relPersonFieldErr.length() > 0) {
                    // Relative-person failures are nested under relperson_data as their own error
                    // map, leaving the row's own message alone.
                    Map<String, Object> relPersonErrMap = genErrorRuleResultMap(AdjFileErrorMessageEnum.DATA_WRONG, MessageFormat.format(bdNotFindMsg, relPersonFieldErr), relPersonDataMap);
                    genErrorResultMap.put(RELPERSON_DATA, relPersonErrMap);
                } else {
                    genErrorResultMap.put(RELPERSON_DATA, relPersonDataMap);
                }
                // 第三步：发现和组装rule的错误
                if (!ruleErrResultList.isEmpty()) {
                    genErrorResultMap.put(RULE_DATA, ruleErrResultList);
                } else {
                    genErrorResultMap.put(RULE_DATA, ruleParamsList);
                }
                errorResultMap.putAll(genErrorResultMap);
            }
        }
        // Atomic rows get a single message. A bad record field and a bad relative-person field
        // together give one message listing both display names, separated by a comma.
        if (METHOD_ATOMIC.equals(methodType)) {
            StringJoiner stringJoiner = new StringJoiner(",");
            if (recordFieldErr.length() > 0) {
                stringJoiner.add(recordFieldErr);
            }
            if (relPersonFieldErr != null && relPersonFieldErr.length() > 0) {
                stringJoiner.add(relPersonFieldErr);
            }

            String errString = stringJoiner.toString();
            if (errString.length() > 0) {
                Map<String, Object> genErrorResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, MessageFormat.format(bdNotFindMsg, errString), validDataMap);
                errorResultMap.putAll(genErrorResultMap);
            }
        }
        return errorResultMap;
    }

    /**
     * Returns one error map per rule whose file is missing from adjFileDyMap or whose item is
     * missing from itemDyMap. Both maps hold only rows with enable "1" and status "C". A rule
     * missing both gets one entry listing both labels with their ids.
     */
    private List<Map<String, Object>> checkRuleExist(List<Map<String, Object>> ruleParamsList, Map<Long, DynamicObject> adjFileDyMap, Map<Long, DynamicObject> itemDyMap, String bdNotFindMsg) {
        List<Map<String, Object>> ruleErrResultList = Lists.newArrayListWithExpectedSize(ruleParamsList.size());
        for (Map<String, Object> ruleMap : ruleParamsList) {
            Long ruleFileId = getLongId(ruleMap.get(RULE_SALARYADJFILE));
            Long ruleItemId = getLongId(ruleMap.get(RULE_STANDARDITEM));
            StringJoiner stringJoiner = new StringJoiner(",");
            if (!adjFileDyMap.containsKey(ruleFileId)) {
                stringJoiner.add(SalaryStandardConstants.SALARY_ADJ_FILE() + ":" + String.valueOf(ruleFileId));
            }
            if (!itemDyMap.containsKey(ruleItemId)) {
                stringJoiner.add(SalaryStandardConstants.SALARY_STD_ITEM() + ":" + String.valueOf(ruleItemId));
            }
            if (stringJoiner.length() > 0) {
                Map<String, Object> errorRuleResultMap = genErrorRuleResultMap(AdjFileErrorMessageEnum.DATA_WRONG, MessageFormat.format(bdNotFindMsg, stringJoiner.toString()), ruleMap);
                ruleErrResultList.add(errorRuleResultMap);
            }
        }
        return ruleErrResultList;
    }

    /**
     * Walks every field of the entity's metadata. Only base data fields whose value in paramMap
     * resolves to a long id are checked against the preloaded rows for that field, and the display
     * name of each field not found is collected. A field left out of paramMap is skipped here;
     * required fields are checked elsewhere.
     */
    private String checkParamExist(String baseEntity, Map<String, Object> paramMap, Map<String, Map<Long, DynamicObject>> fieldDyMap) {
        StringJoiner stringJoiner = new StringJoiner(",");
        Map<String, IDataEntityProperty> fieldProps = EntityMetadataCache.getDataEntityType(baseEntity).getFields();
        for (Map.Entry<String, IDataEntityProperty> prop : fieldProps.entrySet()) {
            String pkey = prop.getKey();
            IDataEntityProperty propval = prop.getValue();
            if (!(propval instanceof BasedataProp)) {
                continue;
            }
            Object pValue = paramMap.get(pkey);
            Long longId = getLongId(pValue);
            // Absent or unresolvable values are skipped, so optional base data fields are never
            // reported.
            if (null == longId) {
                continue;
            }
            Map<Long, DynamicObject> dynamicObjectMap = fieldDyMap.get(pkey);
            if (null != dynamicObjectMap && dynamicObjectMap.containsKey(longId)) {
                continue;
            }
            // The display name in the current locale is reported rather than the field key.
            stringJoiner.add(propval.getDisplayName().getLocaleValue());
        }

        return stringJoiner.toString();
    }

    /**
     * Returns an error for the first DEC rule that names another file and item pair missing from
     * the database records. The file may have no records at all, or no record for that item. ADJ
     * rules and the DEC rule naming the row's own pair are skipped. The error carries the failing
     * rule under rule_data.
     */
    private Map<String, Object> checkRuleAdjfileAndItem(Map<Long, Map<Long, DynamicObject>> adjfileRecordMap, Map<String, Object> paramMap) {
        List<Map<String, Object>> ruleMapList = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
        Long salaryadjfileId = getLongId(paramMap.get(SALARYADJFILE));
        Long standarditemId = getLongId(paramMap.get(STANDARDITEM));

        for (Map<String, Object> ruleMap : ruleMapList) {
            Long ruleFileId = getLongId(ruleMap.get(RULE_SALARYADJFILE));
            Long ruleItemId = getLongId(ruleMap.get(RULE_STANDARDITEM));
            String ruleType = (String) ruleMap.get(RULETYPE);
            // These two rule kinds can create new records, so they need no existing record.
            if (SWCStringUtils.equals(ruleType, RULETYPE_ADJ)
                    || (SWCStringUtils.equals(ruleType, RULETYPE_DEC) && salaryadjfileId.equals(ruleFileId) && standarditemId.equals(ruleItemId))) {
                //调薪规则和记录自身的定薪规则不校验
                continue;
            }
            Map<Long, DynamicObject> recordMap = adjfileRecordMap.get(ruleFileId);
            String errorMsg = null;
            if (null == recordMap) {
                errorMsg = MessageFormat.format(ResManager.loadKDString("规则中的档案：{0}下不存在项目，请检查。", "DecAdjInfoServiceHelper_3", SWC_HCDM_BUSINESS), String.valueOf(ruleFileId));
            } else if (!recordMap.containsKey(ruleItemId)) {
                errorMsg = MessageFormat.format(ResManager.loadKDString("规则中的档案：{0}下不存在项目：{1}，请检查。", "DecAdjInfoServiceHelper_4", SWC_HCDM_BUSINESS), String.valueOf(ruleFileId), String.valueOf(ruleItemId));
            }
            if (null != errorMsg) {
                Map<String, Object> errorDecAdjMap = genErrorDecAdjMap(paramMap, errorMsg, AdjFileErrorMessageEnum.DATA_WRONG);
                Map<String, Object> errorRuleResultMap = genErrorRuleResultMap(AdjFileErrorMessageEnum.DATA_WRONG, errorMsg, ruleMap);
                errorDecAdjMap.put(RULE_DATA, errorRuleResultMap);
                // Only the first failing rule is reported, and later rules are not checked.
                return errorDecAdjMap;
            }
        }
        return new HashMap<>();
    }

    /**
     * 读取数据库中的SalaryAdjFileInfo值
     */
    private Map<Long, DynamicObject> getAdjFileInfoMapFromDb(List<Map<String, Object>> paramsList, String methodType) {
        // Collects the file id of every non-null row and, for rule input, of every rule. It then
        // loads them in one query that keeps only files with enable "1" and status "C". Ids left
        // out by that filter are simply absent from the returned map, which is how checkRuleExist
        // and other checks detect them.
        Set<Long> fileIdSet = Sets.newHashSetWithExpectedSize(paramsList.size());
        for (int i = 0; i < paramsList.size(); i++) {
            Map<String, Object> paramMap = paramsList.get(i);
            if (paramMap != null) {
                Long salaryadjfileId = getLongId(paramMap.get(SALARYADJFILE));
                fileIdSet.add(salaryadjfileId);
                if (METHOD_RULE.equals(methodType)) {
                    List<Map<String, Object>> ruleMapList = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
                    for (Map<String, Object> ruleMap : ruleMapList) {
                        fileIdSet.add(getLongId(ruleMap.get(RULE_SALARYADJFILE)));
                    }
                }
            }
        }
        QFilter fileIdFilter = new QFilter("id", "in", fileIdSet);
        fileIdFilter.and("enable", "=", "1");
        fileIdFilter.and("status", "=", "C");
        QFilter[] qFilters = new QFilter[]{fileIdFilter};
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(qFilters);
        // A merge function is supplied, so a repeated id keeps the first row instead of throwing.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(
                obj -> obj.getLong("id"), obj -> obj, (k1, k2) -> k1));
    }

    /**
     * Builds the lookups shared by validateParamFromDB and the batch savers under fixed string
     * keys. These are employment records by depemp id, base data rows per field for records and
     * relative persons, items, files, and existing records by file and item. Changing a key here
     * means changing every cast that reads it.
     */
    private Map<String, Object> getDataHelperMap(List<Map<String, Object>> paramList, String methodType) {
        Map<Long, DynamicObject> depEmpPosOrgRelMap = getDepEmpPosOrgRelMap(paramList);
        Map<String, Map<Long, DynamicObject>> adjRecordFieldDataMap = getAdjRecordFileDataMap(paramList);
        Map<String, Map<Long, DynamicObject>> relPersonFieldDataMap = getRelPersonFieldDataMap(paramList);
        Map<Long, DynamicObject> itemInfoMap = getItemInfoMapFromDb(paramList, methodType);
        Map<Long, DynamicObject> adjFileInfoMap = getAdjFileInfoMapFromDb(paramList, methodType);

        Set<Long> adjfileIds = adjFileInfoMap.keySet();
        // Existing records are loaded only for files that passed the enable and status filter, so
        // a filtered-out file never appears in ADJFILE_ITEM_MAP.
        Map<Long, Map<Long, DynamicObject>> adjfileRecordMap = getDecAdjRecordByAdjfile(adjfileIds);

        Map<String, Object> dataHelperMap = new HashMap<>(16);
        dataHelperMap.put("ADJFILE_INFO_MAP", adjFileInfoMap);
        dataHelperMap.put("STANDARDITEM_INFO_MAP", itemInfoMap);
        dataHelperMap.put("ADJ_RECORD_INFO_MAP", adjRecordFieldDataMap);
        dataHelperMap.put("REL_PERSON_INFO_MAP", relPersonFieldDataMap);
        dataHelperMap.put("EMP_POS_ORG_MAP", depEmpPosOrgRelMap);
        dataHelperMap.put("ADJFILE_ITEM_MAP", adjfileRecordMap);
        return dataHelperMap;
    }

    /**
     * 获取入参及规则中的定调薪项目
     */
    private Map<Long, DynamicObject> getItemInfoMapFromDb(List<Map<String, Object>> paramsList, String methodType) {
        // Same pattern as getAdjFileInfoMapFromDb, for hsbs_standarditem ids from rows and, for
        // rule input, from rules.
        Set<Long> itemIdSet = Sets.newHashSetWithExpectedSize(paramsList.size());
        for (int i = 0; i < paramsList.size(); i++) {
            Map<String, Object> paramMap = paramsList.get(i);
            if (paramMap != null) {
                Long standarditemId = getLongId(paramMap.get(STANDARDITEM));
                itemIdSet.add(standarditemId);
                if (METHOD_RULE.equals(methodType)) {
                    List<Map<String, Object>> ruleMapList = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
                    for (Map<String, Object> ruleMap : ruleMapList) {
                        itemIdSet.add(getLongId(ruleMap.get(RULE_STANDARDITEM)));
                    }
                }
            }
        }
        QFilter filter = new QFilter("id", "in", itemIdSet);
        filter.and("enable", "=", "1");
        filter.and("status", "=", "C");
        QFilter[] qFilters = new QFilter[]{filter};
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_standarditem");
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(qFilters);
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(
                obj -> obj.getLong("id"), obj -> obj, (k1, k2) -> k1));
    }

    /**
     * Only non-null, non-empty relperson_data maps are passed to the batch loader, so rows without
     * relative-person data add no ids.
     */
    private Map<String, Map<Long, DynamicObject>> getRelPersonFieldDataMap(List<Map<String, Object>> successAdjInfoList) {
        List<Map<String, Object>> allRelPersonDatas = new ArrayList<>(10);
        for (int i = 0; i < successAdjInfoList.size(); i++) {
            Map<String, Object> objectMap = successAdjInfoList.get(i);
            if (objectMap == null || objectMap.get(RELPERSON_DATA) == null) {
                continue;
            }
            Map<String, Object> relPersonData = (Map<String, Object>) objectMap.get(RELPERSON_DATA);
            if (relPersonData == null || relPersonData.isEmpty()) {
                continue;
            }
            allRelPersonDatas.add(relPersonData);
        }
        Map<String, Map<Long, DynamicObject>> relPersonFieldDataMap = batchGetFieldDatas(getFieldEntityAndIds("hcdm_decadjrelperson", allRelPersonDatas));
        return relPersonFieldDataMap;
    }

    /**
     * Every row's base data field ids for hcdm_salaryadjrecord are resolved in one batch, keyed by
     * field.
     */
    private Map<String, Map<Long, DynamicObject>> getAdjRecordFileDataMap(List<Map<String, Object>> successAdjInfoList) {
        return batchGetFieldDatas(getFieldEntityAndIds("hcdm_salaryadjrecord", successAdjInfoList));
    }

    /**
     * Gathers every row's depemp id, loads employment records for them in one call with the flag
     * true, and keys the records by depemp id. When two records share a depemp, the later one
     * overwrites the earlier.
     */
    private Map<Long, DynamicObject> getDepEmpPosOrgRelMap(List<Map<String, Object>> successAdjInfoList) {
        // 批量获取任职
        Set<Long> depEmpIdSet = new HashSet<>(16);
        for (int i = 0; i < successAdjInfoList.size(); i++) {
            Map<String, Object> paramMap = successAdjInfoList.get(i);
            if (paramMap != null) {
                Map<String, Object> relPersonDataMap = (Map<String, Object>) paramMap.get(RELPERSON_DATA);
                // A row without relperson_data adds a null id to the set, because getLongTypeVal
                // returns null for a null map.
                depEmpIdSet.add(getLongTypeVal(relPersonDataMap, "depemp"));
            }
        }
        Map<Long, DynamicObject> depEmpPosOrgRelMap = new HashMap<>(16);
        DynamicObject[] empPosOrgRelInfos = SalaryAdjFileServiceHelper.queryJobByPersonalEmpposorgrel(depEmpIdSet, true);
        for (int i = 0; i < empPosOrgRelInfos.length; i++) {
            DynamicObject empPosOrgRelInfo = empPosOrgRelInfos[i];
            if (empPosOrgRelInfo != null) {
                DynamicObject depEmp = empPosOrgRelInfo.getDynamicObject("depemp");
                if (depEmp != null) {
                    long depEmpId = depEmp.getLong("id");
                    depEmpPosOrgRelMap.put(depEmpId, empPosOrgRelInfo);
                }
            }
        }
        return depEmpPosOrgRelMap;
    }

    /**
     * 总方法，串联入参的各项校验
     */
    private List<Map<String, Object>> checkParamList(List<Map<String, Object>> paramsList, List<Map<String, Object>> allFailResultDataList, boolean isBatchApi, String methodType) throws ParseException {
        // 校验必填参数
        Map<String, List<Map<String, Object>>> checkResultMap = checkMustField(paramsList, isBatchApi, methodType);
        List<Map<String, Object>> passCheckDataList = checkResultMap.get(PASS_DATA);
        List<Map<String, Object>> checkMustFaildAdjInfoList = checkResultMap.get(FAIL_DATA);
        allFailResultDataList.addAll(checkMustFaildAdjInfoList);
        // 校验定调薪事件的UUID对应的定调薪事件状态
        Map<String, List<Map<String, Object>>> UUIDResMap = checkUUIDStatus(passCheckDataList);
        passCheckDataList = UUIDResMap.get(PASS_DATA);
        allFailResultDataList.addAll(UUIDResMap.get(FAIL_DATA));
        // 校验同一uuid下的businessID
        Map<String, List<Map<String, Object>>> bussinessIDResMap = checkUUIDAndBussinessID(passCheckDataList, isBatchApi);
        passCheckDataList = bussinessIDResMap.get(PASS_DATA);
        allFailResultDataList.addAll(bussinessIDResMap.get(FAIL_DATA));
        // 校验uniqueCode
        Map<String, List<Map<String, Object>>> uniqueCodeResMap = checkUniqueCodeRepeat(passCheckDataList);
        // Only rows that survived the earlier stages are counted.
        passCheckDataList = uniqueCodeResMap.get(PASS_DATA);
        allFailResultDataList.addAll(uniqueCodeResMap.get(FAIL_DATA));
        // 校验金额
        Map<String, List<Map<String, Object>>> checkAmountResultMap = checkAmount(passCheckDataList);
        passCheckDataList = checkAmountResultMap.get(PASS_DATA);
        allFailResultDataList.addAll(checkAmountResultMap.get(FAIL_DATA));

        // 若方法类型是切割规则，还需要继续校验的数据
        if (METHOD_RULE.equals(methodType)) {
            // 规则中的档案和项目只能在规则项目列表里存在一次
            Map<String, List<Map<String, Object>>> ruleItemResMap = checkFileAndItemRuleRepeat(passCheckDataList);
            // Rule input only: a rule file and item pair may appear once across the whole batch.
            passCheckDataList = ruleItemResMap.get(PASS_DATA);
            allFailResultDataList.addAll(ruleItemResMap.get(FAIL_DATA));
            // 调薪规则中的项目须与入参项目一致
            Map<String, List<Map<String, Object>>> checkRuleResultMap = checkRuleData(passCheckDataList);
            passCheckDataList = checkRuleResultMap.get(PASS_DATA);
            allFailResultDataList.addAll(checkRuleResultMap.get(FAIL_DATA));
        }

        // 若方法类型是原子切割，还需要继续校验
        if (METHOD_ATOMIC.equals(methodType)) {
            //相同的档案&定调薪项目的数据模式必须有且只有一条
            Map<String, List<Map<String, Object>>> dataModeReptResMap = checkFileAndItemDataModeRepeat(passCheckDataList);
            // Atomic input only: a datamode, file and item combination may appear once, then
            // non-cut rows must match an effective file version.
            passCheckDataList = dataModeReptResMap.get(PASS_DATA);
            allFailResultDataList.addAll(dataModeReptResMap.get(FAIL_DATA));
            //匹配生效的定调薪档案版本，匹配不到则校验不通过
            Map<String, List<Map<String, Object>>> fileVersionResMap = checkMatchAdjFileVersion(passCheckDataList);
            passCheckDataList = fileVersionResMap.get(PASS_DATA);
            allFailResultDataList.addAll(fileVersionResMap.get(FAIL_DATA));
        }
        //相同的定调薪档案&定调薪项目，必须要同时校验成功，否则都失败
        filterSameFileAndItem(passCheckDataList, allFailResultDataList);

        return passCheckDataList;
    }

    /**
     * Moves passing rows to the failure list when a failed row has the same file and item. For
     * example, if one row for file 10, item 20 failed, every passing row for "10###20" fails too.
     * Rows or failures whose ids do not resolve are ignored. With no failures it returns at once.
     */
    private void filterSameFileAndItem(List<Map<String, Object>> passCheckDataList, List<Map<String, Object>> failedList) {
        if (failedList.isEmpty()) {
            return;
        }
        Map<String, Map<String, Object>> fileItemFailedMap = Maps.newHashMapWithExpectedSize(failedList.size());
        // Failure maps are the error maps, which echo salaryadjfile and standarditem, so the key
        // can be rebuilt from them.
        for (Map<String, Object> failedMap : failedList) {
            Long salaryadjfileId = getLongTypeVal(failedMap, SALARYADJFILE);
            Long standarditemId = getLongTypeVal(failedMap, STANDARDITEM);
            if (null == salaryadjfileId || null == standarditemId) {
                continue;
            }
            String uniqueString = salaryadjfileId + KEY_SPLIT_FALG + standarditemId;
            Map<String, Object> fileItemMap = fileItemFailedMap.computeIfAbsent(uniqueString, (k1) -> new HashMap<>());
            fileItemMap.putAll(failedMap);
        }

        String errorMsg = ResManager.loadKDString("同一定调薪档案中相同的定调薪项目校验失败，需确保相同定调薪项目同时校验成功才能落存数据。",
                "DecAdjInfoServiceHelper_17", SWC_HCDM_BUSINESS);


        // The iterator removes matching rows from passCheckDataList itself, so the caller's list
        // shrinks.
        Iterator<Map<String, Object>> iterator = passCheckDataList.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> passMap = iterator.next();
            Long salaryadjfileId = getLongTypeVal(passMap, SALARYADJFILE);
            Long standarditemId = getLongTypeVal(passMap, STANDARDITEM);
            if (null == salaryadjfileId || null == standarditemId) {
                continue;
            }
            String uniqueString = salaryadjfileId + KEY_SPLIT_FALG + standarditemId;
            if (fileItemFailedMap.containsKey(uniqueString)) {
                Map<String, Object> checkResMap = genErrorDecAdjMap(passMap, errorMsg, AdjFileErrorMessageEnum.MUST_FIELD_ERROR);
                failedList.add(checkResMap);
                iterator.remove();
            }
        }
    }


    /**
     * Cut rows pass straight through. Every other row is matched in one batch call to an effective
     * file version for its file, bsed and bsled, with a missing bsled taken as the max end date. A
     * match with a version writes that version's id into the row as salaryadjfilevid; a match
     * without one fails the row with the service's localized reason.
     */
    private Map<String, List<Map<String, Object>>> checkMatchAdjFileVersion(List<Map<String, Object>> passCheckDataList) throws ParseException {
        Map<String, List<Map<String, Object>>> methodReturnMap = new HashMap<>(16);
        List<Map<String, Object>> faildAdjInfoList = new ArrayList<>(10);
        List<Map<String, Object>> passDataList = new ArrayList<>(10);
        List<AdjFileMatchParam> fileMatchParams = new ArrayList<>(10);
        // 先组装非版本切断数据的档案版本匹配参数
        for (Map<String, Object> dataMap : passCheckDataList) {
            String dataMode = (String) dataMap.get(DATAMODE);
            if (SWCStringUtils.equals(DATAMODE_CUT, dataMode)) {
                continue;
            }
            Long salaryadjfileId = getLongTypeVal(dataMap, SALARYADJFILE);
            Long standarditemId = getLongTypeVal(dataMap, STANDARDITEM);
            Date bsed = covert2DateOfNoTime(dataMap.get("bsed"));
            // covert2DateOfNoTime is called twice here for the non-null case; the max end date
            // stands in for an open-ended row.
            Date bsled = (covert2DateOfNoTime(dataMap.get("bsled")) == null) ? SWCDateTimeUtils.getMaxBsled() : covert2DateOfNoTime(dataMap.get("bsled"));
            AdjFileMatchParam fileMatchParam = new AdjFileMatchParam();
            fileMatchParam.setAdjFileBoId(salaryadjfileId);
            fileMatchParam.setBsed(bsed);
            fileMatchParam.setBsled(bsled);
            // The unionId joins file, item and both dates as yyyy-MM-dd, so the second loop
            // rebuilds the same key to find each row's result. Two rows with identical values
            // share one key.
            String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(salaryadjfileId), String.valueOf(standarditemId),
                    SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"), SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"));
            fileMatchParam.setUnionId(unionId);
            fileMatchParams.add(fileMatchParam);
        }
        Map<String, AdjfileMatchResult> matchResultMap = adjFileApplicationService.batchMatchEffectiveAdjfileVersion(fileMatchParams);

        for (Map<String, Object> dataMap : passCheckDataList) {
            String dataMode = (String) dataMap.get(DATAMODE);
            if (SWCStringUtils.equals(DATAMODE_CUT, dataMode)) {
                passDataList.add(dataMap);
                continue;
            }
            Long salaryadjfileId = getLongTypeVal(dataMap, SALARYADJFILE);
            Long standarditemId = getLongTypeVal(dataMap, STANDARDITEM);
            Date bsed = covert2DateOfNoTime(dataMap.get("bsed"));
            Date bsled = (covert2DateOfNoTime(dataMap.get("bsled")) == null) ? SWCDateTimeUtils.getMaxBsled() : covert2DateOfNoTime(dataMap.get("bsled"));
            String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(salaryadjfileId), String.valueOf(standarditemId),
                    SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"), SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"));
            AdjfileMatchResult adjfileMatchResult = matchResultMap.get(unionId);
            if (null != adjfileMatchResult) {
                DynamicObject adjfileVersion = adjfileMatchResult.getAdjfileVersion();
                if (null == adjfileVersion) {
                    // The failure reason comes from the result's not-found enum, localized.
                    Map<String, Object> errorRuleResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, adjfileMatchResult.getAdjfileNotFoundErrorEnum().getLocaleName().loadKDString(), dataMap);
                    faildAdjInfoList.add(errorRuleResultMap);
                } else {
                    // The row map itself is changed, so later steps see salaryadjfilevid.
                    dataMap.put("salaryadjfilevid", adjfileVersion.getLong("id"));
                    passDataList.add(dataMap);
                }
            }
        }

        methodReturnMap.put(FAIL_DATA, faildAdjInfoList);
        methodReturnMap.put(PASS_DATA, passDataList);

        return methodReturnMap;

    }

    /**
     * Counts rows per datamode, file and item key, then fails every row whose key occurs two or
     * more times, including the first occurrence. For example, two update rows for file 10, item
     * 20 both fail, while one update row and one cut row for that pair both pass, because their
     * keys differ.
     */
    private Map<String, List<Map<String, Object>>> checkFileAndItemDataModeRepeat(List<Map<String, Object>> passCheckDataList) {
        Map<String, List<Map<String, Object>>> methodReturnMap = new HashMap<>(16);
        List<Map<String, Object>> faildAdjInfoList = new ArrayList<>(10);
        List<Map<String, Object>> passDataList = new ArrayList<>(10);
        Map<String, Integer> fileItemDataModeCountMap = new HashMap<>(16);
        for (Map<String, Object> dataMap : passCheckDataList) {
            String dataMode = (String) dataMap.get(DATAMODE);
            Long salaryadjfileId = getLongTypeVal(dataMap, SALARYADJFILE);
            Long standarditemId = getLongTypeVal(dataMap, STANDARDITEM);
            // datamode is the first part of the key, so the same pair under different modes is not
            // a repeat.
            String uniqueString = dataMode + KEY_SPLIT_FALG + salaryadjfileId + KEY_SPLIT_FALG + standarditemId;
            Integer count = fileItemDataModeCountMap.get(uniqueString) == null ? 0 : fileItemDataModeCountMap.get(uniqueString);
            fileItemDataModeCountMap.put(uniqueString, count + 1);
        }
        String formatStr = ResManager.loadKDString("定调薪档案（%1$s）、定调薪项目（%2$s）存在重复的数据模式（%3$s），请确认。", "DecAdjInfoServiceHelper_16", SWC_HCDM_BUSINESS);
        for (Map<String, Object> dataMap : passCheckDataList) {
            String dataMode = (String) dataMap.get(DATAMODE);
            Long salaryadjfileId = getLongTypeVal(dataMap, SALARYADJFILE);
            Long standarditemId = getLongTypeVal(dataMap, STANDARDITEM);
            String uniqueString = dataMode + KEY_SPLIT_FALG + salaryadjfileId + KEY_SPLIT_FALG + standarditemId;
            Integer count = fileItemDataModeCountMap.get(uniqueString);
            if (count != null && count >= 2) {
                Map<String, Object> errorRuleResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, String.format(formatStr, String.valueOf(salaryadjfileId),
                        String.valueOf(standarditemId), dataMode), dataMap);
                faildAdjInfoList.add(errorRuleResultMap);
            } else {
                passDataList.add(dataMap);
            }

        }
        methodReturnMap.put(FAIL_DATA, faildAdjInfoList);
        methodReturnMap.put(PASS_DATA, passDataList);

        return methodReturnMap;
    }

    /**
     * Non-batch input is grouped by each row's uuid, and batch input is treated as one group. When
     * checkBussinessId returns true for a group, every row in it fails with its original map, not
     * an error map.
     */
    private Map<String, List<Map<String, Object>>> checkUUIDAndBussinessID(List<Map<String, Object>> paramsList, boolean isBatchApi) {
        Map<String, List<Map<String, Object>>> methodReturnMap = new HashMap<>(16);
        List<Map<String, Object>> faildAdjInfoList = new ArrayList<>(10);
        List<Map<String, Object>> passDataList = new ArrayList<>(10);

        // Non-batch input always carries uuid after checkMustField, so groupingBy gets no null
        // key.
        if (!isBatchApi) {
            // 分类存储
            Map<String, List<Map<String, Object>>> groupByUUIDMap = paramsList.stream().collect(
                    Collectors.groupingBy(map -> (String) map.get("uuid")));
            for (Map.Entry<String, List<Map<String, Object>>> entry : groupByUUIDMap.entrySet()) {
                List<Map<String, Object>> uuidSameList = entry.getValue();
                if (checkBussinessId(uuidSameList)) {
                    faildAdjInfoList.addAll(uuidSameList);
                } else {
                    passDataList.addAll(uuidSameList);
                }
            }
        } else {
            // The whole batch passes or fails as one group.
            if (checkBussinessId(paramsList)) {
                faildAdjInfoList.addAll(paramsList);
            } else {
                passDataList.addAll(paramsList);
            }
        }

        methodReturnMap.put(FAIL_DATA, faildAdjInfoList);
        methodReturnMap.put(PASS_DATA, passDataList);

        return methodReturnMap;
    }

    /**
     * 校验uuid对应的事件未被推送
     */
    private Map<String, List<Map<String, Object>>> checkUUIDStatus(List<Map<String, Object>> passCheckDataList) {
        // Reads the event status for all distinct uuids in one call, then fails every row whose
        // uuid has status "1" with the message that the event was already pushed. Rows with any
        // other or no status pass.
        Map<String, List<Map<String, Object>>> methodReturnMap = new HashMap<>(16);
        List<Map<String, Object>> faildAdjInfoList = new ArrayList<>(10);
        List<Map<String, Object>> passDataList = new ArrayList<>(10);
        Set<String> uuidSet = Sets.newHashSetWithExpectedSize(passCheckDataList.size());
        // 去重提取对应的uuid，然后获取对应事件状态
        for (Map<String, Object> dataMap : passCheckDataList) {
            String uuid = (String) dataMap.get("uuid");
            uuidSet.add(uuid);
        }
        Map<String, String> uuidEventDyMap = getSalaryAdjEventStatus(uuidSet);
        String errorMsg = ResManager.loadKDString("当前uuid：{0}事件已被推送。", "AdjFileInfoServiceHelper_26", SWC_HCDM_BUSINESS);
        for (Map<String, Object> dataMap : passCheckDataList) {
            String uuid = (String) dataMap.get("uuid");
            String eventStatus = uuidEventDyMap.get(uuid);
            if ("1".equals(eventStatus)) {
                Map<String, Object> map = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, MessageFormat.format(errorMsg, uuid), dataMap);
                faildAdjInfoList.add(map);
            } else {
                passDataList.add(dataMap);
            }
        }

        methodReturnMap.put(FAIL_DATA, faildAdjInfoList);
        methodReturnMap.put(PASS_DATA, passDataList);

        return methodReturnMap;
    }

    /**
     * For ADJ rules, the rule's item must equal the row's item. Each mismatching rule becomes an
     * error entry, and a row with any such rule fails with all of them under rule_data. Rules or
     * rows whose item id does not resolve are skipped, so they cannot fail here.
     */
    private Map<String, List<Map<String, Object>>> checkRuleData(List<Map<String, Object>> paramList) {
        Map<String, List<Map<String, Object>>> returnMap = new HashMap<>(16);

        List<Map<String, Object>> errorInfoList = new ArrayList<>(10);
        List<Map<String, Object>> passDataList = new ArrayList<>(10);

        String itemDifferentMsg = ResManager.loadKDString("切割规则为调薪，入参项目与调薪项目需要保证一致。", "DecAdjInfoServiceHelper_5", SWC_HCDM_BUSINESS);

        // 首先要找到对应的入参对象的规则项目
        for (int i = 0; i < paramList.size(); i++) {
            Map<String, Object> paramMap = paramList.get(i);
            Long standarditemId = getLongTypeVal(paramMap, STANDARDITEM);
            List<Map<String, Object>> ruleData = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
            List<Map<String, Object>> ruleErrorList = Lists.newArrayListWithExpectedSize(ruleData.size());
            for (Map<String, Object> ruleMap : ruleData) {
                Long ruleStandarditemId = getLongTypeVal(ruleMap, RULE_STANDARDITEM);
                String ruletype = (String) ruleMap.get(RULETYPE);
                // A null id on either side skips the comparison for this rule.
                if (null == standarditemId || null == ruleStandarditemId) {
                    continue;
                }
                if (SWCStringUtils.equals(ruletype, RULETYPE_ADJ) && !standarditemId.equals(ruleStandarditemId)) {
                    String formatMsg = ResManager.loadKDString("切割规则为调薪，入参项目ID:{0}与规则中的项目ID：{1}不一致，请检查。", "DecAdjInfoServiceHelper_6", SWC_HCDM_BUSINESS);
                    Map<String, Object> errorRuleResultMap = genErrorRuleResultMap(AdjFileErrorMessageEnum.DATA_WRONG, MessageFormat.format(formatMsg, String.valueOf(standarditemId), String.valueOf(ruleStandarditemId)), ruleMap);
                    ruleErrorList.add(errorRuleResultMap);
                }
            }
            if (!ruleErrorList.isEmpty()) {
                Map<String, Object> errorRuleResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, itemDifferentMsg, paramMap);
                errorRuleResultMap.put(RULE_DATA, ruleErrorList);
                errorInfoList.add(errorRuleResultMap);
            } else {
                passDataList.add(paramMap);
            }
        }

        returnMap.put(PASS_DATA, passDataList);
        returnMap.put(FAIL_DATA, errorInfoList);
        return returnMap;
    }

    /**
     * 校验金额，保留10位精度
     */
    private Map<String, List<Map<String, Object>>> checkAmount(List<Map<String, Object>> paramList) {
        // Rejects amounts with more than 13 integer digits or more than 10 decimals after trailing
        // zeros are stripped. Rows with no amount, or one that does not convert, pass unchanged.
        // Passing rows are rebuilt by index through addPassData, which also drops null entries.
        Map<String, List<Map<String, Object>>> returnMap = new HashMap<>(16);

        List<Map<String, Object>> errorInfoList = new ArrayList<>(10);
        List<Map<String, Object>> passDataList = new ArrayList<>(10);
        Set<Integer> errorFileIndexSet = new HashSet<>(16);
        if (paramList != null) {
            for (int i = 0; i < paramList.size(); i++) {
                Map<String, Object> paramMap = paramList.get(i);
                if (paramMap == null) {
                    continue;
                }
                Object amountParam = paramMap.get("amount");
                BigDecimal amount = covert2BigDecimal(amountParam);
                if (amountParam == null || amount == null) {
                    continue;
                }
                // Rebuilt from its string form, so stripping trailing zeros never changes the
                // converted value itself.
                BigDecimal checkAmount = new BigDecimal(amount.toString());
                // 去掉末尾的0后再计算位数
                checkAmount = checkAmount.stripTrailingZeros();
                int scale = checkAmount.scale();
                int precision = checkAmount.precision();
                // 整数位最多13位，小数位最多10位
                boolean isoutScale = (precision - scale) > 13;
                // 12345.6700 strips to 12345.67: precision 7, scale 2, 5 integer digits, so it
                // passes. A 15-digit whole number strips to 1E+14: precision 1, scale -14, 15
                // integer digits, so it fails.
                if (isoutScale || scale > 10) {
                    String amountString = checkAmount.toPlainString();
                    String msg = ResManager.loadKDString("金额：{0}超出范围，请重新调整。", "AdjFileInfoServiceHelper_22", SWC_HCDM_BUSINESS,
                            amountString);
                    Map<String, Object> errMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, msg, paramMap);
                    errorInfoList.add(errMap);
                    errorFileIndexSet.add(i);
                    continue;
                }
            }
        }
        addPassData(paramList, passDataList, errorFileIndexSet);

        returnMap.put(PASS_DATA, passDataList);
        returnMap.put(FAIL_DATA, errorInfoList);

        return returnMap;
    }

    /**
     * Copies entries whose index is not in the error set, keeping input order and leaving out null
     * entries. A null paramList leaves passDataList unchanged.
     */
    private static void addPassData(List<Map<String, Object>> paramList, List<Map<String, Object>> passDataList, Set<Integer> errorFileIndexSet) {
        if (paramList != null) {
            for (int i = 0; i < paramList.size(); i++) {
                Map<String, Object> paramMap = paramList.get(i);
                if (paramMap != null && !errorFileIndexSet.contains(i)) {
                    passDataList.add(paramMap);
                }
            }
        }
    }

    /**
     * Counts each rule file and item pair across every rule of every row in the batch, not per
     * row. A row fails when any of its rules uses a pair counted two or more times, so two rows
     * whose rules both name file 10, item 20 fail together. Failing rules are nested under
     * rule_data.
     */
    private Map<String, List<Map<String, Object>>> checkFileAndItemRuleRepeat(List<Map<String, Object>> passCheckDataList) {
        Map<String, List<Map<String, Object>>> methodReturnMap = new HashMap<>(16);
        List<Map<String, Object>> faildAdjInfoList = new ArrayList<>(10);
        List<Map<String, Object>> passDataList = new ArrayList<>(10);

        // 规则中的定调薪档案&定调薪项目出现的次数整理
        Map<String, Integer> fileAndItemCoutMap = new HashMap<>(16);
        // rule_data is required by the rule must-field lists, so every row reaching here has a
        // rule list.
        for (Map<String, Object> dataMap : passCheckDataList) {
            List<Map<String, Object>> ruleData = (List<Map<String, Object>>) dataMap.get(RULE_DATA);
            for (Map<String, Object> ruleMap : ruleData) {
                Long cutSalaryadjfileId = getLongTypeVal(ruleMap, RULE_SALARYADJFILE);
                Long cutStandarditemId = getLongTypeVal(ruleMap, RULE_STANDARDITEM);
                String fileAndItemKey = cutSalaryadjfileId + KEY_SPLIT_FALG + cutStandarditemId;

                Integer count = fileAndItemCoutMap.get(fileAndItemKey) == null ? 0 : fileAndItemCoutMap.get(fileAndItemKey);
                fileAndItemCoutMap.put(fileAndItemKey, count + 1);
            }
        }

        String formatStr = ResManager.loadKDString("规则中的定调薪档案:{0}和规则中的定调薪项目{1}存在重复，请检查。", "DecAdjInfoServiceHelper_7", SWC_HCDM_BUSINESS);
        for (int i = 0; i < passCheckDataList.size(); i++) {
            Map<String, Object> dataMap = passCheckDataList.get(i);
            List<Map<String, Object>> ruleData = (List<Map<String, Object>>) dataMap.get(RULE_DATA);
            List<Map<String, Object>> ruleErrorList = Lists.newArrayListWithCapacity(ruleData.size());
            for (Map<String, Object> ruleMap : ruleData) {
                Long cutSalaryadjfileId = getLongTypeVal(ruleMap, RULE_SALARYADJFILE);
                Long cutStandarditemId = getLongTypeVal(ruleMap, RULE_STANDARDITEM);
                String fileAndItemKey = cutSalaryadjfileId + KEY_SPLIT_FALG + cutStandarditemId;
                Integer integer = fileAndItemCoutMap.get(fileAndItemKey);
                // Every rule that shares the repeated pair is reported, not just the second one.
                if (integer != null && integer >= 2) {
                    Map<String, Object> map = genErrorRuleResultMap(AdjFileErrorMessageEnum.DATA_WRONG, MessageFormat.format(formatStr, String.valueOf(cutSalaryadjfileId), String.valueOf(cutStandarditemId)), ruleMap);
                    ruleErrorList.add(map);
                }
            }
            if (!ruleErrorList.isEmpty()) {
                Map<String, Object> errorResultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG,
                        ResManager.loadKDString("规则中的档案和项目只允许被指定一次规则，请检查。", "DecAdjInfoServiceHelper_8", SWC_HCDM_BUSINESS), dataMap);
                errorResultMap.put(RULE_DATA, ruleErrorList);
                faildAdjInfoList.add(errorResultMap);
            } else {
                passDataList.add(dataMap);
            }
        }

        methodReturnMap.put(FAIL_DATA, faildAdjInfoList);
        methodReturnMap.put(PASS_DATA, passDataList);

        return methodReturnMap;
    }

    /**
     * Checks must fields per row according to method type and whether this is a batch call. Atomic
     * rows use the cut list first and add the update list for update rows. Rows with valid must
     * fields then get further checks: relative-person fields for rule input and update rows, and
     * for rule input a rule for the row's own pair, complete rule fields and valid rule types.
     * Atomic rows get a datamode check. Each row records at most one failure before addPassData
     * rebuilds the pass list.
     */
    private Map<String, List<Map<String, Object>>> checkMustField(List<Map<String, Object>> paramsList, boolean isBatchApi, String methodType) {
        Map<String, List<Map<String, Object>>> methodReturnMap = new HashMap<>(16);
        List<Map<String, Object>> faildAdjInfoList = new ArrayList<>(10);
        List<Map<String, Object>> passDataList = new ArrayList<>(10);
        Set<Integer> errorFileIndexSet = new HashSet<>(16);

        for (int i = 0; i < paramsList.size(); i++) {
            Map<String, Object> paramMap = paramsList.get(i);
            if (paramMap == null || paramMap.isEmpty()) {
                continue;
            }

            String errorMsg = null;
            // 根据模式和是否是批量接口进行必要参数校验
            if (METHOD_RULE.equals(methodType)) {
                // Batch lists leave out uuid, since the batch entry points take it as an argument.
                if (isBatchApi) {
                    errorMsg = checkMustField(paramMap, BATCH_DECADJ_MUST_FIELDS, DECADJ_MUST_LONG_ID_FIELDS);
                } else {
                    errorMsg = checkMustField(paramMap, DECADJ_MUST_FIELDS, DECADJ_MUST_LONG_ID_FIELDS);
                }
            } else {
                if (isBatchApi) {
                    // 最基础的必填项校验
                    errorMsg = checkMustField(paramMap, BATCH_MUST_FIELDS_MODE_CUT, new String[]{STANDARDITEM, SALARYADJFILE});
                    // 更新数据模式的特殊必要参数
                    if (errorMsg == null && SWCStringUtils.equals(DATAMODE_UPDATE, (String) paramMap.get(DATAMODE))) {
                        // Runs only after the base cut fields passed, so a row missing a base
                        // field reports only those fields.
                        errorMsg = checkMustField(paramMap, BATCH_MUST_FIELDS_MODE_UPDATE, DECADJ_MUST_LONG_ID_FIELDS);
                    }
                } else {
                    // Rows whose datamode is neither value pass this step and are rejected later
                    // by checkDataModeLegal.
                    errorMsg = checkMustField(paramMap, MUST_FIELDS_MODE_CUT, new String[]{STANDARDITEM, SALARYADJFILE});
                    if (errorMsg == null && SWCStringUtils.equals(DATAMODE_UPDATE, (String) paramMap.get(DATAMODE))) {
                        errorMsg = checkMustField(paramMap, MUST_FIELDS_MODE_UPDATE, DECADJ_MUST_LONG_ID_FIELDS);
                    }
                }
            }

            // 校验未通过的
            if (SWCStringUtils.isNotEmpty(errorMsg)) {
                Map<String, Object> checkResMap = genErrorDecAdjMap(paramMap, errorMsg, AdjFileErrorMessageEnum.MUST_FIELD_ERROR);
                faildAdjInfoList.add(checkResMap);
                errorFileIndexSet.add(i);
            }

            // 校验相对人的是否填写完整
            else {
                // The must-field lists used above already require relperson_data to be non-null in
                // these cases, so checkMustField gets a map here.
                if (METHOD_RULE.equals(methodType) || SWCStringUtils.equals(DATAMODE_UPDATE, (String) paramMap.get(DATAMODE))) {
                    Map<String, Object> relPersonParamMap = (Map<String, Object>) paramMap.get("relperson_data");
                    String relPersonMustError = checkMustField(relPersonParamMap, RELPERSONDATA_MUST_FIELDS, RELPERSONDATA_MUST_LONG_ID_FIELDS);
                    if (SWCStringUtils.isNotEmpty(relPersonMustError)) {
                        Map<String, Object> checkResMap = genErrorDecAdjMap(paramMap, relPersonMustError, AdjFileErrorMessageEnum.MUST_FIELD_ERROR);
                        faildAdjInfoList.add(checkResMap);
                        errorFileIndexSet.add(i);
                        continue;
                    }
                }

                // 校验规则是否填写了当前档案和项目对应的规则
                if (METHOD_RULE.equals(methodType)) {
                    List<Map<String, Object>> ruleDataList = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
                    Long salaryadjfileId = getLongId(paramMap.get(SALARYADJFILE));
                    Long standardItemId = getLongId(paramMap.get(STANDARDITEM));

                    // A rule-style row must list its own file and item among its rules, since
                    // batchSaveDecAdj decides from that rule how the new record is stored.
                    boolean isContains = isRuleListContainsParamFileAndItem(salaryadjfileId, standardItemId, ruleDataList);
                    if (!isContains) {
                        String formatStr = ResManager.loadKDString("入参定调薪档案：{0}和入参定调薪项目：{1}必须指定规则，请调整。",
                                "DecAdjInfoServiceHelper_9", SWC_HCDM_BUSINESS);
                        String errorMessage = MessageFormat.format(formatStr, String.valueOf(salaryadjfileId), String.valueOf(standardItemId));
                        Map<String, Object> resMap = genErrorDecAdjMap(paramMap, errorMessage, AdjFileErrorMessageEnum.MUST_FIELD_ERROR);
                        resMap.put(RULE_DATA, ruleDataList);
                        faildAdjInfoList.add(resMap);
                        errorFileIndexSet.add(i);
                        continue;
                    }

                    // Must-field and rule-type checks run per rule only after the row's own rule
                    // is found, and each reports all its failing rules at once.
                    Map<String, Object> ruleMustInuptErrorMap = checkRuleDataMustInput(paramMap);
                    if (!ruleMustInuptErrorMap.isEmpty()) {
                        faildAdjInfoList.add(ruleMustInuptErrorMap);
                        errorFileIndexSet.add(i);
                        continue;
                    }
                    Map<String, Object> ruleTypeLegalErrorMap = checRuleTypeLegal(paramMap);
                    if (!ruleTypeLegalErrorMap.isEmpty()) {
                        faildAdjInfoList.add(ruleTypeLegalErrorMap);
                        errorFileIndexSet.add(i);
                        continue;
                    }
                }
                if (METHOD_ATOMIC.equals(methodType)) {
                    // Rejects any datamode other than "1" or "2", including a missing one.
                    Map<String, Object> dataModeLegalErrorMap = checkDataModeLegal(paramMap);
                    if (!dataModeLegalErrorMap.isEmpty()) {
                        faildAdjInfoList.add(dataModeLegalErrorMap);
                        errorFileIndexSet.add(i);
                    }
                }
            }
        }
        // Rows that failed any step are left out by index; the rest keep input order.
        addPassData(paramsList, passDataList, errorFileIndexSet);

        methodReturnMap.put(FAIL_DATA, faildAdjInfoList);
        methodReturnMap.put(PASS_DATA, passDataList);

        return methodReturnMap;
    }

    /**
     * Returns an empty map when datamode is in RULETYPESET. Otherwise it returns an error map that
     * copies every key of the row, because genErrorRuleResultMap is used here.
     */
    private Map<String, Object> checkDataModeLegal(Map<String, Object> paramMap) {
        String dataMode = (String) paramMap.get(DATAMODE);
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(paramMap.size());
        String dataModeErrorMsg = ResManager.loadKDString("数据模式datamode：{0}不在[1,2]可选范围内，请调整。", "DecAdjInfoServiceHelper_14", SWC_HCDM_BUSINESS);
        if (!RULETYPESET.contains(dataMode)) {
            String errorMessage = MessageFormat.format(dataModeErrorMsg, dataMode);
            resultMap = genErrorRuleResultMap(AdjFileErrorMessageEnum.DATA_WRONG, errorMessage, paramMap);
        }
        return resultMap;
    }

    /**
     * Collects an error entry for each rule whose ruletype is not "1" or "2", and wraps them in
     * one row error with the list under rule_data. Returns an empty map when all rules are valid.
     */
    private Map<String, Object> checRuleTypeLegal(Map<String, Object> paramMap) {
        List<Map<String, Object>> ruleDataList = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(ruleDataList.size());
        List<Map<String, Object>> errorRuleList = Lists.newArrayListWithExpectedSize(ruleDataList.size());
        String ruleTypeErrorMsg = ResManager.loadKDString("版本切割规则类型ruletype：{0}不在[1,2]可选范围内，请调整。", "DecAdjInfoServiceHelper_11", SWC_HCDM_BUSINESS);
        for (int j = 0; j < ruleDataList.size(); j++) {
            Map<String, Object> ruleMap = ruleDataList.get(j);
            String ruleType = (String) ruleMap.get(RULETYPE);
            if (!RULETYPESET.contains(ruleType)) {
                String errorMessage = MessageFormat.format(ruleTypeErrorMsg, ruleType);
                Map<String, Object> ruleResultMap = genErrorRuleResultMap(AdjFileErrorMessageEnum.DATA_WRONG, errorMessage, ruleMap);
                errorRuleList.add(ruleResultMap);
            }
        }
        if (!errorRuleList.isEmpty()) {
            String errorMsg = ResManager.loadKDString("版本切割规则类型ruletype填写有误，请调整。", "DecAdjInfoServiceHelper_12", SWC_HCDM_BUSINESS);
            resultMap = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, errorMsg, paramMap);
            resultMap.put(RULE_DATA, errorRuleList);
        }
        return resultMap;
    }

    /**
     * 切割规则的字段是否填写完整（规则对象）
     */
    private Map<String, Object> checkRuleDataMustInput(Map<String, Object> paramMap) {
        // Runs the rule must-field check on each rule map and collects one error entry per
        // incomplete rule. Any entry fails the whole row, with the entries under rule_data.
        List<Map<String, Object>> ruleDataList = (List<Map<String, Object>>) paramMap.get(RULE_DATA);
        Map<String, Object> resultMap = Maps.newHashMapWithExpectedSize(ruleDataList.size());
        List<Map<String, Object>> errorRuleList = Lists.newArrayListWithExpectedSize(ruleDataList.size());
        for (int j = 0; j < ruleDataList.size(); j++) {
            Map<String, Object> ruleMap = ruleDataList.get(j);
            String errorMessage = checkMustField(ruleMap, RULE_MUST_FIELDS, RULE_MUST_LONG_ID_FIELDS);
            if (SWCStringUtils.isNotEmpty(errorMessage)) {
                Map<String, Object> ruleResultMap = genErrorRuleResultMap(AdjFileErrorMessageEnum.MUST_FIELD_ERROR, errorMessage, ruleMap);
                errorRuleList.add(ruleResultMap);
            }
        }
        if (!errorRuleList.isEmpty()) {
            String errorMsg = ResManager.loadKDString("入参规则制定集合中存在必填项字段未填写，请调整。", "DecAdjInfoServiceHelper_13", SWC_HCDM_BUSINESS);
            resultMap = genErrorResultMap(AdjFileErrorMessageEnum.MUST_FIELD_ERROR, errorMsg, paramMap);
            resultMap.put(RULE_DATA, errorRuleList);
        }
        return resultMap;
    }

    /**
     * Returns true as soon as one rule names exactly the given file and item ids. A null or empty
     * rule list returns false.
     */
    private boolean isRuleListContainsParamFileAndItem(Long salaryadjfileId, Long standardItemId, List<Map<String, Object>> ruleDataList) {
        if (null == ruleDataList || ruleDataList.isEmpty()) {
            return false;
        }
        for (int j = 0; j < ruleDataList.size(); j++) {
            Map<String, Object> ruleMap = ruleDataList.get(j);
            Long ruleFileId = getLongId(ruleMap.get(RULE_SALARYADJFILE));
            Long ruleItemId = getLongId(ruleMap.get(RULE_STANDARDITEM));
            if (salaryadjfileId.equals(ruleFileId) && standardItemId.equals(ruleItemId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty map for a null or empty row instead of building an error map.
     */
    private Map<String, Object> genErrorDecAdjMap(Map<String, Object> paramMap, String errorMsg, AdjFileErrorMessageEnum errorMessageEnum) {
        if (paramMap == null || paramMap.isEmpty()) {
            return new HashMap<>(16);
        }
        Map<String, Object> adjResMap = genErrorResultMap(errorMessageEnum, errorMsg, paramMap);
        return adjResMap;
    }

    /**
     * Echoes only the identifying keys of a row into error results. relperson_data is always
     * copied, even as null; uuid, rule_data and datamode only when present.
     */
    private Map<String, Object> copyRecordParamMap(Map<String, Object> paramMap) {
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put(SALARYADJFILE, paramMap.get(SALARYADJFILE));
        resultMap.put(STANDARDITEM, paramMap.get(STANDARDITEM));
        resultMap.put("bsed", paramMap.get("bsed"));
        if (null != paramMap.get("uuid")) {
            resultMap.put("uuid", paramMap.get("uuid"));
        }
        resultMap.put("uniquecode", paramMap.get("uniquecode"));
        resultMap.put(RELPERSON_DATA, paramMap.get(RELPERSON_DATA));

        if (null != paramMap.get(RULE_DATA)) {
            resultMap.put(RULE_DATA, paramMap.get(RULE_DATA));
        }
        if (null != paramMap.get(DATAMODE)) {
            resultMap.put(DATAMODE, paramMap.get(DATAMODE));
        }
        return resultMap;
    }

    /**
     * Builds a row-level failure with the enum's code and the message, plus the identifying keys
     * from copyRecordParamMap. Callers may then overwrite rule_data or relperson_data with nested
     * error entries.
     */
    private Map<String, Object> genErrorResultMap(AdjFileErrorMessageEnum errorMessageEnum, String errorMsg, Map<String, Object> paramMap) {
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put(KEY_SUCCESS, false);
        resultMap.put("code", errorMessageEnum.getCode());
        resultMap.put("errormsg", errorMsg);
        Map<String, Object> copyParamMap = copyRecordParamMap(paramMap);
        resultMap.putAll(copyParamMap);
        return resultMap;
    }

    /**
     * Unlike genErrorResultMap, copies every key of the given map. It is used for rule maps and
     * relative-person maps, and by checkDataModeLegal for whole rows.
     */
    private Map<String, Object> genErrorRuleResultMap(AdjFileErrorMessageEnum errorMessageEnum, String errorMsg, Map<String, Object> paramMap) {
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put(KEY_SUCCESS, false);
        resultMap.put("code", errorMessageEnum.getCode());
        resultMap.put("errormsg", errorMsg);
        resultMap.putAll(paramMap);
        return resultMap;
    }

    /**
     * 校验必填字段
     */
    private String checkMustField(Map<String, Object> dataMap, String[] mustCheckFields, String[] longIdMustFiles) {
        // Returns null when every field passes. Otherwise it returns one localized message listing
        // the failing keys in array order, joined by '、'. A map with standarditem 0 and no amount,
        // checked against an update list, reports "standarditem、amount". A key counts as failing
        // when it is absent, null, or a long-id field that resolves to null or 0.
        StringBuilder mustMessageBuild = new StringBuilder();
        for (int i = 0; i < mustCheckFields.length; i++) {
            String fieldKey = mustCheckFields[i];
            Object value = dataMap.get(fieldKey);
            // An absent key and a present null value are reported the same way.
            if (!dataMap.containsKey(fieldKey)) {
                if (!SWCStringUtils.isEmpty(mustMessageBuild.toString())) {
                    mustMessageBuild.append('、');
                }
                mustMessageBuild.append(fieldKey);
                continue;
            }

            if (value == null) {
                if (!SWCStringUtils.isEmpty(mustMessageBuild.toString())) {
                    mustMessageBuild.append('、');
                }
                mustMessageBuild.append(fieldKey);
                continue;
            }

            // Only fields named in longIdMustFiles get the non-zero check; other present non-null
            // values pass.
            if (!passLongValMustHasVal(dataMap, longIdMustFiles, fieldKey)) {
                if (!SWCStringUtils.isEmpty(mustMessageBuild.toString())) {
                    mustMessageBuild.append('、');
                }
                mustMessageBuild.append(fieldKey);
            }
        }
        if (!SWCStringUtils.isEmpty(mustMessageBuild.toString())) {
            return ResManager.loadKDString("必填项{0}不可为空，请调整。", "AdjFileInfoServiceHelper_0", SWC_HCDM_BUSINESS,
                    mustMessageBuild.toString());
        }
        return null;
    }

    /**
     * Returns false only when fieldKey is one of the long-id fields and its value resolves to null
     * or 0. A null longIdMustFiles or a field not in it passes.
     */
    private boolean passLongValMustHasVal(Map<String, Object> dataMap, String[] longIdMustFiles, String fieldKey) {
        boolean idLongValPass = true;
        if (longIdMustFiles != null) {
            for (int j = 0; j < longIdMustFiles.length; j++) {
                String longIdMustFile = longIdMustFiles[j];
                if (!fieldKey.equals(longIdMustFile)) {
                    continue;
                }
                Long longVal = getLongTypeVal(dataMap, fieldKey);
                if (longVal == null || longVal.longValue() == 0) {
                    idLongValPass = false;
                }
            }
        }
        return idLongValPass;
    }

    /**
     * Accepts Integer, Long and String values. A String goes through Long.parseLong, so
     * non-numeric text throws NumberFormatException. Any other type, a missing key or a null map
     * gives null.
     */
    private Long getLongTypeVal(Map<String, Object> dataMap, String key) {
        Long returnVal = null;
        if (dataMap != null) {
            Object keyVal = dataMap.get(key);
            if (keyVal instanceof Integer) {
                returnVal = ((Integer) keyVal).longValue();
            } else if (keyVal instanceof Long) {
                returnVal = (Long) keyVal;
            } else if (keyVal instanceof String) {
                returnVal = Long.parseLong((String) keyVal);
            }
        }
        return returnVal;
    }

    /**
     * Counts uniquecode values among the rows given, then fails every row whose code appears two
     * or more times, including the first occurrence. Rows with unique codes pass in input order.
     */
    private Map<String, List<Map<String, Object>>> checkUniqueCodeRepeat(List<Map<String, Object>> passCheckDataList) {
        Map<String, List<Map<String, Object>>> methodReturnMap = new HashMap<>(16);
        List<Map<String, Object>> faildAdjInfoList = new ArrayList<>(10);
        List<Map<String, Object>> passDataList = new ArrayList<>(10);
        Map<String, Integer> unicodeCoutMap = new HashMap<>(16);
        for (Map<String, Object> dataMap : passCheckDataList) {
            String uniCode = (String) dataMap.get("uniquecode");
            Integer count = unicodeCoutMap.get(uniCode) == null ? 0 : unicodeCoutMap.get(uniCode);
            unicodeCoutMap.put(uniCode, count + 1);
        }

        for (int i = 0; i < passCheckDataList.size(); i++) {
            Map<String, Object> dataMap = passCheckDataList.get(i);
            String uniCode = (String) dataMap.get("uniquecode");
            Integer integer = unicodeCoutMap.get(uniCode);
            // Both copies of a repeated code fail, so neither is saved.
            if (integer != null && integer >= 2) {
                // uniquecode不允许重复
                String message = ResManager.loadKDString("uniquecode:{0}重复，请检查。", "AdjFileInfoServiceHelper_3", SWC_HCDM_BUSINESS, uniCode);
                Map<String, Object> map = genErrorResultMap(AdjFileErrorMessageEnum.DATA_WRONG, message, dataMap);
                faildAdjInfoList.add(map);
            } else {
                passDataList.add(dataMap);
            }
        }
        methodReturnMap.put(FAIL_DATA, faildAdjInfoList);
        methodReturnMap.put(PASS_DATA, passDataList);
        return methodReturnMap;
    }

    /**
     * Success maps use code 200 and an empty error message. They echo the row's identifying keys,
     * with relperson_data, uuid, rule_data and datamode included only when present.
     */
    protected Map<String, Object> genSuccessResultMap(Map<String, Object> paramMap) {
        Map<String, Object> resultMap = new HashMap<>(16);
        resultMap.put(KEY_SUCCESS, true);
        resultMap.put("code", 200L);
        resultMap.put("errormsg", "");
        resultMap.put(SALARYADJFILE, paramMap.get(SALARYADJFILE));
        resultMap.put(STANDARDITEM, paramMap.get(STANDARDITEM));
        resultMap.put("bsed", paramMap.get("bsed"));
        if (null != paramMap.get("uuid")) {
            resultMap.put("uuid", paramMap.get("uuid"));
        }
        resultMap.put("uniquecode", paramMap.get("uniquecode"));
        if (null != paramMap.get(RELPERSON_DATA)) {
            resultMap.put(RELPERSON_DATA, paramMap.get(RELPERSON_DATA));
        }
        if (null != paramMap.get(RULE_DATA)) {
            resultMap.put(RULE_DATA, paramMap.get(RULE_DATA));
        }
        if (null != paramMap.get(DATAMODE)) {
            resultMap.put(DATAMODE, paramMap.get(DATAMODE));
        }
        return resultMap;
    }

    /**
     * Acts only when the operation reports no successful primary keys. In that case every row in
     * dataMaps becomes a DECADJ_SAVE_ERROR entry with the operation message, and each of its rules
     * is marked failed the same way. When at least one key succeeded, nothing is added.
     */
    protected void handleErrorMessageResult(Map<Long, Map<String, Object>> dataMaps, OperationResult operationResult, List<Map<String, Object>> resultList) {
        List<Object> successPkIds = operationResult.getSuccessPkIds();
        // A null and an empty success list are handled the same way.
        if (successPkIds == null || successPkIds.isEmpty()) {
            String errorMessage = operationResult.getMessage();
            Iterator<Map.Entry<Long, Map<String, Object>>> iterator = dataMaps.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Map<String, Object>> map = iterator.next();
                if (map == null) {
                    continue;
                }
                Map<String, Object> dataMap = map.getValue();
                Map<String, Object> errorMap = genErrorResultMap(AdjFileErrorMessageEnum.DECADJ_SAVE_ERROR, errorMessage, dataMap);
                List<Map<String, Object>> ruleDataList = (List<Map<String, Object>>) dataMap.get(RULE_DATA);
                List<Map<String, Object>> errorRuleList = new ArrayList<>(10);
                if (null != ruleDataList && !ruleDataList.isEmpty()) {
                    for (Map<String, Object> ruleMap : ruleDataList) {
                        Map<String, Object> errorRuleResultMap = genErrorRuleResultMap(AdjFileErrorMessageEnum.DECADJ_SAVE_ERROR, errorMessage, ruleMap);
                        errorRuleList.add(errorRuleResultMap);
                    }
                    errorMap.put(RULE_DATA, errorRuleList);
                }
                resultList.add(errorMap);
            }
        }
    }

    /**
     * 生成定调薪变更记录表的唯一主键ID
     */
    private long genDecAdjOnePkId() {
        // Takes a new id from the ORM id generator for the hcdm_salaryadjrecord entity. Callers
        // use it for new records and for version rows.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType("hcdm_salaryadjrecord");
        return ORM.create().genLongId(mainEntityType);
    }

    /**
     * Returns an empty list for a null result. Otherwise it returns whatever
     * handleErrorMessageResult adds, and pkIdRulePkIdMap is not consulted.
     */
    private List<Map<String, Object>> dealOpResult(Map<Long, Map<String, Object>> dataMaps, Map<Long, Set<Long>> pkIdRulePkIdMap, OperationResult operationResult) {
        List<Map<String, Object>> resultList = new ArrayList<>(10);
        if (operationResult != null) {
            handleErrorMessageResult(dataMaps, operationResult, resultList);
        }
        return resultList;
    }

    /**
     * Builds an hcdm_adjfileinfo object holding only an id, set where a version reference is
     * needed without loading the version.
     */
    private DynamicObject genFileDynamicObject(Long salaryFileVid) {
        DynamicObject fileObj = new DynamicObject(adjFileInfoType);
        fileObj.set("id", salaryFileVid);
        return fileObj;
    }

    /**
     * @param selectFields 查询字段，要求必须是实体中包含的字段
     * @param qFilters     查询过滤条件
     * @param orderBys     排序字段
     * @param start        读取起始位置，从0开始
     * @param limit        读取数量
     */
    public DynamicObjectCollection getDecAdjInfos(List<String> selectFields, QFilter[] qFilters, String orderBys, int start, int limit) {
        // Pages in two steps. It first fetches the page of ids for the filters, for example up to
        // 10 ids when start is 20 and limit is 10. It then loads the selected fields for exactly
        // those ids with no further limit, applying orderBys again.
        List<Long> pkList = getDecAdjIds(qFilters, orderBys, start, limit);
        return getDecAdjInfos(selectFields, pkList, orderBys, 0, -1);
    }

    /**
     * Query result keys are turned into longs through their string form. A null result gives an
     * empty list.
     */
    public List<Long> getDecAdjIds(QFilter[] qFilters, String orderBys, int start, int limit) {
        List<Object> pkObjList = HRQueryEntityHelper.getInstance().queryAllPkByKSql(getQueryEntityType(), qFilters, orderBys, start, limit);
        List<Long> pkList = Lists.newArrayListWithExpectedSize(16);
        if (pkObjList != null) {
            pkList = pkObjList.stream().map(obj -> Long.parseLong(obj.toString())).collect(Collectors.toList());
        }
        return pkList;
    }


    /**
     * @param selectFields 查询字段，要求必须是实体中包含的字段
     * @param pkList       查询数据id列表
     * @param orderBys     排序字段
     * @param start        读取起始位置，从0开始
     * @param limit        读取数量，小于等于0时不限制
     */
    public DynamicObjectCollection getDecAdjInfos(List<String> selectFields, List<Long> pkList, String orderBys, int start, int limit) {
        // A limit of zero or less turns limiting off, so start and limit are passed but only
        // applied when isLimitCount is true. The data set is converted to a plain collection and
        // closed in finally, even when conversion throws.
        String selectProperties = String.join(",", selectFields);
        QFilter qFilter = new QFilter("id", "in", pkList);
        DynamicObjectCollection coll = null;
        boolean isLimitCount = true;
        if (limit <= 0) {
            isLimitCount = false;
        }
        DataSet dataSet = HRQueryEntityHelper.getInstance().getQueryDataSet(getQueryEntityType(), selectProperties, new QFilter[]{qFilter}, orderBys, isLimitCount, start, limit);
        try {
            coll = ORM.create().toPlainDynamicObjectCollection(dataSet);
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        return coll;

    }

    /**
     * The record query entity is looked up from the metadata cache on each call.
     */
    private QueryEntityType getQueryEntityType() {
        return (QueryEntityType) EntityMetadataCache.getDataEntityType(HCDM_SALARYADJRECORDQUERY);
    }

    /**
     * The outer success is always true. A failure inside dealCollaExtField is reported only as
     * "success" false and "message" keys inside the data map.
     */
    public Map<String, Object> syncAdjFileInfoExtField(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(8);
        Map<String, Object> data = new HashMap<>(8);
        dealCollaExtField(params, data);
        result.put("success", true);
        result.put("data", data);
        return result;
    }

    /**
     * Loads the preset collaboration record for bizEntityNumber and returns without changes if
     * none exists. Each incoming field is then applied to its parameter entries: base data, multi
     * base data, attachment panel and date-time fields are skipped. A missing field is added
     * unless marked delete, and an existing one is removed when marked delete. The record is saved
     * in a new transaction, and its id is put in result under the entity name.
     */
    private static void dealCollaExtField(Map<String, Object> param, Map<String, Object> result) {
        // String.valueOf turns a missing bizEntityNumber into the text "null", which then matches
        // no entity number.
        String bizEntityNumber = String.valueOf(param.get("bizEntityNumber"));
        List<Long> setIds = new ArrayList<>(10);
        SWCDataServiceHelper collaSerHelper = new SWCDataServiceHelper("hsbs_triggercolla");
        QFilter filter = new QFilter("entityobject.number", "=", bizEntityNumber);
        filter.and("issyspreset", "=", Boolean.TRUE);
        DynamicObject collaDy = collaSerHelper.queryOne(SWCHisBaseDataHelper.getSelectProperties(collaSerHelper.getEntityName()), filter.toArray());
        if (collaDy == null) {
            return;
        }
        DynamicObjectCollection params = collaDy.getDynamicObjectCollection("paramentryentity");
        // Entries are keyed by fieldkey; a repeated key keeps the first entry.
        Map<String, DynamicObject> paramMap = params.stream().collect(
                Collectors.toMap(dy -> dy.getString("fieldkey"), dy -> dy, (v1, v2) -> v1));
        List<Map<String, Object>> fields = (List<Map<String, Object>>) param.get("data");
        for (Map<String, Object> field : fields) {
            String fieldkey = String.valueOf(field.get("number"));
            String type = String.valueOf(field.get("type"));
            // A missing "delete" value counts as false.
            boolean isDelete = MapUtils.getBooleanValue(field, "delete", false);
            if ("BasedataPropField".equals(type)
                    || "MulBasedataField".equals(type)
                    || "AttachmentPanelAp".equals(type)
                    || "DateTimeField".equals(type)) {
                continue;
            }
            DynamicObject paramDB = paramMap.get(fieldkey);
            if (paramDB == null && !isDelete) {
                DynamicObject newEntry = params.addNew();
                newEntry.set("fieldkey", fieldkey);
                // seq is the collection size after addNew, so a new entry takes the next position
                // at the end.
                newEntry.set("seq", params.size());
                newEntry.set("isentrysyspreset", "0");
            }
            // Only entries present in the loaded record can be removed; deleting an unknown field
            // does nothing.
            if (paramDB != null && isDelete) {
                params.remove(paramDB);
            }
        }
        // requiresNew runs the save in its own transaction, apart from any transaction the caller
        // has open.
        TXHandle handle = TX.requiresNew();
        try {
            collaSerHelper.saveOne(collaDy);
            setIds.add(collaDy.getLong("id"));
            // The entity name key holds a list with the single saved record id.
            result.put(collaSerHelper.getEntityName(), setIds);
        } catch (Exception ex) {
            handle.markRollback();
            logger.error("SalaryFileServiceHelper...reOrderSalaryFileRelateSet.error：", ex);
            result.put("success", false);
            result.put("message", ex.getMessage());
            return;
        } finally {
            handle.close();
        }
    }


    /**
     * Like syncAdjFileInfoExtField, the outer success is always true and failures appear only
     * inside the data map.
     */
    public Map<String, Object> syncAdjSalaryExtField(Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(8);
        Map<String, Object> data = new HashMap<>(8);
        dealAdjSalSynField(params, data);
        result.put("success", true);
        result.put("data", data);
        return result;
    }

    /**
     * Syncs the fields of the field group numbered bizEntityNumber with the incoming field list.
     * Deleted fields are removed, existing fields get their new name, and the remaining fields are
     * inserted with status "C", enable "1" and the current user and time. An empty field list or
     * an unknown group returns without changes. All writes run in one new transaction.
     */
    private void dealAdjSalSynField(Map<String, Object> params, Map<String, Object> result) {
        String bizEntityNumber = String.valueOf(params.get("bizEntityNumber"));
        List<Map<String, Object>> fields = (List<Map<String, Object>>) params.get("data");
        // Returns before any query when the field list is null or empty.
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }

        SWCDataServiceHelper fieldGroupHelper = new SWCDataServiceHelper("hcdm_salaryadjfieldgrp");
        QFilter filter = new QFilter("number", "=", bizEntityNumber);
        DynamicObject fieldGroup = fieldGroupHelper.queryOne("id", filter.toArray());
        if (fieldGroup == null) {
            return;
        }

        List<String> deleteField = new ArrayList<>(fields.size());
        Map<String, String> nameOfFieldKey = new HashMap<>(fields.size());
        String nameOfNumber = ResManager.loadKDString("编码", "DecAdjInfoServiceHelper_0", SWC_HCDM_BUSINESS);
        String nameOfName = ResManager.loadKDString("名称", "DecAdjInfoServiceHelper_1", SWC_HCDM_BUSINESS);
        for (Map<String, Object> field : fields) {
            String fieldKey = MapUtils.getString(field, "number");
            String type = MapUtils.getString(field, "type");
            boolean isDelete = MapUtils.getBooleanValue(field, "delete", false);
            // A deleted base data field removes both of its derived entries, "x.number" and
            // "x.name", not "x" itself.
            if (isDelete) {
                if ("BasedataPropField".equals(type)) {
                    deleteField.add(fieldKey + ".number");
                    deleteField.add(fieldKey + ".name");
                } else {
                    deleteField.add(fieldKey);
                }
                continue;
            }
            String name = MapUtils.getString(field, "name");
            // A base data field x named N becomes two entries: "x.number" named N plus "." plus
            // the localized number label, and "x.name" named N plus "." plus the localized name
            // label.
            if ("BasedataPropField".equals(type)) {
                nameOfFieldKey.put(fieldKey + ".number", name + "." + nameOfNumber);
                nameOfFieldKey.put(fieldKey + ".name", name + "." + nameOfName);
                continue;
            } else {
                nameOfFieldKey.put(fieldKey, name);
            }
        }

        SWCDataServiceHelper fieldHelper = new SWCDataServiceHelper("hcdm_salaryadjfield");
        filter = new QFilter("group", "=", fieldGroup.getLong("id"));
        // Only fields of this group whose number is among the incoming keys are loaded.
        filter = filter.and("number", "in", nameOfFieldKey.keySet());
        DynamicObject[] existFields = fieldHelper.query("id,number,name", filter.toArray());
        List<DynamicObject> updateFields = new ArrayList<>(existFields.length);
        for (DynamicObject existField : existFields) {
            String number = existField.getString("number");
            String name;
            // Each existing field is removed from nameOfFieldKey as it is updated, so what remains
            // afterwards is exactly what has to be inserted.
            if ((name = nameOfFieldKey.remove(number)) != null) {
                existField.set("name", name);
                updateFields.add(existField);
            }
        }

        long userId = RequestContext.get().getCurrUserId();
        Date now = new Date();
        List<DynamicObject> insertFields = new ArrayList<>(nameOfFieldKey.size());
        // Every key left after the update pass becomes a new field in the group.
        for (Map.Entry<String, String> entry : nameOfFieldKey.entrySet()) {
            DynamicObject insertField = fieldHelper.generateEmptyDynamicObject();
            insertFields.add(insertField);
            insertField.set("group", fieldGroup);
            insertField.set("number", entry.getKey());
            insertField.set("name", entry.getValue());
            insertField.set("status", "C");
            insertField.set("enable", "1");
            insertField.set("creator", userId);
            insertField.set("modifier", userId);
            insertField.set("createtime", now);
            insertField.set("modifytime", now);
        }

        // Delete, update and insert happen in that order inside one new transaction. On an
        // exception the transaction is rolled back and result gets success false with the message.
        TXHandle handle = TX.requiresNew();
        try {
            if (!CollectionUtils.isEmpty(deleteField)) {
                filter = new QFilter("group", "=", fieldGroup.getLong("id"));
                filter = filter.and("number", "in", deleteField);
                // Deletion by filter runs only when the query finds at least one matching field.
                DynamicObject[] ids = fieldHelper.query("id", filter.toArray());
                if (!ArrayUtils.isEmpty(ids)) {
                    fieldHelper.deleteByFilter(filter.toArray());
                }
            }
            // Updates and inserts are saved as separate batches, each skipped when empty.
            if (!CollectionUtils.isEmpty(updateFields)) {
                fieldHelper.save(updateFields.toArray(new DynamicObject[0]));
            }
            if (!CollectionUtils.isEmpty(insertFields)) {
                fieldHelper.save(insertFields.toArray(new DynamicObject[0]));
            }
        } catch (Exception ex) {
            handle.markRollback();
            logger.error("SalaryFileServiceHelper...reOrderSalaryFileRelateSet.error：", ex);
            result.put("success", false);
            result.put("message", ex.getMessage());
            return;
        } finally {
            handle.close();
        }
    }
}
