/*
 * Supports correcting salary determination and adjustment records after approval. Read helpers
 * load records with their related person rows, field mapping tables, standard schemes, files and
 * invalid bills, and several group results under keys made by joining two decimal ids. Lock
 * helpers wrap DataMutex and close it in a finally block. The two save methods copy each revision
 * entry field ending in "_r" into a new record and each field ending in "_p" into a new person
 * row. They then save through the adjustment file service in a new transaction placed between
 * beginEvent and endEvent. saveRevisionData also resolves boids, splits records on their end date
 * and writes revision history rows.
 */
package kd.swc.hcdm.business.decadjrecordrevision;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ShowType;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.business.domain.model.newhismodel.HisResponse;
import kd.hr.hbp.business.domain.model.newhismodel.VersionChangeRespData;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.sdk.swc.hcdm.common.Pair;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.salaryadjsync.SalaryAdjSyncFacade;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 审批通过后的数据更正工具类
 */
public class DecAdjRecordRevisionHelper {

    /**
     * Shared logger. The save methods log normal progress markers at error level as well as
     * failures.
     */
    private static final Log logger = LogFactory.getLog(DecAdjRecordRevisionHelper.class);

    /**
     * Resolved once through DomainFactory and shared by both save paths for beginEvent, endEvent,
     * event rows and version saving.
     */
    private static final AdjFileApplicationService adjFileApplicationService = DomainFactory.getInstance(
        AdjFileApplicationService.class);

    /**
     * Shared cloner that saveRevisionData uses to copy a record before splitting it on its end
     * date.
     */
    private static final CloneUtils cloneUtils = new CloneUtils(false, true);

    /**
     * Static helpers for the record, person and revision record entities. The save methods use
     * them to generate empty objects and to load and save rows.
     */
    private static final HRBaseServiceHelper recordHelper = new HRBaseServiceHelper("hcdm_salaryadjrecord");
    private static final HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hcdm_decadjrelperson");
    private static final HRBaseServiceHelper revisionHelper = new HRBaseServiceHelper("hcdm_revisionrecord");

    /**
     * 获取更正后需要用到的数据
     * @param ids 待处理数据的id数组
     * @return 详情信息map，key为record的id，value是详情数据map
     */
    public static Map<Long, Map<String, DynamicObject>> getRevisionDyByIds(Object[] ids) {
        // A null or empty id array returns an immutable empty map, so callers must not add entries
        // to that result.
        if(ArrayUtils.isEmpty(ids)){
            return ImmutableMap.of();
        }

        // ImmutableMap不能传null值，故使用普通Map存储
        Map<Long, Map<String, DynamicObject>> result = Maps.newHashMapWithExpectedSize(ids.length);

        // 查询定案数据表
        HRBaseServiceHelper recordHelper = new HRBaseServiceHelper("hcdm_salaryadjrecord");
        // Loads the full record objects, because callers need every record field and not only the
        // id.
        DynamicObject[] recordDys = recordHelper.loadDynamicObjectArray(new QFilter("id", "in", ids));

        // No matching records gives the mutable, empty result map.
        if (ArrayUtils.isEmpty(recordDys)) {
            return result;
        }

        // 收集关联人员bo id
        Map<Long, Long> recordIdToPersonInfoIdMap = Arrays.stream(recordDys).collect(
            Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("relpersonid"), (o1, o2) -> o2));

        // 查询关联人员动态实体表
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hcdm_decadjrelperson");

        // Person rows are looked up by the relpersonid values collected above, so several records
        // that point at one person share one query row.
        DynamicObject[] personDys = personHelper.loadDynamicObjectArray(
            new QFilter("id", "in", recordIdToPersonInfoIdMap.values()));

        // Starts as an empty map so that, when no person rows exist, the lookup below returns null
        // and does not fail.
        Map<Long, DynamicObject> personMap = Maps.newHashMap();
        if (!ArrayUtils.isEmpty(personDys)) {
            personMap = Arrays.stream(personDys).collect(
                Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
        }

        // 组织返回数据
        for (DynamicObject recordDy : recordDys) {
            // Each record id is the key in both the result and the id-to-person map, so the person
            // lookup always uses the record's own relpersonid.
            long recordId = recordDy.getLong("id");
            Long personId = recordIdToPersonInfoIdMap.get(recordId);
            DynamicObject personDy = personMap.get(personId);

            // 即便personDy是null时也新建一个Map进行添加，保证每个record都有对应的详情数据map
            Map<String, DynamicObject> map = Maps.newHashMapWithExpectedSize(2);
            map.put("hcdm_salaryadjrecord", recordDy);
            // Stores null when the relpersonid has no matching person row, so callers must check
            // the "hcdm_decadjrelperson" entry before use.
            map.put("hcdm_decadjrelperson", personDy);

            result.put(recordId, map);
        }

        return result;
    }

    /**
     * 获取更正后需要用到的数据
     * @param id 待处理数据的id
     * @return 详情信息map，key为entity表名，value是数据dy对象
     */
    public static Map<String, DynamicObject> getRevisionDyById(Object id) {
        // Reuses the batch loader with a one-element array, so the single and batch paths behave
        // the same.
        Map<Long, Map<String, DynamicObject>> result = getRevisionDyByIds(new Object[]{id});

        if(!CollectionUtils.isEmpty(result)){
            // The result keys are Long values, and the lookup uses the caller's object as the key.
            // id must therefore be a Long to match. A String such as "5" returns null even when
            // record 5 exists.
            return result.get(id);
        }

        // An empty batch result, meaning no record was found, returns an immutable empty map.
        return ImmutableMap.of();
    }

    /**
     * 获取定案单字段的映射关系
     *
     * @return
     */
    public static Map<String, DynamicObject> getReviseFieldMapByDataSource() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_revisefieldmap");

        // Only mapping rows with a non-empty datasource are loaded, so every key in the returned
        // map is a real datasource code.
        DynamicObject[] results = helper.loadDynamicObjectArray(new QFilter("datasource", "!=", ""));

        // Keyed by datasource. When two rows share a datasource, the later row replaces the
        // earlier one.
        return Arrays.stream(results).collect(Collectors.toMap(dy -> dy.getString("datasource"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * 获取定调薪字段编码值的映射
     *
     * @return
     */
    public static Map<String, DynamicObject> getFieldMapByType(List<String> typeList) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_fieldmapbytype");

        // Loads the mapping rows whose type is in typeList. A type with no row is simply missing
        // from the map.
        DynamicObject[] results = helper.loadDynamicObjectArray(new QFilter("type", "in", typeList));

        // Keyed by type, and the last row wins on duplicates.
        return Arrays.stream(results).collect(Collectors.toMap(dy -> dy.getString("type"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * 定调薪单字段编码对照表
     *
     * @return
     */
    public static Map<Long, Pair<String, Boolean>> getFieldContrastMap() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_fieldcontrastmap");

        // Reads the single contrast configuration whose type is "1". Its entry rows give the field
        // key and the person-property flag for each contrast property id.
        DynamicObject result = helper.loadDynamicObject(new QFilter("type", "=", "1"));

        Map<Long, Pair<String, Boolean>> map = Maps.newHashMapWithExpectedSize(16);
        // Without that configuration the method returns an empty mutable map, and getPerProps then
        // returns an empty set.
        if (Objects.isNull(result)) {
            return map;
        }

        DynamicObjectCollection entryDys = result.getDynamicObjectCollection("entryentity");

        for (DynamicObject entryDy : entryDys) {
            // The key is the contrast property id. A repeated id keeps the last entry's field key
            // and flag.
            map.put(entryDy.getLong("contrastprop.id"),
                new Pair<>(entryDy.getString("fieldkey"), entryDy.getBoolean("isperprop")));

        }

        return map;
    }

    /**
     * 是否定调薪单据的类型
     *
     * @param revisionDy
     * @return
     */
    public static boolean isDecType(DynamicObject revisionDy) {
        // Reads the attribution type through the revision row's "salaryadjrsn_r" reference. The
        // enum code is compared to it, so a null type gives false.
        String salaryAdjType = revisionDy.getString("salaryadjrsn_r.attributiontype");
        return AdjAttributionType.DECATTRTYPE.getCode().equals(salaryAdjType);
    }

    /**
     * 是否调薪单据的类型
     *
     * @param revisionDy
     * @return
     */
    public static boolean isAdjType(DynamicObject revisionDy) {
        // Same lookup as isDecType, compared with the adjustment code. A row can be neither type
        // when its reason has another or empty attribution type.
        String salaryAdjType = revisionDy.getString("salaryadjrsn_r.attributiontype");
        return AdjAttributionType.ADJATTRTYPE.getCode().equals(salaryAdjType);
    }

    /**
     * 获取标准薪酬方案数据
     * @param stdScmBoidSet
     * @return
     */
    public static Map<Long, DynamicObject> getCurrentVersionStdScmsByBoid(Set<Long> stdScmBoidSet) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_stdscm");
        // Filters on id even though the parameter is named for boids, and reads only id, sourcevid
        // and the entry columns for structure and item.
        DynamicObject[] dynamicObjects = helper.query("id,sourcevid,entryentity,entryentity.salstructurent,entryentity.standarditem",
            new QFilter[]{new QFilter("id", "in", stdScmBoidSet)});

        if(ArrayUtils.isEmpty(dynamicObjects)){
            return ImmutableMap.of();
        }
        // Keyed by id, and the last row wins on duplicates.
        return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * 根据薪酬方案vid获取薪酬方案数据
     * @param vids
     * @return
     */
    public static Map<Long, DynamicObject> getStdScmMapByVidSet(Set<Long> vids) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hcdm_stdscm");
        QFilter idFilter = new QFilter("id", "in", vids);
        // Reads the scheme header with the per-entry control fields (excess control, grade-rank
        // matching and match strategy) for each id in vids.
        DynamicObject[] stdScmDys = serviceHelper.query(
            "id,name,salaystructure,entryentity.salstructurent,entryentity.standarditem,entryentity.excesscontrol,entryentity.ismatchgraderank,entryentity.matchstrategy",
            new QFilter[]{idFilter});

        // No matching scheme returns an immutable empty map.
        if (ArrayUtils.isEmpty(stdScmDys)) {
            return ImmutableMap.of();
        }

        return Arrays.stream(stdScmDys)
            .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * 获取已失效的调薪申请单（根据在职任职id分组）
     *
     * @return 调薪申请单
     */
    public static Map<String, List<String>> getInvalidAdjApprBillMapByDepEmpId(Set<Long> depEmpIds) {
        //获取已失效的调薪申请单（根据在职任职id分组）
        return CommonHcdmBizHelper.getInvalidAdjApprBillByDepEmpIdForRevision(depEmpIds);
    }

    /**
     * 获取已失效的定调薪记录（根据 "在职任职id+薪酬要素id" 分组）
     *
     * @return 定调薪记录
     */
    public static Map<String, List<String>> getInvalidAdjRecordMapByDepEmpId(Set<Long> depEmpIds) {
        // 已失效的定调薪记录（根据在职任职id分组）
        Map<Long, List<DynamicObject>> invalidAdjRecords = CommonHcdmBizHelper.getInvalidAdjRecordByDepEmpId(
            depEmpIds);
        // 已失效的定调薪记录（根据 "在职任职id+薪酬要素id" 分组）
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(16);

        // The source map is grouped by depEmpId only. This loop splits each group further by the
        // record's standard item.
        for (Map.Entry<Long, List<DynamicObject>> entry : invalidAdjRecords.entrySet()) {
            Long depEmpId = entry.getKey();
            List<DynamicObject> records = entry.getValue();
            for (DynamicObject record : records) {
                long itemId = record.getLong("standarditem.id");
                // The key is the two decimal ids joined with no separator. For example, depEmpId
                // 12 and item 345 give "12345". Callers must build lookup keys the same way.
                String key = String.valueOf(depEmpId) + itemId;
                List<String> strings = result.computeIfAbsent(key, obj -> Lists.newArrayList());
                // Record ids are kept as strings, in the order the source lists give them.
                strings.add(record.getString("id"));
            }
        }
        return result;
    }

    /**
     * 获取已失效的候选人定薪申请单单号（根据 "任职id+薪酬要素id" 分组）
     *
     * @param depEmpIds
     * @return
     */
    public static Map<String, List<String>> getInvalidCandSetSalApplMapByDepEmpId(Set<Long> depEmpIds) {

        // <任职id, 候选人定薪申请单dynamicObjects>
        Map<Long, List<DynamicObject>> invalidCandSetSalAppls = CommonHcdmBizHelper.getInvalidCandSetSalAppl(depEmpIds);
        // <任职id + 薪酬要素id, 候选人定薪申请单billnos>
        Map<String, List<String>> result = Maps.newHashMapWithExpectedSize(16);

        // The source groups invalid candidate salary applications by depEmpId. Each application is
        // expanded through its person rows and their salary records.
        for (Map.Entry<Long, List<DynamicObject>> entry : invalidCandSetSalAppls.entrySet()) {
            Long depEmpId = entry.getKey();
            List<DynamicObject> candSetSalAppldDys = entry.getValue();
            for (DynamicObject candSetSalAppldDy : candSetSalAppldDys) {
                // One bill number applies to every record row below it.
                String billNo = candSetSalAppldDy.getString("billno");
                DynamicObjectCollection candSetSalPersonEntryEntity = candSetSalAppldDy.getDynamicObjectCollection(
                        "candsetsalperson");
                for (DynamicObject personDy : candSetSalPersonEntryEntity) {
                    DynamicObjectCollection records = personDy.getDynamicObjectCollection("persetsalrec");
                    for (DynamicObject record : records) {
                        long itemId = record.getLong("standarditem.id");
                        // Same joined key as the invalid record map, for example "12" and "345"
                        // give "12345", so both maps can be read with one key.
                        String key = String.valueOf(depEmpId) + itemId;
                        List<String> billNos = result.computeIfAbsent(key, obj -> Lists.newArrayList());
                        // A bill is added once per record row, so a bill with several rows for the
                        // same item appears more than once in that key's list.
                        billNos.add(billNo);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取定调薪记录关联人员信息
     *
     * @param recordDys
     * @return
     */
    public static Map<Long, DynamicObject> getDecAdjPersonInfoByRecord(List<DynamicObject> recordDys) {
        // A null or empty list returns an immutable empty map without a query.
        if (CollectionUtils.isEmpty(recordDys)) {
            return  ImmutableMap.of();
        }

        // The set drops duplicate relpersonid values, so each person row is queried once.
        Set<Long> relPersonIdSet = recordDys.stream().map(dy -> dy.getLong("relpersonid")).collect(Collectors.toSet());

        HRBaseServiceHelper personHelper = new HRBaseServiceHelper("hcdm_decadjrelperson");
        QFilter qFilter = new QFilter("id", "in", relPersonIdSet);

        // Only id and the associated admin org are read, so callers can use no other person field
        // from these objects.
        DynamicObject[] personDys = personHelper.query("id,assoadminorg", new QFilter[]{qFilter});

        return Arrays.stream(personDys).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
    }

    /**
     * 获取数据库entity表中结果集字段概述key值
     *
     * @param key
     * @param markStr
     * @return
     */
    public static String getKeyOfEntityFromDB(final String key, final String markStr) {
        // A null or empty key returns an empty string and not null.
        if (Strings.isNullOrEmpty(key)) {
            return "";
        }
        // Uses the last occurrence of the marker. For example, "adminorg_p" with "_p" gives
        // "adminorg", and "a_r_r" with "_r" gives "a_r". A key without the marker returns an empty
        // string.
        int index = key.lastIndexOf(markStr);
        if (index != -1) {
            return key.substring(0, index);
        }
        return "";
    }

    /**
     * 根据定调薪档案boid和 itemId信息获取定调薪记录boid
     *
     * @param adjFileBoidAndItemIdList [Pair<定调薪档案boid, itemId>]
     * @return Map<String,Long> key是 "定调薪档案id和itemId“拼的字符串   value是定调薪记录boid
     */
    public static Map<String, Long> getAdjFileBoidAndItemIdMap(List<Pair<Long, Long>> adjFileBoidAndItemIdList) {

        // The map is mutable and is returned empty for empty input or when no record matches.
        Map<String, Long> result = Maps.newHashMapWithExpectedSize(16);

        if (CollectionUtils.isEmpty(adjFileBoidAndItemIdList)) {
            return result;
        }

        HRBaseServiceHelper recordHelper = new HRBaseServiceHelper("hcdm_salaryadjrecord");

        // File ids and item ids are collected into separate sets and used as two independent IN
        // filters. The query can therefore return pairs that were never requested. With pairs
        // (1,10) and (2,20), a record for file 1 and item 20 also matches and gets its own key.
        Set<Long> adjFileBoidSet = adjFileBoidAndItemIdList.stream().map(pair -> pair.getKey())
            .collect(Collectors.toSet());
        QFilter salaryAdjFileBoidFilter = new QFilter("salaryadjfile.id", "in", adjFileBoidSet);

        Set<Long> itemIdSet = adjFileBoidAndItemIdList.stream().map(pair -> pair.getValue()).collect(Collectors.toSet());
        QFilter itemIdFilter = new QFilter("standarditem.id", "in", itemIdSet);

        DynamicObject[] recordDys = recordHelper.query("id,boid,salaryadjfile,standarditem",
            new QFilter[]{salaryAdjFileBoidFilter, itemIdFilter});

        if (ArrayUtils.isEmpty(recordDys)) {
            return result;
        }

        Arrays.stream(recordDys).forEach(dy -> {
            // The key joins the file id and item id with no separator, the same form
            // saveRevisionData builds from its records.
            String key =
                String.valueOf(dy.getLong("salaryadjfile.id")) + String.valueOf(dy.getLong("standarditem.id"));
            // When several records share one file and item, the last one returned decides the
            // boid.
            result.put(key, dy.getLong("boid"));
        });

        return result;
    }

    /**
     * 获取字段编码对照表中标记为人员属性的字段
     *
     * @return
     */
    public static Set<String> getPerProps() {
        // Built from the contrast configuration, so no configuration gives an empty set.
        Map<Long, Pair<String, Boolean>> fieldContrastMap = getFieldContrastMap();
        Set<String> perProps = Sets.newHashSetWithExpectedSize(fieldContrastMap.size());
        for (Pair<String, Boolean> value : fieldContrastMap.values()) {
            // The flag comes from getBoolean and is never null, so the unboxing here cannot fail.
            if (value.getValue()) {
                perProps.add(value.getKey());
            }
        }
        return perProps;
    }

    /**
     * 获取定调薪档案数据
     * @param boids
     * @return
     */
    public static Map<Long, DynamicObject> getAdjFilesByBoIds(Set<Long> boids) {
        HRBaseServiceHelper adjFileHelper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        QFilter idFilter = new QFilter("id", "in", boids);
        // Only id and status are read, which is enough for status checks on the files.
        DynamicObject[] dynamicObjects = adjFileHelper.query("id,status", new QFilter[] {idFilter});

        if(!ArrayUtils.isEmpty(dynamicObjects)){
            return Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));
        }

        return ImmutableMap.of();
    }

    /**
     * 获取更正异动中薪酬要素是否使用职级
     *
     * @param revisionEntryDys 更正异动
     * @return map<标准方案id, Map<要素id, 是否使用职级>>
     */
    public static Map<Long, Map<Long, Boolean>> getItemUseRankFlag(List<DynamicObject> revisionEntryDys) {
        // The service decides the use-rank flags. This method only groups the revision rows'
        // standard and item ids.
        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
        // Map<标准方案id, List<要素id>>
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(revisionEntryDys.size());
        for (DynamicObject entry : revisionEntryDys) {
            long stdId = entry.getLong("salarystd_r.id");
            long itemId = entry.getLong("standarditem_r.id");
            // An unset reference reads as 0, so rows without both a standard and an item are
            // skipped and get no flag.
            if (stdId <= 0 || itemId <= 0) {
                continue;
            }
            // Items are appended per row, so an item that appears on two rows with the same
            // standard is listed twice.
            List<Long> itemIds = stdItemMap.computeIfAbsent(stdId, v -> Lists.newArrayList());
            itemIds.add(itemId);
        }

        // 获取薪酬要素是否使用职级
        return service.getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 校验更正明细中薪酬要素是否使用职级
     *
     * @param revisionEntry 更正明细数据
     * @param itemUseRankFlag map<标准方案id, Map<要素id, 是否使用职级>>
     * @return  使用职级返回true，否则返回false
     */
    public static boolean checkItemUseRank(DynamicObject revisionEntry, Map<Long, Map<Long, Boolean>> itemUseRankFlag) {
        // Reads the same "_r" references as getItemUseRankFlag, so a flag map built by that method
        // matches these keys.
        long stdId = revisionEntry.getLong("salarystd_r.id");
        long itemId = revisionEntry.getLong("standarditem_r.id");
        boolean userRank = false;
        if (stdId > 0 && itemId > 0) {
            Map<Long, Boolean> flagMap = itemUseRankFlag.get(stdId);
            // When the standard has a flag map, it must contain this item, because the Boolean
            // lookup is unboxed. A missing standard or an unset id gives false.
            if (flagMap != null && flagMap.get(itemId)) {
                userRank = true;
            }
        }
        return userRank;
    }

    /**
     * 组织动态展现附加选择页面参数
     *
     * @return
     */
    public static ListShowParameter partAddnew() {
        ListShowParameter showParameter = new ListShowParameter();

        // Opens the record view list inside the "fixedadjap" container of the current page, using
        // the no-search inherited list form.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("fixedadjap");
        showParameter.setFormId("hsbp_nosearch_list_inh");
        showParameter.setBillFormId("hcdm_salaryadjrecordview");
        showParameter.setSendToClient(true);
        // Single selection only, so callers get at most one selected record.
        showParameter.setMultiSelect(false);

        ListFilterParameter filterParams = showParameter.getListFilterParameter();
        QFilter filter = new QFilter("id", "in", null);
        filterParams.setQFilters(Collections.singletonList(filter));

        return showParameter;
    }

    /**
     * 加锁
     *
     * @param entityId
     * @param id
     * @param groupId
     * @param op
     * @return
     */
    public static boolean addMutexLock(String entityId, String id, String groupId, String op) {
        // A fresh mutex client is created per call and closed in finally, so no lock client is
        // held between calls.
        DataMutex dataMutex = DataMutex.create();
        try {
            // Checks first for an existing lock on this id, group and entity. Any existing lock,
            // including one held by the same user, returns false without calling require.
            Map<String, String> lockInfo = dataMutex.getLockInfo(id, groupId, entityId);
            if (null != lockInfo && !lockInfo.isEmpty()) {
                logger.error("addMutexLock lockInfo is {} ", lockInfo);
                return false;
            } else {
                // With no existing lock, the result is whatever require reports.
                return dataMutex.require(id, groupId, entityId, op);
            }
        } catch (Exception e) {
            // Any error while checking or requiring is logged and treated as a failed lock.
            logger.error("{} DecAdjRecordRevisionHelper addMutexLock error ", groupId, e);
            return false;
        } finally {
            try {
                // Closing happens on every path. A close failure is only logged and does not
                // change the returned value.
                dataMutex.close();
            } catch (IOException e) {
                logger.error("DecAdjRecordRevisionHelper close dataMutex error ", e);
            }
        }
    }

    /**
     * 根据定调薪档案id获取定调薪档案boid
     *
     * @param id
     * @return
     */
    public static Long getAdjFileBoId(Object id) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcdm_adjfileinfo");
        // The id is converted through its String form, so a Long 5 or the String "5" both work.
        // Any value that does not print as a long throws NumberFormatException here.
        DynamicObject fileDy = helper.queryOne("id,boid", Long.parseLong(String.valueOf(id)));
        // A missing file gives 0 and not null.
        return Objects.isNull(fileDy) ? 0L : fileDy.getLong("boid");
    }

    /**
     * 加锁失败， 根据userId获取用户名
     *
     * @param entityId
     * @param id
     * @param groupId
     * @param op
     * @return
     */
    public static String getUserNameWhenRequireMutexFail(String entityId, String id, String groupId, String op) {
        DataMutex dataMutex = DataMutex.create();
        try {
            // Reads the holder of the existing lock, so the caller can name who is blocking the
            // operation.
            Map<String, String> lockInfo = dataMutex.getLockInfo(id, groupId, entityId);
            if (null != lockInfo && !lockInfo.isEmpty()) {
                logger.error("getUserNameWhenRequireMutexFail lockInfo is {} ", lockInfo);
                // The lock info must carry "userid". When it does not, parseLong fails, the catch
                // below logs it, and the method returns an empty string.
                String userId = lockInfo.get("userid");
                Map<String, Object> userInfoByID = UserServiceHelper.getUserInfoByID(Long.parseLong(userId));
                // Returns the user's "name", or an empty string when no user info is found for
                // that id.
                return CollectionUtils.isEmpty(userInfoByID) ? "" : (String) userInfoByID.get("name");
            } else {
                return "";
            }
        } catch (Exception e) {
            // Errors do not propagate. The method falls through to return an empty string.
            logger.error("{} DecAdjRecordRevisionHelper getUserNameWhenRequireMutexFail addMutexLock error ",
                groupId, e);
        } finally {
            try {
                dataMutex.close();
            } catch (IOException e) {
                logger.error("DecAdjRecordRevisionHelper getUserNameWhenRequireMutexFail close dataMutex error ", e);
            }
        }
        return "";
    }

    /**
     * 取消加锁
     *
     * @param entityId
     * @param ids
     * @param op
     */
    public static void removeMutexLock(String entityId, Collection<Long> ids, String op) {
        // A null or empty collection returns before any mutex is created.
        if (CollectionUtils.isEmpty(ids)) {
            return;
        }
        DataMutex dataMutex = DataMutex.create();
        try {
            for (Long id : ids) {
                // Each id is released separately with the given entity and operation. Unlike the
                // lock methods, no group id is passed here. An exception from release stops the
                // loop and propagates after the mutex is closed.
                dataMutex.release(String.valueOf(id), entityId, op);
            }
        } finally {
            try {
                dataMutex.close();
            } catch (IOException e) {
                logger.error("DecAdjRecordRevisionHelper removeMutexLock dataMutex close error", e);
            }
        }
    }

    /**
     * 保存新增更正数据
     * @param dynamicObjects
     * @return
     */
    public static Map<String, Object> saveAddNewRevisionData(DynamicObject[] dynamicObjects) {
        // The result always holds "success" and "message". A failure carries the exception
        // message.
        Map<String, Object> result = Maps.newHashMap();
        if (!ArrayUtils.isEmpty(dynamicObjects)) {

            // 记录单的list
            List<DecAdjSalaryEntity> decAdjSalaryEntityList = new ArrayList<>(10);
            DecAdjSalaryEntity decAdjSalaryEntity = new DecAdjSalaryEntity();

            List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = new ArrayList<>(10);
            decAdjSalaryEntity.setSalaryAdjRecordRelPersonDynEntities(salaryAdjRecordRelPersonDynEntities);
            decAdjSalaryEntityList.add(decAdjSalaryEntity);
            decAdjSalaryEntity.setBussinessId(null);

            // Only the first object's "revisionentry" rows are read. Any further objects in the
            // array are ignored.
            DynamicObjectCollection entryDys = dynamicObjects[0].getDynamicObjectCollection("revisionentry");

            for (int i = 0; i < entryDys.size(); i++) {
                DynamicObject entryDy = entryDys.get(i);
                // Each entry row gets its own new record object and person object.
                DynamicObject emptyRecordDy = recordHelper.generateEmptyDynamicObject();
                DynamicObject emptyPersonDy = personHelper.generateEmptyDynamicObject();

                DynamicObjectType dynamicObjectType = entryDy.getDynamicObjectType();
                // The row type is cast to EntryType, so the rows must come from an entry
                // collection or a ClassCastException follows.
                Map<String, IDataEntityProperty> fields = ((EntryType)dynamicObjectType).getFields();

                for (Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
                    String key = entry.getKey();
                    // A field ending in "_p" feeds the person object under its stripped name. For
                    // example, "adminorg_p" sets "adminorg". Names the person entity lacks are
                    // skipped.
                    if (key.endsWith("_p")) {
                        String keyOfPersonDy = getKeyOfEntityFromDB(key, "_p");
                        DynamicProperty property = emptyPersonDy.getDynamicObjectType().getProperty(keyOfPersonDy);
                        if (property != null) {
                            emptyPersonDy.set(keyOfPersonDy, entryDy.get(key));
                        }
                    }

                    // A field ending in "_r" feeds the record object in the same way, and names
                    // the record entity lacks are skipped.
                    if (key.endsWith("_r")) {
                        String keyOfRecordDy = getKeyOfEntityFromDB(key, "_r");
                        DynamicProperty property = emptyRecordDy.getDynamicObjectType().getProperty(keyOfRecordDy);
                        if (property != null) {
                            emptyRecordDy.set(keyOfRecordDy, entryDy.get(key));
                        }
                    }
                }

                // Set after the copy, so these values override any status, enable or datasource
                // copied from "_r" fields.
                emptyRecordDy.set("status", "C");
                emptyRecordDy.set("enable", "1");
                emptyRecordDy.set("datasource", EventTypeEnum.SALARYADJRECORD_REVISION_ADDNEW.getCode());

                // These setters run on every row, so after the loop the shared entity holds the
                // file, file version and bill type of the last row.
                decAdjSalaryEntity.setSalaryadjfileId(emptyRecordDy.getLong("salaryadjfile.id"));
                decAdjSalaryEntity.setSalaryAdjFileVId(emptyRecordDy.getLong("salaryadjfilevid.id"));
                decAdjSalaryEntity.setBillType(
                    AdjAttributionType.getByCode(emptyRecordDy.getString("salaryadjrsn.attributiontype")));

                SalaryAdjRecordRelPersonDynEntity salaryAdjRecordRelPersonDynEntity = new SalaryAdjRecordRelPersonDynEntity();
                salaryAdjRecordRelPersonDynEntity.setSalaryAdjRecord(emptyRecordDy);
                salaryAdjRecordRelPersonDynEntity.setRelpersonDyn(emptyPersonDy);

                salaryAdjRecordRelPersonDynEntities.add(salaryAdjRecordRelPersonDynEntity);
            }

            // 开启事件
            String event = adjFileApplicationService.beginEvent(EventTypeEnum.SALARYADJRECORD_REVISION_ADDNEW.getCode());
            // A new transaction, separate from the caller's, so a failure here rolls back only
            // this save.
            TXHandle required = TX.requiresNew();
            try {
                logger.error("saveAddNewRevisionData saveTimeVersionForRevisionAddNew begin");
                adjFileApplicationService.saveTimeVersionForRevisionAddNew(decAdjSalaryEntityList, new DecAdjSalaryEvent(event));
                logger.error("saveAddNewRevisionData saveTimeVersionForRevisionAddNew finish");
            } catch (Exception exception) {
                logger.error("saveAddNewRevisionData exception happened in saveTimeVersionForRevisionAddNew is", exception);
                // On failure, the transaction is marked for rollback and the method returns before
                // endEvent, so the event is not ended on this path.
                required.markRollback();
                result.put("success", Boolean.FALSE);
                result.put("message", exception.getMessage());
                return result;
            } finally {
                // The handle is closed on both paths. When markRollback was called, closing rolls
                // the work back.
                required.close();
            }
            // 结束事件
            adjFileApplicationService.endEvent(Lists.newArrayList(event));
            logger.error("saveAddNewRevisionData endEvent finish");
            result.put("success", Boolean.TRUE);
            result.put("message", "");
            return result;
        }
        // Empty input is reported as success, with a localized "data empty" message and not an
        // error.
        logger.error("saveAddNewRevisionData dynamicObjects is empty");
        result.put("success", Boolean.TRUE);
        result.put("message", ResManager.loadKDString("数据为空。", "DecAdjRecordRevisionHelper_01", "swc-hcdm-business", new Object[0]));
        return result;
    }

    /**
     * 保存 "其他变动引起的更正" 数据
     *
     * @param dynamicObjects
     * @return
     */
    public static Map<String, Object> saveRevisionData(DynamicObject[] dynamicObjects) {
        Map<String, Object> result = Maps.newHashMap();
        Set<Long> recordIdSet = Sets.newHashSetWithExpectedSize(16);
        Set<Long> personIdSet = Sets.newHashSetWithExpectedSize(16);
        // File and item pairs from each row are collected here so that existing record boids can
        // be looked up in one query.
        List<Pair<Long, Long>> adjFileBoidAndItemIdList = Lists.newArrayListWithExpectedSize(10);

        if (!ArrayUtils.isEmpty(dynamicObjects)) {

            // 新增的定调薪记录数据
            List<DynamicObject> addNewRecordDataList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
            // 要更新的定调薪记录数据
            List<DynamicObject> updateRecordDataList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
            List<DynamicObject> updatePersonDataList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
            List<DynamicObject> revisionRecordList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);

            // As in saveAddNewRevisionData, only the first object's entry rows are turned into
            // records. saveRevisionRecord, however, reads every object.
            DynamicObjectCollection entryDys = dynamicObjects[0].getDynamicObjectCollection("revisionentry");

            // 一次性批量生成关联人员数据的id
            long[] personDataIds = DB.genLongIds("T_HCDM_DECADJRELPERSON", entryDys.size());

            for (int i = 0; i < entryDys.size(); i++) {
                DynamicObject entryDy = entryDys.get(i);
                DynamicObject emptyRecordDy = recordHelper.generateEmptyDynamicObject();
                DynamicObject emptyPersonDy = personHelper.generateEmptyDynamicObject();

                DynamicObjectType dynamicObjectType = entryDy.getDynamicObjectType();
                Map<String, IDataEntityProperty> fields = ((EntryType)dynamicObjectType).getFields();
                for (Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
                    String key = entry.getKey();
                    // Same "_p" copy rule as in saveAddNewRevisionData. Person fields with no
                    // matching name are left empty.
                    if (key.endsWith("_p")) {

                        String keyOfPersonDy = getKeyOfEntityFromDB(key, "_p");
                        DynamicProperty property = emptyPersonDy.getDynamicObjectType().getProperty(keyOfPersonDy);
                        if (property != null) {
                            emptyPersonDy.set(keyOfPersonDy, entryDy.get(key));
                        }
                    }

                    // Same "_r" copy rule for the record object.
                    if (key.endsWith("_r")) {
                        String keyOfRecordDy = getKeyOfEntityFromDB(key, "_r");
                        DynamicProperty property = emptyRecordDy.getDynamicObjectType().getProperty(keyOfRecordDy);
                        if (property != null) {
                            emptyRecordDy.set(keyOfRecordDy, entryDy.get(key));
                        }
                    }
                }

                // Each corrected record gets a brand-new person row, and the record's relpersonid
                // points to it, so the old person row is not changed.
                emptyPersonDy.set("id", personDataIds[i]);
                emptyRecordDy.set("relpersonid", personDataIds[i]);

                // The pair is taken from the form's "_r" references and not from the built record.
                // It must match the record's own file and item for the lookup key below to hit.
                adjFileBoidAndItemIdList
                    .add(new Pair<>(entryDy.getLong("salaryadjfile_r.id"), entryDy.getLong("standarditem_r.id")));

                // 薪酬要素与当前记录的薪酬要素不一致时，数据来源标记为更正
                if (emptyRecordDy.getLong("standarditem.id") != entryDy.getLong("thisrecord.standarditem.id")) {
                    // When the items are equal, datasource keeps whatever the "_r" copy gave it.
                    emptyRecordDy.set("datasource", EventTypeEnum.SALARYADJRECORD_REVISION.getCode());
                }
                // Every built record is saved as status "C" and enabled. Later split handling may
                // disable it.
                emptyRecordDy.set("status", "C");
                emptyRecordDy.set("enable", "1");

                // Every row starts in the update list. The boid step below moves or splits the
                // rows that have no existing record.
                updateRecordDataList.add(emptyRecordDy);
                updatePersonDataList.add(emptyPersonDy);

                // The current record and person ids are collected to load their stored values,
                // which become the "before" side of the revision history.
                Long thisRecordId = entryDy.getLong("thisrecord.id");
                recordIdSet.add(thisRecordId);

                Long thisPersonId = entryDy.getLong("thisperson.id");
                personIdSet.add(thisPersonId);
            }

            // Fixed item and person bo fields are filled before the split, so the clones made
            // below carry them too.
            completeFixeditem(updateRecordDataList);
            completeRelPersonFieldBo(updatePersonDataList);

            // 根据定调薪档案和薪酬要素信息获取定调薪记录boid
            Map<String, Long> adjFileBoidAndItemIdMap = getAdjFileBoidAndItemIdMap(adjFileBoidAndItemIdList);

            // 1、首先是更改boid, 分拆数据
            for (int i = 0; i < updateRecordDataList.size(); i++) {
                DynamicObject updateRecordData = updateRecordDataList.get(i);
                // Built with the same concatenation as getAdjFileBoidAndItemIdMap. For example,
                // file 7 and item 88 give "788".
                String key = String.valueOf(updateRecordData.getLong("salaryadjfile.id")) + String.valueOf(
                    updateRecordData.getLong("standarditem.id"));
                Long boid = adjFileBoidAndItemIdMap.get(key);
                // With an existing record, the row only takes its boid and stays in the update
                // list as a new version.
                if (boid != null && boid != 0L) {
                    updateRecordData.set("boid", boid);
                    continue;
                } else {

                    // 没有已存在的定调薪记录时，按bsled分拆数据：新数据bsled为最大日期，源数据bsed = bsled + 1

                    Date bsled = updateRecordData.getDate("bsled");

                    // bsled早于最大日期时分拆数据，源数据失效
                    if (bsled.compareTo(SWCDateTimeUtils.getMaxBsled()) < 0) {

                        // 复制的数据bsled修正为最大日期
                        DynamicObject addNewRecordData = (DynamicObject)cloneUtils.clone(updateRecordData);
                        // The clone has no boid, so it is saved as new, and its boid is later
                        // shared with the original row.
                        addNewRecordData.set("bsled", SWCDateTimeUtils.getMaxBsled());
                        addNewRecordDataList.add(addNewRecordData);

                        // 源数据bsed = bsled + 1
                        updateRecordData.set("bsed", SWCDateTimeUtils.addDay(bsled, 1));
                        updateRecordData.set("bsled", SWCDateTimeUtils.getMaxBsled());
                        updateRecordData.set("enable", "0");
                    } else if (bsled.compareTo(SWCDateTimeUtils.getMaxBsled()) == 0) {
                        // bsled为最大日期时不需要分拆，直接转为新增
                        DynamicObject recordData = updateRecordDataList.remove(i);
                        addNewRecordDataList.add(recordData);
                        i--;
                    }
                }
            }

            // Runs only on the rows still in the update list, so moved rows are handled only by
            // the new-data save below.
            adjFileApplicationService.completeVersionWhenRevise(updateRecordDataList);

            // 2、然后时修改数据相关信息，构造sourceData 从动态表里查的数据
            DynamicObject[] recordDys = recordHelper.loadDynamicObjectArray(new QFilter("id", "in", recordIdSet));
            Map<Long, DynamicObject> recordDysMap = Arrays.stream(recordDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));

            DynamicObject[] personDys = personHelper.loadDynamicObjectArray(new QFilter("id", "in", personIdSet));
            Map<Long, DynamicObject> personDysMap = Arrays.stream(personDys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy, (o1, o2) -> o2));

            // 组织版本对象
            revisionRecordList =
                saveRevisionRecord(recordDysMap, personDysMap, dynamicObjects, revisionHelper);

            // 开启事件
            List<DynamicObject> eventDynList = new ArrayList<>(10);
            // The event begins outside the transaction, like saveAddNewRevisionData.
            String event =
                adjFileApplicationService.beginEvent(EventTypeEnum.SALARYADJRECORD_REVISION.getCode());
            // Fills eventDynList with the event rows and returns the event pk. Both time-version
            // saves below use that pk.
            Long eventPkId = adjFileApplicationService.genEventDyn(event, eventDynList,
                EventTypeEnum.SALARYADJRECORD_REVISION.getCode(), "0");
            TXHandle required = TX.requiresNew();
            try {
                logger.error("saveRevisionData TX begin");

                // Event rows are saved inside the transaction, so they roll back with the data.
                if (!CollectionUtils.isEmpty(eventDynList)) {
                    adjFileApplicationService.getAdjFileDomainService().saveDecAdjEvent(eventDynList);
                }

                // 保存新增的数据
                if (!CollectionUtils.isEmpty(addNewRecordDataList)) {

                    // New rows are saved first so their boids exist before the update rows are
                    // matched to them.
                    HisResponse<VersionChangeRespData> addNewResponse =
                        BaseDataHisHelper.saveTimeVersion(addNewRecordDataList.toArray(new DynamicObject[0]),
                            true, eventPkId);
                    // A non-success response is turned into an exception, which reaches the catch
                    // below and rolls the whole transaction back.
                    if (!EnumResponseCode.SUCCESS.getCode().equals(addNewResponse.getCode())) {
                        throw new KDBizException(addNewResponse.getErrorMessage());
                    }

                    // The saved objects are the ones that carry the boids just assigned.
                    DynamicObject[] newHisDys = addNewResponse.getData().getNewDynamicObjects();

                    // 要使用 "定调薪档案id和薪酬要素id" 拼成的字符串作为map的key值，否则，当新增的数据在同一个定调薪档案下，key值都是相同的
                    Map<String, Long> newBoIdMap = Arrays.stream(newHisDys)
                        .collect(Collectors.toMap(dy -> String.valueOf(dy.getLong("salaryadjfile.id")) + String.valueOf(
                            dy.getLong("standarditem.id")), dy -> dy.getLong("boid"), (o1, o2) -> o2));

                    /**
                     * 更新的数据也要更新boid，这里按 "定调薪档案id和薪酬要素id" 拼成的字符串匹配新增数据的boid
                     */
                    for (DynamicObject updateRecordData : updateRecordDataList) {
                        String combineKey = String.valueOf(updateRecordData.getLong("salaryadjfile.id"))
                            + String.valueOf(updateRecordData.getLong("standarditem.id"));

                        // An update row whose file and item match a new row takes that row's boid,
                        // so a split original and its clone share one business object. Other rows
                        // keep the boid set in step 1.
                        Long newBoId = newBoIdMap.getOrDefault(combineKey, updateRecordData.getLong("boid"));
                        updateRecordData.set("boid", newBoId);
                    }

                }

                // 保存更新的数据
                HisResponse<VersionChangeRespData> updateResponse =
                    BaseDataHisHelper.saveTimeVersion(updateRecordDataList.toArray(new DynamicObject[0]), true, eventPkId);
                if (!EnumResponseCode.SUCCESS.getCode().equals(updateResponse.getCode())) {
                    throw new KDBizException(updateResponse.getErrorMessage());
                }
                // 保存人员信息
                adjFileApplicationService.getAdjFileDomainService().saveRelPerson(updatePersonDataList);

                // 生成同步数据，将更新的数据进行推送
                ArrayList<DynamicObject> recordObj =
                    Lists.newArrayListWithExpectedSize(updateRecordDataList.size());
                recordObj.addAll(updateRecordDataList);
                // Sync data is built from the update rows and person rows only. Records that were
                // moved to the new list are not included.
                SalaryAdjSyncFacade.generateSyncDataFromRec(eventPkId, recordObj, updatePersonDataList);

                // 保存修订记录表
                revisionHelper.save(revisionRecordList.toArray(new DynamicObject[0]));
                logger.error("saveRevisionData TX finish");
            } catch (Exception exception) {
                logger.error("saveRevisionData exception happened in transaction is", exception);
                // Any failure marks the transaction for rollback and returns the exception
                // message. endEvent is skipped on this path.
                required.markRollback();
                result.put("success", Boolean.FALSE);
                result.put("message", exception.getMessage());
                return result;
            } finally {
                required.close();
            }
            // 结束事件
            adjFileApplicationService.endEvent(Lists.newArrayList(event));
            logger.error("saveRevisionData endEvent finish");
            result.put("success", Boolean.TRUE);
            result.put("message", "");
            return result;
        }
        // Empty input gives a success result with the localized "data empty" message.
        logger.error("saveRevisionData dynamicObjects is empty");
        result.put("success", Boolean.TRUE);
        result.put("message", ResManager.loadKDString("数据为空。", "DecAdjRecordRevisionHelper_01", "swc-hcdm-business", new Object[0]));
        return result;
    }

    /**
     * 组织修订记录数据
     *
     * @param recordDysMap 定调薪记录map
     * @param personDysMap 定调薪人员map
     * @param dynamicObjects 更正界面数据
     * @param revisionHelper  修订记录helper
     * @return 修订记录数据
     */
    private static List<DynamicObject> saveRevisionRecord(Map<Long, DynamicObject> recordDysMap,
        Map<Long, DynamicObject> personDysMap, DynamicObject[] dynamicObjects, HRBaseServiceHelper revisionHelper) {

        // One revision record is produced per entry row, across every object in the array.
        List<DynamicObject> revisionRecordList = Lists.newArrayListWithExpectedSize(10);

        for (DynamicObject dynamicObject : dynamicObjects) {
            DynamicObjectCollection entryDys = dynamicObject.getDynamicObjectCollection("revisionentry");
            for (int i = 0; i < entryDys.size(); i++) {
                DynamicObject entryDy = entryDys.get(i);
                // The form row's current record and person ids choose which stored values become
                // the "before" side.
                long thisRecordId = entryDy.getLong("thisrecord.id");
                long thisPersonId = entryDy.getLong("thisperson.id");

                // A missing stored record or person is passed as null, and the single-row builder
                // then leaves those header fields unset.
                DynamicObject revisionRecord = saveRevisionRecord(entryDy,
                    recordDysMap.get(thisRecordId), personDysMap.get(thisPersonId), revisionHelper);

                revisionRecordList.add(revisionRecord);
            }
        }

        return revisionRecordList;
    }

    /**
     * 组织单个修订记录数据
     *
     * @param entryDy
     * @param thisRecordDy
     * @param thisPersonDy
     * @param revisionHelper
     * @return
     */
    private static DynamicObject saveRevisionRecord(DynamicObject entryDy, DynamicObject thisRecordDy,
        DynamicObject thisPersonDy, HRBaseServiceHelper revisionHelper) {
        // The header of the new revision record holds the "before" values. Its single entry row
        // holds the "after" values from the form.
        DynamicObject revisionRecordObj = revisionHelper.generateEmptyDynamicObject();
        DynamicObjectCollection entryEntity = revisionRecordObj.getDynamicObjectCollection("entryentity");
        // Exactly one entry row is added, so each revision record describes one corrected row.
        DynamicObject afterRevisionEntry = entryEntity.addNew();

        DynamicObjectType dynamicObjectType = entryDy.getDynamicObjectType();
        Map<String, IDataEntityProperty> fields = ((EntryType)dynamicObjectType).getFields();

        for (Map.Entry<String, IDataEntityProperty> entry : fields.entrySet()) {
            String key = entry.getKey();

            // A "_p" field maps in two ways. For example, "adminorg_p" sets the header "adminorg"
            // from the stored person and the entry "adminorgafter" from the form.
            if (key.endsWith("_p")) {
                String keyOfPersonDy = getKeyOfEntityFromDB(key, "_p");
                DynamicProperty property = revisionRecordObj.getDynamicObjectType().getProperty(keyOfPersonDy);
                if (property != null && thisPersonDy != null) {
                    // Multi-select basedata needs its rows rebuilt and cannot be assigned
                    // directly, so it goes through setMulBaseData.
                    if (property instanceof MulBasedataProp) {
                        setMulBaseData(revisionRecordObj, keyOfPersonDy, thisPersonDy);
                    } else {
                        revisionRecordObj.set(keyOfPersonDy, thisPersonDy.get(keyOfPersonDy));
                    }
                }

                // The after-value is written even when no stored person was found, as long as the
                // entry has the "after" field.
                DynamicProperty afterProperty = afterRevisionEntry.getDynamicObjectType().getProperty(keyOfPersonDy + "after");
                if (afterProperty != null) {
                    afterRevisionEntry.set(keyOfPersonDy + "after", entryDy.get(key));
                }
            }

            // A "_r" field follows the same before and after rule against the stored record. There
            // is no multi-select handling for record fields.
            if (key.endsWith("_r")) {
                String keyOfRecordDy = getKeyOfEntityFromDB(key, "_r");
                DynamicProperty property = revisionRecordObj.getDynamicObjectType().getProperty(keyOfRecordDy);
                if (property != null && thisRecordDy != null) {
                    revisionRecordObj.set(keyOfRecordDy, thisRecordDy.get(keyOfRecordDy));
                }

                DynamicProperty afterProperty =
                    afterRevisionEntry.getDynamicObjectType().getProperty(keyOfRecordDy + "after");
                if (afterProperty != null) {
                    afterRevisionEntry.set(keyOfRecordDy + "after", entryDy.get(key));
                }
            }
        }

        // The revision reason is copied as a plain string from the form row.
        revisionRecordObj.set("revreason", entryDy.getString("revreason"));
        return revisionRecordObj;
    }

    /**
     * Copies a multi-select basedata value from the stored person onto the revision header.
     */
    private static void setMulBaseData(DynamicObject revisionRecordObj, String keyOfPersonDy,
        DynamicObject thisPersonDy) {
        // A null or empty collection leaves the header field unset.
        DynamicObjectCollection oldMulBaseDataCol = thisPersonDy.getDynamicObjectCollection(keyOfPersonDy);
        if (!CollectionUtils.isEmpty(oldMulBaseDataCol)) {
            DynamicObjectCollection newMulBaseDataCol = new DynamicObjectCollection();
            for (DynamicObject oldObject : oldMulBaseDataCol) {
                // 逐条复制多选基础资料的fbasedataid
                DynamicObject tempDy = new DynamicObject(oldObject.getDynamicObjectType());
                tempDy.set("fbasedataid", oldObject.getDynamicObject("fbasedataid"));
                newMulBaseDataCol.add(tempDy);
            }
            revisionRecordObj.set(keyOfPersonDy, newMulBaseDataCol);
        }
    }

    /**
     * 处理定调薪记录的固定项
     * @param updateRecordDataList
     */
    private static void completeFixeditem(List<DynamicObject> updateRecordDataList) {
        // Ids of 0, meaning no item, are left out of the query, and duplicates collapse in the
        // set.
        Set<Long> itemIdSet = updateRecordDataList.stream().filter(dy -> dy.getLong("standarditem.id") > 0).map(dy -> dy.getLong("standarditem.id"))
            .collect(Collectors.toSet());
        // Reads only id and fixeditem for the items.
        Map<Long, DynamicObject> standardItemMap = SalaryAdjFileServiceHelper.getStandardItemMap("id,fixeditem", itemIdSet);
        for (DynamicObject recordDy : updateRecordDataList) {
            DynamicObject itemDy = standardItemMap.get(recordDy.getLong("standarditem.id"));
            if (itemDy != null) {
                // Records whose item was not found keep the fixeditem value they already had.
                recordDy.set("fixeditem", itemDy.getString("fixeditem"));
            }
        }
    }

    /**
     * 补全定调薪人员对象里多版本基础资料对应的bo字段
     *
     * @param updatePersonDataList
     */
    private static void completeRelPersonFieldBo(List<DynamicObject> updatePersonDataList) {
        // 获取company、adminorg、assoadminorg、position、stdposition、projectteam的id值
        Set<Long> adminorgIds = Sets.newHashSetWithExpectedSize(16);
        // Company, admin org and associated admin org all use the admin org entity, so their ids
        // share one set and one version lookup.
        Set<Long> positionIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> stdpositionIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> projectteamIds = Sets.newHashSetWithExpectedSize(16);

        for (DynamicObject relpersonDyn : updatePersonDataList) {
            // An unset reference adds 0 to the set. setBo later skips ids that are not positive.
            adminorgIds.add(relpersonDyn.getLong("company.id"));
            adminorgIds.add(relpersonDyn.getLong("adminorg.id"));
            adminorgIds.add(relpersonDyn.getLong("assoadminorg.id"));
            positionIds.add(relpersonDyn.getLong("position.id"));
            stdpositionIds.add(relpersonDyn.getLong("stdposition.id"));
            projectteamIds.add(relpersonDyn.getLong("projectteam.id"));
        }

        // 组织Map
        Map<Long, Long> adminorgBoMap = BaseDataHisHelper.getCurrentOfVersion("haos_adminorghr", adminorgIds);
        setBo(updatePersonDataList, adminorgBoMap, "haos_adminorghr", "company", "companybo");
        setBo(updatePersonDataList, adminorgBoMap, "haos_adminorghr", "adminorg", "adminorgbo");
        setBo(updatePersonDataList, adminorgBoMap, "haos_adminorghr", "assoadminorg", "assoadminorgbo");
        // 岗位Map
        setBo(updatePersonDataList, BaseDataHisHelper.getCurrentOfVersion("hbpm_positionhr", positionIds), "hbpm_positionhr", "position",
            "positionbo");
        setBo(updatePersonDataList, BaseDataHisHelper.getCurrentOfVersion("hbpm_stposition", stdpositionIds), "hbpm_stposition", "stdposition",
            "stdpositionbo");
        setBo(updatePersonDataList, BaseDataHisHelper.getCurrentOfVersion("haos_projectteamhr", projectteamIds), "haos_projectteamhr",
            "projectteam", "projectteambo");
    }

    /**
     * 设置人员的bo值（多版本基础资料）
     *
     * @param updatePersonDataList
     * @param boIdMap 版本id与bo id的映射
     * @param entityNumber 对应实体
     * @param vidField 版本id字段
     * @param boField bo字段
     */
    private static void setBo(List<DynamicObject> updatePersonDataList, Map<Long, Long> boIdMap, String entityNumber,
        String vidField, String boField) {
        // A null or empty map leaves every bo field untouched.
        if (MapUtils.isEmpty(boIdMap)) {
            return;
        }

        // Used only to create stub objects of the right entity type for the bo references.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        for (DynamicObject personDyn : updatePersonDataList) {
            Long companyId = personDyn.getLong(vidField + ".id");
            // A positive version id must be present in boIdMap, because the looked-up value is
            // unboxed for the comparison. Only a positive bo id is written.
            if (companyId > 0 && boIdMap.get(companyId) > 0) {

                // The bo reference is a new empty object carrying just the bo id. No other
                // basedata fields are loaded.
                DynamicObject dy = serviceHelper.generateEmptyDynamicObject();
                dy.set("id", boIdMap.get(companyId));
                personDyn.set(boField, dy);
            }
        }
    }

    /**
     * 校验分录中的更正项是否都是同一定调薪类型
     *
     * @param itemEntry 更正明细
     * @return  提示语
     */
    public static String validateAttributionType(DynamicObjectCollection itemEntry) {
        // A null collection is treated as valid and returns an empty string.
        if (itemEntry == null) {
            return "";
        }

        //第一个发现的attributionType
        String firstAttributionType = null;
        //第一个发现的attributionType的行号
        String firstRowIndex = null;
        //第一个发现的类型是否是定薪
        boolean firstRowIsSet = false;

        for (DynamicObject itemDyn : itemEntry) {
            String attributionType = itemDyn.getString("salaryadjrsn_r.attributiontype");
            // Rows without an attribution type are ignored and do not become the first row.
            if (attributionType == null) {
                continue;
            }

            if (firstAttributionType == null) {
                //将第一个发现的定调薪类型保存
                firstAttributionType = attributionType;
                // 保存行号
                firstRowIndex = itemDyn.getString("seq");
                // Only type "1" counts as determination. Any other first type is labelled as
                // adjustment in the message.
                if (StringUtils.equals(firstAttributionType, "1")) {
                    firstRowIsSet = true;
                }
            }

            // The first row whose type differs stops the check. Example: row 1 has type "1" and
            // row 3 has type "2", so the message names row 1 as determination and row 3 as
            // adjustment.
            if (!StringUtils.equals(firstAttributionType, attributionType)) {
                String setSalMsg = ResManager.loadKDString("定薪", "DecAdjRecordRevisionHelper_02", "swc-hcdm-business", new Object[0]);
                String adjSalMsg = ResManager.loadKDString("调薪", "DecAdjRecordRevisionHelper_03", "swc-hcdm-business", new Object[0]);
                String msg = ResManager.loadKDString("同一次新增需使用相同的定调薪类型（第{0}行为{1}，第{2}行为{3}）。", "DecAdjRecordRevisionHelper_04", "swc-hcdm-business",
                    new Object[] {firstRowIndex, firstRowIsSet ? setSalMsg : adjSalMsg, itemDyn.getString("seq"),
                        firstRowIsSet ? adjSalMsg : setSalMsg});
                return msg;
            }
        }

        // All typed rows share one attribution type, or no row has a type.
        return "";
    }
}
