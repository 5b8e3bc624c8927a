/*
 * Static lookups for salary and benefit checks: given employee (depemp) ids or adjustment file
 * ids, they find single candidate salary applications, general adjustment approval bills and
 * salary adjustment records that are still in a blocking status, and they match employee service
 * records by person number, admin org and date. Most bill lookups query a person or entry entity
 * first, collect the bill ids it points to, load those bills, keep the ones whose billstatus is in
 * one of the shared status sets, and regroup the result by the caller's key. The adjustment-file
 * variants resolve files to employees first and then reuse the employee-keyed lookup. No mutable
 * state is shared; only the status sets and the batch size are shared constants. Most methods
 * return an empty map on empty input, but several return null, so callers must check.
 */
package kd.swc.hcdm.business.helper;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 薪酬福利待遇共通业务处理Helper
 */
public class CommonHcdmBizHelper {

    /**
     * 批处理大小
     */
    public static final int BATCH_SIZE = 500;

    /**
     * 流转中状态
     */
    public static final Set<String> STATUS_IN_TRANSIT =
        Sets.newHashSet("A", "B", "G", "D");

    /**
     * Holds the same four codes as STATUS_IN_TRANSIT plus "C"; only the candidate-application
     * validation lookup uses it.
     */
    public static final Set<String> STATUS_IN_TRANSIT_FOR_CANDIDATE =
        Sets.newHashSet("A", "B", "G", "D", "C");

    /**
     * Used as the datastatus condition in both salary adjustment record queries; it includes a
     * single-space entry.
     */
    public static final String[] VALIDATE_DATA_STATUS = {"-3", "0", "1", "2", " "};

    public static final String[] VALIDATE_STATUS = {"A", "B", "C", "D", " "};

    /**
     * Logs the person row ids and the results of the revision and adjustment-bill lookups.
     */
    private static final Log logger = LogFactory.getLog(CommonHcdmBizHelper.class);

    /**
     * Holds only static members, so instances are not created.
     */
    private CommonHcdmBizHelper() {
    }

    /**
     * @Description 获取员工对应指定状态的单薪申请单
     */
    public static Map<Long, List<DynamicObject>> getCandSetSalApplidMap(Collection<Long> depEmpIds, Set<String> statusSet) {
        // 参数不能为空，否则视为空
        Set<Long> depEmpIdSet = Sets.newHashSet(depEmpIds);
        // Emptiness is judged on the de-duplicated copy; an empty id set or status set returns an
        // empty map without querying.
        if (depEmpIdSet.isEmpty() || CollectionUtils.isEmpty(statusSet)) {
            return new HashMap<>(0);
        }
        // The selection also reads the persetsalrec standarditem and itembsed fields, so callers
        // can use them from the returned applications.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_singlecandsetsalappl");
        // An application matches if any of its candsetsalperson entries names one of the
        // employees, so a matched application may also hold entries for other employees; the
        // billstatus condition is added to the same filter.
        QFilter filter = new QFilter("candsetsalperson.depemp.id", "in", depEmpIds);
        // 单据状态
        filter.and("billstatus", "in", statusSet);
        DynamicObject[] candSetSalApplidDyArr = helper.query("billno,billstatus,depemp.id," +
            "persetsalrec.standarditem,persetsalrec.itembsed", filter.toArray());
        // depEmpIdSet: 在这些数据中进行过滤
        Map<Long, List<DynamicObject>> depEmpIdAndcandSetSalApplidDysMap = new HashMap<>(depEmpIdSet.size());
        // Entries for employees who were not requested are skipped by the contains check. Example:
        // application X has entries for employees 1 and 9, and employees {1, 2} are requested; the
        // result is {1:[X]}, and 2 gets no key.
        for (DynamicObject candSetSalApplidDy : candSetSalApplidDyArr) {
            DynamicObjectCollection candSetSalPersonEntryEntity = candSetSalApplidDy.getDynamicObjectCollection("candsetsalperson");
            for (DynamicObject candSetSalPersonEntity : candSetSalPersonEntryEntity) {
                long depEmpId = candSetSalPersonEntity.getLong("depemp.id");
                // 过滤出指定的数据
                if (depEmpIdSet.contains(depEmpId)) {
                    depEmpIdAndcandSetSalApplidDysMap.computeIfAbsent(depEmpId, key -> new ArrayList<>(10)).add(candSetSalApplidDy);
                }
            }
        }
        // Employees with no matching application have no key, not an empty list.
        return depEmpIdAndcandSetSalApplidDysMap;
    }

    /**
     * Resolves adjustment file ids to their employees, reuses getCandSetSalApplidMap, and re-keys
     * its lists by file id; InterruptedException comes from the multithreaded batch query.
     */
    public static Map<Long, List<DynamicObject>> getCandSetSalApplidMapByAdjFile(Collection<Long> adjFileIds,
                                                                                 Set<String> statusSet) throws InterruptedException {
        if (adjFileIds == null || adjFileIds.isEmpty() || statusSet == null || statusSet.isEmpty()) {
            return new HashMap<>(0);
        }

        // Loads the files in batches of BATCH_SIZE (500) through the shared multithreaded query
        // service, with no sort order requested.
        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
        QFilter filter = new QFilter("id", "in", adjFileIds);
        DynamicObject[] fileColl = service.getData("hcdm_adjfileinfo", "id,depemp.id",
            new QFilter[]{filter}, "", BATCH_SIZE);
        // If the same file id is returned twice, the first employee id is kept. Several files may
        // map to the same employee.
        Map<Long, Long> adjFileIdAndEmployeeIdMap = Arrays.stream(fileColl)
            .collect(Collectors.toMap(fileDy -> fileDy.getLong("id"), fileDy -> fileDy.getLong("depemp.id"),
                (oldVal, newVal) -> oldVal));

        // values() may repeat an employee id; getCandSetSalApplidMap collapses repeats into a set
        // before querying.
        Map<Long, List<DynamicObject>> depEmpIdAndCandSetSalApplidDysMap = getCandSetSalApplidMap(adjFileIdAndEmployeeIdMap.values(), statusSet);

        Map<Long, List<DynamicObject>> adjFileIdAndCandSetSalApplidDysMap = new HashMap<>(adjFileIdAndEmployeeIdMap.size());

        // Files whose employee has no matching application are left out. Two files of the same
        // employee receive the same list instance, so changing one entry's list also changes the
        // other's.
        for (Map.Entry<Long, Long> adjFileIdAndEmployeeIdEntry : adjFileIdAndEmployeeIdMap.entrySet()) {
            List<DynamicObject> candSetSalApplidDys = depEmpIdAndCandSetSalApplidDysMap.get(adjFileIdAndEmployeeIdEntry.getValue());
            if (candSetSalApplidDys != null && !candSetSalApplidDys.isEmpty()) {
                adjFileIdAndCandSetSalApplidDysMap.put(adjFileIdAndEmployeeIdEntry.getKey(), candSetSalApplidDys);
            }
        }

        return adjFileIdAndCandSetSalApplidDysMap;
    }

    /**
     * 获取员工对应流转中的单薪申请单编号
     */
    public static Map<Long, Set<String>> getCandSetSalApplidInTransitMap(Collection<Long> depEmpIds) {
        // Counts only the in-transit codes A, B, G and D.
        return getCandSetSalApplidInfo(depEmpIds, STATUS_IN_TRANSIT);
    }

    /**
     * 获取员工对应流转中的单薪申请单
     */
    public static Map<Long, List<DynamicObject>> getInvalidCandSetSalAppl(Collection<Long> depEmpIds) {
        return getCandSetSalApplidMap(depEmpIds, STATUS_IN_TRANSIT);
    }

    /**
     * 通用的员工对应指定状态的单薪申请单编号
     */
    public static Map<Long, Set<String>> getCandSetSalApplidInfo(Collection<Long> depEmpIds, Set<String> statusSet) {
        // Delegates the query and the employee filtering, then reduces each application to its
        // billno.
        Map<Long, List<DynamicObject>> depEmpIdAndcandSetSalApplidDysMap = getCandSetSalApplidMap(depEmpIds, statusSet);
        Map<Long, Set<String>> depEmpIdAndNumbersMap = new HashMap<>(depEmpIds.size());
        for (Map.Entry<Long, List<DynamicObject>> depEmpIdAndcandSetSalApplidDysEntry : depEmpIdAndcandSetSalApplidDysMap.entrySet()) {
            List<DynamicObject> candSetSalApplidDys = depEmpIdAndcandSetSalApplidDysEntry.getValue();
            for (DynamicObject candSetSalApplidDy : candSetSalApplidDys) {
                // The LinkedHashSet drops repeated bill numbers and keeps them in the order the
                // applications appear in the list.
                Set<String> billNos = depEmpIdAndNumbersMap.computeIfAbsent(depEmpIdAndcandSetSalApplidDysEntry.getKey(), key -> new LinkedHashSet<>(16));
                billNos.add(candSetSalApplidDy.getString("billno"));
            }
        }
        return depEmpIdAndNumbersMap;
    }

    /**
     * 普调根据调整档案id批量获取流转中的普调单
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjApprBillByAdjFileId(Set<Long> adjFileIds) {
        // Empty input returns an empty map without querying.
        if (adjFileIds.isEmpty()) {
            return new HashMap<>(0);
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        QFilter qFilter = new QFilter("adjfile.id", "in", adjFileIds);
        // Reads the adjustment approval person rows of the given files; each row points at one
        // approval bill. The rows are grouped by adjfile.id so that getAdjApprBillMap keys the
        // bills by file.
        DynamicObject[] adjApprPersonDyArray = serviceHelper.query("adjfile, adjapprbill", new QFilter[]{qFilter});
        Map<Long, List<DynamicObject>> adjApprPersonGroupByAdjFileIdMap = Arrays.stream(adjApprPersonDyArray).collect(Collectors.groupingBy(item -> item.getLong("adjfile.id")));
        Map<Long, List<DynamicObject>> adjApprBillMap = getAdjApprBillMap(adjApprPersonDyArray, adjApprPersonGroupByAdjFileIdMap);
        return adjApprBillMap;
    }

    /**
     * 普调根据员工id批量获取流转中的普调单
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjApprBillByDepEmpId(Set<Long> depEmpIds) {
        if (depEmpIds.isEmpty()) {
            return new HashMap<>(0);
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        // Same flow as the file-id variant, but rows are selected and grouped by the file's
        // employee, so bills from all of that employee's files land under one key.
        QFilter qFilter = new QFilter("adjfile.depemp.id", "in", depEmpIds);
        DynamicObject[] adjApprPersonDyArray = serviceHelper.query("adjfile, adjapprbill", new QFilter[]{qFilter});
        Map<Long, List<DynamicObject>> adjApprPersonGroupByAdjFileIdMap = Arrays.stream(adjApprPersonDyArray).collect(Collectors.groupingBy(item -> item.getLong("adjfile.depemp.id")));
        Map<Long, List<DynamicObject>> adjApprBillMap = getAdjApprBillMap(adjApprPersonDyArray, adjApprPersonGroupByAdjFileIdMap);
        return adjApprBillMap;
    }

    /**
     * Loads every referenced approval bill once. For each group key it keeps the bills whose id
     * the group references and whose billstatus is in STATUS_IN_TRANSIT, so the work grows as
     * groups times bills. Example: group 7 references bills 100 and 101, with 100 in status B and
     * 101 in status C, so only 100 is added under 7. Keys with no in-transit bill get no entry.
     */
    private static Map<Long, List<DynamicObject>> getAdjApprBillMap(DynamicObject[] adjApprPersonDyArray, Map<Long, List<DynamicObject>> adjApprPersonGroupByAdjFileIdMap) {
        Map<Long, List<DynamicObject>> adjApprBillMap = new HashMap<>(16);
        Set<Long> adjApprBillIdSet = Arrays.stream(adjApprPersonDyArray).map(item -> item.getLong("adjapprbill")).collect(Collectors.toSet());
        SWCDataServiceHelper adjApprServiceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        // Loads the bills by primary key, which makes billstatus and id available to the loop
        // below.
        DynamicObject[] adjApprBillArray = adjApprServiceHelper.query(adjApprBillIdSet.toArray());
        Iterator<Map.Entry<Long, List<DynamicObject>>> iterator = adjApprPersonGroupByAdjFileIdMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, List<DynamicObject>> entry = iterator.next();
            Long id = entry.getKey();
            Set<Long> adjApprBillIds = entry.getValue().stream().map(dynamicObject -> dynamicObject.getLong("adjapprbill")).collect(Collectors.toSet());
            for (DynamicObject adjApprBillDy : adjApprBillArray) {
                String billStatus = adjApprBillDy.getString("billstatus");
                Long adjApprBillId = adjApprBillDy.getLong("id");
                if (adjApprBillIds.contains(adjApprBillId) && STATUS_IN_TRANSIT.contains(billStatus)) {
                    adjApprBillMap.computeIfAbsent(id, key -> new ArrayList<>(10)).add(adjApprBillDy);
                }
            }
        }
        return adjApprBillMap;
    }

    /**
     * Returns null, not an empty map, for empty input or when no person rows exist, so callers
     * must null-check.
     */
    public static Map<String, List<String>> getInvalidAdjApprBillByDepEmpIdForRevision(Set<Long> depEmpIds) {
        if (depEmpIds.isEmpty()) {
            return null;
        }
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hcdm_adjapprperson");
        QFilter qFilter = new QFilter("depemp.id", "in", depEmpIds);
        // Each person row carries its approval bill, its employee and an entry list of standard
        // items.
        DynamicObject[] adjApprPersonDyArray = personHelper.query("adjapprbill,depemp,entryentity.standarditem", new QFilter[]{qFilter});
        if (ArrayUtils.isEmpty(adjApprPersonDyArray)) {
            return null;
        }
        logger.info("getInvalidAdjApprBillByDepEmpIdForRevision adjApprPersonDyArray id is {}", (Object) Arrays.stream(adjApprPersonDyArray).map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
        Set<Long> adjApprBillIdSet = Arrays.stream(adjApprPersonDyArray).map(dy -> dy.getLong("adjapprbill")).collect(Collectors.toSet());
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("hcdm_adjapprbill");
        QFilter idFilter = new QFilter("id", "in", adjApprBillIdSet);
        // The in-transit filter is part of the bill query here, so billIdToNoMap holds only
        // blocking bills; person rows whose bill is absent from it are skipped below.
        idFilter.and("billstatus", "in", STATUS_IN_TRANSIT);
        DynamicObject[] adjApprBillDyArray = billHelper.query("id,billno,billstatus", new QFilter[]{idFilter});
        Map<Long, String> billIdToNoMap = Arrays.stream(adjApprBillDyArray).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("billno"), (oldVal, newVal) -> oldVal));
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(adjApprPersonDyArray.length);
        for (DynamicObject personDy : adjApprPersonDyArray) {
            long billId = personDy.getLong("adjapprbill");
            String billNo = billIdToNoMap.get(billId);
            if (!Strings.isNullOrEmpty(billNo)) {
                long depEmpId = personDy.getLong("depemp.id");
                DynamicObjectCollection entryEntity = personDy.getDynamicObjectCollection("entryentity");
                for (DynamicObject entryDy : entryEntity) {
                    long itemId = entryDy.getLong("standarditem.id");
                    // The key is the decimal employee id followed directly by the item id, so
                    // employee 12 and item 345 give "12345". A bill number is appended once for
                    // each matching entry row, so a list may repeat numbers.
                    String key = String.valueOf(depEmpId) + String.valueOf(itemId);
                    List<String> strings = result.computeIfAbsent(key, obj -> Lists.newArrayList());
                    strings.add(billNo);
                }
            }
        }
        logger.info("getInvalidAdjApprBillByDepEmpIdForRevision result is {}", result);
        return result;
    }

    /**
     * Collects, per employee, the numbers of blocking bills: bills in an in-transit status, plus
     * status C bills that still await confirmation for the same adjustment file. Empty input or no
     * person rows give an empty map.
     */
    public static Map<Long, Set<String>> getInvalidAdjBillByDepEmpId(Set<Long> depEmpIds) {
        if (depEmpIds.isEmpty()) {
            return new HashMap<>(0);
        }
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hcdm_adjapprperson");
        QFilter qFilter = new QFilter("depemp.id", "in", depEmpIds);
        DynamicObject[] adjApprPersonDyArray = personHelper.query("adjapprbill,depemp,entryentity.standarditem,adjfile,adjfile.id", new QFilter[]{qFilter});
        if (ArrayUtils.isEmpty(adjApprPersonDyArray)) {
            return new HashMap<>(0);
        }
        logger.info("getInvalidAdjBillByDepEmpId adjApprPersonDyArray id is {}", (Object) Arrays.stream(adjApprPersonDyArray).map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
        Set<Long> adjApprBillIdSet = Arrays.stream(adjApprPersonDyArray).map(dy -> dy.getLong("adjapprbill")).collect(Collectors.toSet());
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("hcdm_adjapprbill");
        QFilter idFilter = new QFilter("id", "in", adjApprBillIdSet);
        // The bills are loaded without a status filter because two status groups are derived from
        // the same array below.
        DynamicObject[] adjApprBillDyArray = billHelper.query(
                "id,billno,billstatus,salaryadjscm,salaryadjscm.enableconfirm,salaryadjscm.datasyncondition",
                new QFilter[]{idFilter});
        // Maps bill id to bill number, but only for bills in STATUS_IN_TRANSIT.
        Map<Long, String> billIdToNoMap = Arrays.stream(adjApprBillDyArray)
                .filter(billObj -> STATUS_IN_TRANSIT.contains(billObj.getString("billstatus")))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("billno"), (oldVal, newVal) -> oldVal));

        // Maps bill id to bill number for status C bills whose salaryadjscm is set, has
        // enableconfirm true and has datasyncondition "2"; only these bills are checked for
        // pending confirmations.
        Map<Long, String> comfirmBillIdMap = Arrays.stream(adjApprBillDyArray)
                .filter(billObj -> billObj.getString("billstatus").equals("C")
                        && ObjectUtils.isNotEmpty(billObj.get("salaryadjscm"))
                        && billObj.getBoolean("salaryadjscm.enableconfirm")
                        && billObj.getString("salaryadjscm.datasyncondition").equals("2"))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("billno"), (oldVal, newVal) -> oldVal));
        Map<Long, List<DynamicObject>> adjbillIdToConfirm = new HashMap<>(16);
        // The confirmation query runs only when such bills exist. Confirmation person rows are
        // kept only when in UN_CONFIRM status, and they are grouped by adjapprovalbill.
        if (MapUtils.isNotEmpty(comfirmBillIdMap)) {
            SWCDataServiceHelper confirmPersonServiceHelper = new SWCDataServiceHelper("hcdm_adjconfirmperson");
            DynamicObject[] confirmPersonObjs = confirmPersonServiceHelper.query("id, adjapprovalbill, adjfile, confirmstatus,adjfile.id",
                    new QFilter[]{new QFilter("adjapprovalbill", "in", comfirmBillIdMap.keySet())});
            adjbillIdToConfirm = Arrays.stream(confirmPersonObjs)
                    .filter(obj -> ObjectUtils.isNotEmpty(obj) && ConfirmStatusEnum.UN_CONFIRM.getCode().equals(obj.getString("confirmstatus")))
                    .collect(Collectors.groupingBy(obj -> obj.getLong("adjapprovalbill")));
        }
        Map<Long, Set<String>> result = Maps.newHashMapWithExpectedSize(adjApprPersonDyArray.length);
        Set<String> billNoSet = new HashSet<>(16);
        // billNoSet is reused for each person row and cleared first. addAll copies its contents
        // into the result, so clearing it later does not touch the stored sets.
        for (DynamicObject personDy : adjApprPersonDyArray) {
            billNoSet.clear();
            long billId = personDy.getLong("adjapprbill");
            long adjfileId = personDy.getLong("adjfile.id");
            if (ObjectUtils.isNotEmpty(billIdToNoMap.get(billId))) {
                billNoSet.add(billIdToNoMap.get(billId));
            }
            // A status C bill counts for this person row only if one of its unconfirmed
            // confirmation rows refers to the same adjustment file. Example: bill 50 has
            // unconfirmed rows for files 3 and 4. A person row for file 5 on bill 50 adds nothing,
            // but a row for file 3 adds bill 50's number.
            if (MapUtils.isNotEmpty(adjbillIdToConfirm)
                    && !CollectionUtils.isEmpty(adjbillIdToConfirm.get(billId))) {
                List<DynamicObject> conPerson = adjbillIdToConfirm.get(billId);
                for (DynamicObject cPerson : conPerson) {
                    long cadjfileId = cPerson.getLong("adjfile.id");
                    if (cadjfileId == adjfileId) {
                        String adjbillNo = comfirmBillIdMap.get(cPerson.getLong("adjapprovalbill"));
                        if (!StringUtils.isEmpty(adjbillNo)) {
                            billNoSet.add(adjbillNo);
                        }
                    }
                }
            }
            // Employees with no blocking bill get no key; each employee's set merges numbers
            // across all of that employee's person rows.
            if (!CollectionUtils.isEmpty(billNoSet)) {
                long depEmpId = personDy.getLong("depemp.id");
                Set<String> strings = result.computeIfAbsent(depEmpId, obj -> new HashSet<>(16));
                strings.addAll(billNoSet);
            }
        }
        logger.info("getInvalidAdjBillByDepEmpId result is {}", result);
        return result;
    }


    /**
     * 通过员工id获取流转中的普调单
     * @param depEmpIds 员工id
     * @return key-员工id, value-普调单
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjApprBillByDepEmpIdForCandApplValidation(Set<Long> depEmpIds) {
        // Groups by adjfile.depemp.id like getInvalidAdjApprBillByDepEmpId, but the status check
        // uses STATUS_IN_TRANSIT_FOR_CANDIDATE, so bills in status C also count.
        if (depEmpIds.isEmpty()) {
            return new HashMap<>(0);
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        QFilter qFilter = new QFilter("adjfile.depemp.id", "in", depEmpIds);
        DynamicObject[] adjApprPersonDyArray = serviceHelper.query("adjfile, adjapprbill", new QFilter[]{qFilter});
        Map<Long, List<DynamicObject>> adjApprPersonGroupByAdjFileIdMap = Arrays.stream(adjApprPersonDyArray).collect(Collectors.groupingBy(item -> item.getLong("adjfile.depemp.id")));
        Map<Long, List<DynamicObject>> adjApprBillMap = new HashMap<>(16);
        Set<Long> adjApprBillIdSet = Arrays.stream(adjApprPersonDyArray).map(item -> item.getLong("adjapprbill")).collect(Collectors.toSet());
        SWCDataServiceHelper adjApprServiceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        DynamicObject[] adjApprBillArray = adjApprServiceHelper.query(adjApprBillIdSet.toArray());
        for (Map.Entry<Long, List<DynamicObject>> entry : adjApprPersonGroupByAdjFileIdMap.entrySet()) {
            Long id = entry.getKey();
            Set<Long> adjApprBillIds = entry.getValue().stream().map(dynamicObject -> dynamicObject.getLong("adjapprbill")).collect(Collectors.toSet());
            for (DynamicObject adjApprBillDy : adjApprBillArray) {
                String billStatus = adjApprBillDy.getString("billstatus");
                Long adjApprBillId = adjApprBillDy.getLong("id");
                if (adjApprBillIds.contains(adjApprBillId) && STATUS_IN_TRANSIT_FOR_CANDIDATE.contains(billStatus)) {
                    adjApprBillMap.computeIfAbsent(id, key -> new ArrayList<>(10)).add(adjApprBillDy);
                }
            }
        }
        return adjApprBillMap;
    }

    /**
     * InterruptedException comes from the multithreaded batch query.
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByAdjFileId(Set<Long> adjFileIds) throws InterruptedException {
        if (null == adjFileIds || adjFileIds.isEmpty()) {
            return new HashMap<>(0);
        }

        // Keeps records with initdatasource "1", initstatus "0" or "1", and datastatus in
        // VALIDATE_DATA_STATUS, for the given files.
        QFilter qFilter = new QFilter("initdatasource", "=", "1");
        qFilter.and("initstatus", "in", Arrays.asList("0", "1"));
        qFilter.and("datastatus", "in", VALIDATE_DATA_STATUS);
        qFilter.and("salaryadjfile_id", "in", adjFileIds);
        // Selects the property list that SWCHisBaseDataHelper builds for hcdm_salaryadjrecord and
        // loads the records in batches of 500.
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_salaryadjrecord");
        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
        DynamicObject[] adjApprPersonDyArray = service.getData("hcdm_salaryadjrecord", selectProperties, new QFilter[]{qFilter}, "", BATCH_SIZE);
        // Records are grouped by salaryadjfile_id; files with no record get no key.
        return Arrays.stream(adjApprPersonDyArray).collect(Collectors.groupingBy(item -> item.getLong("salaryadjfile_id")));
    }

    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByDepEmpId(Set<Long> depEmpIds) {
        if (null == depEmpIds || depEmpIds.isEmpty()) {
            return new HashMap<>(0);
        }
        // Employees are linked to records through hcdm_decadjrelperson rows: the primary keys of
        // those rows become the relpersonid values searched below, and each key maps back to its
        // depemp_id.
        QFilter filter = new QFilter("depemp", "in", depEmpIds);
        DynamicObject[] records = BusinessDataServiceHelper.load("hcdm_decadjrelperson", "id,depemp_id", filter.toArray());
        // With no relation rows there are no records to look up, so an empty map is returned.
        if (0 == records.length) {
            return new HashMap<>(0);
        }
        Map<Object, Long> personMap = Arrays.stream(records).collect(Collectors.toMap(DataEntityBase::getPkValue, record -> record.getLong("depemp_id")));

        QFilter qFilter = new QFilter("initdatasource", "=", "1");
        qFilter.and("initstatus", "in", Arrays.asList("0", "1"));
        qFilter.and("datastatus", "in", VALIDATE_DATA_STATUS);
        qFilter.and("relpersonid", "in", personMap.keySet());
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
        DynamicObject[] adjApprPersonDyArray = serviceHelper.query("id,standarditem,relpersonid ", qFilter.toArray());
        // Each record is regrouped under the employee of its relation row, so one employee's
        // records from several relation rows share a single list.
        return Arrays.stream(adjApprPersonDyArray).collect(Collectors.groupingBy(item -> personMap.get(item.getLong("relpersonid"))));
    }

    // 查询员工任职经历
    public static DynamicObject[] queryEmployeeFromHrpi(Set<String> personNumber, Set<Long> adminorgIds) {
        // Returns null, not an empty array, when either set is empty.
        if (CollectionUtils.isEmpty(personNumber) || CollectionUtils.isEmpty(adminorgIds)) {
            logger.info("queryEmployeeFromHrpi personNumber or adminorgIds is empty ");
            return null;
        }
        // Matches service records whose admin org and person number are both among the given
        // values, with no date condition, so any pairing of a number with an org is accepted.
        QFilter filter = new QFilter("adminorg.id", "in", adminorgIds);
        filter.and("person.number", "in", personNumber);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_depemp");
        return serviceHelper.query("id,person,person.id,person.number,employee,employee.id,adminorg,adminorg.id,"
            + "startdate,enddate,bsed,bsled", new QFilter[]{filter});
    }

    /**
     * The id set is passed straight into the filter. The selected startdate and enddate are the
     * fields that matchEmployee reads.
     */
    public static DynamicObject[] queryEmployeeByIds(Set<Long> employeeIds) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_employee");
        return serviceHelper.query("id,person,person.id,person.number,empnumber,startdate,enddate,bsed,bsled",
                                   new QFilter[]{new QFilter("id", "in", employeeIds)});
    }

    /**
     * Picks the employee for a business date. It returns the first service record, in list order,
     * whose employee's startdate-to-enddate range includes the date, with both ends inclusive.
     * Otherwise it returns the employee with the earliest startdate after the date, or null if
     * there is none.
     */
    public static DynamicObject matchEmployee(Date bizdatatime, List<DynamicObject> depempList, Map<Long, DynamicObject> idToEmployeeMap) {
        DynamicObject matchObj = null;
        List<DynamicObject> rightEmpList = new ArrayList<>(10);
        // Any missing input returns null.
        if (ObjectUtils.isEmpty(bizdatatime) || CollectionUtils.isEmpty(depempList) || MapUtils.isEmpty(idToEmployeeMap)) {
            return matchObj;
        }
        for (DynamicObject depObj : depempList) {
            // Service records whose employee id is absent from the map are skipped.
            DynamicObject empObj = idToEmployeeMap.get(depObj.getLong("employee.id"));
            if (ObjectUtils.isEmpty(empObj)) {
                continue;
            }
            // 先识别有效期，如果业务日期大于等于开始日期，并且小于等于结束日期
            if (empObj.getDate("startdate").compareTo(bizdatatime) <= 0 && empObj.getDate("enddate").compareTo(bizdatatime) >= 0) {
                // An in-range match returns at once, so later records are not examined even if
                // they also cover the date.
                return empObj;
            }
            // 否则取开始日期晚于业务日期且最近的员工任职
            if (empObj.getDate("startdate").compareTo(bizdatatime) > 0) {
                // Employees whose range ended before the date are ignored.
                rightEmpList.add(empObj);
            }
        }
        if (!CollectionUtils.isEmpty(rightEmpList)) {
            // Example: the business date is day 10, and the candidates start on day 20 and day 12,
            // with none covering day 10. After sorting by startdate, the employee starting on day
            // 12 is returned.
            rightEmpList = rightEmpList.stream().sorted(Comparator.comparing(obj -> obj.getDate("startdate"))).collect(Collectors.toList());
            matchObj = rightEmpList.get(0);
        }
        return matchObj;
    }

    // 查询员工任职经历
    public static DynamicObject[] queryEmployeeFromHrpi(String personNumber, Long adminorgId, Date bizdatatime) {
        // An empty person number or a null adminorgId returns null without querying.
        if (StringUtils.isEmpty(personNumber) || adminorgId == null) {
            logger.info("queryEmployeeFromHrpi personNumber or adminorgId is empty ");
            return null;
        }
        QFilter filter = new QFilter("person.number", "=", personNumber);
        filter.and("adminorg.id", "=", adminorgId);
        // Without a business date, every service record of the person in that org is returned.
        // With a date, only records whose startdate and enddate bracket it, inclusively, are
        // returned.
        if (ObjectUtils.isNotEmpty(bizdatatime)) {
            filter.and("startdate", "<=", bizdatatime);
            filter.and("enddate", ">=", bizdatatime);
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_depemp");
        return serviceHelper.query("id,person,person.id,person.number,employee,employee.id,adminorg,adminorg.id,"
                + "startdate,enddate,bsed,bsled", new QFilter[]{filter});
    }

}
