/*
 * Gathers the data and runs the checks that single-candidate salary-setting applications need. It
 * reads onboarding bills, candidate offer bills, salary structures and standards, salary system
 * versions, adjustment files, currencies and coefficients. Most methods build QFilters, query one
 * entity through HRBaseServiceHelper and index the rows into a map keyed by id, candidate, offer,
 * activity or onboarding id, where a later duplicate replaces an earlier one. Several methods feed
 * others: the repeat adjustment-file lookup resolves employees through the change-record lookup,
 * the salary-structure filters and queries extend the org-based filter, and the amount summary
 * formats its totals through fmtMicrometer. The only shared state is the public static field-name
 * set, and the validators return ValidateResult objects that carry the same localized message
 * twice.
 */
package kd.swc.hcdm.business.candidatesetsalaryappl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.KDDateUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.model.ValidateResult;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * Static-only utility; the private constructor keeps it from being instantiated, so every member
 * is reached through the class name.
 */
public class CandidateSetSalApplyHelper {
    private final static Log LOGGER = LogFactory.getLog(CandidateSetSalApplyHelper.class);

    /**
     * Field names on a salary detail row that isHasPerSetSalRec inspects when asked whether any
     * row holds values taken from the salary system. The set is public, static and mutable, so
     * adding or removing a name here changes that check for every caller.
     */
    public static Set<String> getByStdScmFields = Sets.newHashSet("frequency", "currency", "grade", "rank", "amount",
            "overstandardtype", "salarypercent", "salaryseeprate", "salarel", "salarystd", "coefficient");

    private CandidateSetSalApplyHelper() {
    }

    /**
     * 根据候选人id获取入职单信息
     *
     * @param candidateIds
     * @return DynamicObject[]
     */
    public static DynamicObject[] getOnBrdBillByCandidateId(Set<Long> candidateIds) {
        // Loads complete onboarding-bill objects rather than a property projection, so callers get
        // every field. A candidate with several bills contributes several elements.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
        QFilter qFilter = new QFilter("candidate", QCP.in, candidateIds);
        return serviceHelper.loadDynamicObjectArray(new QFilter[]{qFilter});
    }

    /**
     * Queries only the requested properties and indexes the rows by id. When nothing matches, an
     * immutable empty map is returned, so callers must not put into the result.
     */
    public static Map<Long, DynamicObject> getOnBrdBillSelectPropsById(String properties, Set<Long> ids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hom_onbrdinfo");
        QFilter qFilter = new QFilter("id", QCP.in, ids);
        DynamicObject[] result = serviceHelper.query(properties, new QFilter[]{qFilter});
        if (ArrayUtils.isEmpty(result)) {
            return ImmutableMap.of();
        }
        // The merge function keeps the last row seen for an id; rows repeat an id when the
        // property list includes entry fields.
        return Arrays.stream(result).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * Returns the raw rows of candidates' education records whose ishighestdegree flag is "1".
     * Nothing is deduplicated, so a candidate may appear more than once or not at all.
     */
    public static DynamicObject[] getTheHighestEduExp(String properties, Set<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcf_caneduexp");
        QFilter candidateFilter = new QFilter("candidate", QCP.in, candidateIds);
        QFilter degreeFilter = new QFilter("ishighestdegree", QCP.equals, "1");
        return serviceHelper.query(properties, new QFilter[]{candidateFilter, degreeFilter});
    }

    /**
     * Same pattern as the education lookup, but over occupational qualifications with ismajor
     * equal to "1".
     */
    public static DynamicObject[] getMainCandOcpQual(String properties, Set<Long> candidateIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcf_canocpqual");
        QFilter candidateFilter = new QFilter("candidate", QCP.in, candidateIds);
        QFilter majorFilter = new QFilter("ismajor", QCP.equals, "1");
        return serviceHelper.query(properties, new QFilter[]{candidateFilter, majorFilter});
    }

    /**
     * 从入职单中获取入职组织的部门性质
     *
     * @param onBrdBillDys
     * @return 候选人id与部门性质的Map
     */
    public static Map<Long, DynamicObject> getAdminOrgDepartmentType(DynamicObject[] onBrdBillDys) {
        if (ArrayUtils.isEmpty(onBrdBillDys)) {
            return null;
        }
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onBrdBillDys.length);
        //获取候选人id对应的入职组织boid
        Map<Long, Long> candidateIdToAdminOrgBoIdMap = Arrays.stream(onBrdBillDys)
                .collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), dy -> dy.getLong("aadminorg.boid"), (o1, o2) -> o2));
        List<Long> orgIdList = Lists.newArrayList(candidateIdToAdminOrgBoIdMap.values());
        // The service reply is keyed by the org id as a string, with each value holding the org's
        // attributes. That is why lookups below go through string ids, and why the current Date is
        // passed so the attributes are those valid now.
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) SWCMServiceUtils.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "adminOrgInfoQuery",
                new Object[]{orgIdList, new java.util.Date()});
        LOGGER.info("getAdminOrgDepartmentType, result is [{}]", result);
        // The string set also removes org ids that several candidates share, so each org is looked
        // up once.
        Set<String> orgIdStrSet = orgIdList.stream().map(value -> Long.toString(value)).collect(Collectors.toSet());
        HRBaseServiceHelper departmentTypeHelper = new HRBaseServiceHelper("haos_departmenttype");

        if (!CollectionUtils.isEmpty(result)) {
            //获取入职组织部门性质
            Map<Long, DynamicObject> adminOrgIdToDepTypeMap = Maps.newHashMapWithExpectedSize(result.size());
            for (String orgIdStr : orgIdStrSet) {
                Map<String, Object> objectMap = result.get(orgIdStr);
                if (!CollectionUtils.isEmpty(objectMap)) {
                    // The attribute is cast straight to Long, so the service must supply a Long
                    // here. Both null and 0 are treated as "no department type" and skipped.
                    Long departmentTypeId = (Long) objectMap.get("departmenttype");
                    if (Objects.nonNull(departmentTypeId) && departmentTypeId != 0) {
                        // Only the id is set on an empty object of the department-type entity. The
                        // value is a reference stub, and its other fields hold defaults rather
                        // than loaded data.
                        DynamicObject departmentTypeDy = departmentTypeHelper.generateEmptyDynamicObject();
                        departmentTypeDy.set("id", departmentTypeId);
                        adminOrgIdToDepTypeMap.put(Long.valueOf(orgIdStr), departmentTypeDy);
                    }

                }
            }
            // Every candidate is put, even when the org lookup returns null, so key presence does
            // not imply that a type was found.
            for (Map.Entry<Long, Long> entry : candidateIdToAdminOrgBoIdMap.entrySet()) {
                resultMap.put(entry.getKey(), adminOrgIdToDepTypeMap.get(entry.getValue()));
            }
        }
        return resultMap;
    }

    /**
     * 从入职单中获取入职公司的隶属行业
     *
     * @param onBrdBillDys
     * @return 隶属行业
     */
    public static Map<Long, DynamicObject> getAdminOrgIndustryType(DynamicObject[] onBrdBillDys) {
        if (ArrayUtils.isEmpty(onBrdBillDys)) {
            return null;
        }
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onBrdBillDys.length);
        //获取候选人id对应的入职公司boid
        Map<Long, Long> candidateIdToAdminOrgBoIdMap = Arrays.stream(onBrdBillDys)
                .collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), dy -> dy.getLong("acompany.boid"), (o1, o2) -> o2));
        List<Long> orgIdList = Lists.newArrayList(candidateIdToAdminOrgBoIdMap.values());
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) SWCMServiceUtils.invokeHRMPService("haos", "IHAOSBatchAdminOrgInfoQueryService", "adminOrgInfoQuery",
                new Object[]{orgIdList, new java.util.Date()});
        LOGGER.info("getAdminOrgIndustryType, result is [{}]", result);
        Set<String> orgIdStrSet = orgIdList.stream().map(value -> Long.toString(value)).collect(Collectors.toSet());
        HRBaseServiceHelper industryTypeHelper = new HRBaseServiceHelper("hbss_industrytype");

        if (!CollectionUtils.isEmpty(result)) {
            //获取入职公司行业
            Map<Long, DynamicObject> adminOrgIdToIndusTypeMap = Maps.newHashMapWithExpectedSize(result.size());
            for (String orgIdStr : orgIdStrSet) {
                Map<String, Object> objectMap = result.get(orgIdStr);
                if (!CollectionUtils.isEmpty(objectMap)) {
                    Long industryTypeId = (Long) objectMap.get("industrytype");
                    if (Objects.nonNull(industryTypeId) && industryTypeId != 0) {
                        DynamicObject industryTypeDy = industryTypeHelper.generateEmptyDynamicObject();
                        industryTypeDy.set("id", industryTypeId);
                        adminOrgIdToIndusTypeMap.put(Long.valueOf(orgIdStr), industryTypeDy);
                    }

                }
            }
            for (Map.Entry<Long, Long> entry : candidateIdToAdminOrgBoIdMap.entrySet()) {
                resultMap.put(entry.getKey(), adminOrgIdToIndusTypeMap.get(entry.getValue()));
            }
        }
        return resultMap;
    }

    /**
     * 根据入职单获取候选人id与候选人薪酬信息的Map
     *
     * @param onBrdInfoList
     * @return
     */
    public static Map<Long, DynamicObject> getCandidateSetSalaryInfoMapByOnBrdInfos(List<DynamicObject> onBrdInfoList) {
        if (CollectionUtils.isEmpty(onBrdInfoList)) {
            return ImmutableMap.of();
        }
        Map<Long, Long> candidateIdToOfferNumberMap = onBrdInfoList.stream()
                .filter(dy -> 0L != dy.getLong("offerid")).collect(Collectors.toMap(dy -> dy.getLong("candidate.id"), dy -> dy.getLong("offerid"), (o1, o2) -> o2));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candidatebill");
        QFilter offerFilter = new QFilter("offerid", QCP.in, candidateIdToOfferNumberMap.values());
        // The projection includes entryentity fields, so each returned bill carries its
        // standard-item rows (currency, frequency, confirmed amount, send flag, remark) for
        // callers to copy.
        DynamicObject[] dys = serviceHelper.query(
                "id,offercode,offerid,stdscm,stdscm.bsled,salarystructure,salarytype,salaryadjorg," +
                        "salarystructure.createorg,salarystructure.country,entryentity.seq,entryentity.standarditem,entryentity.currencyent,entryentity.frequency," +
                        "entryentity.confirmedamount,entryentity.issend,entryentity.remark", new QFilter[]{offerFilter});
        if (ArrayUtils.isEmpty(dys)) {
            return ImmutableMap.of();
        }
        Map<Long, DynamicObject> tempMap = Arrays.stream(dys)
                .collect(Collectors.toMap(dy -> dy.getLong("offerid"), dy -> dy, (o1, o2) -> o2));
        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onBrdInfoList.size());
        for (Map.Entry<Long, Long> entry : candidateIdToOfferNumberMap.entrySet()) {
            Long candidateId = entry.getKey();
            Long offerId = entry.getValue();
            DynamicObject dy = tempMap.get(offerId);
            if (Objects.nonNull(dy)) {
                resultMap.put(candidateId, dy);
            }
        }
        return resultMap;
    }

    /**
     * 校验同样的offer是否已经存在
     *
     * @param offerId
     * @return
     */
    public static boolean checkExistedOffer(Long offerId) {
        // True as soon as any candidate bill already holds this offer id; the rows themselves are
        // not loaded.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candidatebill");
        QFilter offerFilter = new QFilter("offerid", QCP.equals, offerId);
        return serviceHelper.isExists(offerFilter);
    }

    /**
     * 校验表头的国家、薪酬结构是否一致，不为空
     *
     * @param country        表头国家
     * @param salaryStructure 薪酬分录行薪酬结构
     * @return boolean
     */
    public static boolean checkCountryAndSalaryStructureKeepSame(DynamicObject country,
                                                                 DynamicObject salaryStructure) {
        // A missing country or structure counts as a mismatch. Otherwise the country's id is
        // compared with the structure's own country.id.
        if (Objects.isNull(country) || Objects.isNull(salaryStructure)) {
            return false;
        }
        long countryId = country.getLong("id");
        long salaryStructureCountryId = salaryStructure.getLong("country.id");
        return countryId == salaryStructureCountryId;
    }

    /**
     * 根据国家和组织获取薪酬结构QFilter
     *
     * @param countryId
     * @param orgId
     * @return
     */
    public static QFilter getSalaryStructureFilterByCountryIdAndOrgId(long countryId, long orgId) {
        // Starts from the org and permission filter and narrows it to one country, status "C" and
        // enable "1". The return value of and is ignored, so this relies on and extending the
        // filter it is called on.
        QFilter salaryStructureQFilter = getSalaryStructureFilterByOrgId(orgId);
        salaryStructureQFilter.and(new QFilter("country.id", QCP.equals, countryId));
        salaryStructureQFilter.and(new QFilter("status", QCP.equals, "C"));
        salaryStructureQFilter.and(new QFilter("enable", QCP.equals, "1"));
        return salaryStructureQFilter;
    }

    /**
     * 根据组织获取薪酬结构QFilter
     *
     * @param orgId
     * @return salaryStructureQFilter
     */
    public static QFilter getSalaryStructureFilterByOrgId(long orgId) {
        // An always-true base condition lets the optional filters below be appended with and,
        // whether or not either one exists.
        QFilter salaryStructureQFilter = new QFilter("1", QCP.equals, 1);
        // 获取业务单元基础资料过滤条件
        QFilter useOrgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hcdm_salaystructure", orgId);
        // 将业务单元基础资料过滤条件添加至基础资料过滤条件中
        if (useOrgFilter != null) {
            salaryStructureQFilter.and(useOrgFilter);
        }
        // Data-permission rule of the current request user for the salarystructure field of the
        // application entity. When the rule is absent, only the org condition applies.
        QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(), "0VO5EV13=I9W", "hcdm_singlecandsetsalappl",
                "salarystructure", "47150e89000000ac");
        if (dataRuleForBdProp != null) {
            salaryStructureQFilter.and(dataRuleForBdProp);
        }
        return salaryStructureQFilter;
    }

    /**
     * 校验候选人是否已经存在定薪申请单
     *
     * @param candidateId 候选人id
     * @return boolean
     */
    public static boolean CheckExistedCandSetSalaryAppl(long candidateId) {
        // Id 0 means no candidate, so the method answers false without querying.
        if (candidateId == 0L) {
            return false;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter idFilter = new QFilter("candsetsalperson.candidate.id", QCP.equals, candidateId);
        // Applications with billstatus F or E do not count as existing.
        QFilter statusFilter = new QFilter("billstatus", QCP.not_in, new String[]{"F", "E"});
        return serviceHelper.isExists(new QFilter[]{idFilter, statusFilter});
    }

    /**
     * getRelateActivityByCandidateId
     *
     * @param candidateId
     * @return DynamicObject
     */
    public static DynamicObject getRelateActivityByCandidateId(long candidateId) {
        // Id 0 short-circuits to null. Otherwise the activity whose entry rows list the candidate
        // is read, with only its id and activity status.
        if (candidateId == 0L) {
            return null;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalact");
        QFilter idFilter = new QFilter("entryentity.candidate.id", QCP.equals, candidateId);
        return serviceHelper.queryOne("id,activitybase.activitystatus", new QFilter[]{idFilter});
    }

    /**
     * 根据入职单id查询员工id
     *
     * @param onBrdBillIdSet 入职单ID
     * @return Map<入职单ID, 员工ID> longLongMap
     */
    public static Map<Long, Long> getDepEmpIdByOnBrdBillId(Set<Long> onBrdBillIdSet) {
        // Resolves onboarding bill ids to the employee ids produced by them, using change records.
        // For each record, every entry row whose changed entity number is hrpi_depemp maps the
        // record's bill to that row's idafter. A later matching row overwrites an earlier one for
        // the same bill, and bills without such a row are absent.
        if (CollectionUtils.isEmpty(onBrdBillIdSet)) {
            return ImmutableMap.of();
        }
        HRBaseServiceHelper chgRecordHelper = new HRBaseServiceHelper("hpfs_chgrecord");
        QFilter onBrdBillNoFilter = new QFilter("bill", QCP.in, onBrdBillIdSet);
        DynamicObject[] chgRecordDys = chgRecordHelper.query("id,bill,entryentity.chgentity,entryentity.idafter", new QFilter[]{onBrdBillNoFilter});
        if (ArrayUtils.isEmpty(chgRecordDys)) {
            return ImmutableMap.of();
        }
        Map<Long, Long> result = Maps.newHashMapWithExpectedSize(chgRecordDys.length);
        for (DynamicObject chgRecordDy : chgRecordDys) {
            DynamicObjectCollection entryEntity = chgRecordDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entity : entryEntity) {
                // The constant sits on the left, so a row without a number simply does not match.
                if ("hrpi_depemp".equals(entity.getString("chgentity.number"))) {
                    result.put(chgRecordDy.getLong("bill"), entity.getLong("idafter"));
                }
            }
        }
        return result;
    }

    public static DynamicObject[] getSingleCandSetSalAppls(String properties, Set<Long> candidateIds) {
        // Unlike the other application queries, which exclude F and E, this one keeps only
        // billstatus "C".
        QFilter billStatusFilter = new QFilter("billstatus", QCP.equals, "C");
        QFilter candidateIdFilter = new QFilter("candsetsalperson.candidate.id", QCP.in, candidateIds);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        return helper.query(properties, new QFilter[]{billStatusFilter, candidateIdFilter});
    }

    /**
     * Checks only the first person entry. The check fails when the default salary effective date
     * falls strictly after the end date of the chosen salary-system version. A date equal to the
     * end passes, and a missing date on either side skips the check.
     */
    public static ValidateResult<String> checkStdScmEffectTimeAndEffectTime(DynamicObject dynamicObject) {
        DynamicObjectCollection personDys = dynamicObject.getDynamicObjectCollection("candsetsalperson");
        if (!CollectionUtils.isEmpty(personDys)) {
            DynamicObject personDy = personDys.iterator().next();
            Date stdScmBsled = personDy.getDate("stdscmvid.bsled");
            Date setSalaryEffDt = personDy.getDate("setsalaryeffdt");
            if (Objects.nonNull(setSalaryEffDt) && Objects.nonNull(stdScmBsled) && setSalaryEffDt.after(stdScmBsled)) {
                String msg = ResManager.loadKDString("默认定薪生效时间段应与已选薪酬体系版本的有效时间段重叠。", "CandidateSetSalApplyHelper_0", "swc-hcdm-business");
                return new ValidateResult<>(false, msg, msg);
            }
        }
        return new ValidateResult<>(true, "", "");
    }

    /**
     * Fails at the first detail row whose own effective date is earlier than the person's default
     * effective date. For example, a default one day after a row's itembsed fails, while equal
     * dates pass. Rows without a date and a missing default date are not checked.
     */
    public static ValidateResult<String> checkItemBsedAndEffectTime(DynamicObject dynamicObject) {
        DynamicObjectCollection personDys = dynamicObject.getDynamicObjectCollection("candsetsalperson");
        if (!CollectionUtils.isEmpty(personDys)) {
            DynamicObject personDy = personDys.iterator().next();
            Date setSalaryEffDt = personDy.getDate("setsalaryeffdt");
            DynamicObjectCollection itemDys = personDy.getDynamicObjectCollection("persetsalrec");
            if (!CollectionUtils.isEmpty(itemDys)) {
                for (DynamicObject itemDy : itemDys) {
                    Date itemBsed = itemDy.getDate("itembsed");
                    if (Objects.nonNull(setSalaryEffDt) && Objects.nonNull(itemBsed) && setSalaryEffDt.after(itemBsed)) {
                        String msg = ResManager.loadKDString("默认定薪生效日期应早于或等于定调薪项目明细分录中的定薪生效日期。", "CandidateSetSalApplyHelper_1", "swc-hcdm-business");
                        return new ValidateResult<>(false, msg, msg);
                    }
                }
            }
        }
        return new ValidateResult<>(true, "", "");
    }

    /**
     * Each detail row must start no later than it ends. The first row with itembsed after
     * itembsled stops the loop with the message, and rows missing either date are skipped.
     */
    public static ValidateResult<String> checkItemBsedAndBsled(DynamicObject dynamicObject) {
        DynamicObjectCollection personDys = dynamicObject.getDynamicObjectCollection("candsetsalperson");
        if (!CollectionUtils.isEmpty(personDys)) {
            DynamicObject personDy = personDys.iterator().next();
            DynamicObjectCollection itemDys = personDy.getDynamicObjectCollection("persetsalrec");
            if (!CollectionUtils.isEmpty(itemDys)) {
                for (DynamicObject itemDy : itemDys) {
                    Date itemBsed = itemDy.getDate("itembsed");
                    Date itemBsled = itemDy.getDate("itembsled");
                    if (Objects.nonNull(itemBsled) && Objects.nonNull(itemBsed) && itemBsed.after(itemBsled)) {
                        String msg = ResManager.loadKDString("定调薪项目明细分录中的定薪生效日期应早于或等于失效日期。", "CandidateSetSalApplyHelper_5", "swc-hcdm-business");
                        return new ValidateResult<>(false, msg, msg);
                    }
                }
            }
        }
        return new ValidateResult<>(true, "", "");
    }

    /**
     * 根据薪酬结构id获取薪酬结构DY
     *
     * @param salaryStructureId 薪酬结构id
     * @return DynamicObject
     */
    public static DynamicObject querySalaryStructureDy(long salaryStructureId) {
        QFilter idFilter = new QFilter("id", QCP.equals, salaryStructureId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_salaystructure");
        // Returns null when no structure has this id; the entry rows carry the standard items.
        return serviceHelper.queryOne("id,entryentity.standarditem", new QFilter[]{idFilter});
    }

    /**
     * Indexes salary standards by id with their frequency, currency and boid. No match gives an
     * immutable empty map.
     */
    public static Map<Long, DynamicObject> getSalaryStdMap(Set<Long> salaryStdIds) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_salarystandard");
        QFilter qFilter = new QFilter("id", QCP.in, salaryStdIds);
        DynamicObject[] results = serviceHelper.query("id,frequency,currency,boid", new QFilter[]{qFilter});
        if (ArrayUtils.isEmpty(results)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(results).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * Converts the fixed far-future calendar date to midnight in the system time zone. The
     * resulting instant therefore depends on that configured zone.
     */
    public static Date getMaxBsled() {
        LocalDate localDate = LocalDate.of(2999, 12, 31);
        return Date.from(localDate.atStartOfDay(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }

    /**
     * Formats a numeric string with thousands grouping while keeping as many decimal digits as the
     * text has. For example, "1234567.891" has the dot at index 7 and length 11, so scale = 11 - 7
     * - 1 = 3, the pattern is "#,##0.000" and the result is "1,234,567.891". The text "1234" uses
     * "###,##0" and becomes "1,234". The text must not be null.
     */
    public static String fmtMicrometer(String text) {
        DecimalFormat df = null;
        if (text.indexOf('.') > 0) {
            // Digits after the dot; "12." gives 0 and falls into the integer pattern.
            int scale = text.length() - text.indexOf('.') - 1; // 小数的位数
            if (scale == 0) {
                df = new DecimalFormat("###,##0");
            } else if (scale == 1) {
                df = new DecimalFormat("###,##0.0");
            } else {
                // For two or more decimals, the pattern gets one '0' per decimal digit, so the
                // output keeps trailing zeros, such as "5.00" staying "5.00".
                StringBuilder format = new StringBuilder("#,##0.");
                for (int i = 0; i < scale; i++) {
                    format.append('0');
                }
                df = new DecimalFormat(format.toString());
            }
        } else {
            df = new DecimalFormat("###,##0");
        }
        double number;
        try {
            // Text that cannot be parsed is formatted as 0 under the chosen pattern, so "abc"
            // yields "0".
            number = Double.parseDouble(text);
        } catch (Exception e) {
            number = 0.0;
        }
        return df.format(number);
    }

    /**
     * 对相同币别和周期的金额进行合计并展示
     *
     * @param entryEntities 定调薪项目明细entryEntities
     * @return List<String>
     */
    public static List<String> getDifferentTotalAmountStrList(DynamicObjectCollection entryEntities) {
        // Builds one label per currency-and-frequency pair: the currency sign, the summed amount
        // rounded HALF_UP to the currency's amtprecision and grouped by fmtMicrometer, then '/',
        // then the frequency name. For example, two rows with the same currency (precision 2) and
        // frequency, amounts 1000.5 and 2000.25, give 3000.75 and then "S3,000.75/N", where S is
        // the sign and N the name. Labels follow HashMap order, not row order.
        if (CollectionUtils.isEmpty(entryEntities)) {
            return ImmutableList.of();
        }
        //result
        List<String> result = Lists.newArrayListWithExpectedSize(entryEntities.size());
        //currencyId/frequencyId
        Map<Long, DynamicObject> currencyMap = Maps.newHashMapWithExpectedSize(entryEntities.size());
        Map<Long, DynamicObject> frequencyMap = Maps.newHashMapWithExpectedSize(entryEntities.size());
        Map<Long, Map<Long, List<DynamicObject>>> currencyGroupMap = Maps.newHashMapWithExpectedSize(entryEntities.size());
        for (DynamicObject entryEntity : entryEntities) {
            DynamicObject frequencyDy = entryEntity.getDynamicObject("frequency");
            DynamicObject currencyDy = entryEntity.getDynamicObject("currency");
            BigDecimal amount = entryEntity.getBigDecimal("amount");
            // Rows lacking frequency, currency or amount are skipped entirely and never reach a
            // total.
            if (!Objects.isNull(frequencyDy) && !Objects.isNull(currencyDy) && !Objects.isNull(amount)) {
                // 币别、周期分组取出基础数据
                currencyMap.put(currencyDy.getLong("id"), currencyDy);
                frequencyMap.put(frequencyDy.getLong("id"), frequencyDy);
                //分组
                Map<Long, List<DynamicObject>> frequencyGroupMap = currencyGroupMap.computeIfAbsent(currencyDy.getLong("id"), o -> Maps.newHashMap());
                List<DynamicObject> dataList = frequencyGroupMap.computeIfAbsent(frequencyDy.getLong("id"), o -> Lists.newArrayList());
                dataList.add(entryEntity);
                frequencyGroupMap.put(frequencyDy.getLong("id"), dataList);
                currencyGroupMap.put(currencyDy.getLong("id"), frequencyGroupMap);
            }
        }
        //遍历map
        for (Map.Entry<Long, Map<Long, List<DynamicObject>>> currencyEntry : currencyGroupMap.entrySet()) {
            Map<Long, List<DynamicObject>> currencyEntryValue = currencyEntry.getValue();
            for (Map.Entry<Long, List<DynamicObject>> frequencyEntry : currencyEntryValue.entrySet()) {
                StringBuilder temp = new StringBuilder();
                List<DynamicObject> frequencyEntryValue = frequencyEntry.getValue();
                // Sums from zero, so a group always has a total even though each row's amount was
                // already checked to be non-null.
                BigDecimal confirmAmount = frequencyEntryValue.stream().map(o -> o.getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
                String sign = currencyMap.get(currencyEntry.getKey()).getString("sign");
                // Precision is read as a string and parsed, so the currency object must carry a
                // numeric amtprecision; setScale then fixes the decimal count before grouping.
                String pricePrecision = currencyMap.get(currencyEntry.getKey()).getString("amtprecision");
                String frequencyName = frequencyMap.get(frequencyEntry.getKey()).getString("name");
                temp.append(sign).append(fmtMicrometer(confirmAmount.setScale(Integer.parseInt(pricePrecision),
                        RoundingMode.HALF_UP).toString())).append('/').append(frequencyName);
                result.add(temp.toString());
            }
        }
        return result;
    }

    /**
     * 校验重复性办理调整异动申请
     *
     * @param candidateSetSalaryApplDys 定薪申请dy
     * @return 定薪申请单id与调薪档案Map
     */
    public static Map<Long, DynamicObject> getValidateRepeatAdjFileMap(DynamicObject[] candidateSetSalaryApplDys) {
        // For each application, finds the adjustment file of the employee created from its
        // onboarding bill. The chain runs from the first person's onbrdinfo, through
        // getDepEmpIdByOnBrdBillId, to the enabled adjustment files of those employees, after
        // filtering by version and status and taking the latest end date. The result maps
        // application id to file. Applications whose onboarding has no employee or no qualifying
        // file are left out.
        if (Objects.isNull(candidateSetSalaryApplDys)) {
            return ImmutableMap.of();
        }
        //入职单id集合
        Set<Long> onBrdInfoIds = Arrays.stream(candidateSetSalaryApplDys).map(dy -> {
            // Reads the first person entry of each application, so every application needs at
            // least one person row.
            DynamicObject personEntry = dy.getDynamicObjectCollection("candsetsalperson").get(0);
            return personEntry;
        }).map(dy -> {
            return dy.getLong("onbrdinfo");
        }).collect(Collectors.toSet());
        LOGGER.info("getValidatePersonAndBsedMap candidateIds from onBrdInfoIds is [{}]", onBrdInfoIds);
        //入职单对应的员工id
        Map<Long, Long> onBrdInfoIdToDepempIdMap = getDepEmpIdByOnBrdBillId(onBrdInfoIds);
        LOGGER.info("getValidatePersonAndBsedMap onBrdInfoIdToDepempIdMap is [{}]", onBrdInfoIdToDepempIdMap);
        HRBaseServiceHelper adjFileInfoHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        // Only enabled files of the resolved employees are queried; an empty employee map leaves
        // an empty IN list.
        QFilter personFilter = new QFilter("depemp.id", QCP.in, onBrdInfoIdToDepempIdMap.values());
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter[] qFilters = {personFilter, enableFilter};
        DynamicObject[] queryResult = adjFileInfoHelper.query("boid,person.name,depemp,employee.empnumber,number,bsed,bsled,"
                + "org,country,stdscm,iscurrentversion,datastatus,status", qFilters);
        if (ArrayUtils.isEmpty(queryResult)) {
            return ImmutableMap.of();
        }
        //按boid分组
        Map<Long, List<DynamicObject>> map = Arrays.stream(queryResult).collect(Collectors.groupingBy(e -> e.getLong("boid")));
        // Any boid that has a current version with status "E" is excluded entirely, with all its
        // versions, in the loop below.
        Set<Long> boidSet = Arrays.stream(queryResult).filter(object -> (object.getBoolean("iscurrentversion") && object.getString("status").equals("E"))).map(object -> object.getLong("boid")).collect(Collectors.toSet());
        List<DynamicObject> tempResult = Lists.newArrayListWithExpectedSize(queryResult.length);
        map.forEach((key, list) -> {
            if (!boidSet.contains(key)) {
                for (DynamicObject dynamicObject : list) {
                    // Within the remaining boids, rows with datastatus -2 or -1 are dropped, as is
                    // the current version when its status is "C".
                    if (!dynamicObject.getString("datastatus").equals("-2") && !dynamicObject.getString("datastatus").equals("-1") && !(dynamicObject.getString("status").equals("C") && dynamicObject.getBoolean("iscurrentversion"))) {
                        tempResult.add(dynamicObject);
                    }
                }
            }
        });

        //根据bsled降序后数据
        List<DynamicObject> adjFileDys = tempResult.stream().sorted((dy1, dy2) -> {
            return dy2.getDate("bsled").compareTo(dy1.getDate("bsled"));
        }).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(adjFileDys)) {
            return ImmutableMap.of();
        }
        Map<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(candidateSetSalaryApplDys.length);
        //depEmpId2AdjFileDy
        Map<Long, DynamicObject> depEmpIdToAdjFileDyMap = Maps.newHashMapWithExpectedSize(adjFileDys.size());
        adjFileDys.forEach(dy -> {
            // The first entry per employee wins, and because of the sort above it is the one with
            // the latest bsled.
            DynamicObject object = depEmpIdToAdjFileDyMap.putIfAbsent(dy.getLong("depemp.id"), dy);
        });
        LOGGER.info("getValidatePersonAndBsedMap depEmpIdToAdjFileDyMap keyset is [{}]", depEmpIdToAdjFileDyMap.keySet());
        LOGGER.info("getValidatePersonAndBsedMap depEmpIdToAdjFileDyMap valueIds is [{}]", depEmpIdToAdjFileDyMap.values().stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));

        for (DynamicObject candidateSetSalaryApplDy : candidateSetSalaryApplDys) {
            DynamicObject personEntry = candidateSetSalaryApplDy.getDynamicObjectCollection("candsetsalperson").get(0);
            long onBrdInfoId = personEntry.getLong("onbrdinfo");
            Long depEmpId = onBrdInfoIdToDepempIdMap.get(onBrdInfoId);
            if (Objects.nonNull(depEmpId)) {
                DynamicObject adjFileDy = depEmpIdToAdjFileDyMap.get(depEmpId);
                if (Objects.nonNull(adjFileDy)) {
                    result.put(candidateSetSalaryApplDy.getLong("id"), adjFileDy);
                }
            }
        }
        return result;
    }

    /**
     * 校验候选人入职状态是否合法
     *
     * @param candSetSalApplDy 定调薪申请单dy
     * @return ValidateResult<String>
     */
    public static ValidateResult<String> checkCandidateEnrollStatus(DynamicObject candSetSalApplDy, DynamicObject onBrdInfoDy) {
        // Validates the onboarding bill behind an application. Messages cite the bill number and
        // the first person's name. A missing bill fails, and enrollstatus "1" and "4" fail with
        // messages naming the statuses awaiting-onboarding-start and onboarding-terminated. Every
        // other status passes.
        DynamicObjectCollection personDys = candSetSalApplDy.getDynamicObjectCollection("candsetsalperson");
        // The first person row is read before the null check, so the application must have one
        // even when the onboarding bill is missing.
        DynamicObject personDy = personDys.get(0);
        if (onBrdInfoDy == null) {
            String msg = ResManager.loadKDString("申请单{0}中的候选人{1}未发现对应的入职单，请确认。",
                    "CandidateSetSalApplyHelper_2", "swc-hcdm-business", candSetSalApplDy.getString("billno"), personDy.getString("name"));
            return new ValidateResult<>(false, msg, msg);
        }
        if ("1".equals(onBrdInfoDy.getString("enrollstatus"))) {
            String msg = ResManager.loadKDString("申请单{0}中的候选人{1}的入职单状态为“待启动入职”，无法生成候选人定薪申请单。",
                    "CandidateSetSalApplyHelper_3", "swc-hcdm-business", candSetSalApplDy.getString("billno"), personDy.getString("name"));
            return new ValidateResult<>(false, msg, msg);
        }
        if ("4".equals(onBrdInfoDy.getString("enrollstatus"))) {
            String msg = ResManager.loadKDString("申请单{0}中的候选人{1}的入职单状态为“终止入职”，无法生成候选人定薪申请单。",
                    "CandidateSetSalApplyHelper_4", "swc-hcdm-business", candSetSalApplDy.getString("billno"), personDy.getString("name"));
            return new ValidateResult<>(false, msg, msg);
        }
        return new ValidateResult<>(true, "", "");
    }


    /**
     * 根据候选人获取其相关的定调薪申请单（排除单据状态F、E）
     *
     * @param candidateIds 候选人id集合
     * @return DynamicObject[] 定调薪申请单dy数据
     */
    public static DynamicObject[] getCandidateSetSalApplByCandidateIds(Set<Long> candidateIds) {
        // Applications of the given candidates that are not in billstatus F or E, with just id,
        // bill number and candidate.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter candidateFilter = new QFilter("candsetsalperson.candidate.id", QCP.in, candidateIds);
        QFilter billStatusFilter = new QFilter("billstatus", QCP.not_in, new String[]{"F", "E"});
        DynamicObject[] applDys = serviceHelper.query("id,billno,candsetsalperson.candidate",
                new QFilter[]{candidateFilter, billStatusFilter});
        return applDys;
    }

    /**
     * 根据入职信息获取其相关的定调薪申请单（排除单据状态F、E）
     *
     * @param onBrdInfoIds 入职单id集合
     * @return DynamicObject[] 定调薪申请单dy数据
     */
    public static DynamicObject[] getExistCandidateSetSalApplByOnBrdInfoId(Set<Long> onBrdInfoIds) {
        // Same exclusion of F and E, but matched on the person's onbrdinfo. The activity and bill
        // status are included so callers can link or judge each application.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter candidateFilter = new QFilter("candsetsalperson.onbrdinfo", QCP.in, onBrdInfoIds);
        QFilter billStatusFilter = new QFilter("billstatus", QCP.not_in, new String[]{"F", "E"});
        DynamicObject[] applDys = serviceHelper.query("id,billno,candsetsalact,candsetsalperson.onbrdinfo,billstatus",
                new QFilter[]{candidateFilter, billStatusFilter});
        return applDys;
    }

    /**
     * 根据申请单id获取onBrdInfoId与candidateSetSalApplicationMap
     *
     * @param candSetSalApplIds 单据id
     * @return Map<Long, DynamicObject> result
     */
    public static Map<Long, DynamicObject> getOnBrdInfoIdToCandidateSetSalApplMapByApplId(Set<Object> candSetSalApplIds) {
        // Keys each application by its first person's onbrdinfo, so two applications for one
        // onboarding bill collapse to the last one read. No match yields an immutable empty map.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter idFilter = new QFilter("id", QCP.in, candSetSalApplIds);
        DynamicObject[] applDys = serviceHelper.query("id,billno,candsetsalperson.onbrdinfo,billstatus", new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(applDys)) {
            return ImmutableMap.of();
        }
        Map<Long, DynamicObject> onBrdInfoIdToCandidateSetSalApplMap = Arrays.stream(applDys)
                .collect(Collectors.toMap(dy -> {
                    DynamicObject personEntry = dy.getDynamicObjectCollection("candsetsalperson").get(0);
                    return personEntry.getLong("onbrdinfo");
                }, dy -> dy, (o1, o2) -> o2));
        return onBrdInfoIdToCandidateSetSalApplMap;
    }

    /**
     * 根据定薪活动id获取定调薪申请单
     *
     * @param actIds 定薪活动ids
     * @return Map<定薪活动id, 定调薪申请单> mapResult
     */
    public static Map<Long, DynamicObject> getActIdToCandidateSetSalApplMapByActId(Set<Long> actIds) {
        // Live applications (not F or E) keyed by the activity they belong to; if one activity has
        // several, the last one read is kept.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter actIdFilter = new QFilter("candsetsalact.id", QCP.in, actIds);
        QFilter billStatusFilter = new QFilter("billstatus", QCP.not_in, new String[]{"F", "E"});
        DynamicObject[] applDys = serviceHelper.query("id,candsetsalact.id", new QFilter[]{actIdFilter, billStatusFilter});
        if (ArrayUtils.isEmpty(applDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(applDys).collect(Collectors.toMap(dy -> dy.getLong("candsetsalact.id"), dy -> dy, (o1, o2) -> o2));
    }

    public static Map<Long, DynamicObject> getStdScmMapByVid(Set<Long> vids) {
        // Salary-system versions by id with per-row structure, standard item, excess-control and
        // grade-rank matching settings. getExcessControlMap builds its keys from these rows.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_stdscm");
        QFilter idFilter = new QFilter("id", QCP.in, vids);
        DynamicObject[] stdScmDys = serviceHelper.query("id,entryentity.salstructurent,entryentity.standarditem,"
                + "entryentity.excesscontrol,entryentity.ismatchgraderank,entryentity.matchstrategy",
                new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(stdScmDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(stdScmDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    public static DynamicObject getCandSetSalApplById(Long candPkId) {
        // Returns null when the id does not exist. The fields cover exactly what
        // isDraftAndSomeValueIsNull reads, plus the adjustment file.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter idFilter = new QFilter("id", QCP.equals, candPkId);
        return serviceHelper.queryOne("id,isdraft,country,candsetsalperson.salaryadjfile," +
                "candsetsalperson.department,candsetsalperson.empgroup,candsetsalperson.salarystructure," +
                "candsetsalperson.stdscmvid", new QFilter[]{idFilter});

    }

    /**
     * 根据入职信息获取其相关的未开始定薪活动
     *
     * @param onBrdInfoIds 入职单ids
     * @return Map<Long, DynamicObject> map
     */
    public static Map<Long, DynamicObject> getNoStartActDysByOnBrdInfoId(Set<Long> onBrdInfoIds) {
        // Activities of the given onboarding bills whose base status is "0". They are keyed by
        // onbrdinfoid, and later rows replace earlier ones for the same bill.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_candsetsalact");
        QFilter onBrdInfoIdFilter = new QFilter("onbrdinfoid", QCP.in, onBrdInfoIds);
        QFilter statusFilter = new QFilter("activitybase.activitystatus", QCP.equals, "0");
        DynamicObject[] actDys = serviceHelper.query("id,candsetsalapplid,onbrdinfoid,candsetsalapplnum,activitybase",
                new QFilter[]{onBrdInfoIdFilter, statusFilter});
        if (ArrayUtils.isEmpty(actDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(actDys).collect(Collectors.toMap(dy -> dy.getLong("onbrdinfoid"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * 根据定薪基础ids获取基础信息
     *
     * @param ids 定薪基础主键ids
     * @return Map<Long, DynamicObject> map
     */
    public static Map<Long, DynamicObject> getActBaseDysById(Set<Long> ids) {
        // Activity bases by id, carrying only their activity status.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_activitybase");
        QFilter idFilter = new QFilter("id", QCP.in, ids);
        DynamicObject[] actBaseDys = serviceHelper.query("id,activitystatus", new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(actBaseDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(actBaseDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    public static Map<Long, DynamicObject> getCandSetSalApplDysById(Set<Long> ids) {
        // Applications by id, carrying only their billstatus.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_singlecandsetsalappl");
        QFilter idFilter = new QFilter("id", QCP.in, ids);
        DynamicObject[] result = serviceHelper.query("id,billstatus", new QFilter[]{idFilter});
        if (ArrayUtils.isEmpty(result)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(result).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * 从页面权限间接获取组织下薪酬结构
     *
     * @param orgId 组织id
     * @return Set<Long> salaryStructureIdSet
     */
    public static Set<Long> getSalaryStructureByOrgId(long orgId) {
        // Applies only the org and permission conditions, with no country, status or enable
        // restriction, and logs the org with the resulting id set, which may be empty.
        QFilter salaryStructureQFilter = getSalaryStructureFilterByOrgId(orgId);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_salaystructure");
        DynamicObject[] result = serviceHelper.query("id,name", new QFilter[]{salaryStructureQFilter});
        if (ArrayUtils.isEmpty(result)) {
            LOGGER.info("orgId is {}, and salaryStructureIdSet is {}", orgId, ImmutableSet.of());
            return ImmutableSet.of();
        }
        Set<Long> salaryStructureIdSet = Arrays.stream(result).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        LOGGER.info("orgId is {}, and salaryStructureIdSet is {}", orgId, salaryStructureIdSet);
        return salaryStructureIdSet;
    }

    /**
     * Salary structures whose ctrlstrategy is "5", restricted by the data rule from the shorter
     * permission overload, which takes no user id or extra argument. The ids are logged and
     * returned, and an immutable empty set is returned when none match.
     */
    public static Set<Long> getGlobalShareSalaryStructureIdSet() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_salaystructure");
        QFilter ctrlStrategyFilter = new QFilter("ctrlstrategy", QCP.equals, "5");
        QFilter dataRuleForBdProp = SWCPermissionServiceHelper.getDataRuleForBdProp("0VO5EV13=I9W", "hcdm_singlecandsetsalappl",
                "salarystructure");
        if (dataRuleForBdProp != null) {
            ctrlStrategyFilter.and(dataRuleForBdProp);
        }
        DynamicObject[] result = serviceHelper.query("id,name", new QFilter[]{ctrlStrategyFilter});
        if (ArrayUtils.isEmpty(result)) {
            LOGGER.info("globalShareSalaryStructureIdSet is {}", ImmutableSet.of());
            return ImmutableSet.of();
        }
        Set<Long> salaryStructureIdSet = Arrays.stream(result).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
        LOGGER.info("globalShareSalaryStructureIdSet is {}", salaryStructureIdSet);
        return salaryStructureIdSet;
    }

    /**
     * 根据id获取调薪档案，以boid为键
     *
     * @param boidSet 调薪档案id集合
     * @return hashMap result
     */
    public static Map<Long, DynamicObject> getAdjFileBODyMap(Set<Long> boidSet) {
        // The filter matches the id column, while the map is keyed by boid. Several matched ids
        // that share a boid therefore leave only the last row read under that boid.
        HRBaseServiceHelper adjFileInfoHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] adjFileDys = adjFileInfoHelper.query("id,number,org,country,stdscm,bsed,bsled," +
                "depemp,boid", new QFilter[]{new QFilter("id", QCP.in, boidSet)});
        if (ArrayUtils.isEmpty(adjFileDys)) {
            return ImmutableMap.of();
        }
        return Arrays.stream(adjFileDys).collect(Collectors.toMap(dy -> dy.getLong("boid"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * 定薪申请单为暂存时，校验定薪申请单身国家、部门、人员组、薪酬结构、薪酬体系版本是否存在为空
     *
     * @param candSetSalApplId 定薪申请单id
     * @return boolean
     */
    public static boolean isDraftAndSomeValueIsNull(long candSetSalApplId) {
        // The id must refer to an existing application, because the loaded object is read without
        // a null check. Drafts return true when any of country, department, employee group, salary
        // structure or salary-system version is unset (id 0) on the first person. Non-drafts
        // always return false.
        DynamicObject candSetSalAppl = CandidateSetSalApplyHelper.getCandSetSalApplById(candSetSalApplId);
        boolean isDraft = candSetSalAppl.getBoolean("isdraft");
        if (isDraft) {
            DynamicObjectCollection personEntries = candSetSalAppl.getDynamicObjectCollection("candsetsalperson");
            DynamicObject personEntry = personEntries.get(0);
            long countryId = candSetSalAppl.getLong("country.id");
            long departmentId = personEntry.getLong("department.id");
            long empGroupId = personEntry.getLong("empgroup.id");
            long salaryStructureId = personEntry.getLong("salarystructure.id");
            long stdScmVidId = personEntry.getLong("stdscmvid.id");
            return countryId == 0 || departmentId == 0 || empGroupId == 0 || salaryStructureId == 0 || stdScmVidId == 0;
        }
        return false;
    }

    /**
     * 根据币种id获取币种小数点长度
     *
     * @param currencyId 币种id
     * @return currencyDy
     */
    public static DynamicObject getCurrency(Long currencyId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bd_currency");
        // Loads by primary key with only the decimal precision; null when the currency does not
        // exist.
        DynamicObject dynamicObject = serviceHelper.queryOne("id,amtprecision", currencyId);
        if (Objects.nonNull(dynamicObject)) {
            return dynamicObject;
        }
        return null;
    }

    /**
     * 根据币种id获取币种小数点长度
     *
     * @param currencyIds 币种id
     * @return currencyDy
     */
    public static DynamicObject[] getCurrency(List<Long> currencyIds) {
        // Returns null rather than an empty array when no currency matches, so callers must check
        // for null.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bd_currency");
        QFilter filter = new QFilter("id", QCP.in, currencyIds);
        DynamicObject[] dynamicObjects = serviceHelper.query("id,amtprecision", new QFilter[]{filter});
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            return dynamicObjects;
        }
        return null;
    }

    /**
     * getCoefficient
     *
     * @param coefficientVid
     * @return DynamicObject[] objects
     */
    public static DynamicObject[] getCoefficient(List<Long> coefficientVid) {
        // Coefficient versions with their values, or null when none match, like the currency list
        // lookup.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_coefficient");
        QFilter filter = new QFilter("id", QCP.in, coefficientVid);
        DynamicObject[] dynamicObjects = serviceHelper.query("id,coefficientvalue", new QFilter[]{filter});
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            return dynamicObjects;
        }
        return null;
    }

    /**
     * 根据薪酬体系版本id获取超标控制
     *
     * @param stdScmVid 薪酬体系版本id
     * @return excessControlMap
     */
    public static Map<String, String> getExcessControlMap(List<Long> stdScmVid) {
        // Maps "versionId-structureId-itemId" to that row's excesscontrol value. For example,
        // version 7, structure 3 and item 12 give the key "7-3-12". A triple that repeats keeps
        // the last row's value.
        Map<Long, DynamicObject> stdScmMap = getStdScmMapByVid(Sets.newHashSet(stdScmVid));
        Map<String, String> excessControlMap = Maps.newHashMapWithExpectedSize(stdScmMap.size());
        for (Map.Entry<Long, DynamicObject> entry : stdScmMap.entrySet()) {
            DynamicObject stdScmDy = entry.getValue();
            long stdScmId = entry.getKey();
            DynamicObjectCollection entryEntity = stdScmDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDy : entryEntity) {
                long salStructureId = entryDy.getLong("salstructurent.id");
                long standardItemId = entryDy.getLong("standarditem.id");
                String excessControl = entryDy.getString("excesscontrol");
                //key
                String stdScmIdStr = String.valueOf(stdScmId);
                String salStructureIdStr = String.valueOf(salStructureId);
                String standardItemIdStr = String.valueOf(standardItemId);
                String key = String.join("-", stdScmIdStr, salStructureIdStr, standardItemIdStr);
                //put
                excessControlMap.put(key, excessControl);
            }
        }
        return excessControlMap;
    }

    /**
     * Null input or a null entry collection gives null; otherwise the result is the set of
     * structure ids referenced by the version's rows.
     */
    public static Set<Long> getSalStructureIdsFromStdScmDy(DynamicObject stdScmDy) {
        if (stdScmDy == null) {
            return null;
        }
        Set<Long> salaryStructureIds = null;
        DynamicObjectCollection itemDyns = stdScmDy.getDynamicObjectCollection("entryentity");
        if (itemDyns != null) {
            salaryStructureIds = itemDyns.stream().map(obj -> obj.getLong("salstructurent.id")).collect(Collectors.toSet());
        }
        return salaryStructureIds;
    }

    /**
     * 是否存在定调薪项目明细行
     *
     * @param applyDy
     * @param needCheckInfoOfStdScm 是否需要检查明细行包含指定字段的值
     * @return
     */
    public static boolean isHasPerSetSalRec(DynamicObject applyDy, boolean needCheckInfoOfStdScm) {
        // Looks only at the first person's detail rows. Without the flag, any row counts. With the
        // flag, the result is true only if some row has a non-empty value in one of the fields of
        // getByStdScmFields, so rows that carry only other fields, such as a remark, give false.
        if (applyDy == null) {
            return false;
        }
        DynamicObjectCollection personDyns = applyDy.getDynamicObjectCollection("candsetsalperson");
        if (personDyns == null || personDyns.size() == 0) {
            return false;
        }
        boolean isHasPerSetSalRec = false;
        DynamicObject personDyn = personDyns.get(0);
        DynamicObjectCollection perSetSalRec = personDyn.getDynamicObjectCollection("persetsalrec");
        if (perSetSalRec.size() > 0) {
            isHasPerSetSalRec = true;
        }

        //判断定调薪项目明细行的依据薪酬体系字段
        if (isHasPerSetSalRec && needCheckInfoOfStdScm) {
            for (DynamicObject itemDyn : perSetSalRec) {
                for (String getByStdScmField : getByStdScmFields) {
                    if (!StringUtils.isEmpty(itemDyn.getString(getByStdScmField))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return isHasPerSetSalRec;
    }

    public static void fillEscrowStaff(DynamicObject personEntry) {
        // The escrow flag is cleared only when department and admin org have the same non-zero
        // boid. Every other case sets it, including both being 0, because the non-zero test fails
        // there.
        long departmentBoId = personEntry.getLong("department.boid");
        long adminorgBoId = personEntry.getLong("adminorg.boid");
        if (departmentBoId == adminorgBoId && departmentBoId != 0) {
            personEntry.set("escrowstaff", Boolean.FALSE);
        } else {
            personEntry.set("escrowstaff", Boolean.TRUE);
        }
    }

    /**
     * 是否能添加薪酬项明细空行
     *
     * @param personEntry
     * @return
     */
    public static boolean isCanAddItem(DynamicObject personEntry) {
        // A blank detail row may be added only once the parent application has org and country and
        // the person has a salary structure, salary-system version and default effective date. The
        // person's parent must be the application object.
        if (Objects.isNull(personEntry)) {
            return false;
        }
        DynamicObject applyDyn = (DynamicObject) personEntry.getParent();
        DynamicObject org = applyDyn.getDynamicObject("org");
        DynamicObject country = applyDyn.getDynamicObject("country");
        DynamicObject applySalStructDyn = personEntry.getDynamicObject("salarystructure");
        DynamicObject stdScmVidDyn = personEntry.getDynamicObject("stdscmvid");
        Date setSalDate = personEntry.getDate("setsalaryeffdt");

        if (org != null && country != null && applySalStructDyn != null && stdScmVidDyn != null && setSalDate != null) {
            return true;
        }
        return false;
    }

    public static String validSalStructAndStdScm(DynamicObject personDy) {
        // Returns an empty string when either side is missing or when the version's rows reference
        // the selected structure. Otherwise it returns a message naming both, which also covers a
        // version that has no rows.
        if (personDy == null) {
            return "";
        }
        DynamicObject stdScmDy = personDy.getDynamicObject("stdscmvid");
        DynamicObject salaryStructureDyn = personDy.getDynamicObject("salarystructure");
        if (stdScmDy != null && salaryStructureDyn != null) {
            long salaryStructureId = salaryStructureDyn.getLong("id");
            Set<Long> salStructureIdsOfStdScm = CandidateSetSalApplyHelper.getSalStructureIdsFromStdScmDy(stdScmDy);
            if (salStructureIdsOfStdScm == null || salStructureIdsOfStdScm.size() == 0 || !salStructureIdsOfStdScm.contains(salaryStructureId)) {
                return ResManager.loadKDString("“{0}”薪酬体系未包含“{1}”薪酬结构，请调整。", "CandidateSetSalApplyHelper_6", "swc-hcdm-business", stdScmDy.getString("name"), salaryStructureDyn.getString("name"));
            }
        }
        return "";
    }
}
