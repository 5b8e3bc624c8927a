/*
 * Collects, per candidate, the records a candidate salary application needs: onboarding bill,
 * highest education, main qualification, and the department type and industry type of the
 * onboarding organization. gatherOnBrdBillInfo seeds an empty inner map for every requested id,
 * fills it from the helper queries, and drops rows whose candidate was not requested. The
 * education and qualification maps also decide which fields those queries select. Department and
 * industry types are looked up from the onboarding bills, so they are fetched only when at least
 * one bill exists.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 候选人定薪申请信息收集：按候选人收集入职单、最高学历、主要从业资格、入职组织部门性质、入职公司隶属行业，
 * 以及 offer（候选人定薪信息）和候选人信息到定薪申请字段的映射。
 */
public class CandidateSetSalaryApplInfoGatherService {

    private static final Log LOGGER = LogFactory.getLog(CandidateSetSalaryApplInfoGatherService.class);

    public static final String KEY_ONBRDINFO = "hom_onbrdinfo";

    public static final String KEY_CANEDUEXP = "hcf_caneduexp";

    public static final String KEY_CANOCPQUAL = "hcf_canocpqual";

    public static final String KEY_DEPARTMENTTYPE = "haos_departmenttype";

    public static final String KEY_INDUSTRYTYPE = "hbss_industrytype";

    /**
     * offer（hcdm_candidatebill）字段 -> 候选人分录字段
     */
    public static final Map<String, String> CANDIDATE_SET_SALARY_PERSON_MAP;

    /**
     * offer 分录字段 -> 候选人定薪记录（persetsalrec）字段
     */
    public static final Map<String, String> CANDIDATE_SET_SALARY_MAP;

    /**
     * 从业资格（hcf_canocpqual）字段 -> 候选人分录字段
     */
    public static final Map<String, String> CANOCPQUAL_MAP;

    /**
     * 最高学历（hcf_caneduexp）字段 -> 候选人分录字段
     */
    public static final Map<String, String> CANEDUEXP_MAP;

    static {
        // Insertion-ordered maps wrapped unmodifiable, so every reader iterates the fields in the
        // same order and none can change them.
        Map<String, String> personMap = new LinkedHashMap<>(4);
        personMap.put("salarystructure", "salarystructure");
        personMap.put("stdscm", "stdscmvid");
        CANDIDATE_SET_SALARY_PERSON_MAP = Collections.unmodifiableMap(personMap);

        Map<String, String> salaryMap = new LinkedHashMap<>(8);
        salaryMap.put("standarditem", "standarditem");
        salaryMap.put("currencyent", "currency");
        salaryMap.put("frequency", "frequency");
        salaryMap.put("confirmedamount", "amount");
        CANDIDATE_SET_SALARY_MAP = Collections.unmodifiableMap(salaryMap);

        Map<String, String> ocpQualMap = new LinkedHashMap<>(4);
        ocpQualMap.put("qualification", "ocpqual");
        ocpQualMap.put("qualificationlevel", "ocpquallevel");
        CANOCPQUAL_MAP = Collections.unmodifiableMap(ocpQualMap);

        Map<String, String> eduExpMap = new LinkedHashMap<>(8);
        eduExpMap.put("education", "education");
        eduExpMap.put("degree", "degree");
        eduExpMap.put("graduateschool", "graduateschool");
        eduExpMap.put("schoolcharacter", "schoolcharacter");
        CANEDUEXP_MAP = Collections.unmodifiableMap(eduExpMap);
    }

    private CandidateSetSalaryApplInfoGatherService() {
    }

    /**
     * 按候选人收集定薪申请需要的信息。每个传入的候选人都有结果，没有的数据为 null。
     *
     * @param candidateIds 候选人ID
     * @return key：候选人ID，value：实体编码（KEY_* 常量）-> 数据
     */
    public static Map<Long, Map<String, DynamicObject>> gatherOnBrdBillInfo(Set<Long> candidateIds) {
        // Sized from the input; a null or empty set returns an empty map without any query.
        Map<Long, Map<String, DynamicObject>> result = new HashMap<>(candidateIds == null ? 0 : candidateIds.size());
        if (candidateIds == null || candidateIds.isEmpty()) {
            return result;
        }
        // Every requested candidate gets an inner map first, so the result has an entry per
        // candidate even when nothing is found, and missing data reads as null.
        for (Long candidateId : candidateIds) {
            result.put(candidateId, new HashMap<>(8));
        }
        DynamicObject[] onBrdBills = CandidateSetSalApplyHelper.getOnBrdBillByCandidateId(candidateIds);
        if (onBrdBills != null) {
            for (DynamicObject onBrdBill : onBrdBills) {
                // Bills are matched by candidate id; a later bill for the same candidate
                // overwrites an earlier one.
                Map<String, DynamicObject> candidateMap = result.get(onBrdBill.getLong("candidate.id"));
                if (candidateMap != null) {
                    candidateMap.put(KEY_ONBRDINFO, onBrdBill);
                }
            }
        }
        // Select list is id, candidate and the map's source fields, e.g.
        // id,candidate,education,degree,graduateschool,schoolcharacter for education.
        putByCandidate(result, KEY_CANEDUEXP,
                CandidateSetSalApplyHelper.getTheHighestEduExp(selectFields(CANEDUEXP_MAP), candidateIds));
        putByCandidate(result, KEY_CANOCPQUAL,
                CandidateSetSalApplyHelper.getMainCandOcpQual(selectFields(CANOCPQUAL_MAP), candidateIds));
        if (onBrdBills != null && onBrdBills.length > 0) {
            // Helper results are keyed by candidate id and overwrite any value already under the
            // key.
            putAll(result, KEY_DEPARTMENTTYPE, CandidateSetSalApplyHelper.getAdminOrgDepartmentType(onBrdBills));
            putAll(result, KEY_INDUSTRYTYPE, CandidateSetSalApplyHelper.getAdminOrgIndustryType(onBrdBills));
        }
        LOGGER.info("CandidateSetSalaryApplInfoGatherService gatherOnBrdBillInfo candidates: {}", candidateIds);
        return result;
    }

    /**
     * Comma-joined select string that always starts with id and candidate, so each returned row
     * can be matched back to its candidate.
     */
    private static String selectFields(Map<String, String> fieldMap) {
        StringJoiner joiner = new StringJoiner(",");
        joiner.add("id").add("candidate");
        for (String field : fieldMap.keySet()) {
            joiner.add(field);
        }
        return joiner.toString();
    }

    /**
     * Keeps only the first row per candidate: containsKey stops later rows from replacing it, rows
     * for unrequested candidates are dropped, and a null array is ignored.
     */
    private static void putByCandidate(Map<Long, Map<String, DynamicObject>> result, String key, DynamicObject[] dys) {
        if (dys == null) {
            return;
        }
        for (DynamicObject dy : dys) {
            Map<String, DynamicObject> candidateMap = result.get(dy.getLong("candidate.id"));
            if (candidateMap != null && !candidateMap.containsKey(key)) {
                candidateMap.put(key, dy);
            }
        }
    }

    /**
     * Unlike putByCandidate, later values overwrite; candidates missing from the result are
     * skipped and a null map is ignored.
     */
    private static void putAll(Map<Long, Map<String, DynamicObject>> result, String key, Map<Long, DynamicObject> candidateToDy) {
        if (candidateToDy == null) {
            return;
        }
        for (Map.Entry<Long, DynamicObject> entry : candidateToDy.entrySet()) {
            Map<String, DynamicObject> candidateMap = result.get(entry.getKey());
            if (candidateMap != null) {
                candidateMap.put(key, entry.getValue());
            }
        }
    }
}
