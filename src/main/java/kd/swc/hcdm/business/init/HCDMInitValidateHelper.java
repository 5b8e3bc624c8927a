/*
 * Validates imported historical salary decision rows, each keyed by a row id, before they are
 * initialized. Rows are first grouped under their adjustment file number or, when they have none,
 * under a key built from person and dimension names. Each later step reads that grouped map,
 * records a message per failing row id on InitOutParam and drops the row, so a step only sees rows
 * that passed the earlier ones. initValidate fixes the order: required fields, employment record,
 * file and structure consistency, person name, salary standard, permission, in-transit data, date
 * overlap, then file version. Several steps write looked-up values back into the row objects.
 */
package kd.swc.hcdm.business.init;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.DecideAdjSalaryServiceHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 历史定调薪结果数据初始化校验
 */
public class HCDMInitValidateHelper {

    private static final Log LOGGER = LogFactory.getLog(HCDMInitValidateHelper.class);

    /**
     * Each listed property is read with get and counts as missing when it is null; the
     * hcdm_decadjrelperson prefix is stripped only to look up the label used in the error text.
     */
    private static final List<String> MUST_INPUT_FIELD = Lists.newArrayList("hcdm_decadjrelperson.empnumber", // 调薪人员
        "needpush", // 是否推送算薪
        "hcdm_decadjrelperson.org", // 薪酬管理组织
        "hcdm_decadjrelperson.country", // 薪酬管理属地
        "hcdm_decadjrelperson.empgroup", // 薪酬体系1-员工组
        "hcdm_decadjrelperson.salaystructure", // 薪酬体系2-薪酬结构
        "hcdm_decadjrelperson.stdscm", // 薪酬体系3-薪酬体系
        "hcdm_decadjrelperson.assoadminorg", // 薪酬管理关联行政组织
        "standarditem", // 定调薪项目
        "frequency", // 调薪频率
        "currency", // 币别
        "amount", // 定调薪后金额
        "bsed", // 生效日期
        "salaryadjrsn"// 调薪原因
    );
    /**
     * The non-empty values of these properties are appended in this order, with no separator, to
     * form the group key of a row that has no file number. For example, employee number E01, org
     * name OrgA, country name CN and scheme name S1 give the key E01OrgACNS1. Rows with the same
     * four values share one group.
     */
    private static final List<String> DIMENSION_FIELD = Lists.newArrayList("hcdm_decadjrelperson.empnumber", // 调薪人员
        "hcdm_decadjrelperson.org.name", // 薪酬管理组织
        "hcdm_decadjrelperson.country.name", // 薪酬管理属地
        "hcdm_decadjrelperson.stdscm.name"// 薪酬体系3-薪酬体系
    );

    /**
     * 处理历史定调薪结果数据初始化校验
     *
     * @param dataMap
     *            待校验的数据
     * @param initOutParam
     * @return 校验通过的分组数据及任职经历id
     */
    public static Map<String, Object> initValidate(Map<Long, DynamicObject> dataMap, InitOutParam initOutParam,
        InitInParam initInParam) {
        // 先根据档案信息或者维度信息将数据分组
        Map<String, Map<Long, DynamicObject>> groupData = getGroupData(dataMap);
        // Every stage logs the set of row ids still present, so comparing two log lines shows
        // which step removed which rows.
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 1 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));
        // Stays empty and is returned as soon as a step leaves no groups; only a full pass fills
        // it.
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(dataMap.size());
        // step 1. 校验必填字段
        validateMustInput(groupData, initOutParam);
        // validateMustInput removes rows inside each group but keeps the groups, so this returns
        // early only when grouping produced no groups at all. Rows that have neither a file number
        // nor any dimension value were left out by grouping and get no message.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 2 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));
        // step 2. 校验员工，任职经历,获取主任职经历的id
        Map<Long, Long> depempIds = validateDepEmpValdate(groupData, initOutParam);
        // depempIds maps row id to employment record (depemp) id for rows that found one. Failing
        // rows were removed from groupData in place, which is why the map is not reassigned here.
        // The id map can still hold rows that are dropped by later steps.
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 3 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));
        // step 3. 校验数据合法性
        groupData = validateDataLegal(groupData, initOutParam);
        // validateDataLegal builds a new map that holds only the groups it accepted, so any group
        // it did not put there is gone from here on.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 4 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));
        // 回填人员姓名
        groupData = checkJobLevelJobGrade(groupData, initOutParam);
        // This step only looks up employees by number and writes each person's name onto the rows;
        // it removes nothing and returns the same map.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 5 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));
        // step 4. 校验薪酬标准表
        groupData = validateSalaryStdVersion(groupData, initOutParam);
        // Matches each row's scheme, structure and item to a salary standard and one of its
        // versions, and writes the matched standard, grade and rank onto the row.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 6 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));
        // step 5. 校验权限
        groupData = validatePerm(groupData, initOutParam);
        // Permitted ids are loaded once per call and every remaining row is checked against them;
        // groups left empty are not carried on.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 7 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));
        // step 6. 校验在途数据（候选人定薪信息,定调薪申请单）
        groupData = validateOnTheWayDate(groupData, depempIds, initOutParam);
        // Depends on the depemp ids from the employment record step. A row that got no depemp id
        // there, such as one with needpush false and no matching record, is not checked here.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 8 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));
        // step 7. 校验重复（当前任务里面的重复校验和是否与档案记录重复）
        groupData = validateRepeat(groupData, initOutParam, initInParam);
        // Checks date overlaps inside each group first, then against stored records of the same
        // file or of the same person, org, country and scheme. validateRepeat changes groupData in
        // place and hands back the same map.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 9 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));
        // 匹配生效的调薪档案版本
        groupData = checkMatchAdjFileVersion(groupData, initOutParam);
        // Only rows with a file are matched to a file version, and a found version is written to
        // salaryadjfilevid.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 10 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));
        // Callers read the surviving rows under groupData and the row id to depemp id map under
        // depempIds.
        result.put("groupData", groupData);
        result.put("depempIds", depempIds);
        return result;
    }

    /**
     * Flattens the row ids of every group into one set; initValidate uses it only for its log
     * lines.
     */
    private static Set<Long> getMidIdsFromGroupData(Map<String, Map<Long, DynamicObject>> groupData) {
        Set<Long> groupMidIds = Sets.newHashSetWithExpectedSize(100);
        groupData.values().stream().map(Map::keySet).forEach(groupMidIds::addAll);
        return groupMidIds;
    }

    /**
     * Backfills person names only. Rows of all groups are bucketed by employee number and the
     * employees for those numbers are queried once. setEmptyName then copies each employee's
     * person name onto every row with that number. No row is removed and the same map is returned.
     */
    private static Map<String, Map<Long, DynamicObject>> checkJobLevelJobGrade(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam) {
        Map<String, List<DynamicObject>> emptyNameMap = Maps.newHashMapWithExpectedSize(groupData.size());
        groupData.forEach((key, value) -> value.forEach((mid, dy) -> {
            List<DynamicObject> list = emptyNameMap.computeIfAbsent(dy.getString("hcdm_decadjrelperson.empnumber"),
                k -> Lists.newArrayListWithExpectedSize(value.size()));
            list.add(dy);
        }));
        // This map is empty only when no group holds a row, and then no query is made.
        if (CollectionUtils.isEmpty(emptyNameMap)) {
            return groupData;
        }
        DynamicObject[] dynamicObjects = SalaryAdjFileServiceHelper.queryEmployeeByempNum(emptyNameMap.keySet());
        // 为空的赋值
        if (!CollectionUtils.isEmpty(emptyNameMap)) {
            setEmptyName(emptyNameMap, dynamicObjects);
        }
        return groupData;
    }

    /**
     * 必填属性检查
     *
     * @param groupData
     * @param initOutParam
     */
    public static void validateMustInput(Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam) {
        // Field labels are loaded once and shared by all groups. Failing rows are removed from
        // their group map in place. Groups that end up empty stay in groupData for the later steps
        // to deal with.
        Map<String, QuerySelectField> fieldMap = getFieldAlias();
        // {0} receives the joined labels of every missing field of one row, so a row gets a single
        // message however many fields are empty.
        String msg = ResManager.loadKDString("{0}不能为空。", "HCDMInitValidateServiceHelper_0",
            "swc-hcdm-business");
        groupData.forEach((key, dataMap) -> {
            Set<Long> errIds = checkFieldMustInput(dataMap, initOutParam, msg, fieldMap);
            if (!CollectionUtils.isEmpty(errIds)) {
                removeErrorData(dataMap, errIds);
            }
        });
    }

    /**
     * 数据合法性检查
     *
     * @param groupData
     * @param initOutParam
     * @return
     */
    public static Map<String, Map<Long, DynamicObject>> validateDataLegal(Map<String, Map<Long, DynamicObject>> groupData,
        InitOutParam initOutParam) {
        // Rows are split by whether they carry a file number. File rows are checked against the
        // stored file by checkADJFileInfo. For the other rows,
        // checkStdAndStructureWithNoADJFileNumber checks that their salary structure belongs to
        // their scheme. Both checks write into the same new result map, so a group that neither
        // check adds is dropped.
        Set<Object> adjFileNumber = Sets.newHashSetWithExpectedSize(groupData.size());
        Map<String, Map<Long, DynamicObject>> result = Maps.newHashMapWithExpectedSize(groupData.size());
        Set<String> noFileNumberDataSet = Sets.newHashSetWithExpectedSize(groupData.size());
        Map<String, Map<Long, DynamicObject>> dataWithLegal = Maps.newHashMapWithExpectedSize(groupData.size());
        Set<Long> structureIds = Sets.newHashSetWithExpectedSize(groupData.size());
        groupData.forEach((number, dataMap) ->
            dataMap.forEach((key, data) -> {
                // A file row adds its file number to one bulk file query. A row without a file
                // number adds its structure id and its group key for the structure check.
                if (null != data.get("salaryadjfile.number")) {
                    adjFileNumber.add(data.get("salaryadjfile.number"));
                } else {
                    structureIds.add(data.getLong("hcdm_decadjrelperson.salaystructure.id"));
                    noFileNumberDataSet.add(number);
                }
            })
        );
        // step1 校验档案相关
        checkADJFileInfo(groupData, initOutParam, adjFileNumber, result, dataWithLegal);
        // step2 校验薪酬体系－薪酬结构，
        checkStdAndStructureWithNoADJFileNumber(groupData, result, structureIds, noFileNumberDataSet, initOutParam);
        return result;
    }

    /**
     * 薪酬标准表相关校验
     * 1、根据薪酬体系、薪酬结构、定调薪项目查找薪酬标准表，并按生效日期匹配薪酬标准表版本；
     * 2、校验填写的薪等、薪档是否在匹配的薪酬标准表范围内，匹配成功则回填薪酬标准表、薪等、薪档。
     * @param groupData
     * @param initOutParam
     * @return
     */

    public static Map<String, Map<Long, DynamicObject>> validateSalaryStdVersion(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam) {
        // Rows are indexed by a composite key of scheme id, structure id and item id joined by
        // underscores; for example, 10_20_30. One query returns the standards for all three id
        // sets. Each returned entry whose key matches a row key goes to checkIsMatchGradeRank,
        // which collects the accepted standard ids. The versions of those standards are then
        // loaded, and checkStandardInfo matches rows to versions by date and validates grade and
        // rank. Every failing row is removed through mergeGroupErrMsg.
        int groupSize = groupData.size();
        Set<Long> stdScmIds = Sets.newHashSetWithExpectedSize(groupSize);
        Set<Long> structurerIds = Sets.newHashSetWithExpectedSize(groupSize);
        Set<Long> salaryItemIds = Sets.newHashSetWithExpectedSize(groupSize);
        Map<String, Set<Long>> midMap = Maps.newHashMapWithExpectedSize(groupSize);
        Map<Long, DynamicObject> midAndDataMap = Maps.newHashMapWithExpectedSize(groupSize);
        groupData.forEach((number, dataMap) ->
            dataMap.forEach((key, data) -> {
                long structureId = data.getLong("hcdm_decadjrelperson.salaystructure.id");
                long stdScmId = data.getLong("hcdm_decadjrelperson.stdscm.id");
                long stdItemId = data.getLong("standarditem.id");
                structurerIds.add(structureId);
                stdScmIds.add(stdScmId);
                salaryItemIds.add(stdItemId);
                // This key format has to equal the keys of the maps returned by
                // querySalaryStandardByScm, because rows are found only through
                // midMap.containsKey.
                String str = String.valueOf(stdScmId).concat("_")
                    .concat(String.valueOf(structureId)).concat("_")
                    .concat(String.valueOf(stdItemId));
                Set<Long> set = midMap.computeIfAbsent(str, k -> Sets.newHashSetWithExpectedSize(dataMap.size()));
                set.add(key);
                midAndDataMap.put(key, data);
            })
        );
        Map<String, Object> param = Maps.newHashMapWithExpectedSize(4);
        param.put("stdScmBoId", stdScmIds);
        param.put("structureId", structurerIds);
        param.put("standardItemId", salaryItemIds);
        // 根据薪酬体系 and 薪酬结构 and 标准项目查询
        List<Map<String, Object>> standars =
            SalaryStandardScmHelper.querySalaryStandardByScm(param);
        String errorMsg = ResManager
            .loadKDString("当前薪等、薪档未找到匹配的薪酬标准表，请确认。", "HCDMInitValidateHelper_7",
                "swc-hcdm-business");
        Set<Long> errorMids = Sets.newHashSetWithExpectedSize(midAndDataMap.size());
        // When no standard exists at all, only rows that name a grade or a rank fail; rows without
        // either pass unchanged.
        if (CollectionUtils.isEmpty(standars)) {
            //该维度数据没有对应的薪酬标准表，如果填写了薪酬等级或者薪酬档次，则提示错误未找到匹配的薪酬标准表
            midAndDataMap.forEach((mid, dy) -> {
                if (null != dy.get("grade") || null != dy.get("rank")) {
                    initOutParam.addErrorMsg(mid, errorMsg);
                    errorMids.add(mid);
                }
            });
            return mergeGroupErrMsg(groupData, errorMids, initOutParam);
        }
        Set<Long> standarIds = Sets.newHashSetWithExpectedSize(midMap.size());
        Map<Long, Set<String>> standarIdAndKeyInfoMap = Maps.newHashMapWithExpectedSize(midMap.size());
        for (Map<String, Object> standarMap : standars) {
            for (Entry<String, Object> entry : standarMap.entrySet()) {
                // Each value is read as a map that carries id and ismatchgraderank for the
                // standard of that key.
                Map<String, Object> value = (Map<String, Object>) entry.getValue();
                String key = entry.getKey();
                LOGGER.info("standars key {}", key);
                // Keys returned for combinations that no row uses are skipped.
                if (midMap.containsKey(key)) {
                    checkIsMatchGradeRank(midMap, midAndDataMap, standarIds, standarIdAndKeyInfoMap, value, key,
                        initOutParam, errorMids);
                }
            }
        }
        // With no accepted standard there is nothing to match against a version, so only the
        // errors collected so far are applied.
        if (CollectionUtils.isEmpty(standarIds)) {
            return mergeGroupErrMsg(groupData, errorMids, initOutParam);
        }
        // Loads the versions of the accepted standards. These are records whose boid is one of the
        // standard ids and whose own id is not, with status C and datastatus 1, 2 or 0.
        DynamicObject[] dynamicObjects = new SWCDataServiceHelper("hcdm_salarystandard")
            .query("bsled,bsed,id,boid", new QFilter[] {new QFilter("boid", "in", standarIds),
                new QFilter("status", "=", "C"), new QFilter("id", "not in", standarIds),
                new QFilter("datastatus", "in", new String[] {"1", "2", "0"})});
        // Versions are grouped by standard id. standarIdAndKeyInfoMap always has an entry for each
        // such id, because every id added to standarIds was added to that map at the same point.
        Map<Long, List<DynamicObject>> listMap = Arrays.stream(dynamicObjects)
            .collect(Collectors.groupingBy(object -> object.getLong("boid")));
        for (Map.Entry<Long, List<DynamicObject>> entry : listMap.entrySet()) {
            checkStandardInfo(midAndDataMap, standarIdAndKeyInfoMap.get(entry.getKey()), entry.getValue(), midMap,
                errorMids, initOutParam);
        }
        return mergeGroupErrMsg(groupData, errorMids, initOutParam);
    }

    /**
     * Sorts each row of one composite key into an outcome. With no usable standard (value missing
     * or id 0), a row with a grade or rank and its own standard id gets the combined message. A
     * row with a grade or rank but no standard gets the grade and rank message, a row with only a
     * standard id gets the standard message, and a row with none of them passes. With a standard,
     * a row naming a grade or rank fails when ismatchgraderank is empty or 0. Every other row
     * registers the standard id and its key.
     */
    private static void checkIsMatchGradeRank(Map<String, Set<Long>> midMap, Map<Long, DynamicObject> midAndDataMap,
        Set<Long> standarIds, Map<Long, Set<String>> standarIdAndKeyInfoMap, Map<String, Object> value, String key,
        InitOutParam initOutParam, Set<Long> errorMids) {
        String standarErrMsg = ResManager.loadKDString("工号{0}：当前定调薪项目{1}没有可用薪酬标准表，请确认。",
            "HCDMInitValidateHelper_23",
            "swc-hcdm-business");
        String gradeRankErrorMsg = ResManager.loadKDString("工号{0}：当前定调薪项目{1}没有可用薪等、薪档，请确认。",
            "HCDMInitValidateHelper_22",
            "swc-hcdm-business");
        String isMatchGradeRankErrorMsg = ResManager.loadKDString("工号{0}：当前定调薪项目{1}没有可用薪酬标准表、薪等、薪档，请确认。",
            "HCDMInitValidateHelper_24",
            "swc-hcdm-business");
        Set<Long> mids = midMap.get(key);
        for (Long mid : mids) {
            DynamicObject midDy = midAndDataMap.get(mid);
            if (null == value || 0L == (Long) value.get("id")) {
                // 薪名等不为空，且标准薪酬表未赋值时，给提示（判断为薪酬标准表失效）
                if (null != midDy.get("grade") || null != midDy.get("rank")) {
                    // 标准表id为0，且定调薪项目标准表字段有值，提示定调薪项目并无可用薪酬标准表。
                    if (0L != midDy.getLong("salarystd.id")) {
                        String tempMsg = MessageFormat.format(isMatchGradeRankErrorMsg,
                            midDy.getString("hcdm_decadjrelperson.empnumber"),
                            midDy.getString("standarditem.name"));
                        initOutParam.addErrorMsg(mid, tempMsg);
                        errorMids.add(mid);
                    } else {
                        String tempMsg = MessageFormat.format(gradeRankErrorMsg,
                            midDy.getString("hcdm_decadjrelperson.empnumber"),
                            midDy.getString("standarditem.name"));
                        initOutParam.addErrorMsg(mid, tempMsg);
                        errorMids.add(mid);
                    }
                } else if (0L != midDy.getLong("salarystd.id")) {
                    // 标准表id为0，且定调薪项目标准表字段有值，提示定调薪项目并无可用薪酬标准表。
                    String tempMsg = MessageFormat.format(standarErrMsg,
                        midDy.getString("hcdm_decadjrelperson.empnumber"), midDy.getString("standarditem.name"));
                    initOutParam.addErrorMsg(mid, tempMsg);
                    errorMids.add(mid);
                }
                // 如果薪等薪档为空，同时薪酬标准表为空，无需处理
            } else {
                if (null != midDy.get("grade") || null != midDy.get("rank")) {
                    String isMatchGradeRank = (String) value.get("ismatchgraderank");
                    // 标准表未启用薪等薪档时，填写了薪等或薪档即提示错误
                    if (SWCStringUtils.isEmpty(isMatchGradeRank) || SWCStringUtils.equals("0", isMatchGradeRank)) {
                        String tempMsg = MessageFormat.format(gradeRankErrorMsg,
                            midDy.getString("hcdm_decadjrelperson.empnumber"),
                            midDy.getString("standarditem.name"));
                        initOutParam.addErrorMsg(mid, tempMsg);
                        errorMids.add(mid);
                        continue;
                    }
                }
                // The same id can be added once per row, and the sets absorb the duplicates.
                standarIds.add((Long) value.get("id"));
                Set<String> keyInfoId = standarIdAndKeyInfoMap.computeIfAbsent((Long) value.get("id"),
                    k -> Sets.newHashSetWithExpectedSize(4));
                keyInfoId.add(key);
            }
        }
    }

    /**
     * 校验档案状态
     *
     * @param dynamicObject
     * @param mIds
     * @param initOutParam
     */
    private static boolean checkFileStatus(DynamicObject dynamicObject, Set<Long> mIds, InitOutParam initOutParam) {
        // Accepts only file status C or D. Otherwise every given row id gets the same message
        // naming the file number, and the caller leaves the whole group out.
        String statusErrorMsg = ResManager
            .loadKDString("仅支持向“已审核”或“已失效”的档案初始化数据，当前档案编号：{0}状态不符合，请调整。", "HCDMInitValidateHelper_1",
                "swc-hcdm-business");
        String status = dynamicObject.getString("status");
        if (!"C".equals(status) && !"D".equals(status)) {
            // 档案状态不符合，请调整。
            String errorMsg = MessageFormat.format(statusErrorMsg, dynamicObject.getString("number"));
            for (Long mId : mIds) {
                initOutParam.addErrorMsg(mId, errorMsg);
            }
            return false;
        }
        return true;
    }

    /**
     * 校验数据信息和档案记录保持一致
     *
     * @param fieldMap
     *            字段名称字段标识
     * @param fileDy
     *            档案
     * @param dataMap
     *            待校验数据
     * @param initOutParam
     * @param consistentInfoMsg
     *            错误信息
     * @return 错误Id
     */
    private static Set<Long> checkDataLegal(Map<String, QuerySelectField> fieldMap, DynamicObject fileDy,
        Map<Long, DynamicObject> dataMap, InitOutParam initOutParam, String consistentInfoMsg) {
        // Compares seven values of each row with the file: country, org, scheme, structure, linked
        // admin org and employee group by id, and employee number by text. Each mismatch adds
        // label:value using the row's own value, and all mismatches of one row are joined with 、
        // into a single message. For example, a row with country id 1 and org id 5, checked
        // against a file with country id 2 and org id 5, gets one part: the country label and the
        // row's country name.
        Set<Long> result = Sets.newHashSetWithExpectedSize(16);
        if (CollectionUtils.isEmpty(dataMap)) {
            return result;
        }
        dataMap.forEach((mId, dynamicObject) -> {
            List<String> errorFiledList = Lists.newArrayListWithExpectedSize(4);
            if (dynamicObject.getLong("hcdm_decadjrelperson.country.id") != fileDy.getLong("country.id")) {
                String displayName = getDisplayName(Sets.newHashSet("country"), fieldMap);
                errorFiledList.add(displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.country.name"));
            }
            if (dynamicObject.getLong("hcdm_decadjrelperson.org.id") != fileDy.getLong("org.id")) {
                String displayName = getDisplayName(Sets.newHashSet("org"), fieldMap);
                errorFiledList.add(displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.org.name"));
            }
            if (dynamicObject.getLong("hcdm_decadjrelperson.stdscm.id") != fileDy.getLong("stdscm.id")) {
                String displayName = getDisplayName(Sets.newHashSet("stdscm"), fieldMap);
                errorFiledList.add(displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.stdscm.name"));
            }
            if (dynamicObject.getLong("hcdm_decadjrelperson.salaystructure.id") != fileDy
                .getLong("salaystructure.id")) {
                String displayName = getDisplayName(Sets.newHashSet("salaystructure"), fieldMap);
                errorFiledList
                    .add(displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.salaystructure.name"));
            }
            if (dynamicObject.getLong("hcdm_decadjrelperson.assoadminorg.id") != fileDy
                .getLong("assoadminorg.id")) {
                String displayName = getDisplayName(Sets.newHashSet("assoadminorg"), fieldMap);
                errorFiledList
                    .add(displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.assoadminorg.number"));
            }
            if (dynamicObject.getLong("hcdm_decadjrelperson.empgroup.id") != fileDy.getLong("empgroup.id")) {
                String displayName = getDisplayName(Sets.newHashSet("empgroup"), fieldMap);
                errorFiledList.add(displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.empgroup.number"));
            }
            // The row's employee number is not null here, because the required-field step already
            // removed rows without it.
            if (!dynamicObject.getString("hcdm_decadjrelperson.empnumber")
                .equals(fileDy.getString("employee.empnumber"))) {
                String displayName = getDisplayName(Sets.newHashSet("empnumber"), fieldMap);
                errorFiledList.add(displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.empnumber"));
            }
            if (!CollectionUtils.isEmpty(errorFiledList)) {
                String errorMsg = MessageFormat.format(consistentInfoMsg, String.join("、", errorFiledList));
                initOutParam.addErrorMsg(mId, errorMsg);
                result.add(mId);
            }
        });
        return result;
    }

    /**
     * 权限校验
     *
     * @param groupData
     * @param initOutParam
     * @return
     */
    public static Map<String, Map<Long, DynamicObject>> validatePerm(Map<String, Map<Long, DynamicObject>> groupData,
        InitOutParam initOutParam) {
        // Keeps each group whose rows all pass, or what remains of it after failing rows are
        // removed. A group left empty is not copied into the new result.
        Map<String, Set<Long>> permDatas = getDataWithPerm();
        Map<String, QuerySelectField> fieldMap = getFieldAlias();
        String errMsg = ResManager.loadKDString("当前没有{0}权限，请确认。", "HCDMInitValidateHelper_2",
            "swc-hcdm-business");
        Map<String, Map<Long, DynamicObject>> result = Maps.newHashMapWithExpectedSize(groupData.size());
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : groupData.entrySet()) {
            String dimensionNumber = entry.getKey();
            Map<Long, DynamicObject> dataMap = entry.getValue();
            Set<Long> errIds = checkPerm(permDatas, dataMap, initOutParam, errMsg, fieldMap);
            if (CollectionUtils.isEmpty(errIds)) {
                result.put(dimensionNumber, dataMap);
            } else {
                // 校验失败的移除
                removeErrorData(dataMap, errIds);
                if (!CollectionUtils.isEmpty(dataMap)) {
                    result.put(dimensionNumber, dataMap);
                }
            }
        }
        return result;
    }

    /**
     * 重复校验
     *
     * @param groupData
     * @param initOutParam
     * @param initInParam
     * @return
     */
    public static Map<String, Map<Long, DynamicObject>> validateRepeat(Map<String, Map<Long, DynamicObject>> groupData,
        InitOutParam initOutParam, InitInParam initInParam) {
        // step1 任务内生失效日期重叠校验
        checkCurTaskInfo(groupData, initOutParam);
        // 2.分离档案分组数据和其他分组数据，用于与已有档案记录或维度下的定调薪数据做生失效日期重复校验
        //档案分组数据：按照档案进行分组后的数据；
        //其他分组数据：没有选择档案、按维度分组后的数据
        HashMap<String, Map<Long, DynamicObject>> salaryadjFileNumberMap = Maps.newHashMapWithExpectedSize(groupData.size());
        // checkCurTaskInfo above has already removed failing rows and emptied groups from
        // groupData in place. Each remaining group is now sent either to the file-based check or
        // to the dimension-based check of stored records.
        HashMap<String, Map<Long, DynamicObject>> dimensionNumberMap = Maps.newHashMapWithExpectedSize(groupData.size());
        for (Map.Entry<String, Map<Long, DynamicObject>> entry1 : groupData.entrySet()) {
            String number = entry1.getKey();
            Map<Long, DynamicObject> dataMap = entry1.getValue();
            for (Entry<Long, DynamicObject> entry : dataMap.entrySet()) {
                DynamicObject data = entry.getValue();
                // setDimensionNumber returns a map size taken right after a put, which is at least
                // 1, so the loop breaks after the first row. A group is classified by its first
                // row only, and an empty group is not classified at all.
                int result = setDimensionNumber(salaryadjFileNumberMap, dimensionNumberMap, number, dataMap, data);
                if (result > 0) {
                    break;
                }
            }
        }
        // 3.校验第二步分组后的数据是否存在生效日期重叠的情况
        checkRecordInfo(groupData, salaryadjFileNumberMap, dimensionNumberMap, initOutParam);
        // Returns the same map object that the checks above changed in place.
        return groupData;
    }

    /**
     * 根据数据的调薪人调薪档案来设置分离后维度的值
     *
     * @param salaryadjFileNumberMap
     * @param dimensionNumberMap
     * @param number
     * @param dataMap
     * @param data
     * @return
     */
    private static int setDimensionNumber(HashMap<String, Map<Long, DynamicObject>> salaryadjFileNumberMap,
        HashMap<String, Map<Long, DynamicObject>> dimensionNumberMap, String number,
        Map<Long, DynamicObject> dataMap, DynamicObject data) {
        // Both maps receive the group's own map object, so rows later removed through groupData
        // also vanish from these maps.
        int result;
        if (null != data.get("salaryadjfile.number")) {
            salaryadjFileNumberMap.put(number, dataMap);
            result = salaryadjFileNumberMap.size();
        } else {
            dimensionNumberMap.put(number, dataMap);
            result = dimensionNumberMap.size();
        }
        return result;
    }

    /**
     * 校验档案和维度包含的数据与之前导入的档案记录之间是否重复
     *
     * @param groupData
     * @param salaryadjFileNumberMap
     * @param dimensionNumberMap
     * @param initOutParam
     */
    private static void checkRecordInfo(Map<String, Map<Long, DynamicObject>> groupData,
        HashMap<String, Map<Long, DynamicObject>> salaryadjFileNumberMap,
        HashMap<String, Map<Long, DynamicObject>> dimensionNumberMap, InitOutParam initOutParam) {
        // 关联了调薪档案的数据，与档案下已有记录按同一定调薪项目比对生失效日期是否重叠
        if (!CollectionUtils.isEmpty(salaryadjFileNumberMap)) {
            // Both checks can run in one call, and each removes failing rows from groupData in
            // place.
            checkInitInfoInRecordByAdjFileNumber(groupData, salaryadjFileNumberMap, initOutParam);
        }
        // 未关联调薪档案的数据，与同一人员、薪酬管理组织、薪酬管理属地、薪酬体系下已有记录按同一定调薪项目比对生失效日期是否重叠
        if (!CollectionUtils.isEmpty(dimensionNumberMap)) {
            checkInitInfoInRecordByDimensionNumber(groupData, dimensionNumberMap, initOutParam);
        }
    }

    /**
     * 校验员工，任职经历
     */
    private static Map<Long, Long> validateDepEmpValdate(Map<String, Map<Long, DynamicObject>> groupData,
        InitOutParam initOutParam) {
        // Splits rows into two paths. A row with an admin org and some position, standard position
        // or job is matched by checkPositionInfoNotEmpty against records from one query built from
        // the collected numbers and ids. Any other row is matched by checkPositionInfoWithEmpty on
        // employee number alone. Both fill result with row id to depemp id, and fill errorMap with
        // group key to failing row ids. Those rows are then removed from their groups in place.
        int size = groupData.size();
        Set<Object> empnumberSet = Sets.newHashSetWithExpectedSize(size);
        Set<Object> positionEmptySet = Sets.newHashSetWithExpectedSize(size);
        Set<Object> adminorgSet = Sets.newHashSetWithExpectedSize(size);
        Set<Object> positionSet = Sets.newHashSetWithExpectedSize(size);
        Set<Object> stdpositionSet = Sets.newHashSetWithExpectedSize(size);
        Set<Object> jobSet = Sets.newHashSetWithExpectedSize(size);
        Map<Long, String> midMap = Maps.newHashMapWithExpectedSize(2 * size);
        Map<Long, Set<Object>> midAndPositionIdMap = Maps.newHashMapWithExpectedSize(2 * size);
        Map<Long, DynamicObject> positionInfoNotEmptyMap = Maps.newHashMapWithExpectedSize(2 * size);
        Map<Long, DynamicObject> positionInfoEmptyMap = Maps.newHashMapWithExpectedSize(2 * size);
        HashMap<String, Set<Long>> errorMap = Maps.newHashMapWithExpectedSize(size);
        Map<Long, Long> result = Maps.newHashMapWithExpectedSize(2 * size);
        groupData.forEach((number, smallRowMap) -> {
            for (Map.Entry<Long, DynamicObject> entry : smallRowMap.entrySet()) {
                DynamicObject data = entry.getValue();
                midMap.put(entry.getKey(), number);
                // For each row, this set holds the employee number plus whichever admin org,
                // position, standard position and job ids are filled; record values are later
                // tested against it.
                Set<Object> set = midAndPositionIdMap.computeIfAbsent(entry.getKey(),
                    k -> Sets.newHashSetWithExpectedSize(10));
                boolean isPositionInfoEmpty =
                    null == data.get("hcdm_decadjrelperson.position")
                        && null == data.get("hcdm_decadjrelperson.stdposition")
                        && null == data.get("hcdm_decadjrelperson.job");
                set.add(data.get("hcdm_decadjrelperson.empnumber"));
                if (null == data.get("hcdm_decadjrelperson.adminorg") || isPositionInfoEmpty) {
                    // 缺少行政组织或职位信息时按工号匹配任职经历
                    positionEmptySet.add(data.get("hcdm_decadjrelperson.empnumber"));
                    positionInfoEmptyMap.put(entry.getKey(), data);
                } else {
                    positionInfoNotEmptyMap.put(entry.getKey(), data);
                    empnumberSet.add(data.get("hcdm_decadjrelperson.empnumber"));
                    if (data.get("hcdm_decadjrelperson.adminorg.id") != null) {
                        adminorgSet.add(data.get("hcdm_decadjrelperson.adminorg.id"));
                        set.add(data.get("hcdm_decadjrelperson.adminorg.id"));
                    }
                    if (null != data.get("hcdm_decadjrelperson.position")) {
                        positionSet.add(data.get("hcdm_decadjrelperson.position.id"));
                        set.add(data.get("hcdm_decadjrelperson.position.id"));
                    }
                    if (null != data.get("hcdm_decadjrelperson.stdposition")) {
                        stdpositionSet.add(data.get("hcdm_decadjrelperson.stdposition.id"));
                        set.add(data.get("hcdm_decadjrelperson.stdposition.id"));
                    }
                    if (null != data.get("hcdm_decadjrelperson.job")) {
                        jobSet.add(data.get("hcdm_decadjrelperson.job.id"));
                        set.add(data.get("hcdm_decadjrelperson.job.id"));
                    }
                }
            }
        });
        // The empty array keeps the later loop valid when no row takes the full-data path.
        DynamicObject[] depempInfosWhithEmpInfos = new DynamicObject[0];
        if (!CollectionUtils.isEmpty(empnumberSet)) {
            depempInfosWhithEmpInfos = SalaryAdjFileServiceHelper.queryDepempInfoByEmpInfo(empnumberSet,
                adminorgSet, positionSet, stdpositionSet, jobSet);
        }
        Map<String, List<DynamicObject>> depEmpInfoByEmpNumber = getDepempInfoByEmpNumber(positionEmptySet);
        checkPositionInfoWithEmpty(positionInfoEmptyMap, depEmpInfoByEmpNumber, errorMap, midMap, initOutParam,
            result);
        checkPositionInfoNotEmpty(positionInfoNotEmptyMap, midAndPositionIdMap, errorMap, midMap, depempInfosWhithEmpInfos,
            initOutParam, result);
        if (CollectionUtils.isEmpty(errorMap)) {
            return result;
        }
        // midMap gave each failing row its group key, so each removal reaches the right group.
        errorMap.forEach((number, ids) -> {
            removeErrorData(groupData.get(number), ids);
        });
        return result;
    }

    /**
     * 获取字段别名和字段标识
     *
     * @return
     */
    private static Map<String, QuerySelectField> getFieldAlias() {
        // Reads the select fields of the query entity hcdm_salaryadjrecordquery and keys them by
        // alias with the hcdm_decadjrelperson prefix removed. For example, the alias
        // hcdm_decadjrelperson.org is stored as org. The map is used only to fetch display labels
        // for messages.
        QueryEntityType dataEntityType =
            (QueryEntityType) EntityMetadataCache.getDataEntityType("hcdm_salaryadjrecordquery");
        List<QuerySelectField> selectFields = dataEntityType.getSelectFields();
        Map<String, QuerySelectField> map = Maps.newHashMapWithExpectedSize(selectFields.size());
        for (QuerySelectField selectField : selectFields) {
            String fieldAlias = selectField.getAlias();
            if (StringUtils.startsWithIgnoreCase(fieldAlias, "hcdm_decadjrelperson")) {
                fieldAlias = StringUtils.delete(fieldAlias, "hcdm_decadjrelperson.");
            }
            map.put(fieldAlias, selectField);
        }
        return map;
    }

    /**
     * 获取有权限的档案，定调薪项目，调薪原因，薪酬结构
     *
     * @return
     */
    private static Map<String, Set<Long>> getDataWithPerm() {
        // 查询有权限的调薪档案
        HasPermOrgResult permOrgResult = SWCPermissionServiceHelper
            .getPermOrgs("0VO5EV13=I9W", "hcdm_adjfileinfo", "47150e89000000ac");
        // Builds permitted id sets for four kinds of data from one permission result. A kind whose
        // query returns nothing gets no key, and checkPerm treats a missing key as no permission
        // for any value of that kind.
        HashMap<String, Set<Long>> map = Maps.newHashMapWithExpectedSize(4);
        DynamicObject[] adjFiles = SalaryAdjFileServiceHelper.getAdjFileByDataRule(permOrgResult);
        if (!ArrayUtils.isEmpty(adjFiles)) {
            Set<Long> adjFilIds =
                Arrays.stream(adjFiles).map(object -> object.getLong("id")).collect(Collectors.toSet());
            map.put("salaryadjfile", adjFilIds);
        }
        // 查询有权限的定调薪项目
        DynamicObject[] salaryItems = SalaryAdjFileServiceHelper.getSalaryItemByOrg(permOrgResult);
        if (!ArrayUtils.isEmpty(salaryItems)) {
            Set<Long> salaryItemIds =
                Arrays.stream(salaryItems).map(object -> object.getLong("id")).collect(Collectors.toSet());
            map.put("standarditem", salaryItemIds);
        }
        // 查询有权限的调薪原因
        DynamicObject[] salaryAdjustrsns = SalaryAdjFileServiceHelper.getSalaryAdjustrsnByOrg(permOrgResult);
        if (!ArrayUtils.isEmpty(salaryAdjustrsns)) {
            Set<Long> salaryAdjustrsnsIds =
                Arrays.stream(salaryAdjustrsns).map(object -> object.getLong("id")).collect(Collectors.toSet());
            map.put("salaryadjrsn", salaryAdjustrsnsIds);
        }
        // 查询有权限的薪酬结构
        DynamicObject[] structurers = SalaryAdjFileServiceHelper.getSalayStructureByPermItem(permOrgResult);
        if (!ArrayUtils.isEmpty(structurers)) {
            Set<Long> structurerIds =
                Arrays.stream(structurers).map(object -> object.getLong("id")).collect(Collectors.toSet());
            map.put("salaystructure", structurerIds);
        }
        return map;
    }

    /**
     * 对选择了相同条件及调薪档案的数据分组
     */
    private static HashMap<String, Map<Long, DynamicObject>> getGroupData(Map<Long, DynamicObject> dataMap) {
        // Rows with a non-empty file number are grouped under it, and other rows under the
        // DIMENSION_FIELD key. A row with neither goes into no group, so it is neither validated
        // nor returned.
        HashMap<String, Map<Long, DynamicObject>> groupMaps = Maps.newHashMapWithExpectedSize(dataMap.size());
        for (Map.Entry<Long, DynamicObject> entry : dataMap.entrySet()) {
            Long key = entry.getKey();
            DynamicObject value = entry.getValue();
            String salaryADJFileNumber = value.getString("salaryadjfile.number");
            if (!StringUtils.isEmpty(salaryADJFileNumber)) {
                Map<Long, DynamicObject> groupMap =
                    groupMaps.computeIfAbsent(salaryADJFileNumber, k -> Maps.newHashMapWithExpectedSize(4));
                groupMap.put(key, value);
            } else {
                StringBuilder bu = new StringBuilder();
                for (String field : DIMENSION_FIELD) {
                    String str = value.getString(field);
                    if (!StringUtils.isEmpty(str)) {
                        bu.append(str);
                    }
                }
                // Rows are grouped under the dimension key only when at least one dimension value
                // was present.
                if (bu.length() > 0) {
                    // 没有选择档案的按照维度进行分组
                    Map<Long, DynamicObject> groupMap =
                        groupMaps.computeIfAbsent(bu.toString(), k -> Maps.newHashMapWithExpectedSize(4));
                    groupMap.put(key, value);
                }
            }
        }
        return groupMaps;
    }

    /**
     * 检查权限
     *
     * @param permDatas
     *            有权限的数据
     * @param dataMap
     *            待检查数据
     * @param initOutParam
     * @param errMsg
     *            错误信息
     * @param fieldMap
     *            名称字段标识
     * @return 出错的数据Id
     */
    private static Set<Long> checkPerm(Map<String, Set<Long>> permDatas, Map<Long, DynamicObject> dataMap,
        InitOutParam initOutParam, String errMsg, Map<String, QuerySelectField> fieldMap) {
        // Checks four kinds per row. The file is checked only when the row has one: it fails when
        // no file is permitted at all, or when its non-zero id is not in the permitted set.
        // Adjustment reason, item and structure are always checked, and each fails when its kind
        // has no permitted set or the id is not in it. All failing kinds of one row go into a
        // single message as label:value parts.
        Set<Long> errorMIds = Sets.newHashSetWithExpectedSize(dataMap.size());
        for (Map.Entry<Long, DynamicObject> entry : dataMap.entrySet()) {
            DynamicObject value = entry.getValue();
            Set<String> errFields = Sets.newHashSetWithExpectedSize(4);
            if (null != value.get("salaryadjfile") && (null == permDatas.get("salaryadjfile")
                || (value.getLong("salaryadjfile.id") != 0L
                    && !permDatas.get("salaryadjfile").contains(value.getLong("salaryadjfile.id"))))) {
                String displayName = getDisplayName(Sets.newHashSet("salaryadjfile"), fieldMap);
                String msg = displayName + ":" + value.getString("salaryadjfile.number");
                errFields.add(msg);
            }
            if (null == permDatas.get("salaryadjrsn")
                || !permDatas.get("salaryadjrsn").contains(value.getLong("salaryadjrsn.id"))) {
                String displayName = getDisplayName(Sets.newHashSet("salaryadjrsn"), fieldMap);
                String msg = displayName + ":" + value.getString("salaryadjrsn.name");
                errFields.add(msg);
            }
            if (null == permDatas.get("standarditem")
                || !permDatas.get("standarditem").contains(value.getLong("standarditem.id"))) {
                String displayName = getDisplayName(Sets.newHashSet("standarditem"), fieldMap);
                String msg = displayName + ":" + value.getString("standarditem.name");
                errFields.add(msg);
            }
            if (null == permDatas.get("salaystructure")
                || !permDatas.get("salaystructure").contains(value.getLong("hcdm_decadjrelperson.salaystructure.id"))) {
                String displayName = getDisplayName(Sets.newHashSet("salaystructure"), fieldMap);
                String msg = displayName + ":" + value.getString("hcdm_decadjrelperson.salaystructure.name");
                errFields.add(msg);
            }
            if (!CollectionUtils.isEmpty(errFields)) {
                // 当前没有{0}权限，请确认。
                String format = MessageFormat.format(errMsg, String.join("，", errFields));
                initOutParam.addErrorMsg(entry.getKey(), format);
                errorMIds.add(entry.getKey());
            }
        }
        return errorMIds;
    }

    /**
     * 名称字段必填校验
     *
     * @param dataMap
     * @param initOutParam
     * @param msg
     *            错误信息
     * @param fieldMap
     *            名称字段标识
     * @return 错误数据id
     */
    private static Set<Long> checkFieldMustInput(Map<Long, DynamicObject> dataMap, InitOutParam initOutParam,
        String msg, Map<String, QuerySelectField> fieldMap) {
        // Returns the ids of rows with at least one null required property, and records one
        // message per such row naming all of the missing fields.
        Set<Long> errorIds = Sets.newHashSetWithExpectedSize(4);
        dataMap.forEach((mId, data) -> {
            Set<String> emptyFiledSet = Sets.newHashSetWithExpectedSize(16);
            for (String filed : MUST_INPUT_FIELD) {
                if (null == data.get(filed)) {
                    emptyFiledSet.add(filed);
                }
            }
            if (!CollectionUtils.isEmpty(emptyFiledSet)) {
                errorIds.add(mId);
                String displayName = getDisplayName(emptyFiledSet, fieldMap);
                initOutParam.addErrorMsg(mId, MessageFormat.format(msg, displayName));
            }
        });
        return errorIds;
    }

    /**
     * Collects the depemp ids found earlier and makes two bulk calls: one for candidate salary
     * records and one for in-transit adjustment bills, each keyed by depemp id. Each row still
     * present whose depemp id appears in either result fails. The candidate check runs first, so a
     * row gets only one of the two messages.
     */
    private static Map<String, Map<Long, DynamicObject>> validateOnTheWayDate(
        Map<String, Map<Long, DynamicObject>> groupData,
        Map<Long, Long> depempIdsMap, InitOutParam initOutParam) {
        // 校验候选人定薪
        Set<Long> depempIds = Sets.newHashSetWithExpectedSize(depempIdsMap.size());
        depempIdsMap.forEach((mid, depempId) -> {
            depempIds.add(depempId);
        });
        Set<Long> mids = Sets.newHashSetWithExpectedSize(depempIds.size());
        groupData.forEach((key, value) -> value.forEach((mid, dy) -> mids.add(mid)));
        Map<Long, Set<String>> invalidCandSetSalApplidMap =
            CommonHcdmBizHelper.getCandSetSalApplidInTransitMap(depempIds);
        // 校验申请单
        Map<Long, Set<String>> invalidAdjApprBillMap = CommonHcdmBizHelper.getInvalidAdjBillByDepEmpId(depempIds);
        Set<Long> errorMidIds = Sets.newHashSetWithExpectedSize(depempIds.size());
        String invalidAdjApprBillErr = ResManager
            .loadKDString("当前员工存在在途的员工定调薪申请单，暂不可进行定调薪数据初始化，请确认。", "HCDMInitValidateHelper_11",
                "swc-hcdm-business");// 申请单
        String invalidCandSetSalApplidErr =
            ResManager.loadKDString("当前员工存在候选人定薪数据，无法再进行定调薪数据初始化，请确认。", "HCDMInitValidateHelper_12",
                "swc-hcdm-business");// 候选人定薪
        for (Map.Entry<Long, Long> entry : depempIdsMap.entrySet()) {
            Long depempId = entry.getValue();
            Long mid = entry.getKey();
            // depempIdsMap can list rows removed after the employment record step; they are
            // skipped so no message lands on a row that is already gone.
            if (!mids.contains(mid)) {
                continue;
            }
            if ((MapUtils.isNotEmpty(invalidCandSetSalApplidMap)) && invalidCandSetSalApplidMap.containsKey(depempId)) {
                // 存在候选人定薪信息
                initOutParam.addErrorMsg(mid, invalidCandSetSalApplidErr);
                errorMidIds.add(mid);
                continue;
            }
            if (MapUtils.isNotEmpty(invalidAdjApprBillMap) && invalidAdjApprBillMap.containsKey(depempId)) {
                // 存在申请单
                initOutParam.addErrorMsg(mid, invalidAdjApprBillErr);
                errorMidIds.add(mid);
            }
        }
        return mergeGroupErrMsg(groupData, errorMidIds, initOutParam);
    }

    /**
     * Returns an empty map without querying when no row took this path; otherwise it returns the
     * records grouped by employee number.
     */
    private static Map<String, List<DynamicObject>> getDepempInfoByEmpNumber(Set<Object> positionEmptySet) {
        if (CollectionUtils.isEmpty(positionEmptySet)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        DynamicObject[] depempInfoWhithyEmpNumber =
            SalaryAdjFileServiceHelper.queryDepempInfoByEmpNumber(positionEmptySet);
        return Arrays.stream(depempInfoWhithyEmpNumber)
            .collect(Collectors.groupingBy(object -> object.getString("employee.empnumber")));
    }

    /**
     * 职位信息不为空的校验
     *
     * @param positionInfoNotEmptyMap
     * @param midAndPositionIdMap
     * @param errorMap
     * @param midMap
     * @param depempInfosWhithEmpInfos
     * @param initOutParam
     * @param result
     */
    private static void checkPositionInfoNotEmpty(Map<Long, DynamicObject> positionInfoNotEmptyMap,
        Map<Long, Set<Object>> midAndPositionIdMap, HashMap<String, Set<Long>> errorMap, Map<Long, String> midMap,
        DynamicObject[] depempInfosWhithEmpInfos, InitOutParam initOutParam, Map<Long, Long> result) {
        // Handles rows that name an admin org and at least one of position, standard position or
        // job. A record matches when the row's set holds its employee number, its admin org id and
        // at least one of its standard position, position or job ids. isCover must also accept the
        // row's effective date against the record's start and end dates, with a missing end date
        // read as the maximum date. The first such record supplies the depemp id. The primary flag
        // is not consulted.
        String msg = ResManager.loadKDString("员工{0}的任职经历未找到。请确认员工任职经历与所填写的职位/岗位/标准岗位、行政组织是否一致，以便推送算薪数据。",
            "HCDMInitValidateHelper_6", "swc-hcdm-business");
        for (Entry<Long, DynamicObject> entry : positionInfoNotEmptyMap.entrySet()) {
            Long mid = entry.getKey();
            DynamicObject dy = entry.getValue();
            Date bsed = dy.getDate("bsed");
            Set<Object> objects = midAndPositionIdMap.get(mid);
            boolean isNeedPush = dy.getBoolean("needpush");// 是否推送算薪
            // An empty query result fails every row that needs a push. A row with needpush false
            // falls into the loop, finds nothing and passes without a depemp id.
            if (ArrayUtils.isEmpty(depempInfosWhithEmpInfos) && isNeedPush) {
                LOGGER.info("未找到员工的任职经历 in checkPositionInfoNotEmpty 1");
                // 未找到任职经历
                String errorMsg = MessageFormat.format(msg, dy.getString("hcdm_decadjrelperson.empnumber"));
                initOutParam.addErrorMsg(mid, errorMsg);
                Set<Long> set = errorMap.computeIfAbsent(midMap.get(mid), k -> Sets.newHashSetWithExpectedSize(4));
                set.add(mid);
            } else {
                boolean isDepempNotEmpty = false;
                for (DynamicObject depemp : depempInfosWhithEmpInfos) {
                    // The bulk query used the union of all rows' values, so each record is
                    // filtered again against this row's own set.
                    if (objects.contains(depemp.get("employee.empnumber"))
                        && objects.contains(depemp.get("adminorg.id")) && (objects.contains(depemp.get("stdposition.id"))
                            || objects.contains(depemp.get("position.id")) || objects.contains(depemp.get("job.id")))) {
                        Date endDate = depemp.getDate("enddate") == null ? SWCBaseUtils.getMaxLoseEffectDate()
                            : depemp.getDate("enddate");
                        LOGGER.info(
                            "找到了员工的任职经历 in checkPositionInfoNotEmpty，但是存在多个组织人，取范围不正确。bsed = {}, startdate = {} endDate = {}",
                            bsed, depemp.getDate("startdate"), endDate);
                        if (SWCDateTimeUtils.isCover(bsed, depemp.getDate("startdate"), endDate)) {
                            isDepempNotEmpty = true;
                            result.put(mid, depemp.getLong("depemp.id"));
                            break;
                        }
                    }
                }
                if (!isDepempNotEmpty && isNeedPush) {
                    LOGGER.info("未找到员工的任职经历 in checkPositionInfoNotEmpty 2");
                    // 未找到任职经历
                    String errorMsg = MessageFormat.format(msg, dy.getString("hcdm_decadjrelperson.empnumber"));
                    initOutParam.addErrorMsg(mid, errorMsg);
                    Set<Long> set = errorMap.computeIfAbsent(midMap.get(mid), k -> Sets.newHashSetWithExpectedSize(4));
                    set.add(mid);
                }
            }
        }
    }

    /**
     * 职位信息为空的校验
     *
     * @param positionInfoEmptyMap
     * @param depEmpInfoByEmpNumber
     * @param errorMap
     * @param midMap
     * @param initOutParam
     * @param result
     */
    private static void checkPositionInfoWithEmpty(Map<Long, DynamicObject> positionInfoEmptyMap,
        Map<String, List<DynamicObject>> depEmpInfoByEmpNumber, HashMap<String, Set<Long>> errorMap,
        Map<Long, String> midMap,
        InitOutParam initOutParam, Map<Long, Long> result) {
        // Handles rows missing the admin org or all position data, matched on employee number
        // only. Every record of that employee that isCover accepts for the row's date counts as a
        // match. Only a record flagged isprimary puts its depemp id into result, and a later
        // primary record overwrites an earlier one. For example, if records A (not primary) and B
        // (primary) both cover the date, the row gets B's id; if only A covers it, the row passes
        // with no id.
        String msg = ResManager.loadKDString("员工{0}的任职经历未找到。请确认员工任职经历与所填写的职位/岗位/标准岗位、行政组织是否一致，以便推送算薪数据。",
            "HCDMInitValidateHelper_6", "swc-hcdm-business");
        for (Map.Entry<Long, DynamicObject> entry : positionInfoEmptyMap.entrySet()) {
            Long mid = entry.getKey();
            DynamicObject dy = entry.getValue();
            Date bsed = dy.getDate("bsed");
            boolean isNeedPush = dy.getBoolean("needpush");// 是否推送算薪
            // With no records for any employee, every row that needs a push fails at once.
            if (CollectionUtils.isEmpty(depEmpInfoByEmpNumber) && isNeedPush) {
                String errorMsg = MessageFormat.format(msg, dy.getString("hcdm_decadjrelperson.empnumber"));
                initOutParam.addErrorMsg(mid, errorMsg);
                Set<Long> set = errorMap.computeIfAbsent(midMap.get(mid), k -> Sets.newHashSetWithExpectedSize(4));
                set.add(mid);
            } else {
                List<DynamicObject> depEmpInfos =
                    depEmpInfoByEmpNumber.get(dy.getString("hcdm_decadjrelperson.empnumber"));
                DynamicObject matchDy = null;
                if (!CollectionUtils.isEmpty(depEmpInfos)) {
                    for (DynamicObject emp : depEmpInfos) {
                        // The end date is passed as stored here, without the maximum-date
                        // substitution used in checkPositionInfoNotEmpty.
                        if (SWCDateTimeUtils.isCover(bsed, emp.getDate("startdate"), emp.getDate("enddate"))) {
                            matchDy = emp;
                            if (matchDy.getBoolean("isprimary")) {
                                result.put(mid, matchDy.getLong("depemp.id"));
                            }
                        }
                    }
                }
                // Rows with needpush false pass even when nothing matched.
                if (null == matchDy && isNeedPush) {
                    String errorMsg = MessageFormat.format(msg, dy.getString("hcdm_decadjrelperson.empnumber"));
                    initOutParam.addErrorMsg(mid, errorMsg);
                    Set<Long> set = errorMap.computeIfAbsent(midMap.get(mid), k -> Sets.newHashSetWithExpectedSize(4));
                    set.add(mid);
                }
            }
        }
    }

    /**
     * Works on the rows behind the keys that chose this standard. Rows with no standard, grade or
     * rank need no version and are skipped. Every other row is compared with versions whose date
     * range covers its effective date. A row without its own standard takes the first such
     * version, and a row whose standard id equals the version's boid takes that version. A
     * covering version of another standard fails the row. Grades and ranks of the chosen versions
     * are then loaded in bulk, and the row's grade and rank names are matched to them.
     */
    private static void checkStandardInfo(Map<Long, DynamicObject> midAndDataMap, Set<String> keyInfoIds,
        List<DynamicObject> standars, Map<String, Set<Long>> midMap, Set<Long> errorMids, InitOutParam initOutParam) {
        Set<Long> midSet = Sets.newHashSetWithExpectedSize(keyInfoIds.size());
        for (String keyInfoId : keyInfoIds) {
            Set<Long> ids = midMap.get(keyInfoId);
            midSet.addAll(ids);
        }

        String msg = ResManager.loadKDString(
            "薪酬体系：{0}中定调薪项目：{1}对应的薪酬标准表与当前填写的薪酬标准表不一致，请确认并保持一致。",
            "HCDMInitValidateHelper_8",
            "swc-hcdm-business");
        Map<Long, DynamicObject> matchMap = Maps.newHashMapWithExpectedSize(midAndDataMap.size());
        Set<Long> notNeedMatchMids = Sets.newHashSetWithExpectedSize(16);
        Set<Long> stdIds = Sets.newHashSetWithExpectedSize(midAndDataMap.size());
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(midAndDataMap.size());
        for (Long mid : midSet) {
            DynamicObject midDy = midAndDataMap.get(mid);
            // Zero ids mean the properties are empty; such a row keeps no standard and is not an
            // error here.
            if (0L == midDy.getLong("salarystd.id") && 0L == midDy.getLong("grade.id")
                && 0L == midDy.getLong("rank.id")) {
                notNeedMatchMids.add(mid);
                continue;
            }
            for (DynamicObject standar : standars) {
                if (SWCDateTimeUtils.isCover(midDy.getDate("bsed"), standar.getDate("bsed"),
                    standar.getDate("bsled"))) {
                    if (0L == midDy.getLong("salarystd.id")) {
                        matchMap.put(mid, standar);
                        stdIds.add(standar.getLong("id"));
                        // Setting salarystd replaces the row's reference with the version object,
                        // so later reads of salarystd.id return the version id. That id is also
                        // the key of stdItemMap, gradeMap and rankMap.
                        midDy.set("salarystd", standar);
                        List<Long> itemIds = stdItemMap.computeIfAbsent(standar.getLong("id"),
                            val -> Lists.newArrayList());
                        itemIds.add(midDy.getLong("standarditem.id"));
                        break;
                    } else if (midDy.getLong("salarystd.id") == standar.getLong("boid")) {
                        midDy.set("salarystd", standar);
                        matchMap.put(mid, standar);
                        stdIds.add(standar.getLong("id"));
                        List<Long> itemIds = stdItemMap.computeIfAbsent(standar.getLong("id"),
                            val -> Lists.newArrayList());
                        itemIds.add(midDy.getLong("standarditem.id"));
                    } else {
                        String errorMsg = MessageFormat.format(msg,
                            midDy.getString("hcdm_decadjrelperson.stdscm.name"),
                            midDy.getString("standarditem.name"));
                        initOutParam.addErrorMsg(mid, errorMsg);
                        errorMids.add(mid);
                        break;
                    }
                }
            }
        }
        // Use-rank flags are requested as version id to item ids, and grades and ranks are loaded
        // for all chosen versions with one call each.
        SalaryStdApplicationService service =
            (SalaryStdApplicationService) DomainFactory.getInstance(SalaryStdApplicationService.class);
        Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = service.getSalaryItemUseRankFlag(stdItemMap);
        Map<Long, List<SalaryGradeEntity>> gradeMap = GradeRankHelper.queryGradeEntities(stdIds);
        Map<Long, List<SalaryRankEntity>> rankMap = GradeRankHelper.querySalaryRankEntities(stdIds, true);
        for (Map.Entry<Long, DynamicObject> entry : midAndDataMap.entrySet()) {
            Long key = entry.getKey();
            // Only rows of this standard that have not failed and that need a version reach the
            // grade and rank checks.
            if (errorMids.contains(key) || notNeedMatchMids.contains(key) || !midSet.contains(key)) {
                continue;
            }
            DynamicObject midDy = entry.getValue();
            // No covering version was found for the row's effective date.
            if (!matchMap.containsKey(key)) {
                String notMatchError = ResManager.loadKDString("当前薪等、薪档未找到匹配的薪酬标准表，请确认。",
                    "HCDMInitValidateHelper_7", "swc-hcdm-business");
                initOutParam.addErrorMsg(key, notMatchError);
                errorMids.add(key);
            } else {
                DynamicObject dynamicObject = matchMap.get(key);
                long midGradeId = midDy.getLong("grade.id");
                long midRankId = midDy.getLong("rank.id");
                // A row with a standard but no grade and no rank passes once a version is found.
                if (0L == midGradeId && 0L == midRankId) {
                    continue;
                } else {
                    List<SalaryGradeEntity> grades = gradeMap.get(dynamicObject.getLong("id"));
                    List<SalaryRankEntity> ranks = rankMap.getOrDefault(dynamicObject.getLong("id"),
                        Lists.newArrayList());
                    boolean gradeMatch = false;
                    String gradeName = midDy.getString("grade.name");
                    // A row without a grade name passes this test as soon as the version has at
                    // least one grade. With a name, the first grade of equal name wins and the
                    // row's grade is set to that grade's id; for example, G3 against grades G1 to
                    // G5 matches G3.
                    for (SalaryGradeEntity grade : grades) {
                        if (null == gradeName) {
                            gradeMatch = true;
                            break;
                        } else if (gradeName.equals(grade.getGradeName())) {
                            gradeMatch = true;
                            midDy.set("grade", grade.getId());
                            break;
                        }
                    }
                    String rankName = midDy.getString("rank.name");
                    // A missing rank name counts as matched even when the version has no ranks,
                    // because the loop then never runs.
                    boolean rankMatch = null == rankName;
                    Map<Long, Boolean> map = salaryItemUseRankFlag.get(midDy.getLong("salarystd.id"));
                    for (SalaryRankEntity rank : ranks) {
                        if (null == rankName) {
                            rankMatch = true;
                            break;
                        } else {
                            // 判断标准表明细是否选择使用档次
                            Boolean useRank = true;
                            // The flag for this item can turn off rank matching, so an equal name
                            // is then not accepted. When there are no flags for this version,
                            // ranks are used.
                            if (!CollectionUtils.isEmpty(map)) {
                                useRank = map.get(midDy.getLong("standarditem.id"));
                            }
                            if (rankName.equals(rank.getRankName()) && useRank) {
                                rankMatch = true;
                                midDy.set("rank", rank.getId());
                                break;
                            }
                        }
                    }
                    // Either test failing gives one message naming whichever of grade and rank the
                    // row carries.
                    if (!rankMatch || !gradeMatch) {
                        String rankAndGradErrMsg =
                            getRankAndGradErrMsg(rankName, gradeName, midDy.getString("salarystd.name"));
                        initOutParam.addErrorMsg(key, rankAndGradErrMsg);
                        errorMids.add(key);
                    }
                }
            }
        }
    }

    /**
     * Picks the message by which names are present: both, only the grade, or only the rank. With
     * neither, it returns a generic no-matching-standard message. The third argument is the
     * standard name shown in the text.
     */
    private static String getRankAndGradErrMsg(String rankName, String gradeName, String stdscmName) {
        if (null != rankName && null != gradeName) {
            String rankAndGradError = ResManager.loadKDString(
                "薪等“{0}”，薪档“{1}”不在薪酬标准表“{2}”范围内，请进行调整。",
                "HCDMInitValidateHelper_10",
                "swc-hcdm-business");
            return MessageFormat.format(rankAndGradError, gradeName, rankName, stdscmName);
        } else if (null != gradeName) {
            String rankAndGradError = ResManager.loadKDString(
                "薪等“{0}”不在薪酬标准表“{1}”范围内，请调整。",
                "HCDMInitValidateHelper_18",
                "swc-hcdm-business");
            return MessageFormat.format(rankAndGradError, gradeName, stdscmName);
        } else if (null != rankName) {
            String rankAndGradError = ResManager.loadKDString(
                "薪档“{0}”不在薪酬标准表“{1}”范围内，请调整。",
                "HCDMInitValidateHelper_19",
                "swc-hcdm-business");
            return MessageFormat.format(rankAndGradError, rankName, stdscmName);
        }
        return ResManager.loadKDString("当前薪等、薪档未找到匹配的薪酬标准表，请确认。",
            "HCDMInitValidateHelper_9", "swc-hcdm-business");
    }

    /**
     * 移除数据
     *
     * @param dataMap
     * @param errIds
     */
    private static void removeErrorData(Map<Long, DynamicObject> dataMap, Set<Long> errIds) {
        // Removes each id from the map in place; an empty id set leaves the map unchanged.
        if (!CollectionUtils.isEmpty(errIds)) {
            errIds.forEach(dataMap::remove);
        }
    }

    /**
     * Removes the given row ids from every group and deletes groups that become empty, changing
     * groupData in place and returning it. With no errors the map comes back untouched. Callers
     * have already recorded the messages.
     */
    private static Map<String, Map<Long, DynamicObject>> mergeGroupErrMsg(
        Map<String, Map<Long, DynamicObject>> groupData,
        Set<Long> errorMids, InitOutParam initOutParam) {
        if (CollectionUtils.isEmpty(errorMids)) {
            return groupData;
        }
        Iterator<Entry<String, Map<Long, DynamicObject>>> iterator = groupData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<Long, DynamicObject>> next = iterator.next();
            Map<Long, DynamicObject> map = next.getValue();
            Set<Long> set = map.keySet();
            // The intersection is a view that iterates errorMids and tests membership in the
            // group's key set. Removing entries from the group while walking the view therefore
            // does not disturb the iteration.
            Set<Long> errIds = Sets.intersection(errorMids, set);
            if (!CollectionUtils.isEmpty(errIds)) {
                removeErrorData(map, errIds);
            }
            if (CollectionUtils.isEmpty(map)) {
                // Empty groups are removed through the iterator so the entry set can change during
                // the loop.
                iterator.remove();
            }
        }
        if (!CollectionUtils.isEmpty(groupData) && CollectionUtils.isEmpty(groupData.values())) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        return groupData;
    }

    /**
     * Runs the stored-record check for groups without a file. The lookup key comes from the first
     * row of each group: employee number, org id, country id and scheme number, concatenated. The
     * same loop fills the four sets for one query, whose result map is read with that key. For
     * example, E01, org 100, country 7 and scheme SCM1 give E011007SCM1.
     */
    private static void checkInitInfoInRecordByDimensionNumber(Map<String, Map<Long, DynamicObject>> groupData,
        HashMap<String, Map<Long, DynamicObject>> dimensionNumberMap, InitOutParam initOutParam) {
        Set<String> empnumbers = Sets.newHashSetWithExpectedSize(16);
        Set<Long> orgIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> countryIds = Sets.newHashSetWithExpectedSize(16);
        Set<String> stdscmIds = Sets.newHashSetWithExpectedSize(16);
        Map<String, String> map = Maps.newHashMapWithExpectedSize(dimensionNumberMap.size());
        for (Entry<String, Map<Long, DynamicObject>> entry : dimensionNumberMap.entrySet()) {
            String key = entry.getKey();
            Map<Long, DynamicObject> value = entry.getValue();
            for (Entry<Long, DynamicObject> longDynamicObjectEntry : value.entrySet()) {
                String enmNuOrgCountryStdmscm =
                    geEmpNuOrgCountryStdmscm(empnumbers, orgIds, countryIds, stdscmIds, longDynamicObjectEntry);
                // The key always contains the org and country ids as digits, so it is never empty
                // and the loop breaks after the first row of each group.
                if (!StringUtils.isEmpty(enmNuOrgCountryStdmscm)) {
                    map.put(enmNuOrgCountryStdmscm, key);
                    break;
                }
            }
        }
        Map<String, List<DynamicObject>> result =
            DecideAdjSalaryServiceHelper.queryInitInfoByDimensionNumber(empnumbers, orgIds, countryIds, stdscmIds);
        if (CollectionUtils.isEmpty(result)) {
            return;
        }
        String recordErrorMsg = ResManager.loadKDString(
            "当前数据与员工定调薪档案（若员工没有档案则需满足同一薪酬管理组织、薪酬管理属地、薪酬体系）下数据生失效日期重叠，请调整。",
            "HCDMInitValidateHelper_16", "swc-hcdm-business");
        String candiDateErrormsg = ResManager.loadKDString(
            "当前员工存在候选人定薪数据，无法再进行定调薪数据初始化，请确认。", "HCDMInitValidateHelper_12",
            "swc-hcdm-business");
        for (Entry<String, List<DynamicObject>> entry : result.entrySet()) {
            String key = entry.getKey();
            List<DynamicObject> dys = entry.getValue();
            for (DynamicObject recordDy : dys) {
                String dimensionKey = map.get(key);
                if (SWCStringUtils.isNotEmpty(dimensionKey)) {
                    Map<Long, DynamicObject> datas = groupData.get(dimensionKey);
                    // A stored record with datasource 2, which the code handles as a candidate
                    // record, fails every row of the group and removes the group; the scan of this
                    // key's records stops there.
                    if ("2".equals(recordDy.getString("datasource"))) {
                        // 来源是候选人
                        datas.forEach((mid, data) -> {
                            initOutParam.addErrorMsg(mid, candiDateErrormsg);
                        });
                        groupData.remove(dimensionKey);
                        break;
                    }
                    Date recordBsed = recordDy.getDate("bsed"); // 开始
                    Date recordBsled = recordDy.getDate("bsled");
                    long stdItemId = recordDy.getLong("standarditem.id");
                    Set<Long> errIds = Sets.newHashSetWithExpectedSize(datas.size());
                    datas.forEach((mid, dy) -> {
                        Date bsed = dy.getDate("bsed"); // 开始
                        Date bsled = getBsledFromMidTableDynamicObj(dy);
                        // Only rows of the same item as the stored record are compared with it; an
                        // open end date on either side is read as the maximum date.
                        if (stdItemId != dy.getLong("standarditem.id")) {
                            return;
                        }
                        if (SWCDateTimeUtils.isDateRangeOverlap(bsed, bsled, recordBsed, recordBsled)) {
                            initOutParam.addErrorMsg(mid, recordErrorMsg);
                            errIds.add(mid);
                        }
                    });
                    if (!CollectionUtils.isEmpty(errIds)) {
                        removeErrorData(groupData.get(dimensionKey), errIds);
                    }
                }
            }
        }
    }

    /**
     * Adds the row's four values to the query sets as a side effect and returns their
     * concatenation, which is the key also used to read the query result.
     */
    private static String geEmpNuOrgCountryStdmscm(Set<String> empnumbers, Set<Long> orgIds, Set<Long> countryIds,
        Set<String> stdscmIds, Entry<Long, DynamicObject> longDynamicObjectEntry) {
        StringBuilder bu;
        bu = new StringBuilder();
        DynamicObject dy = longDynamicObjectEntry.getValue();
        String empnumber = dy.getString("hcdm_decadjrelperson.empnumber");
        empnumbers.add(empnumber);
        bu.append(empnumber);
        long orgId = dy.getLong("hcdm_decadjrelperson.org.id");
        orgIds.add(orgId);
        bu.append(orgId);
        long countryId = dy.getLong("hcdm_decadjrelperson.country.id");
        countryIds.add(countryId);
        bu.append(countryId);
        String stdscmnumber = dy.getString("hcdm_decadjrelperson.stdscm.number");
        stdscmIds.add(stdscmnumber);
        bu.append(stdscmnumber);
        return bu.toString();
    }

    private static void checkInitInfoInRecordByAdjFileNumber(Map<String, Map<Long, DynamicObject>> groupData,
        HashMap<String, Map<Long, DynamicObject>> salaryadjFileNumberMap, InitOutParam initOutParam) {
        // Collects the file ids of all rows in file groups and loads the records already stored
        // for those files, grouped by file number. If any stored record of a file has datasource
        // 2, every row of that group gets the candidate message and the whole group is removed.
        // Otherwise each stored record is compared with the rows of the same item, and rows whose
        // ranges overlap it are removed. value is the same map object as the group in groupData,
        // so removals show up in both.
        HashSet<Long> fileIds = Sets.newHashSetWithExpectedSize(groupData.size());
        salaryadjFileNumberMap.forEach((key1, vlaue) ->
            vlaue.forEach((mid, dy) -> fileIds.add(dy.getLong("salaryadjfile.id")))
        );
        DynamicObject[] dynamicObjects = DecideAdjSalaryServiceHelper.queryInitInfoBySalaryAdjFile(fileIds);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return;
        }
        String recordErrorMsg = ResManager.loadKDString(
            "当前数据与员工定调薪档案（若员工没有档案则需满足同一薪酬管理组织、薪酬管理属地、薪酬体系）下数据生失效日期重叠，请调整。",
            "HCDMInitValidateHelper_16", "swc-hcdm-business");
        String candiDateErrormsg = ResManager.loadKDString(
            "当前员工存在候选人定薪数据，无法再进行定调薪数据初始化，请确认。", "HCDMInitValidateHelper_12",
            "swc-hcdm-business");
        Map<String, List<DynamicObject>> map = Arrays.stream(dynamicObjects)
            .collect(Collectors.groupingBy(object -> object.getString("salaryadjfile.number")));
        for (Entry<String, Map<Long, DynamicObject>> entry : salaryadjFileNumberMap.entrySet()) {
            // Stops once earlier removals have emptied groupData.
            if (CollectionUtils.isEmpty(groupData)) {
                break;
            }
            String key = entry.getKey();
            Map<Long, DynamicObject> value = entry.getValue();
            List<DynamicObject> list = map.get(key);
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }
            for (DynamicObject recordDy : list) {
                if ("2".equals(recordDy.getString("datasource"))) {
                    //来源是候选人
                    value.forEach((mid, data) -> {
                        initOutParam.addErrorMsg(mid, candiDateErrormsg);
                    });
                    groupData.remove(key);
                    break;
                }
                Date recordBsed = recordDy.getDate("bsed"); // 开始
                Date recordBsled = recordDy.getDate("bsled");
                long stdItemId = recordDy.getLong("standarditem.id");
                Set<Long> errIds = Sets.newHashSetWithExpectedSize(value.size());
                for (Entry<Long, DynamicObject> longDynamicObjectEntry : value.entrySet()) {
                    Long mid = longDynamicObjectEntry.getKey();
                    DynamicObject dy = longDynamicObjectEntry.getValue();
                    Date bsed = dy.getDate("bsed"); // 开始
                    Date bsled = getBsledFromMidTableDynamicObj(dy);
                    if (stdItemId != dy.getLong("standarditem.id")) {
                        continue;
                    }
                    if (SWCDateTimeUtils.isDateRangeOverlap(bsed, bsled, recordBsed, recordBsled)) {
                        initOutParam.addErrorMsg(mid, recordErrorMsg);
                        errIds.add(mid);
                    }
                }
                if (!CollectionUtils.isEmpty(errIds)) {
                    // Removal happens after the inner loop, because value is the map being walked.
                    removeErrorData(groupData.get(key), errIds);
                }
            }
        }
    }

    /**
     * 任务内生失效日期重叠检查
     */
    private static Map<String, Map<Long, DynamicObject>> checkCurTaskInfo(
        Map<String, Map<Long, DynamicObject>> groupData,
        InitOutParam initOutParam) {
        // Compares rows of the same group and same item with each other, so rows in different
        // groups are never compared. An open-ended row fails only when another row starts at
        // exactly the same instant. Any other row fails when isDateRangeOverlap reports overlap
        // with another row. Each row is judged from its own side, so both rows of a pair can fail.
        // For example, take A, open from day 1, and B, from day 1 to day 10: A fails as a
        // duplicate start, and B is tested for overlap against A.
        Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
        String dateCoverMsg = ResManager.loadKDString("当前数据与任务中其他数据存在生失效日期重叠，请调整。",
            "HCDMInitValidateHelper_14",
            "swc-hcdm-business");// 生失效日期重叠
        String eqErrMsg = ResManager.loadKDString("当前数据与任务中其他数据生效日期重复，请调整。",
            "HCDMInitValidateHelper_15",
            "swc-hcdm-business");// 当前数据永久生效且与同项目其他数据生效日期相同，提示检查不通过。
        String bsedErrMsg = ResManager.loadKDString("生效日期需小于等于失效日期，请调整。",
            "HCDMInitValidateHelper_20",
            "swc-hcdm-business");// 生效日期需小于等于失效日期
        Set<Long> errorIds = Sets.newHashSetWithExpectedSize(groupData.size());
        for (Entry<String, Map<Long, DynamicObject>> entry : groupData.entrySet()) {
            Map<Long, DynamicObject> data = entry.getValue();
            // 检验生失效日期大小
            for (Entry<Long, DynamicObject> dataEntry : data.entrySet()) {
                Long mid = dataEntry.getKey();
                DynamicObject dy = dataEntry.getValue();
                Date bsed = dy.getDate("bsed");
                Date bsled = getBsledFromMidTableDynamicObj(dy);
                // A null end date is read as the maximum date, so only an explicit end before the
                // start fails here, and such a row skips the pairwise tests.
                if (bsled.before(bsed)) { // 失效日期小于生效日期
                    initOutParam.addErrorMsg(mid, bsedErrMsg);
                    errorIds.add(mid);
                    continue;
                }
                long stdItemId = dy.getLong("standarditem.id");
                for (Entry<Long, DynamicObject> en : data.entrySet()) {
                    DynamicObject value = en.getValue();
                    if (en.getKey().equals(mid) || stdItemId != value.getLong("standarditem.id")) {
                        continue;
                    }
                    Date bsedOther = value.getDate("bsed");
                    Date bsledOther = getBsledFromMidTableDynamicObj(value);
                    // Open-ended means the end date formats to the same day as the maximum date;
                    // Date.equals then compares the two start instants to the millisecond.
                    if (SWCDateTimeUtils.format(bsled, "yyyy-MM-dd")
                        .equals(SWCDateTimeUtils.format(maxLoseEffectDate, "yyyy-MM-dd"))) {
                        // 生效日期相同，提示日期重复
                        if (bsed.equals(bsedOther)) {
                            initOutParam.addErrorMsg(mid, eqErrMsg);
                            errorIds.add(mid);
                        }
                    } else if (SWCDateTimeUtils.isDateRangeOverlap(bsed, bsled, bsedOther, bsledOther)) {
                        initOutParam.addErrorMsg(mid, dateCoverMsg);
                        errorIds.add(mid);
                    }
                }
            }
        }
        // validateRepeat relies on the in-place removals made here rather than on this return
        // value.
        return mergeGroupErrMsg(groupData, errorIds, initOutParam);
    }

    /**
     * 对数据失效日期进行处理，null 处理成最大失效日期
     *
     * @param dyObj
     *            定调薪结果实体对象
     * @return 失效日期
     */
    private static Date getBsledFromMidTableDynamicObj(DynamicObject dyObj) {
        Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
        Date bsled = dyObj.getDate("bsled");
        if (bsled != null) {
            return bsled;
        } else {
            return maxLoseEffectDate;
        }
    }

    /**
     * 拼接字段名称
     *
     * @param fileds
     *            字段标识
     * @param fieldMap
     *            名称字段标识
     * @return
     */
    private static String getDisplayName(Set<String> fileds, Map<String, QuerySelectField> fieldMap) {
        // Labels are collected in a HashSet, so their order in the joined text is not fixed and
        // duplicates collapse. Fields without a select field are skipped, and an input where none
        // is found yields an empty string.
        Set<String> displayNames = Sets.newHashSetWithExpectedSize(fileds.size());
        for (String filed : fileds) {
            if (filed.startsWith("hcdm_decadjrelperson.")) {
                filed = filed.replace("hcdm_decadjrelperson.", "");
            }
            QuerySelectField selectield = fieldMap.get(filed);
            if (null == selectield) {
                continue;
            }
            displayNames.add(selectield.getDisplayName());
        }
        return String.join("，", displayNames);
    }

    /**
     * For each employee found, every row with that employee number gets the person's name, whether
     * or not it already had one.
     */
    private static void setEmptyName(Map<String, List<DynamicObject>> emptyNameMap, DynamicObject[] dynamicObjects) {
        for (DynamicObject empl : dynamicObjects) {
            List<DynamicObject> list = emptyNameMap.get(empl.get("empnumber"));
            for (DynamicObject dy : list) {
                dy.set("hcdm_decadjrelperson.personname", empl.getString("person.name"));
            }
        }

    }

    /**
     * Loads the files named by the rows, groups them by number and uses the first file per number.
     * Step one checks each group's rows against the file and removes mismatches. Step two checks
     * the file status and puts groups with an accepted status into result. A group whose file
     * number was not found is never put into result. When no file is found at all, the method
     * returns at once and no file group reaches validateDataLegal's result.
     */
    private static void checkADJFileInfo(Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam,
        Set<Object> adjFileNumber, Map<String, Map<Long, DynamicObject>> result,
        Map<String, Map<Long, DynamicObject>> dataWithLegal) {
        // step1 检验数据与档案信息是否一致
        DynamicObject[] dynamicObjects = null;
        if (!CollectionUtils.isEmpty(adjFileNumber)) {
            dynamicObjects = SalaryAdjFileServiceHelper.queryAdjFileByNumber(adjFileNumber);
        }
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return;
        }
        String consistentInfoMsg = ResManager.loadKDString("{0}与档案内信息不符，请调整。",
            "HCDMInitValidateHelper_0", "swc-hcdm-business");
        Map<String, List<DynamicObject>> listMap =
            Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(object -> object.getString("number")));
        Map<String, QuerySelectField> fieldMap = getFieldAlias();
        for (Map.Entry<String, List<DynamicObject>> entry : listMap.entrySet()) {
            String fileNumber = entry.getKey();
            List<DynamicObject> list = entry.getValue();
            Map<Long, DynamicObject> dataMap = groupData.get(fileNumber);
            Set<Long> errIds = checkDataLegal(fieldMap, list.get(0), dataMap, initOutParam, consistentInfoMsg);
            if (CollectionUtils.isEmpty(errIds)) {
                dataWithLegal.put(fileNumber, dataMap);
                continue;
            }
            removeErrorData(dataMap, errIds);
            // A group that lost all its rows to mismatches is not carried into the status check.
            if (!CollectionUtils.isEmpty(dataMap)) {
                dataWithLegal.put(fileNumber, dataMap);
            }
        }
        if (CollectionUtils.isEmpty(dataWithLegal)) {
            return;
        }
        // step2.检验档案状态
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : dataWithLegal.entrySet()) {
            String fileNumber = entry.getKey();
            Map<Long, DynamicObject> dataMap = entry.getValue();
            List<DynamicObject> list = listMap.get(fileNumber);
            if (checkFileStatus(list.get(0), dataMap.keySet(), initOutParam)) {
                result.put(fileNumber, dataMap);
            }
        }

    }

    /**
     * For groups without a file, loads the scheme lists by structure id once, drops rows whose
     * scheme is not among their structure's schemes, and puts the non-empty groups into result.
     */
    private static void checkStdAndStructureWithNoADJFileNumber(Map<String, Map<Long, DynamicObject>> groupData,
        Map<String, Map<Long, DynamicObject>> result, Set<Long> structureIds, Set<String> noFileNumberDataSet,
        InitOutParam initOutParam) {
        if (CollectionUtils.isEmpty(noFileNumberDataSet)) {
            return;
        }
        Map<Long, List<DynamicObject>> listMap =
            SalaryStandardScmHelper.queryStdScmMapByStructureIds(structureIds);
        for (String number : noFileNumberDataSet) {
            Map<Long, DynamicObject> dataMap = groupData.get(number);
            if (CollectionUtils.isEmpty(dataMap)) {
                continue;
            }
            Set<Long> errIds = checkStdscmAndStructureRelated(listMap, dataMap, initOutParam);
            removeErrorData(dataMap, errIds);
            if (!CollectionUtils.isEmpty(dataMap)) {
                result.put(number, dataMap);
            }
        }
    }

    /**
     * Returns the ids of rows whose structure does not belong to their scheme, recording one
     * message per such row.
     */
    private static Set<Long> checkStdscmAndStructureRelated(Map<Long, List<DynamicObject>> listMap,
        Map<Long, DynamicObject> map, InitOutParam initOutParam) {
        Set<Long> errorIds = Sets.newHashSetWithExpectedSize(map.size());
        for (Map.Entry<Long, DynamicObject> entry : map.entrySet()) {
            DynamicObject data = entry.getValue();
            Long mId = entry.getKey();
            long structureId = data.getLong("hcdm_decadjrelperson.salaystructure.id");
            long stdScmId = data.getLong("hcdm_decadjrelperson.stdscm.id");
            List<DynamicObject> stdScmList = listMap.get(structureId);
            // The structure must map to stdscm lists, and the first column of one of its entries
            // must equal the row's stdscm id. Any other outcome is an error.
            if (CollectionUtils.isEmpty(stdScmList) || stdScmList.stream().noneMatch(scm -> scm.getLong(0) == stdScmId)) {
                errorIds.add(mId);
                // 当前薪酬结构不在薪酬体系中
                String errorMsg = ResManager.loadKDString("当前薪酬结构不在薪酬体系中，请确认。",
                    "HCDMInitValidateHelper_21", "swc-hcdm-business");
                initOutParam.addErrorMsg(mId, errorMsg);
            }
        }
        return errorIds;
    }

    /**
     * For rows with a file, builds one match request per row with the file id and dates. Each
     * request gets a union id made of the file id, item id and both dates as yyyy-MM-dd. The
     * requests are sent in one batch, and the same union id is rebuilt to read each row's result.
     * A row whose version is not found is removed with the returned reason, and a found version is
     * written to salaryadjfilevid. Rows without a file always keep their group.
     */
    private static Map<String, Map<Long, DynamicObject>> checkMatchAdjFileVersion(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam) {
        List<AdjFileMatchParam> fileMatchParams = Lists.newArrayListWithExpectedSize(groupData.size());
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : groupData.entrySet()) {
            Map<Long, DynamicObject> dataMap = entry.getValue();
            for (Map.Entry<Long, DynamicObject> ent : dataMap.entrySet()) {
                DynamicObject value = ent.getValue();
                if (null != value.get("salaryadjfile")) {
                    Long fileId = value.getLong("salaryadjfile.id");
                    Long standarditemId = value.getLong("standarditem.id");
                    Date bsed = value.getDate("bsed");
                    Date bsled = getBsledFromMidTableDynamicObj(value);
                    String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(fileId), String.valueOf(
                            standarditemId), SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"),
                        SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"));
                    AdjFileMatchParam fileMatchParam = new AdjFileMatchParam();
                    fileMatchParam.setAdjFileBoId(fileId);
                    fileMatchParam.setBsed(bsed);
                    fileMatchParam.setBsled(bsled);
                    fileMatchParam.setUnionId(unionId);
                    fileMatchParams.add(fileMatchParam);
                }
            }
        }
        // No row has a file, so there is nothing to match and the map is returned unchanged.
        if (CollectionUtils.isEmpty(fileMatchParams)) {
            return groupData;
        }
        AdjFileApplicationService adjFileApplicationService =
            (AdjFileApplicationService) DomainFactory.getInstance(AdjFileApplicationService.class);
        Map<String, AdjfileMatchResult> matchResultMap =
            adjFileApplicationService.batchMatchEffectiveAdjfileVersion(fileMatchParams);
        Map<String, Map<Long, DynamicObject>> result = Maps.newHashMapWithExpectedSize(groupData.size());
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : groupData.entrySet()) {
            String dimensionNumber = entry.getKey();
            Map<Long, DynamicObject> dataMap = entry.getValue();
            for (Iterator<Map.Entry<Long, DynamicObject>> iterator = dataMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<Long, DynamicObject> next = iterator.next();
                DynamicObject value = next.getValue();
                if (null != value.get("salaryadjfile")) {
                    Long fileId = value.getLong("salaryadjfile.id");
                    Long standarditemId = value.getLong("standarditem.id");
                    Date bsed = value.getDate("bsed");
                    Date bsled = getBsledFromMidTableDynamicObj(value);
                    String unionId = DecAdjApprCreateGridHelper.combineStrings(String.valueOf(fileId), String.valueOf(
                            standarditemId), SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"),
                        SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"));
                    // Rows with the same file, item and dates share a union id and therefore one
                    // result.
                    AdjfileMatchResult adjfileMatchResult = matchResultMap.get(unionId);
                    if (null != adjfileMatchResult) {
                        DynamicObject adjfileVersion = adjfileMatchResult.getAdjfileVersion();
                        if (null == adjfileVersion) {
                            initOutParam.addErrorMsg(next.getKey(),
                                adjfileMatchResult.getAdjfileNotFoundErrorEnum().getLocaleName().loadKDString());
                            // Removal goes through the iterator because dataMap is being walked.
                            iterator.remove();
                            continue;
                        }
                        value.set("salaryadjfilevid", adjfileVersion);
                        // The whole group map is put, not a single row. A row with no entry in
                        // matchResultMap stays when another row of its group causes the put, and a
                        // group whose rows all lack entries is left out.
                        result.put(dimensionNumber, dataMap);
                    }
                } else {
                    result.put(dimensionNumber, dataMap);
                }
            }
        }
        return result;
    }
}
