/*
 * Reads salary adjustment file records through a helper bound to hcdm_adjfileinfo, reads person
 * and employment data from other HR entities, and passes record, related-person and event
 * persistence to three injected services. Those three services arrive through setters and must be
 * set before any method that delegates to them. Most lookups query by a set of ids and return maps
 * keyed by id, and missing ids are simply absent. The version-selection methods sort adjustment
 * records by bsed, group them by file and then walk them per item to pick versions by date or
 * status. getAllDecAdjSalaryEffectVersion combines a parameterised SQL query with a multithreaded
 * record load and groups the records under underscore-joined keys.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.DecideAdjSalEventService;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.DecideAdjSalaryService;
import kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice.RelPersonService;
import kd.swc.hcdm.business.adjapprbill.AdjApprovalGridHelper;
import kd.swc.hcdm.business.his.BdHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 调薪流程 文件策略
 */
@HrDomainEntity
public class AdjFileDomainService {

    /**
     * Entity number for the shared serviceHelper, so every id or boid filter on serviceHelper
     * refers to adjustment file records.
     */
    public static final String MAIN_ENTITY_NUMBER = "hcdm_adjfileinfo";
    /**
     * Separator used by generateKey, so composite keys read like empnumber_org_country_stdBo_item.
     */
    private static final String DELIMITER = "_";
    private static final Log logger = LogFactory.getLog(AdjFileDomainService.class);
    /**
     * Created with the instance and used by every file-record query here; the other entities each
     * get their own helper created per call.
     */
    private SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(MAIN_ENTITY_NUMBER);
    /**
     * The three collaborators below are only assigned through setters, so they stay null until
     * set, and any method that delegates to them throws NullPointerException before that.
     */
    private DecideAdjSalaryService decideAdjSalaryService;
    private RelPersonService relPersonService;
    private DecideAdjSalEventService eventService;

    public DecideAdjSalEventService getEventService() {
        return eventService;
    }

    public void setEventService(DecideAdjSalEventService eventService) {
        this.eventService = eventService;
    }

    public RelPersonService getRelPersonService() {
        return relPersonService;
    }

    public void setRelPersonService(RelPersonService relPersonService) {
        this.relPersonService = relPersonService;
    }

    public DecideAdjSalaryService getDecideAdjSalaryService() {
        return decideAdjSalaryService;
    }

    public void setDecideAdjSalaryService(DecideAdjSalaryService decideAdjSalaryService) {
        this.decideAdjSalaryService = decideAdjSalaryService;
    }

    /**
     * Queries only id and person.id and maps each file id to its person id; ids with no file row
     * are absent, and an empty result gives an empty map.
     */
    public Map<Long, Long> queryHrPersonId(List<Long> adjFileIds) {
        DynamicObject[] fileObjs = this.serviceHelper.query("id,person.id", new QFilter[]{new QFilter("id", "in", adjFileIds)});
        return Arrays.stream(fileObjs).collect(Collectors.toMap(o -> o.getLong("id"), o -> o.getLong("person.id")));
    }

    /**
     * Same single query as queryHrPersonId, but the value is the file's employee.id.
     */
    public Map<Long, Long> queryEmployeeId(List<Long> adjFileIds) {
        DynamicObject[] fileObjs = this.serviceHelper.query("id,employee.id", new QFilter[]{new QFilter("id", "in", adjFileIds)});
        return Arrays.stream(fileObjs).collect(Collectors.toMap(o -> o.getLong("id"), o -> o.getLong("employee.id")));
    }

    /**
     * Maps file id to its empposorgrel id; getWorkplaceByFile, getDepartmentByFile and
     * getEmpposorgrelObjByFileId use this as their first hop.
     */
    public Map<Long, Long> queryEmpposorgrelId(List<Long> adjFileIds) {
        DynamicObject[] fileObjs = this.serviceHelper.query("id,empposorgrel.id", new QFilter[]{new QFilter("id", "in", adjFileIds)});
        return Arrays.stream(fileObjs).collect(Collectors.toMap(o -> o.getLong("id"), o -> o.getLong("empposorgrel.id")));
    }

    /**
     * 查询个人信息
     */
    public Map<Long, DynamicObject> queryPersonContactInfo(List<Long> hrPersonIds, String fields) {
        // Queries hrpi_percontact with the caller's field list, limited to current versions of the
        // given persons.
        SWCDataServiceHelper contactServiceHelper = new SWCDataServiceHelper("hrpi_percontact");
        //为防止用户传的查询字段没有人员id而导致匹配数据出现问题
        String personField = "person.id";
        // The result map is keyed by person.id, so that field must be selected; the check is a
        // plain substring match on the field string.
        if (!fields.contains(personField)) {
            fields = personField + "," + fields;
        }
        QFilter filter = new QFilter(personField, "in", hrPersonIds);
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] objects = contactServiceHelper.query(fields, new QFilter[]{filter, qFilter});
        // Collectors.toMap has no merge function here, so two current-version rows for the same
        // person would throw IllegalStateException.
        return Arrays.stream(objects).collect(Collectors.toMap(o -> o.getLong(personField), Function.identity()));
    }

    /**
     * 查询个人扩展信息
     */
    public Map<Long, DynamicObject> queryPersonPernontsprop(List<Long> hrPersonIds, String fields) {
        // Same pattern as queryPersonContactInfo, applied to hrpi_pernontsprop.
        SWCDataServiceHelper contactServiceHelper = new SWCDataServiceHelper("hrpi_pernontsprop");
        //为防止用户传的查询字段没有人员id而导致匹配数据出现问题
        String personField = "person.id";
        if (!fields.contains(personField)) {
            fields = personField + "," + fields;
        }
        QFilter filter = new QFilter(personField, "in", hrPersonIds);
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        DynamicObject[] objects = contactServiceHelper.query(fields, new QFilter[]{filter, qFilter});
        return Arrays.stream(objects).collect(Collectors.toMap(o -> o.getLong(personField), Function.identity()));
    }

    /**
     * 查询employeeId
     */
    public Map<Long, Long> queryEmployeePersonId(List<Long> adjFileIds) {
        // Reaches the employee through the depemp reference, unlike queryEmployeeId, which reads
        // the file's own employee field.
        DynamicObject[] fileObjs = this.serviceHelper.query("id,depemp.employee.id", new QFilter[]{new QFilter("id", "in", adjFileIds)});
        return Arrays.stream(fileObjs).collect(Collectors.toMap(o -> o.getLong("id"), o -> o.getLong("depemp.employee.id")));
    }

    /**
     * 查询文件业务数据
     */
    public Map<Long, DynamicObject> queryFileBizInfo(Collection<Long> adjFileIds, String fields) {
        // The caller's field list must include id, because each row is keyed by getLong("id").
        DynamicObject[] fileObjs = this.serviceHelper.query(fields, new QFilter[]{new QFilter("id", "in", adjFileIds)});
        return Arrays.stream(fileObjs).collect(Collectors.toMap(o -> o.getLong("id"), Function.identity()));
    }

    /**
     * 查询主岗/任职 岗位级别
     */
    public Map<Long, DynamicObject> queryJobLevel(List<Long> employeePersonIds, String fields) {

        // The ids are deduplicated into a HashSet before the lookup is handed to
        // AdjApprovalGridHelper.queryEmpJobRel.
        return AdjApprovalGridHelper.queryEmpJobRel(new HashSet<>(employeePersonIds));

    }

    /**
     * 获取调薪触发记录
     *
     * @param fileKeySet            文件id
     * @param withCurrentVersion 是否包含主版本
     */
    public DynamicObject[] queryDecideAdjSalaryObj(Collection<Long> fileKeySet, boolean withCurrentVersion) {
        // Pure delegation; the withCurrentVersion flag reaches the record service unchanged.
        return this.decideAdjSalaryService.queryAllPropertyByFile(fileKeySet, withCurrentVersion);
    }

    /**
     * 获取调薪触发记录
     *
     * @param selectFields          要查询字段
     * @param fileKeySet            文件id
     * @param withCurrentVersion 是否包含主版本
     */
    public DynamicObject[] queryDecideAdjSalaryObj(String selectFields, Collection<Long> fileKeySet, boolean withCurrentVersion) {
        // Same as the overload above, but only the caller's selectFields are loaded.
        return this.decideAdjSalaryService.querySelectPropertyByFile(selectFields, fileKeySet, withCurrentVersion);
    }

    /**
     * 获取调薪触发记录
     *
     * @param fileKeySet            文件boid
     * @param withCurrentVersion 是否包含主版本
     */
    public DynamicObject[] queryDecAdjReocrdByFileBOIds(Collection<Long> fileKeySet, boolean withCurrentVersion) {
        // Filters by file boid rather than file id; the lookup itself is in the record service.
        return this.decideAdjSalaryService.queryDecAdjReocrdByFileBOIds(fileKeySet, withCurrentVersion);
    }

    /**
     * 批量获取所有版本调薪触发记录
     *
     * @param BoIdSet 文件BoIds
     */
    public DynamicObject[] queryAllVersionDecideAdjSalaryObjsByFileBoId(Set<Long> BoIdSet) {
        // Loads every version of the records for the given file boids.
        return this.decideAdjSalaryService.queryAllVersionDecideAdjSalaryObjsByFileBoId(BoIdSet);
    }


    /**
     * 生成空调薪行
     */
    public DynamicObject generateEmptyDecideAdjSalary() {
        // Returns a new unsaved record object from the record service, for callers to fill in and
        // save.
        return this.decideAdjSalaryService.generateEmptyEntity();
    }


    /**
     * 从组织人事信息中，获取人员当前信息
     */
    public Map<Long, DynamicObject> getEmpposorgrelData(Set<Long> empIds) {
        // Returning early avoids an in-filter with no values; the returned empty map is immutable,
        // so callers must not add to it.
        if (empIds.isEmpty()) {
            return Collections.emptyMap();
        }
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empposorgrel");
        // The selected fields include workplace and adminorg, which getWorkplaceByFile and
        // getDepartmentByFile read back as workplace.id and adminorg.id.
        DynamicObject[] objects = service.query("id, datastatus,company, adminorg, position, job,workplace",
                new QFilter[]{new QFilter("id", "in", empIds)});
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            // putIfAbsent keeps the first row returned for an id, so a repeated id never replaces
            // an earlier entry.
            data.putIfAbsent(object.getLong("id"), object);
        }
        return data;
    }


    /**
     * 从调薪文件中，获取人员当前版本的 所属组织、人员国家地区、用工形式、行政组织、工号
     */
    public Map<Long, DynamicObject> getAdjFileInfoData(Set<Long> adjFileIds) {
        // An empty input returns an immutable empty map without running a query.
        if (adjFileIds.isEmpty()) {
            return Collections.emptyMap();
        }
        // Loads the names of org, country, depcytype and adminorg, plus the employee number and
        // the empposorgrel reference, for each file id.
        DynamicObject[] objects = serviceHelper.query("id, org.name, country.name, depcytype.name, "
                        + "adminorg.name, employee.empnumber,empposorgrel",
                new QFilter[]{new QFilter("id", "in", adjFileIds)});
        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("id"), object);
        }
        return data;
    }


    /**
     * 根据HR人员id获取BOS用户id
     */
    public Map<Long, Long> queryBosUserIdByHrPersonId(List<Long> hrPersonIds) {
        // The remote call expects the HR person ids under the key person, wrapped as the single
        // argument.
        Map<String, List<Long>> idMaps = Collections.singletonMap("person", hrPersonIds);
        Map<String, Object> result = (Map<String, Object>) SWCMServiceUtils.invokeHRMPService("hrpi", "IHRPIPersonService", "getUserIdByPersonInfo", new Object[]{idMaps});
        // A failed call is reported as an empty map rather than an exception, so callers cannot
        // tell a failure from persons with no user.
        if (!((Boolean) result.get("success"))) {
            return Collections.emptyMap();
        }
        Map<Long, Map<String, Long>> hrToBosUserMap = (Map<Long, Map<String, Long>>) result.get("data");
        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(hrPersonIds.size());
        for (Map.Entry<Long, Map<String, Long>> entry : hrToBosUserMap.entrySet()) {
            // Each response entry's key becomes the map key, and its value is the nested user
            // entry; persons absent from the response are absent here.
            resultMap.put(entry.getKey(), entry.getValue().get("user"));
        }
        return resultMap;
    }


    /**
     * Ascending order by bsed; a null bsed on either record throws NullPointerException, so every
     * record sorted with it must carry bsed.
     */
    private Comparator<DynamicObject> getBsedComparator() {
        return new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                Date o1Date = o1.getDate("bsed");
                Date o2Date = o2.getDate("bsed");
                return o1Date.compareTo(o2Date);
            }
        };
    }

    /**
     * Two hops: file id to empposorgrel id, then empposorgrel record to workplace.id. For example,
     * file 5 pointing to relation 9 whose workplace is 40 gives 5 -> 40.
     */
    public Map<Long, Long> getWorkplaceByFile(Set<Long> fileIds) {
        ArrayList<Long> fileIdList = new ArrayList<>(fileIds);
        Map<Long, Long> empposorgrelIds = queryEmpposorgrelId(fileIdList);
        Map<Long, DynamicObject> empposorgrelMap = getEmpposorgrelData(new HashSet<>(empposorgrelIds.values()));

        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        for (Long fileId : fileIds) {
            Long empposorgrelId = empposorgrelIds.get(fileId);
            // A file with no relation id gives a null key here; HashMap.get(null) returns null, so
            // that file is left out of the result.
            DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
            if (empposorgrelObj != null) {
                resultMap.put(fileId, empposorgrelObj.getLong("workplace.id"));
            }
        }
        return resultMap;
    }

    /**
     * Same two hops as getWorkplaceByFile, but the whole empposorgrel record is returned per file
     * id.
     */
    public Map<Long, DynamicObject> getEmpposorgrelObjByFileId(Collection<Long> fileIds) {
        ArrayList<Long> fileIdList = new ArrayList<>(fileIds);
        Map<Long, Long> empposorgrelIds = queryEmpposorgrelId(fileIdList);
        Map<Long, DynamicObject> empposorgrelMap = getEmpposorgrelData(new HashSet<>(empposorgrelIds.values()));

        Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        for (Long fileId : fileIds) {
            Long empposorgrelId = empposorgrelIds.get(fileId);
            DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
            if (empposorgrelObj != null) {
                resultMap.put(fileId, empposorgrelObj);
            }
        }
        return resultMap;
    }

    /**
     * Same two hops as getWorkplaceByFile, reading adminorg.id as the department.
     */
    public Map<Long, Long> getDepartmentByFile(Set<Long> fileIds) {
        ArrayList<Long> fileIdList = new ArrayList<>(fileIds);
        Map<Long, Long> empposorgrelIds = queryEmpposorgrelId(fileIdList);
        Map<Long, DynamicObject> empposorgrelMap = getEmpposorgrelData(new HashSet<>(empposorgrelIds.values()));

        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        for (Long fileId : fileIds) {
            Long empposorgrelId = empposorgrelIds.get(fileId);
            DynamicObject empposorgrelObj = empposorgrelMap.get(empposorgrelId);
            if (empposorgrelObj != null) {
                resultMap.put(fileId, empposorgrelObj.getLong("adminorg.id"));
            }
        }
        return resultMap;
    }

    /**
     * Goes straight from depemp id to the latest relation via queryLatestEmpPosOrgRelByDepEmpId;
     * depemps without a relation are left out.
     */
    public Map<Long, Long> getWorkplaceByDepEmp(Set<Long> depempIds) {
        Map<Long, DynamicObject> depEmpToEmpPosOrgRelMap = queryLatestEmpPosOrgRelByDepEmpId(depempIds);

        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(depempIds.size());
        for (Long depempId : depempIds) {
            DynamicObject empposorgrelObj = depEmpToEmpPosOrgRelMap.get(depempId);
            if (empposorgrelObj != null) {
                resultMap.put(depempId, empposorgrelObj.getLong("workplace.id"));
            }
        }
        return resultMap;
    }

    /**
     * Department counterpart of getWorkplaceByDepEmp, reading adminorg.id.
     */
    public Map<Long, Long> getDepartmentByDepEmp(Set<Long> depempIds) {
        Map<Long, DynamicObject> depEmpToEmpPosOrgRelMap = queryLatestEmpPosOrgRelByDepEmpId(depempIds);

        Map<Long, Long> resultMap = Maps.newHashMapWithExpectedSize(depempIds.size());
        for (Long depempId : depempIds) {
            DynamicObject empposorgrelObj = depEmpToEmpPosOrgRelMap.get(depempId);
            if (empposorgrelObj != null) {
                resultMap.put(depempId, empposorgrelObj.getLong("adminorg.id"));
            }
        }
        return resultMap;
    }

    /**
     * Returns a new list in ascending bsed order; the collection passed in keeps its order.
     */
    public List<DynamicObject> getSortedBsedByAsc(DynamicObjectCollection dynamicObjectCollection) {
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        return dynamicObjectCollection.stream().sorted(bsedSortCompare).collect(Collectors.toList());
    }

    /**
     * Array counterpart of the method above; getAllDecAdjSalaryEffectVersion uses it to order its
     * grouped output.
     */
    public List<DynamicObject> getSortedBsedByAsc(DynamicObject[] dynamicObjectArray) {
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        return Arrays.stream(dynamicObjectArray).sorted(bsedSortCompare).collect(Collectors.toList());
    }

    public void saveRelPerson(List<DynamicObject> saveList) {
        this.relPersonService.save(saveList);
    }

    /**
     * Saves the record rows through the record service's operation path and returns its
     * OperationResult, tied to the given event id.
     */
    public OperationResult saveItemDataByOperate(List<DynamicObject> saveItemList, Long eventId) {
        return this.decideAdjSalaryService.saveByOperate(saveItemList, eventId);
    }

    /**
     * Reserves size primary keys for related-person rows before they are saved.
     */
    public long[] genRelPersonPkId(int size) {
        return this.relPersonService.genRelPersonPkId(size);
    }

    public long[] genEventPkId(int size) {
        return this.eventService.genEventPkId(size);
    }

    /**
     * Looks up the stored event by its event string, as produced by beginEvent.
     */
    public DynamicObject queryByEvent(String event) {
        return this.eventService.queryByEvent(event);
    }

    public void saveDecAdjEvent(List<DynamicObject> saveList) {
        this.eventService.save(saveList);
    }

    public DynamicObject generateEmptyDecideAdjEvent() {
        return this.eventService.generateEmptyEntity();
    }

    /**
     * Only builds an identifier, the type followed by & and a random UUID, such as ADJ&<uuid>;
     * nothing is stored here.
     */
    public String beginEvent(String type) {
        return type + "&" + UUID.randomUUID();
    }

    /**
     * Hands the event strings to the event service, which marks them done.
     */
    public void endEvent(Collection<String> event) {
        this.eventService.updateStatusDone(event);
    }

    /**
     * 获取调薪触发最新的有效的数据
     */
    public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalary(Map<Long, Set<Long>> fileItemIdMap, boolean isQueryLatest) {
        // Uses the full select list of hcdm_salaryadjrecord and delegates to the overload below.
        return this.getLatestDecAdjSalary(SWCHisBaseDataHelper.getSelectProperties("hcdm_salaryadjrecord"), fileItemIdMap, isQueryLatest);
    }

    /**
     * 获取调薪触发最新的有效的数据
     */
    public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalary(String selProps, Map<Long, Set<Long>> fileItemIdMap, boolean isQueryLatest) {
        // The file ids and all item ids are merged into two flat sets for one query, so the query
        // can return file and item pairs that were not asked for; the per-file loop below only
        // keeps requested items.
        HashSet<Long> fileIds = new HashSet<>(16);
        HashSet<Long> itemParamIds = new HashSet<>(16);
        for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
            fileIds.add(entry.getKey());
            itemParamIds.addAll(entry.getValue());
        }
        DynamicObject[] decideAdjSalaryObj = this.decideAdjSalaryService.queryRecordByFileAndItem(selProps, fileIds, itemParamIds);

        // 获取所有触发记录的最新版本
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        // Sorted by descending bsed before grouping; groupingBy keeps encounter order, so each
        // file's list runs newest first.
        Map<Long, List<DynamicObject>> decideAdjSalaryObjAfterSort = Arrays
                .stream(decideAdjSalaryObj)
                .sorted(bsedSortCompare.reversed())
                .collect(Collectors.groupingBy(o -> o.getLong("salaryadjfile.id")));

        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(fileItemIdMap.size());
        for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
            Long fileId = entry.getKey();
            Set<Long> itemIds = entry.getValue();
            // Every requested file gets an inner map, even when it has no records, so callers see
            // an empty map rather than a missing key.
            Map<Long, DynamicObject> subMapOfCurFile = resultMap.computeIfAbsent(fileId, obj -> Maps.newHashMap());
            List<DynamicObject> salaryObjOfCurFiles = decideAdjSalaryObjAfterSort.get(fileId);
            if (salaryObjOfCurFiles == null) {
                continue;
            }
            for (Long itemId : itemIds) {
                // 参数id 为0 跳出
                if (itemId == 0) {
                    // itemId is a Long compared with the int 0, so it is unboxed; the same
                    // unboxing happens in the long comparisons below, which therefore compare
                    // values, not references.
                    continue;
                }
                // 对比文件id 与 参数id 找出第一个有效的
                for (DynamicObject salaryObjVersion : salaryObjOfCurFiles) {
                    // Since the list runs newest first, the first record of the item that passes
                    // the check wins. For example, if the newest record fails
                    // checkAvailableVersion and the next one passes, that next one is returned.
                    if (isQueryLatest) {
                        if (itemId == salaryObjVersion.getLong("standarditem.id")
                                && BdHisHelper.checkAvailableVersion(salaryObjVersion)) {
                            subMapOfCurFile.put(itemId, salaryObjVersion);
                            break;
                        }
                    } else {
                        if (itemId == salaryObjVersion.getLong("standarditem.id")
                                && BdHisHelper.checkEffectingVersion(salaryObjVersion)) {
                            subMapOfCurFile.put(itemId, salaryObjVersion);
                            break;
                        }
                    }
                }
            }
        }
        return resultMap;
    }

    /**
     * For each file boid and item, this finds the record with the latest bsed among those lying
     * wholly before the item's reference date, which is the value of its Pair; only the Pair's
     * value is read here. The type argument appears only in the log line.
     */
    public Map<Long, Map<Long, DynamicObject>> getLatestDecAdjSalaryByBsed(Map<Long, Map<Long,
            Pair<Long, Date>>> fileItemRecordIdBsedMap,
                                                                           String type) {
        // A null or empty input returns an immutable empty map without querying.
        if (MapUtils.isEmpty(fileItemRecordIdBsedMap)) {
            return ImmutableMap.of();
        }

        Map<Long, Map<Long, DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(fileItemRecordIdBsedMap.size());
        Map<Long, Map<Long, Long>> loggerMap = Maps.newHashMapWithExpectedSize(fileItemRecordIdBsedMap.size());


        // Logs the full input as JSON, so large inputs give long log lines.
        logger.info("getLatestDecAdjSalaryByBsed params is [{}] ,type is [{}]", JSON.toJSONString(fileItemRecordIdBsedMap), type);

        HashSet<Long> fileBoIdSet = Sets.newHashSetWithExpectedSize(fileItemRecordIdBsedMap.size());
        HashSet<Long> itemIdSet = Sets.newHashSetWithExpectedSize(16);

        for (Map.Entry<Long, Map<Long, Pair<Long, Date>>> entry : fileItemRecordIdBsedMap.entrySet()) {

            fileBoIdSet.add(entry.getKey());
            itemIdSet.addAll(entry.getValue().keySet());
        }

        // Uses queryRecordsByFileAndItem, with no select list, unlike the selProps variant used by
        // getLatestDecAdjSalary.
        DynamicObject[] decideAdjSalaryObjArray = this.decideAdjSalaryService.queryRecordsByFileAndItem(fileBoIdSet, itemIdSet);
        // 获取排序之后的触发记录
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        // Descending bsed order within each file, which the selection loop relies on to find the
        // latest qualifying record first.
        Map<Long, List<DynamicObject>> decideAdjSalaryObjAfterSort = Arrays
                .stream(decideAdjSalaryObjArray)
                .sorted(bsedSortCompare.reversed())
                .collect(Collectors.groupingBy(o -> o.getLong("salaryadjfile.id")));

        logger.info("getLatestDecAdjSalaryByBsed decideAdjSalaryObjAfterSort is {}", decideAdjSalaryObjAfterSort);
        for (Map.Entry<Long, Map<Long, Pair<Long, Date>>> entry : fileItemRecordIdBsedMap.entrySet()) {
            Long fileBoId = entry.getKey();

            Map<Long, Pair<Long, Date>> itemIdToRecordIdDateMap = entry.getValue();
            Set<Long> itemIds = entry.getValue().keySet();
            // The result and log maps get an entry for every file, even files with no records.
            Map<Long, DynamicObject> subMapOfCurFile = resultMap.computeIfAbsent(fileBoId, obj -> Maps.newHashMap());
            Map<Long, Long> subMapOfLoggerMap = loggerMap.computeIfAbsent(fileBoId, obj -> Maps.newHashMap());

            List<DynamicObject> salaryObjOfCurFiles = decideAdjSalaryObjAfterSort.get(fileBoId);
            if (salaryObjOfCurFiles == null) {
                continue;
            }
            for (Long itemId : itemIds) {
                // 参数id 为0 跳出
                if (itemId == 0 || CollectionUtils.isEmpty(salaryObjOfCurFiles)) {
                    continue;
                }

                List<DynamicObject> tempDyLists = Lists.newArrayList();


                // Items whose reference date is null get no entry in the inner map at all.
                Date date = itemIdToRecordIdDateMap.get(itemId).getValue();
                if (Objects.isNull(date)) {
                    continue;
                }

                for (DynamicObject decAdjRecordDy : salaryObjOfCurFiles) {
                    Date bsed = decAdjRecordDy.getDate("bsed");
                    Date bsled = decAdjRecordDy.getDate("bsled");
                    // 排除覆盖该日期的记录及其他项目的记录
                    if ((bsed.compareTo(date) <= 0 && bsled.compareTo(date) >= 0) || itemId != decAdjRecordDy.getLong(
                            "standarditem.id")) {
                        continue;
                    }
                    tempDyLists.add(decAdjRecordDy);

                }

                for (DynamicObject decAdjRecordDy : tempDyLists) {
                    Date bsed = decAdjRecordDy.getDate("bsed");
                    Date bsled = decAdjRecordDy.getDate("bsled");
                    // The null is put before testing, so an item whose candidates all start after
                    // the date still appears with a null value, while an item with no candidates
                    // is absent.
                    subMapOfCurFile.put(itemId, null);
                    subMapOfLoggerMap.put(itemId, null);

                    // Both clauses reduce to bsed being after the date, so records starting after
                    // the date are skipped and a record ending before it is taken.
                    if (bsed.compareTo(date) > 0
                            && (bsed.compareTo(date) > 0 || bsled.compareTo(date) < 0)) {
                        continue;
                    }
                    //取生效开始日期早的数据

                    subMapOfCurFile.put(itemId, decAdjRecordDy);
                    subMapOfLoggerMap.put(itemId, decAdjRecordDy.getLong("id"));
                    break;
                }
            }
        }

        // The log map holds the chosen record id per file and item, or null where no record
        // qualified.
        logger.info("getLatestDecAdjSalaryByBsed loggerMap is [{}]", JSON.toJSONString(loggerMap));

        return resultMap;
    }

    /**
     * 获取数据库中所有的数据 根据文件id，项目id 排序
     *
     * @param salaryAdjFileBoidSet 调薪文件id
     * @param itemIdSet            项目参数id
     * @return 根据fileBoid进行分组，根据项目ID进行分组  并且根据bsed排序
     */
    public Map<Long, Map<Long, List<DynamicObject>>> getSortedAdjFileBoIdToItemIdToRecordList(Set<Long> salaryAdjFileBoidSet,
                                                                                              Set<Long> itemIdSet) {
        // Loads every record for the file and item sets, across all their versions, through the
        // record service.
        DynamicObject[] recordDys = this.decideAdjSalaryService.queryRecordsByFileAndItem(salaryAdjFileBoidSet,
                itemIdSet);
        // The cast to Object makes the id set one log argument instead of a varargs array.
        logger.info("getSortedAdjFileBoIdToItemIdToRecordList recordDys id is {}", (Object) Arrays
                .stream(recordDys)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toSet()));

        // Grouped by salaryadjfile.id and then standarditem.id; the sort comes first and
        // groupingBy keeps encounter order, so each list is in ascending bsed. A null bsed makes
        // Comparator.comparing throw.
        Map<Long, Map<Long, List<DynamicObject>>> decideAdjSalaryObjAfterSort = Arrays.stream(recordDys)
                .sorted(Comparator.comparing(o -> o.getDate("bsed")))
                .collect(Collectors.groupingBy(o -> o.getLong("salaryadjfile.id"),
                        Collectors.groupingBy(o -> o.getLong("standarditem.id"))));

        return decideAdjSalaryObjAfterSort;
    }


    /**
     * 获取受到调薪升职生效日期影响的 file 和参数id 相对应的调薪记录
     *
     * @param dynamicObjects 调薪升职实体 有很多版本
     * @return 根据fileBoid 和itemBoID 返回 [] 数组拼接，根据bsed排序
     */
    public Map<String, List<DynamicObject>> getInfluencedHisDataByFileBoidAndItemId(List<DynamicObject> dynamicObjects) {

        // File boids and item ids come from the revisionentry rows of all the given objects, and
        // the records are then loaded for every combination of the two sets.
        Set<Long> salaryAdjFileBoidSet = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("salaryadjfile_r.boid"))
                .collect(Collectors.toSet());

        Set<Long> itemIdSet = dynamicObjects.stream()
                .flatMap(dy -> dy.getDynamicObjectCollection("revisionentry").stream())
                .map(dy -> dy.getLong("standarditem_r.id"))
                .collect(Collectors.toSet());

        Map<Long, Map<Long, List<DynamicObject>>> decideAdjSalaryObjAfterSort = this
                .getSortedAdjFileBoIdToItemIdToRecordList(salaryAdjFileBoidSet, itemIdSet);

        // key 为 salaryAdjFileBoid 与 itemId 直接拼接
        Map<String, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection entryDys = dynamicObject.getDynamicObjectCollection("revisionentry");
            for (DynamicObject entryDy : entryDys) {
                long fileBoid = entryDy.getLong("salaryadjfile_r.boid");
                // A missing file entry gives null, and CollectionUtils.isEmpty treats null as
                // empty, so such rows are skipped.
                Map<Long, List<DynamicObject>> itemIdToRecordsMap = decideAdjSalaryObjAfterSort.get(fileBoid);
                if (CollectionUtils.isEmpty(itemIdToRecordsMap)) {
                    continue;
                }
                long itemId = entryDy.getLong("standarditem_r.id");
                List<DynamicObject> recordList = itemIdToRecordsMap.get(itemId);
                if (CollectionUtils.isEmpty(recordList)) {
                    continue;
                }

                // 找出受到影响的生效日期
                Date mBsed = entryDy.getDate("bsed_r");
                Date mBsled = entryDy.getDate("bsled_r");

                // Digits are joined with no separator; for example file 12 and item 345 give the
                // key 12345.
                String key = String.valueOf(fileBoid) + String.valueOf(itemId);
                // The key is created before the overlap test, so a pair with no overlapping record
                // still appears with an empty list.
                List<DynamicObject> influencedRecordList = result.computeIfAbsent(key, obj -> Lists.newArrayList());

                for (DynamicObject recordDy : recordList) {
                    Date bsed = recordDy.getDate("bsed");
                    Date bsled = recordDy.getDate("bsled");
                    // Closed-interval overlap test: a record [bsed, bsled] overlaps the revision
                    // [mBsed, mBsled] when each one starts no later than the other ends. For
                    // example, record 1..10 and revision 10..20 overlap, because 10 >= 10 and 20
                    // >= 1.
                    if (bsled.compareTo(mBsed) >= 0 && mBsled.compareTo(bsed) >= 0) {
                        influencedRecordList.add(recordDy);
                    }
                }
            }
        }
        return result;
    }


    /**
     * 获取文件id集合中当前日期的文件 或所有文件当前日期的触发记录
     *
     * @param fileIds 文件id
     * @return 返回key：文件id， 值：文件当前日期的触发记录
     */
    public Map<Long, List<DynamicObject>> getCurDateItemVersion(Collection<Long> fileIds, Object isHistoryPage, Long itemId) {
        // Which field becomes the group key depends on the two flags: salaryadjfilevid.id when
        // isHistoryPage is non-empty and itemId is empty, and salaryadjfile.id in every other
        // case.
        DynamicObject[] curDateItemVersions = this.decideAdjSalaryService.queryCurDateItemVersion(fileIds, isHistoryPage,
                itemId);
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {
            if (SWCObjectUtils.isEmpty(itemId)) {
                return Arrays.stream(curDateItemVersions).collect(Collectors.groupingBy(o -> o.getLong(
                        "salaryadjfilevid" +
                                "" +
                                ".id")));
            } else {
                return Arrays.stream(curDateItemVersions).collect(Collectors.groupingBy(o -> o.getLong(
                        "salaryadjfile" +
                                "" +
                                ".id")));
            }

        } else {
            return Arrays.stream(curDateItemVersions).collect(Collectors.groupingBy(o -> o.getLong("salaryadjfile" +
                    ".id")));
        }
    }


    /**
     * 获取有效文件最大的生效日期
     */
    public Map<Long, Date> getMaxBsedOfFile(Collection<Long> fileIds) {
        // Loads only the fields the status test needs, plus bsed and the file id, passing false
        // for withCurrentVersion.
        DynamicObject[] decideAdjSalaryObjs = this.decideAdjSalaryService.querySelectPropertyByFile(
                "id,datastatus,enable,bsed,salaryadjfile.id",
                fileIds,
                false);
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        Map<Long, List<DynamicObject>> decideAdjSalaryObjAfterSort = Arrays.stream(decideAdjSalaryObjs)
                .sorted(bsedSortCompare.reversed())
                .collect(Collectors.groupingBy(o -> o.getLong("salaryadjfile.id")));

        Map<Long, Date> resultMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        for (Long fileId : fileIds) {
            List<DynamicObject> salaryObjOfCurFile = decideAdjSalaryObjAfterSort.get(fileId);

            // Each file first gets SWCBaseUtils.getMinEffectDate(), so files with no records, or
            // none passing the test below, still have a date.
            resultMap.put(fileId, SWCBaseUtils.getMinEffectDate());
            if (salaryObjOfCurFile == null) {
                continue;
            }

            for (DynamicObject itemObj : salaryObjOfCurFile) {
                // The list runs newest first, so the first record with enable 1 and a datastatus
                // other than -2 and -4 gives the largest bsed.
                if (!SWCStringUtils.equals("-2", itemObj.getString("datastatus"))
                        && SWCStringUtils.equals("1", itemObj.getString("enable"))
                        && !SWCStringUtils.equals("-4", itemObj.getString("datastatus"))) {
                    resultMap.put(fileId, itemObj.getDate("bsed"));
                    break;
                }
            }
        }

        return resultMap;
    }


    /**
     * 获取当前文件的所有生效版本以及 参数id 根据生效日期
     */
    public List<Map<Date, List<DynamicObject>>> getAllDateVersion(Long filId, boolean isShowLogicdelete, Object isHistoryPage) {
        // Returns one single-entry map per distinct bsed, newest first. Each map lists every
        // version whose period covers that day. For example, versions A [d1, d5] and B [d6, d9]
        // give [{d6: [B]}, {d1: [A]}].
        DynamicObject[] recordDyns = this.decideAdjSalaryService.queryAllHisVerision(filId, isShowLogicdelete,
                isHistoryPage);
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        List<DynamicObject> sortedVersions = Arrays.stream(recordDyns).sorted(bsedSortCompare.reversed())
                .collect(Collectors.toList());

        List<Date> allDateList = Lists.newArrayListWithExpectedSize(10);
        for (DynamicObject sortedVersion : sortedVersions) {
            Date date = sortedVersion.getDate("bsed");
            // Distinct dates are found with Date.equals, which compares exact instants, while the
            // coverage test below compares only days.
            if (!allDateList.contains(date)) {
                allDateList.add(date);
            }
        }

        List<Map<Date, List<DynamicObject>>> resultList = Lists.newArrayListWithExpectedSize(allDateList.size());
        for (Date date : allDateList) {
            Map<Date, List<DynamicObject>> dateVersionMap = Maps.newHashMapWithExpectedSize(1);
            List<DynamicObject> itemDyns = dateVersionMap.computeIfAbsent(date, obj -> Lists.newArrayList());
            for (DynamicObject sortedVersion : sortedVersions) {
                Date bsed = sortedVersion.getDate("bsed");
                Date bsled = sortedVersion.getDate("bsled");
                // Day-level closed interval: a version counts when bsed is on or before the date
                // and bsled is on or after it.
                if ((SWCDateTimeUtils.dayBefore(bsed, date) || SWCDateTimeUtils.dayEquals(bsed, date))
                        && (SWCDateTimeUtils.dayAfter(bsled, date) || SWCDateTimeUtils.dayEquals(bsled, date))) {
                    itemDyns.add(sortedVersion);
                }
            }
            resultList.add(dateVersionMap);
        }
        return resultList;
    }

    /**
     * 根据人员信息获取调薪文件
     */
    public DynamicObject queryAdjFileByPersonId(String selectProperties, Long personId) {
        // The same combined filter is reused for the fallback query, so both queries keep the
        // status, enable and current-version conditions.
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        statusFilter.and(new QFilter("enable", QCP.equals, "1"));
        statusFilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        DynamicObjectCollection col = serviceHelper.queryOriginalCollection(selectProperties, new QFilter[]{statusFilter, new QFilter("person",
                "=", personId)});

        // Zero matches returns null, one match returns it, and several matches try the person's
        // primary employment below.
        if (col.isEmpty()) {
            return null;
        }
        if (col.size() == 1) {
            return col.get(0);
        }
        // 如果查询到多个调薪文件, 则按人员主任职的 depemp 再查询
        Map<String, Object> data = (Map<String, Object>) SWCMServiceUtils.invokeHRMPService(
                "hrpi", "IHRPIPersonService", "getPrimaryEmpposorgrel", new Object[]{personId});
        Long depempId = (Long) data.get("depemp_id");
        col = serviceHelper.queryOriginalCollection(selectProperties, new QFilter[]{statusFilter, new QFilter("depemp", "=", depempId)});
        // The depemp query also has to match exactly one file; no match or several matches both
        // give null.
        if (col.size() == 1) {
            return col.get(0);
        }


        return null;
    }

    /**
     * 通过EmployeeId查询调薪文件
     */
    public DynamicObjectCollection queryAdjFileColByEmployeeId(String selectFields, Long employeeId) {
        // Same filters as queryAdjFileByPersonId, but by employee, and every match is returned
        // without narrowing.
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        statusFilter.and(new QFilter("enable", QCP.equals, "1"));
        statusFilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        DynamicObjectCollection col = serviceHelper.queryOriginalCollection(selectFields, new QFilter[]{statusFilter, new QFilter("employee",
                "=", employeeId)});

        return col;
    }

    public DynamicObject[] queryDecAdjRecordByInitbatchId(String selectProperties, QFilter qFilter) {
        // 审批状态为创建
        QFilter statusFilter = new QFilter("status", QCP.equals, "A");
        // The caller's filter is combined with status A and datastatus not -2.
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.not_equals, "-2");
        QFilter[] qFilters = new QFilter[]{qFilter, statusFilter, dataStatusFilter};
        return this.decideAdjSalaryService.queryDataByFilter(selectProperties, qFilters);
    }

    public DynamicObject[] queryRelPersonDyObjs(String selectProperties, Collection<Long> pkIds) {
        return this.relPersonService.queryRelPersonDyObjs(selectProperties, pkIds);
    }

    public long[] getDecAdjPkId(int size) {
        // Reserves size primary keys through the record service's genEventPkId.
        return this.decideAdjSalaryService.genEventPkId(size);
    }

    /**
     * Builds a table with file id as row, item id as column and records in ascending bsed order as
     * values. For example, file 1 and item 7 with records at bsed d3 and d1 give cell (1, 7) ->
     * [d1 record, d3 record]. Requested pairs with no records have no cell.
     */
    public Table<Long, Long, List<DynamicObject>> getAllDecAdjSalaryEffectVersion(Map<Long, Set<Long>> fileItemIdMap) {
        HashSet<Long> fileIds = new HashSet<>(16);
        HashSet<Long> itemParamIds = new HashSet<>(16);
        for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
            fileIds.add(entry.getKey());
            itemParamIds.addAll(entry.getValue());
        }
        // Every file and item combination is queried at once; the loop below keeps only the
        // requested items for each file.
        DynamicObject[] decideAdjSalaryObj = this.decideAdjSalaryService.queryRecordsByFileAndItem(fileIds, itemParamIds);

        // 按生效日期升序排列触发记录
        Comparator<DynamicObject> bsedSortCompare = this.getBsedComparator();
        Map<Long, List<DynamicObject>> decideAdjSalaryObjAfterSort = Arrays.stream(decideAdjSalaryObj)
                .sorted(bsedSortCompare)
                .collect(Collectors.groupingBy(o -> o.getLong("salaryadjfile.id")));


        Table<Long, Long, List<DynamicObject>> resultTable = HashBasedTable.create();
        for (Map.Entry<Long, Set<Long>> entry : fileItemIdMap.entrySet()) {
            Long fileId = entry.getKey();
            Set<Long> itemIds = entry.getValue();
            List<DynamicObject> salaryObjOfCurFiles = decideAdjSalaryObjAfterSort.get(fileId);
            if (salaryObjOfCurFiles == null) {
                continue;
            }

            for (Long itemId : itemIds) {
                // 参数id 为0 跳出
                if (itemId == null || itemId == 0) {
                    continue;
                }
                for (DynamicObject salaryObjVersion : salaryObjOfCurFiles) {
                    if (itemId == salaryObjVersion.getLong("standarditem.id")) {
                        // The first match creates the list and later matches append to it; putting
                        // the same list again does not change the cell.
                        List<DynamicObject> dynamicObjects = resultTable.get(fileId, itemId);
                        if (dynamicObjects == null) {
                            dynamicObjects = new ArrayList<>(10);
                        }
                        dynamicObjects.add(salaryObjVersion);
                        resultTable.put(fileId, itemId, dynamicObjects);
                    }

                }
            }
        }
        return resultTable;
    }


    /**
     * 按工号、所属组织、国家/地区、标准版本及项目查询调薪记录，并按组合 key 分组
     *
     * @param empNumbers     工号
     * @param orgIds         所属组织
     * @param countryIds     国家/地区
     * @param stdScmVids     标准版本id
     * @param itemIds        项目ids
     * @param stdScmVidToBOMap 标准版本id与标准BOId的映射
     * @return key 为 工号_组织_国家/地区_标准BOId_项目id，值为对应的调薪记录 可能为空
     */
    public Map<String, List<DynamicObject>> getAllDecAdjSalaryEffectVersion(Set<String> empNumbers,
                                                                            Set<Long> orgIds, Set<Long> countryIds,
                                                                            Set<Long> stdScmVids,
                                                                            Set<Long> itemIds,
                                                                            Map<Long, Long> stdScmVidToBOMap) {

        // Any empty filter set returns an empty mutable map before the SQL is built, so no empty
        // in-list is produced.
        if (empNumbers.isEmpty() || orgIds.isEmpty() || countryIds.isEmpty() || stdScmVids.isEmpty() || itemIds.isEmpty()) {
            return new HashMap<>(16);
        }
        StringBuilder querySql = new StringBuilder();
        querySql.append(
                "select e.fid as id, e.fstandarditemid as itemid, t.fempnumber as fempnumber, t.forgid as forgid, t"
                        + ".fcountryid as fcountryid, t.fstdscmvid as fstdscmvid ");
        // Each record row joins its related-person row, which supplies the employee number, org,
        // country and standard version used in the key.
        querySql.append("from t_hcdm_salaryadjrecord e left join t_hcdm_decadjrelperson t on e.frelpersonid = t.fid ");
        querySql.append("where ");
        // One "?" placeholder per employee number is emitted here and the params array below is
        // filled from the same set, so placeholder count and bound values always match.
        querySql.append("t.fempnumber in (").append(getParamsByData(empNumbers));
        // Long id sets are inlined as literals rather than bound.
        querySql.append(") and t.forgid in ").append(getSqlInParamsFormLong(orgIds));
        querySql.append(" and t.fcountryid in ").append(getSqlInParamsFormLong(countryIds));
        querySql.append(" and t.fstdscmvid in ").append(getSqlInParamsFormLong(stdScmVids));
        querySql.append(" and e.fstandarditemid in ").append(getSqlInParamsFormLong(itemIds));

        // Only rows with enable 1, status C, datastatus 0, 1 or 2 and iscurrentversion 0 are read.
        querySql.append(" and e.fenable = '1'");
        querySql.append(" and e.fstatus = 'C'");
        querySql.append(" and e.fdatastatus in ('0','1','2')");
        querySql.append(" and e.fiscurrentversion = '0'");

        Object[] params = new Object[empNumbers.size()];

        // The array already has the set's size, so toArray fills it in place in the set's
        // iteration order.
        empNumbers.toArray(params);

        Map<String, Set<Long>> keyAndRecordIds = Maps.newHashMapWithExpectedSize(empNumbers.size());
        // try-with-resources closes the DataSet; any failure is logged and rethrown as
        // RuntimeException, so the second step never runs on partial keys.
        try (DataSet queryDataSet = HCDMDbHelper.queryDataSet(querySql.toString(), params)) {
            while (queryDataSet.hasNext()) {
                Row row = queryDataSet.next();
                Long pkid = row.getLong("id");
                Long standardItemId = row.getLong("itemid");
                String empNumber = row.getString("fempnumber");
                Long orgId = row.getLong("forgid");
                Long countryId = row.getLong("fcountryid");
                Long stdscmvid = row.getLong("fstdscmvid");
                // A stored row whose scheme is already the bo id keeps that id as its key segment.
                Long stdScmBOId = stdScmVidToBOMap.getOrDefault(stdscmvid, stdscmvid);
                // For example, employee number E01, org 1, country 2, standard bo 3 and item 4
                // give the key E01_1_2_3_4.
                String combinesKey = generateKey(empNumber, String.valueOf(orgId),
                        String.valueOf(countryId), String.valueOf(stdScmBOId),
                        String.valueOf(standardItemId)
                );

                // Collects record ids per key; a key with several rows holds several ids.
                Set<Long> itemMap = keyAndRecordIds.computeIfAbsent(combinesKey, v -> Sets.newHashSet());
                itemMap.add(pkid);

            }
        } catch (Exception exc) {
            logger.error("error in queryDataSet ", exc);
            throw new RuntimeException(exc);
        }


        // Second step: the full record rows are loaded by id through the multithreaded query
        // service, with an empty order string and 500 passed as arguments.
        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
        Set<Long> recordIds = Sets.newHashSetWithExpectedSize(16);
        keyAndRecordIds.values().forEach(recordIds::addAll);
        QFilter pkidFilter = new QFilter("id", "in", recordIds);

        DynamicObject[] noFileBatchDyObjs = null;
        Map<String, List<DynamicObject>> result = new HashMap<>(16);
        try {
            noFileBatchDyObjs = service.getData("hcdm_salaryadjrecord", getRecordSelectProperties(), new QFilter[]{pkidFilter}, "", 500);
        } catch (InterruptedException e) {
            // Restores the thread's interrupt flag; the records stay null, so the method returns
            // an empty map instead of throwing.
            Thread.currentThread().interrupt();
            logger.error("Thread interrupt Error in AdjFileDomainService#getAllDecAdjSalaryEffectVersion {}",
                    e.getMessage()
            );
        }
        // 按记录id 将查询结果归入对应的 key

        if (noFileBatchDyObjs != null) {
            // The records are put in ascending bsed order before they are bucketed, so each list
            // in the result is in ascending bsed order.
            for (DynamicObject noFileBatchDyObj : getSortedBsedByAsc(noFileBatchDyObjs)) {
                long id = noFileBatchDyObj.getLong("id");
                for (Map.Entry<String, Set<Long>> entry : keyAndRecordIds.entrySet()) {
                    String key = entry.getKey();
                    // A record goes under the first key whose id set contains it, and the scan of
                    // keys stops there.
                    if (entry.getValue().contains(id)) {
                        List<DynamicObject> recordDys = result.computeIfAbsent(key, v -> Lists.newArrayList());
                        recordDys.add(noFileBatchDyObj);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * StringJoiner adds "null" for a null element, so a null segment appears literally in the key;
     * with no elements the result is an empty string.
     */
    public String generateKey(String... keyElements) {
        StringJoiner sj = new StringJoiner(DELIMITER);
        for (String keyElement : keyElements) {
            sj.add(keyElement);
        }
        return sj.toString();
    }

    /**
     * The full select list of hcdm_salaryadjrecord, used for the second-step load in
     * getAllDecAdjSalaryEffectVersion.
     */
    public String getRecordSelectProperties() {
        return SWCHisBaseDataHelper.getSelectProperties("hcdm_salaryadjrecord");
    }

    /**
     * Emits one placeholder per element and drops the trailing comma, so three elements give
     * ?,?,?; an empty set gives a single space.
     */
    private static String getParamsByData(Set<String> params) {
        StringBuilder param = new StringBuilder();
        if (params.isEmpty()) {
            return param.append(' ').toString();
        }

        params.forEach(key -> param.append('?').append(','));
        return param.substring(0, param.length() - 1);
    }

    /**
     * Inlines the ids as a parenthesised list, so 1, 2 and 3 give (1,2,3), and an empty set gives
     * ().
     */
    public String getSqlInParamsFormLong(Set<Long> params) {
        StringBuilder sb = new StringBuilder();
        sb.append('(');

        for (Long param : params) {
            sb.append(param);
            sb.append(',');
        }

        if (!params.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }

        sb.append(')');

        return sb.toString();
    }


    /**
     * Passes the filters straight to the record service's deletion of init data.
     */
    public void deleteDecAdjInitDataByFilter(QFilter[] filters) {
        this.decideAdjSalaryService.deleteInitDataByFilter(filters);
    }


    public Map<Long, DynamicObject> queryLatestAdjFileByDepempId(String selectFields, Collection<Long> depEmpIds) {

        // Accepts files with status A, C or D, plus enable 1 and current version, for the given
        // depemps.
        QFilter statusFilter = new QFilter("status", QCP.in, new String[]{"A", "C", "D"});
        statusFilter.and(new QFilter("enable", QCP.equals, "1"));
        statusFilter.and(new QFilter("iscurrentversion", QCP.equals, "1"));
        DynamicObject[] col = serviceHelper.query(selectFields, new QFilter[]{statusFilter, new QFilter("depemp.id",
                "in", depEmpIds)});
        // When two files share a depemp, the later row wins through the (o1, o2) -> o2 merge, so
        // the choice depends on the order the query returns rows.
        Map<Long, DynamicObject> collect = Arrays.stream(col).collect(Collectors.toMap(o -> o.getLong("depemp.id"),
                Function.identity(), (o1, o2) -> o2));


        return collect;
    }

    /**
     * Loads full current-version relation objects whose datastatus is not -1; a depemp with
     * several rows keeps the last one returned.
     */
    public Map<Long, DynamicObject> queryLatestEmpPosOrgRelByDepEmpId(Set<Long> depEmpIdSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_empposorgrel");
        QFilter personFilter = new QFilter("depemp.id", "in", depEmpIdSet);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", Boolean.TRUE);
        QFilter datastatus = new QFilter("datastatus", "!=", "-1");
        QFilter[] filters = {personFilter, isCurrentVersionFilter, datastatus};
        DynamicObject[] dynamicObjects = helper.loadDynamicObjectArray(filters);

        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(key -> key.getLong("depemp.id"), value ->
                value, (o1, o2) -> o2));
    }

    /**
     * Picks non-current, disabled versions with status C and datastatus 0; one version per boid is
     * kept, the later row winning.
     */
    public Map<Long, DynamicObject> queryAdjFileVersionsByWaiteffectAndDisable(Collection<Long> fileBoIds) {
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        statusFilter.and(new QFilter("enable", QCP.equals, "0"));
        statusFilter.and(new QFilter("iscurrentversion", QCP.equals, "0"));
        statusFilter.and(new QFilter("boid", QCP.in, fileBoIds));
        statusFilter.and(new QFilter("datastatus", QCP.equals, "0"));
        DynamicObject[] fileVersions = this.serviceHelper.query("id,boid,bsed,bsled",
                new QFilter[]{statusFilter});

        return Arrays.stream(fileVersions).collect(Collectors.toMap(key -> key.getLong("boid"), value -> value,
                (o1, o2) -> o2));
    }

    /**
     * The query orders rows by bsed ascending and groupingBy keeps that order, so each boid's list
     * is in ascending bsed.
     */
    public Map<Long, List<DynamicObject>> queryAdjFileDisableVersions(Collection<Long> fileBoIds) {
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        statusFilter.and(new QFilter("enable", QCP.equals, "0"));
        statusFilter.and(new QFilter("iscurrentversion", QCP.equals, "0"));
        statusFilter.and(new QFilter("boid", QCP.in, fileBoIds));
        statusFilter.and(new QFilter("datastatus", QCP.in, new String[]{"2", "1", "0"}));
        DynamicObject[] fileDisableVersions = this.serviceHelper.query("id,boid,bsed,bsled",
                new QFilter[]{statusFilter}, "bsed asc");

        return Arrays.stream(fileDisableVersions).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * Unlike queryAdjFileDisableVersions, there is no enable filter here, so enabled and disabled
     * non-current versions are both returned.
     */
    public Map<Long, List<DynamicObject>> queryAllAdjFileVersions(String selectStringFields, Collection<Long> fileBoIds) {
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        statusFilter.and(new QFilter("iscurrentversion", QCP.equals, "0"));
        statusFilter.and(new QFilter("boid", QCP.in, fileBoIds));
        statusFilter.and(new QFilter("datastatus", QCP.in,
                new String[]{"2", "1", "0"}));

        // A null field list falls back to the full select list of hcdm_adjfileinfo.
        String selectField = null == selectStringFields ? SWCHisBaseDataHelper.getSelectProperties(
                "hcdm_adjfileinfo") : selectStringFields;
        DynamicObject[] fileDisableVersions = this.serviceHelper.query(selectField,
                new QFilter[]{statusFilter}, "bsed asc");
        return Arrays.stream(fileDisableVersions).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }


    /**
     * Returns disabled, non-current file versions whose closed period overlaps [bsed, bsled],
     * since a version's bsed must not be after bsled and its bsled must not be before bsed; the
     * filter covers all files, not a given set.
     */
    public DynamicObject[] queryUsableDataStatusVersionDisabledInBsed(Date bsed, Date bsled) {
        QFilter versionQfilter = new QFilter("iscurrentversion", QCP.equals, "0");
        versionQfilter.and(new QFilter("datastatus", QCP.in,
                new String[]{"2", "1", "0"}));
        versionQfilter.and(new QFilter("bsed", QCP.less_equals, bsled));
        versionQfilter.and(new QFilter("bsled", QCP.large_equals, bsed));
        versionQfilter.and(new QFilter("enable", QCP.equals, "0"));
        DynamicObject[] versions = this.serviceHelper.query("id,boid,bsed,bsled", new QFilter[]{versionQfilter});

        return versions;
    }
}
