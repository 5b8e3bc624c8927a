/*
 * Builds the per-person detail packages of a salary adjustment approval bill from a batch of
 * adjustment file ids. Each package is a row of the hcdm_adjapprperson entity, and its entryentity
 * collection holds one entry per standard item. setDecAdjApprEntryInfo loads the files and keeps
 * only the file and item pairs that match the caller's or the bill's items. It reuses rows already
 * saved for a file, appends new entries, and then runs a fixed chain that fills matching, grade
 * and rank, previous-adjustment, amount, exchange-rate, ratio, over-standard, person and
 * contrast-config fields. The chain order carries data forward: salargrel range JSON feeds the
 * over-standard query, amount logic feeds the final amount, and the final amount feeds the actual
 * amount and both ratios. Most writes first check that the field is on the bill entry layout, and
 * several steps leave entries with a positive id unchanged in the add-person scene.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.stdtab.ContrastPropConfigEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountQueryParam;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.adjapprbill.entity.FileBeanForAddPerson;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.calculate.SalaryStdCalculateHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salarystandard.ContrastConfigHelper;
import kd.swc.hcdm.business.stdapplication.domain.stdtab.entityservice.SalaryStdTabService;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryParam;
import kd.swc.hcdm.business.stdapplication.interfaces.dto.StdOverStandardQueryResult;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.constants.DecAdjApprConstants;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hcdm.common.enums.DecAdjSynStatusEnum;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 调薪审批单新增人员帮助类
 * 
 */
public class AdjPersonPackageHelper {

    private static Log logger = LogFactory.getLog(AdjPersonPackageHelper.class);

    /**
     * Every empty row and entry is created through this helper, and both queries for saved rows go
     * through it; it is bound to the hcdm_adjapprperson entity.
     * getMulBaseDataPropertyToDynamicObjMap creates its own local helper for other basedata
     * entities instead of using this one.
     */
    private static SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");

    /**
     * Computed once, when the class loads, from the hcdm_adjapprperson metadata. Both
     * getAdjPersonDyObjs queries use it as their select list, so saved rows read back carry
     * exactly these properties, including their entryentity data.
     */
    private static final String adjApprPerSelectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");

    /**
     * This key and the three below are the fixed keys of the map built by getBillType.
     * setDecAdjApprEntryInfo, packageAdjApprPersonList and setStdRelationInfo read them back and
     * cast the values, so the map passed in must hold the same types under the same keys.
     */
    public static final String adjFilePropType = "adjFilePropType";
    
    /**
     * 标准维度类型
     */
    public static final String stdItemPropType = "stdItemPropType";
    
    /**
     * 标准系数类型
     */
    public static final String coefficientPropType = "coefficientPropType";
    
    /**
     * 单据实体类型
     */
    public static final String billEntryEntityType = "billEntryEntityType";
    
    /**
     * 调薪审批单选人字段缓存key
     */
    public static final String CACHE_ADD_ADJ_PERSON_PARAM_KEY = "add_adj_person_param_%s";

    /**
     * 进度条传递参数key
     */
    public static final String ADD_ADJ_PERSON_BEAN = "add_adj_person_bean";

    /**
     * 调薪审批单新增单据大任务编码
     */
    public static final String ADD_ADJ_PERSON_BIG_TASK_NUMBER = "swc_hcdm_adjaddperson";
    
    /**
     * salargrel字符串总长度达到此值时，需要分批计算
     */
    public static final long MAX_SAL_REL_SIZE = 40000000;
    
    /**
     * 批次大小
     */
    public static final int BATCH_SIZE = 500;

    /**
     * 进度条关闭回调事件ID
     */
    public static final String CALLBACKID_CLOSE_ADJPRO = "callbackid_close_adjpro";
    
    /**
     * 调薪记录查询字段
     */
    public static final String salaryAdjRecordProps = "id,standarditem.id,salaryadjfile.id,datastatus,enable,bsed,salarystd,grade,rank,"
            + "currency,amount,frequency,salarypercent,salaryseeprate,amountstdrange";

    /**
     * 构造单据体数据
     * 
     * @param subPartPkIds 批量查询参数
     * @param fileBeans 调薪文件所包含的项目
     * @param billDy 调薪审批单动态对象
     * @param dynamicObjectTypeMap 动态元数据模型Map
     * @param itemMap 审批单重构选人模式下参数
     * @return List<DynamicObject> 审批明细数据包动态对象列表
     */
    public static List<DynamicObject> setDecAdjApprEntryInfo(List<Object> subPartPkIds, List<FileBeanForAddPerson> fileBeans,
                                      DynamicObject billDy, Map<String, Object> dynamicObjectTypeMap, Map<String, List<Long>> itemMap) { // NOSONAR

        // The cast needs the adjustment file basedata type under this key. The file objects loaded
        // with it are later read by setFileRelationInfo for person, employee, organisation and
        // source version fields.
        DynamicObjectType adjFilePropType = (DynamicObjectType)dynamicObjectTypeMap.get(AdjPersonPackageHelper.adjFilePropType);
        // 存储调薪文件id和文件对象
        Map<Object, DynamicObject> fileObjMap = loadReferenceDataBatch(adjFilePropType, subPartPkIds.toArray());

        // fileBeans is an output for the caller. One bean carrying the file number is added for
        // every loaded file before any item filtering, so a file that ends up with no matching
        // item still gets a bean.
        fileObjMap.values().forEach(fileObj -> fileBeans.add(new FileBeanForAddPerson(fileObj.getString("number"))));
        
        // 获取单据体实体类型
        EntityType billEntryEntityType = (EntityType)dynamicObjectTypeMap.get(AdjPersonPackageHelper.billEntryEntityType);
        
        // 获取实体属性结构的MAP
        Map<String, IDataEntityProperty> apprBillEntryPropertyMap = DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(billEntryEntityType);
        // This is a key set view of the entry property map. The steps below write a field only
        // when its name is in this set, so a field missing from the bill entry layout is skipped
        // instead of being set.
        Set<String> entryPropertySet = apprBillEntryPropertyMap.keySet();

        // 获取归属类型
        String attributionType = DecAdjApprGridHelper.getAttributionType(billDy);

        // 获取调薪文件返回数据
        List<AddFileReturnData> addFileReturnDataList = DecAdjApprGridHelper.getAddAdjFileReturnData(fileObjMap);
        // The set starts with every loaded file id. In the default branch the files that still
        // have a matching pair are removed, which leaves only the files with no matching item for
        // packageAdjApprPersonNoMatchStdItemList.
        Set<Object> adjFileIdSet = new HashSet<>(500);
        adjFileIdSet.addAll(fileObjMap.keySet());
        // When itemMap carries stdItemChange, the call rebuilds entries for a changed item
        // selection. In every other case, the bill's own stditem list decides which file and item
        // pairs are kept.
        if (MapUtils.isNotEmpty(itemMap) && itemMap.containsKey("stdItemChange")) {
            // 如果选人重构选人，入参项目有值则按入参项目过滤，入参项目无值按单据项目过滤
            List<Long> itemIdList = itemMap.get("stdItemChange");
            if (!CollectionUtils.isEmpty(itemIdList)) {
                // Keeps only the pairs whose item is in the passed list. Example: items [11, 12]
                // with pairs (1,11), (1,13) and (2,12) leave (1,11) and (2,12). There is no early
                // return on this path, so an empty result still goes on to build rows.
                addFileReturnDataList.removeIf(item -> !itemIdList.contains(item.getStandardItemId()));
            } else {
                DynamicObjectCollection stdItemList = billDy.getDynamicObjectCollection("stditem");
                // Each element of the stditem multi-select collection wraps one standard item, and
                // fbasedataid.id reads the id of the wrapped item.
                List<Long> stdItemIdList = stdItemList.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
                addFileReturnDataList.removeIf(item -> !stdItemIdList.contains(item.getStandardItemId()));
                // 过滤后无数据，则直接返回
                if (CollectionUtils.isEmpty(addFileReturnDataList)) {
                    // Returning here skips every later step. The saved rows for these files are
                    // not loaded, no no-match rows are built, and the caller gets an empty list.
                    return new ArrayList<>(10);
                }
            }
        } else {
            // 根据审批单的项目过滤掉调薪文件中无匹配的项目
            DynamicObjectCollection stdItemList = billDy.getDynamicObjectCollection("stditem");
            List<Long> stdItemIdList = stdItemList.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
            // Uses the same item filter as the branch above, but an empty result does not return
            // early, because files with no matching item still get rows further down.
            addFileReturnDataList.removeIf(item -> !stdItemIdList.contains(item.getStandardItemId()));
            // 去除有匹配项目的调薪文件，剩下无匹配项目的调薪文件id
            Set<Long> leftAdjFileIdSet = addFileReturnDataList.stream().map(item -> item.getAdjFileId()).collect(Collectors.toSet());
            adjFileIdSet.removeAll(leftAdjFileIdSet);
        }
        // 查询已有的单据体数据集合
        DynamicObject[] adjPersonDyObjs = getAdjPersonDyObjs(billDy, subPartPkIds);
        
        // 调薪文件id和项目id组合集合
        Set<String> adjFileToItemDbMap = getAdjFileToItemDbMap(adjPersonDyObjs);
        
        // Saved rows keyed by adjustment file id, so a file already on the bill reuses its row
        // instead of getting a second one. Collectors.toMap has no merge function here and throws
        // IllegalStateException if two saved rows point to the same file.
        Map<Long, DynamicObject> adjPersonMap = Arrays.stream(adjPersonDyObjs)
                .collect(Collectors.toMap(obj -> obj.getLong("adjfile.id"), Function.identity()));

        // One timestamp serves the whole batch. It is the createtime of every new row and the
        // updatetime of the rows built for matched pairs.
        Date date = new Date();

        // 封装单据体的列表数据
        List<DynamicObject> adjApprPersonList = packageAdjApprPersonList(fileObjMap, adjFileToItemDbMap, adjPersonMap, entryPropertySet, 
                addFileReturnDataList, date, billDy, dynamicObjectTypeMap);

        // 封装不匹配项目的数据
        if (MapUtils.isEmpty(itemMap)) {
            // No-match rows are added only when itemMap is null or empty. In any other mode, a
            // file without a matching item gets no row from this call.
            List<DynamicObject> adjPersonNoMatchStdItemList = packageAdjApprPersonNoMatchStdItemList(fileObjMap, adjPersonMap, adjFileIdSet,
                    entryPropertySet, date, billDy);
            if (!CollectionUtils.isEmpty(adjPersonNoMatchStdItemList)) {
                adjApprPersonList.addAll(adjPersonNoMatchStdItemList);
            }
        }
        
        // 组装调薪文件之外的信息
        setAdjApprPersonListOne(billDy, dynamicObjectTypeMap, attributionType, addFileReturnDataList, adjApprPersonList);
        
        // The list mixes saved rows, which keep their old entries and now hold the new ones as
        // well, with newly created rows. The chain run just above has already filled every entry
        // field it could.
        return adjApprPersonList;
    }

    /**
     * 组装调薪文件之外的信息
     * @param billDy
     * @param dynamicObjectTypeMap
     * @param attributionType
     * @param addFileReturnDataList
     * @param adjApprPersonList
     */
    private static void setAdjApprPersonListOne(DynamicObject billDy, Map<String, Object> dynamicObjectTypeMap, String attributionType,
            List<AddFileReturnData> addFileReturnDataList, List<DynamicObject> adjApprPersonList) {
        // Reads 0 when the bill has no exchange table. The rate lookups in this class need a
        // positive table id and a non-null rate date; without them they keep the rate already on
        // the entry or leave amounts unconverted.
        long exctableId = billDy.getLong("exctable.id");
        Date rateDate = billDy.getDate("exchangeratedate");
        // The bill effective date is the date the standard match runs on. It is passed as bsed for
        // every file and item pair.
        Date defaultBsedDate = billDy.getDate("effectivedate");

        // The property map is rebuilt here instead of reusing the caller's key set.
        // entryPropertySet is a live view of this map's keys, so entries that later steps remove
        // through the map also drop out of the set.
        EntityType billEntryEntityType = (EntityType)dynamicObjectTypeMap.get(AdjPersonPackageHelper.billEntryEntityType);
        Map<String, IDataEntityProperty> apprBillEntryPropertyMap = DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(billEntryEntityType);
        Set<String> entryPropertySet = apprBillEntryPropertyMap.keySet();

        // 组装薪酬标准匹配结果
        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = getMatchStdResult(addFileReturnDataList, defaultBsedDate);

        // 组装薪酬标准、频率、系数、币别
        setStdRelationInfo(matchStdResult, adjApprPersonList, entryPropertySet, billDy, dynamicObjectTypeMap);
        
        // 组装调薪前数据范围字段
        setMatchResultRangeData(matchStdResult, adjApprPersonList, entryPropertySet);
        
        // 组装职级职等信息
        setGradeAndRankRelationInfo(matchStdResult, adjApprPersonList, entryPropertySet, attributionType, billDy, CalcSceneType.ADD_PERSON);

        // 组装调整前信息
        setLastAdjInfo(addFileReturnDataList, adjApprPersonList, entryPropertySet, attributionType);
        
        // Continues the chain with the same map and key set. The remaining steps are split across
        // two more methods, but they always run in this order after the ones above.
        setAdjApprPersonListTwo(attributionType, adjApprPersonList, exctableId, rateDate, apprBillEntryPropertyMap, entryPropertySet,
                matchStdResult);
    }

    /**
     * 组装调薪文件之外的信息
     * @param attributionType
     * @param adjApprPersonList
     * @param exctableId
     * @param rateDate
     * @param apprBillEntryPropertyMap
     * @param entryPropertySet
     * @param matchStdResult
     */
    private static void setAdjApprPersonListTwo(String attributionType, List<DynamicObject> adjApprPersonList, long exctableId, Date rateDate,
            Map<String, IDataEntityProperty> apprBillEntryPropertyMap, Set<String> entryPropertySet,
            Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        // 获取标准金额、薪等区间
        List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult = getStdAmountQueryResult(adjApprPersonList);
        // 组装标准金额、金额逻辑
        setStdAmountRelationInfo(adjApprPersonList, salaryStdAmountQueryResult, entryPropertySet, CalcSceneType.ADD_PERSON);
        // 组装最终金额
        setFinalAmountRelationInfo(adjApprPersonList, entryPropertySet, exctableId, rateDate, CalcSceneType.ADD_PERSON);
        // 组装实发金额或者变动比例
        setActualAmountOrRatioWithAmount(adjApprPersonList, entryPropertySet, attributionType, exctableId, rateDate);
        // 组装薪资比/薪幅比
        setSalaryPercentAndSeepRateInfo(adjApprPersonList, salaryStdAmountQueryResult, entryPropertySet, exctableId, rateDate, CalcSceneType.ADD_PERSON);

        // The over-standard and contrast steps run last because they read the amount, currency and
        // salargrel values that the steps above have just written.
        setAdjApprPersonListThree(attributionType, adjApprPersonList, exctableId, rateDate, apprBillEntryPropertyMap, entryPropertySet,
                matchStdResult);
    }

    /**
     * 组装调薪文件之外的信息
     * @param attributionType
     * @param adjApprPersonList
     * @param exctableId
     * @param rateDate
     * @param apprBillEntryPropertyMap
     * @param entryPropertySet
     * @param matchStdResult
     */
    private static void setAdjApprPersonListThree(String attributionType, List<DynamicObject> adjApprPersonList, long exctableId, Date rateDate,
            Map<String, IDataEntityProperty> apprBillEntryPropertyMap, Set<String> entryPropertySet,
            Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        // 组装超标级别
        setOverStandardType(adjApprPersonList, entryPropertySet, attributionType, exctableId, rateDate);
        // 根据薪酬标准匹配策略设置职级职等
        setGradeAndRankByStdScmMatchStrategy(matchStdResult, adjApprPersonList, entryPropertySet, CalcSceneType.ADD_PERSON);
        // Person ids are collected as a set, so each person is looked up once even when several
        // rows share a person. The four maps below are keyed by person id.
        Set<Long> personIdSet = adjApprPersonList.stream().map(item -> item.getLong("person.id")).collect(Collectors.toSet());
        // Entry date, regular date, contract work location and base location are each fetched in
        // one batched query for all persons. They are then copied onto the rows.
        Map<Long, DynamicObject> entryDateMap = DecAdjApprGridHelper.getEntryDate(personIdSet);
        Map<Long, DynamicObject> realRegularDateMap = DecAdjApprGridHelper.getRealRegularDate(personIdSet);
        Map<Long, DynamicObject> contrWorkLocMap = DecAdjApprGridHelper.getContrWorkLoc(personIdSet);
        Map<Long, DynamicObject> baseLocationcMap = DecAdjApprGridHelper.getBaseLocation(personIdSet);
        setTrialPeriodInfo(entryDateMap, realRegularDateMap, adjApprPersonList, entryPropertySet);
        setContrWorkLocInfo(contrWorkLocMap, baseLocationcMap, adjApprPersonList, entryPropertySet);
        
        // 获取调薪明细字段和标准对比配置id的映射
        Map<String, Long> adjDetailFieldToContrastCfg = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();
        // 获取多选基础资料的数据
        Map<Long, List<Object>> contrastCfgIdToIdMap = getMulBaseDataConstrastCfgIdToIdMap(matchStdResult);
        // Preloads, for each multi-select entry field, the basedata objects of every id that any
        // match result holds. setPersonRelationInfo can then pick objects per entry without
        // querying again.
        Map<String, Object> mulBaseDataPropertyToDynamicObjMap =
                getMulBaseDataPropertyToDynamicObjMap(apprBillEntryPropertyMap, adjDetailFieldToContrastCfg, contrastCfgIdToIdMap);
        // Copies match-result person values onto fields shown on the entry. setPersonOtherInfo
        // then fills fields still null from the contrast service, setContrastCfgNotShowOnEntry
        // stores the values of fields not on the entry as JSON, and convertAttrDataToAdjPerson
        // applies that JSON back to the rows.
        setPersonRelationInfo(matchStdResult, adjApprPersonList, adjDetailFieldToContrastCfg, mulBaseDataPropertyToDynamicObjMap, apprBillEntryPropertyMap);
        // 设置标准对比配置项中其他字段信息
        setPersonOtherInfo(adjDetailFieldToContrastCfg, adjApprPersonList, apprBillEntryPropertyMap);
        // 设置不显示在明细字段上的标准对比配置项数据
        setContrastCfgNotShowOnEntry(matchStdResult, adjDetailFieldToContrastCfg, adjApprPersonList, apprBillEntryPropertyMap);
        // 将属性字段解析重新设置进去
        convertAttrDataToAdjPerson(adjApprPersonList);
    }

    /**
     * 封装不匹配项目的单据体数据列表
     *
     * @param fileObjMap 调薪文件动态对象map
     * @param adjPersonMap 调薪人员动态对象map
     * @param adjFileIdSet 调薪文件不匹配项目的调薪文件id
     * @param entryPropertySet 单据体字段集合
     * @param date 当前时间
     * @param billDy 审批单动态对象
     * @return List<DynamicObject> 审批明细数据包动态对象列表
     */
    private static List<DynamicObject> packageAdjApprPersonNoMatchStdItemList(Map<Object, DynamicObject> fileObjMap,
                                                           Map<Long, DynamicObject> adjPersonMap, Set<Object> adjFileIdSet, Set<String> entryPropertySet, Date date, DynamicObject billDy) { // NOSONAR

        // 调薪明细动态对象列表
        List<DynamicObject> adjApprPersonList = new ArrayList<>(fileObjMap.size());

        // When every loaded file matched at least one item, nothing is added and the list is
        // returned empty.
        if (!CollectionUtils.isEmpty(adjFileIdSet)) {
            // 获取归属类型
            String attributionType = DecAdjApprGridHelper.getAttributionType(billDy);

            // Primary key of the bill, set as the adjapprbill link of each new row.
            Object pkValue = billDy.getPkValue();

            DynamicObject adjFileDynamicObj;
            DynamicObject adjApprPerson = null;
            // Each unmatched file gets exactly one new entry without a standard item. The entry
            // goes on the file's saved row if it has one, and on a new row otherwise.
            for (Object adjFileId : adjFileIdSet) {

                DynamicObject adjPersonDyObj = adjPersonMap.get(adjFileId);

                // A new row gets the bill link, the file fields and both timestamps. A saved row
                // is reused unchanged except for the entry added to it below.
                if (Objects.isNull(adjPersonDyObj)) {
                    adjFileDynamicObj = fileObjMap.get(adjFileId);
                    // 生成空的动态对象
                    adjApprPerson = serviceHelper.generateEmptyDynamicObject();

                    // 设置调薪审批单关联关系
                    adjApprPerson.set("adjapprbill", pkValue);

                    // 调薪文件关联信息
                    setFileRelationInfo(adjFileDynamicObj, adjApprPerson, entryPropertySet);

                    // 创建时间
                    adjApprPerson.set("createtime", date);

                    // 更新时间
                    adjApprPerson.set("updatetime", date);
                } else {
                    adjApprPerson = adjPersonDyObj;
                }
                // 获取单据体
                DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

                DynamicObject adjApprPersonEntryDyObj;
                // An entry for a new row is created on its own, while an entry for a saved row is
                // created from that row. In both cases the entry is then added to the row's
                // collection.
                if (Objects.isNull(adjPersonDyObj)) {
                    // 构造明细空的动态对象
                    adjApprPersonEntryDyObj = serviceHelper.generateEmptyEntryDynamicObject("entryentity");
                } else {
                    // 构造明细空的动态对象
                    adjApprPersonEntryDyObj = serviceHelper.generateEmptyEntryDynamicObject(adjApprPerson, "entryentity");
                }

                // The entry takes the bill effective date as its start date, as entries built for
                // matched pairs do.
                if (entryPropertySet.contains("salbsed")) {
                    adjApprPersonEntryDyObj.set("salbsed", billDy.get("effectivedate"));
                }

                // 明细中未匹配到项目，根据单据的计算类型，自动插入
                if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType) && entryPropertySet.contains("calctype")) {
                    String calcType = billDy.getString("caltype");
                    adjApprPersonEntryDyObj.set("calctype", calcType);
                }

                adjApprPersonEntryList.add(adjApprPersonEntryDyObj);
                // A saved row is also put in the returned list, so the caller gets it back with
                // its new empty-item entry.
                adjApprPersonList.add(adjApprPerson);
            }
        }
        return adjApprPersonList;
    }
    
    /**
     * 根据薪酬标准匹配策略设置职级职等
     * 
     * @param matchStdResult 薪酬标准匹配结果
     * @param adjApprPersonList 调薪人员动态对象列表
     * @param entryPropertySet 单据体字段集合
     */
    public static void setGradeAndRankByStdScmMatchStrategy(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult, List<DynamicObject> adjApprPersonList,
                                                            Set<String> entryPropertySet, CalcSceneType sceneType) {
        // Runs after amounts and ratios are filled. Where the match result calls for it, it clears
        // grade, rank and the two ratios, and it leaves the amounts already computed from them
        // unchanged.
        for (DynamicObject adjApprPerson : adjApprPersonList) {

            Long adjFileId = adjApprPerson.getLong("adjfile.id");

            // A file with no match result at all is left as it is.
            if (MapUtils.isEmpty(matchStdResult.get(adjFileId))) {
                continue;
            }

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {

                Long personEntryId = adjApprPersonEntry.getLong("id");
                // In the add-person scene, an entry with a positive id was saved before and keeps
                // its values; only new entries are adjusted.
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode()) && personEntryId > 0) {
                    continue;
                }

                Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");

                SalaryStdMatchResultNew salaryStdMatchResult = matchStdResult.get(adjFileId).get(standardItemId);

                if (Objects.isNull(salaryStdMatchResult)) {
                    continue;
                }

                // Empty range data means the match found no data range, so the entry is left
                // untouched.
                if (MapUtils.isEmpty(salaryStdMatchResult.getRangeData())) {
                    continue;
                }

                String isMatchGradeRank = salaryStdMatchResult.getIsMatchGradeRank();
                // 非同时匹配需清空职级职等字段
                if (!SWCStringUtils.equals("1", isMatchGradeRank)) {
                    if (entryPropertySet.contains("grade")) {
                        adjApprPersonEntry.set("grade", null);
                    }
                    if (entryPropertySet.contains("rank")) {
                        adjApprPersonEntry.set("rank", null);
                    }
                }

                // 没有匹配到薪等，需清空薪资比/薪幅比的计算值
                if (Objects.isNull(salaryStdMatchResult.getGradeId()) || 0L == salaryStdMatchResult.getGradeId()) {
                    if (entryPropertySet.contains("salarypercent")) {
                        adjApprPersonEntry.set("salarypercent", null);
                    }

                    if (entryPropertySet.contains("salaryseeprate")) {
                        adjApprPersonEntry.set("salaryseeprate", null);
                    }
                }
            }
        }
    }

    /**
     * 获取调薪审批单明细数据包动态对象
     * 
     * @param billModel 调薪审批单动态对象
     * @return DynamicObject[] 审批明细数据包动态对象数组
     */
    private static DynamicObject[] getAdjPersonDyObjs(DynamicObject billModel) {

        // Loads every saved row of the bill, without limiting the query to a batch of files.
        QFilter qFilters[] = new QFilter[] {new QFilter("adjapprbill", "=", billModel.getLong("id"))};

        return serviceHelper.query(adjApprPerSelectProperties, qFilters);
    }

    /**
     * 获取调薪审批单明细数据包动态对象
     *
     * @param billModel 调薪审批单动态对象
     * @param subPartPkIds 批量查询参数
     * @return
     */
    private static DynamicObject[] getAdjPersonDyObjs(DynamicObject billModel, List<Object> subPartPkIds) {

        // Restricts the query to the files of this batch. This keeps the map built in
        // setDecAdjApprEntryInfo to the files being added.
        QFilter qFilters[] = new QFilter[] {new QFilter("adjapprbill", "=", billModel.getLong("id")),
                new QFilter("adjfile.id", "in", subPartPkIds)};

        return serviceHelper.query(adjApprPerSelectProperties, qFilters);
    }
    
    /**
     * 组装调前信息
     * 
     * @param addFileReturnDataList 调薪文件数据
     * @param adjApprPersonList 调薪明细包动态对象列表
     * @param entryPropertySet 单据体字段集合
     * @param attributionType 归属类型
     */
    public static void setLastAdjInfo(List<AddFileReturnData> addFileReturnDataList, List<DynamicObject> adjApprPersonList,
                                Set<String> entryPropertySet, String attributionType) {

        // The DECATTRTYPE attribution does not fill the previous-adjustment fields.
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            return;
        }

        Map<Long, List<Long>> fileItemListMap = getFileItemMap(addFileReturnDataList);
        
        // The item lists are turned into sets, so the latest-record query gets each file and item
        // pair once.
        Map<Long, Set<Long>> fileItemSetMap = Maps.newHashMapWithExpectedSize(fileItemListMap.size());
        
        for (Map.Entry<Long, List<Long>> entry : fileItemListMap.entrySet()) {
            
            fileItemSetMap.put(entry.getKey(), Sets.newHashSet(entry.getValue()));
        }
        
        // 调薪文件domain
        AdjFileApplicationService adjFileApplicationService = (AdjFileApplicationService)DomainFactory.getInstance(AdjFileApplicationService.class);

        // 查询文件上次调薪记录
        Map<Long, Map<Long, DynamicObject>> latestDecAdjSalary =
            adjFileApplicationService.getLatestDecAdjSalary(salaryAdjRecordProps, fileItemSetMap);

        // Rows and entries that have no latest record for their file or item keep their pre fields
        // as they were.
        for (DynamicObject adjApprPerson : adjApprPersonList) {

            Long adjFileId = adjApprPerson.getLong("adjfile.id");

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");

                Map<Long, DynamicObject> itemLastSalaryObjs = latestDecAdjSalary.get(adjFileId);

                // A file id of 0, or a file with no latest record, skips the entry.
                if (adjFileId <= 0L || itemLastSalaryObjs == null) {
                    continue;
                }

                DynamicObject lastSalaryObj = itemLastSalaryObjs.get(standardItemId);

                // An entry without a standard item, such as the empty-item entry of an unmatched
                // file, also has nothing to copy.
                if (standardItemId <= 0L || lastSalaryObj == null) {
                    continue;
                }
                // Each pre field is copied from the matching property of the latest record, and
                // salaryAdjRecordProps includes all of these properties in its select list.
                if (entryPropertySet.contains("presalarystd")) {
                    adjApprPersonEntry.set("presalarystd", lastSalaryObj.getDynamicObject("salarystd"));
                }

                if (entryPropertySet.contains("pregrade")) {
                    adjApprPersonEntry.set("pregrade", lastSalaryObj.getDynamicObject("grade"));
                }

                if (entryPropertySet.contains("prerank")) {
                    adjApprPersonEntry.set("prerank", lastSalaryObj.getDynamicObject("rank"));
                }

                if (entryPropertySet.contains("precurrency")) {
                    adjApprPersonEntry.set("precurrency", lastSalaryObj.getDynamicObject("currency"));
                }

                if (entryPropertySet.contains("presalary")) {
                    adjApprPersonEntry.set("presalary", lastSalaryObj.getBigDecimal("amount"));
                }

                if (entryPropertySet.contains("prefrequency")) {
                    adjApprPersonEntry.set("prefrequency", lastSalaryObj.getDynamicObject("frequency"));
                }

                if (entryPropertySet.contains("presalarypercent")) {
                    adjApprPersonEntry.set("presalarypercent", lastSalaryObj.getBigDecimal("salarypercent"));
                }

                if (entryPropertySet.contains("presalaryseeprate")) {
                    adjApprPersonEntry.set("presalaryseeprate", lastSalaryObj.getBigDecimal("salaryseeprate"));
                }

                // 存储调整前数据包的数据范围
                if (entryPropertySet.contains("preamountstdrange")) {
                    // The previous range is kept as the same string the record holds. It sits
                    // alongside the salargrel range written for the new match.
                    adjApprPersonEntry.set("preamountstdrange", lastSalaryObj.getString("amountstdrange"));
                }
            }
        }
    }
    
    /**
     * Builds a key of the form fileId_itemId for every entry of the saved rows. Example: file 101
     * with saved entries for items 7 and 8 gives "101_7" and "101_8". packageAdjApprPersonList
     * uses these keys so that an item already saved for a file is not set a second time.
     */
    private static Set<String> getAdjFileToItemDbMap(DynamicObject[] adjPersonDyObjs) {
        // 调薪文件id和项目id组合集合
        Set<String> adjFileToItemDbMap = new HashSet<>(16);
        Long adjFileId;
        Long standardItemId;
        for (DynamicObject adjPersonDyObj : adjPersonDyObjs) {
            
            adjFileId = adjPersonDyObj.getLong("adjfile.id");
            
            // 获取单据体
            DynamicObjectCollection adjPersonDyEntryList = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            
            for (DynamicObject adjPersonDyEntry : adjPersonDyEntryList) {

                standardItemId = adjPersonDyEntry.getLong("standarditem.id");
                
                adjFileToItemDbMap.add(String.format("%s_%s", adjFileId, standardItemId));
            }
        }
        
        return adjFileToItemDbMap;
    }

    /**
     * 组装超标级别
     * 
     * @param adjApprPersonList 调薪明细包动态对象列表
     * @param entryPropertySet 单据体字段集合
     * @param attributionType 归属类型
     * @param exctableId 调薪计发表
     * @param rateDate 固定汇率日期
     */
    public static void setOverStandardType(List<DynamicObject> adjApprPersonList, Set<String> entryPropertySet,
                                 String attributionType, long exctableId, Date rateDate) {
        // One rate manager serves every batch, so rate lookups for the same currencies, date and
        // table all go through the same instance.
        BillExRateManager rateManager = new BillExRateManager();
        // 按salargrel字符串总长度分批查询超标级别
        List<List<DynamicObject>> adjApprPersonLists = intelligentBatchCalculator(adjApprPersonList);
       
        // Each batch is sent to the over-standard service separately. The range JSON of a batch
        // exceeds MAX_SAL_REL_SIZE by at most the row that closed it.
        for (List<DynamicObject> apprPersonList : adjApprPersonLists) {
            // 设置需要获取超标级别的入参
            List<StdOverStandardQueryParam> params = setStdOverStandParam(apprPersonList, attributionType, exctableId, rateDate, rateManager);

            // A batch with no qualifying entry makes no service call. This includes an empty final
            // batch from intelligentBatchCalculator.
            if (CollectionUtils.isEmpty(params)) {
                continue;
            }
            logger.info("getOverStandardType params size = {}", params.size());

            List<StdOverStandardQueryResult> overStandardQueryResults =
                    ((SalaryStdApplicationService)DomainFactory.getInstance(SalaryStdApplicationService.class)).getOverStandardType(params);

            // Results are keyed by the unionId fileId_itemId that setStdOverStandParam gave each
            // parameter. toMap has no merge function and throws if two results share an id.
            Map<String, StdOverStandardQueryResult> stdOverStandardQueryResultMap =
                    overStandardQueryResults.stream().collect(Collectors.toMap(StdOverStandardQueryResult::getUnionId, Function.identity()));

            if (MapUtils.isEmpty(stdOverStandardQueryResultMap)) {
                continue;
            }
            // 设置超标级别
            setOverStandard(entryPropertySet, apprPersonList, stdOverStandardQueryResultMap);
        }
    }

    /**
     * Writes the code of the returned over-standard type onto every entry whose fileId_itemId key
     * has a result. Entries without a result keep their previous value.
     */
    private static void setOverStandard(Set<String> entryPropertySet, List<DynamicObject> apprPersonList, Map<String, StdOverStandardQueryResult> queryResultMap) {
        for (DynamicObject adjApprPerson : apprPersonList) {
            Long adjFileId = adjApprPerson.getLong("adjfile.id");

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");
                // Uses the same key format as setStdOverStandParam; for example, file 101 and item
                // 7 give "101_7".
                String unionId = String.format("%s_%s", adjFileId, standardItemId);
                StdOverStandardQueryResult stdOverStandardQueryResult = queryResultMap.get(unionId);
                if (stdOverStandardQueryResult != null) {
                    String overStandardType = stdOverStandardQueryResult.getOverStandardTypeEnum().getCode();
                    if (entryPropertySet.contains("overstandardtype")) {
                        adjApprPersonEntry.set("overstandardtype", overStandardType);
                    }
                }
            }
        }
    }


    /**
     * 构造获取超标级别接口的入参
     * 
     * @param adjApprPersonList 调薪明细包动态对象列表
     * @param attributionType 归属类型
     * @param exctableId 调薪计发表
     * @param rateDate 固定汇率日期
     * @return List<StdOverStandardQueryParam> 获取超标级别接口的入参列表
     */
    private static List<StdOverStandardQueryParam> setStdOverStandParam(List<DynamicObject> adjApprPersonList,
                                                          String attributionType, long exctableId, Date rateDate, BillExRateManager rateManager) {
        // Builds one query parameter per entry that has an excess control value, a salary standard
        // and an amount. Outside DECATTRTYPE the entry also needs a salargrel range, and in every
        // case its amount must convert to a non-null value in the comparison currency.
        List<StdOverStandardQueryParam> params = new ArrayList<>(10);

        for (DynamicObject adjApprPerson : adjApprPersonList) {
            Long adjFileId = adjApprPerson.getLong("adjfile.id");

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                // 是否符合获取超标级别条件
                boolean isMatchSetOverStdTypeFlag = true;

                Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");
                // 获取超标管控，为空则不处理
                String excessControl = adjApprPersonEntry.getString("excesscontrol");
                if (StringUtils.isEmpty(excessControl)) {
                    continue;
                }

                DynamicObject salaryStdDyObj = adjApprPersonEntry.getDynamicObject("salarystd");
                long coefficientVid = adjApprPersonEntry.getLong("coefficient.id");
                long adjCurrencyId = adjApprPersonEntry.getLong("currency.id");
                long stdCurrencyId = 0L;
                // For ADJATTRTYPE the amount is compared in the previous record's currency when a
                // positive one exists, and otherwise in the salary standard's currency.
                if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
                    // 组装标准币别：优先取调整前币别，否则取薪酬标准币别
                    Long preCurrencyId = adjApprPersonEntry.getLong("precurrency.id");
                    if (preCurrencyId != null && preCurrencyId > 0) {
                        stdCurrencyId = preCurrencyId;
                    } else {
                        stdCurrencyId = adjApprPersonEntry.getLong("salarystd.currency.id");
                    }
                } else {
                    // 按照薪酬标准获取标准币别
                    stdCurrencyId = adjApprPersonEntry.getLong("salarystd.currency.id");
                }
                BigDecimal amount = adjApprPersonEntry.getBigDecimal("amount");

                String salaryToGradeAndRankRel = adjApprPersonEntry.getString("salargrel");

                if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                    if (Objects.isNull(salaryStdDyObj) || amount == null) {
                        isMatchSetOverStdTypeFlag = false;
                    }
                } else {
                    // Outside DECATTRTYPE the entry also needs salargrel, because its JSON becomes
                    // the person range of the query.
                    if (Objects.isNull(salaryStdDyObj) || amount == null || (!Objects.isNull(salaryStdDyObj) && StringUtils.isEmpty(salaryToGradeAndRankRel))) {
                        isMatchSetOverStdTypeFlag = false;
                    }
                }

                if (!isMatchSetOverStdTypeFlag) {
                    continue;
                }

                // 获取汇率
                ExchangeRateInfo exchangeRate = DecAdjApprGridHelper.getExchangeRate(rateManager, adjCurrencyId, stdCurrencyId, exctableId, rateDate);
                // 转换币别
                BigDecimal finalAmountOfStdCurrency = DecAdjApprGridHelper.convertAmountByExrate(exchangeRate, amount, adjCurrencyId, stdCurrencyId);
                logger.info(
                        "set adj cal info adjFileId={}, standardItemId={}, excessControl={}, amount={}, adjCurrencyId={}, stdCurrencyId={}, exchangeRate={}, finalAmountOfStdCurrency={}, coefficientVid={}",
                        adjFileId, standardItemId, excessControl, amount, adjCurrencyId, stdCurrencyId, exchangeRate, finalAmountOfStdCurrency, coefficientVid);
                // A null converted amount drops the entry from the query.
                if (finalAmountOfStdCurrency != null) {
                    String unionId = String.format("%s_%s", adjFileId, standardItemId);
                    StdOverStandardQueryParam stdOverStandardQueryParam = new StdOverStandardQueryParam();
                    stdOverStandardQueryParam.setCoefficientId(coefficientVid);

                    // salargrel holds the range map serialised by setMatchResultRangeData.
                    // Feature.OrderedField keeps the parsed map in the key order of the string.
                    Map<Long, List<Long>> personRange = JSON.parseObject(salaryToGradeAndRankRel, new TypeReference<Map<Long, List<Long>>>() {
                    }, Feature.OrderedField);

                    stdOverStandardQueryParam.setPersonRange(personRange);
                    stdOverStandardQueryParam.setTabId(salaryStdDyObj.getLong("id"));
                    stdOverStandardQueryParam.setItemId(standardItemId);
                    stdOverStandardQueryParam.setUnionId(unionId);
                    // The amount sent is the converted one, so the service compares it in the
                    // stdCurrencyId currency rather than the entry's own currency.
                    stdOverStandardQueryParam.setAmount(finalAmountOfStdCurrency);

                    params.add(stdOverStandardQueryParam);
                }
            }
        }

        return params;
    }

    /**
     * 按salargrel字符串总长度拆分调薪明细列表，总长度较小时不拆分
     *
     * @param adjApprPersonList 调薪明细包动态对象列表
     */
    public static List<List<DynamicObject>> intelligentBatchCalculator(List<DynamicObject> adjApprPersonList) {
        // 判空
        if(adjApprPersonList == null || adjApprPersonList.isEmpty()) return new ArrayList<>(10);
        // 若salargrel取值总长度小 则不拆分
        List<List<DynamicObject>> result = new ArrayList<>(10);
        // Rows are appended to the current batch one by one. A batch is closed only after a whole
        // row has been added, so a batch can pass the limit by one row and a single row above the
        // limit forms a batch of its own.
        List<DynamicObject> firstBatch = new ArrayList<>(500);
        // Running total of the salargrel lengths over all entries of the rows in the current
        // batch. An entry with a null salargrel adds nothing.
        long strSize = 0;
        // Starts at 1 and grows with each closed batch, so it always stays one above
        // result.size(). The final check therefore always adds the open batch.
        int size =1;
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            firstBatch.add(adjApprPerson);
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                String str = adjApprPersonEntry.getString("salargrel");
                if(str != null) strSize += str.length();
            }
            // 一旦长度达到4000万，就截断 并重置长度
            if (strSize >= MAX_SAL_REL_SIZE){
                // Example: rows whose entries total 25M, 20M and 5M characters. After the second
                // row the total is 45M, so [row1, row2] is closed and the count becomes 2. The
                // third row stays open and is added at the end, which gives two batches.
                size++;
                strSize =0;
                result.add(firstBatch);
                firstBatch = new ArrayList<>(100);
            }
        }
        // 存放最后一批
        if(result.size()<size) {
            result.add(firstBatch);
        }
        logger.info("intelligentBatchCalculator cal person list size = {} ", result.size());
        return result;
    }

    /**
     * 设置调薪明细中，标准对比配置项的其他字段信息
     * @param adjDetailFieldToContrastCfg 明细字段id和标准对比配置项id的map
     * @param adjApprPersonList 调薪明细包动态对象列表
     * @param apprBillEntryPropertyMap 调薪单据体属性字段map
     */
    private static void setPersonOtherInfo(Map<String, Long> adjDetailFieldToContrastCfg, List<DynamicObject> adjApprPersonList,
                                    Map<String, IDataEntityProperty> apprBillEntryPropertyMap) {
        // Removing through keySet removes the entries from the map itself. From here on the
        // caller's apprBillEntryPropertyMap, and any key set view of it, holds only entry fields
        // that have a contrast config mapping, and setContrastCfgNotShowOnEntry receives this
        // reduced map.
        Set<String> adjDetailFieldSet = adjDetailFieldToContrastCfg.keySet();
        apprBillEntryPropertyMap.keySet().removeIf(item -> !adjDetailFieldSet.contains(item));

        Set<String> personProperties = apprBillEntryPropertyMap.keySet();
        // The union, over all rows, of mapped fields that are null on at least one row. Only these
        // fields are asked from the contrast service.
        Set<String> adjDetailFields = new HashSet<>(16);
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            // Values are read on the row itself, not on its entries.
            Set<String> nullValueProperties = personProperties.stream()
                    .filter(item -> Objects.isNull(adjApprPerson.get(item)))
                    .collect(Collectors.toSet());
            if (!CollectionUtils.isEmpty(nullValueProperties)) {
                adjDetailFields.addAll(nullValueProperties);
            }
        }
        Set<Long> adjFileIdSet = adjApprPersonList.stream().map(item -> item.getLong("adjfile.id")).collect(Collectors.toSet());

        Map<Long, ContrastPropConfigEntity> allContrastConfigMap = ContrastConfigHelper.getAllContrastConfigMap();

        // One config is looked up for each selected field, through that field's contrast config
        // id.
        List<ContrastPropConfigEntity> propConfigEntities = adjDetailFields.stream()
                .map(item -> allContrastConfigMap.get(adjDetailFieldToContrastCfg.get(item)))
                .collect(Collectors.toList());

        AdjApprovalApplicationService adjApprovalApplicationService =
                (AdjApprovalApplicationService)DomainFactory.getInstance(AdjApprovalApplicationService.class);

        // 获取标准对比对应值
        Map<Long, Map<Long, Object>> contrastPropValueMap = adjApprovalApplicationService.getContrastPropValue(propConfigEntities, new ArrayList<>(adjFileIdSet), true);

        // 组装标准对比配置项其他字段的值
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            Long adjFileId = adjApprPerson.getLong("adjfile.id");
            // Service values are keyed first by file id and then by contrast config id.
            Map<Long, Object> contrastPropValue = contrastPropValueMap.get(adjFileId);

            // Because the field set is the union over all rows, a row whose field was already
            // filled is also overwritten whenever the service returns a non-null value for it. A
            // null value never overwrites.
            for (String adjDetailField : adjDetailFields) {
                if (MapUtils.isNotEmpty(contrastPropValue)) {
                    Object value = contrastPropValue.get(adjDetailFieldToContrastCfg.get(adjDetailField));
                    if (value != null && apprBillEntryPropertyMap.get(adjDetailField) != null) {
                        adjApprPerson.set(adjDetailField, value);
                    }
                }
            }
        }
    }

    /**
     * 封装单据体的列表数据
     * 
     * @param fileObjMap 调薪文件动态对象map
     * @param adjFileToItemDbMap 表里面已经存在的调薪文件id、项目id组合
     * @param adjPersonMap 调薪人员动态对象map
     * @param entryPropertySet 单据体字段集合
     * @param addFileReturnDataList 新增调薪文件包含的调薪文件id、项目id、超标管控
     * @param date 当前时间
     * @param billDy 审批单动态对象
     * @param dynamicObjectTypeMap 动态元数据模型Map
     * @return List<DynamicObject> 审批明细数据包动态对象列表
     */
    private static List<DynamicObject> packageAdjApprPersonList(Map<Object, DynamicObject> fileObjMap,
                                      Set<String> adjFileToItemDbMap, Map<Long, DynamicObject> adjPersonMap, Set<String> entryPropertySet,
                                      List<AddFileReturnData> addFileReturnDataList, Date date, DynamicObject billDy, Map<String, Object> dynamicObjectTypeMap) { // NOSONAR

        // 获取归属类型
        String attributionType = DecAdjApprGridHelper.getAttributionType(billDy);

        // Groups the kept pairs by file, so each file yields one row with one new entry per item.
        Map<Long, List<AddFileReturnData>> addFileReturnDataMap =
                addFileReturnDataList.stream().collect(Collectors.groupingBy(AddFileReturnData::getAdjFileId));

        // 标准项目id
        List<Long> stdItemList = addFileReturnDataList.stream().distinct().map(AddFileReturnData::getStandardItemId).collect(Collectors.toList());

        // Item objects are loaded in one batch with the standard item type from getBillType and
        // then set on the entries by item id.
        DynamicObjectType stdItemPropType = (DynamicObjectType)dynamicObjectTypeMap.get(AdjPersonPackageHelper.stdItemPropType);
        // 存储标准项目id和项目对象
        Map<Object, DynamicObject> stdItemObjMap = loadReferenceDataBatch(stdItemPropType, stdItemList.toArray());

        Object pkValue = billDy.getPkValue();

        DynamicObject adjFileDynamicObj;
        List<DynamicObject> adjApprPersonList = new ArrayList<>(fileObjMap.size());
        for (Iterator<Map.Entry<Long, List<AddFileReturnData>>> addFileReturnDataIterator = addFileReturnDataMap.entrySet().iterator(); addFileReturnDataIterator
            .hasNext();) {
            Map.Entry<Long, List<AddFileReturnData>> addFileReturnDataEntry = addFileReturnDataIterator.next();

            Long adjFileId = addFileReturnDataEntry.getKey();

            DynamicObject adjPersonDyObj = adjPersonMap.get(adjFileId);

            DynamicObject adjApprPerson = null;

            if (Objects.isNull(adjPersonDyObj)) {
                // A new row gets the bill link, the file fields and createtime, while a saved row
                // keeps those as they are. Both kinds get the new updatetime.
                adjFileDynamicObj = fileObjMap.get(adjFileId);
                // 生成空的动态对象
                adjApprPerson = serviceHelper.generateEmptyDynamicObject();

                // 设置调薪审批单关联关系
                adjApprPerson.set("adjapprbill", pkValue);

                // 调薪文件关联信息
                setFileRelationInfo(adjFileDynamicObj, adjApprPerson, entryPropertySet);
                
                // 创建时间
                adjApprPerson.set("createtime", date);
            } else {
                adjApprPerson = adjPersonDyObj;
            }
            // 更新时间
            adjApprPerson.set("updatetime", date);
            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            // 失效日期默认为最大日期
            Date maxBsled = SWCDateTimeUtils.getMaxBsled();
            // Each kept pair becomes a new entry on the row, even when the row already has saved
            // entries for other items.
            for (AddFileReturnData addFileReturnData : addFileReturnDataEntry.getValue()) {
                DynamicObject adjApprPersonEntry;
                if (Objects.isNull(adjPersonDyObj)) {
                    // 构造明细空的动态对象
                    adjApprPersonEntry = serviceHelper.generateEmptyEntryDynamicObject("entryentity");
                } else {
                    // 构造明细空的动态对象
                    adjApprPersonEntry = serviceHelper.generateEmptyEntryDynamicObject(adjApprPerson, "entryentity");
                }

                // 标准项目
                if (entryPropertySet.contains("standarditem")) {
                    // Uses the same key format as getAdjFileToItemDbMap, for example "101_7".
                    String adjFileStdItemKey = String.format("%s_%s", addFileReturnData.getAdjFileId(), addFileReturnData.getStandardItemId());
                    // 表里已有的不再设置项目
                    if (adjFileToItemDbMap.contains(adjFileStdItemKey)) {
                        // If file 101 already has item 7 saved on this bill, the new entry is
                        // still added, but without a standard item. Steps that look up data by
                        // item id then find nothing for it.
                        adjApprPersonEntry.set("standarditem", null);
                    } else {
                        adjApprPersonEntry.set("standarditem", stdItemObjMap.get(addFileReturnData.getStandardItemId()));
                    }
                }

                // 超标管控
                if (entryPropertySet.contains("excesscontrol")) {
                    adjApprPersonEntry.set("excesscontrol", addFileReturnData.getExcessControl());
                }

                // 生效日期,所有新增人员自动取审批单的生效日期
                if (entryPropertySet.contains("salbsed")) {
                    adjApprPersonEntry.set("salbsed", billDy.get("effectivedate"));
                }

                // 失效日期
                adjApprPersonEntry.set("salbsled", maxBsled);

                // 是否同时匹配到职级职等
                if (entryPropertySet.contains("ismatchgraderank")) {
                    // The match flag and strategy come from the file data first.
                    // setGradeAndRankRelationInfo may overwrite them later with the match result.
                    adjApprPersonEntry.set("ismatchgraderank", addFileReturnData.getisMatchGradeRank());
                }

                // 薪酬标准匹配策略
                if (entryPropertySet.contains("matchstrategy")) {
                    adjApprPersonEntry.set("matchstrategy", addFileReturnData.getMatchStrategy());
                }

                // 根据单据的计算类型，自动插入
                if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType) && entryPropertySet.contains("calctype")) {
                    String calcType = billDy.getString("caltype");
                    adjApprPersonEntry.set("calctype", calcType);
                }

                adjApprPersonEntryList.add(adjApprPersonEntry);
            }

            // A saved row is added to the list once per file, with the new entries appended after
            // its existing ones.
            adjApprPersonList.add(adjApprPerson);
        }

        return adjApprPersonList;
    }

    /**
     * 组装薪资比/薪幅比
     * 
     * @param adjApprPersonList 调薪人员动态对象列表
     * @param salaryStdAmountQueryResult 薪酬标准中的金额数据、薪资含义中的薪等信息、管控尺度数据包
     * @param entryPropertySet 单据体字段集合
     * @param exctableId 调薪计发表id
     * @param rateDate 固定汇率日期
     * @param sceneType 计算场景
     */
    public static void setSalaryPercentAndSeepRateInfo(List<DynamicObject> adjApprPersonList,
                                 List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult, Set<String> entryPropertySet, long exctableId,
                                 Date rateDate, CalcSceneType sceneType) { // NOSONAR

        // A fresh rate manager is created for each call, and all conversions within the call share
        // it.
        BillExRateManager rateManager = new BillExRateManager();
        // Standard query results keyed by the unionId stdId_itemId_gradeId_rankId. When two
        // results share an id, the first one is kept.
        Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap =
            salaryStdAmountQueryResult.stream().collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, Function.identity(), (key1, key2) -> key1));
        logger.info("setSalaryPercentAndSeepRateInfo salaryCountQueryResultMap result is={}", JSON.toJSONString(salaryCountQueryResultMap));

        Long adjFileId;

        for (DynamicObject adjApprPerson : adjApprPersonList) {
            adjFileId = adjApprPerson.getLong("adjfile.id");

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {

                Long personEntryId = adjApprPersonEntry.getLong("id");
                // Same saved-entry rule as in the other add-person steps: only entries without a
                // positive id are recalculated.
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode()) && personEntryId > 0) {
                    continue;
                }

                doSetSalaryPercentAndSeepRateInfo(entryPropertySet, exctableId, rateDate, rateManager, salaryCountQueryResultMap, adjFileId, adjApprPersonEntry);
            }
        }
    }

    /**
     * Computes the salary ratio and the range ratio of one entry and stores the converted
     * salary-range bounds. It only acts when the entry has an item, a standard and a grade, and
     * when a standard result exists for that combination.
     */
    public static void doSetSalaryPercentAndSeepRateInfo(Set<String> entryPropertySet, long exctableId, Date rateDate, BillExRateManager rateManager,
                                                               Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap, Long adjFileId, DynamicObject adjApprPersonEntry) {
        Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");

        long currencyId = adjApprPersonEntry.getLong("currency.id");
        long stdCurrencyId = adjApprPersonEntry.getLong("salarystd.currency.id");
        // 系数
        long coefficientVid = adjApprPersonEntry.getLong("coefficient.id");
            
        Object gradeObj = adjApprPersonEntry.get("grade");

        // grade may hold a plain Long, as setGradeAndRankRelationInfo writes it, or a basedata
        // object. Both forms are reduced to an id, with 0 when the field is empty.
        Long gradeId =
            gradeObj instanceof Long ? (Long)gradeObj : Objects.isNull(gradeObj) ? 0L : ((DynamicObject)gradeObj).getLong("id");

        Object rankObj = adjApprPersonEntry.get("rank");

        // Rank gets the same reduction. A rank of 0 is allowed and becomes part of the key.
        Long rankId =
            rankObj instanceof Long ? (Long)rankObj : Objects.isNull(rankObj) ? 0L : ((DynamicObject)rankObj).getLong("id");

        Long salaryStdId = adjApprPersonEntry.getLong("salarystd.id");
        // 项目、薪酬标准、薪等有一个为空，就不进行匹配
        if (standardItemId == 0L || salaryStdId == 0L || gradeId == 0L) {
            return;
        }

        // Example: standard 5, item 7, grade 9 and no rank give "5_7_9_0", the same key that
        // getStdAmountQueryResult used for the query.
        String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);

        StdAmountAndSalaryCountQueryResult stdAmountQueryResult = salaryCountQueryResultMap.get(unionId);
        
        // 上述数据存在空的情况，进行空校验
        if (stdAmountQueryResult == null) {
            // When there is no result for this combination, the ratios and range fields stay
            // unchanged.
            return;
        }
        
        BigDecimal intervalMin = stdAmountQueryResult.getGradeMinAmount();
        
        BigDecimal intervalMax = stdAmountQueryResult.getGradeMaxAmount();

        BigDecimal middleValue = stdAmountQueryResult.getGradeMiddleAmount();

        // 调薪明细金额
        BigDecimal amount = adjApprPersonEntry.getBigDecimal("amount");

        // 系数值
        BigDecimal coefficientValue = getCoefficientValue(adjApprPersonEntry);

        // 组装换算最小值、最大值、中间值
        BigDecimal stdIntervalMin = intervalMin == null ? BigDecimal.ZERO :
                DecAdjApprGridHelper.convertAmountByExrate(rateManager, intervalMin, amount,
                        stdCurrencyId, currencyId, exctableId, rateDate, true);

        // A missing bound becomes 0 without conversion. A present bound is converted between the
        // standard's currency and the entry's currency, using the bill's table and rate date.
        BigDecimal stdIntervalMax = intervalMax == null ? BigDecimal.ZERO :
                DecAdjApprGridHelper.convertAmountByExrate(rateManager, intervalMax, amount,
                        stdCurrencyId, currencyId, exctableId, rateDate, true);

        BigDecimal stdMiddleValue = middleValue == null ? BigDecimal.ZERO :
                DecAdjApprGridHelper.convertAmountByExrate(rateManager, middleValue, amount,
                        stdCurrencyId, currencyId, exctableId, rateDate, true);

        // 计算薪资比
        BigDecimal salaryPercent = SalaryStdCalculateHelper.calcSalaryRatioNew(amount, stdMiddleValue, coefficientValue);
        // 计算薪幅比
        BigDecimal salarySeeprate = SalaryStdCalculateHelper.calcSalaryPermeability(amount, stdIntervalMin, stdIntervalMax, coefficientValue);
        logger.info(
            "setSalaryPercentAndSeepRateInfo adjFileId={}, standardItemId={}, currencyId={}, stdCurrencyId={}, gradeId={}, rankId={}, salaryStdId={}, intervalMin={}, intervalMax={}, middleValue={}, amount={}, stdIntervalMin={}, stdIntervalMax={}, stdMiddleValue={}, salaryPercent={}, salarySeeprate={}, coefficientVid={}, coefficientValue={}",
            adjFileId, standardItemId, currencyId, stdCurrencyId, gradeId, rankId, salaryStdId, intervalMin, intervalMax, middleValue, amount, stdIntervalMin,
            stdIntervalMax, stdMiddleValue, salaryPercent, salarySeeprate, coefficientVid, coefficientValue);

        // 薪资比
        if (entryPropertySet.contains("salarypercent")) {
            // Both ratios were computed from the entry amount, the converted middle, minimum and
            // maximum values, and the coefficient value.
            adjApprPersonEntry.set("salarypercent", salaryPercent);
        }
           
        // 薪幅比
        if (entryPropertySet.contains("salaryseeprate")) {
            adjApprPersonEntry.set("salaryseeprate", salarySeeprate);
        }
           
        // 存储薪等范围数据最小值
        if (entryPropertySet.contains(DecAdjApprConstants.KEY_INTERVALMIN)) {
            // The stored bounds are the converted values, not the raw values taken from the
            // standard.
            adjApprPersonEntry.set(DecAdjApprConstants.KEY_INTERVALMIN, stdIntervalMin);
        }
        // 存储薪等范围数据最大值
        if (entryPropertySet.contains(DecAdjApprConstants.KEY_INTERVALMAX)) {
            adjApprPersonEntry.set(DecAdjApprConstants.KEY_INTERVALMAX, stdIntervalMax);
        }
        // 存储薪等范围数据中间值
        if (entryPropertySet.contains(DecAdjApprConstants.KEY_INTERVALMIDDLE)) {
            adjApprPersonEntry.set(DecAdjApprConstants.KEY_INTERVALMIDDLE, stdMiddleValue);
        }
    }

    /**
     * 组装标准金额、金额逻辑
     * 
     * @param adjApprPersonList 调薪人员动态对象列表
     * @param salaryStdAmountQueryResult 薪酬标准中的金额数据、薪资含义中的薪等信息、管控尺度数据包
     * @param entryPropertySet 单据体字段集合
     * @param sceneType 计算场景
     */
    public static void setStdAmountRelationInfo(List<DynamicObject> adjApprPersonList,
                                    List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult, Set<String> entryPropertySet, CalcSceneType sceneType) { // NOSONAR
        // Same keying and first-wins rule as in setSalaryPercentAndSeepRateInfo.
        Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap =
            salaryStdAmountQueryResult.stream().collect(Collectors.toMap(StdAmountAndSalaryCountQueryResult::getUnionId, Function.identity(), (key1, key2) -> key1));
        logger.info("setStdAmountRelationInfo salaryCountQueryResultMap result is={}", JSON.toJSONString(salaryCountQueryResultMap));

        Long adjFileId;

        for (DynamicObject adjApprPerson : adjApprPersonList) {
            adjFileId = adjApprPerson.getLong("adjfile.id");

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {

                Long personEntryId = adjApprPersonEntry.getLong("id");
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode()) && personEntryId > 0) {
                    continue;
                }

                doSetStdAmountRelationInfo(entryPropertySet, salaryCountQueryResultMap, adjFileId, adjApprPersonEntry);
            }
        }
    }

    /**
     * Sets the standard amount and the amount logic of one entry from the standard result found
     * under its stdId_itemId_gradeId_rankId key.
     */
    public static void doSetStdAmountRelationInfo(Set<String> entryPropertySet, Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap, Long adjFileId, DynamicObject adjApprPersonEntry) {
        Long standardItemId = adjApprPersonEntry.getLong("standarditem.id");

        Object gradeObj = adjApprPersonEntry.get("grade");
        // Same Long-or-object reduction as in doSetSalaryPercentAndSeepRateInfo, with 0 for an
        // empty grade or rank.
        Long gradeId =
            gradeObj instanceof Long ? (Long)gradeObj : Objects.isNull(gradeObj) ? 0L : ((DynamicObject)gradeObj).getLong("id");

        Object rankObj = adjApprPersonEntry.get("rank");

        Long rankId =
            rankObj instanceof Long ? (Long)rankObj : Objects.isNull(rankObj) ? 0L : ((DynamicObject)rankObj).getLong("id");
        Long salaryStdId = adjApprPersonEntry.getLong("salarystd.id");

        String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);

        // 计算类型
        String calType = adjApprPersonEntry.getString("calctype");

        // 项目、薪酬标准、薪等有一个为空，就不进行匹配再走默认逻辑
        if (standardItemId == 0L || salaryStdId == 0L || gradeId == 0L) {
            // 金额逻辑需要默认为单据体中已有的金额
            BigDecimal amount = adjApprPersonEntry.getBigDecimal("amount");
            // Without a full key, the amount logic falls back to the entry's current amount,
            // written even when the field is not in the property set. A null amount leaves the
            // amount logic unchanged.
            if (!Objects.isNull(amount)) {
                adjApprPersonEntry.set(DecAdjApprConstants.KEY_AMOUNTLOGIC, amount);
            }
            return;
        }

        StdAmountAndSalaryCountQueryResult stdAmountQueryResult = salaryCountQueryResultMap.get(unionId);
        // 上述数据存在空的情况，进行空校验
        if (stdAmountQueryResult == null) {
            // Without a standard result, neither the standard amount nor the amount logic changes.
            return;
        }
        BigDecimal standardAmountBD = stdAmountQueryResult.getAmount();

        // 标准金额
        if (entryPropertySet.contains(DecAdjApprConstants.KEY_STDAMOUNT)) {
            adjApprPersonEntry.set(DecAdjApprConstants.KEY_STDAMOUNT, standardAmountBD);
        }

        // 系数值
        BigDecimal coefficientValue = getCoefficientValue(adjApprPersonEntry);

        // 计算金额
        BigDecimal stdMulCoffAmount = null;
        if (standardAmountBD != null) {
            // Example: standard amount 1000 with coefficient 1.2 gives 1200.0. With no coefficient
            // the factor is 1, so the standard amount passes through unchanged.
            stdMulCoffAmount = coefficientValue.multiply(standardAmountBD);
        }
        logger.info("setStdAmountRelationInfo adjFileId={}, standardItemId={}, gradeId={}, rankId={}, salaryStdId={}, standardAmountBD={}, coefficientValue={}, stdMulCoffAmount={}", adjFileId, standardItemId, gradeId, rankId,
            salaryStdId, standardAmountBD, coefficientValue, stdMulCoffAmount);

        // 金额逻辑
        if (entryPropertySet.contains(DecAdjApprConstants.KEY_AMOUNTLOGIC)) {
            int currencyScale = adjApprPersonEntry.getInt("currency.amtprecision");
            if (stdMulCoffAmount != null) {
                // Rounded half up to the entry currency's amount precision; for example, 1234.567
                // at precision 2 becomes 1234.57.
                stdMulCoffAmount = stdMulCoffAmount.setScale(currencyScale, BigDecimal.ROUND_HALF_UP);
            }

            BigDecimal amount = adjApprPersonEntry.getBigDecimal("amount");
            // For calculation types other than RATIO and AMOUNT, the amount logic always follows
            // the standard. For RATIO and AMOUNT, an amount already on the entry wins, and the
            // standard only fills an empty one.
            if (!CalcType.RATIO.getCode().equals(calType) && !CalcType.AMOUNT.getCode().equals(calType)) {
                adjApprPersonEntry.set(DecAdjApprConstants.KEY_AMOUNTLOGIC, stdMulCoffAmount);
            } else if (!Objects.isNull(amount)) {
                adjApprPersonEntry.set(DecAdjApprConstants.KEY_AMOUNTLOGIC, amount);
            } else {
                adjApprPersonEntry.set(DecAdjApprConstants.KEY_AMOUNTLOGIC, stdMulCoffAmount);
            }
        }
    }

    /**
     * 取系数值，无系数时为1
     *
     * @param adjApprPersonEntry
     * @return
     */
    private static BigDecimal getCoefficientValue(DynamicObject adjApprPersonEntry) {
        DynamicObject coefficientDyobj = adjApprPersonEntry.getDynamicObject("coefficient");
        BigDecimal coefficientvalue = BigDecimal.ONE;
        if (!SWCBaseUtils.isEmpty(coefficientDyobj)) {
            coefficientvalue = coefficientDyobj.getBigDecimal("coefficientvalue");
        }
        return coefficientvalue;
    }

    /**
     * Applies doSetFinalAmountRelationInfo to each entry with one shared rate manager. In the
     * add-person scene it skips saved entries.
     */
    public static void setFinalAmountRelationInfo(List<DynamicObject> adjApprPersonList, Set<String> entryPropertySet, long exctableId, Date rateDate, CalcSceneType sceneType) {
        BillExRateManager rateManager = new BillExRateManager();

        for (DynamicObject adjApprPerson : adjApprPersonList) {

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {

                Long personEntryId = adjApprPersonEntry.getLong("id");
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode()) && personEntryId > 0) {
                    continue;
                }

                doSetFinalAmountRelationInfo(entryPropertySet, exctableId, rateDate, rateManager, adjApprPersonEntry);
            }
        }
    }


    /**
     * 组装最终金额
     *
     * @param entryPropertySet
     * @param exctableId
     * @param rateDate
     * @param rateManager
     * @param adjApprPersonEntry
     */
    public static void doSetFinalAmountRelationInfo(Set<String> entryPropertySet, long exctableId, Date rateDate, BillExRateManager rateManager, DynamicObject adjApprPersonEntry) {
        // 薪酬标准对象
        DynamicObject salaryStdDynamicObject = adjApprPersonEntry.getDynamicObject("salarystd");

        // An entry without a salary standard keeps its amount, because the method returns before
        // writing it.
        if (salaryStdDynamicObject == null) {
            return;
        }

        // 逻辑计算金额
        BigDecimal logicAmount = adjApprPersonEntry.getBigDecimal(DecAdjApprConstants.KEY_AMOUNTLOGIC);

        // 最终金额
        BigDecimal finalAmount = null;
        // A null amount logic leaves finalAmount null, so the amount field is cleared at the end.
        if (logicAmount != null) {
            // 标准币别
            long stdCurrency = salaryStdDynamicObject.getLong("currency.id");

            // 调薪币别
            long decCurrency = adjApprPersonEntry.getLong("currency.id");
            int decCurrencyScale = adjApprPersonEntry.getInt("currency.amtprecision");
            // Matching currencies need no rate. The amount logic is taken as it is, and the stored
            // rate is cleared without checking the property set.
            if (stdCurrency == decCurrency) {
                finalAmount = logicAmount;
                adjApprPersonEntry.set(DecAdjApprConstants.KEY_EXRATEVALUE, null);
            } else {
                if (stdCurrency > 0L && decCurrency > 0L) {
                    // A new rate is fetched only when there is a table and a date. Otherwise the
                    // rate and quote type already on the entry are used below.
                    if (exctableId > 0L && rateDate != null) {
                        // The lookup key runs from the entry currency to the standard currency,
                        // for the bill's rate date and table.
                        ExchangeRateInfo exrateInfo = rateManager
                                .getExRate(new ExRateKey(decCurrency, stdCurrency, rateDate.getTime(), exctableId));
                        if (exrateInfo != null) {
                            Boolean quoteType = exrateInfo.getQuoteType();
                            BigDecimal exchangeRate = exrateInfo.getExchangeRate();
                            if (exchangeRate != null) {
                                // 汇率
                                if (entryPropertySet.contains(DecAdjApprConstants.KEY_EXRATEVALUE)) {
                                    adjApprPersonEntry.set(DecAdjApprConstants.KEY_EXRATEVALUE, exchangeRate);
                                }

                                // 折算方式
                                if (entryPropertySet.contains(DecAdjApprConstants.KEY_QUOTETYPE)) {
                                    adjApprPersonEntry.set(DecAdjApprConstants.KEY_QUOTETYPE, quoteType);
                                }
                            }
                        } else {
                            // A failed lookup clears the stored rate, so the final amount below
                            // comes out null. The quote type is kept.
                            if (entryPropertySet.contains(DecAdjApprConstants.KEY_EXRATEVALUE)) {
                                adjApprPersonEntry.set(DecAdjApprConstants.KEY_EXRATEVALUE, null);
                            }
                        }
                    }
                    // Reads back the values just written, or the earlier values when no lookup
                    // ran.
                    BigDecimal exrateValue = adjApprPersonEntry.getBigDecimal("exratevalue");
                    boolean quoteType = adjApprPersonEntry.getBoolean("quotetype");

                    // 汇率为空或为0时最终金额保持为空
                    if (exrateValue != null && exrateValue.compareTo(BigDecimal.ZERO) != 0) {
                        // Example: amount logic 1000 at rate 7 gives 1000 / 7 = 142.86 at
                        // precision 2 when quotetype is true, and 1000 * 7 = 7000.00 when it is
                        // false.
                        if (quoteType) {
                            // 折算方式为是，除以汇率
                            BigDecimal exrateCurrent = logicAmount.divide(exrateValue, decCurrencyScale, BigDecimal.ROUND_HALF_UP);
                            finalAmount = exrateCurrent;
                        } else {
                            // 折算方式为否，乘以汇率
                            BigDecimal exrateCurrent = logicAmount.multiply(exrateValue).setScale(decCurrencyScale, BigDecimal.ROUND_HALF_UP);
                            finalAmount = exrateCurrent;
                        }
                    }
                }
            }
        }

        if (entryPropertySet.contains("amount")) {
            // The result is written even when it is null, so a missing rate or a missing amount
            // logic clears the amount.
            adjApprPersonEntry.set("amount", finalAmount);
        }
    }

    /**
     * 获取薪酬标准中的金额数据、薪资含义中的薪等信息、管控尺度
     * 
     * @param adjApprPersonList 调薪人员动态对象列表
     * @return List<StdAmountAndSalaryCountQueryResult> 获取薪酬标准中的金额数据、薪资含义中的薪等信息、管控尺度数据包
     */
    public static List<StdAmountAndSalaryCountQueryResult> getStdAmountQueryResult(List<DynamicObject> adjApprPersonList) {
        // Collects one query parameter for each entry that has an item, a standard and a grade;
        // the rank may be 0.
        Set<StdAmountQueryParam> salaryStdAmountParams = new HashSet<>(10);

        Long standardItemId;
        // 薪等
        Long gradeId;
        Long rankId;
        // 薪酬标准
        Long salaryStdId;
        for (DynamicObject adjApprPerson : adjApprPersonList) {

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                standardItemId = adjApprPersonEntry.getLong("standarditem.id");

                Object gradeObj = adjApprPersonEntry.get("grade");
                gradeId =
                    gradeObj instanceof Long ? (Long)gradeObj : Objects.isNull(gradeObj) ? 0L : ((DynamicObject)gradeObj).getLong("id");

                Object rankObj = adjApprPersonEntry.get("rank");
                rankId =
                    rankObj instanceof Long ? (Long)rankObj : Objects.isNull(rankObj) ? 0L : ((DynamicObject)rankObj).getLong("id");
                salaryStdId = adjApprPersonEntry.getLong("salarystd.id");

                // 项目、薪酬标准、薪等有一个为空，就不进行匹配
                if (standardItemId == 0L || salaryStdId == 0L
                    || gradeId == 0L) {
                    continue;
                }

                String unionId = String.format("%s_%s_%s_%s", salaryStdId, standardItemId, gradeId, rankId);

                StdAmountQueryParam stdAmountQueryParam = buildStdAmountQueryParam(gradeId, rankId, salaryStdId, standardItemId, unionId);

                salaryStdAmountParams.add(stdAmountQueryParam);
            }
        }

        // 无查询参数时直接返回空结果
        if (salaryStdAmountParams.isEmpty()) {
            // No service call is made when no entry has all three ids.
            return Collections.emptyList();
        }

        logger.info("getStdAmountQueryResult params is={}", JSON.toJSONString(salaryStdAmountParams));

        SalaryStdApplicationService salaryStdApplicationService =
            (SalaryStdApplicationService)DomainFactory.getInstance(SalaryStdApplicationService.class);
        // 查询符合条件的薪酬标准中的金额数据、薪资含义中的信息、管控尺度数据包
        List<StdAmountAndSalaryCountQueryResult> stdAmountAndSalaryCountQueryResults =
            salaryStdApplicationService.queryAmountAndSalaryCount(new ArrayList<>(salaryStdAmountParams));

        logger.info("getStdAmountQueryResult result is={}", JSON.toJSONString(stdAmountAndSalaryCountQueryResults));
        // The list is returned as the service gives it. Callers key it by unionId, and the first
        // result wins when ids repeat.
        return stdAmountAndSalaryCountQueryResults;
    }

    /**
     * 构造获取金额，薪资个数的入参
     * 
     * @param gradeId 薪等
     * @param rankId 薪档
     * @param salaryStdId 薪酬标准id
     * @param standardItemId 标准项目id
     * @param unionId 薪酬标准ID_标准项目ID_薪等ID_薪档ID
     * @return
     */
    public static StdAmountQueryParam buildStdAmountQueryParam(Long gradeId, Long rankId, Long salaryStdId,
                                                         Long standardItemId, String unionId) {
        // The unionId is set on the parameter so that each returned result can be matched back to
        // its entry by the same key.
        StdAmountQueryParam stdAmountQueryParam = new StdAmountQueryParam();
        stdAmountQueryParam.setGradeId(gradeId);
        stdAmountQueryParam.setRankId(rankId);
        stdAmountQueryParam.setStdTabId(salaryStdId);
        stdAmountQueryParam.setItemId(standardItemId);
        stdAmountQueryParam.setUnionId(unionId);
        return stdAmountQueryParam;
    }

    /**
     * 组装调薪前数据范围字段
     * @param matchStdResult 薪酬标准匹配结果
     * @param adjApprPersonList 调薪人员动态对象列表
     * @param entryPropertySet 单据体字段集合
     */
    private static void setMatchResultRangeData(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                    List<DynamicObject> adjApprPersonList, Set<String> entryPropertySet) {
        // Writes the match's range data as JSON into salargrel for every matched entry, saved
        // entries included. setStdOverStandParam parses this JSON back, and
        // intelligentBatchCalculator sums its length.
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            Long adjFileId = adjApprPerson.getLong("adjfile.id");
            if (MapUtils.isEmpty(matchStdResult.get(adjFileId))) {
                continue;
            }
            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            SalaryStdMatchResultNew salaryStdMatchResult;
            Long standardItemId;
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                standardItemId = adjApprPersonEntry.getLong("standarditem.id");
                salaryStdMatchResult = matchStdResult.get(adjFileId).get(standardItemId);

                if (salaryStdMatchResult == null) {
                    continue;
                }
                // 调薪前数据范围信息
                Map<Long, List<Long>> rangeDataMap = salaryStdMatchResult.getRangeData();
                if(MapUtils.isNotEmpty(rangeDataMap) && entryPropertySet.contains("salargrel")) {
                    adjApprPersonEntry.set("salargrel",JSON.toJSONString(rangeDataMap));
                }
            }
        }
    }
    

    /**
     * 组装职级职等信息
     * 
     * @param matchStdResult 薪酬标准匹配结果
     * @param adjApprPersonList 调薪人员动态对象列表
     * @param entryPropertySet 单据体字段集合
     * @param attributionType 调薪归属类型
     * @param billModel 调薪审批单数据模型
     * @param sceneType 计算场景
     */
    public static void setGradeAndRankRelationInfo(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                     List<DynamicObject> adjApprPersonList, Set<String> entryPropertySet, String attributionType, IDataModel billModel, CalcSceneType sceneType) {
        
        // Identical to the DynamicObject overload, except that caltype is read from the model's
        // data entity.
        String calcType = billModel.getDataEntity().getString("caltype");
        // 计算类型不是职级职等的场景，不设置职级职等信息
        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType) && !CalcType.GRADE_RANK.getCode().equals(calcType)) {
            // For ADJATTRTYPE, grade and rank are set only when the calculation type is
            // GRADE_RANK. Every other attribution type always continues.
            return;
        }

        Long adjFileId;
        // 获取薪酬标准匹配结果
        SalaryStdMatchResultNew salaryStdMatchResult;
        Long standardItemId;

        // 是否同时匹配职级职等
        String isMatchGradeRank;
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            adjFileId = adjApprPerson.getLong("adjfile.id");
            if (MapUtils.isEmpty(matchStdResult.get(adjFileId))) {
                continue;
            }

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {

                Long personEntryId = adjApprPersonEntry.getLong("id");
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode()) && personEntryId > 0) {
                    continue;
                }

                standardItemId = adjApprPersonEntry.getLong("standarditem.id");
                salaryStdMatchResult = matchStdResult.get(adjFileId).get(standardItemId);

                if (salaryStdMatchResult == null) {
                    continue;
                }
                // 调薪前数据范围信息
                Map<Long, List<Long>> rangeDataMap = salaryStdMatchResult.getRangeData();
                // A match with empty range data leaves grade, rank, the match flag and the
                // strategy as they are.
                if (MapUtils.isEmpty(rangeDataMap)) {
                    continue;
                }
                // 薪等
                Long gradeId = salaryStdMatchResult.getGradeId();
                if (entryPropertySet.contains("grade")) {
                    // Grade and rank are written as plain ids, which is why the readers of these
                    // fields accept a Long as well as an object.
                    adjApprPersonEntry.set("grade", gradeId);
                }

                // 薪档
                Long rankId = salaryStdMatchResult.getRankId();

                if (entryPropertySet.contains("rank")) {
                    adjApprPersonEntry.set("rank", rankId);
                }

                isMatchGradeRank = salaryStdMatchResult.getIsMatchGradeRank();

                if (entryPropertySet.contains("ismatchgraderank")) {
                    adjApprPersonEntry.set("ismatchgraderank", isMatchGradeRank);
                }

                // 匹配策略
                String matchStrategy = salaryStdMatchResult.getMatchStrategy();
                if (entryPropertySet.contains("matchstrategy")) {
                    adjApprPersonEntry.set("matchstrategy", matchStrategy);
                }
            }
        }
    }

    /**
     * 组装职级职等信息
     *
     * @param matchStdResult 薪酬标准匹配结果
     * @param adjApprPersonList 调薪人员动态对象列表
     * @param entryPropertySet 单据体字段集合
     * @param attributionType 调薪归属类型
     * @param billModel 调薪审批单动态对象
     * @param sceneType 计算场景
     */
    public static void setGradeAndRankRelationInfo(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                                   List<DynamicObject> adjApprPersonList, Set<String> entryPropertySet, String attributionType, DynamicObject billModel, CalcSceneType sceneType) {

        // Called by setAdjApprPersonListOne with the bill object. It follows the same rules as the
        // model overload.
        String calcType = billModel.getString("caltype");
        // 计算类型不是职级职等的场景，不设置职级职等信息
        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType) && !CalcType.GRADE_RANK.getCode().equals(calcType)) {
            return;
        }

        Long adjFileId;
        // 获取薪酬标准匹配结果
        SalaryStdMatchResultNew salaryStdMatchResult;
        Long standardItemId;

        // 是否同时匹配职级职等
        String isMatchGradeRank;
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            adjFileId = adjApprPerson.getLong("adjfile.id");
            if (MapUtils.isEmpty(matchStdResult.get(adjFileId))) {
                continue;
            }

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {

                Long personEntryId = adjApprPersonEntry.getLong("id");
                if (CalcSceneType.ADD_PERSON.getCode().equals(sceneType.getCode()) && personEntryId > 0) {
                    continue;
                }

                standardItemId = adjApprPersonEntry.getLong("standarditem.id");
                salaryStdMatchResult = matchStdResult.get(adjFileId).get(standardItemId);

                if (salaryStdMatchResult == null) {
                    continue;
                }
                // 调薪前数据范围信息
                Map<Long, List<Long>> rangeDataMap = salaryStdMatchResult.getRangeData();
                if (MapUtils.isEmpty(rangeDataMap)) {
                    continue;
                }
                // 薪等
                Long gradeId = salaryStdMatchResult.getGradeId();
                if (entryPropertySet.contains("grade")) {
                    adjApprPersonEntry.set("grade", gradeId);
                }

                // 薪档
                Long rankId = salaryStdMatchResult.getRankId();

                if (entryPropertySet.contains("rank")) {
                    adjApprPersonEntry.set("rank", rankId);
                }

                isMatchGradeRank = salaryStdMatchResult.getIsMatchGradeRank();

                if (entryPropertySet.contains("ismatchgraderank")) {
                    adjApprPersonEntry.set("ismatchgraderank", isMatchGradeRank);
                }

                // 匹配策略
                String matchStrategy = salaryStdMatchResult.getMatchStrategy();
                if (entryPropertySet.contains("matchstrategy")) {
                    adjApprPersonEntry.set("matchstrategy", matchStrategy);
                }
            }
        }
    }

    /**
     * 组装薪酬标准、频率、系数、币别
     * 
     * @param matchStdResult 薪酬标准匹配结果
     * @param adjApprPersonList 调薪人员动态对象列表
     * @param entryPropertySet 单据体字段集合
     * @param billModel 调薪审批单动态对象
     * @param dynamicObjectTypeMap 动态元数据模型Map
     */
    private static void setStdRelationInfo(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                           List<DynamicObject> adjApprPersonList, Set<String> entryPropertySet, DynamicObject billModel, Map<String, Object> dynamicObjectTypeMap) {
        // 存储薪酬标准id
        Set<Long> stdTableVidSet = new HashSet<>(16);

        // 存储系数id
        Set<Long> coefficientIdSet = new HashSet<>(16);
        Long adjFileId;
        // 获取薪酬标准匹配结果集
        Map<Long, SalaryStdMatchResultNew> salaryStdMatchResultMap;
        // 获取薪酬标准匹配结果
        SalaryStdMatchResultNew salaryStdMatchResult;
        Long standardItemId;
        // First pass: collects the standard version ids and coefficient ids of all matched
        // entries, saved ones included, so that each kind can be loaded in a single call.
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            adjFileId = adjApprPerson.getLong("adjfile.id");

            salaryStdMatchResultMap = matchStdResult.get(adjFileId);
            if (MapUtils.isEmpty(matchStdResult.get(adjFileId))) {
                continue;
            }

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {

                standardItemId = adjApprPersonEntry.getLong("standarditem.id");

                salaryStdMatchResult = salaryStdMatchResultMap.get(standardItemId);

                if (Objects.isNull(salaryStdMatchResult)) {
                    continue;
                }

                // 获取薪酬标准id的值
                stdTableVidSet.add(salaryStdMatchResult.getStdTableVid());

                // 获取系数的值
                coefficientIdSet.add(salaryStdMatchResult.getCoefficientVid());
            }
        }

        // 获取系数
        DynamicObjectType coefficientPropType = (DynamicObjectType)dynamicObjectTypeMap.get(AdjPersonPackageHelper.coefficientPropType);
        // 存储系数id和系数对象
        Map<Object, DynamicObject> coefficientObjMap = loadReferenceDataBatch(coefficientPropType, coefficientIdSet.toArray());

        // Standards are loaded by version id in one query and then looked up per entry below.
        SalaryStdTabService stdTabService = new SalaryStdTabService();
        Map<Long, DynamicObject> stdMap = stdTabService.queryStdObj(stdTableVidSet);
        Long stdTableVid;

        Long personEntryId;
        // Second pass: fills only the entries that are not yet saved.
        for (DynamicObject adjApprPerson : adjApprPersonList) {

            if (MapUtils.isEmpty(matchStdResult.get(adjApprPerson.getLong("adjfile.id")))) {
                continue;
            }

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                
                personEntryId = adjApprPersonEntry.getLong("id");
                
                // Saved entries keep their standard, frequency, coefficient and currency in every
                // scene. The other steps skip saved entries only in the add-person scene.
                if (personEntryId > 0) {
                    continue;
                }

                standardItemId = adjApprPersonEntry.getLong("standarditem.id");

                salaryStdMatchResult = matchStdResult.get(adjApprPerson.getLong("adjfile.id")).get(standardItemId);

                if (Objects.isNull(salaryStdMatchResult)) {
                    continue;
                }
                // 获取薪酬标准id
                stdTableVid = salaryStdMatchResult.getStdTableVid();

                // A standard version missing from the query result leaves the standard and
                // frequency unset, but coefficient and currency are still written.
                DynamicObject salaryStdDynamicObject = stdMap.get(stdTableVid);

                if (salaryStdDynamicObject != null) {
                    // 薪酬标准
                    if (entryPropertySet.contains("salarystd")) {
                        adjApprPersonEntry.set("salarystd", salaryStdDynamicObject);
                    }

                    // 频率
                    if (entryPropertySet.contains("frequency")) {
                        // The frequency comes from the standard itself, not from the match result.
                        adjApprPersonEntry.set("frequency", salaryStdDynamicObject.getDynamicObject("frequency"));
                    }
                }
                // 系数
                if (salaryStdMatchResult.getCoefficientVid() != null && entryPropertySet.contains("coefficient")) {
                    adjApprPersonEntry.set("coefficient", coefficientObjMap.get(salaryStdMatchResult.getCoefficientVid()));
                }
                
                // 币别
                if (entryPropertySet.contains("currency")) {
                    // Every new matched entry takes the bill header's currency, whatever the
                    // standard's currency is. The final-amount step converts between the two.
                    adjApprPersonEntry.set("currency", billModel.get("currency"));
                }
            }
        }
    }


    /**
     * 设置不显示在调薪明细字段上的标准对比信息
     * @param matchStdResult 薪酬标准匹配结果
     * @param adjDetailFieldToContrastCfg  调薪明细字段id与标准对比配置id映射的map
     * @param adjApprPersonList 调薪明细包动态对象列表
     * @param apprBillEntryPropertyMap 调薪单据体属性字段map
     */
    private static void setContrastCfgNotShowOnEntry(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                            Map<String, Long> adjDetailFieldToContrastCfg,
                                            List<DynamicObject> adjApprPersonList,
                                            Map<String, IDataEntityProperty> apprBillEntryPropertyMap) {
        // Runs after setPersonOtherInfo, so this key set holds only mapped fields that are on the
        // entry. Removing them from adjDetailFieldToContrastCfg leaves the mapped fields that are
        // not on the entry.
        Set<String> billEntryPropertySet = apprBillEntryPropertyMap.keySet();
        adjDetailFieldToContrastCfg.keySet().removeIf(item -> billEntryPropertySet.contains(item));
        if (MapUtils.isEmpty(adjDetailFieldToContrastCfg)) {
            // When every mapped field is on the entry, personattrdata is left as it was.
            return;
        }

        // 人员属性值
        Map<String, Object> personAttrValueMap;
        Long adjFileId;
        // 获取薪酬标准匹配结果集
        Map<Long, SalaryStdMatchResultNew> stdMatchResultMap;
        // 获取薪酬标准匹配结果
        SalaryStdMatchResultNew salaryStdMatchResult;
        Long standardItemId;
        Map<Long, Object> personPropValueMap;
        Long contrastCfgSetId;
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            // Each row gets a fresh map. When several entries of a row match, later entries
            // overwrite earlier values of the same field.
            personAttrValueMap = new HashMap<>(16);
            adjFileId = adjApprPerson.getLong("adjfile.id");
            stdMatchResultMap = matchStdResult.get(adjFileId);
            if (MapUtils.isEmpty(stdMatchResultMap)) {
                // A row without match results keeps its old personattrdata.
                continue;
            }

            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");

            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                standardItemId = adjApprPersonEntry.getLong("standarditem.id");

                salaryStdMatchResult = stdMatchResultMap.get(standardItemId);
                
                if (Objects.isNull(salaryStdMatchResult)) {
                    continue;
                }
                
                personPropValueMap = salaryStdMatchResult.getPersonPropValue();
                
                if (MapUtils.isEmpty(personPropValueMap)) {
                    continue;
                }
                Object personPropValueObj;
                for (Map.Entry<String, Long> subEntry : adjDetailFieldToContrastCfg.entrySet()) {
                    String adjDetailFieldKey = subEntry.getKey();
                    contrastCfgSetId = subEntry.getValue();
                    // Values are picked from the match's person property values by contrast config
                    // id.
                    personPropValueObj = personPropValueMap.get(contrastCfgSetId);
                    if (Objects.isNull(personPropValueObj)) {
                        continue;
                    }
                    if (apprBillEntryPropertyMap.get(adjDetailFieldKey) instanceof MulBasedataProp) {
                        List<Long> mulBaseDataIdList = (List)personPropValueObj;
                        personAttrValueMap.put(adjDetailFieldKey, mulBaseDataIdList);
                        continue;
                    }
                    personAttrValueMap.put(adjDetailFieldKey, personPropValueObj);
                }
            }
            
            // The map is written as JSON even when it is empty, which gives "{}".
            // convertAttrDataToAdjPerson reads it back in the same run.
            adjApprPerson.set("personattrdata", JSON.toJSONString(personAttrValueMap));
        }
    }


    /**
     * 转换属性字段到明细动态对象
     * @param adjApprPersonList 调薪明细包动态对象列表
     */
    private static void convertAttrDataToAdjPerson(List<DynamicObject> adjApprPersonList) {
        // Applies the personattrdata of every row, including data that was stored on saved rows
        // before this call.
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            String personAttrData = adjApprPerson.getString("personattrdata");
            if (StringUtils.isNotEmpty(personAttrData)) {
                // Parsed into a plain fastjson map, so the converter below turns each id into a
                // Long before setting it.
                Map<String, Object> personAttrDataMap = JSON.parseObject(personAttrData, Map.class);
                doConvertAttrDataToAdjPerson(adjApprPerson, personAttrDataMap);
            }
        }
    }

    private static void doConvertAttrDataToAdjPerson(DynamicObject adjApprPerson, Map<String, Object> personAttrDyDataMap) {
        // Holds the row's properties by name. putIfAbsent keeps the first property when two share
        // a name.
        Map<String, IDataEntityProperty> adjApprPropertyMap = new HashMap<>();
        adjApprPerson.getDynamicObjectType().getProperties().forEach(property ->
                adjApprPropertyMap.putIfAbsent(property.getName(), property));

        Object object;
        String personAttrKey;
        for (Map.Entry<String, Object> entry : personAttrDyDataMap.entrySet()) {

            personAttrKey = entry.getKey();
            object = personAttrDyDataMap.get(personAttrKey);

            IDataEntityProperty iDataEntityProperty = adjApprPropertyMap.get(personAttrKey);
            // Keys that are not properties of the row are ignored.
            if (Objects.isNull(iDataEntityProperty)) {
                continue;
            }


            if (iDataEntityProperty instanceof BasedataProp) {
                Object personAttrObj = entry.getValue();
                if (object != null && personAttrObj != null) {
                    // A single basedata value is stored as an id; for example, a parsed 123
                    // becomes 123L.
                    Long personAttrObjId = Long.valueOf(String.valueOf(personAttrObj));
                    adjApprPerson.set(personAttrKey, personAttrObjId);
                }

            } else if (iDataEntityProperty instanceof MulBasedataProp) {

                List<Object> personAttrObj = (List<Object>)entry.getValue();

                // A null or empty list leaves the field as it was.
                if (Objects.isNull(object) || personAttrObj.size()<= 0||((List)object).size()==0) {
                    continue;
                }

                List<Long> personAttrObjIdList = personAttrObj.stream().map(item -> Long.parseLong(String.valueOf(item))).collect(Collectors.toList());
                // A new collection replaces the field's whole value. Each element carries only the
                // basedata id, in fbasedataid_id.
                DynamicObjectType mulBaseDataPropertyType = ((MulBasedataProp)iDataEntityProperty).getDynamicCollectionItemPropertyType();
                DynamicObjectCollection multiBaseDataDyObjs = new DynamicObjectCollection(mulBaseDataPropertyType, null);

                for (Long multiBaseData : personAttrObjIdList) {
                    DynamicObject newMultiBaseData = new DynamicObject(multiBaseDataDyObjs.getDynamicObjectType());
                    newMultiBaseData.set("fbasedataid_id", multiBaseData);
                    multiBaseDataDyObjs.add(newMultiBaseData);
                }
                adjApprPerson.set(personAttrKey, multiBaseDataDyObjs);
            } else {
                // Every other field takes the parsed value as it is.
                adjApprPerson.set(personAttrKey, entry.getValue());
            }
        }
    }

    /**
     * 组装试用期信息
     * 
     * @param entryDateMap 入职日期
     * @param realRegularDateMap 实际转正日期
     * @param adjApprPersonList 调薪明细包动态对象列表
     * @param entryPropertySet 单据体字段集合
     */
    private static void setTrialPeriodInfo(Map<Long, DynamicObject> entryDateMap,
                                           Map<Long, DynamicObject> realRegularDateMap,
                                           List<DynamicObject> adjApprPersonList,
                                           Set<String> entryPropertySet) {
        DynamicObject entryDateDynamicObj;

        DynamicObject realRegularDateDynamicObj;

        Long personId;
        // 组装试用期信息
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            // Both maps are keyed by person id. When a person has no record, the row's field stays
            // unchanged.
            personId = adjApprPerson.getLong("person.id");
            entryDateDynamicObj = entryDateMap.get(personId);
            if (entryPropertySet.contains("entrydate") && entryDateDynamicObj != null) {
                //取任职开始日期
                adjApprPerson.set("entrydate", entryDateDynamicObj.getDate("startdate"));
            }

            realRegularDateDynamicObj = realRegularDateMap.get(personId);

            if (entryPropertySet.contains("realregulardate") && realRegularDateDynamicObj != null) {
                // 实际转正日期
                adjApprPerson.set("realregulardate", realRegularDateDynamicObj.getDate("realregulardate"));
            }
        }
    }


    /**
     * 组装协议工作地点、基准工作地点
     * 
     * @param contrWorkLocMap 协议工作地点
     * @param baseLocationcMap 基准工作地点
     * @param adjApprPersonList 调薪明细包动态对象列表
     * @param entryPropertySet 单据体字段集合
     */
    private static void setContrWorkLocInfo(Map<Long, DynamicObject> contrWorkLocMap,
                                            Map<Long, DynamicObject> baseLocationcMap,
                                            List<DynamicObject> adjApprPersonList,
                                            Set<String> entryPropertySet) {
        DynamicObject contrWorkLoc;

        DynamicObject baseLocationc;

        Long personId;
        // 组装协议工作地点和基准工作地点
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            personId = adjApprPerson.getLong("person.id");
            // Contract work location and base location come from separate lookups, so either one
            // can be set without the other.
            contrWorkLoc = contrWorkLocMap.get(personId);
            baseLocationc = baseLocationcMap.get(personId);
            // 协议工作地点
            if (entryPropertySet.contains("agreedlocation") && contrWorkLoc != null) {
                adjApprPerson.set("agreedlocation", contrWorkLoc.getDynamicObject("agreedlocation"));
            }

            // 基准工作地点
            if (entryPropertySet.contains("baselocation") && baseLocationc != null) {
                adjApprPerson.set("baselocation", baseLocationc.getDynamicObject("location"));
            }
        }
    }

    /**
     * 组装人员关联信息
     * @param matchStdResult 薪酬标准匹配结果
     * @param adjApprPersonList 调薪明细包动态对象列表
     * @param adjDetailFieldToContrastCfg  调薪明细字段id与标准对比配置id映射的map
     * @param mulBaseDataPropertyToDynamicObjMap 调薪明细多选关联基础资料字段和动态对象的map
     * @param apprBillEntryPropertyMap 调薪单据体属性字段map
     */
    private static void setPersonRelationInfo(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult,
                                              List<DynamicObject> adjApprPersonList,
                                              Map<String, Long> adjDetailFieldToContrastCfg,
                                              Map<String, Object> mulBaseDataPropertyToDynamicObjMap,
                                              Map<String, IDataEntityProperty> apprBillEntryPropertyMap) {
        Long adjFileId;
        // 获取薪酬标准匹配结果集
        Map<Long, SalaryStdMatchResultNew> stdMatchResultMap;
        // 获取薪酬标准匹配结果
        SalaryStdMatchResultNew salaryStdMatchResult;
        Long standardItemId;
        Map<Long, Object> personPropValueMap;
        // For every matched entry of a row, each entry field that has a contrast config takes the
        // match's value for that config. Later entries of the same row overwrite earlier ones.
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            adjFileId = adjApprPerson.getLong("adjfile.id");
            stdMatchResultMap = matchStdResult.get(adjFileId);
            if (MapUtils.isEmpty(stdMatchResultMap)) {
                continue;
            }
            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                standardItemId = adjApprPersonEntry.getLong("standarditem.id");

                salaryStdMatchResult = stdMatchResultMap.get(standardItemId);
                
                if (Objects.isNull(salaryStdMatchResult)) {
                    continue;
                }

                personPropValueMap = salaryStdMatchResult.getPersonPropValue();

                if (MapUtils.isEmpty(personPropValueMap)) {
                    continue;
                }
                Long contrastCfgSetId;
                Object personPropValue;
                for (Map.Entry<String, IDataEntityProperty> apprBillEntryPropertyEntry : apprBillEntryPropertyMap.entrySet()) {
                    String apprBillEntryProperty = apprBillEntryPropertyEntry.getKey();
                    IDataEntityProperty apprBillEntryPropertyValue = apprBillEntryPropertyEntry.getValue();

                    if (!adjDetailFieldToContrastCfg.containsKey(apprBillEntryProperty)) {
                        continue;
                    }
                    contrastCfgSetId = adjDetailFieldToContrastCfg.get(apprBillEntryProperty);
                    personPropValue = personPropValueMap.get(contrastCfgSetId);
                    // A field without a config id, or without a value in this match, is left
                    // unchanged.
                    if (contrastCfgSetId != null && personPropValue != null) {
                        if (apprBillEntryPropertyValue instanceof MulBasedataProp) {
                            List<Long> mulBaseBataIdList = (List)personPropValue;
                            // Keeps only the preloaded basedata objects whose id appears in this
                            // row's value. Fields with no preloaded entry are skipped.
                            List<DynamicObject> preloadedDataObjList = (List<DynamicObject>)mulBaseDataPropertyToDynamicObjMap.get(apprBillEntryProperty);
                            if (!CollectionUtils.isEmpty(mulBaseBataIdList) && preloadedDataObjList != null) {
                                List<DynamicObject> mulBaseDataDynamicObjList = preloadedDataObjList.stream()
                                        .filter(item -> mulBaseBataIdList.contains(item.get("id"))).collect(Collectors.toList());
                                DynamicObjectCollection mulBaseDataDynamicObj = adjApprPerson.getDynamicObjectCollection(apprBillEntryProperty);
                                // The row's collection is emptied and refilled, so the field ends
                                // up with exactly the preloaded objects listed for this entry.
                                mulBaseDataDynamicObj.clear();
                                for (DynamicObject multiBaseData : mulBaseDataDynamicObjList) {
                                    DynamicObject newMultiBaseData = new DynamicObject(mulBaseDataDynamicObj.getDynamicObjectType());
                                    // Each element wraps the whole preloaded object in
                                    // fbasedataid, whereas doConvertAttrDataToAdjPerson sets only
                                    // the id.
                                    newMultiBaseData.set("fbasedataid", multiBaseData);
                                    mulBaseDataDynamicObj.add(newMultiBaseData);
                                }
                                adjApprPerson.set(apprBillEntryProperty, mulBaseDataDynamicObj);
                            }
                        } else {
                            adjApprPerson.set(apprBillEntryProperty, personPropValue);
                        }
                    }
                }
            }
        }
    }


    /**
     * 转换标准对比配置项获取的多选基础资料对应字段值
     * @param apprBillEntryPropertyMap  调薪单据体属性字段map
     * @param adjDetailFieldToContrastCfg  调薪明细字段id与标准对比配置id映射的map
     * @param contrastCfgIdToIdMap 从薪酬标准匹配结果中获取的标准对比配置ID和该标准对应的多选基础资料id的map
     * @return
     */
    private static Map<String, Object> getMulBaseDataPropertyToDynamicObjMap(Map<String, IDataEntityProperty> apprBillEntryPropertyMap,
                                                 Map<String, Long> adjDetailFieldToContrastCfg,
                                                 Map<Long, List<Object>> contrastCfgIdToIdMap) {
        Map<String, Object> mulBaseDataPropertyToDynamicObjMap = new HashMap<>(16);
        Set<String> mulPropertySet = new HashSet<>(16);
        // Only the entry's multi-select basedata fields that have a contrast config and ids in the
        // match results are loaded.
        apprBillEntryPropertyMap.keySet().forEach(property1 -> {
            if (apprBillEntryPropertyMap.get(property1) instanceof MulBasedataProp) {
                mulPropertySet.add(property1);
            }
        });

        if (CollectionUtils.isEmpty(mulPropertySet)) {
            return new HashMap<>();
        }

        for (String property : mulPropertySet) {
            if (!adjDetailFieldToContrastCfg.containsKey(property)) {
                continue;
            }
            Long adjDetailFieldToValue = adjDetailFieldToContrastCfg.get(property);
            List<Object> contrastCfgIdValueList = contrastCfgIdToIdMap.get(adjDetailFieldToValue);
            if (CollectionUtils.isEmpty(contrastCfgIdValueList)) {
                continue;
            }
            
            // The field's basedata entity decides where the ids are loaded from.
            MulBasedataProp mulBasedataProp = (MulBasedataProp)apprBillEntryPropertyMap.get(property);
            String baseEntityId = mulBasedataProp.getBaseEntityId();
            if (baseEntityId != null && contrastCfgIdValueList != null) {
                // A local helper bound to that basedata entity. Inside this loop it shadows the
                // class field of the same name.
                SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(baseEntityId);
                DynamicObject[] attrDataObjs = serviceHelper.query(contrastCfgIdValueList.toArray());
                // Example: a field with config 30 and ids [1, 2, 3] maps to the three objects
                // loaded from that field's basedata entity. setPersonRelationInfo later filters
                // them for each entry.
                mulBaseDataPropertyToDynamicObjMap.put(property, Arrays.asList(attrDataObjs));
            }
        }
        return mulBaseDataPropertyToDynamicObjMap;
    }


    /**
     * 获取从薪酬标准匹配结果中获取的标准对比配置ID和该标准对应的多选基础资料id的map
     * @param matchStdResult 薪酬标准匹配结果
     * @return contrastCfgIdToIdMap 从薪酬标准匹配结果中获取的标准对比配置ID和该标准对应的多选基础资料id的map
     */
    private static Map<Long, List<Object>> getMulBaseDataConstrastCfgIdToIdMap(Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult) {
        // 存储所有调薪文件所包含的项目对应的调薪标准匹配结果中的标准对比分析字段数据
        Map<Long, Object> personPropValueMap = new HashMap<>(16);
        // Merges the person property values of every file and item into one map keyed by contrast
        // config id.
        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResultEntrySet : matchStdResult.entrySet()) {
            Map<Long, SalaryStdMatchResultNew> stdMatchResultMap = matchStdResultEntrySet.getValue();
            for (SalaryStdMatchResultNew salaryStdMatchResultNew : stdMatchResultMap.values()) {
                Map<Long, Object> personPropValue = salaryStdMatchResultNew.getPersonPropValue();
                // Example: config 30 with [1, 2] for one file and [2, 3] for another merges to [1,
                // 2, 3]. A value that is not a list is replaced by the later one in iteration
                // order.
                if (MapUtils.isNotEmpty(personPropValue)) {
                    // Multi-select id lists of the same config are united across files and items.
                    personPropValue.forEach((cfgId, value) -> personPropValueMap.merge(cfgId, value, (old, add) -> old instanceof List && add instanceof List
                            ? Arrays.asList(java.util.stream.Stream.concat(((List<?>) old).stream(), ((List<?>) add).stream()).distinct().toArray()) : add));
                }
            }
        }
        
        // 标准对比配置ID和该标准对应的多选基础资料id的map
        Map<Long, List<Object>> contrastCfgIdToIdMap = new HashMap<>(16);
        // 只保留值为List的标准对比配置（多选基础资料）
        for (Map.Entry<Long, Object> personPropValueEntrySet : personPropValueMap.entrySet()) {
            List<Object> contrastCfgIdToIdList = new ArrayList<>(personPropValueMap.size());
            Long contrastCfgId = personPropValueEntrySet.getKey();
            Object personPropValueObj = personPropValueMap.get(contrastCfgId);
            // Only list values, which hold the multi-select ids, are kept; single values are
            // dropped here.
            if (Objects.isNull(personPropValueObj) || !(personPropValueObj instanceof List)) {
                continue;
            }
            List<Object> personAttrKeyObjList = (List<Object>)personPropValueObj;
            // The ids are copied into a new list, so later changes to a match result's list do not
            // reach this map.
            personAttrKeyObjList.forEach(item -> contrastCfgIdToIdList.add(item));
            contrastCfgIdToIdMap.put(contrastCfgId, contrastCfgIdToIdList);
        }
        return contrastCfgIdToIdMap;
    }


    /**
     * 调薪文件关联信息
     *
     * @param adjFileDynamicObj 调薪文件动态对象
     * @param adjApprPerson 调薪明细动态对象
     * @param entryPropertySet 单据体字段
     */
    private static void setFileRelationInfo(DynamicObject adjFileDynamicObj, DynamicObject adjApprPerson, Set<String> entryPropertySet) {

        // 确认状态
        adjApprPerson.set("confirmstatus", ConfirmStatusEnum.UN_CONFIRM.getCode());

        // 同步状态
        adjApprPerson.set("synstatus", DecAdjSynStatusEnum.TO_SYNC.getCode());

        // 姓名
        if (entryPropertySet.contains("name")) {
            // Name and number are copied as strings from the file's person and employee, not as
            // references.
            adjApprPerson.set("name", adjFileDynamicObj.getString("person.name"));
        }

        // 工号
        if (entryPropertySet.contains("number")) {
            adjApprPerson.set("number", adjFileDynamicObj.getString("employee.empnumber"));
        }

        // 国家/地区
        if (entryPropertySet.contains("country")) {
            adjApprPerson.set("country", adjFileDynamicObj.getDynamicObject("country"));
        }

        if (entryPropertySet.contains("depcytype")) {
            adjApprPerson.set("depcytype", adjFileDynamicObj.getDynamicObject("depcytype"));
        }

        // 员工组
        if (entryPropertySet.contains("empgroup")) {
            adjApprPerson.set("empgroup", adjFileDynamicObj.getDynamicObject("empgroup"));
        }

        // 辅助管理组织
        if (entryPropertySet.contains("assoadminorg")) {
            // Fields filled from a sourcevid store the source version id as a long, not the
            // object. This applies to assoadminorg, adjfilevid, adminorg and stdscm.
            adjApprPerson.set("assoadminorg", adjFileDynamicObj.getLong("assoadminorg.sourcevid"));
        }

        // 组织
        if (entryPropertySet.contains("org")) {
            adjApprPerson.set("org", adjFileDynamicObj.getDynamicObject("org"));
        }

        // 工作单位
        if (entryPropertySet.contains("company")) {
            // The company comes through the file's empposorgrel reference.
            adjApprPerson.set("company", adjFileDynamicObj.getDynamicObject("empposorgrel.company"));
        }

        // 调薪文件V
        if (entryPropertySet.contains("adjfilevid")) {
            adjApprPerson.set("adjfilevid", adjFileDynamicObj.getLong("sourcevid"));
        }

        if (entryPropertySet.contains("depemp")) {
            adjApprPerson.set("depemp", adjFileDynamicObj.getDynamicObject("depemp"));
        }

        // 管理组织
        if (entryPropertySet.contains("adminorg")) {
            adjApprPerson.set("adminorg", adjFileDynamicObj.getLong("adminorg.sourcevid"));
        }

        // 人员
        if (entryPropertySet.contains("person")) {
            adjApprPerson.set("person", adjFileDynamicObj.getDynamicObject("person"));
        }

        // 雇员
        if (entryPropertySet.contains("employee")) {
            adjApprPerson.set("employee", adjFileDynamicObj.getDynamicObject("employee"));
        }

        // 薪酬架构
        if (entryPropertySet.contains("salarystructure")) {
            // The file property read here is salaystructure, while the entry field written is
            // salarystructure.
            adjApprPerson.set("salarystructure", adjFileDynamicObj.getDynamicObject("salaystructure"));
        }
        // 标准体系
        if (entryPropertySet.contains("stdscm")) {
            // 单选基础资料V字段
            adjApprPerson.set("stdscm", adjFileDynamicObj.getLong("stdscm.sourcevid"));
        }

        // 调薪文件
        if (entryPropertySet.contains("adjfile")) {
            // The file object itself becomes the row's adjfile, and later steps read it as
            // adjfile.id.
            adjApprPerson.set("adjfile", adjFileDynamicObj);
        }
    }

    /**
     * 组装薪酬标准匹配结果
     * 
     * @param addFileReturnDataList 查询调薪文件返回的字段
     * @param defaultBsed 审批单的生效日期
     */
    private static Map<Long, Map<Long, SalaryStdMatchResultNew>> getMatchStdResult(List<AddFileReturnData> addFileReturnDataList,
                                                                Date defaultBsed) {
        // 获取调薪文件id和标准项目id组合
        List<MatchStdTableWithAdjFileParam> paramList = getFileItemBsedMap(addFileReturnDataList, defaultBsed);
        // 薪酬标准匹配调薪文件的domain
        AdjApprovalApplicationService adjApprovalApplicationService =
            (AdjApprovalApplicationService)DomainFactory.getInstance(AdjApprovalApplicationService.class);
        // 组装薪酬标准匹配结果
        Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResult = adjApprovalApplicationService.batchMatchStdTable(paramList);

        // The result maps file id, then standard item id, to a match. A pair that was not sent,
        // such as one with a zero id, has no entry and is skipped by every step that reads the
        // map.
        return stdMatchResult;
    }


    /**
     * 构造调薪文件id为key，值为标准项目id的Map
     * 
     * @param addFileReturnDataList 调薪文件返回的字段
     * @return
     */
    private static Map<Long, List<Long>> getFileItemMap(List<AddFileReturnData> addFileReturnDataList) {
        Map<Long, List<Long>> fileToItemMap = new HashMap<>(16);
        Long fileId;
        Long itemId;
        for (AddFileReturnData addFileReturnData : addFileReturnDataList) {
            fileId = addFileReturnData.getAdjFileId();
            itemId = addFileReturnData.getStandardItemId();
            // A positive file id gets a list even if none of its items is positive. Example: pairs
            // (5,0), (5,7) and (0,9) give {5: [7]}.
            if (fileId > 0L) {
                List<Long> itemIdList = fileToItemMap.computeIfAbsent(fileId, key -> Lists.newArrayList());
                if (itemId > 0L) {
                    itemIdList.add(itemId);
                }
            }
        }
        return fileToItemMap;
    }

    /**
     * Sends every pair with positive file and item ids, each with the bill effective date as bsed.
     * A parameter object is created on every pass, but only valid pairs are kept.
     */
    private static List<MatchStdTableWithAdjFileParam> getFileItemBsedMap(List<AddFileReturnData> addFileReturnDataList, Date defaultBsed) { // NOSONAR
        // 构造匹配薪酬标准参数List<MatchStdTableWithAdjFileParam>
        List<MatchStdTableWithAdjFileParam> paramList = Lists.newArrayListWithExpectedSize(addFileReturnDataList.size());

        MatchStdTableWithAdjFileParam param;
        Long fileId;
        Long itemId;

        for (AddFileReturnData addFileReturnData : addFileReturnDataList) {
            param = new MatchStdTableWithAdjFileParam();
            fileId = addFileReturnData.getAdjFileId();
            itemId = addFileReturnData.getStandardItemId();
            if (fileId > 0L && itemId > 0L) {
                // 调薪文件id
                param.setAdjFileId(fileId);
                // 标准项目id
                param.setStdItemId(itemId);
                // 生效日期
                param.setBsed(defaultBsed);
                paramList.add(param);
            }
        }

        return paramList;
    }


    /**
     * 根据金额计算实发金额或者变动比
     * 
     * @param adjApprPersonList 调薪明细包动态对象列表
     * @param entryPropertySet 单据体字段
     * @param attributionType 归属类型
     * @param exctableId 调薪计发
     * @param rateDate 固定汇率日期
     */
    public static void setActualAmountOrRatioWithAmount(List<DynamicObject> adjApprPersonList,
                                           Set<String> entryPropertySet, String attributionType, long exctableId, Date rateDate) {
        // 调薪明细动态对象
        DynamicObject adjPersonEntryDyObj;

        // 归属类型为DECATTRTYPE时不计算
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            // There is no scene check here, so every entry, saved or new, is recomputed from its
            // current amounts.
            return;
        }

        DynamicObjectCollection adjPersonEntryDyObjs;

        for (DynamicObject adjApprPersonDyObj : adjApprPersonList) {
            // 获取明细分录动态对象
            adjPersonEntryDyObjs = adjApprPersonDyObj.getDynamicObjectCollection("entryentity");
            for (Iterator<DynamicObject> adjPersonEntryDyObjIterator = adjPersonEntryDyObjs.iterator(); adjPersonEntryDyObjIterator.hasNext();) {
                adjPersonEntryDyObj = adjPersonEntryDyObjIterator.next();

                doSetActualAmountOrRatio(entryPropertySet, exctableId, rateDate, adjPersonEntryDyObj);
            }
        }
    }

    /**
     * Computes the actual amount and the percent change of one entry against its previous salary,
     * after converting that salary into the entry's currency.
     */
    public static void doSetActualAmountOrRatio(Set<String> entryPropertySet, long exctableId, Date rateDate, DynamicObject adjPersonEntryDyObj) {
        BigDecimal actualRange;
        BigDecimal actualAmount;
        BigDecimal preSalary = adjPersonEntryDyObj.getBigDecimal("presalary");
        BigDecimal amount = adjPersonEntryDyObj.getBigDecimal("amount");
        // actualrange starts with the entry's stored value and keeps it when there is no positive
        // previous salary.
        actualRange = adjPersonEntryDyObj.getBigDecimal("actualrange");

        // 调整前金额为空或者不大于0不需要计算
        if (preSalary != null && preSalary.compareTo(BigDecimal.ZERO) > 0) {
            // 调整后金额不为空时计算变动比、实发金额
            if (amount != null) {
                // 换算币别后的调薪前金额
                preSalary = getCalPresalary(adjPersonEntryDyObj, exctableId, rateDate, preSalary);
                // 实发金额
                actualAmount = amount.subtract(preSalary);
                // 实际变动比
                actualRange = actualAmount.divide(preSalary, 10, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal.valueOf(100));
            } else {
                // 实际变动比清空
                actualRange = null;
                // 调薪后金额为空，实发金额也为空
                actualAmount = amount;
            }
        } else {
            // 实发金额取金额的值
            actualAmount = amount;
        }

        // Example in one currency: previous 1000 and amount 1200 give an actual amount of 200 and
        // a range of 200 / 1000 = 0.2 times 100 = 20.0000000000. With no positive previous salary,
        // the actual amount simply equals the amount.
        if (entryPropertySet.contains("actualrange")) {
            // 设置实际变动比
            adjPersonEntryDyObj.set("actualrange", actualRange);
        }

        if (entryPropertySet.contains("actualamount")) {
            // 设置实发金额
            adjPersonEntryDyObj.set("actualamount", actualAmount);
        }

        if (entryPropertySet.contains("amount")) {
            // 不改变调薪金额的值
            adjPersonEntryDyObj.set("amount", amount);
        }
    }

    private static BigDecimal getCalPresalary(DynamicObject adjPersonEntryDyObj, long exctableId, Date rateDate, BigDecimal preSalary) {
        // A new rate manager is created for each call, so lookups are not shared between entries
        // here.
        BillExRateManager rateManager = new BillExRateManager();
        // 获取调整前币别
        Long preCurrency = adjPersonEntryDyObj.getLong("precurrency.id");
        // 调薪后币别
        long adjCurrency = adjPersonEntryDyObj.getLong("currency.id");
        // 换算币别
        if (preCurrency == null || preCurrency <= 0L) {
            // 取薪酬标准的币别
            DynamicObject salaryStdDyn = adjPersonEntryDyObj.getDynamicObject("salarystd");
            if (salaryStdDyn != null) {
                // With no previous currency, the standard's currency is used instead.
                preCurrency = salaryStdDyn.getLong("currency.id");
            }
        }

        // Converts only when both currencies are positive and differ; the Long is unboxed for the
        // comparison.
        if (adjCurrency > 0L && preCurrency != adjCurrency && adjCurrency > 0L && preCurrency > 0L) {
            if (exctableId > 0L && rateDate != null) {
                // 函数获取汇率
                ExchangeRateInfo exrateInfo = rateManager
                        .getExRate(new ExRateKey(adjCurrency, preCurrency, rateDate.getTime(), exctableId));
                if (exrateInfo != null) {
                    Boolean quoteType = exrateInfo.getQuoteType();
                    BigDecimal exchangeRate = exrateInfo.getExchangeRate();
                    if (exchangeRate != null) {
                        // The rate and the quote type are written onto the entry without a
                        // property-set check.
                        adjPersonEntryDyObj.set("exratevalue", exchangeRate);
                        adjPersonEntryDyObj.set("quotetype", quoteType);
                        // Example: a previous salary of 1000 at rate 7 becomes 142.86 when the
                        // quote type is true (two decimals) and 7000 when it is false (no
                        // rounding).
                        if (quoteType) {
                            // 折算方式为是，除以汇率
                            preSalary = preSalary.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP);
                        } else {
                            // 折算方式为否，乘以汇率
                            preSalary = preSalary.multiply(exchangeRate);
                        }
                    }
                }
            }
        }
        return preSalary;
    }

    /**
     * 计算汇率
     * 
     * @param adjApprPersonList 调薪明细包动态对象列表
     * @param entryPropertySet 单据体字段
     * @param exctableId 调薪计发
     * @param rateDate 固定汇率日期
     */
    public static void setExchangeRateInfo(List<DynamicObject> adjApprPersonList, Set<String> entryPropertySet,
                                           long exctableId, Date rateDate) {
        // Unlike the final-amount step, this step has no scene check and sets only the rate
        // fields, not the amount.
        BillExRateManager rateManager = new BillExRateManager();

        for (DynamicObject adjApprPerson : adjApprPersonList) {
            // 获取单据体
            DynamicObjectCollection adjApprPersonEntryList = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {

                doSetExchangeRateInfo(entryPropertySet, exctableId, rateDate, rateManager, adjApprPersonEntry);
            }
        }
    }

    public static void doSetExchangeRateInfo(Set<String> entryPropertySet, long exctableId, Date rateDate, BillExRateManager rateManager, DynamicObject adjApprPersonEntry) {
        DynamicObject salaryStdDynamicObject = adjApprPersonEntry.getDynamicObject("salarystd");
        if (salaryStdDynamicObject == null) {
            return;
        }
        // 标准币别
        long stdCurrency = salaryStdDynamicObject.getLong("currency.id");
        // 调薪币别
        long decCurrency = adjApprPersonEntry.getLong("currency.id");
        // 币别、计发表、汇率日期均有值时设置汇率
        if (decCurrency > 0L && stdCurrency > 0L) {
            // Without a table and a date nothing changes. A failed lookup clears only the rate and
            // keeps the quote type.
            if (exctableId > 0L && rateDate != null) {
                // 函数获取汇率
                ExchangeRateInfo exrateInfo = rateManager
                        .getExRate(new ExRateKey(decCurrency, stdCurrency, rateDate.getTime(), exctableId));
                if (exrateInfo != null) {
                    Boolean quoteType = exrateInfo.getQuoteType();
                    BigDecimal exchangeRate = exrateInfo.getExchangeRate();
                    if (exchangeRate != null) {
                        // 汇率
                        if (entryPropertySet.contains(DecAdjApprConstants.KEY_EXRATEVALUE)) {
                            adjApprPersonEntry.set(DecAdjApprConstants.KEY_EXRATEVALUE, exchangeRate);
                        }

                        // 折算方式
                        if (entryPropertySet.contains(DecAdjApprConstants.KEY_QUOTETYPE)) {
                            adjApprPersonEntry.set(DecAdjApprConstants.KEY_QUOTETYPE, quoteType);
                        }
                    }
                } else {
                    if (entryPropertySet.contains(DecAdjApprConstants.KEY_EXRATEVALUE)) {
                        // 汇率为空，清空之前的汇率，折算方式不清空
                        adjApprPersonEntry.set(DecAdjApprConstants.KEY_EXRATEVALUE, null);
                    }
                }
            }
        }

    }

    /**
     * 封装加载批量查询结果
     * 
     * @param dt 传入的动态元数据对象模型
     * @param pkValues id组成的数组
     * @return Map<Object, DynamicObject> 批量加载的结果
     */
    public static Map<Object, DynamicObject> loadReferenceDataBatch(DynamicObjectType dt, Object[] pkValues) {
        // Loads all ids in one call through the platform reader that serves them from its cache,
        // and returns them keyed by primary key.
        return BusinessDataReader.loadFromCache(pkValues, dt);
    }

    /**
     * 获取模型属性，dynamicObjectTypeMap里面包括
     * adjFilePropType(调薪文件类型)、stdItemPropType(标准项目类型)、coefficientPropType(系数类型)、billEntryEntityType(单据体类型)
     *
     * @param billModel 调薪审批单动态对象模型
     * @return Map<String, Object> 动态元数据模型Map
     */
    public static Map<String, Object> getBillType(IDataModel billModel) {
        // 获取单据体
        EntityType entityType = (EntityType)billModel.getDataEntityType().getAllEntities().get("adjapprdetailentry");

        // 调薪文件字段
        BasedataProp adjFileProp = (BasedataProp)billModel.getProperty("dy_adjfile");

        // 标准项目字段
        BasedataProp stdItemProp = (BasedataProp)billModel.getProperty("dy_standarditem");
        // 系数字段
        BasedataProp coefficientProp = (BasedataProp)billModel.getProperty("dy_coefficient");

        // The four entries are the complex types of the dy_adjfile, dy_standarditem and
        // dy_coefficient properties and the adjapprdetailentry entry type, stored under the key
        // constants declared at the top.
        Map<String, Object> dynamicObjectTypeMap = new HashMap<>(16);
        dynamicObjectTypeMap.put(AdjPersonPackageHelper.adjFilePropType, (DynamicObjectType)adjFileProp.getComplexType());
        dynamicObjectTypeMap.put(AdjPersonPackageHelper.stdItemPropType, (DynamicObjectType)stdItemProp.getComplexType());
        dynamicObjectTypeMap.put(AdjPersonPackageHelper.coefficientPropType, (DynamicObjectType)coefficientProp.getComplexType());
        dynamicObjectTypeMap.put(AdjPersonPackageHelper.billEntryEntityType, entityType);

        return dynamicObjectTypeMap;
    }
    
    /**
     * 显示进度条
     * 
     * @param view 视图
     * @param customParams 自定义参数
     * @return
     */
    public static FormShowParameter showProgressForm(IFormView view, Map<String, Object> customParams) {
        // Opens the hcdm_addadjprogress form as a modal window with the caller's parameters.
        FormShowParameter fsp = new FormShowParameter();
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setFormId("hcdm_addadjprogress");
        fsp.setCustomParams(customParams);
        // The bean under ADD_ADJ_PERSON_BEAN is replaced by its JSON string from
        // SerializationUtils, so the progress form receives it as text.
        fsp.setCustomParam(AdjPersonPackageHelper.ADD_ADJ_PERSON_BEAN, SerializationUtils.toJsonString(customParams.get(AdjPersonPackageHelper.ADD_ADJ_PERSON_BEAN)));
        // Closing the form calls back DecAdjApprovalDetailPlugin, with CALLBACKID_CLOSE_ADJPRO as
        // the action id.
        fsp.setCloseCallBack(new CloseCallBack("kd.swc.hcdm.formplugin.adjapprbill.DecAdjApprovalDetailPlugin", CALLBACKID_CLOSE_ADJPRO));
        view.showForm(fsp);
        return fsp;
    }


    /**
     * 根据项目数量选择批次大小
     */
    public static int calBatchSize(int itemCount) {
        // The batch size shrinks as the item count grows, keeping files times items between 1000
        // and 2000 up to 100 items: 1 item gives 1000, 3 give 500 (1500), 10 give 200 (2000) and
        // 50 give 20 (1000). A count of 0 or below gets 1000, and more than 100 gets 1.
        if (itemCount <= 1) {
            return 1000;
        } else if (itemCount <= 3) {
            return 500;
        } else if (itemCount <= 10) {
            return 200;
        } else if (itemCount <= 20) {
            return 100;
        } else if (itemCount <= 30) {
            return 50;
        } else if (itemCount <= 50) {
            return 20;
        } else if (itemCount <= 100) {
            return 10;
        } else {
            return 1;
        }

    }

}
