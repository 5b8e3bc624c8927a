/*
 * Turns onboarding bills into single-person candidate salary-setting applications through the
 * platform's push conversion, then fills the generated applications with data.
 * pushToCandSetSalAppl first finds applications already linked to the given onboarding ids, gives
 * any that lack one the requested salary activity and saves them, then pushes only the remaining
 * ids with the arguments from getPushArgs. Both paths return one result map per bill, keyed by
 * onbrdinfoid, success, message, candsetsalapplid and candsetsalapplnum.
 * generateFullCandSetSalAppl enriches applications in place: it gathers ids, runs bulk lookups
 * once, then fills each application from the candidate's offer when one exists, or else from
 * strategy-derived defaults, and finally matches standard tables.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.common.utils.DateUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * 入职单下推薪酬定薪申请单具体转换逻辑
 */
public class OnBrdInfoPushToCandSetSalApplService {
    private static final Log LOGGER = LogFactory.getLog(OnBrdInfoPushToCandSetSalApplService.class);
    /**
     * Source and target entity numbers of the push conversion; getPushArgs depends on both.
     */
    private static final String HOM_ONBRDINFO_KEY = "hom_onbrdinfo";
    private static final String HCDM_SINGLECANDSETSALAPPL_KEY = "hcdm_singlecandsetsalappl";
    private static final String TRANS_DATE = "transdate";
    private static final String DEPARTMENTTYPE = "departmenttype";


    /**
     * Builds one selected row per id, in list order, keeping duplicates. A null or empty list
     * returns an immutable empty list, so callers must not add to the result.
     */
    public static List<ListSelectedRow> getListSelectedRowList(List<Long> onBrdInfoIds) {
        if (CollectionUtils.isEmpty(onBrdInfoIds)) {
            return ImmutableList.of();
        }
        List<ListSelectedRow> selectedRows = Lists.newArrayListWithCapacity(onBrdInfoIds.size());
        for (Long id : onBrdInfoIds) {
            selectedRows.add(new ListSelectedRow(id));
        }
        return selectedRows;
    }

    /**
     * Returns null for a null or empty map; pushToCandSetSalAppl only calls it once it holds at
     * least one entry. The map's keys become the selected source bills.
     */
    public static PushArgs getPushArgs(Map<Long, Long> onBrdInfoIdToActIdMap) {
        if (CollectionUtils.isEmpty(onBrdInfoIdToActIdMap)) {
            return null;
        }
        List<ListSelectedRow> selectedRows = getListSelectedRowList(Lists.newArrayList(onBrdInfoIdToActIdMap.keySet()));
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(HOM_ONBRDINFO_KEY);
        pushArgs.setTargetEntityNumber(HCDM_SINGLECANDSETSALAPPL_KEY);
        // A conversion report is requested so that, on failure, pushToCandSetSalAppl can read
        // per-bill results from getBillReports.
        pushArgs.setBuildConvReport(true);
        pushArgs.setSelectedRows(selectedRows);
        // The whole onboarding-id-to-activity-id map travels as a Base64 string under the custom
        // parameter key onBrdInfoIdToActIdMap. Any reader must use that key and deserialize the
        // same map type.
        pushArgs.getCustomParams().put("onBrdInfoIdToActIdMap", SerializationUtils.serializeToBase64(onBrdInfoIdToActIdMap));
        return pushArgs;
    }

    /**
     * Returns null, not an empty list, for null or empty input. Otherwise the result holds update
     * results for bills that already had an application, followed by push results for the rest.
     * Example: input {1→10, 2→20} with an application already existing for bill 1 gives bill 1 an
     * update result, and only {2→20} is pushed.
     */
    public static List<Map<String, Object>> pushToCandSetSalAppl(Map<Long, Long> onBrdInfoIdToActIdMap) {
        if (CollectionUtils.isEmpty(onBrdInfoIdToActIdMap)) {
            return null;
        }
        // 先根据入职单是否有对应的薪酬定薪申请单
        DynamicObject[] result = CandidateSetSalApplyHelper.getExistCandidateSetSalApplByOnBrdInfoId(onBrdInfoIdToActIdMap.keySet());
        // Keys each existing application by the onbrdinfo of its first person entry, so every
        // returned application must have at least one person entry. If two applications share an
        // onboarding id, the later one wins.
        Map<Long, DynamicObject> onBrdInfoIdToCandApplMap = Arrays.stream(result).collect(Collectors.toMap(dy -> dy.getDynamicObjectCollection("candsetsalperson").get(0).getLong("onbrdinfo"),
                dy -> dy,
                (o1, o2) -> o2));
        List<Map<String, Object>> updateResult = Lists.newArrayList();
        boolean saveSuccess = true;
        // 对于已经下推过的薪酬定薪申请更新其薪酬活动字段
        if (!CollectionUtils.isEmpty(onBrdInfoIdToCandApplMap)) {
            // 更新薪酬定薪申请的薪酬活动
            HRBaseServiceHelper CANDSETSALACT_HELPER = new HRBaseServiceHelper("hcdm_candsetsalact");
            HRBaseServiceHelper SINGLECANDSETSALAPPL_HELPER = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
            // Activity ids are read from the caller's map by onboarding id.
            for (Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                Long onBrdInfoId = entry.getKey();
                Long actId = onBrdInfoIdToActIdMap.get(onBrdInfoId);
                DynamicObject candSetSalActDy = entry.getValue().getDynamicObject("candsetsalact");
                // Only applications without an activity receive one. An application that already
                // has an activity keeps it, even when the map names a different id.
                if (Objects.isNull(candSetSalActDy)) {
                    // An empty activity object carrying only the id acts as a reference by id, so
                    // no activity is loaded.
                    DynamicObject emptyAct = CANDSETSALACT_HELPER.generateEmptyDynamicObject();
                    emptyAct.set("id", actId);
                    entry.getValue().set("candsetsalact", emptyAct);
                }
            }
            // All existing applications are saved in one call, so a single failure marks every one
            // of them as failed.
            try {
                SINGLECANDSETSALAPPL_HELPER.save(onBrdInfoIdToCandApplMap.values().toArray(new DynamicObject[0]));
            } catch (Exception exception) {
                LOGGER.error("pushToCandSetSalAppl, update candsetsalact fail and exception is", exception);
                saveSuccess = false;
                // Failure entries carry the exception message. Unlike every other result entry,
                // they have no billstatus key.
                for (Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", false);
                    dataRes.put("message", exception.getMessage());
                    dataRes.put("candsetsalapplid", null);
                    dataRes.put("candsetsalapplnum", null);
                    updateResult.add(dataRes);
                }
            }

            // On success, the id, bill number and status are read from the in-memory objects that
            // were just saved.
            if (saveSuccess) {
                for (Entry<Long, DynamicObject> entry : onBrdInfoIdToCandApplMap.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", true);
                    dataRes.put("message", null);
                    dataRes.put("candsetsalapplid", entry.getValue().getLong("id"));
                    dataRes.put("candsetsalapplnum", entry.getValue().getString("billno"));
                    dataRes.put("billstatus", entry.getValue().getString("billstatus"));
                    updateResult.add(dataRes);
                }
            }
        }

        Map<Long, Long> newOnBrdInfoIdToActIdMap = Maps.newHashMapWithExpectedSize(onBrdInfoIdToActIdMap.size());
        // 找出还没被下推的入职单id列表
        if (CollectionUtils.isEmpty(onBrdInfoIdToCandApplMap)) {
            newOnBrdInfoIdToActIdMap = onBrdInfoIdToActIdMap;
        } else {
            for (Map.Entry<Long, Long> entry : onBrdInfoIdToActIdMap.entrySet()) {
                Long onBrdInfoId = entry.getKey();
                if (!onBrdInfoIdToCandApplMap.containsKey(onBrdInfoId)) {
                    newOnBrdInfoIdToActIdMap.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // When every bill already had an application, no push happens and a copy of the update
        // results is returned.
        if (CollectionUtils.isEmpty(newOnBrdInfoIdToActIdMap)) {
            List<Map<String, Object>> resultList = Lists.newArrayListWithExpectedSize(updateResult.size());
            resultList.addAll(updateResult);
            return resultList;
        }
        PushArgs pushArgs = getPushArgs(newOnBrdInfoIdToActIdMap);
        List<Map<String, Object>> pushResult = Lists.newArrayListWithExpectedSize(newOnBrdInfoIdToActIdMap.size());
        try {
            // pushAndSave converts and saves the target bills in one step. Any exception thrown
            // inside this try, including from the lookups below, falls into the catch that marks
            // every pushed bill as failed.
            ConvertOperationResult convertOperationResult = ConvertServiceHelper.pushAndSave(pushArgs);
            boolean success = convertOperationResult.isSuccess();
            if (success) {
                // 如果返回成功，则解析target_bill_ids，查出新增定薪申请信息
                Set<Object> targetBillIds = convertOperationResult.getTargetBillIds();
                // Maps each newly created application back to its onboarding id. The lookups below
                // expect an entry for every pushed id.
                Map<Long, DynamicObject> onBrdInfoIdToCandidateSetSalApplMap = CandidateSetSalApplyHelper.getOnBrdInfoIdToCandidateSetSalApplMapByApplId(targetBillIds);
                for (Entry<Long, Long> entry : newOnBrdInfoIdToActIdMap.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", true);
                    dataRes.put("message", null);
                    dataRes.put("candsetsalapplid", onBrdInfoIdToCandidateSetSalApplMap.get(
                            entry.getKey()).getLong("id"));
                    dataRes.put("candsetsalapplnum", onBrdInfoIdToCandidateSetSalApplMap.get(
                            entry.getKey()).getString("billno"));
                    dataRes.put("billstatus", onBrdInfoIdToCandidateSetSalApplMap.get(entry.getKey()).getString("billstatus"));
                    pushResult.add(dataRes);
                }
            } else {
                // 返回失败，则通过billReports中的billId和失败信息返回
                List<SourceBillReport> billReports = convertOperationResult.getBillReports();
                // Report bill ids are converted through String to Long so they match onboarding
                // ids. If two reports carry the same id, the later one wins.
                Map<Long, SourceBillReport> map = billReports.stream().collect(Collectors.toMap(billReport -> Long.valueOf(String.valueOf(billReport.getBillId())),
                        billReport -> billReport,
                        (o1, o2) -> o2));
                // On failure, only bills that have a report appear in the results. Each entry's
                // success flag comes from its own report, so a bill can show true while the
                // overall push failed. Fail messages are joined with commas.
                for (Entry<Long, SourceBillReport> entry : map.entrySet()) {
                    Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                    dataRes.put("onbrdinfoid", entry.getKey());
                    dataRes.put("success", entry.getValue().isSuccess());
                    dataRes.put("message", String.join(",", entry.getValue().getFailMessages()));
                    dataRes.put("candsetsalapplid", null);
                    dataRes.put("candsetsalapplnum", null);
                    dataRes.put("billstatus", null);
                    pushResult.add(dataRes);
                }
            }
        } catch (Exception exception) {
            LOGGER.error("pushToCandSetSalAppl, pushAndSave fail and exception is", exception);
            for (Entry<Long, Long> entry : newOnBrdInfoIdToActIdMap.entrySet()) {
                Map<String, Object> dataRes = Maps.newHashMapWithExpectedSize(4);
                dataRes.put("onbrdinfoid", entry.getKey());
                dataRes.put("success", false);
                // Every pushed bill gets the same localized generic conversion-error message; the
                // exception itself is only logged.
                dataRes.put("message", ResManager.loadKDString("单据转换异常，请联系管理员", "OnBrdInfoPushToCandSetSalApplService_1", "swc-hcdm-business", new Object[0]));
                dataRes.put("candsetsalapplid", null);
                dataRes.put("candsetsalapplnum", null);
                dataRes.put("billstatus", null);
                pushResult.add(dataRes);
            }
        }
        // Update results come first, then push results.
        List<Map<String, Object>> resultList = Lists.newArrayListWithExpectedSize(updateResult.size() + pushResult.size());
        resultList.addAll(updateResult);
        resultList.addAll(pushResult);
        return resultList;
    }


    /**
     * Works on the given map's application objects in place and returns the same map. Each
     * application is treated as having a single person entry, and only the first entry is read and
     * filled.
     */
    public static Map<Long, DynamicObject> generateFullCandSetSalAppl(Map<Long, DynamicObject> candSetSalApplyMap) {
        LOGGER.info("[candbotp] originDynamicObjectMap id is [{}], generateFullCandSetSalAppl begin", candSetSalApplyMap.keySet());
        Set<Long> candidateIds = Sets.newHashSetWithExpectedSize(candSetSalApplyMap.size());
        Set<Long> onBrdInfoIdSet = Sets.newHashSetWithExpectedSize(candSetSalApplyMap.size());
        Set<Long> salStructIdSet = Sets.newHashSetWithExpectedSize(candSetSalApplyMap.size());
        Set<Long> stdScmIdSet = Sets.newHashSetWithExpectedSize(candSetSalApplyMap.size());
        // 收集id信息，用于构造map映射
        colletIds(candSetSalApplyMap, candidateIds, onBrdInfoIdSet, salStructIdSet, stdScmIdSet);
        Map<Long, Set<DynamicObject>> structAndBoidScmMap = Maps.newHashMapWithExpectedSize(salStructIdSet.size());
        Map<Long, Map<Long, DynamicObject>> scmBoidToVersionDynMap = Maps.newHashMapWithExpectedSize(salStructIdSet.size());
        //查询&&转化标准薪酬方案
        CandSetSalApplyMatchGradeHelper.queryAndTransToStdScmMap(salStructIdSet, stdScmIdSet, structAndBoidScmMap, scmBoidToVersionDynMap);
        // Keyed by candidate id. Each value maps an entity number, such as hom_onbrdinfo or
        // hcf_caneduexp, to that candidate's related record.
        Map<Long, Map<String, DynamicObject>> candIdRelEntityMap = CandidateSetSalaryApplInfoGatherService.gatherOnBrdBillInfo(candidateIds);
        List<DynamicObject> onBrdInfoDyList = candIdRelEntityMap.values().stream().map(map -> map.get("hom_onbrdinfo")).collect(Collectors.toList());
        Map<Long, DynamicObject> candidateSetSalaryInfoMap = CandidateSetSalApplyHelper.getCandidateSetSalaryInfoMapByOnBrdInfos(onBrdInfoDyList);
        // 3.按照薪酬策略转换入职单对应的行政组织为对应的业务组织
        Map<Long, Long> adminAndStrategyOrgIdMap = getAdminOrgByCSStrategy(onBrdInfoDyList);
        LOGGER.info("[candbotp] OnBrdInfoPushToCandSetSalApplService buMap = {}", adminAndStrategyOrgIdMap);
        Map<Long, Long> onBrdInfoIdToDepEmpIdMap = CandidateSetSalApplyHelper.getDepEmpIdByOnBrdBillId(onBrdInfoIdSet);
        // Collects candidates whose salary data came from an offer, so that matchStdTable can tell
        // them apart.
        Set<Long> hasOfferCandidateIds = Sets.newHashSetWithExpectedSize(candSetSalApplyMap.size());
        for (Entry<Long, DynamicObject> entry : candSetSalApplyMap.entrySet()) {
            DynamicObject applyDyn = entry.getValue();
            DynamicObjectCollection personEnties = applyDyn.getDynamicObjectCollection("candsetsalperson");
            // Applications without person entries are skipped and left unchanged.
            if (CollectionUtils.isEmpty(personEnties)) {
                continue;
            }
            DynamicObject personEntry = personEnties.get(0);
            long candidateId = personEntry.getLong("candidate.id");
            // Expects gathered data for every candidate; a missing entry would throw on the next
            // line.
            Map<String, DynamicObject> entityDynamicObjectMap = candIdRelEntityMap.get(candidateId);
            DynamicObject onBrdBill = entityDynamicObjectMap.get("hom_onbrdinfo");
            DynamicObject eduExpDy = entityDynamicObjectMap.get("hcf_caneduexp");
            DynamicObject candOcpQualDy = entityDynamicObjectMap.get("hcf_canocpqual");
            DynamicObject departmentTypeDy = entityDynamicObjectMap.get("haos_departmenttype");
            DynamicObject industryTypeDy = entityDynamicObjectMap.get("hbss_industrytype");
            // Department and industry types are copied even when null, which clears any earlier
            // value.
            personEntry.set(DEPARTMENTTYPE, departmentTypeDy);
            personEntry.set("industrytype", industryTypeDy);
            //设置实际转正日期
            personEntry.set("realregulardate", DateUtils.setTransDate(onBrdBill));
            // 入职建档&&仅建档人员才需要设置
            fillDepEmpId(onBrdBill, onBrdInfoIdToDepEmpIdMap, personEntry);
            //填充学历经验信息
            fillEduExpInfo(eduExpDy, personEntry);
            //填充从业资格信息
            fillCandOcpQualInfo(candOcpQualDy, personEntry);
            // 填充托管人员信息
            CandidateSetSalApplyHelper.fillEscrowStaff(personEntry);

            //候选人定薪信息（offer）
            DynamicObject candidateSetSalaryInfoDy = candidateSetSalaryInfoMap.get(candidateId);
            // An offer takes priority: organization, adjustment reason, structure and scheme,
            // country and salary items all come from it. Without an offer, the organization comes
            // from strategy, structure and scheme are matched, and items come from the scheme.
            if (Objects.nonNull(candidateSetSalaryInfoDy)) {
                LOGGER.info("[candbotp] candidateSetSalaryInfoDy is not null...");
                // 用offer替换默认字段
                fillOrgByOffer(candidateSetSalaryInfoDy, applyDyn);
                // 薪酬调整原因
                fillSalaryAdjRsnByOffer(candidateSetSalaryInfoDy, applyDyn);
                // 标准工资结构&&标准工资方案
                // 填充薪酬结构和标准薪酬结构
                fillSalStructAndScmByOffer(candidateSetSalaryInfoDy, personEntry);
                // 填充国家/地区
                fillCountryByOfferStruct(candidateSetSalaryInfoDy, applyDyn);
                // 标准薪酬项
                fillItemInfoByOffer(candidateSetSalaryInfoDy, personEntry);
                hasOfferCandidateIds.add(candidateId);
            } else {
                LOGGER.info("[candbotp] candidateSetSalaryInfoDy is null...");
                // 填充业务组织
                fillOrgByCSStrategy(adminAndStrategyOrgIdMap, onBrdBill, applyDyn);
                // 标准工资结构&&标准工资方案
                CandSetSalApplyMatchGradeHelper.fillSalStructAndScm(personEntry, structAndBoidScmMap, scmBoidToVersionDynMap);
                // 标准薪酬项
                fillItemInfo(personEntry);
            }
        }
        // 补充标准表信息
        CandSetSalApplyMatchGradeHelper.matchStdTable(candSetSalApplyMap.values(), hasOfferCandidateIds);
        return candSetSalApplyMap;
    }

    /**
     * Reads only the first person entry of each application and calls get(0) without checking, so
     * every application must have one. A structure or scheme id of zero means none is set and is
     * not collected.
     */
    private static void colletIds(Map<Long, DynamicObject> candSetSalApplyMap, Set<Long> candidateIds, Set<Long> onBrdInfoIdSet, Set<Long> salStructIdSet, Set<Long> stdScmIdSet) {
        for (Entry<Long, DynamicObject> entry : candSetSalApplyMap.entrySet()) {
            DynamicObject applyDyn = entry.getValue();
            DynamicObjectCollection personDyns = applyDyn.getDynamicObjectCollection("candsetsalperson");
            // 因为是单人定薪申请单
            DynamicObject personDyn = personDyns.get(0);
            candidateIds.add(personDyn.getLong("candidate.id"));
            onBrdInfoIdSet.add(personDyn.getLong("onbrdinfo"));
            Long structId = personDyn.getLong("salarystructure.id");
            if (structId != null && structId != 0L)
                salStructIdSet.add(structId);
            Long stcScmId = personDyn.getLong("stdscmvid.id");
            if (stcScmId != null && stcScmId != 0L) {
                stdScmIdSet.add(stcScmId);
            }
        }
    }


    /**
     * Rebuilds the salary records from the standard scheme version, keeping only items whose
     * structure equals the application's structure. Example: scheme entries with structures A, B,
     * A and application structure A give two records with seq 1 and 2.
     */
    private static void fillItemInfo(DynamicObject personEntry) {
        // When isCanAddItem says no, existing records stay untouched. Otherwise structure and
        // scheme are read without null checks.
        if (!CandidateSetSalApplyHelper.isCanAddItem(personEntry)) {
            return;
        }
        // 薪酬结构
        DynamicObject applySalStructDyn = personEntry.getDynamicObject("salarystructure");
        // 标准薪酬方案
        DynamicObject stdScmVidDyn = personEntry.getDynamicObject("stdscmvid");
        Date setSalDate = personEntry.getDate("setsalaryeffdt");
        Long applySalStructId = applySalStructDyn.getLong("id");
        DynamicObjectCollection personRecordDys = personEntry.getDynamicObjectCollection("persetsalrec");
        // Existing records are cleared first, so repeated calls do not duplicate items.
        personRecordDys.clear();
        DynamicObjectCollection scmItemEntry = stdScmVidDyn.getDynamicObjectCollection("entryentity");

        int index = 0;
        for (DynamicObject itemDyn : scmItemEntry) {
            Long structId = itemDyn.getLong("salstructurent.id");
            if (!applySalStructId.equals(structId)) {
                continue;
            }
            DynamicObject emptyRecord = personRecordDys.addNew();
            index++;
            emptyRecord.set("seq", index);
            // Each record runs from the salary effective date up to the maximum end date from
            // getMaxBsled.
            emptyRecord.set("itembsled", CandidateSetSalApplyHelper.getMaxBsled());
            emptyRecord.set("itembsed", setSalDate);
            emptyRecord.set("standarditem", itemDyn.getDynamicObject("standarditem"));
        }
    }

    /**
     * Copies each offer field named by a key of CANDIDATE_SET_SALARY_PERSON_MAP into the
     * person-entry field named by its value.
     */
    private static void fillSalStructAndScmByOffer(DynamicObject candidateSetSalaryInfoDy, DynamicObject personEntry) {
        for (Map.Entry<String, String> entry : CandidateSetSalaryApplInfoGatherService.CANDIDATE_SET_SALARY_PERSON_MAP.entrySet()) {
            personEntry.set(entry.getValue(), candidateSetSalaryInfoDy.get(entry.getKey()));
        }
    }

    /**
     * Asks the hrcs strategy service which HR business unit serves each onboarding bill's admin
     * org. Returns a map from admin org to unit id, or null when there are no orgs or the service
     * returns an empty result.
     */
    private static Map<Long, Long> getAdminOrgByCSStrategy(List<DynamicObject> onBrdInfoDyList) {
        Map<Long, Long> adminAndStrategyOrgIdMap = null;
        // Admin orgs are gathered as a set, so bills sharing an org cause a single lookup.
        Set<Long> aAdminOrgIdSet = onBrdInfoDyList.stream().map(dy -> dy.getLong("aadminorg.boid")).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(aAdminOrgIdSet)) {
            Map<Long, Set<Long>> orgId2BusinessType = Maps.newHashMapWithExpectedSize(aAdminOrgIdSet.size());
            for (Long aAdminOrgId : aAdminOrgIdSet) {
                // Each org is queried with the same single business type.
                orgId2BusinessType.put(aAdminOrgId, Sets.newHashSet(107020L));
            }
            LOGGER.info("OnBrdInfoPushToCandSetSalApplService getHrBuByBusinessType pram= {}", orgId2BusinessType);
            List<Map<String, Long>> result = (List<Map<String, Long>>) SWCMServiceUtils.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{orgId2BusinessType, 1010L});
            LOGGER.info("OnBrdInfoPushToCandSetSalApplService getHrBuByBusinessType result= {}", result);
            if (!CollectionUtils.isEmpty(result)) {
                adminAndStrategyOrgIdMap = Maps.newHashMapWithExpectedSize(result.size());
                for (Map<String, Long> map : result) {
                    // Each result row gives one pair under the keys adminOrgId and hrBuId; a
                    // repeated admin org keeps the last row.
                    adminAndStrategyOrgIdMap.put(map.get("adminOrgId"), map.get("hrBuId"));
                }
            }
        }
        return adminAndStrategyOrgIdMap;
    }

    /**
     * Copies the offer's salary records in order of seq, then id, and renumbers them from 1.
     * Example: records with (seq, id) of (2,5), (1,9), (1,3) become seq 1 for id 3, seq 2 for id 9
     * and seq 3 for id 5. Records are appended; existing ones are not cleared.
     */
    private static void fillItemInfoByOffer(DynamicObject candidateSetSalaryInfoDy, DynamicObject personEntry) {
        DynamicObjectCollection candidateRecords = candidateSetSalaryInfoDy.getDynamicObjectCollection("entryentity");
        List<DynamicObject> sortCandidateRecords =
                candidateRecords.stream()
                        .sorted(Comparator.comparing((DynamicObject dy) -> dy.getInt("seq"))
                                .thenComparing(dy -> dy.getLong("id")))
                        .collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(sortCandidateRecords)) {
            DynamicObjectCollection personRecordDys = personEntry.getDynamicObjectCollection("persetsalrec");
            for (int i = 0; i < sortCandidateRecords.size(); i++) {
                DynamicObject candidateRecord = sortCandidateRecords.get(i);
                DynamicObject emptyRecord = personRecordDys.addNew();
                emptyRecord.set("seq", i + 1);
                // Each offer field named by a key of CANDIDATE_SET_SALARY_MAP goes into the record
                // field named by its value. The dates and keep-amount flag below are set after it,
                // so they override any mapped values.
                for (Map.Entry<String, String> mapEntry : CandidateSetSalaryApplInfoGatherService.CANDIDATE_SET_SALARY_MAP.entrySet()) {
                    emptyRecord.set(mapEntry.getValue(), candidateRecord.get(mapEntry.getKey()));
                }
                // 失效日期
                emptyRecord.set("itembsled", CandidateSetSalApplyHelper.getMaxBsled());
                // 生效日期
                emptyRecord.set("itembsed", personEntry.getDate("setsalaryeffdt"));
                // 保留金额
                emptyRecord.set("iskeepamount", true);
            }
        }
    }

    /**
     * Takes the country from the offer's salary structure, so the offer must have a structure.
     */
    private static void fillCountryByOfferStruct(DynamicObject candidateSetSalaryInfoDy, DynamicObject applyDyn) {
        DynamicObject salaryStructureDy = candidateSetSalaryInfoDy.getDynamicObject("salarystructure");
        DynamicObject countryDyFromSalaryStructure = salaryStructureDy.getDynamicObject("country");
        applyDyn.set("country", countryDyFromSalaryStructure);
    }

    private static void fillSalaryAdjRsnByOffer(DynamicObject candidateSetSalaryInfoDy, DynamicObject applyDyn) {
        LOGGER.info("kd/swc/hcdm/business/candidatesetsalaryappl/OnBrdInfoPushToCandSetSalApplService.salarytype{}", candidateSetSalaryInfoDy.getString("salarytype"));
        // salarytype holds an adjustment-reason id as text. It is parsed with Long.valueOf, so a
        // non-numeric value would throw NumberFormatException. An empty value leaves the reason
        // unchanged.
        if (StringUtils.isNotEmpty(candidateSetSalaryInfoDy.getString("salarytype"))) {
            HRBaseServiceHelper salaryAdjustrsnServiceHelper = new HRBaseServiceHelper("hsbs_salaryadjustrsn");
            DynamicObject salaryadjustrsnDy = salaryAdjustrsnServiceHelper.generateEmptyDynamicObject();
            salaryadjustrsnDy.set("id", Long.valueOf(candidateSetSalaryInfoDy.getString("salarytype")));
            applyDyn.set("salaryadjrsn", salaryadjustrsnDy);
        }
    }

    /**
     * When the offer has no salary adjustment organization, the application's org stays as it was.
     */
    private static void fillOrgByOffer(DynamicObject candidateSetSalaryInfoDy, DynamicObject applyDyn) {
        DynamicObject salaryAdjOrg = candidateSetSalaryInfoDy.getDynamicObject("salaryadjorg");
        if (Objects.nonNull(salaryAdjOrg)) {
            applyDyn.set("org", salaryAdjOrg);
        }
    }


    /**
     * Does nothing when the strategy map is null or empty. Otherwise org is set to the unit mapped
     * from the onboarding bill's admin org.
     */
    private static void fillOrgByCSStrategy(Map<Long, Long> adminAndStrategyOrgIdMap, DynamicObject onBrdBill, DynamicObject applyDyn) {
        if (adminAndStrategyOrgIdMap != null && !adminAndStrategyOrgIdMap.isEmpty()) {
            long aadminOrgId = onBrdBill.getLong("aadminorg.boid");
            Long buId = adminAndStrategyOrgIdMap.get(aadminOrgId);
            applyDyn.set("org", CandSetSalApplyMatchGradeHelper.buildDynWithId("bos_org", buId));
        }
    }

    /**
     * The target property type decides how each field is copied. Basedata properties receive the
     * source reference object; every other property receives the raw value. A null qualification
     * record leaves the entry unchanged.
     */
    private static void fillCandOcpQualInfo(DynamicObject candOcpQualDy, DynamicObject personEntry) {
        if (Objects.nonNull(candOcpQualDy)) {
            for (Map.Entry<String, String> ocpQualMapEntry : CandidateSetSalaryApplInfoGatherService.CANOCPQUAL_MAP.entrySet()) {
                //基础资料的
                if (personEntry.getDynamicObjectType().getProperty(ocpQualMapEntry.getValue()) instanceof BasedataProp) {
                    personEntry.set(ocpQualMapEntry.getValue(), candOcpQualDy.getDynamicObject(ocpQualMapEntry.getKey()));
                } else {
                    personEntry.set(ocpQualMapEntry.getValue(), candOcpQualDy.get(ocpQualMapEntry.getKey()));
                }
            }
        }
    }

    /**
     * Copies education fields by CANEDUEXP_MAP. Basedata fields take the source object,
     * multi-basedata fields are extended row by row, and all others take the raw value.
     */
    private static void fillEduExpInfo(DynamicObject eduExpDy, DynamicObject personEntry) {
        if (Objects.nonNull(eduExpDy)) {
            for (Map.Entry<String, String> eduExpMapEntry : CandidateSetSalaryApplInfoGatherService.CANEDUEXP_MAP.entrySet()) {
                //基础资料的
                DynamicProperty property = personEntry.getDynamicObjectType().getProperty(eduExpMapEntry.getValue());
                if (property instanceof BasedataProp) {
                    personEntry.set(eduExpMapEntry.getValue(), eduExpDy.getDynamicObject(eduExpMapEntry.getKey()));
                } else if (property instanceof MulBasedataProp) {
                    // Multi-basedata rows are appended to the target collection using only
                    // fbasedataid_id, so earlier rows are kept. An empty source re-sets the target
                    // collection unchanged.
                    DynamicObjectCollection tempSchoolCharacters = eduExpDy.getDynamicObjectCollection(eduExpMapEntry.getKey());
                    DynamicObjectCollection schoolTypeDys = personEntry.getDynamicObjectCollection(eduExpMapEntry.getValue());
                    if (CollectionUtils.isEmpty(tempSchoolCharacters)) {
                        personEntry.set(eduExpMapEntry.getValue(), schoolTypeDys);
                        continue;
                    }
                    for (DynamicObject tempSchoolCharacter : tempSchoolCharacters) {
                        DynamicObject schoolTypeDy = schoolTypeDys.addNew();
                        schoolTypeDy.set("fbasedataid_id", tempSchoolCharacter.getLong("fbasedataid_id"));
                    }
                    personEntry.set(eduExpMapEntry.getValue(), schoolTypeDys);
                } else {
                    personEntry.set(eduExpMapEntry.getValue(), eduExpDy.get(eduExpMapEntry.getKey()));
                }
            }
        }
    }

    /**
     * Only onboarding bills whose enrollstatus is "3" get a dep-emp reference, and only when the
     * mapped id is non-null and non-zero.
     */
    private static void fillDepEmpId(DynamicObject onBrdBill, Map<Long, Long> onBrdInfoIdToDepEmpIdMap, DynamicObject personEntry) {
        String enrollStatus = onBrdBill.getString("enrollstatus");
        if ("3".equals(enrollStatus)) {
            Long depEmpId = onBrdInfoIdToDepEmpIdMap.get(personEntry.getLong("onbrdinfo"));
            if (Objects.nonNull(depEmpId) && depEmpId != 0L) {
                personEntry.set("depemp", CandSetSalApplyMatchGradeHelper.buildDynWithId("hrpi_depemp", depEmpId));
            }
        }
    }
}
