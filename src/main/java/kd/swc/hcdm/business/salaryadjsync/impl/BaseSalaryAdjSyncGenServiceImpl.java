/*
 * Builds and saves salary-adjustment sync records for one adjustment event. It creates one header
 * row per org and country pair, plus one detail row for each adjustment record that must be
 * pushed. generateSyncData first runs an initialization chain that fills the shared fields: the
 * subclass hooks doInitEvent and salaryAdjRecordVidSet, then the adjustment records and their
 * related persons, the existing headers and details, and the sync templates. It then classifies
 * each record into a sync type, reuses or creates the header, and builds the detail. Last, under a
 * distributed lock keyed by the event id, it assigns batch numbers, resolves missing person data
 * and saves headers before details.
 */
package kd.swc.hcdm.business.salaryadjsync.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ksql.util.StringUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.api.IOrgService;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.xdb.util.Pair;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynRecordExtService;
import kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.event.AdjSalSynRecordEvent;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapprbill.enums.SynStatusEnum;
import kd.swc.hcdm.business.salaryadjsync.AdjSalarySynHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjEvent;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjFieldFactory;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncConstants;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncGenResult;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncGenService;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncSet;
import kd.swc.hcdm.common.constants.AdjSalSynConstants;
import kd.swc.hcdm.common.enums.AdjSalSynStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSalaryParameterServiceHelper;
import kd.swc.hsbp.common.enums.DataStatusEnum;
import kd.swc.hsbp.common.model.BaseResult;
import kd.swc.hsbp.common.model.Message;
import kd.swc.hsbp.common.model.ValidateResult;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 *
 * 定调薪记录同步记录生成抽象实现
 */
public abstract class BaseSalaryAdjSyncGenServiceImpl implements SalaryAdjSyncGenService {
    private static final Log LOGGER = LogFactory.getLog(BaseSalaryAdjSyncGenServiceImpl.class);
    /**
     * The event whose records are synchronized. It is set by the subclass in doInitEvent, and its
     * id keys the header query, the new headers and the save lock.
     */
    protected SalaryAdjEvent event;
    /**
     * When non-zero, doInitSyncTplFromExistSync loads only the header with this id instead of all
     * headers of the event.
     */
    private long adjSalSynId;
    /** 定调薪记录 */
    protected List<DynamicObject> salaryAdjRecordHisList;

    /** 定调薪相关人记录 */
    protected Map<Long, DynamicObject> salaryAdjRelPersonMap;

    /**
     * Direct template table: org id (row), country id (column, 0 meaning any country) to template
     * id. A positive value is a usable template, and -1 marks a cell where more than one assigned
     * template was found. matchDirectSet reads 0 as "no template" and any other non-positive value
     * as an error.
     */
    protected final HashBasedTable<Long, Long, Long> syncSetDirectMap = HashBasedTable.create();

    /**
     * Templates created by a different org but returned by the permission filter for this org. A
     * cell keeps at most one id, because a second candidate moves the cell to -1 in the direct
     * table and removes it here.
     */
    protected HashBasedTable<Long, Long, Long> syncSetAssignMap = HashBasedTable.create();

    /**
     * Templates shared by a superior org (control strategy "5"), found only for org and country
     * cells that neither the direct nor the assigned pass covered.
     */
    protected final HashBasedTable<Long, Long, Long> syncSetParentMap = HashBasedTable.create();

    /**
     * Template id to wrapped template, filled by doInitSyncTpl and loadSyncSet. If it is still
     * empty after initialization, prevInitCommonResource reports that no template was found.
     */
    protected Map<Long, SalaryAdjSyncSet> syncSetMapOfId;

    /**
     * Outcome of prevInitCommonResource. Its message becomes the message of the generation result.
     */
    private BaseResult<?> initResult;

    /** 历史同步记录 */
    protected HashBasedTable<Long, Long, DynamicObject> existSyncs;

    /** 定调薪记录生成的同步明细 */
    protected Map<Long, Map<Long, DynamicObject>> existSyncDetails;

    /**
     * Data helpers bound to the header, detail and template entities. They are used for every
     * query and save in this class.
     */
    protected SWCDataServiceHelper adjSalarySynHelper = new SWCDataServiceHelper("hcdm_adjsalsyn");

    protected SWCDataServiceHelper adjSalarySynDetailHelper =
        new SWCDataServiceHelper("hcdm_adjsalsyndetail");

    protected SWCDataServiceHelper adjSalarySynSetHelper =
        new SWCDataServiceHelper("hcdm_adjsalarysynset");

    /**
     * The enablerange parameter decides scope: null or "3" returns an empty result without any
     * initialization, "2" keeps only records whose org and country are listed in the entity
     * parameter, and any other value keeps every record.
     */
    @Override
    public SalaryAdjSyncGenResult generateSyncData() {
        //同步范围参数，为空或为3时不做处理，2按组织+所在地范围
        Object obj = SWCSalaryParameterServiceHelper
        .getSalaryParam("adjsalsyn", "enablerange");

        Object entity = SWCSalaryParameterServiceHelper
        .getSalaryParam("adjsalsyn", "entity");

        LOGGER.info("BaseSalaryAdjSyncGenServiceImpl generateSyncData entity is {}", entity);

        // The parameter is compared as a string, so both a numeric 3 and the text "3" disable
        // generation.
        if (obj == null || SWCStringUtils.equals("3",obj.toString())){
            LOGGER.info("BaseSalaryAdjSyncGenServiceImpl generateSyncData 未开启");
            return new SalaryAdjSyncGenResult(Lists.newArrayList(),null);
        }

        LOGGER.info("Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.generateSyncData start");
        // Runs the whole initialization chain. If the built result does not report success, its
        // message is raised as a business exception, so an invalid event surfaces to the caller as
        // an error.
        SalaryAdjSyncGenResult result = initResult();
        if (!result.isSuccess()) {
            throw new KDBizException(result.getMessage().getMsg());
        }
        // Without records or related persons there is nothing to classify. The result is returned
        // as built, holding only the headers preloaded from the database.
        if (CollectionUtils.isEmpty(salaryAdjRecordHisList)
            || CollectionUtils.isEmpty(salaryAdjRelPersonMap)) {
            return result;
        }
        LOGGER.info(
            "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.generateSyncData result initialized, recSize is {}",
            salaryAdjRecordHisList.size());

        // Org id to its allowed country ids, filled only for the org plus country scope mode.
        Map<Long, Set<Long>> map = Maps.newHashMapWithExpectedSize(16);

        //当开启了并且选了组织+所在地，就做组织+所在地
        if(SWCStringUtils.equals("2",obj.toString())){
            // Each entry carries an orgId and a countryId list. Values go through String.valueOf
            // before Long.valueOf, so numbers and numeric strings both work. For example,
            // {orgId:"100", countryId:[1,"2"]} becomes 100 -> {1,2}.
            List<Map<String,Object>> entityList = (List<Map<String,Object>>) entity;
            for (Map<String,Object> entityMap: entityList){
                Long orgId = Long.valueOf(String.valueOf(entityMap.get("orgId")));
                List<Object> countryIds = (List<Object>) entityMap.get("countryId");
                map.put(orgId, new HashSet<>(countryIds.stream().map(ele->Long.valueOf(String.valueOf(ele))).collect(Collectors.toList())));
            }
            LOGGER.info("BaseSalaryAdjSyncGenServiceImpl generateSyncData map is {}", map);
        }

        for (DynamicObject salaryAdjRecord : salaryAdjRecordHisList) {
            // Records flagged needpush "0" are never synced. Any other value, including null, goes
            // on.
            String needPush = salaryAdjRecord.getString("needpush");
            if (SWCStringUtils.equals(needPush, "0")) {
                continue;
            }

            long relPersonId = salaryAdjRecord.getLong("relpersonid");
            DynamicObject salaryAdjRelPerson = salaryAdjRelPersonMap.get(relPersonId);

            // Records whose related person was not loaded are skipped, because org and country
            // come from the person.
            if(salaryAdjRelPerson == null){
                continue;
            }
            // The header key is taken from the related person, not from the record, so records of
            // one person always share a header.
            long countryId = SalaryAdjFieldFactory.getIdOfBaseProp(salaryAdjRelPerson,
                    "country");
            long orgId = SalaryAdjFieldFactory.getIdOfBaseProp(salaryAdjRelPerson, "org");

            // An org missing from the configuration, or a country not listed for it, puts the
            // record out of scope and skips it silently.
            if (SWCStringUtils.equals("2",obj.toString())) {
                LOGGER.info("BaseSalaryAdjSyncGenServiceImpl salaryAdjRecord orgId is {},countryId is {}", orgId, countryId);
                Set<Long> countryIds = map.get(orgId);
                LOGGER.info("BaseSalaryAdjSyncGenServiceImpl salaryAdjRecord countryIds is {}", countryIds);
                if (countryIds == null) {
                    LOGGER.info("BaseSalaryAdjSyncGenServiceImpl not in scope");
                    continue;
                }
                if (!countryIds.contains(countryId)) {
                    LOGGER.info("BaseSalaryAdjSyncGenServiceImpl not contains scope");
                    continue;
                }
            }

            // Headers found here are either preloaded from the database in initResult or created
            // earlier in this loop. All records with the same org and country therefore end up
            // under one header object.
            DynamicObject adjSalarySyn = result.getAdjSalarySyn(orgId, countryId);
            // An empty type message means nothing to sync. Otherwise it is "1" add, "2" update or
            // "0" delete.
            ValidateResult<DynamicObject> synType = generateSynType(salaryAdjRecord, adjSalarySyn);
            LOGGER.info("BaseSalaryAdjSyncGenServiceImpl synType：{}", synType.getMessage());
            //01. 生成同步类型
            if (StringUtils.isEmpty(synType.getMessage())) {
                // 无需同步
                continue;
            }

            // 02. 根据结果存置同步记录
            if (adjSalarySyn == null) { // 首次生成
                // assignSynSet returns the header even when no template matches, with errormsg
                // set. So the header is always stored, and its failure message is kept per org and
                // country.
                BaseResult<DynamicObject> res = createAdjSalarySyn(countryId, orgId);
                adjSalarySyn = res.getData();
                result.putAdjSalarySyn(orgId, countryId, adjSalarySyn);
                if (!res.isSuccess()) {
                    result.putAdjSalarySynMessage(orgId, countryId, res.getMessage());
                }
            } else if (result.getAdjSalarySynMessage(orgId, countryId) == null) {
                // 已生成过同步记录，无任何异常
                // 存在错误或未分配模板时，重新分配同步模板
                String errormsg = adjSalarySyn.getString("errormsg");
                // Only headers with no failure recorded in this run are re-examined. A stored
                // error or a missing template triggers a new template match. errormsg is cleared
                // first so that a successful match leaves the header error-free, while a failed
                // match writes it again.
                boolean needReassignSynSet = !StringUtils.isEmpty(errormsg)
                                   || adjSalarySyn.getLong("adjsalarysynset.id") == 0;
                if (needReassignSynSet) {
                    adjSalarySyn.set("errormsg", null);
                    BaseResult<DynamicObject> res = assignSynSet(adjSalarySyn, orgId, countryId);
                    if (!res.isSuccess()) {
                        result.putAdjSalarySynMessage(orgId, countryId, res.getMessage());
                    }
                }
            }

            // 扩展点：同步记录创建后处理
            AdjSalSynRecordEvent recordEvent = new AdjSalSynRecordEvent(adjSalarySyn);
            // A header is reported as newly created when it was not loaded from the database,
            // which covers headers built in this run.
            recordEvent.setNewCreated(! adjSalarySyn.getDataEntityState().getFromDatabase());
            // The extension point is resolved with an empty default implementation, and the lambda
            // passes the record event to a registered extension. Extensions therefore see each
            // header once per record that reaches this step.
            HRPluginProxy<IAdjSalSynRecordExtService> pluginProxy = HRPlugInProxyFactory.create(new IAdjSalSynRecordExtService() {},
                    IAdjSalSynRecordExtService.class,
                    "kd.sdk.swc.hcdm.business.extpoint.adjsalsyn.IAdjSalSynRecordExtService#extDealAfterCreate",
                    null);
            pluginProxy.callReplaceIfPresent(plugin -> {
                plugin.extDealAfterCreate(recordEvent);
                return null;
            });

            // 03. 存置同步明细
            BaseResult<DynamicObject> res =
                createAdjSalarySynDetail(salaryAdjRecord, salaryAdjRelPerson, adjSalarySyn,
                    synType);
            // The detail is attached to its header even when building it failed. The failure is
            // also recorded against the source record so the caller can report it.
            result.addAdjSalarySynDetail(adjSalarySyn, res.getData());
            if (!res.isSuccess()) {
                result.bizMsg(salaryAdjRecord, res.getMessage());
            }
        }
        // The lock key holds the event id, so concurrent generations for the same event save one
        // after another. Try-with-resources releases the lock even when saving throws.
        String lockKey = "SalaryAdjSyncGen_" + event.getLong("id");
        try (DLock dLock = DLock.create(lockKey)) {
            dLock.lock();
            saveAdjSalarySyn(result);
        }
        return result;
    }

    /**
     * 同步记录保存 备注：批量新增/修改，会出现部分失败的情况，某些单据会出现批号生成失败的情况，异常的批号存特殊字符串以作标识为生成不成功；
     * 存在的新结果与旧结果，需要分开保存
     *
     * @param result
     *            同步结果
     */
    protected void saveAdjSalarySyn(SalaryAdjSyncGenResult result) {
        // Steps run in a fixed order. New headers are first matched against rows already in the
        // database, then new headers get ids and batch numbers, then old headers with failed
        // numbers are renumbered. Details are then split, missing persons are resolved, and
        // headers are saved before details.
        List<DynamicObject> adjSalarySynList = result.allAdjSalarySyn();

        // 数据分离
        List<DynamicObject> newList = Lists.newArrayListWithExpectedSize(adjSalarySynList.size());
        List<DynamicObject> oldList = Lists.newArrayListWithExpectedSize(adjSalarySynList.size());

        for (DynamicObject object : adjSalarySynList) {
            // The data entity state tells whether a header was loaded from the database, which
            // decides between updating and inserting it.
            if (object.getDataEntityState().getFromDatabase()) {
                oldList.add(object);
            } else {
                newList.add(object);
            }
        }

        // 有些在新增中已存在，必须更新
        if (!CollectionUtils.isEmpty(newList)) {
            // Another run may have inserted a header for the same pair after this run's load. Such
            // headers are swapped for the database row and moved into oldList so they are updated,
            // not inserted twice.
            dealNewSynRec(result, newList, oldList);
        }

        // 批号重算
        dealBatchNumber(result, newList, true);

        // 旧单处理
        dealOldSynRecBatchNumber(result, oldList);

        // The list is read again because dealNewSynRec may have replaced header objects inside the
        // result.
        adjSalarySynList = result.allAdjSalarySyn();

        // 同步明细分离
        List<DynamicObject> detailList = Lists.newArrayListWithExpectedSize(500);
        List<DynamicObject> newDetailList = Lists.newArrayListWithExpectedSize(detailList.size());
        List<DynamicObject> oldDetailList = Lists.newArrayListWithExpectedSize(detailList.size());
        List<DynamicObject> noPersonDetailList = Lists.newArrayListWithExpectedSize(100);
        for (DynamicObject syncRec : adjSalarySynList) {
            dealSynDetails(result, detailList, newDetailList, oldDetailList, noPersonDetailList,
                syncRec);
        }
        // 查询人员信息
        if (!CollectionUtils.isEmpty(noPersonDetailList)) {
            // Persons are resolved before saving so that the employee, person and assignment ids
            // found are written with the details.
            setPersonForDetails(noPersonDetailList);
        }

        if (!CollectionUtils.isEmpty(newList)) {
            // Headers are saved before details. The details already carry header ids, assigned to
            // new headers by genBatchNumber or genBatchNumberOverSeq.
            adjSalarySynHelper.save(newList.toArray(new DynamicObject[0]));
        }
        if (!CollectionUtils.isEmpty(oldList)) {
            adjSalarySynHelper.save(oldList.toArray(new DynamicObject[0]));
        }

        if (!CollectionUtils.isEmpty(newDetailList)) {
            adjSalarySynDetailHelper.save(newDetailList.toArray(new DynamicObject[0]));
        }
        if (!CollectionUtils.isEmpty(oldDetailList)) {
            adjSalarySynDetailHelper.save(oldDetailList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Re-numbers existing headers whose earlier batch number failed. Those are headers holding the
     * failure marker or an error of 4206 or 4207. They are taken out of oldList, numbered without
     * new ids, and appended back so they are still saved as updates.
     */
    private void dealOldSynRecBatchNumber(SalaryAdjSyncGenResult result,
                                          List<DynamicObject> oldList) {
        List<DynamicObject> noNumbersSynRecList = Lists.newArrayListWithExpectedSize(oldList.size());
        Iterator<DynamicObject> iterator = oldList.iterator();
        while (iterator.hasNext()) {
            DynamicObject synRecDys = iterator.next();
            String errormsg = synRecDys.getString("errormsg");
            String batchnumber = synRecDys.getString("batchnumber");
            // Calling equals on the stored batch number assumes every loaded header has one.
            if (batchnumber.equals(AdjSalSynConstants.BATCHNUMBER_FAILED())
                    || AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode().equals(errormsg)
                    || AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode().equals(errormsg)) {
                noNumbersSynRecList.add(synRecDys);
                iterator.remove();
            }
        }
        // isNew is false, so existing headers keep their database ids and only receive a batch
        // number.
        dealBatchNumber(result, noNumbersSynRecList, false);
        oldList.addAll(noNumbersSynRecList);
    }

    /**
     * Wraps number generation. A KDException carrying an error code sends the whole list through
     * genBatchNumberOverSeq, which marks every header as failed with 4207. When the exception has
     * no error code, the list stays as genBatchNumber left it.
     */
    private void dealBatchNumber(SalaryAdjSyncGenResult result, List<DynamicObject> newList,
                                 boolean isNew) {
        try {
            //获取定调薪同步批号，生成异常时按批号失败处理
            if (!CollectionUtils.isEmpty(newList)) {
                genBatchNumber(result, newList, isNew);
            }
        } catch (KDException ex) {
            if (null != ex.getErrorCode()) {
                genBatchNumberOverSeq(result, newList, isNew);
            }
        }
    }

    /**
     * Asks the code rule service for one number per header, in list order, so number i belongs to
     * header i. New headers first get pre-generated ids, so their details can reference them
     * before anything is saved.
     */
    private void genBatchNumber(SalaryAdjSyncGenResult result, List<DynamicObject> newList,
                                boolean isNew) {
        List<String> numbers = CodeRuleServiceHelper.getNumbers("hcdm_adjsalsyn",
                newList);
        long[] ids = {newList.size()};
        if (isNew) {
            ORM orm = ORM.create();
            // Reserves exactly newList.size() ids, one per header by index.
            ids = orm.genLongIds("hcdm_adjsalsyn", newList.size());
        }
        for (int i = 0; i < newList.size(); i++) {
            DynamicObject syncRec = newList.get(i);
            if (isNew) {
                syncRec.set("id", ids[i]);
            }
            // An empty number becomes the failure marker. dealOldSynRecBatchNumber looks for that
            // marker on a later run to retry numbering.
            String batchNumber = SWCStringUtils.isEmpty(numbers.get(i)) ? AdjSalSynConstants.BATCHNUMBER_FAILED()
                : numbers.get(i);
            newList.get(i).set("batchnumber", batchNumber);
            // 批号生成失败
            if (SWCStringUtils.isEmpty(numbers.get(i))) {
                syncRec.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode());
                List<DynamicObject> syncDetails = result.adjSalarySynDetailsOf(syncRec);
                for (DynamicObject syncDetail : syncDetails) {
                    syncDetail.set("errormsg",
                        AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4206.getCode());
                }
            }
        }
    }

    /**
     * Fallback used when the code rule service fails as a whole. It still assigns ids to new
     * headers, so they can be saved, and marks every header and its details with 4207 and the
     * failure batch number.
     */
    private void genBatchNumberOverSeq(SalaryAdjSyncGenResult result, List<DynamicObject> newList,
                                       boolean isNew) {
        long[] ids = {newList.size()};
        if (isNew) {
            ORM orm = ORM.create();
            ids = orm.genLongIds("hcdm_adjsalsyn", newList.size());
        }
        for (int i = 0; i < newList.size(); i++) {
            DynamicObject syncRec = newList.get(i);
            if (isNew) {
                syncRec.set("id", ids[i]);
            }
            syncRec.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode());
            newList.get(i).set("batchnumber", AdjSalSynConstants.BATCHNUMBER_FAILED());
            List<DynamicObject> syncDetails = result.adjSalarySynDetailsOf(syncRec);
            for (DynamicObject syncDetail : syncDetails) {
                syncDetail.set("errormsg",
                    AdjSalSynStatusEnum.HCDM_FAIL_STATUS_4207.getCode());
            }
        }
    }

    private void dealSynDetails(SalaryAdjSyncGenResult result,
                                List<DynamicObject> detailList, List<DynamicObject> newDetailList,
                                List<DynamicObject> oldDetailList,
                                List<DynamicObject> noPersonDetailList, DynamicObject syncRec) {
        // Headers without details are left unchanged.
        List<DynamicObject> syncDetails = result.adjSalarySynDetailsOf(syncRec);
        if (CollectionUtils.isEmpty(syncDetails)) {
            return;
        }
        // Starts from the types already on the header, so types from earlier runs are kept. For
        // example, stored "1,2" plus a new detail of type "0" gives the set {1,2,0}, joined in
        // hash-set order.
        Set<String> synTypeSet = Sets.newHashSetWithExpectedSize(4);
        String synTypes = syncRec.getString("syntypes");
        if (!StringUtils.isEmpty(synTypes)) {
            synTypeSet.addAll(Arrays.asList(synTypes.split(",")));
        }
        Iterator<DynamicObject> iterator = syncDetails.iterator();
        int failSize = 0;
        int totalSize = 0;
        while (iterator.hasNext()) {
            DynamicObject detail = iterator.next();
            // 待同步的，才需要保存
            if (StringUtil.isEmpty(detail.getString("syntype"))) {
                iterator.remove();
                continue;
            }
            Long personId = SalaryAdjFieldFactory.getIdOfBaseProp(detail, "person");
            // A zero person id sends the detail to setPersonForDetails, which tries to find the
            // person before saving.
            if (personId == 0L) {
                noPersonDetailList.add(detail);
            }

            // 错误描述
            String message = detail.getString("errormsg");
            // Any error code, whether from template, item or batch failure, turns into status "1"
            // with a readable description looked up by code.
            if (!StringUtils.isEmpty(message)) {
                detail.set("status", "1");
                detail.set("errormessage", AdjSalarySynHelper.getErrorDescByCode(message));
            }
            // Every kept detail, old or new, takes its header's current batch number, so
            // renumbered headers also renumber their details.
            detail.set("batchnumber", syncRec.getString("batchnumber"));
            // Existing details are only updated. They are left out of the counters and the type
            // set, so a header's totals count each detail once, when it is inserted.
            if (detail.getDataEntityState().getFromDatabase()) {
                // 更新保存
                oldDetailList.add(detail);
            } else {
                // 新增保存
                totalSize++;
                if ("1".equals(detail.get("status"))) {
                    failSize++;
                }
                synTypeSet.add(detail.getString("syntype"));
                // New details are linked to the header through its id, which was assigned during
                // batch numbering.
                detail.set("adjsalsyn", syncRec.getLong("id"));
                newDetailList.add(detail);
            }
        }
        detailList.addAll(syncDetails);
        // Counters are added to the stored values. For example, a header stored with totalnum 5
        // that gets 3 new details, one failed, ends with totalnum 8 and failnum plus 1.
        syncRec.set("totalnum", syncRec.getInt("totalnum") + totalSize);
        syncRec.set("failnum", syncRec.getInt("failnum") + failSize);
        syncRec.set("syntypes", Joiner.on(',').join(synTypeSet));
    }

    /**
     * Collects the org and country ids of new headers and loads this event's headers that match
     * them. The filter combines every org with every country, so each new header is then checked
     * against its exact pair through a table.
     */
    private void dealNewSynRec(SalaryAdjSyncGenResult result,
                               List<DynamicObject> newList, List<DynamicObject> oldList) {
        Set<Long> orgIds = Sets.newHashSetWithExpectedSize(newList.size());
        Set<Long> countryIds = Sets.newHashSetWithExpectedSize(newList.size());
        for (DynamicObject object : newList) {
            orgIds.add(SalaryAdjFieldFactory.getIdOfBaseProp(object, "org"));
            countryIds.add(SalaryAdjFieldFactory.getIdOfBaseProp(object, "country"));
        }

        DynamicObject[] query = adjSalarySynHelper.query(
                "id,org,country,salaryadjevent,syncschedule.id,syncstrategy,batchnumber,syntypes,synstatus,syntime,"
                        + "modifier,adjsalarysynset,totalnum,successnum,failnum,errormsg,"
                        + "datasource,srcbill,srcbillid,createtime,needrepush,syntimes",
                new QFilter[]{
                        new QFilter("salaryadjevent.id", "=", event.getLong("id")),
                        new QFilter("org.id", "in", orgIds),
                        new QFilter("country.id", "in", countryIds)
                });
        if (!ArrayUtils.isEmpty(query)) {
            // 新存置旧
            HashBasedTable<Long, Long, DynamicObject> tempMap = HashBasedTable.create();
            for (DynamicObject object : query) {
                // Keyed by org and country. If several database rows share a pair, the last one
                // loaded wins.
                tempMap.put(object.getLong("org.id"), object.getLong("country.id"),
                        object);
            }
            Iterator<DynamicObject> iterator = newList.iterator();
            while (iterator.hasNext()) {
                DynamicObject next = iterator.next();
                DynamicObject old =
                    tempMap.get(SalaryAdjFieldFactory.getIdOfBaseProp(next, "org"),
                        SalaryAdjFieldFactory.getIdOfBaseProp(next, "country"));
                // For a pair already in the database, the loaded row is used: the result's entry
                // is swapped to it and it goes to oldList, and the new object is dropped. For
                // example, a new header (10, 86) with a stored row (10, 86) becomes an update of
                // that row.
                if (old != null) {
                    oldList.add(old);
                    result.replaceSync(next, old);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Finds the person for details that have none, using three strategies chosen per detail. A
     * detail with an assignment (depemp) id matches by id. A detail with admin org plus position
     * or standard position matches on those. Any other detail matches a position relation by date.
     * Details that no strategy matches end with failure code 1006.
     */
    private void setPersonForDetails(List<DynamicObject> noPersonDetailList) {
        Set<String> comPersonNumbers = Sets.newHashSetWithExpectedSize(noPersonDetailList.size());
        Set<String> unComPersonNumbers = Sets.newHashSetWithExpectedSize(noPersonDetailList.size());
        Set<Long> depEmpIds = Sets.newHashSetWithExpectedSize(noPersonDetailList.size());
        Set<Long> orgIds = Sets.newHashSetWithExpectedSize(noPersonDetailList.size());
        Set<Long> positionIds = Sets.newHashSetWithExpectedSize(noPersonDetailList.size());
        Set<Long> stdPositionIds = Sets.newHashSetWithExpectedSize(noPersonDetailList.size());
        // Details grouped by employee number. Each strategy removes matched details from these
        // lists, so whatever is left at the end is unmatched.
        Map<String, List<DynamicObject>> noPersonDetailCache = Maps.newHashMapWithExpectedSize(noPersonDetailList.size());

        Date maxEffectDate = null;
        Date minEffectDate = null;
        for (DynamicObject detail : noPersonDetailList) {
            String number = detail.getString("decadjrelperson.empnumber");
            // Without an employee number no strategy can look the detail up, so it fails with 1006
            // at once and is not cached.
            if (StringUtils.isEmpty(number)) {
                detail.set("status", "1");
                detail.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1006.getCode());
                detail.set("errormessage", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1006.getName());
                continue;
            }
            List<DynamicObject> detailsOfEmpNumber =
                noPersonDetailCache.computeIfAbsent(number, ky -> Lists.newArrayListWithExpectedSize(2));
            detailsOfEmpNumber.add(detail);

            // Details with an assignment id take only the id-based lookup.
            Long depEmp = SalaryAdjFieldFactory.getIdOfBaseProp(detail, "depemp");
            if (depEmp != 0L) {
                depEmpIds.add(depEmp);
                continue;
            }

            // 没有人员任职经历id 就按组织+岗位+起始结束日期去匹配
            long orgId = detail.getLong("decadjrelperson.adminorg.id");
            long positionId = detail.getLong("position.id");
            long stdPositionId = detail.getLong("decadjrelperson.stdposition.id");
            // Either position kind is enough to use the org and position lookup, as long as the
            // admin org is known.
            boolean hasPos = positionId != 0L || stdPositionId != 0L;
            if (orgId != 0L && hasPos) {
                // 匹配人员任职经历
                comPersonNumbers.add(number);
                orgIds.add(orgId);
                positionIds.add(positionId);
                stdPositionIds.add(stdPositionId);
                continue;
            }

            // Only details in this group widen the date range. A detail without a start date adds
            // its number but leaves the range unchanged.
            unComPersonNumbers.add(number);
            // 没有人员任职经历id 就按起始/终止日期去匹配人员分派
            Date bsed = detail.getDate("bsed");
            if (bsed == null) {
                // 起始日期未赋值
                continue;
            }
            // Tracks the earliest and latest start dates. For example, dates in March, January and
            // May give a range from January to May, which the relation query then uses as an
            // overlap window.
            if (maxEffectDate == null) {
                maxEffectDate = bsed;
                minEffectDate = bsed;
            } else {
                if (bsed.before(minEffectDate)) {
                    minEffectDate = bsed;
                } else if (bsed.after(maxEffectDate)) {
                    maxEffectDate = bsed;
                }
            }
        }

        if (!CollectionUtils.isEmpty(depEmpIds)) {
            dealNoPersonWithDepEmp(depEmpIds, noPersonDetailCache);
        }

        if (!CollectionUtils.isEmpty(comPersonNumbers)) {
            dealNoPersonWithCompInfo(comPersonNumbers, orgIds, positionIds, stdPositionIds, noPersonDetailCache);
        }

        if (!CollectionUtils.isEmpty(unComPersonNumbers)) {
            dealNoPersonWithUnCompInfo(unComPersonNumbers, noPersonDetailCache, maxEffectDate, minEffectDate);
        }

        // Any detail still in the cache matched no strategy and is marked failed with 1006, the
        // same as a missing employee number.
        for (Map.Entry<String, List<DynamicObject>> entry : noPersonDetailCache.entrySet()) {
            List<DynamicObject> value = entry.getValue();
            if (value.isEmpty()) {
                continue;
            }
            for (DynamicObject person : value) {
                person.set("status", "1");
                person.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1006.getCode());
                person.set("errormessage", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1006.getName());
            }
        }
    }

    /**
     * Loads the assignments by id and, for each one, finds the cached details with the same person
     * number and the same assignment id. It copies the employee and person onto them and removes
     * them from the cache.
     */
    protected void dealNoPersonWithDepEmp(Set<Long> depEmpIds, Map<String, List<DynamicObject>> noPersonDetailCache) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_depemp");
        QFilter idFilter = new QFilter("id", "in", depEmpIds);
        DynamicObject[] depEmpArr =
            serviceHelper.query("id,employee.id,person.id,person.number", new QFilter[] {idFilter});
        if (ArrayUtils.isEmpty(depEmpArr)) {
            return;
        }

        for (DynamicObject depEmp : depEmpArr) {
            String number = depEmp.getString("person.number");
            List<DynamicObject> list = noPersonDetailCache.get(number);
            // Assignments whose person number has no pending details, or whose details were
            // already resolved, are skipped.
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            Iterator<DynamicObject> iterator = list.iterator();
            while (iterator.hasNext()) {
                DynamicObject detail = iterator.next();
                long depEmpId = SalaryAdjFieldFactory.getIdOfBaseProp(detail, "depemp");
                if (depEmpId == depEmp.getLong("id")) {
                    detail.set("employee", depEmp.get("employee"));
                    detail.set("person", depEmp.get("person"));
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Queries assignments by person number, admin org, and position or standard position. The
     * filters combine all values of all details, so each returned row is checked against each
     * detail again. A detail matches when its start date lies within the assignment dates, the
     * admin org is equal and one position kind matches.
     */
    private void dealNoPersonWithCompInfo(Set<String> comPersonNumbers,
            Set<Long> orgIds, Set<Long> positionIds, Set<Long> stdPositionIds,
            Map<String, List<DynamicObject>> noPersonDetailCache) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_depemp");
        QFilter personFilter = new QFilter("person.number", "in", comPersonNumbers);
        QFilter orgFilter = new QFilter("adminorg.id", "in", orgIds);
        QFilter otherFilter =
                new QFilter("position.id", "in", positionIds)
                        .or(new QFilter("stdposition.id", "in", stdPositionIds));

        DynamicObject[] depEmps =
                serviceHelper.query(
                        "id,employee.id,person.id,person.number,adminorg.id,position.id,stdposition.id,startdate,enddate",
                        new QFilter[] {personFilter, orgFilter, otherFilter});
        if (ArrayUtils.isEmpty(depEmps)) {
            return;
        }

        for (DynamicObject depEmp : depEmps) {
            String number = depEmp.getString("person.number");
            List<DynamicObject> list = noPersonDetailCache.get(number);
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            long orgId = depEmp.getLong("adminorg.id");
            long positionId = depEmp.getLong("position.id");
            long stdPositionId = depEmp.getLong("stdposition.id");
            Date startDate = depEmp.getDate("startdate");
            Date endDate = depEmp.getDate("enddate");
            Iterator<DynamicObject> iterator = list.iterator();
            while (iterator.hasNext()) {
                DynamicObject detail = iterator.next();
                Date bsedOfDetail = detail.getDate("bsed");
                // The detail start date must be covered by the assignment start and end dates.
                // Otherwise this assignment does not apply to that detail.
                if (!SWCDateTimeUtils.isCover(bsedOfDetail, startDate, endDate)) {
                    continue;
                }

                long orgIdOfDetail = detail.getLong("decadjrelperson.adminorg.id");
                long positionIdOfDetail = detail.getLong("position.id");
                long stdPositionIdOfDetail =
                        detail.getLong("decadjrelperson.stdposition.id");
                // Either the position or the standard position is enough to match, as long as the
                // admin org is equal; an absent id (0) matches nothing.
                boolean posMatch = positionIdOfDetail != 0L && positionId == positionIdOfDetail
                        || stdPositionIdOfDetail != 0L && stdPositionId == stdPositionIdOfDetail;
                // A matched detail takes the assignment row itself as its depemp, together with
                // its employee and person.
                if (orgId == orgIdOfDetail && posMatch) {
                    detail.set("depemp", depEmp);
                    detail.set("employee", depEmp.get("employee"));
                    detail.set("person", depEmp.get("person"));
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Queries position relations that overlap the collected date window: starting on or before the
     * latest start date and ending on or after the earliest. The query also filters on the
     * current-version flag and three data statuses. Each row is then matched to cached details of
     * the same person number whose start date it covers.
     */
    private void dealNoPersonWithUnCompInfo(Set<String> comPersonNumbers, Map<String, List<DynamicObject>> personCache, Date maxEffectDate,
            Date minEffectDate) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter personFilter = new QFilter("person.number", "in", comPersonNumbers);
        QFilter maxEffectFilter = new QFilter("startdate", "<=", maxEffectDate);
        QFilter minEffectFilter = new QFilter("enddate", ">=", minEffectDate);
        QFilter currVersionFilter = new QFilter("iscurrentversion", "=", "0");
        QFilter dataStatus = new QFilter("datastatus", "in",
                new String[] {DataStatusEnum.EFFECTING.getCode(), DataStatusEnum.SCHEDULEEFFECT.getCode(),
                        DataStatusEnum.INVALID.getCode()});

        DynamicObject[] query = serviceHelper.query(
                "id,depemp.id,employee.id,person.id,person.number,position,job,isprimary,startdate,enddate",
                new QFilter[] {personFilter, minEffectFilter, maxEffectFilter, currVersionFilter, dataStatus});
        if (ArrayUtils.isEmpty(query)) {
            return;
        }

        for (DynamicObject object : query) {
            String number = object.getString("person.number");
            List<DynamicObject> list = personCache.get(number);
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            boolean isPrimary = "1".equals(object.getString("isprimary"));
            Date startDate = object.getDate("startdate");
            Date endDate = object.getDate("enddate");
            Iterator<DynamicObject> iterator = list.iterator();
            while (iterator.hasNext()) {
                DynamicObject detail = iterator.next();
                long depEmpOfDetail = detail.getLong("depemp.id");
                // The per-number cache list can still hold details from other strategies. A detail
                // that carries an assignment id accepts only a primary relation; one without an id
                // accepts any covering relation.
                boolean hasEmpAndNotPri = depEmpOfDetail != 0L && !isPrimary;
                Date bsedOfDetail = detail.getDate("bsed");
                if (hasEmpAndNotPri || !SWCDateTimeUtils.isCover(bsedOfDetail, startDate, endDate)) {
                    continue;
                }
                detail.set("depemp", object.get("depemp"));
                detail.set("employee", object.get("employee"));
                detail.set("person", object.get("person"));
                iterator.remove();
            }
        }
    }

    /**
     * Fills a new header from the event (source, source bill, repush flag) with sync status "9"
     * and the current time. assignSynSet then attaches the template, so the returned result always
     * carries the header, even when no template matches.
     */
    private BaseResult<DynamicObject> createAdjSalarySyn(long countryId, long orgId) {
        DynamicObject adjSalarySyn = adjSalarySynHelper.generateEmptyDynamicObject();
        adjSalarySyn.set("salaryadjevent", event.getLong("id"));
        adjSalarySyn.set("country", countryId);
        adjSalarySyn.set("org", orgId);
        adjSalarySyn.set("datasource", event.getDataSource());
        adjSalarySyn.set("srcbill", event.getSrcBillDesc());
        adjSalarySyn.set("srcbillid", event.getSrcBillId());
        adjSalarySyn.set("needrepush", event.getNeedRePush());
        adjSalarySyn.set("synstatus", "9");
        adjSalarySyn.set("createtime", new Date());
        return assignSynSet(adjSalarySyn, orgId, countryId);
    }

    /**
     * Attaches the matched template to the header. On failure, the header gets the failure code as
     * errormsg and sync status "1", and the result stays successful with data but carries the
     * failure message. On success, schedule and strategy come from the template, with strategy "1"
     * when the template leaves it empty.
     */
    private BaseResult<DynamicObject> assignSynSet(DynamicObject adjSalarySyn, long orgId,
                                                   long countryId) {
        BaseResult<SalaryAdjSyncSet> syncTplRes = matchAdjSalarySynSet(orgId, countryId);
        BaseResult<DynamicObject> result = BaseResult.success(adjSalarySyn);
        if (!syncTplRes.isSuccess()) {
            adjSalarySyn.set("errormsg", syncTplRes.getMsg());
            adjSalarySyn.set("synstatus", "1");
            result.setMessage(syncTplRes.getMessage());
            return result;
        }
        SalaryAdjSyncSet data = syncTplRes.getData();
        adjSalarySyn.set("adjsalarysynset", data.getSrcEntity());
        adjSalarySyn.set("syncschedule", data.get("syncschedule"));
        String syncStrategy = data.getString("syncstrategy");
        if (StringUtils.isEmpty(syncStrategy)) {
            // 未配置同步策略时的兜底值
            syncStrategy = "1";
        }
        adjSalarySyn.set("syncstrategy", syncStrategy);
        return result;
    }

    /**
     * Builds one detail for a record. A successful type result reuses the old failed detail
     * returned by generateSynType, clearing its errors. Otherwise a new detail is filled, copied
     * from an earlier detail of the record for non-add types, else from the record and person.
     * After that, a header error, or a standard item that the template does not map, marks the
     * detail failed with status "1".
     */
    private BaseResult<DynamicObject> createAdjSalarySynDetail(DynamicObject salaryAdjRecord,
            DynamicObject salaryAdjRelPerson, DynamicObject adjSalarySyn,
            ValidateResult<DynamicObject> synType) {
        long salaryAdjRecId = salaryAdjRecord.getLong("id");
        boolean refOld = false;
        DynamicObject result;
        if (synType.isSuccess()) {
            result = synType.getData();
            result.set("syntype", synType.getMessage());
            // Error fields are reset so that a retried detail only shows failures found in this
            // run.
            result.set("errormsg", null);
            result.set("errormessage", null);
            result.set("status", "9");
        } else {
            result = adjSalarySynDetailHelper.generateEmptyDynamicObject();
            result.set("salaryadjrecord", salaryAdjRecId);
            long salaryAdjRecBoId = salaryAdjRecord.getLong("boid");
            result.set("salaryadjrecordboid", salaryAdjRecBoId);
            result.set("decadjrelperson", salaryAdjRelPerson);
            result.set("syntype", synType.getMessage());
            result.set("status", SynStatusEnum.TO_SYNC.getCode());
            result.set("approvalbillid", salaryAdjRecord.getLong("bussinessid"));

            // Update and delete details reuse the stored properties of an earlier detail of the
            // same record, so the receiving side gets the same business key and values.
            if (!"1".equals(synType.getMessage())) {
                Map<Long, DynamicObject> existIds = existSyncDetails.get(salaryAdjRecId);
                if (!CollectionUtils.isEmpty(existIds)) {
                    // When the record has details under several headers, the one copied is
                    // whichever the map yields first, which a hash map does not fix.
                    DynamicObject oldSynDetail = existIds.values().iterator().next();
                    for (String prop : SalaryAdjSyncConstants.PROPS_COPY_FROM_OLD) {
                        result.set(prop, oldSynDetail.get(prop));
                    }
                    refOld = true;
                }
            }

            if (!refOld) {
                // New add details use the record id as their business data code.
                result.set("bizdatacode", salaryAdjRecId + "");
                copyPropToSynDetail(salaryAdjRecord, salaryAdjRelPerson, result);
            }
        }

        BaseResult<DynamicObject> success = BaseResult.success(result);
        result.set("bsed", salaryAdjRecord.getDate("bsed"));
        result.set("bsled", salaryAdjRecord.getDate("bsled"));
        Long standardItemId = SalaryAdjFieldFactory
                .getIdOfBaseProp(salaryAdjRecord, "standarditem");
        result.set("salarystditem", standardItemId);

        String errorMsgCode = adjSalarySyn.getString("errormsg");
        // A header in error, with no template or a failed batch, passes its code to the detail.
        // Item mapping is skipped in that case, because no usable template is attached.
        if (!StringUtils.isEmpty(errorMsgCode)) {
            result.set("errormsg", errorMsgCode);
            result.set("status", "1");
            success.setMessage(new Message(errorMsgCode, 400));
            return success;
        }

        long adjSalarySynSetId =
            SalaryAdjFieldFactory.getIdOfBaseProp(adjSalarySyn, "adjsalarysynset");
        // The header has no error at this point, so its template id is expected in the loaded
        // template map.
        SalaryAdjSyncSet adjSalarySynSet = syncSetMapOfId.get(adjSalarySynSetId);
        result.set("adjsalarysynset", adjSalarySynSetId);
        Long bizItemId = adjSalarySynSet.bizItemIdOfStdId(standardItemId);
        // A standard item that the template does not map to a business item fails with 1005. The
        // detail is still returned and saved with that status.
        if (bizItemId == null || bizItemId == 0L) {
            // 未匹配到对应的薪酬项目
            result.set("errormsg", AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1005.getCode());
            result.set("status", "1");
            success.setMessage(new Message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1005.getCode(), 400));
            return success;
        }
        result.set("bizitem", bizItemId);
        // Details copied from an old one keep the old field mapping value and are not recomputed.
        if (refOld) {
            return success;
        }

        Map<String, Object> extraInfo = resolveFieldMapping(salaryAdjRecord,
                salaryAdjRelPerson, adjSalarySynSet, bizItemId);

        Map<String, Object> personChangeInfo = Maps.newHashMapWithExpectedSize(2);
        personChangeInfo.put("salaryadjustrsn", SalaryAdjFieldFactory.getIdOfBaseProp(salaryAdjRecord, "salaryadjrsn"));
        personChangeInfo.put("action", event.getString("eventtype"));
        extraInfo.put("personchangeinfo", personChangeInfo);
        // Stored as JSON, for example
        // {"propdatalist":[{"bizitempropid":7,"propvalue":"A"}],"personchangeinfo":{"salaryadjustrsn":3,"action":"2"}}.
        // propdatalist is present only when the business item has properties.
        result.set("fieldmappingvalue", SerializationUtils.toJsonString(extraInfo));
        return success;
    }

    /**
     * For each property the template maps to the business item, reads the value from the record or
     * the related person through the template's entity and field pair. A property with no fetch
     * rule, a read that throws, or a null or empty value is left out of the list rather than
     * failing the detail.
     */
    private Map<String, Object> resolveFieldMapping(DynamicObject salaryAdjRecord,
            DynamicObject salaryAdjRelPerson, SalaryAdjSyncSet adjSalarySynSet, Long bizItemId) {
        Map<String, Object> extraInfo = Maps.newHashMapWithExpectedSize(2);
        List<Long> props = adjSalarySynSet.propsOfBizItem(bizItemId);
        if (!CollectionUtils.isEmpty(props)) {
            List<Map<String, Object>> propValues = Lists.newArrayListWithCapacity(props.size());
            for (Long prop : props) {
                Pair<String, String> fetch = adjSalarySynSet.valueFetchOfProp(prop);
                if (fetch == null) {
                    continue;
                }
                Object value;
                try {
                    value =
                        SalaryAdjFieldFactory.valueOf(fetch.getValue(), fetch.getKey(),
                            salaryAdjRecord, salaryAdjRelPerson);
                } catch (Exception ex) {
                    LOGGER.error("Trace By Quinn: error occurs when SalaryAdjFieldFactory.valueOf",
                        ex);
                    continue;
                }
                if (value == null || SWCStringUtils.isEmpty(value.toString())) {
                    continue;
                }
                Map<String, Object> propItem = Maps.newHashMapWithExpectedSize(2);
                propItem.put("bizitempropid", prop);
                propItem.put("propvalue",
                    value instanceof ILocaleString ? value.toString() : value);
                propValues.add(propItem);
            }
            extraInfo.put("propdatalist", propValues);
        }
        return extraInfo;
    }

    /**
     * Person data prefers the record's adjustment file. Without a file, it comes from the person's
     * assignment. If neither exists, person and employee stay empty, which later routes the detail
     * through setPersonForDetails.
     */
    private void copyPropToSynDetail(DynamicObject salaryAdjRecord,
            DynamicObject salaryAdjRelPerson, DynamicObject result) {
        Long salaryAdjFile =
            SalaryAdjFieldFactory.getIdOfBaseProp(salaryAdjRecord, "salaryadjfile");
        Long depEmpId =
            SalaryAdjFieldFactory.getIdOfBaseProp(salaryAdjRelPerson, "depemp");

        result.set("adjfile", salaryAdjFile);
        //无定调薪档案时，从任职经历取人员信息
        if (salaryAdjFile != 0L) {
            result.set("person", SalaryAdjFieldFactory
                    .getIdOfBaseProp(salaryAdjRecord, "salaryadjfile.person"));
            result.set("employee", SalaryAdjFieldFactory
                    .getIdOfBaseProp(salaryAdjRecord, "salaryadjfile.employee"));
            result.set("depemp", depEmpId);
        } else if (depEmpId != 0L) {
            result.set("depemp", depEmpId);
            result.set("employee", SalaryAdjFieldFactory.getIdOfBaseProp(
                    salaryAdjRelPerson, "depemp.employee"));
            result.set("person", SalaryAdjFieldFactory.getIdOfBaseProp(
                    salaryAdjRelPerson, "depemp.person"));
        }
        result.set("frequency", SalaryAdjFieldFactory.getIdOfBaseProp(
                salaryAdjRecord, "frequency"));
        result.set("currency", SalaryAdjFieldFactory.getIdOfBaseProp(
                salaryAdjRecord, "currency"));
        result.set("amount", salaryAdjRecord.getBigDecimal("amount"));
        result.set("remark", salaryAdjRecord.getString("remark"));
        result.set("issend", salaryAdjRecord.getString("issend"));
        result.set("salaystructure", SalaryAdjFieldFactory.getIdOfBaseProp(
                salaryAdjRelPerson, "salaystructure"));
        result.set("job", SalaryAdjFieldFactory.getIdOfBaseProp(
                salaryAdjRelPerson, "job"));
        result.set("position", SalaryAdjFieldFactory.getIdOfBaseProp(
                salaryAdjRelPerson, "position"));
    }

    /**
     * 生成同步类型
     *
     * @param salaryAdjRecord
     *            定调薪记录
     * @param adjSalarySyn
     *            同步记录
     * @return 同步类型结果，message 新增为“1”，更新为“2”，删除为“0”，无需同步为空
     */
    protected ValidateResult<DynamicObject> generateSynType(DynamicObject salaryAdjRecord,
                                                            DynamicObject adjSalarySyn) {
        // The record id keys this record's existing details, grouped by header id.
        long salaryAdjRecId = salaryAdjRecord.getLong("id");
        Map<Long, DynamicObject> existIds = existSyncDetails.get(salaryAdjRecId);
        String enable = salaryAdjRecord.getString("enable");
        // Disabled records are never synced.
        if ("0".equals(enable)) {
            return new ValidateResult<>(false, null, "");
        }

        // 同步记录中已存在该明细：无错误则不再处理，有错误则沿用原同步类型重新生成
        if (existIds != null && adjSalarySyn != null && adjSalarySyn.getLong("id") != 0L) {
            DynamicObject old = existIds.get(adjSalarySyn.getLong("id"));
            if (old != null) {
                if (StringUtils.isEmpty(old.getString("errormsg"))) {
                    return new ValidateResult<>(false, old, "");
                }
                return new ValidateResult<>(true, old, old.getString("syntype"));
            }
        }

        String status = salaryAdjRecord.getString("status");
        String dataStatus = salaryAdjRecord.getString("datastatus");

        String syncType;
        //记录已不再有效
        if ("E".equals(status) || "-2".equals(dataStatus) || "-1".equals(dataStatus)
                || "-4".equals(dataStatus)) {
            if (CollectionUtils.isEmpty(existIds)) {
                syncType = "";
            } else {
                syncType = "0";
            }
        } else if (existIds == null || existIds.isEmpty()) {
            // 未生成过同步明细，且事件已放弃或已过期，则无需同步
            if (event.isAbandon() || event.isExpire()) {
                syncType = "";
            } else {
                syncType = "1";
            }
        } else {
            // A record synced before becomes an update ("2"), unless the stored detail checked, an
            // arbitrary one of the map, has status "2".
            DynamicObject next = existIds.values().iterator().next();
            if ("2".equals(next.get("status"))) {
                syncType = "";
            } else {
                syncType = "2";
            }
        }

        return new ValidateResult<>(false, null, syncType);
    }

    /** 初始化定调薪事件 */
    protected abstract void doInitEvent();

    /** 初始化定调薪事件扩展 */
    protected void initEventExtend() {
        // Runs only while the event has no data source, so once a source is set, later record
        // batches leave the event alone. For event type "3" with an empty attribution type, the
        // source stays empty and the step runs again on the next batch.
        if (StringUtil.isEmpty(event.getDataSource())
            && !CollectionUtils.isEmpty(salaryAdjRecordHisList)) {
            String eventType = event.getString("eventtype");
            LOGGER.info(
                "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.initEventExtend eventType is {}",
                eventType);
            if ("3".equals(eventType) || "2".equals(eventType)) {
                // Sorts the shared record list newest first by creation time, so the newest
                // record's business id becomes the source bill. This also changes the order the
                // generation loop later sees.
                salaryAdjRecordHisList.sort((o1, o2) -> o2.getDate("createtime")
                    .compareTo(o1.getDate("createtime")));
                long billId = salaryAdjRecordHisList.get(0).getLong("bussinessid");
                event.setSrcBillId(billId);
                if ("3".equals(eventType)) {
                    SWCDataServiceHelper billServiceHelper =
                        new SWCDataServiceHelper("hcdm_adjapprbill");
                    DynamicObject billObj = billServiceHelper.queryOriginalOne(
                        "billname,salaryadjrsn.attributiontype", billId);
                    if (billObj != null) {
                        event.setSrcBillDesc(billObj.getString("billname"));
                        String type = billObj.getString("salaryadjrsn.attributiontype");
                        if (!StringUtils.isEmpty(type)) {
                            // The data source joins event type and attribution type, for example
                            // "3" and "1" give "31".
                            event.setDataSource(eventType + type);
                        }
                    }
                } else {
                    event.setDataSource(eventType);
                    SWCDataServiceHelper billServiceHelper =
                        new SWCDataServiceHelper("hcdm_candsetsalappl");
                    DynamicObject billObj = billServiceHelper.queryOriginalOne("billno", billId);
                    if (billObj != null) {
                        event.setSrcBillDesc(billObj.getString("billno"));
                    }
                }
            } else {
                event.setDataSource(eventType);
            }
        }
    }

    /**
     * 追加定调薪记录到属性 {@link #salaryAdjRecordHisList}
     *
     * @param salaryAdjRecordList
     *            定调薪记录
     */
    protected void addSalaryAdjRecord(List<DynamicObject> salaryAdjRecordList) {
        if (CollectionUtils.isEmpty(salaryAdjRecordList)) {
            return;
        }
        if (salaryAdjRecordHisList == null) {
            // The first batch is copied into a new list, so later additions do not change the
            // caller's list.
            this.salaryAdjRecordHisList = Lists.newArrayList(salaryAdjRecordList);
        } else {
            this.salaryAdjRecordHisList.addAll(salaryAdjRecordList);
        }
        // Every batch of records gives initEventExtend a chance to fill the event's source data.
        initEventExtend();
    }

    /**
     * 追加定调薪人员记录到属性 {@link #salaryAdjRelPersonMap}
     *
     * @param salaryAdjPersonList
     *            定调薪人员记录
     */
    protected void addSalaryAdjPerson(List<DynamicObject> salaryAdjPersonList) {
        if (CollectionUtils.isEmpty(salaryAdjPersonList)) {
            return;
        }
        if (salaryAdjRelPersonMap == null) {
            salaryAdjRelPersonMap =
                Maps.newHashMapWithExpectedSize(salaryAdjPersonList.size());
        }
        // Persons are keyed by id, so a person loaded twice keeps the later object.
        salaryAdjPersonList.forEach(ele -> salaryAdjRelPersonMap.put(ele.getLong("id"), ele));
    }

    /**
     * 找到适合条件的对应的同步模板
     *
     * @param orgId
     *            组织
     * @param countryId
     *            所属地
     * @return {@link BaseResult BaseResult&lt;SalaryAdjSyncSet> }
     */
    private BaseResult<SalaryAdjSyncSet> matchAdjSalarySynSet(long orgId, long countryId) {
        // Matching order is direct, then assigned, then parent-shared, each trying the exact
        // country and then country 0. A direct error (ambiguous or zero) is returned at once
        // without trying the others. When no table has a match, the result is failure code 1001.
        BaseResult<SalaryAdjSyncSet> result = matchDirectSet(orgId, countryId);
        if (result.isSuccess() && result.getData() == null) {
            SalaryAdjSyncSet res = matchAssignSet(orgId, countryId);
            if (res != null) {
                return BaseResult.success(res);
            }
            res = matchParentSet(orgId, countryId);
            return res == null ? BaseResult.message(
                AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1001.getCode(), 400) : BaseResult.success(res);
        }
        return result;
    }

    private BaseResult<SalaryAdjSyncSet> matchDirectSet(long orgId, long countryId) {
        // For example, with (10,0)->55 and no (10,86) cell, a lookup for org 10 and country 86
        // falls back to country 0 and returns template 55.
        Long result = syncSetDirectMap.get(orgId, countryId);
        if (result == null) {
            // 再按不限所在地的模板匹配
            result = syncSetDirectMap.get(orgId, 0L);
            if (result == null) {
                return BaseResult.success(null);
            }
        }
        if (result > 0) {
            return BaseResult.success(syncSetMapOfId.get(result));
        } else if (result == 0) {
            return BaseResult.message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1001.getCode(), 400);
        }
        // Negative values, set when several assigned templates compete for a cell, fail with 1000.
        return BaseResult.message(AdjSalSynStatusEnum.HCDM_FAIL_STATUS_1000.getCode(), 400);
    }

    private SalaryAdjSyncSet matchAssignSet(long orgId, long countryId) {
        Long result = syncSetAssignMap.get(orgId, countryId);
        if (result == null) {
            // 再按不限所在地的模板匹配
            result = syncSetAssignMap.get(orgId, 0L);
        }
        // When neither cell exists, the key is null. The hash map then yields no template and the
        // caller moves on to shared templates.
        return syncSetMapOfId.get(result);
    }

    private SalaryAdjSyncSet matchParentSet(long orgId, long countryId) {
        Long tempId = syncSetParentMap.get(orgId, countryId);
        // A zero id is treated like a missing cell and falls back to the any-country cell.
        if (tempId == null || tempId == 0L) {
            tempId = syncSetParentMap.get(orgId, 0L);
        }
        return syncSetMapOfId.get(tempId);
    }

    /**
     * 公共数据初始化，由子类实现确定数据初始化方式
     *
     * @return {@link SalaryAdjSyncGenResult}
     */
    private SalaryAdjSyncGenResult initResult() {
        prevInitCommonResource();
        // Keeps a success default in case the initialization chain left no outcome.
        initResult = initResult == null ? BaseResult.success(null) : initResult;
        SalaryAdjSyncGenResult result = new SalaryAdjSyncGenResult(
                salaryAdjRecordHisList == null ? Lists.newArrayList() : salaryAdjRecordHisList,
                initResult.getMessage());
        if (existSyncs != null) {
            LOGGER.info(
                "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.initResult existSyncs size is {}",
                existSyncs.size());
            // Existing headers are preloaded by org and country, so the record loop reuses them
            // instead of creating duplicates.
            for (Long orgId : existSyncs.rowKeySet()) {
                for (Map.Entry<Long, DynamicObject> entry : existSyncs.row(orgId).entrySet()) {
                    result.putAdjSalarySyn(orgId, entry.getKey(), entry.getValue());
                }
            }
        }
        result.setEvent(event);
        return result;
    }

    private void prevInitCommonResource() {
        LOGGER.info("Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.prevInitCommonResource start");

        // The subclass must set event here. Everything after reads it.
        doInitEvent();

        // Without an event there is nothing to key queries on, so initialization stops with code
        // 400.
        if (event == null || event.getSrcEntity() == null) {
            String message =
                ResManager.loadKDString("无效的定调薪事件。", "BaseSalaryAdjSyncGenServiceImpl_0",
                    "swc-hcdm-business", new Object[0]);
            initResult = BaseResult.message(message, 400);
            return;
        }
        LOGGER.info(
            "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.prevInitCommonResource doInitEvent complete");

        doInitSalaryAdjRecordAndRelPerson();
        // No related persons means no records could be placed under any org or country.
        // Initialization stops with code 300.
        if (CollectionUtils.isEmpty(salaryAdjRelPersonMap)) {
            String message =
                ResManager.loadKDString("未匹配到任何定调薪记录。", "BaseSalaryAdjSyncGenServiceImpl_1",
                    "swc-hcdm-business", new Object[0]);
            initResult = BaseResult.message(message, 300);
            return;
        }
        LOGGER.info(
            "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.prevInitCommonResource doInitSalaryAdjRecordAndRelPerson complete");

        doInitExistSalarySyncRec();
        LOGGER.info(
            "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.prevInitCommonResource doInitExistSalarySyncRec complete");

        // Templates are usually loaded already by preInitSyncTpl during record loading. This pass
        // runs only when that left the template map empty, and retries with the loaded persons'
        // org and country pairs.
        if (CollectionUtils.isEmpty(syncSetMapOfId)) {
            HashBasedTable<Long, Long, Long> syncTplMapTemp = HashBasedTable.create();

            for (Map.Entry<Long, DynamicObject> entry : salaryAdjRelPersonMap.entrySet()) {
                DynamicObject person = entry.getValue();
                syncTplMapTemp.put(SalaryAdjFieldFactory.getIdOfBaseProp(person, "org"),
                    SalaryAdjFieldFactory.getIdOfBaseProp(person, "country"), 0L);
            }

            doInitSyncTpl(syncTplMapTemp);
            LOGGER.info(
                "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.prevInitCommonResource doInitSyncTpl complete");
        }

        if (CollectionUtils.isEmpty(syncSetMapOfId)) {
            String message = ResManager.loadKDString("未找到任何匹配的定薪记录同步模板。",
                "BaseSalaryAdjSyncGenServiceImpl_2", "swc-hcdm-business", new Object[0]);
            initResult = BaseResult.message(message, 300);
            LOGGER.info(
                "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.prevInitCommonResource {}",
                message);
        } else {
            initResult = BaseResult.success(null);
        }
    }

    /**
     * Builds the org and country pairs to load templates for, from persons already loaded and from
     * a direct join of the record ids with their related persons. This happens before the records
     * themselves are queried, so template fields can be added to that query.
     */
    private void preInitSyncTpl(Set<Long> vidList) {
        HashBasedTable<Long, Long, Long> syncTplMapTemp = HashBasedTable.create();
        if (!CollectionUtils.isEmpty(salaryAdjRelPersonMap)) {
            for (Map.Entry<Long, DynamicObject> entry : salaryAdjRelPersonMap.entrySet()) {
                DynamicObject person = entry.getValue();
                syncTplMapTemp.put(SalaryAdjFieldFactory.getIdOfBaseProp(person, "org"),
                    SalaryAdjFieldFactory.getIdOfBaseProp(person, "country"), 0L);
            }
        }

        StringBuilder sql = new StringBuilder();

        sql.append(
            "select distinct b.fcountryid, b.forgid from t_hcdm_salaryadjrecord a join t_hcdm_decadjrelperson b on a.frelpersonid = b.fid "
                + "where a.fid in (0");
        vidList.forEach(ele -> sql.append(",?"));
        sql.append(')');
        try (DataSet dataSet = HCDMDbHelper.queryDataSet(sql.toString(), vidList.toArray())) {
            while (dataSet.hasNext()) {
                Row next = dataSet.next();
                syncTplMapTemp.put(next.getLong("forgid"), next.getLong("fcountryid"), 0L);
            }
        }
        LOGGER.info(
            "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.preInitSyncTpl syncTplMapTemp size is {}",
            syncTplMapTemp.size());
        doInitSyncTpl(syncTplMapTemp);
    }

    /**
     * Loads records and their related persons for the ids from the subclass. Templates come first
     * so that any record or person field they read is added to the select list. Records and
     * persons already held are checked for those fields; if a field is missing, everything is
     * reloaded, otherwise only the missing ids are queried.
     */
    protected void doInitSalaryAdjRecordAndRelPerson() {
        Set<Long> vidList = salaryAdjRecordVidSet();
        if (CollectionUtils.isEmpty(vidList)) {
            return;
        }

        // 预加载同步模板
        preInitSyncTpl(vidList);

        // 记录除原有属性的 组合同步模板所需的字段
        Set<String> recordPropName = Sets.newHashSetWithExpectedSize(20);
        Set<String> personPropName = Sets.newHashSetWithExpectedSize(20);
        // Base record fields read by classification and detail building. Template fields are
        // appended after them.
        StringBuilder field = new StringBuilder("id,boid,salaryadjrsn.id,standarditem.id,frequency.id,currency.id,amount,relpersonid,salaryadjfile.id,datasource,bussinessid,actualamount,issend,needpush,bsed,bsled,remark,enable,status,datastatus,createtime");
        if (!CollectionUtils.isEmpty(syncSetMapOfId)) {
            collectPropsFromSet(recordPropName, personPropName);
        }

        if (!CollectionUtils.isEmpty(salaryAdjRecordHisList)) {
            if (!CollectionUtils.isEmpty(recordPropName)) {
                abandonAdjRecIfPropAbsent(vidList, recordPropName);
            } else {
                // With no extra fields needed, records already held are not queried again.
                for (DynamicObject obj : salaryAdjRecordHisList) {
                    vidList.remove(obj.getLong("id"));
                }
            }
        }
        LOGGER.info(
            "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.doInitSalaryAdjRecordAndRelPerson vid size after adjust is {}",
            vidList.size());
        if (!CollectionUtils.isEmpty(vidList)) {
            for (String prop : recordPropName) {
                field.append(',').append(prop);
            }
            QFilter idFilter = new QFilter("id", "in", vidList);
            SWCDataServiceHelper serviceHelper =
                new SWCDataServiceHelper("hcdm_salaryadjrecord");
            DynamicObject[] salaryAdjRecords =
                serviceHelper.query(field.toString(), new QFilter[] {idFilter}, "id desc");
            if (!ArrayUtils.isEmpty(salaryAdjRecords)) {
                addSalaryAdjRecord(Arrays.asList(salaryAdjRecords));
            }
        }

        if (CollectionUtils.isEmpty(salaryAdjRecordHisList)) {
            return;
        }

        Set<Long> relPersonIds = salaryAdjRecordHisList.stream().map(ele -> ele.getLong("relpersonid"))
                .collect(Collectors.toSet());

        if (!CollectionUtils.isEmpty(salaryAdjRelPersonMap)) {
            if (!CollectionUtils.isEmpty(personPropName)) {
                abandonAdjPersonIfPropAbsent(personPropName, relPersonIds);
            } else {
                // With no extra person fields needed, persons already held are not queried again.
                relPersonIds.removeAll(salaryAdjRelPersonMap.keySet());
            }
        }

        LOGGER.info(
            "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.doInitSalaryAdjRecordAndRelPerson relPersonIds size "
                + "after adjust is {}",
            relPersonIds.size());

        if (!CollectionUtils.isEmpty(relPersonIds)) {
            // Base person fields read for org, country, person lookup and detail copying. Template
            // person fields are appended.
            field = new StringBuilder("id,country.id,org.id,empgroup.id,depcytype.id,salaystructure,depemp,adminorg,position,job,stdposition,empnumber,personname,joblevel,jobgrade");

            for (String prop : personPropName) {
                field.append(',').append(prop);
            }

            SWCDataServiceHelper serviceHelper =
                new SWCDataServiceHelper("hcdm_decadjrelperson");
            DynamicObject[] salaryAdjRelPersons =
                serviceHelper.query(field.toString(),
                    new QFilter[] {new QFilter("id", "in", relPersonIds)}, "id desc");
            if (!ArrayUtils.isEmpty(salaryAdjRelPersons)) {
                addSalaryAdjPerson(Arrays.asList(salaryAdjRelPersons));
            }
        }
    }

    /**
     * Reads each needed field from one held person. If any read throws, the field is missing from
     * what was loaded, so the whole map is cleared and every person is reloaded with the full
     * field list. Otherwise only persons not yet held are queried.
     */
    private void abandonAdjPersonIfPropAbsent(Set<String> personPropName, Set<Long> relPersonIds) {
        DynamicObject next = salaryAdjRelPersonMap.values().iterator().next();
        for (String prop : personPropName) {
            try {
                next.get(prop);
            } catch (Exception ex) {
                salaryAdjRelPersonMap.clear();
                return;
            }
        }
        relPersonIds.removeAll(salaryAdjRelPersonMap.keySet());
    }

    /**
     * Same probe for records, using the first held record. A failing read clears the list and
     * returns. After each successful read, the held record ids are removed from the ids to load.
     */
    private void abandonAdjRecIfPropAbsent(Set<Long> vidList, Set<String> recordPropName) {
        DynamicObject object = salaryAdjRecordHisList.get(0);
        for (String prop : recordPropName) {
            try {
                object.get(prop);
            } catch (Exception ex) {
                salaryAdjRecordHisList.clear();
                return;
            }
            for (DynamicObject obj : salaryAdjRecordHisList) {
                vidList.remove(obj.getLong("id"));
            }
        }
    }

    /**
     * Each fetch pair of a template holds the source entity name as its value and the field name
     * as its key. The entity name decides whether the field is added to the person query or to the
     * record query.
     */
    private void collectPropsFromSet(Set<String> recordPropName, Set<String> personPropName) {
        for (Map.Entry<Long, SalaryAdjSyncSet> entry : syncSetMapOfId.entrySet()) {
            SalaryAdjSyncSet syncSet = entry.getValue();
            Map<Long, Pair<String, String>> fetchOfProp = syncSet.getValueFetchOfProp();
            for (Map.Entry<Long, Pair<String, String>> pairEntry : fetchOfProp.entrySet()) {
                Pair<String, String> value = pairEntry.getValue();
                if ("hcdm_decadjrelperson".equals(value.getValue())) {
                    personPropName.add(value.getKey());
                } else if ("hcdm_salaryadjrecord".equals(value.getValue())) {
                    recordPropName.add(value.getKey());
                }
            }
        }
    }

    /** 定调薪记录的id集合 */
    protected abstract Set<Long> salaryAdjRecordVidSet();

    /** 同步记录数据初始化 */
    protected void doInitExistSalarySyncRec() {
        // Loads stored details of the held records, either under one of the loaded headers or of
        // type add ("1") under any header. They are grouped as record id, then header id, then
        // detail, which is what generateSynType reads.
        List<Long> salaryAdjRecordIds =
            salaryAdjRecordHisList.stream().map(ele -> ele.getLong("id"))
                .collect(Collectors.toList());
        QFilter recdFilter = new QFilter("salaryadjrecord.id", "in", salaryAdjRecordIds);
        Set<Long> syncIds =
            existSyncs.values().stream().map(ele -> ele.getLong("id"))
                .collect(Collectors.toSet());
        QFilter syncFilter = new QFilter("adjsalsyn", "in", syncIds).or("syntype", "=", "1");
        DynamicObject[] existSyncDetail = adjSalarySynDetailHelper.query(
            SalaryAdjSyncConstants.SYNC_DETAIL_QUERY_PROPS,
            new QFilter[] {syncFilter, recdFilter});
        LOGGER.info(
            "Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.doInitExistSalarySyncRec existSyncDetails size is {}",
            existSyncDetail.length);
        // An existing map is kept and extended, so details loaded earlier stay present.
        existSyncDetails = existSyncDetails == null
            ? Maps.newHashMapWithExpectedSize(existSyncDetail.length) : existSyncDetails;
        for (DynamicObject detail : existSyncDetail) {
            long recordId = detail.getLong("salaryadjrecord.id");
            long syncId = detail.getLong("adjsalsyn");
            Map<Long, DynamicObject> syncDetailMap =
                existSyncDetails.computeIfAbsent(recordId, recKey -> Maps.newHashMapWithExpectedSize(2));
            // One detail per record and header. If a record has several details under one header,
            // the last one loaded is kept.
            syncDetailMap.put(syncId, detail);
        }
    }

    /**
     * 同步模板map数据初始化
     *
     * @param syncTplMapTemp
     *            单据关联中的组织和所在地的组合
     */
    protected void doInitSyncTpl(HashBasedTable<Long, Long, Long> syncTplMapTemp) {
        // Resolves templates for each org and country cell of the table, removing cells as they
        // are resolved. The order is: templates of existing headers, then templates the org
        // created or is assigned, then templates shared by superior orgs. Cells left at the end
        // have no template.
        if (syncTplMapTemp == null || syncTplMapTemp.isEmpty()) {
            return;
        }
        syncSetMapOfId = syncSetMapOfId == null ? Maps.newHashMapWithExpectedSize(syncTplMapTemp.size()) : syncSetMapOfId;
        LOGGER.info("Trace By Quinn: BaseSalaryAdjSyncGenServiceImpl.doInitSyncTpl "
            + "doInitSyncTplFromExistSync syncTplMapTemp size is {}", syncTplMapTemp.size());
        // Cells already served by an existing header's template are settled here and removed from
        // the table.
        doInitSyncTplFromExistSync(syncTplMapTemp);

        if (syncTplMapTemp.isEmpty()) {
            return;
        }

        HashBasedTable<Long, Long, DynamicObject> parentShareTpl = HashBasedTable.create();
        List<Pair<Long, Long>> coveredTpl = Lists.newArrayListWithCapacity(syncTplMapTemp.size());

        LOGGER.info(" syncTplMapTemp orgids:{}", JSON.toJSONString(syncTplMapTemp));
        // Each org gets its own permission filter, so the templates loaded depend on which org
        // asks.
        for (Long orgId : syncTplMapTemp.rowKeySet()) {
            QFilter filter =
                SWCPermissionServiceHelper.getBaseDataFilter("hcdm_adjsalarysynset",
                    orgId);
            Map<Long, Long> placeHolder = syncTplMapTemp.row(orgId);
            HashSet<Long> countryIds = Sets.newHashSet(placeHolder.keySet());
            DynamicObject[] synSetArr = loadSynSet(countryIds, filter);
            if (ArrayUtils.isEmpty(synSetArr)) {
                continue;
            }
            for (DynamicObject synSet : synSetArr) {
                String areaType = synSet.getString("areatype");
                long countryId = synSet.getLong("country.id");
                long createOrgId = synSet.getLong("createorg.id");
                long id = synSet.getLong("id");
                // A template created by the org itself is direct. It counts when it is any-area
                // with country 0, or when its country is one the org needs.
                if (createOrgId == orgId) {
                    // 模板本级
                    coveredTpl.add(new Pair<>(orgId, countryId));
                    if (countryId == 0L && "1".equals(areaType)) {
                        syncSetDirectMap.put(orgId, countryId, id);
                        syncSetMapOfId.put(id, new SalaryAdjSyncSet(synSet));
                    } else if (syncTplMapTemp.contains(orgId, countryId)) {
                        syncSetDirectMap.put(orgId, countryId, id);
                        syncSetMapOfId.put(id, new SalaryAdjSyncSet(synSet));
                    }
                } else {
                    // Templates from other orgs never override a direct cell.
                    if (syncSetDirectMap.get(orgId, countryId) != null) {
                        continue;
                    }
                    String ctrlStrategy = synSet.getString("ctrlstrategy");
                    // Shared templates are kept by their creating org and used only in the
                    // superior-org pass below.
                    if ("5".equals(ctrlStrategy)) {
                        parentShareTpl.put(createOrgId, countryId, synSet);
                    } else if ("1".equals(areaType) && countryId == 0L
                                || syncTplMapTemp.contains(orgId, countryId)) {
                        coveredTpl.add(new Pair<>(orgId, countryId));
                        //存在多个定向模板时，就是无可用模板  就是唯一才算找到
                        Long oldId = syncSetAssignMap.put(orgId, countryId, id);
                        if (oldId != null) {
                            syncSetDirectMap.put(orgId, countryId, -1L);
                            syncSetAssignMap.remove(orgId, countryId);
                        } else {
                            syncSetMapOfId.put(id, new SalaryAdjSyncSet(synSet));
                        }
                    }
                }
            }
        }

        // 只留都没有的
        for (Pair<Long, Long> pair : coveredTpl) {
            Long orgId = pair.getKey();
            Long countryId = pair.getValue();
            if (countryId == 0L) {
                syncTplMapTemp.rowKeySet().remove(orgId);
            } else {
                syncTplMapTemp.remove(orgId, countryId);
            }
        }

        if (syncTplMapTemp.isEmpty()) {
            return;
        }
        Set<Long> orgIds = syncTplMapTemp.rowKeySet();

        IOrgService orgService = ServiceFactory.getService(IOrgService.class);
        // Superior orgs are fetched only for orgs that still have unresolved cells.
        Map<Long, List<Long>> allSuperiorOrg = orgService.getAllSuperiorOrgs("28",
            Lists.newArrayList(orgIds));
        if (CollectionUtils.isEmpty(allSuperiorOrg)) {
            return;
        }
        for (Map.Entry<Long, List<Long>> entry : allSuperiorOrg.entrySet()) {
            Long orgId = entry.getKey();
            Map<Long, Long> row = syncTplMapTemp.row(orgId);
            // Adding country 0 to the row lets a superior's any-country shared template match as
            // well. It is added before iterating, so that cell is also searched.
            row.put(0L, 0L);
            List<Long> superOrgIds = entry.getValue();
            for (Map.Entry<Long, Long> placeholderOfCountry : row.entrySet()) {
                // The first superior in the service's list order that shares a template for this
                // country wins.
                for (Long superOrgId : superOrgIds) {
                    Long countryId = placeholderOfCountry.getKey();
                    DynamicObject object = parentShareTpl.get(superOrgId, countryId);
                    if (object != null) {
                        long setId = object.getLong("id");
                        syncSetParentMap.put(orgId, countryId, setId);
                        // putIfAbsent keeps a wrapper already loaded for the same template id.
                        syncSetMapOfId.putIfAbsent(setId, new SalaryAdjSyncSet(object));
                        break;
                    }
                }
            }
        }
    }

    /**
     * 从已生成的同步记录中 补足必要数据
     *
     * @param syncTplMapTemp
     *            单据关联中的组织和所在地的组合
     */
    protected void doInitSyncTplFromExistSync(HashBasedTable<Long, Long, Long> syncTplMapTemp) {
        // Loads either all headers of the event or, when adjSalSynId is set, only that header.
        // Each header is stored by org and country.
        Long eventId = event.getLong("id");
        DynamicObject [] existSyncObjs;
        if (adjSalSynId == 0){
            existSyncObjs = adjSalarySynHelper.query(
                "id,org,country,salaryadjevent,syncschedule.id,syncstrategy,batchnumber,syntypes,synstatus,syntime,"
                    + "modifier,adjsalarysynset,totalnum,successnum,failnum,errormsg,"
                    + "datasource,srcbill,srcbillid,createtime,needrepush,syntimes",
                new QFilter[]{new QFilter("salaryadjevent.id", "=", eventId)});
        }else{
            existSyncObjs = adjSalarySynHelper.query(
                "id,org,country,salaryadjevent,syncschedule.id,syncstrategy,batchnumber,syntypes,synstatus,syntime,"
                    + "modifier,adjsalarysynset,totalnum,successnum,failnum,errormsg,"
                    + "datasource,srcbill,srcbillid,createtime,needrepush,syntimes",
                new QFilter[]{new QFilter("id", "=", adjSalSynId)});
        }
        // With no headers, the maps are still created, so later steps can read them without null
        // checks.
        if (ArrayUtils.isEmpty(existSyncObjs)) {
            this.existSyncs =
                existSyncs == null ? HashBasedTable.create(0, 0) : existSyncs;
            this.existSyncDetails =
                existSyncDetails == null ? Maps.newHashMapWithExpectedSize(0) : existSyncDetails;
            return;
        }
        List<Long> setIds = Lists.newArrayListWithCapacity(existSyncObjs.length);
        this.existSyncs =
            existSyncs == null ? HashBasedTable.create(existSyncObjs.length, 4) : existSyncs;
        for (DynamicObject sync : existSyncObjs) {
            Long orgId = sync.getLong("org.id");
            Long countryId = sync.getLong("country.id");
            existSyncs.put(orgId, countryId, sync);
            // A header with a template settles the cell it belongs to in the direct table and
            // removes the cell from the pending set. Its template is then loaded by id.
            Long placeholder = syncTplMapTemp.get(orgId, countryId);
            if (placeholder != null) {
                long setId = sync.getLong("adjsalarysynset.id");
                if (setId != 0L) {
                    syncSetDirectMap.put(orgId, countryId, setId);
                    syncTplMapTemp.remove(orgId, countryId);
                    setIds.add(setId);
                }
            }
        }
        loadSyncSet(setIds);
    }

    private DynamicObject[] loadSynSet(Set<Long> countryIds, QFilter... filter) {
        // Matches templates for the given countries or any-area templates, and only those with
        // status "C" and enabled. These filters are appended after any caller filters, such as the
        // permission filter.
        QFilter countryFilter = new QFilter("country.id", "in", countryIds);
        countryFilter.or(new QFilter("areatype", "=", "1"));
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter[] filters;
        if (ArrayUtils.isEmpty(filter)) {
            filters = new QFilter[]{countryFilter, statusFilter, enableFilter};
        } else {
            filters = Arrays.copyOf(filter, filter.length + 3);
            filters[filter.length] = countryFilter;
            filters[filter.length + 1] = statusFilter;
            filters[filter.length + 2] = enableFilter;
        }
        return adjSalarySynSetHelper.query(
            "id,createorg,areatype,country,syncstrategy,syncschedule,ctrlstrategy,"
                + "entryentity.bizitem,entryentity.salarystditem,fieldentry.salaryadjfield,fieldentry.bizitemprop",
            filters);
    }

    private void loadSyncSet(Collection<Long> setIds) {
        if (CollectionUtils.isEmpty(setIds)) {
            return;
        }
        DynamicObject[] adjSalarySynSet = adjSalarySynSetHelper.query(
            "id,createorg,areatype,country,syncstrategy,syncschedule,ctrlstrategy,"
                + "entryentity.bizitem,entryentity.salarystditem,fieldentry.salaryadjfield,fieldentry.bizitemprop",
            new QFilter[]{new QFilter("id", "in", setIds)});
        for (DynamicObject synSet : adjSalarySynSet) {
            // Templates loaded by id replace any wrapper held under the same id.
            syncSetMapOfId.put(synSet.getLong("id"), new SalaryAdjSyncSet(synSet));
        }
    }

    /**
     * Only takes effect if set before generateSyncData, because the header query runs during
     * initialization.
     */
    public void setAdjSalSynId(long adjSalSynId) {
        this.adjSalSynId = adjSalSynId;
    }
}
