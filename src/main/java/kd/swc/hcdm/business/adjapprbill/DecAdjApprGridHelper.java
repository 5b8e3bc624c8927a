/*
 * Static helpers behind the adjustment approval bill grid: they load adjustment person records (a
 * header plus an "entryentity" collection of item rows), turn them into bill grid rows, and write
 * grid edits, copies, deletions and recalculations back to those records. Grid loading starts in
 * getAdjPersonDbData and runs through queryBillEntryDataFromDb, which pages entry ids with
 * hand-built SQL, loads the matching persons in chunks of BATCH_SIZE, copies shared fields into
 * rows, restores the SQL order, renumbers "seq" and fills derived columns. The recalculation
 * methods query the persons visible under getEntryFilterQFilter and change their entries in
 * memory. They then save the bill and the persons together in one transaction. All of these
 * methods share the static service helpers for persons and bills.
 */
package kd.swc.hcdm.business.adjapprbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.query.util.QFilterUtilHR;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.common.Pair;
import kd.sdk.swc.hcdm.common.stdtab.SalaryCountAmountMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdAmountAndSalaryCountQueryResult;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.adjapprbill.entity.AdjApprPerQueryParam;
import kd.swc.hcdm.business.adjapprbill.entity.ExRateKey;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.adjapprbill.enums.YesOrNoEnum;
import kd.swc.hcdm.business.helper.DynamicObjectValueHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.entity.adjapprbill.AddFileReturnData;
import kd.swc.hcdm.common.entity.adjapprbill.AmountStdRangeEntity;
import kd.swc.hcdm.common.entity.adjapprbill.GradeAndRankNameEntity;
import kd.swc.hcdm.common.enums.CalcSceneType;
import kd.swc.hsbp.business.exchangerate.ExchangeRateInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCDbUtil;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 调整申请单控制层公共方法
 */
@SuppressWarnings(value="unchecked, rawtypes")
public class DecAdjApprGridHelper {
    private static final Log logger = LogFactory.getLog(DecAdjApprGridHelper.class);

    /**
     * Chunk size for splitting id lists into "in" queries and saves, also passed as the batch size
     * to the multithreaded grade and rank name lookups.
     */
    public static final int BATCH_SIZE = 500;

    /**
     * Shared helper for the adjustment person entity; the copy, save, delete and recalculation
     * methods all load and write persons through it, while some query methods create their own
     * helper per call.
     */
    private static SWCDataServiceHelper adjPersonServiceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
    /**
     * Shared helper for the bill header, used to save the bill inside the same transactions that
     * write its persons.
     */
    private static SWCDataServiceHelper adjBillServiceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");

    /**
     * Select list over the person entity's properties, built once when the class loads;
     * getAdjPersonDyObjs loads persons with it so every field the grid copy needs is present, and
     * it is exposed publicly as selectProperties.
     */
    private static final String adjApprPerSelectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_adjapprperson");

    public static final String selectProperties = adjApprPerSelectProperties;

    /**
     * 获取执行后的返回数据
     * 
     * @param fileObjMap
     */
    public static List<AddFileReturnData> getAddAdjFileReturnData(Map<Object, DynamicObject> fileObjMap) {
        /**
         * 1、根据调整档案获取数据
         * 2、根据以上逻辑处理业务数据
         */
        Map<Long, Map<Long, Set<Long>>> adjFileMap = getStdScmDataGroupByAdjFile(fileObjMap);
        // Grouping by file first lets the next step fetch every referenced standard scheme in one
        // batched call rather than once per file.
        return getStdScmEntryDataByAdjFileData(adjFileMap);
    }

    /**
     * Produces one AddFileReturnData for each matching combination of file, scheme version and
     * structure. It first merges the scheme-to-structure sets of all files so
     * SalaryStandardScmHelper is asked only once, then matches each file's pairs against the
     * returned scheme entries. Example: file 7 maps scheme 30 to structures {5}; if scheme 30
     * returns entries for structures 5 and 6, only the entry for 5 yields a row, which carries its
     * standard item, match flags and excess control. A scheme with no entries still yields one
     * row, so that file keeps a result.
     */
    public static List<AddFileReturnData> getStdScmEntryDataByAdjFileData(Map<Long, Map<Long, Set<Long>>> adjFileMap) {
        // Scheme version id to the union of structure ids asked for by any file; e.g. file A
        // {30:{5}} and file B {30:{6}} merge to {30:{5,6}}.
        Map<Long, Set<Long>> newStcToStrucMap = new HashMap(16);// 存储批量查询参数的
        adjFileMap.values().stream()
                .forEach(item -> item.keySet().stream().forEach(key -> {
                    Set<Long> salayStrucIdSet = newStcToStrucMap.computeIfAbsent(key, k -> Sets.newHashSet());
                    salayStrucIdSet.addAll(item.get(key));
                    newStcToStrucMap.put(key, salayStrucIdSet);
                }));

        Map<Long, List<DynamicObject>> stdScmMap = SalaryStandardScmHelper.queryStdScmByIds(newStcToStrucMap);
        List<AddFileReturnData> addFileReturnDataList = new ArrayList(10);// 返回结果集
        AddFileReturnData addFileReturnData = null;
        for (Iterator<Map.Entry<Long, Map<Long, Set<Long>>>> adjFileIterator = adjFileMap.entrySet().iterator(); adjFileIterator.hasNext();) {
            Map.Entry<Long, Map<Long, Set<Long>>> adjFileIteratorEntry = adjFileIterator.next();
            Long adjFileId = adjFileIteratorEntry.getKey();
            Map<Long, Set<Long>> adjFileIteratorEntryValue = adjFileIteratorEntry.getValue();
            for (Map.Entry<Long, Set<Long>> entry : adjFileIteratorEntryValue.entrySet()) {
                Long stdScmId = entry.getKey();
                Set<Long> salStructureIdSet = adjFileIteratorEntryValue.get(stdScmId);
                List<DynamicObject> stdScmDyObjList = stdScmMap.get(stdScmId);
                // No entries came back for this scheme version, so a single placeholder row is
                // emitted with the file and version but without item, match strategy or excess
                // control.
                if (CollectionUtils.isEmpty(stdScmDyObjList)) {
                    addFileReturnData = new AddFileReturnData();
                    addFileReturnData.setAdjFileId(adjFileId);
                    addFileReturnData.setStdScmVersionId(stdScmId);
                    if (CollectionUtils.isEmpty(salStructureIdSet)) {
                        addFileReturnData.setSalayStructureId(null);
                    } else {
                        // When the file asked for several structures under this version, only one
                        // is reported, and which one depends on HashSet iteration order.
                        addFileReturnData.setSalayStructureId(salStructureIdSet.stream().findFirst().get());
                    }
                    addFileReturnDataList.add(addFileReturnData);
                } else {
                    for (DynamicObject stdScmEntry : stdScmDyObjList) {
                        addFileReturnData = new AddFileReturnData();
                        addFileReturnData.setAdjFileId(adjFileId);
                        addFileReturnData.setStdScmVersionId(stdScmId);
                        addFileReturnData.setisMatchGradeRank(stdScmEntry.getString("ismatchgraderank"));
                        addFileReturnData.setMatchStrategy(stdScmEntry.getString("matchstrategy"));
                        long salStructurEntId = stdScmEntry.getLong("salstructurent.id");
                        addFileReturnData.setSalayStructureId(salStructurEntId);
                        addFileReturnData.setStandardItemId(stdScmEntry.getLong("standarditem.id"));
                        // A null excess control leaves the row's default in place instead of
                        // writing null over it.
                        if (stdScmEntry.getString("excesscontrol") != null) {
                            addFileReturnData.setExcessControl(stdScmEntry.getString("excesscontrol"));
                        }
                        // Entries of the same scheme that belong to structures this file did not
                        // ask for are dropped, and the row object built for them is discarded.
                        if (salStructureIdSet.contains(salStructurEntId)) {
                            addFileReturnDataList.add(addFileReturnData);
                        }
                    }
                }
            }
        }
        return addFileReturnDataList;
    }

    /**
     * Ignores the keys of the input map; each file object contributes its own "id", its scheme's
     * "sourcevid" and its salary structure id. File objects that share an id merge into one inner
     * map. Those that also share a version add their structure ids to one set, so duplicates
     * collapse.
     */
    private static Map<Long, Map<Long, Set<Long>>> getStdScmDataGroupByAdjFile(Map<Object, DynamicObject> fileObj) {
        /**
         * 以调整档案id为key，按薪酬标准表版本分组薪酬结构id
         */
        Map<Long, Map<Long, Set<Long>>> adjFileMap = new HashMap(16);
        for (Map.Entry<Object, DynamicObject> fileObjEntry : fileObj.entrySet()) {
            DynamicObject fileObjEntryValue = fileObjEntry.getValue();
            // 调整档案id
            Long adjFileId = fileObjEntryValue.getLong("id");
            // 薪酬标准码表
            Long stdScmVId = fileObjEntryValue.getLong("stdscm.sourcevid");
            Long salayStrucId = fileObjEntryValue.getLong("salaystructure.id");
            Map<Long, Set<Long>> idStcIdMap = adjFileMap.computeIfAbsent(adjFileId, k -> Maps.newHashMap());
            Set<Long> salayStrucIdSet = idStcIdMap.computeIfAbsent(stdScmVId, k -> Sets.newHashSet());
            salayStrucIdSet.add(salayStrucId);
            idStcIdMap.put(stdScmVId, salayStrucIdSet);
            adjFileMap.put(adjFileId, idStcIdMap);
        }
        return adjFileMap;
    }

    /**
     * 获取调整申请单、调整人员单据数据
     *
     * @param properties
     * @param adjApprPerQueryParam
     * @return
     */
    public static DynamicObject[] getAdjApprPersonData(String properties, AdjApprPerQueryParam adjApprPerQueryParam) {
        // A trivially true seed filter lets each optional condition below be and-ed onto it; a
        // parameter object with every criterion empty therefore matches all person records.
        QFilter qFilter = new QFilter("1", "=", 1);
        List<Long> adjApprBillIds = adjApprPerQueryParam.getAdjApprBillIds();
        if (CollectionUtils.isNotEmpty(adjApprBillIds)) {
            qFilter.and(new QFilter("adjapprbill", "in", adjApprBillIds));
        }
        Long adjApprBillId = adjApprPerQueryParam.getAdjApprBillId();
        // The bill id list and the single bill id both apply when present, joined with AND, so a
        // single id outside the list returns nothing.
        if (!Objects.isNull(adjApprBillId)) {
            qFilter.and(new QFilter("adjapprbill", "=", adjApprBillId));
        }
        Set<Long> adjFileIds = adjApprPerQueryParam.getAdjFileIds();
        if (CollectionUtils.isNotEmpty(adjFileIds)) {
            qFilter.and(new QFilter("adjfile", "in", adjFileIds));
        }
        List<Long> adjPersonIdList = adjApprPerQueryParam.getAdjPersonIdList();
        if (CollectionUtils.isNotEmpty(adjPersonIdList)) {
            qFilter.and(new QFilter("id", "in", adjPersonIdList));
        }
        Set<Long> personIds = adjApprPerQueryParam.getPersonIds();
        if (CollectionUtils.isNotEmpty(personIds)) {
            qFilter.and(new QFilter("person", "in", personIds));
        }
        List<String> synStatusList = adjApprPerQueryParam.getSynStatusList();
        if (CollectionUtils.isNotEmpty(synStatusList)) {
            qFilter.and(new QFilter("synstatus", "in", synStatusList));
        }
        List<String> confirmStatusList = adjApprPerQueryParam.getConfirmStatusList();
        if (CollectionUtils.isNotEmpty(confirmStatusList)) {
            qFilter.and(new QFilter("confirmstatus", "in", confirmStatusList));
        }
        QFilter permissionQFilter = adjApprPerQueryParam.getPermissionQFilter();
        if (!Objects.isNull(permissionQFilter)) {
            qFilter.and(permissionQFilter);
        }
        // Without a caller-supplied order, rows come back by entry sequence ascending.
        String orderBy = StringUtils.isNotBlank(adjApprPerQueryParam.getDefaultOrderBy()) ?
                adjApprPerQueryParam.getDefaultOrderBy() : "entryentity.seq asc";
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        // A fresh helper is created per call instead of using the shared person helper, and the
        // caller's property list decides which fields are loaded.
        return serviceHelper.query(properties, new QFilter[] {qFilter}, orderBy);
    }

    /**
     * 查询全部调整人员ID，根据最后更新时间
     *
     * @param billId 单据ID
     * @return 全部调整人员ID
     */
    public static List<Long> queryAllAdjPersonId(Long billId) {
        // Most recently updated persons come first, with the file id breaking ties.
        final String sql = "select fid from t_hcdm_adjapprper where fadjapprbillid = ? order by fupdatetime desc, fadjfileid asc";
        ArrayList<Long> result = Lists.newArrayListWithExpectedSize(10);
        // try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet dataSet = HCDMDbHelper.queryDataSet(sql, new Object[]{billId})) {
            while (dataSet.hasNext()) {
                result.add(dataSet.next().getLong("fid"));
            }
        }
        return result;
    }

    /**
     * 取任职信息入职日期
     *
     * @param personIds
     * @return
     */
    public static Map<Long, DynamicObject> getEntryDate(Set<Long> personIds) {
        // An empty set returns an immutable empty map without querying, so callers must not add to
        // the result.
        if (personIds.isEmpty()) {
            return Collections.emptyMap();
        }

        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empentrel");
        // Only the current version of each employment record is read.
        DynamicObject[] objects = service.query("person, startdate", new QFilter[] {
                new QFilter("person.id", "in", personIds),
                new QFilter("iscurrentversion", "=", "1")
        });

        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            // putIfAbsent keeps the first record returned for a person when several are current;
            // later ones are ignored rather than overwriting it.
            data.putIfAbsent(object.getLong("person.id"), object);
            logger.info("person is {} startdate is {}", object.getLong("person.id"), object.getDate("startdate"));
        }
        return data;
    }

    /**
     * 取转正日期
     *
     * @param personIds
     * @return
     */
    public static Map<Long, DynamicObject> getRealRegularDate(Set<Long> personIds) {
        if (personIds.isEmpty()) {
            return Collections.emptyMap();
        }

        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_trialperiod");
        // Along with the actual regularization date, each returned object also carries the
        // probation length and its unit.
        DynamicObject[] objects = service.query("person,realregulardate,probation,probationunit", new QFilter[] {
                new QFilter("person.id", "in", personIds),
                new QFilter("iscurrentversion", "=", "1")
        });

        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            // As above, the first current record per person is the one kept.
            data.putIfAbsent(object.getLong("person.id"), object);
            logger.info("person is {} realregulardate is {}", object.getLong("person.id"), object.getDate("realregulardate"));
        }
        return data;
    }

    /**
     * 取聘用合同劳动地点
     *
     * @param personIds
     * @return
     */
    public static Map<Long, DynamicObject> getContrWorkLoc(Set<Long> personIds) {
        if (personIds.isEmpty()) {
            return Collections.emptyMap();
        }

        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_contrworkloc");
        // Reads the agreed contract work location, keyed by person; like the other person-keyed
        // lookups it skips the query for an empty set.
        DynamicObject[] objects = service.query("person, agreedlocation", new QFilter[] {
                new QFilter("person.id", "in", personIds),
                new QFilter("iscurrentversion", "=", "1")
        });

        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("person.id"), object);
        }
        return data;
    }

    /**
     * 取基本信息户籍所在地
     *
     * @param personIds
     * @return
     */
    public static Map<Long, DynamicObject> getBaseLocation(Set<Long> personIds) {
        if (personIds.isEmpty()) {
            return Collections.emptyMap();
        }

        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_baselocation");
        // Reads the registered location, keyed by person, first current record winning.
        DynamicObject[] objects = service.query("person, location", new QFilter[] {
                new QFilter("person.id", "in", personIds),
                new QFilter("iscurrentversion", "=", "1")
        });

        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("person.id"), object);
        }
        return data;
    }

    /**
     * 取合同工作地点
     *
     * @param employeeIds
     */
    public static Map<Long, DynamicObject> getContractWorkPlace(List<Long> employeeIds) {
        // Unlike the person-keyed lookups above, this one keys by employee id and filters the
        // current version with Boolean.TRUE rather than the string "1". It has no empty-input
        // shortcut, so an empty list still goes to the query.
        SWCDataServiceHelper workPlaceService = new SWCDataServiceHelper("hrpi_contrworkloc");
        QFilter qFilter = new QFilter("employee.id", "in", employeeIds);
        qFilter.and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] dyObjs = workPlaceService.query("id,employee,agreedlocation", new QFilter[] {qFilter});

        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(dyObjs.length);
        for (DynamicObject object : dyObjs) {
            // First current record per employee wins.
            data.putIfAbsent(object.getLong("employee.id"), object);
        }
        return data;
    }

    /**
     * 取基本信息-户籍所在地
     *
     * @param employeeIds
     */
    public static Map<Long, DynamicObject> getPermanentWorkPlace(List<Long> employeeIds) {
        // Same employee-keyed shape as getContractWorkPlace, but reading the registered location.
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_baselocation");
        QFilter qFilter = new QFilter("employee.id", "in", employeeIds);
        qFilter.and("iscurrentversion", "=", Boolean.TRUE);
        DynamicObject[] objects = service.query("id,employee,employee.id,location", new QFilter[] {qFilter});

        Map<Long, DynamicObject> data = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            data.putIfAbsent(object.getLong("employee.id"), object);
        }
        return data;
    }

    /**
     * Converts an amount from the adjustment currency into the standard currency using an already
     * resolved rate. Equal currency ids return the amount unchanged, even when it is null; a
     * missing rate or amount yields null. A true quote type divides, rounding to two decimals half
     * up, and false multiplies without rounding. Example: 1000 at rate 7 gives 142.86 for true and
     * 7000 for false.
     */
    public static BigDecimal convertAmountByExrate(
            ExchangeRateInfo exrate, BigDecimal currentSalary, long stdcurrency, long adjCurrency) {
        BigDecimal convertAmount = null;
        BigDecimal originalAmount = currentSalary;
        if (adjCurrency == stdcurrency) {
            return originalAmount;
        }
        if (exrate != null && currentSalary != null) {
            Boolean quoteType = exrate.getQuoteType();
            BigDecimal exchangeRate = exrate.getExchangeRate();
            if (quoteType) {
                convertAmount = originalAmount.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP);
            } else {
                convertAmount = originalAmount.multiply(exchangeRate);
            }
        }
        return convertAmount;
    }

    /**
     * Resolves the rate from the adjustment currency to the standard currency through the manager,
     * keyed by the currency pair, the date's millisecond time and the rate table. Returns null
     * when the currencies match or the date or table is missing, so callers must read null as "no
     * rate".
     */
    public static ExchangeRateInfo getExchangeRate(BillExRateManager rateManager, long stdcurrency, long adjCurrency, long exctableId, Date rateDate) {
        if (adjCurrency == stdcurrency) {
            return null;
        }
        if (rateDate == null || exctableId == 0) {
            return null;
        }
        return rateManager.getExRate(new ExRateKey(adjCurrency, stdcurrency, rateDate.getTime(), exctableId));
    }

    /**
     * Converts in either direction. With isToFinalAmount true, currentSalary goes from the
     * adjustment currency to the standard one. Otherwise finalAmount goes from the standard
     * currency back to the adjustment one, and the rate is looked up with the reversed currency
     * pair. Equal currencies return the chosen input untouched, and a missing date, table or rate
     * returns null.
     */
    public static BigDecimal convertAmountByExrate(
            BillExRateManager rateManager, BigDecimal currentSalary, BigDecimal finalAmount,
            long stdcurrency, long adjCurrency, long exctableId, Date rateDate, boolean isToFinalAmount) {
        BigDecimal convertAmount = null;
        ExchangeRateInfo exrate = null;
        BigDecimal originalAmount = null;
        if (adjCurrency == stdcurrency) {
            return isToFinalAmount ? currentSalary : finalAmount;
        }
        if (rateDate != null && exctableId != 0) {
            if (isToFinalAmount) {
                exrate = rateManager.getExRate(
                        new ExRateKey(adjCurrency, stdcurrency, rateDate.getTime(), exctableId));
                originalAmount = currentSalary;
            } else {
                exrate = rateManager.getExRate(
                        new ExRateKey(stdcurrency, adjCurrency, rateDate.getTime(), exctableId));
                originalAmount = finalAmount;
            }
        }
        if (exrate != null) {
            Boolean quoteType = exrate.getQuoteType();
            BigDecimal exchangeRate = exrate.getExchangeRate();
            // A true quote type divides to two decimals half up, and false multiplies at full
            // precision: 500 at rate 0.5 gives 1000.00 or 250.0.
            if (quoteType) {
                convertAmount = originalAmount.divide(exchangeRate, 2, BigDecimal.ROUND_HALF_UP);
            } else {
                convertAmount = originalAmount.multiply(exchangeRate);
            }
        }
        return convertAmount;
    }

    /**
     * Builds unsaved position-relation objects from values already on the grid rows instead of
     * querying, keyed by the position relation id on each row's adjustment file. Each row must
     * carry an adjustment file. Missing company, position, organisation or job values are stored
     * as null. When several rows share an id, the first row's values are kept.
     */
    public static Map<Long, DynamicObject> getEmpposorgrelData(DynamicObjectCollection billEntryRows) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empposorgrel");
        Map<Long, DynamicObject> empPosOrgRelMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject billEntryRow : billEntryRows) {
            // 任职经历id
            DynamicObject adjFileDyObj = billEntryRow
                    .getDynamicObject(DecAdjApprCreateGridHelper.buildKey("adjfile"));
            Long empPosOrgRelId = adjFileDyObj.getLong("empposorgrel.id");
            // 公司
            DynamicObject companyDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(
                    billEntryRow, DecAdjApprCreateGridHelper.buildKey("company"), null);
            // 岗位
            DynamicObject positionDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(
                    billEntryRow, DecAdjApprCreateGridHelper.buildKey("position"), null);
            // 行政组织
            DynamicObject adminOrgDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(
                    billEntryRow, DecAdjApprCreateGridHelper.buildKey("adminorg"), null);
            // 职务
            DynamicObject jobDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(
                    billEntryRow, DecAdjApprCreateGridHelper.buildKey("job"), null);
            DynamicObject empPosOrgRelObj = service.generateEmptyDynamicObject();
            empPosOrgRelObj.set("company", companyDyObj);
            empPosOrgRelObj.set("position", positionDyObj);
            empPosOrgRelObj.set("adminorg", adminOrgDyObj);
            empPosOrgRelObj.set("job", jobDyObj);
            empPosOrgRelObj.set("id", empPosOrgRelId);
            empPosOrgRelMap.putIfAbsent(empPosOrgRelId, empPosOrgRelObj);
        }
        return empPosOrgRelMap;
    }

    /**
     * Same in-memory approach for department-employee relations, keyed by the department-employee
     * id on each row's adjustment file; the first row per id wins.
     */
    public static Map<Long, DynamicObject> queryDepempData(
            DynamicObjectCollection billEntryRows) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_depemp");
        Map<Long, DynamicObject> depEmpMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject billEntryRow : billEntryRows) {
            // 部门人员id
            DynamicObject adjFileDyObj = billEntryRow
                    .getDynamicObject(DecAdjApprCreateGridHelper.buildKey("adjfile"));
            Long depEmpId = adjFileDyObj.getLong("depemp.id");
            // 人员
            DynamicObject employeeDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(
                    billEntryRow, DecAdjApprCreateGridHelper.buildKey("employee"), null);
            // 行政组织
            DynamicObject adminOrgDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(
                    billEntryRow, DecAdjApprCreateGridHelper.buildKey("adminorg"), null);
            DynamicObject empPosOrgRelObj = service.generateEmptyDynamicObject();
            empPosOrgRelObj.set("adminorg", adminOrgDyObj);
            empPosOrgRelObj.set("employee", employeeDyObj);
            empPosOrgRelObj.set("id", depEmpId);
            depEmpMap.putIfAbsent(depEmpId, empPosOrgRelObj);
        }
        return depEmpMap;
    }

    /**
     * Builds job-relation objects from each row's employee, job level and job grade, keyed by
     * employee id, so every row needs an employee value; the first row per employee wins.
     */
    public static Map<Long, DynamicObject> queryEmpJobRel(
            DynamicObjectCollection billEntryRows) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hrpi_empjobrel");
        Map<Long, DynamicObject> empJobRelMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject billEntryRow : billEntryRows) {
            // 人员
            DynamicObject employeeDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(
                    billEntryRow, DecAdjApprCreateGridHelper.buildKey("employee"), null);
            // 职级
            DynamicObject jobLevelDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(
                    billEntryRow, DecAdjApprCreateGridHelper.buildKey("joblevel"), null);
            // 职等
            DynamicObject jobGradeDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(
                    billEntryRow, DecAdjApprCreateGridHelper.buildKey("jobgrade"), null);
            DynamicObject empJobRelObj = service.generateEmptyDynamicObject();
            empJobRelObj.set("joblevel", jobLevelDyObj);
            empJobRelObj.set("jobgrade", jobGradeDyObj);
            empJobRelObj.set("employee", employeeDyObj);
            empJobRelMap.putIfAbsent(employeeDyObj.getLong("id"), empJobRelObj);
        }
        return empJobRelMap;
    }

    /**
     * Copies the row's job together with its scheme, sequence, family and class into an unsaved
     * job object keyed by job id, so those values come from the same job. Rows without a job add
     * nothing.
     */
    public static Map<Long, DynamicObject> getJobData(DynamicObjectCollection billEntryRows) {
        SWCDataServiceHelper service = new SWCDataServiceHelper("hbjm_jobhr");
        Map<Long, DynamicObject> jobHrMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject billEntryRow : billEntryRows) {
            // 职务，确定了职务，对应的职务序列和职务族群需要绑定
            DynamicObject jobDyObj = (DynamicObject) DynamicObjectValueHelper.dyObjGetValueIfExist(
                    billEntryRow, DecAdjApprCreateGridHelper.buildKey("job"), null);
            DynamicObject jobHrObj = service.generateEmptyDynamicObject();
            if (jobDyObj != null) {
                jobHrObj.set("name", jobDyObj.getString("name"));
                jobHrObj.set("jobscm", jobDyObj.getDynamicObject("jobscm"));
                jobHrObj.set("jobseq", jobDyObj.getDynamicObject("jobseq"));
                jobHrObj.set("jobfamily", jobDyObj.getDynamicObject("jobfamily"));
                jobHrObj.set("jobclass", jobDyObj.getDynamicObject("jobclass"));
                jobHrObj.set("id", jobDyObj.getLong("id"));
                jobHrMap.putIfAbsent(jobDyObj.getLong("id"), jobHrObj);
            }
        }
        return jobHrMap;
    }

    /**
     * Turns grade-to-rank ranges into text such as "G3A-G3C;G4B". Grades are visited in the key
     * order of the grade name map, which getGradeIdToNameMap fills by ascending grade index, so
     * the text follows grade order rather than the range map's order. Grades with no range or no
     * name entry are skipped, and an unknown rank name becomes an empty string. Repeated names are
     * removed, keeping the first, and null is returned when nothing was produced.
     */
    public static String buildMatchGradeAndRankRangeDisplayName(
            Map<Long, List<Pair<Long, Long>>> amountStdRangeMap, GradeAndRankNameEntity gradeAndRankNameEntity) {
        // 根据薪等薪档对应的名称按顺序拼接显示给用户
        ArrayList<Long> gradeIds =
                Lists.newArrayList(gradeAndRankNameEntity.getSalaryGradeIdToNameMap().keySet());
        logger.info("sorted gradeIds is {}", JSON.toJSONString(gradeIds));
        logger.info("amountStdRangeMap is {}", JSON.toJSONString(amountStdRangeMap));
        List<String> amountStdRangeNameList = new ArrayList<>(10);
        for (Long gradeId : gradeIds) {
            String gradeName = gradeAndRankNameEntity.getSalaryGradeIdToNameMap().get(gradeId);
            List<Pair<Long, Long>> amountStdRangeList = amountStdRangeMap.get(gradeId);
            if (CollectionUtils.isEmpty(amountStdRangeList)) {
                continue;
            }
            amountStdRangeList.forEach(amountStdRange -> {
                Long minRankId = amountStdRange.getKey();
                Long maxRankId = amountStdRange.getValue();
                Pair<Integer, String> minRankPair =
                        gradeAndRankNameEntity.getSalaryRankIdToNameMap().get(minRankId);
                String minRankName = "";
                if (minRankPair != null) {
                    minRankName = minRankPair.getValue() != null ? minRankPair.getValue() : minRankName;
                }
                Pair<Integer, String> maxRankPair =
                        gradeAndRankNameEntity.getSalaryRankIdToNameMap().get(maxRankId);
                String maxRankName = "";
                if (maxRankPair != null) {
                    maxRankName = maxRankPair.getValue() != null ? maxRankPair.getValue() : maxRankName;
                }
                // Equal minimum and maximum ranks print once, so grade "G3" with rank "B" on both
                // ends gives "G3B". Ranks "A" and "C" give "G3A-G3C", with the grade name repeated
                // on both ends.
                if (minRankId.equals(maxRankId)) {
                    amountStdRangeNameList.add(gradeName + minRankName);
                } else {
                    String displayName = String.join("-", gradeName + minRankName, gradeName + maxRankName);
                    amountStdRangeNameList.add(displayName);
                }
            });
        }
        if (CollectionUtils.isNotEmpty(amountStdRangeNameList)) {
            // 去重
            List<String> finalAmountStdRangeNameList = amountStdRangeNameList.stream().distinct()
                    .collect(Collectors.toList());
            logger.info("amountStdRangeNameList is {}",
                    StringUtils.join(finalAmountStdRangeNameList.toArray(), ";"));
            return StringUtils.join(finalAmountStdRangeNameList.toArray(), ";");
        }
        return null;
    }

    /**
     * Gathers every grade and rank id the display builders will need and resolves their names in
     * two batched lookups. Grade ids come from the range map keys and from both ends of each
     * grade-only pair. Rank ids come from both ends of each grade-to-rank pair. Either input may
     * be empty or null.
     */
    public static GradeAndRankNameEntity getMatchGradeAndRankNameEntity(
            Map<Long, List<Pair<Long, Long>>> amountStdRangeMatchMap,
            List<Pair<Long, Long>> positionInfoOfNotUseRankList) {
        Set<Long> gradeIdSet = new HashSet<>(16);
        Set<Long> rankIdSet = new HashSet<>(16);
        if (MapUtils.isNotEmpty(amountStdRangeMatchMap)) {
            amountStdRangeMatchMap.keySet().forEach(item -> {
                gradeIdSet.add(item);
            });
            amountStdRangeMatchMap.forEach((key, value) -> {
                List<Pair<Long, Long>> amountStdRangeList = amountStdRangeMatchMap.get(key);
                amountStdRangeList.forEach(amountStdRange -> {
                    rankIdSet.add(amountStdRange.getKey());
                    rankIdSet.add(amountStdRange.getValue());
                });
            });
        }
        if (CollectionUtils.isNotEmpty(positionInfoOfNotUseRankList)) {
            for (Pair<Long, Long> amountStdRange : positionInfoOfNotUseRankList) {
                // In grade-only pairs both key and value are grade ids, so both go into the grade
                // set.
                gradeIdSet.add(amountStdRange.getKey());
                gradeIdSet.add(amountStdRange.getValue());
            }
        }
        logger.info("gradeIdSet is ={}", JSON.toJSONString(gradeIdSet));
        Map<Long, String> salaryGradeIdToNameMap = getGradeIdToNameMap(gradeIdSet);
        logger.info("salaryGradeIdToNameMap is ={}", JSON.toJSONString(salaryGradeIdToNameMap));
        logger.info("rankIdSet is ={}", JSON.toJSONString(rankIdSet));
        Map<Long, Pair<Integer, String>> salaryRankIdToNameMap = getRankIdToNameMap(rankIdSet);
        logger.info("salaryRankIdToNameMap is ={}", JSON.toJSONString(salaryRankIdToNameMap));
        GradeAndRankNameEntity gradeAndRankNameEntity =
                new GradeAndRankNameEntity(salaryGradeIdToNameMap, salaryRankIdToNameMap);
        logger.info("gradeAndRankNameEntity is {}", JSON.toJSONString(gradeAndRankNameEntity));
        return gradeAndRankNameEntity;
    }


    /**
     * Returns rank id to (entry sequence, name). Any exception is logged and turned into an empty
     * map, including a duplicate id rejected by Collectors.toMap, so callers see unknown names
     * instead of an error.
     */
    public static Map<Long, Pair<Integer, String>> getRankIdToNameMap(Set<Long> rankIdSet) {
        Map<Long, Pair<Integer, String>> salaryRankIdToNameMap = new HashMap<>(16);
        try {
            SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
            QFilter qFilter = new QFilter("id", "in", rankIdSet);
            DynamicObject[] salaryRankDyObjs = service.getData(
                    "hcdm_rankgradeentrytodb", "id, name, entryseq",
                    new QFilter[]{qFilter}, "",
                    BATCH_SIZE);
            return Arrays.stream(salaryRankDyObjs).collect(Collectors.toMap(
                    key -> key.getLong("id"),
                    value -> new Pair<>(value.getInt("entryseq"), value.getString("name"))));
        } catch (Exception e) {
            logger.error("get rankid to name failed.", e);
        }
        return salaryRankIdToNameMap;
    }

    /**
     * Returns grade id to name in ascending grade index order. The LinkedHashMap keeps the query's
     * order, and buildMatchGradeAndRankRangeDisplayName relies on that order. A failed query is
     * logged and leaves the map empty.
     */
    public static Map<Long, String> getGradeIdToNameMap(Set<Long> gradeIdSet) {
        Map<Long, String> salaryGradeIdToNameMap = new LinkedHashMap<>(16);
        try {
            SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();
            QFilter qFilter = new QFilter("id", "in", gradeIdSet);
            DynamicObject[] salaryGradeDyObjs = service.getData(
                    "hcdm_salarygradeentrytodb", "id, name",
                    new QFilter[]{qFilter}, " gradeindex asc ",
                    BATCH_SIZE);
            Arrays.stream(salaryGradeDyObjs).forEach(obj -> {
                salaryGradeIdToNameMap.put(obj.getLong("id"), obj.getString("name"));
            });
        } catch (Exception e) {
            logger.error("get grade to name failed.", e);
        }
        return salaryGradeIdToNameMap;
    }

    /**
     * Grade-only counterpart of the rank display builder. Each pair becomes "Min-Max", or a single
     * name when both ends are the same grade, and unknown names become empty strings. Pairs are
     * handled in list order, repeats are removed, and an empty list returns null; the list itself
     * must not be null.
     */
    public static String buildAllMatchGradeRangeName(
            List<Pair<Long, Long>> positionInfoOfNotUseRankList, GradeAndRankNameEntity gradeNameEntity) {
        List<String> amountStdRangeNameList = new ArrayList<>(10);
        for (Pair<Long, Long> positionInfoOfNotUseRank : positionInfoOfNotUseRankList) {
            Long minGradeId = positionInfoOfNotUseRank.getKey();
            Long maxGradeId = positionInfoOfNotUseRank.getValue();
            String minGradeName = gradeNameEntity.getSalaryGradeIdToNameMap().get(minGradeId);
            minGradeName = minGradeName != null ? minGradeName : "";
            String maxGradeName = gradeNameEntity.getSalaryGradeIdToNameMap().get(maxGradeId);
            maxGradeName = maxGradeName != null ? maxGradeName : "";
            if (minGradeId.equals(maxGradeId)) {
                amountStdRangeNameList.add(minGradeName);
            } else {
                String displayName = String.join("-", minGradeName, maxGradeName);
                amountStdRangeNameList.add(displayName);
            }
        }
        if (CollectionUtils.isNotEmpty(amountStdRangeNameList)) {
            // 去重
            List<String> finalAmountStdRangeNameList = amountStdRangeNameList.stream().distinct()
                    .collect(Collectors.toList());
            return StringUtils.join(finalAmountStdRangeNameList.toArray(), ";");
        }
        return null;
    }

    /**
     * Tells whether the row's standard item uses ranks, reading the grid's "dy_" columns. Missing
     * standard or item ids, or a standard absent from the map, give false. When the standard is
     * present, its inner map must contain the item, because the Boolean is unboxed directly.
     */
    public static boolean checkItemUseRank(DynamicObject adjApprDetailEnt, Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag){
        long stdId = adjApprDetailEnt.getLong("dy_salarystd.id");
        long itemId = adjApprDetailEnt.getLong("dy_standarditem.id");
        boolean userRank = false;
        if (stdId > 0 && itemId > 0) {
            Map<Long, Boolean> flagMap = salaryItemUseRankFlag.get(stdId);
            if (flagMap != null) {
                if (flagMap.get(itemId)) {
                    userRank = true;
                }
            }
        }
        return userRank;
    }

    /**
     * Collects standard id to item ids from grid rows that have both ids and asks the application
     * service for all rank flags in one call; an item can appear more than once in a standard's
     * list.
     */
    public static  Map<Long, Map<Long, Boolean>> getItemUseRankFlag(List<DynamicObject> list){
        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(list.size());
        for (DynamicObject adjApprDetailEnt : list) {
            long stdId = adjApprDetailEnt.getLong("dy_salarystd.id");
            long itemId = adjApprDetailEnt.getLong("dy_standarditem.id");
            if (stdId > 0 && itemId > 0) {
                List<Long> itemIds = stdItemMap.computeIfAbsent(stdId, k -> Lists.newArrayList());
                itemIds.add(itemId);
            }
        }
        return service.getSalaryItemUseRankFlag(stdItemMap);
    }


    /**
     * Database-record counterpart: walks each person's entries and reads the unprefixed
     * "salarystd" and "standarditem" fields instead of grid columns.
     */
    public static  Map<Long, Map<Long, Boolean>> getItemUseRankFlagDb(List<DynamicObject> list){
        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(list.size());
        for (DynamicObject adjApprPersonDyObj : list) {
            DynamicObjectCollection adjApprDetailEntObjs = adjApprPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprDetailEnt : adjApprDetailEntObjs) {
                long stdId = adjApprDetailEnt.getLong("salarystd.id");
                long itemId = adjApprDetailEnt.getLong("standarditem.id");
                if (stdId > 0 && itemId > 0) {
                    List<Long> itemIds = stdItemMap.computeIfAbsent(stdId, k -> Lists.newArrayList());
                    itemIds.add(itemId);
                }
            }
        }
        return service.getSalaryItemUseRankFlag(stdItemMap);
    }


    /**
     * Same lookup as checkItemUseRank for entries read from the database, with the same rule that
     * a present standard must list the item.
     */
    public static boolean checkItemUseRankDb(DynamicObject adjApprDetailEnt, Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag){
        long stdId = adjApprDetailEnt.getLong("salarystd.id");
        long itemId = adjApprDetailEnt.getLong("standarditem.id");
        boolean userRank = false;
        if (stdId > 0 && itemId > 0) {
            Map<Long, Boolean> flagMap = salaryItemUseRankFlag.get(stdId);
            if (flagMap != null) {
                if (flagMap.get(itemId)) {
                    userRank = true;
                }
            }
        }
        return userRank;
    }

    /**
     * 过滤指定归属类型的调整申请单数据
     *
     * @param adjApprPersonObjs
     * @param attriButionType
     * @return
     */
    public static List<DynamicObject> getAdjApprPersonList(DynamicObject[] adjApprPersonObjs, String attriButionType) {
        // Loads the bills referenced by the given persons and keeps those whose adjustment reason
        // has the requested attribution type. Returns the persons of the kept bills in their input
        // order. The type argument must be non-null, since equals is called on it.
        SWCDataServiceHelper adjApprBillService = new SWCDataServiceHelper("hcdm_adjapprbill");
        Set<Long> adjApprBillIdSet =
                Arrays.stream(adjApprPersonObjs).map(dynamicObject -> dynamicObject.getLong("adjapprbill")).collect(
                        Collectors.toSet());
        DynamicObject[] adjApprBillObjs = adjApprBillService.query(adjApprBillIdSet.toArray());
        List<DynamicObject> adjApprBillList = Arrays.stream(adjApprBillObjs)
                .filter(item -> attriButionType.equals(item.getString("salaryadjrsn.attributiontype"))).collect(
                        Collectors.toList());
        Set<Long> adjApprBillDecIdSet =
                adjApprBillList.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
        List<DynamicObject> adjApprPersonList = new ArrayList<>();
        Arrays.asList(adjApprPersonObjs).forEach(item -> {
            if (adjApprBillDecIdSet.contains(item.getLong("adjapprbill"))) {
                adjApprPersonList.add(item);
            }
        });
        return adjApprPersonList;
    }


    /**
     * 从DB查询entry data（前端页面使用）
     *
     * @param adjApprPerQueryParam
     * @param entryEntityDyObjs
     */
    public static void queryBillEntryDataFromDb(AdjApprPerQueryParam adjApprPerQueryParam, DynamicObjectCollection entryEntityDyObjs) {
        // Fills the grid collection for one page. Entry ids come from SQL and the persons are
        // loaded by id, with each matching entry becoming a row. The rows are then put back into
        // SQL order, renumbered and given their derived columns. If no person is found, the
        // collection is left untouched, so any rows already in it remain.
        IDataModel billModel = adjApprPerQueryParam.getBillModel();
        EntityType entityType =
                (EntityType) billModel.getDataEntityType().getAllEntities().get("adjapprdetailentry");
        // 偏移量
        int offSet = adjApprPerQueryParam.getOffSet();
        // 每页大小
        int pageSize = adjApprPerQueryParam.getPageSize();
        // 调整申请单ID
        long adjApprBillId = adjApprPerQueryParam.getAdjApprBillId();
        // 默认排序
        String defaultOrderBy = adjApprPerQueryParam.getDefaultOrderBy();
        // 权限SQLCondition
        String sqlPermQueryCondition = adjApprPerQueryParam.getSqlPermQueryCondition();
        // 调整人员实体数据类型
        DynamicObjectType adjPersonEntityType = adjApprPerQueryParam.getApprPersonEntityType();
        // 根据以上参数查询db，获得人员调整ids和人员调整entry ids
        Map<String, List> adjPersonDyObjDbResult =
                getAdjPersonDyObjDbResult(offSet, pageSize, adjApprBillId, sqlPermQueryCondition,
                        defaultOrderBy);
        // The three lists in the result are index-aligned: position i of each describes the same
        // person entry.
        List adjPersonIdList = adjPersonDyObjDbResult.get("adjPersonIdList");
        // 获取人员调整数据
        DynamicObject[] adjPersonDyObjs = getAdjPersonDyObjs(adjApprBillId, adjPersonIdList);
        if (adjPersonDyObjs.length > 0) {
            // 人员调整entry ids
            List adjPersonEntryIdList = adjPersonDyObjDbResult.get("adjPersonEntryIdList");
            // 将人员调整数据转换为调整申请单entryEntity数据
            convertAdjPersonToBillEntryData(entryEntityDyObjs, adjPersonEntryIdList,
                    entityType, adjPersonEntityType, adjPersonDyObjs);
            // 将entryEntityDyObjs设置成db返回的顺序
            List orderList = adjPersonDyObjDbResult.get("orderList");
            List<DynamicObject> entityDyObjsOrder =
                    setEntryEntityDyObjsOrder(orderList, entryEntityDyObjs);
            // 清除后重新添加
            entryEntityDyObjs.clear();
            entryEntityDyObjs.addAll(entityDyObjsOrder);
            // 重新设置序号
            setEntryEntityDyObjsSeq(entryEntityDyObjs);
            // 处理部分列的特殊显示
            handleSpecialFieldColumns(entryEntityDyObjs, adjPersonEntityType, billModel);
        }
    }

    /**
     * Runs the paging SQL and returns three parallel lists: person ids, entry ids, and order keys
     * of the form "personId_entryId", e.g. "1001_2002". A person with several entries on the page
     * appears once per entry in the person id list.
     */
    private static Map<String, List> getAdjPersonDyObjDbResult(
            int offSet, int pageSize, long adjApprBillId, String sqlPermQueryCondition, String orderBy) {
        String selectSql = buildDecAdjApprEntryQuerySql(offSet, pageSize, adjApprBillId,
                sqlPermQueryCondition, orderBy);
        Map<String, List> result = new HashMap(3);
        List<String> orderList = new ArrayList<>(10);
        List<Long> adjPersonIdList = new ArrayList<>(10);
        List<Long> adjPersonEntryIdList = new ArrayList<>(10);
        try (DataSet dataSet =
                     SWCDbUtil.queryDataSet("queryDecAdjApprEntryData", new DBRoute("hcdm"), selectSql, null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                // The columns are cast straight to Long, so the query must return them as Long
                // values.
                Long adjPersonId = (Long) row.get("fid");
                Long adjPersonEntryId = (Long) row.get("fentryid");
                adjPersonIdList.add(adjPersonId);
                adjPersonEntryIdList.add(adjPersonEntryId);
                orderList.add(adjPersonId + "_" + adjPersonEntryId);
            }
        }
        result.put("adjPersonIdList", adjPersonIdList);
        result.put("adjPersonEntryIdList", adjPersonEntryIdList);
        result.put("orderList", orderList);
        return result;
    }

    /**
     * 重置序号
     *
     * @param entryEntityDyObjs
     */
    private static void setEntryEntityDyObjsSeq(DynamicObjectCollection entryEntityDyObjs) {
        // Sequence numbers start at 1 and follow the collection order after sorting.
        for (int index = 0; index < entryEntityDyObjs.size(); index++) {
            DynamicObject entryEntityDyObj = entryEntityDyObjs.get(index);
            entryEntityDyObj.set("seq", index + 1);
        }
    }

    /**
     * 按db返回的顺序排列调整申请单entryEntity
     *
     * @param sortOrderList
     * @param entryEntityDyObjs
     * @return
     */
    private static List<DynamicObject> setEntryEntityDyObjsOrder(
            List<String> sortOrderList, DynamicObjectCollection entryEntityDyObjs) {
        // Places each row by looking up its "id_adjperentryid" key in the SQL order list; a
        // TreeMap keyed by that index returns the rows in ascending order. Every row's key must be
        // in the list, because a naturally ordered TreeMap rejects the null index a missing key
        // would give. Two rows with the same key keep only the later one. The lookup relies on the
        // row "id" matching the person id and the entry id sitting in "adjperentryid".
        Map<String, Integer> sortIndexMap = new HashMap(16);
        for (int index = 0; index < sortOrderList.size(); index++) {
            sortIndexMap.put(sortOrderList.get(index), index);
        }
        Map<Integer, DynamicObject> resultMap = new TreeMap<>();
        for (DynamicObject entryEntityDyObj : entryEntityDyObjs) {
            String compareValue =
                    entryEntityDyObj.getLong("id") + "_" + entryEntityDyObj.getLong("adjperentryid");
            Integer sortIndex = sortIndexMap.get(compareValue);
            resultMap.put(sortIndex, entryEntityDyObj);
        }
        return resultMap.values().stream().collect(Collectors.toList());
    }

    /**
     * 将调整人员数据转换为申请单表体数据
     *
     * @param entryEntityDyObjs    申请单表体DynamicObjectCollection
     * @param adjPersonEntryIdList 调整人员entry ids
     * @param entityType           申请单EntityType
     * @param adjPersonEntityType  调整人员DynamicObjectType
     * @param adjPersonDyObjs      调整人员数据
     */
    private static void convertAdjPersonToBillEntryData(
            DynamicObjectCollection entryEntityDyObjs, List<Long> adjPersonEntryIdList,
            EntityType entityType, DynamicObjectType adjPersonEntityType, DynamicObject[] adjPersonDyObjs) {
        // Copies person header fields and person entry fields onto new grid rows, one row per
        // entry whose id is in adjPersonEntryIdList. Only property names that also exist on the
        // bill's entry type are copied.
        Map<String, IDataEntityProperty> adjPersonPropertyMap =
                adjPersonEntityType.getProperties().stream()
                        .filter(property -> !"entryentity".equals(property))
                        .collect(Collectors.toMap(IMetadata::getName, Function.identity()));
        DataEntityPropertyCollection properties =
                ((EntryProp) adjPersonEntityType.getProperty("entryentity")).getDynamicCollectionItemPropertyType()
                        .getProperties();
        Map<String, IDataEntityProperty> adjApprPersonEntryPropertyMap = properties.stream()
                .collect(Collectors.toMap(IMetadata::getName, Function.identity()));
        Map<String, IDataEntityProperty> apprBillEntryPropertyMap =
                DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(entityType);
        Set<String> adjApprPersonPropKeySet = adjPersonPropertyMap.keySet();
        Set<String> adjApprPersonEntryPropKeySet = adjApprPersonEntryPropertyMap.keySet();
        Set<String> apprBillEntryPropKeySet = apprBillEntryPropertyMap.keySet();
        // retainAll on a keySet view also removes the entries from the backing maps; both maps are
        // local, so afterwards they and their key sets hold only names shared with the grid.
        adjApprPersonPropKeySet.retainAll(apprBillEntryPropKeySet);
        adjApprPersonEntryPropKeySet.retainAll(apprBillEntryPropKeySet);
        // The entry's own "id" is removed so it cannot overwrite the row id taken from the person
        // header; the entry id is stored in "adjperentryid" instead.
        adjApprPersonEntryPropKeySet.remove("id");

        for (int index = 0; index < adjPersonDyObjs.length; index++) {
            DynamicObject adjApprPerson = adjPersonDyObjs[index];
            DynamicObjectCollection adjApprPersonEntryList =
                    adjPersonDyObjs[index].getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                // Entries outside the current page are skipped, so a person with ten entries, two
                // of them on the page, produces two rows.
                if (!adjPersonEntryIdList.contains(adjApprPersonEntry.getLong("id"))) {
                    continue;
                }
                DynamicObject rowObj = new DynamicObject(entityType);
                for (String propertyKey : adjApprPersonPropKeySet) {
                    DecAdjApprCreateGridHelper.setAdjApprBillEntryData(adjPersonPropertyMap, propertyKey,
                            adjApprPerson, rowObj);
                }
                for (String entryPropertyKey : adjApprPersonEntryPropKeySet) {
                    // Written inside the field loop, so a row gets its entry id only when at least
                    // one entry field is shared with the grid.
                    rowObj.set("adjperentryid", adjApprPersonEntry.getLong("id"));
                    DecAdjApprCreateGridHelper.setAdjApprBillEntryData(adjApprPersonEntryPropertyMap,
                            entryPropertyKey, adjApprPersonEntry, rowObj);
                }
                entryEntityDyObjs.add(rowObj);
            }
        }
    }

    /**
     * Loads the persons named by the SQL page in chunks of BATCH_SIZE, also restricted to the
     * given bill. An empty id list runs no query and returns an empty array. Result order follows
     * each chunk's query, not the id list.
     */
    private static DynamicObject[] getAdjPersonDyObjs(long adjApprBillId, List<Long> adjPersonIdList) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        List<List<Long>> subAdjPersonIdList = Lists.partition(adjPersonIdList, BATCH_SIZE);
        List<DynamicObject> adjPersonDyObjList = new ArrayList<>();
        for (List<Long> subAdjPersonIds : subAdjPersonIdList) {
            QFilter adjPersonQFilter = new QFilter("id", "in", subAdjPersonIds);
            QFilter adjBillQFilter = new QFilter("adjapprbill", "=", adjApprBillId);
            DynamicObject[] adjPersonDyObjArray =
                    serviceHelper.query(adjApprPerSelectProperties,
                            new QFilter[] {adjPersonQFilter, adjBillQFilter});
            List<DynamicObject> adjApprPersonList = Arrays.asList(adjPersonDyObjArray);
            adjPersonDyObjList.addAll(adjApprPersonList);
        }
        return adjPersonDyObjList.toArray(new DynamicObject[0]);
    }

    /**
     * 处理部分公共列的特殊显示（转化时存在等值不等key的字段）
     *
     * @param entryEntityDyObjs
     * @param adjPersonEntityType
     * @param billModel
     */
    public static void handleSpecialFieldColumns(
            DynamicObjectCollection entryEntityDyObjs, DynamicObjectType adjPersonEntityType, IDataModel billModel) {
        // The grid's country and organisation columns are filled from the adjustment file's
        // values, since the person record holds them under a different key. Rows whose type lacks
        // a column are left alone. Range display names and standard currency amounts are filled
        // afterwards, once every row exists.
        String countryKey = DecAdjApprCreateGridHelper.buildKey("country");
        String orgKey = DecAdjApprCreateGridHelper.buildKey("org");
        DynamicObject entryEntity = null;
        for (int rowIndex = 0; rowIndex < entryEntityDyObjs.size(); rowIndex++) {
            entryEntity = entryEntityDyObjs.get(rowIndex);
            DataEntityPropertyCollection properties = entryEntity.getDataEntityType().getProperties();
            if (properties.containsKey(countryKey)) {
                DynamicObject country = entryEntity.getDynamicObject("dy_adjfile.country");
                entryEntity.set(countryKey, country);
            }
            if (properties.containsKey(orgKey)) {
                DynamicObject org = entryEntity.getDynamicObject("dy_adjfile.org");
                entryEntity.set(orgKey, org);
            }
        }
        // 设置薪酬标准范围
        setGradeAndRankDisplayName(entryEntityDyObjs, billModel);
        // 设置折算本位币金额
        setLogicAmount(entryEntityDyObjs, billModel);
    }

    /**
     * 构建权限过滤条件
     *
     * @param qFilter
     * @param recursive
     * @param adjPersonEntityType
     * @return
     */
    public static String buildSqlPermQueryCondition(
            QFilter qFilter, boolean recursive, DynamicObjectType adjPersonEntityType) {
        // Renders a QFilter tree as SQL text for the entry query. The property is swapped for its
        // column alias when the person entity knows it. "is null" forms get no value, "in" forms
        // get the value text from parametertoString in parentheses, and the rest get it after a
        // space. With recursive true, each nested filter wraps all text built so far: condition X
        // with an and-nest Y, then an or-nest Z, yields "((X and Y) or Z)".
        StringBuilder conditionSql = new StringBuilder();
        String property = qFilter.getProperty();
        String cp = qFilter.getCP();
        Object value = qFilter.getValue();
        Map<String, IDataEntityProperty> adjPersonPropertyMap =
                ((BasedataEntityType) adjPersonEntityType).getAllFields();
        IDataEntityProperty iDataEntityProperty = adjPersonPropertyMap.get(property);
        if (!Objects.isNull(iDataEntityProperty)) {
            property = iDataEntityProperty.getAlias();
        }
        List<QFilter.QFilterNest> qFilterNest = qFilter.getNests(false);
        // Comparison keywords are matched case-insensitively but written in the case given.
        if (cp.equalsIgnoreCase("is null") || cp.equalsIgnoreCase("is not null")) {
            conditionSql.append(property).append(' ').append(cp);
        } else if (cp.equalsIgnoreCase("in") || cp.equalsIgnoreCase("not in")) {
            conditionSql.append(property).append(' ').append(cp);
            conditionSql.append(" (").append(QFilterUtilHR.parametertoString(value)).append(')');
        } else {
            conditionSql.append(property).append(' ').append(cp);
            conditionSql.append(' ').append(QFilterUtilHR.parametertoString(value));
        }
        if (recursive) {
            for (QFilter.QFilterNest nest : qFilterNest) {
                conditionSql.insert(0, '(');
                if (nest.isAnd()) {
                    conditionSql.append(' ').append("and").append(' ');
                } else {
                    conditionSql.append(' ').append("or").append(' ');
                }
                conditionSql.append(buildSqlPermQueryCondition(nest.getFilter(), true, adjPersonEntityType));
                conditionSql.append(')');
            }
        }
        logger.info("permission condition sql ={}", conditionSql.toString());

        return conditionSql.toString();
    }

    /**
     * 构建entry db查询sql参数
     *
     * @param offSet
     * @param pageSize
     * @param adjApprBillId
     * @param sqlPermQueryCondition
     * @param orderBy
     * @return
     */
    private static String buildDecAdjApprEntryQuerySql(
            int offSet, int pageSize, long adjApprBillId, String sqlPermQueryCondition, String orderBy) {
        // Builds the paging query that returns (fid, fentryid) pairs. "top pageSize, offSet" is
        // added only when offSet is at least 0 and pageSize is positive; otherwise every matching
        // entry is returned. The bill id is concatenated into the text and left out when negative.
        // The permission text is and-ed as given, and orderBy is appended verbatim, so it must
        // carry its own "order by" keyword and use the t1 to t4 aliases.
        StringBuilder querySql = new StringBuilder();
        querySql.append("select").append(" ");
        if (offSet >= 0 && pageSize > 0) {
            querySql.append("top ").append(pageSize).append(", ").append(offSet).append(" ");
        }
        querySql.append("t1.fid, t1.fentryid from t_hcdm_adjapprperent t1").append(" ");
        querySql.append("left join t_hcdm_adjapprper t2 on t1.fid = t2.fid").append(" ");
        querySql.append("left join t_hcdm_adjapprperent_a t3 on t1.fentryid = t3.fentryid").append(" ");
        // Joining salary structure entries on structure and standard item makes the structure's
        // "fseq" available as t4, which the default order in getAdjPersonDbData sorts by.
        querySql.append("left join t_hcdm_slystructureent t4 on t2.fsalarystructureid = t4.fid and t1.fstandarditemid = t4.fstandarditemid").append(" ");
        querySql.append("where 1 = 1").append(" ");
        if (adjApprBillId >= 0) {
            querySql.append("and t2.fadjapprbillid = ").append(adjApprBillId).append(" ");
        }
        if (StringUtils.isNotEmpty(sqlPermQueryCondition)) {
            querySql.append("and").append(" ").append(sqlPermQueryCondition).append(" ");
        }
        if (StringUtils.isNotEmpty(orderBy)) {
            querySql.append(orderBy);
        }
        logger.info("adj entry query sql ={}", querySql.toString());
        return querySql.toString();
    }

    /**
     * Fills range display columns, but only for bills of the ADJATTRTYPE attribution type. A first
     * pass gathers the ranges of all rows so grade and rank names are fetched in a few batched
     * lookups, and a second pass formats each row. The pre-adjustment range always comes from its
     * stored range JSON. The current range also does, except on GRADE_RANK rows, which derive it
     * from "dy_salargrel" and the item's rank flag.
     */
    public static void setGradeAndRankDisplayName(DynamicObjectCollection entryEntities, IDataModel billModel) {
        String attributionType = getAttributionType(billModel);
        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(attributionType)) {
            // 调池归属类型时候去处理范围
            Map<Long, List<Pair<Long, Long>>> preAmountStdRangeMatchMap = new HashMap(16);
            List<Pair<Long, Long>> preAmountStdRangeMatchList = new ArrayList<>(10);
            Map<Long, List<Pair<Long, Long>>> amountStdRangeMatchMap = new HashMap(16);
            List<Pair<Long, Long>> amountStdRangeMatchList = new ArrayList<>(10);
            Map<Long, Map<Long, Boolean>> itemUseRankFlag = getItemUseRankFlag(entryEntities);
            List<String> personRangeList = new ArrayList<>(10);
            for (int rowIndex = 0; rowIndex < entryEntities.size(); rowIndex++) {
                DynamicObject billEntryRow = entryEntities.get(rowIndex);
                String personRange = (String) DynamicObjectValueHelper.dyObjGetValueIfExist(
                        billEntryRow, "dy_salargrel", null);
                personRangeList.add(personRange);
            }
            // Names for the grade-rank relation strings of all rows are resolved once here and
            // shared by every GRADE_RANK row below.
            GradeAndRankNameEntity personRangeToGradeAndRankNameEntity =
                    GradeAndRankNameHelper.getGradeAndRankNameFromMatchGradeRankRel(personRangeList);
            for (int rowIndex = 0; rowIndex < entryEntities.size(); rowIndex++) {
                DynamicObject billEntryRow = entryEntities.get(rowIndex);
                // 根据匹配的薪等薪档来设置显示薪酬范围
                String preAmountStdRange = (String) DynamicObjectValueHelper.dyObjGetValueIfExist(
                        billEntryRow, "dy_preamountstdrange", null);
                if (StringUtils.isNotEmpty(preAmountStdRange)) {
                    getAmountStdRangeData(preAmountStdRangeMatchMap, preAmountStdRangeMatchList, preAmountStdRange);
                }
                String amountStdRange = (String) DynamicObjectValueHelper.dyObjGetValueIfExist(
                        billEntryRow, "dy_amountstdrange", null);
                if (StringUtils.isNotEmpty(amountStdRange)) {
                    getAmountStdRangeData(amountStdRangeMatchMap, amountStdRangeMatchList, amountStdRange);
                }
            }
            GradeAndRankNameEntity preGradeAndRankNameEntity
                    = getMatchGradeAndRankNameEntity(preAmountStdRangeMatchMap, preAmountStdRangeMatchList);
            GradeAndRankNameEntity gradeAndRankNameEntity
                    = getMatchGradeAndRankNameEntity(amountStdRangeMatchMap, amountStdRangeMatchList);

            for (int rowIndex = 0; rowIndex < entryEntities.size(); rowIndex++) {
                DynamicObject billEntryRow = entryEntities.get(rowIndex);
                String calcType = billEntryRow.getString("dy_calctype");
                setAmountStdRangeDisplayName(preGradeAndRankNameEntity, billModel,
                        billEntryRow, "dy_preamountstdrange", "dy_preamountstdrangedisplay");
                if (!CalcType.GRADE_RANK.getCode().equals(calcType)) {
                    setAmountStdRangeDisplayName(gradeAndRankNameEntity, billModel,
                            billEntryRow, "dy_amountstdrange", "dy_amountstdrangedisplay");
                } else {
                    String personRange = (String) DynamicObjectValueHelper.dyObjGetValueIfExist(
                            billEntryRow, "dy_salargrel", null);
                    Boolean isUseRank = checkItemUseRank(billEntryRow, itemUseRankFlag);
                    AmountStdRangeEntity amountStdRangeEntity =
                            GradeAndRankNameHelper.convertMatchGradeRankRelToAmountStdRange(personRange,
                                    isUseRank, personRangeToGradeAndRankNameEntity);
                    String amountStdRangeName =
                            GradeAndRankNameHelper.formatGradeAndRankRangeName(
                                    JSON.toJSONString(amountStdRangeEntity), personRangeToGradeAndRankNameEntity);
                    // The text is stored only when the model defines the display property;
                    // otherwise it is computed and dropped.
                    if (billModel.getProperty("dy_amountstdrangedisplay") != null) {
                        billEntryRow.set("dy_amountstdrangedisplay", amountStdRangeName);
                    }
                }
            }
        }
    }

    /**
     * Parses one range JSON, keeping field order, and merges it into the accumulators. Each
     * grade's rank pairs are appended under that grade, and grade-only pairs go to the list.
     * Repeats are kept here, and the display builders later remove repeated names.
     */
    private static void getAmountStdRangeData(Map<Long, List<Pair<Long, Long>>> amountStdRangeMatchMap, List<Pair<Long, Long>> amountStdRangeMatchList, String amountStdRange) {
        AmountStdRangeEntity amountStdRangeEntity =
                JSON.parseObject(amountStdRange, AmountStdRangeEntity.class, Feature.OrderedField);
        if (amountStdRangeEntity != null) {
            Map<Long, List<Pair<Long, Long>>> positionInfo = amountStdRangeEntity.getPositionInfo();
            List<Pair<Long, Long>> positionInfoOfNotUseRank =
                    amountStdRangeEntity.getPositionInfoOfNotUseRank();
            if (MapUtils.isNotEmpty(positionInfo)) {
                positionInfo.forEach((key, value) -> {
                    List<Pair<Long, Long>> amountStdRangeRankList =
                            amountStdRangeMatchMap.computeIfAbsent(key, k -> Lists.newArrayList());
                    amountStdRangeRankList.addAll(value);
                });
            }
            if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
                amountStdRangeMatchList.addAll(positionInfoOfNotUseRank);
            }
        }
    }

    /**
     * Writes one row's display text from its range JSON. The grade-to-rank form is used when
     * present, otherwise the grade-only form. If both are empty the column is set to null,
     * clearing earlier text; an empty or missing JSON leaves the column unchanged.
     */
    private static void setAmountStdRangeDisplayName(
            GradeAndRankNameEntity gradeAndRankNameEntity, IDataModel billModel, DynamicObject billEntryRow,
            String keyColumn, String displayColumn) {
        String amountStdRange = (String) DynamicObjectValueHelper.dyObjGetValueIfExist(
                billEntryRow, keyColumn, null);
        if (StringUtils.isNotEmpty(amountStdRange)) {
            AmountStdRangeEntity amountStdRangeEntity =
                    JSON.parseObject(amountStdRange, AmountStdRangeEntity.class, Feature.OrderedField);
            Map<Long, List<Pair<Long, Long>>> amountStdRangeMap = amountStdRangeEntity.getPositionInfo();
            List<Pair<Long, Long>> positionInfoOfNotUseRank =
                    amountStdRangeEntity.getPositionInfoOfNotUseRank();
            String amountStdRangeName = null;
            if (MapUtils.isNotEmpty(amountStdRangeMap)) {
                amountStdRangeName =
                        buildMatchGradeAndRankRangeDisplayName(amountStdRangeMap, gradeAndRankNameEntity);
            } else {
                if (!CollectionUtils.isEmpty(positionInfoOfNotUseRank)) {
                    amountStdRangeName =
                            buildAllMatchGradeRangeName(positionInfoOfNotUseRank, gradeAndRankNameEntity);
                }
            }
            if (billModel.getProperty(displayColumn) != null) {
                billEntryRow.set(displayColumn, amountStdRangeName);
            }
        }
    }

    /**
     * 设置折算本位币金额
     *
     * @param entryEntities 新增entry数据
     * @param billModel     数据模型
     */
    public static void setLogicAmount(DynamicObjectCollection entryEntities, IDataModel billModel) {
        // Sets "dy_amountlogic", the adjustment amount expressed in the standard's currency, on
        // each row. Rows without a standard or amount are skipped and keep their value.
        // DECATTRTYPE bills take the standard currency from the current salary standard. Other
        // bills take it from the pre-adjustment standard and fall back to the current one.
        String attributionType = getAttributionType(billModel);
        for (int rowIndex = 0; rowIndex < entryEntities.size(); rowIndex++) {
            DynamicObject billEntryRow = entryEntities.get(rowIndex);
            // 调整金额
            BigDecimal amount = billEntryRow.getBigDecimal("dy_amount");
            // 汇率
            BigDecimal exrateValue = billEntryRow.getBigDecimal("dy_exratevalue");
            // 报价方式
            Boolean quoteType = billEntryRow.getBoolean("dy_quotetype");
            // 薪酬标准
            DynamicObject salaryStdDyObj = billEntryRow.getDynamicObject("dy_salarystd");
            // 调整前薪酬标准
            DynamicObject preSalaryStdDyObj = billEntryRow.getDynamicObject("dy_presalarystd");
            if (Objects.isNull(salaryStdDyObj) || Objects.isNull(amount)) {
                continue;
            }
            long stdCurrency = 0;
            if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
                // 薪酬标准币别
                stdCurrency = salaryStdDyObj.getLong("currency.id");
            } else {
                // 调池
                if (!Objects.isNull(preSalaryStdDyObj)) {
                    stdCurrency = preSalaryStdDyObj.getLong("currency.id");
                } else {
                    stdCurrency = salaryStdDyObj.getLong("currency.id");
                }
            }
            // 调整金额币别
            long decCurrency = billEntryRow.getLong("dy_currency.id");
            if (Objects.isNull(billModel)) {
                continue;
            }
            // 币别相同，本位币金额等于调整金额
            if (stdCurrency == decCurrency) {
                if (billModel.getProperty("dy_amountlogic") != null) {
                    billEntryRow.set("dy_amountlogic", amount);
                }
            } else {// 币别不同，则需要考虑汇率
                // A missing or zero rate leaves the row unchanged, so no division by zero can
                // occur below.
                if (exrateValue == null || exrateValue.compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                // This rule is the reverse of convertAmountByExrate: a true quote type multiplies
                // without rounding (100 at 7.1 gives 710.0), and false divides to two decimals
                // half up (100 / 7.1 gives 14.08).
                if (quoteType) {// 直接相乘
                    BigDecimal logicAmount = amount.multiply(exrateValue);
                    if (billModel.getProperty("dy_amountlogic") != null) {
                        billEntryRow.set("dy_amountlogic", logicAmount);
                    }
                } else {// 相除
                    BigDecimal logicAmount = amount.divide(exrateValue, 2, BigDecimal.ROUND_HALF_UP);
                    if (billModel.getProperty("dy_amountlogic") != null) {
                        billEntryRow.set("dy_amountlogic", logicAmount);
                    }
                }
            }
        }
    }

    /**
     * 保存调整申请单entry 数据
     *
     * @param adjApprPersonList
     */
    public static void saveAdjApprPerson(List<DynamicObject> adjApprPersonList) {
        // Splits persons by whether they already have an id. New ones (id 0) are saved first, then
        // existing ones, in two separate save calls with no transaction here.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        List<DynamicObject> updateAdjPersonList = adjApprPersonList.stream()
                .filter(item -> item.getLong("id") != 0).collect(Collectors.toList());
        List<DynamicObject> addAdjPersonList = adjApprPersonList.stream()
                .filter(item -> item.getLong("id") == 0).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(addAdjPersonList)) {
            serviceHelper.save(addAdjPersonList.toArray(new DynamicObject[0]));
        }
        if (CollectionUtils.isNotEmpty(updateAdjPersonList)) {
            serviceHelper.save(updateAdjPersonList.toArray(new DynamicObject[0]));
        }
    }

    /**
     * Parses a comma-separated list of "personId_entryId" tokens into person id to entry ids.
     * Example: "10_100,10_101,11_200" gives {10:[100,101], 11:[200]}. A token without "_" or with
     * non-numeric parts throws. An empty string yields an empty map, for which the delete step
     * returns null.
     */
    public static Set<Long> deleteAdjApprPerson(String selectRowIds) {
        Map<Long, List<Long>> waitDeleteEntryIdMap = new HashMap(16);
        if (StringUtils.isNotEmpty(selectRowIds)) {
            String[] deleteEntryIds = selectRowIds.split(",");
            for (String deleteEntryId : deleteEntryIds) {
                String[] deleteEntryIdArray = deleteEntryId.split("_");
                Long adjApprPerId = Long.parseLong(deleteEntryIdArray[0]);
                Long adjApprPerEntryId = Long.parseLong(deleteEntryIdArray[1]);
                List<Long> entryIdList = waitDeleteEntryIdMap.computeIfAbsent(adjApprPerId, k -> Lists.newArrayList());
                entryIdList.add(adjApprPerEntryId);
                waitDeleteEntryIdMap.put(adjApprPerId, entryIdList);
            }
        }
        return deleteAdjPersonEnt(waitDeleteEntryIdMap);
    }

    /**
     * 删除entryEntity，若主实体下已无entryEntity，则删除主实体数据
     *
     * @param waitDeleteEntryIdMap 待删除的主实体id与entryids
     * @return 被删除的主实体ids
     */
    private static Set<Long> deleteAdjPersonEnt(Map<Long, List<Long>> waitDeleteEntryIdMap) {
        // Returns null, not an empty set, when nothing was requested; afterDeleteEntryByAdjPerId
        // checks with isNotEmpty, which accepts null.
        if (waitDeleteEntryIdMap == null || waitDeleteEntryIdMap.isEmpty()) {
            return null;
        }

        String delSql1 = "DELETE FROM T_HCDM_ADJAPPRPERENT WHERE FENTRYID = ?";
        String delSql2 = "DELETE FROM T_HCDM_ADJAPPRPERENT_A WHERE FENTRYID = ?";
        List<Object[]> delEntParams = new ArrayList<>(10);
        // Person ids become the parameters of the IN query below, one per map key.
        Object[] selSqlParam = new Object[waitDeleteEntryIdMap.size()];

        int index = 0;
        for (Map.Entry<Long, List<Long>> longListEntry : waitDeleteEntryIdMap.entrySet()) {
            List<Long> entIds = longListEntry.getValue();
            selSqlParam[index++] = longListEntry.getKey();
            // A person with a null entry list still gets a parameter, so it is checked below and
            // deleted if no entries remain.
            if (entIds == null) {
                continue;
            }
            entIds.stream().map(entId -> new Object[] {entId}).forEach(delEntParams::add);
        }

        DBRoute dbRoute = new DBRoute("hcdm");
        // 删除entryEntity数据
        if (!delEntParams.isEmpty()) {
            SWCDbUtil.executeBatch(dbRoute, delSql1, delEntParams);
            SWCDbUtil.executeBatch(dbRoute, delSql2, delEntParams);
        }

        // 获取仍存在entryEntity数据的主实体ids
        String selSql = "SELECT DISTINCT FID FROM T_HCDM_ADJAPPRPERENT WHERE FID IN " + HCDMDbHelper.getFidHolder(waitDeleteEntryIdMap.size());
        Set<Long> noDelIds = SWCDbUtil.query(dbRoute, selSql, selSqlParam,
                resultSet -> {
                    Set<Long> result = new HashSet<>(16);
                    while (resultSet.next()) {
                        result.add(resultSet.getLong("FID"));
                    }
                    return result;
                });
        // 删除已无entryEntity的主实体数据
        List<Object[]> delMainParams = new ArrayList<>(10);
        Set<Long> delMainIds = new HashSet<>(16);
        // Persons left without entries are deleted from the header table and returned, so the
        // caller can lower the bill's head count by their number.
        for (Long needDelId : waitDeleteEntryIdMap.keySet()) {
            if (!noDelIds.contains(needDelId)) {
                delMainParams.add(new Object[] {needDelId});
                delMainIds.add(needDelId);
            }
        }
        String delSql3 = "DELETE FROM T_HCDM_ADJAPPRPER WHERE FID = ?";
        if (!delMainParams.isEmpty()) {
            SWCDbUtil.executeBatch(dbRoute, delSql3, delMainParams);
        }

        return delMainIds;
    }

    /**
     * 复制调整申请单entry行数据
     *
     * @param beCopyRowDyObjList 待复制的行数据
     * @param dataEntity         调整申请单数据
     * @param adjPersonEntityType
     * @param entityType
     */
    public static void copyEntryRows(
            List<DynamicObject> beCopyRowDyObjList, DynamicObject dataEntity,
            DynamicObjectType adjPersonEntityType, EntityType entityType) {
        // Adds a copy of each selected grid row as a new entry on that row's person. Persons are
        // loaded by the rows' "id" values, and each selected row must belong to a loaded person.
        // Only copyable fields shared with the grid are copied, and a row selected twice produces
        // two new entries.
        Set<Long> adjApprPerIdSet =
                beCopyRowDyObjList.stream().map(selectRowDynamicObj -> selectRowDynamicObj.getLong("id"))
                        .collect(Collectors.toSet());
        DynamicObject[] adjApprPersonDyObjs =
                adjPersonServiceHelper.loadDynamicObjectArray((Object[]) adjApprPerIdSet.toArray(new Long[0]));
        // If the loaded array repeats a person, the later object wins.
        Map<Long, DynamicObject> dbEntryMap = Arrays.asList(adjApprPersonDyObjs).stream().collect(
                Collectors.toMap(entry -> entry.getLong("id"), entry -> entry, (k1, k2) -> k2));
        Map<String, IDataEntityProperty> adjPersonEntryPropMap =
                ((EntryProp) adjPersonEntityType.getProperty("entryentity")).getDynamicCollectionItemPropertyType().getProperties()
                        .stream().collect(Collectors.toMap(IMetadata::getName, Function.identity()));
        Map<String, IDataEntityProperty> apprBillEntryPropertyMap =
                DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(entityType);
        Set<String> adjApprPersonEntryPropKeySet = adjPersonEntryPropMap.keySet();
        Set<String> apprBillEntryPropKeySet = apprBillEntryPropertyMap.keySet();
        adjApprPersonEntryPropKeySet.retainAll(apprBillEntryPropKeySet);
        adjApprPersonEntryPropKeySet.remove("id");
        // The same maximum end date is given to every copied entry that has no "salbsled" of its
        // own.
        Date maxBsled = SWCDateTimeUtils.getMaxBsled();
        for (DynamicObject selectRowDyObj : beCopyRowDyObjList) {
            Long adjApprPerId = selectRowDyObj.getLong("id");
            DynamicObject adjApprPerDynamicObj = dbEntryMap.get(adjApprPerId);
            DynamicObjectCollection dbEntry = adjApprPerDynamicObj.getDynamicObjectCollection("entryentity");
            DynamicObject adjApprPersonEntry = adjPersonServiceHelper.generateEmptyEntryDynamicObject("entryentity");
            for (String entryPropertyKey : adjApprPersonEntryPropKeySet) {
                IFieldHandle prop = (IFieldHandle) adjPersonEntryPropMap.get(entryPropertyKey);
                if (prop.isCopyable()) {
                    DecAdjApprCreateGridHelper.setAdjApprPersonData(adjPersonEntryPropMap, entryPropertyKey,
                            adjApprPersonEntry, selectRowDyObj);
                }
            }
            if (adjApprPersonEntry.getDate("salbsled") == null) {
                adjApprPersonEntry.set("salbsled", maxBsled);
            }
            dbEntry.add(adjApprPersonEntry);
        }
        // The person save and the draft flag on the bill are committed together. On an error the
        // transaction is rolled back and the exception is passed on to the caller.
        TXHandle txHandle = TX.required();
        try {
            // Every loaded person is saved, including its untouched existing entries.
            adjPersonServiceHelper.save(adjApprPersonDyObjs);
            // 更新单据草稿状态为“是”
            dataEntity.set("isdraft", YesOrNoEnum.YES.getCode());
            adjBillServiceHelper.saveOne(dataEntity);
        } catch (Exception e) {
            logger.error("copy entry rows", e);
            txHandle.markRollback();
            throw e;
        } finally {
            txHandle.close();
        }
    }

    /**
     * 保存调整申请表体人员薪资基本项目调整变化的数据
     *
     * @param entryRows
     * @param adjPersonEntityType
     * @param billEntryEntityType
     */
    public static void saveAdjApprChangedEntryRows(
            List<DynamicObject> entryRows, DynamicObjectType adjPersonEntityType, EntityType billEntryEntityType) {
        // Writes edited grid rows back to their persons. Header fields shared with the grid are
        // copied from each row. Entry fields go onto the entry whose id equals the row's
        // "adjperentryid". Rows whose person is not found are skipped, and all loaded persons are
        // saved in one call with no transaction here.
        Set<Long> adjApprPerIdSet =
                entryRows.stream().map(selectRowDynamicObj -> selectRowDynamicObj.getLong("id"))
                        .collect(Collectors.toSet());
        DynamicObject[] adjApprPersonDyObjs =
                adjPersonServiceHelper.loadDynamicObjectArray((Object[]) adjApprPerIdSet.toArray(new Long[0]));
        Map<Long, DynamicObject> dbEntryMap = Arrays.asList(adjApprPersonDyObjs).stream().collect(
                Collectors.toMap(entry -> entry.getLong("id"), entry -> entry, (k1, k2) -> k2));
        Map<String, IDataEntityProperty> adjPersonPropertyMap =
                adjPersonEntityType.getProperties().stream()
                        .filter(property -> !"entryentity".equals(property))
                        .collect(Collectors.toMap(IMetadata::getName, Function.identity()));
        Map<String, IDataEntityProperty> adjApprPersonEntryPropertyMap =
                ((EntryProp) adjPersonEntityType.getProperty("entryentity")).getDynamicCollectionItemPropertyType().getProperties()
                        .stream().collect(Collectors.toMap(IMetadata::getName, Function.identity()));
        Map<String, IDataEntityProperty> apprBillEntryPropertyMap =
                DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(billEntryEntityType);
        Set<String> adjApprPersonPropKeySet = adjPersonPropertyMap.keySet();
        Set<String> adjApprPersonEntryPropKeySet = adjApprPersonEntryPropertyMap.keySet();
        Set<String> apprBillEntryPropKeySet = apprBillEntryPropertyMap.keySet();
        adjApprPersonPropKeySet.retainAll(apprBillEntryPropKeySet);
        adjApprPersonEntryPropKeySet.retainAll(apprBillEntryPropKeySet);
        adjApprPersonEntryPropKeySet.remove("id");
        for (DynamicObject entryRow : entryRows) {
            Long adjApprPerId = entryRow.getLong("id");
            DynamicObject dbEntry = dbEntryMap.get(adjApprPerId);
            if (dbEntry != null) {
                for (String propertyKey : adjApprPersonPropKeySet) {
                    DecAdjApprCreateGridHelper.setAdjApprPersonData(adjPersonPropertyMap, propertyKey, dbEntry,
                            entryRow);
                }
                // For each shared field the person's entries are scanned for the matching id, so
                // work grows with fields times entries, yet only one entry per row changes.
                for (String entryPropertyKey : adjApprPersonEntryPropKeySet) {
                    DynamicObjectCollection dbColl = dbEntry.getDynamicObjectCollection("entryentity");
                    for (DynamicObject dbAdjApprPersonEntry : dbColl) {
                        if (entryRow.getLong("adjperentryid") == dbAdjApprPersonEntry.getLong("id")) {
                            DecAdjApprCreateGridHelper.setAdjApprPersonData(adjApprPersonEntryPropertyMap,
                                    entryPropertyKey, dbAdjApprPersonEntry, entryRow);
                        }
                    }
                }
            }
        }
        adjPersonServiceHelper.save(adjApprPersonDyObjs);
    }

    /**
     * 获取调整申请人总数
     *
     * @param adjApprBillId
     * @return
     */
    public static int getAdjApprPersonCount(Long adjApprBillId) {
        // Counts the bill's person headers; COUNT returns a single row, and the loop keeps the
        // last value read.
        String sql =
                "SELECT COUNT(1) FCOUNTA FROM T_HCDM_ADJAPPRPER WHERE FADJAPPRBILLID = ?";
        int countOut = SWCDbUtil.query(new DBRoute("hcdm"), sql, new Object[] {adjApprBillId},
                rs -> {
                    int countInner = 0;
                    while (rs.next()) {
                        countInner = rs.getInt("FCOUNTA");
                    }
                    return countInner;
                });
        return countOut;
    }

    /**
     * 构建entryEntity过滤条件
     *
     * @param adjApprBillId
     * @return
     */
    public static QFilter getEntryFilterQFilter(Long adjApprBillId) {
        // Builds the bill filter and ands every authorized data rule for persons onto it, so
        // queries using it return only records the current user may see. The three identifiers
        // passed to the permission service are fixed values. A null or empty rule list leaves the
        // plain bill filter. and() is used for its effect on this filter object.
        QFilter adjApprBillIdQFilter = new QFilter("adjapprbill", "=", adjApprBillId);
        // 应用权限
        List<QFilter> dataRuleQFilter = SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(
                "0VO5EV13=I9W", "hcdm_adjapprperson", "47150e89000000ac");
        if (dataRuleQFilter != null && dataRuleQFilter.size() > 0) {
            for (QFilter authFilter : dataRuleQFilter) {
                adjApprBillIdQFilter.and(authFilter);
            }
        }
        logger.info("adj entry permission qfilter ={}", adjApprBillIdQFilter.toString());
        return adjApprBillIdQFilter;
    }

    /**
     * 查询调整金额
     *
     * @param billModel
     * @return
     */
    public static Map<String, BigDecimal> getAmountResultList(IDataModel billModel) {
        // Sums visible entry amounts per currency and frequency for the bill in the model, using
        // "amount" for DECATTRTYPE bills and "actualamount" for the rest. The bill's primary key
        // must be a Long.
        Object pkValue = billModel.getDataEntity().getPkValue();
        QFilter qFilter = DecAdjApprGridHelper.getEntryFilterQFilter((Long) pkValue);
        String attributionType = getAttributionType(billModel);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        DynamicObject[] adjApprPersonObjs = serviceHelper.query(
                "id, entryentity, entryentity.currency, entryentity.frequency, " +
                        "entryentity.amount, entryentity.actualamount",
                new QFilter[] {qFilter});
        DynamicObjectCollection adjApprPersonEntryObjs = new DynamicObjectCollection();
        Arrays.stream(adjApprPersonObjs).forEach(obj ->
                adjApprPersonEntryObjs.addAll(obj.getDynamicObjectCollection("entryentity")));
        Map<String, BigDecimal> amountResultMap = null;
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            amountResultMap = getAmountResultMap(adjApprPersonEntryObjs, "amount");
        } else {
            amountResultMap = getAmountResultMap(adjApprPersonEntryObjs, "actualamount");
        }
        return amountResultMap;
    }

    /**
     * 按币别和频率分组统计
     *
     * @param adjApprPersonEntryObjs
     * @param columnKey
     * @return
     */
    private static Map<String, BigDecimal> getAmountResultMap(
            DynamicObjectCollection adjApprPersonEntryObjs, String columnKey) {
        // Groups by "currencyId_frequencyId" and adds the values, skipping nulls: entries
        // (1,2,100), (1,2,50) and (3,2,10) give {"1_2":150, "3_2":10}.
        return adjApprPersonEntryObjs.stream()
                .filter(entryRow -> entryRow.getBigDecimal(columnKey) != null)
                .collect(Collectors.groupingBy(
                        key -> String.format("%s_%s", key.getLong("currency.id"), key.getLong("frequency.id")),
                        Collectors.mapping(value -> value.getBigDecimal(columnKey),
                                Collectors.reducing(BigDecimal.ZERO, BigDecimal::add))));
    }

    /**
     * 格式化调整金额（返回格式：金额/频率）
     *
     * @param amountMap 解析结果
     * @param billModel 单据模型
     * @return List<String> :amount/frequency
     */
    public static List<String> getFormatAmountResult(
            Map<String, BigDecimal> amountMap, IDataModel billModel) {
        // Turns each "currencyId_frequencyId" sum into "formatted amount/frequency name", loading
        // the currency and frequency through the model. Groups whose currency or frequency cannot
        // be loaded are skipped. Output order follows the map's iteration order.
        Iterator<Map.Entry<String, BigDecimal>> iterator = amountMap.entrySet().iterator();
        BasedataProp currencyProp = (BasedataProp) billModel.getProperty("dy_currency");
        BasedataProp frequencyProp = (BasedataProp) billModel.getProperty("dy_frequency");
        List<String> formatAmountList = new ArrayList<>(amountMap.size());
        while (iterator.hasNext()) {
            Map.Entry<String, BigDecimal> entry = iterator.next();
            String currFreqGroupKey = entry.getKey();
            BigDecimal amount = entry.getValue();
            // ConvertUtils turns the two split strings into a Long array, so "1_2" becomes [1, 2].
            Long[] currFreqGroupKeyArr =
                    (Long[]) ConvertUtils.convert(currFreqGroupKey.split("_"), Long.class);
            DynamicObject currencyDynamicObj =
                    billModel.loadReferenceData((DynamicObjectType) currencyProp.getComplexType(),
                            currFreqGroupKeyArr[0]);
            DynamicObject frequencyDynamicObj =
                    billModel.loadReferenceData((DynamicObjectType) frequencyProp.getComplexType(),
                            currFreqGroupKeyArr[1]);
            if (amount == null || currencyDynamicObj == null || frequencyDynamicObj == null) {
                continue;
            }
            // The currency's "amtprecision" must be a numeric string, since it is parsed to fix
            // the decimal places.
            String pricePrecision = currencyDynamicObj.getString("amtprecision");
            String frequencyName = frequencyDynamicObj.getString("name");
            String formatAmount = AdjApprovalGridHelper
                    .formatAmountValue(amount, currencyDynamicObj, Integer.parseInt(pricePrecision));
            StringBuilder formatAmountResult = new StringBuilder();
            formatAmountResult.append(formatAmount).append('/').append(frequencyName);
            formatAmountList.add(formatAmountResult.toString());
        }

        return formatAmountList;
    }

    /**
     * 标准项目变化删除已经存在的行数据
     *
     */
    public static void deleteEntryIfDeleteStdItem(DynamicObject dataEntity,
                                                  List<Long> stdItemOldIdList, DynamicObject[] adjPersonDyObjs) {
        // Removes entries whose standard item is in stdItemOldIdList from the given persons,
        // deletes persons left with no entries, and lowers the bill's head count by that number.
        // Updating persons, deleting the empty ones and saving the bill share one transaction. A
        // failure is logged and rolled back without being rethrown, so the caller returns
        // normally.
        Long pkValue = (Long) dataEntity.getPkValue();
        for (DynamicObject adjPersonDyObj : adjPersonDyObjs) {
            DynamicObjectCollection adjPersonEntryDyObjs = adjPersonDyObj.getDynamicObjectCollection("entryentity");
            adjPersonEntryDyObjs.removeIf(item ->
                    stdItemOldIdList.contains(item.getLong("standarditem.id")));
        }
        List<DynamicObject> waitDeleteAdjApprPerList = new ArrayList<>(10);
        for (DynamicObject adjPersonDyObj : adjPersonDyObjs) {
            DynamicObjectCollection dbAdjPersonEntryList =
                    adjPersonDyObj.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(dbAdjPersonEntryList)) {
                waitDeleteAdjApprPerList.add(adjPersonDyObj);
            }
        }
        Set<Long> waitDeleteAdjApprPerIdSet =
                waitDeleteAdjApprPerList.stream().map(
                        dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toSet());
        TXHandle txHandle = TX.required();
        try {
            adjPersonServiceHelper.update(adjPersonDyObjs);
            if (CollectionUtils.isNotEmpty(waitDeleteAdjApprPerIdSet)) {
                adjPersonServiceHelper.delete(waitDeleteAdjApprPerIdSet.toArray());
            }
            adjBillServiceHelper.saveOne(dataEntity);
            // The count is read from the in-memory bill and the lowered value is written only to
            // the database, so dataEntity keeps the old number; 12 persons with 2 deleted writes
            // 10.
            int personCount = dataEntity.getInt("totalperson");
            if (CollectionUtils.isNotEmpty(waitDeleteAdjApprPerIdSet)) {
                int size = waitDeleteAdjApprPerIdSet.size();
                updateTotalPerson(personCount - size, pkValue);
            }
        } catch (Exception e) {
            logger.error("delete entry rows when std item change failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * Deletes the selected "personId_entryId" rows and updates the bill in one transaction;
     * failures are logged and rolled back but not rethrown.
     */
    public static void deleteEntryRows(DynamicObject dataEntity, String selectRowIds) {
        TXHandle txHandle = TX.required();
        try {
            Set<Long> waitDeleteAdjApprPerIdSet = deleteAdjApprPerson(selectRowIds);
            afterDeleteEntryByAdjPerId(dataEntity, waitDeleteAdjApprPerIdSet);
        } catch (Exception e) {
            logger.error("delete entry rows failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * 根据adjApprPerId删除entry的行数据
     *
     * @param dataEntity
     * @param waitDeleteAdjApprPerIdSet 待删除的adjApprPerIds
     */
    public static void deleteEntryRowsByAdjApprPerId(
            DynamicObject dataEntity, Collection<Long> waitDeleteAdjApprPerIdSet) {
        // Deletes whole persons by id and updates the bill's count and draft flag in one
        // transaction; an empty or null collection does nothing, and failures are logged and
        // rolled back, not rethrown.
        if (CollectionUtils.isNotEmpty(waitDeleteAdjApprPerIdSet)) {
            TXHandle txHandle = TX.required();
            try {
                adjPersonServiceHelper.delete(waitDeleteAdjApprPerIdSet.toArray());
                afterDeleteEntryByAdjPerId(dataEntity, waitDeleteAdjApprPerIdSet);
            } catch (Exception e) {
                logger.error("delete entry rows failed", e);
                txHandle.markRollback();
            } finally {
                txHandle.close();
            }
        }
    }

    /**
     * 删除entry之后需要做的操作
     *
     * @param dataEntity            单据实体
     * @param waitDeleteAdjApprPerIdSet 被删除的调整人员ids
     */
    private static void afterDeleteEntryByAdjPerId(
            DynamicObject dataEntity, Collection<Long> waitDeleteAdjApprPerIdSet) {
        // Lowers the in-memory count by the number of deleted persons (10 minus 3 gives 7), marks
        // the bill as draft, and writes only those two columns through SQL instead of saving the
        // whole bill.
        int personCount = dataEntity.getInt("totalperson");
        if (CollectionUtils.isNotEmpty(waitDeleteAdjApprPerIdSet)) {
            int size = waitDeleteAdjApprPerIdSet.size();
            dataEntity.set("totalperson", personCount - size);
        }
        // 更新单据草稿状态为“是”
        dataEntity.set("isdraft", YesOrNoEnum.YES.getCode());
        // 更新为草稿状态
        updateAdjBill(dataEntity.getLong("id"),
                dataEntity.getInt("totalperson"), YesOrNoEnum.YES.getCode());
    }

    /**
     * Parameters follow the placeholder order: draft flag, total, then bill id.
     */
    public static void updateAdjBill(Long id, int totalPerson, String isDraft) {
        String updateSql =
                "UPDATE T_HCDM_ADJAPPRBILL SET FISDRAFT = ?,FTOTALPERSON = ? WHERE FID = ?";
        Object[] param = { isDraft, totalPerson, id};
        SWCDbUtil.execute(HCDMDbHelper.route, updateSql, param);
    }

    /**
     * Deletes every person of the bill that the current user may see and lowers the head count by
     * how many were found. The count comes from a query with the same filters the delete uses,
     * taken before the delete. The delete and the bill save share one transaction, and failures
     * are logged and rolled back, not rethrown.
     */
    public static void deleteAllEntryRows(Long pkValue, DynamicObject dataEntity) {
        QFilter permissionQFilter = getEntryFilterQFilter(pkValue);
        QFilter[] qFilters =
                new QFilter[] {new QFilter("adjapprbill", "=", pkValue), permissionQFilter};
        DynamicObject[] adjPersonDyObjs = adjPersonServiceHelper.query(qFilters);
        Set<Long> adjPersonIdSet = Arrays.stream(adjPersonDyObjs).map(
                dyObj -> dyObj.getLong("id")).collect(Collectors.toSet());
        if (CollectionUtils.isNotEmpty(adjPersonIdSet)) {
            int personCount = dataEntity.getInt("totalperson");
            int size = adjPersonIdSet.size();
            dataEntity.set("totalperson", personCount - size);
        }
        TXHandle txHandle = TX.required();
        try {
            adjPersonServiceHelper.deleteByFilter(qFilters);
            adjBillServiceHelper.saveOne(dataEntity);
        } catch (Exception e) {
            logger.error("delete all entry rows failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * 更新行生效日期
     *
     * @param dataEntity    调整申请单数据
     * @param effectiveDate 更新的生效日期
     */
    public static void updateEntryRowSalBsed(DynamicObject dataEntity, Object effectiveDate) {
        // Sets the effective date on every visible entry of the bill, loading only ids and that
        // date. Bill and persons are saved in one transaction; failures are logged and rolled
        // back, not rethrown.
        Object pkValue = dataEntity.getPkValue();
        QFilter permissionQFilter = getEntryFilterQFilter((Long) pkValue);
        QFilter[] qFilters =
                new QFilter[] {new QFilter("adjapprbill", "=", pkValue), permissionQFilter};
        DynamicObject[] adjApprPersonObjs =
                adjPersonServiceHelper.query("id, entryentity.salbsed", qFilters);
        for (DynamicObject adjApprPerson : adjApprPersonObjs) {
            DynamicObjectCollection entryList = adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : entryList) {
                adjApprPersonEntry.set("salbsed", effectiveDate);
            }
        }
        TXHandle txHandle = TX.required();
        try {
            adjBillServiceHelper.saveOne(dataEntity);
            adjPersonServiceHelper.save(adjApprPersonObjs);
        } catch (Exception e) {
            logger.error("update entry row salbsed failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * 更新行数据关联申请单表头 更新表体数据
     *
     * @param dataEntity 调整申请单数据
     * @param entityType
     */
    public static void updateEntryRowData(DynamicObject dataEntity, EntityType entityType, Object currency) {
        // Recalculates the visible entries of a bill after its currency or rates change. Each
        // entry may get the new currency, then a new "amountlogic". Entries whose rate cannot be
        // resolved have that value and the dependent range fields cleared. Package helpers then
        // refresh final amounts, post-adjustment standard currency values and over-standard types,
        // and everything is saved in one transaction. This local select list is used here instead
        // of the class-wide one.
        String selectProperties = "id, adjfile, entryentity, entryentity.currency, entryentity.salarystd,"
                + "entryentity.exratevalue, entryentity.overstandardtype, entryentity.standarditem, entryentity.excesscontrol,"
                + "entryentity.quotetype, entryentity.exratevalue, entryentity.amount, "
                + "entryentity.stdamount, entryentity.amountlogic,"
                + "entryentity.coefficient, entryentity.precurrency, entryentity.salargrel, "
                + "entryentity.grade, entryentity.rank,"
                + "entryentity.salarypercent, entryentity.salaryseeprate, "
                + "entryentity.intervalmin, entryentity.intervalmax, entryentity.salbsed";
        Object pkValue = dataEntity.getPkValue();
        BillExRateManager rateManager = new BillExRateManager();
        String attributionType = dataEntity.getString("salaryadjrsn.attributiontype");
        long excTableId = dataEntity.getLong("exctable.id");
        Date rateDate = dataEntity.getDate("exchangeratedate");
        QFilter permissionQFilter = getEntryFilterQFilter((Long) pkValue);
        QFilter[] qFilters =
                new QFilter[] {new QFilter("adjapprbill", "=", pkValue), permissionQFilter};
        DynamicObject[] adjApprPersonList = adjPersonServiceHelper.query(selectProperties, qFilters);
        for (DynamicObject adjApprPerson : adjApprPersonList) {
            DynamicObjectCollection adjApprPersonEntryList =
                    adjApprPerson.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryList) {
                // 1.更新币别
                if (currency != null) {
                    adjApprPersonEntry.set("currency", currency);
                }
                // 2.更新折算本位币
                BigDecimal amount = adjApprPersonEntry.getBigDecimal("amount");
                // 币别精度
                int decCurrencyScale = adjApprPersonEntry.getInt("currency.amtprecision");
                if (!Objects.isNull(amount)) {
                    // 汇率
                    BigDecimal exrateValue = adjApprPersonEntry.getBigDecimal("exratevalue");
                    // 报价方式
                    boolean quoteType = adjApprPersonEntry.getBoolean("quotetype");
                    // A missing or zero rate means no conversion: the amount is used as is.
                    if ((exrateValue == null || exrateValue.compareTo(BigDecimal.ZERO) == 0)) {
                        adjApprPersonEntry.set("amountlogic", amount);
                    } else {
                        // A true quote type multiplies then rounds, and false divides. For amount
                        // 100, rate 0.14 and precision 2, multiplying gives 14.00 and dividing
                        // gives 714.29.
                        if (quoteType) {// 直接相乘
                            BigDecimal logicAmount = amount.multiply(exrateValue)
                                    .setScale(decCurrencyScale, BigDecimal.ROUND_HALF_UP);
                            adjApprPersonEntry.set("amountlogic", logicAmount);
                        } else {// 相除
                            BigDecimal logicAmount =
                                    amount.divide(exrateValue, decCurrencyScale, BigDecimal.ROUND_HALF_UP);
                            adjApprPersonEntry.set("amountlogic", logicAmount);
                        }
                    }
                } else {
                    // 折算本位币=薪酬标准金额*基准系数
                    // 基准系数
                    DynamicObject coefficientDyObj = adjApprPersonEntry.getDynamicObject("coefficient");
                    // 薪酬标准金额
                    BigDecimal stdAmount = adjApprPersonEntry.getBigDecimal("stdamount");
                    // Without an amount, the value is the standard amount times the coefficient,
                    // or times 1 when none is set: 5000 with 1.2 gives 6000.
                    if (!Objects.isNull(stdAmount)) {
                        BigDecimal coefficientValue = BigDecimal.ONE;
                        if (!SWCBaseUtils.isEmpty(coefficientDyObj)) {
                            coefficientValue = coefficientDyObj.getBigDecimal("coefficientvalue");
                        }
                        BigDecimal stdMulCoffAmount = coefficientValue.multiply(stdAmount);
                        adjApprPersonEntry.set("amountlogic", stdMulCoffAmount);
                    }
                }

                // Runs after the amount is set, so it takes precedence. When the currencies differ
                // and there is no rate table, date or rate, the computed value and the related
                // range fields are cleared.
                boolean calculateFlag =
                        isNeedCalculate(rateManager, excTableId, rateDate, adjApprPersonEntry);
                if (!calculateFlag) {
                    // 清除本位币
                    adjApprPersonEntry.set("amountlogic", null);
                    // 其他的字段
                    adjApprPersonEntry.set("overstandardtype", null);
                    adjApprPersonEntry.set("salarypercent", null);
                    adjApprPersonEntry.set("salaryseeprate", null);
                    adjApprPersonEntry.set("intervalmin", null);
                    adjApprPersonEntry.set("intervalmax", null);
                }
            }
        }
        // Field names of the bill's entry type tell the package helpers which values to fill.
        Map<String, IDataEntityProperty> apprBillEntryPropertyMap =
                DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(entityType);
        Set<String> entryPropertySet = apprBillEntryPropertyMap.keySet();
        List<DynamicObject> adjApprPersonDyObjList = Arrays.asList(adjApprPersonList);
        // 3.更新最终金额关联信息
        AdjPersonPackageHelper.setFinalAmountRelationInfo(adjApprPersonDyObjList, entryPropertySet, excTableId,
                rateDate, CalcSceneType.DEC_CHANGE_RATIO_OR_CURRENCY);
        // 4.设置调整后本位币数据
        CalculateUtils.setCalcFieldAfter(excTableId, rateDate, entryPropertySet, adjApprPersonDyObjList,
                dataEntity.getLong("adjfieldcfg.id"));
        // 5.更新超标类型
        AdjPersonPackageHelper.setOverStandardType(adjApprPersonDyObjList, entryPropertySet, attributionType,
                excTableId, rateDate);
        // 6.更新表头数据、更新表体数据
        TXHandle txHandle = TX.required();
        try {
            adjBillServiceHelper.saveOne(dataEntity);
            // Persons are saved in chunks of BATCH_SIZE, all inside the same transaction; any
            // failure is logged and rolled back without being rethrown.
            List<List<DynamicObject>> subPartPersonList = Lists.partition(adjApprPersonDyObjList, BATCH_SIZE);
            for (List<DynamicObject> personList : subPartPersonList) {
                adjPersonServiceHelper.save(personList.toArray(new DynamicObject[0]));
            }
        } catch (Exception e) {
            logger.error("update entry row data failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }

    }

    /**
     * Decides whether an entry can be converted into the salary standard's currency. It returns
     * false only when both currencies are set and differ, and either the bill has no rate table or
     * date, or no rate exists for that pair on that date. Missing currencies (id 0) or equal ones
     * give true.
     */
    private static boolean isNeedCalculate(BillExRateManager rateManager, long excTableId, Date rateDate, DynamicObject adjApprPersonEntry) {
        long adjCurrency = adjApprPersonEntry.getLong("currency.id");
        long salaryCurrency =
                adjApprPersonEntry.getLong("salarystd.currency.id");
        boolean calculateFlag = true;
        if (adjCurrency > 0 && salaryCurrency > 0
                && adjCurrency != salaryCurrency
                && (excTableId <= 0 || ObjectUtils.isEmpty(rateDate))) {
            calculateFlag = false;
        }
        if (adjCurrency > 0 && salaryCurrency > 0
                && adjCurrency != salaryCurrency
                && excTableId > 0 && rateDate != null) {
            ExchangeRateInfo exrateInfo = rateManager
                    .getExRate(new ExRateKey(adjCurrency, salaryCurrency,
                            rateDate.getTime(), excTableId));
            if (exrateInfo == null) {
                calculateFlag = false;
            }
        }
        return calculateFlag;
    }

    /**
     * Writes the head count directly with a one-row batch update, without reading or changing any
     * in-memory bill.
     */
    public static void updateTotalPerson(int adjApprPersonCount, Object pkValue) {
        List<Object[]> paramList = new ArrayList<>();
        Object[] paramObj = new Object[]{adjApprPersonCount, pkValue};
        paramList.add(paramObj);
        String updateSql =
                "update t_hcdm_adjapprbill set ftotalperson = ? where fid = ?";
        SWCDbUtil.executeBatch(new DBRoute("hcdm"), updateSql, paramList);
    }

    /**
     * Variant of the check above that compares against the entry's pre-adjustment currency. When
     * that is not set, it falls back to the salary standard's currency. Its parameters come in a
     * different order from the other overload.
     */
    private static boolean isNeedCalculate(
            long excTableId, Date tableRateDate, BillExRateManager rateManager,
            DynamicObject adjPersonEntry) {
        long adjCurrency = adjPersonEntry.getLong("currency.id");
        long preCurrency =
                adjPersonEntry.getLong("precurrency.id");
        if (preCurrency <= 0) {
            DynamicObject salaryStdDyObj = adjPersonEntry.getDynamicObject("salarystd");
            if (salaryStdDyObj != null) {
                preCurrency = salaryStdDyObj.getLong("currency.id");
            }
        }
        boolean calculateFlag = true;
        if (adjCurrency > 0 && preCurrency > 0
                && adjCurrency != preCurrency
                && (excTableId <= 0 || ObjectUtils.isEmpty(tableRateDate))) {
            calculateFlag = false;
        }
        if (adjCurrency > 0 && preCurrency > 0
                && adjCurrency != preCurrency
                && excTableId > 0 && tableRateDate != null) {
            ExchangeRateInfo exrateInfo = rateManager
                    .getExRate(new ExRateKey(adjCurrency, preCurrency,
                            tableRateDate.getTime(), excTableId));
            if (exrateInfo == null) {
                calculateFlag = false;
            }
        }
        return calculateFlag;
    }

    /**
     * 获取调整申请单归属类型
     *
     * @return 归属类型
     */
    public static String getAttributionType(IDataModel billModel) {
        // A bill without an adjustment reason counts as DECATTRTYPE.
        return getAttributionType(billModel.getDataEntity());
    }

    public static String getAttributionType(DynamicObject billModel) {
        DynamicObject salaryAdjRsn = billModel.getDynamicObject("salaryadjrsn");
        String attributionType = null;
        if (salaryAdjRsn == null) {
            attributionType = AdjAttributionType.DECATTRTYPE.getCode();
        } else {
            attributionType = salaryAdjRsn.getString("attributiontype");
        }
        return attributionType;
    }

    public static DynamicObjectCollection getAdjPersonDbData(
            IDataModel billModel, DynamicObjectType adjPersonEntityType) {
        // Uses the t2 and t4 aliases of the paging query: newest updated persons first, then file
        // id, then the structure's item sequence.
        String defaultOrderBy =
                "order by t2.fupdatetime desc, t2.fadjfileid asc, t4.fseq asc";
        Long pkValue = (Long) billModel.getDataEntity().getPkValue();
        AdjApprPerQueryParam adjApprPerQueryParam = new AdjApprPerQueryParam();
        adjApprPerQueryParam.setAdjApprBillId(pkValue);
        adjApprPerQueryParam.setDefaultOrderBy(defaultOrderBy);
        DynamicObjectCollection entryEntities = new DynamicObjectCollection();
        adjApprPerQueryParam.setBillModel(billModel);
        adjApprPerQueryParam.setApprPersonEntityType(adjPersonEntityType);
        // The collection starts empty, so afterwards it holds exactly the rows loaded for this
        // bill.
        queryBillEntryDataFromDb(adjApprPerQueryParam, entryEntities);
        return entryEntities;
    }

    /**
     * 重新计算调整申请单调整人员总数
     *
     * @param pkValue 调整申请单id
     */
    public static void setAdjBillTotalPersonNum(Long pkValue) {
        // Recounts from the database and overwrites the stored total, whereas the delete paths
        // subtract from it.
        int adjPersonCount = getAdjApprPersonCount(pkValue);
        updateTotalPerson(adjPersonCount, pkValue);
    }

    /**
     * 删除调整申请人
     *
     * @param adjApprBillIds
     */
    public static void deleteAdjApprPerson(List<Long> adjApprBillIds) {
        // Removes all persons of the listed bills with no permission filter and without touching
        // the bills' head counts.
        QFilter delFilter = new QFilter("adjapprbill", "in", adjApprBillIds);
        adjPersonServiceHelper.deleteByFilter(new QFilter[] {delFilter});
    }

    /**
     * 收集必填列字段
     *
     * @param propertyMap
     * @return
     */
    public static List<String> collectMustInputFieldList(Map<String, IDataEntityProperty> propertyMap) {
        // Returns the names of mandatory properties of the field, basedata and multi-basedata
        // kinds; other kinds are ignored, and order follows the map's iteration.
        List<String> mustInputFieldList = new ArrayList<>(10);
        for (Map.Entry<String, IDataEntityProperty> entry : propertyMap.entrySet()) {
            IDataEntityProperty iDataEntityProperty = entry.getValue();
            if (iDataEntityProperty instanceof FieldProp) {
                FieldProp fieldProp = (FieldProp) iDataEntityProperty;
                if (fieldProp.isMustInput()) {
                    mustInputFieldList.add(fieldProp.getName());
                }
            } else if (iDataEntityProperty instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) iDataEntityProperty;
                if (basedataProp.isMustInput()) {
                    mustInputFieldList.add(basedataProp.getName());
                }
            } else if (iDataEntityProperty instanceof MulBasedataProp) {
                MulBasedataProp mulBasedataProp = (MulBasedataProp) iDataEntityProperty;
                if (mulBasedataProp.isMustInput()) {
                    mustInputFieldList.add(mulBasedataProp.getName());
                }
            }
        }
        return mustInputFieldList;
    }

    /**
     * 根据当前汇率重新计算人员数据
     * @param billEntity 单据实体
     */
    public static void calcWithLatestRate(DynamicObject billEntity) {
        // Recalculates a bill at the current rates without changing currency: DECATTRTYPE bills go
        // through updateEntryRowData, others through calcAdjRangeAndAmount, with the entry type
        // taken from the bill's "adjapprdetailentry" collection.
        EntityType entityType =
                (EntityType) billEntity.getDynamicObjectCollection("adjapprdetailentry").getDynamicObjectType();
        String attributionType = billEntity.getString("salaryadjrsn.attributiontype");
        if (AdjAttributionType.DECATTRTYPE.getCode().equals(attributionType)) {
            updateEntryRowData(billEntity, entityType, null);
        } else {
            calcAdjRangeAndAmount(billEntity, entityType, null);
        }
    }

    /**
     * Builds one match request per person entry that has a file and a standard item, then matches
     * them all in a single call to the application service.
     */
    public static Map<Long, Map<Long, SalaryStdMatchResultNew>> getMatchStdResult(
            List<DynamicObject> adjApprPersonList, Long adjFieldCfgId) {
        // 根据调整档案匹配薪酬标准表
        List<MatchStdTableWithAdjFileParam> matchParams
                = getFileItemBsedMap(adjApprPersonList, adjFieldCfgId);
        AdjApprovalApplicationService adjApprovalApplicationService =
                DomainFactory.getInstance(AdjApprovalApplicationService.class);
        Map<Long, Map<Long, SalaryStdMatchResultNew>> stdMatchResult =
                adjApprovalApplicationService.batchMatchStdTable(matchParams);
        return stdMatchResult;
    }

    private static List<MatchStdTableWithAdjFileParam> getFileItemBsedMap(
            List<DynamicObject> adjApprPersonList, Long adjFieldCfgId) {
        // Visible custom contrast fields are resolved once for the whole list. Each person's
        // contrast values are read once and shared by the requests of all its entries. Every
        // request also carries its entry's effective date.
        List<MatchStdTableWithAdjFileParam> resultList = Lists.newArrayListWithExpectedSize(16);
        Map<String, Long> visibleContrastAdjFields = getVisibleContrastAdjFields(adjFieldCfgId);
        for (DynamicObject adjApprPersonDyObj : adjApprPersonList) {
            long fileId = adjApprPersonDyObj.getLong("adjfile.id");
            Map<Long, List<Long>> customContrastPropValue
                    = getContrastPropValueFromPersonObj(adjApprPersonDyObj, visibleContrastAdjFields);
            DynamicObjectCollection adjApprPersonEntryDyObjs = adjApprPersonDyObj.getDynamicObjectCollection("entryentity");
            for (DynamicObject adjApprPersonEntry : adjApprPersonEntryDyObjs) {
                long itemId = adjApprPersonEntry.getLong("standarditem.id");
                Date salbsed = adjApprPersonEntry.getDate("salbsed");
                if (fileId > 0 && itemId > 0) {
                    MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
                    resultList.add(param);
                    param.setAdjFileId(fileId);
                    param.setStdItemId(itemId);
                    param.setBsed(salbsed);
                    param.setPersonPropValue(customContrastPropValue);
                }
            }
        }
        return resultList;
    }

    /**
     * 根据调整字段配置，筛选需要展示的自定义对照属性
     * @param adjFieldCfgId 调整字段配置ID
     * @return 字段编码/对照属性配置ID
     */
    public static Map<String, Long> getVisibleContrastAdjFields(Long adjFieldCfgId) {
        // Returns field number to contrast config id for detail fields that are custom contrast
        // fields and not hidden in the design. A null or zero config id, or a config that cannot
        // be found, gives an empty map.
        if (adjFieldCfgId == null || adjFieldCfgId == 0) {
            return Collections.emptyMap();
        }
        DynamicObject adjFieldCfgWithPerm = DomainFactory.getInstance(AdjApprovalApplicationService.class)
                .getAdjFieldCfgById(adjFieldCfgId);
        if (adjFieldCfgWithPerm == null) {
            return Collections.emptyMap();
        }
        DynamicObjectCollection adjFieldCfgWithPermDetail =
                adjFieldCfgWithPerm.getDynamicObjectCollection("entryentity");
        Map<String, Long> adjDetailFieldToContrastCfg = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();
        Map<String, Long> contrastAdjFields = Maps.newHashMapWithExpectedSize(adjDetailFieldToContrastCfg.size());
        for (DynamicObject entry : adjFieldCfgWithPermDetail) {
            String propertyName = entry.getString("adjdetailfield.fieldnumber");
            // A "designhidden" value of "1" marks the field hidden; any other value counts as
            // visible.
            boolean designHidden = StringUtils.equals(entry.getString("adjdetailfield.designhidden"), "1");
            Long contrastPropConfId = adjDetailFieldToContrastCfg.get(propertyName);
            if (contrastPropConfId != null && !designHidden) { // 是自定义对照且没有被隐藏
                contrastAdjFields.put(propertyName, contrastPropConfId);
            }
        }
        return contrastAdjFields;
    }

    /**
     * 从指定的表体实体数据中获取指定的自定义对照字段数据
     * @param pageEntryObj 表体实体数据
     * @param contrastAdjFields {@link #getVisibleContrastAdjFields(Long)} 的查询结果
     * @return 对照属性配置ID/属性值ID列表
     */
    public static Map<Long, List<Long>> getContrastPropValueFromPage(
            DynamicObject pageEntryObj, Map<String, Long> contrastAdjFields) {
        // Grid version of the reader below: grid columns are the field numbers with a "dy_"
        // prefix, so field "x" is read from "dy_x". Only basedata and multi-basedata columns are
        // read. Absent fields and fields of other kinds are left out of the result.
        if (pageEntryObj == null || MapUtils.isEmpty(contrastAdjFields)) {
            return Collections.emptyMap();
        }
        String prefix = "dy_";
        Map<Long, List<Long>> resultMap = Maps.newHashMapWithExpectedSize(contrastAdjFields.size());
        DataEntityPropertyCollection properties = pageEntryObj.getDataEntityType().getProperties();
        for (Map.Entry<String, Long> entry : contrastAdjFields.entrySet()) {
            String fieldKey = prefix + entry.getKey();
            IDataEntityProperty property = properties.get(fieldKey);
            if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
                Object val = pageEntryObj.get(fieldKey);
                List<Long> contrastPropVal = convertToContrastPropValue(val);
                if (contrastPropVal != null) {
                    resultMap.put(entry.getValue(), contrastPropVal);
                }
            }
        }
        return resultMap;
    }

    /**
     * A single basedata object gives a one-element list of its id, and a multi-basedata collection
     * gives each element's "fbasedataid_id". Null or any other value gives null, so the caller
     * omits that field.
     */
    private static List<Long> convertToContrastPropValue(Object val) {
        if (val == null) {
            return null;
        }
        if (val instanceof DynamicObject) {
            return Collections.singletonList(((DynamicObject) val).getLong("id"));
        }
        if (val instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) val)
                    .stream()
                    .map(obj -> obj.getLong("fbasedataid_id"))
                    .collect(Collectors.toList());
        }
        return null;
    }

    /**
     * 从指定的人员数据中获取指定的自定义对照字段数据
     * @param adjPersonObj 人员数据
     * @param contrastAdjFields {@link #getVisibleContrastAdjFields(Long)} 的查询结果
     * @return 对照属性配置ID/属性值ID列表
     */
    public static Map<Long, List<Long>> getContrastPropValueFromPersonObj(
            DynamicObject adjPersonObj, Map<String, Long> contrastAdjFields) {
        // Person-record version: fields are looked up by their plain field numbers, with the same
        // kind check and value conversion as the grid version.
        if (adjPersonObj == null || MapUtils.isEmpty(contrastAdjFields)) {
            return Collections.emptyMap();
        }
        Map<Long, List<Long>> resultMap = Maps.newHashMapWithExpectedSize(contrastAdjFields.size());
        DataEntityPropertyCollection properties = adjPersonObj.getDataEntityType().getProperties();
        for (Map.Entry<String, Long> entry : contrastAdjFields.entrySet()) {
            String fieldKey = entry.getKey();
            IDataEntityProperty property = properties.get(fieldKey);
            if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
                Object val = adjPersonObj.get(fieldKey);
                List<Long> contrastPropVal = convertToContrastPropValue(val);
                if (contrastPropVal != null) {
                    resultMap.put(entry.getValue(), contrastPropVal);
                }
            }
        }
        return resultMap;
    }

    /**
     * 调整申请单更改计算方式时重新计算调整范围和调整金额
     *
     * @param dataEntity  依赖单据实体
     * @param entityType  依赖单据表体实体类型
     * @param attributionType 归属类型
     */
    public static void updateEntryRowIfCalTypeChange(
            DynamicObject dataEntity, EntityType entityType, String attributionType, IDataModel billModel) {
        // 获取申请单数据
        QFilter permissionQFilter = getEntryFilterQFilter((Long) dataEntity.getPkValue());
        QFilter[] qFilters =
                new QFilter[] {new QFilter("adjapprbill", "=", dataEntity.getPkValue()), permissionQFilter};
        DynamicObject[] adjApprPersonObjs = adjPersonServiceHelper.query(selectProperties, qFilters);
        // 主表币别
        long tableCurrency = dataEntity.getLong("currency.id");
        // 获取汇率表
        long excTableId = dataEntity.getLong("exctable.id");
        // 获取汇率表日期
        Date tableRateDate = dataEntity.getDate("exchangeratedate");
        BillExRateManager rateManager = new BillExRateManager();
        // 更新计算方式为表头计算方式
        String calType = dataEntity.getString("caltype");
        // 将计算方式更新
        Arrays.asList(adjApprPersonObjs).forEach(personObj1 -> {
            DynamicObjectCollection personEntryList = personObj1
                    .getDynamicObjectCollection("entryentity");
            // Every entry takes the header type, replacing any type set per entry.
            personEntryList.forEach(entryObj -> entryObj.set("calctype", calType));
        });
        // 获取表体数据属性
        Map<String, IDataEntityProperty> apprBillEntryPropertyMap =
                DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(entityType);
        Set<String> entryPropertySet = apprBillEntryPropertyMap.keySet();
        List<DynamicObject> adjApprPersonObjList = Arrays.asList(adjApprPersonObjs);

        Map<Long, Map<Long, SalaryStdMatchResultNew>> matchStdResult = null;
        // The two conditions are complementary, so the else branch further down always receives
        // the match result computed here, while the RATIO and AMOUNT branch never needs one.
        if (!CalcType.RATIO.getCode().equals(calType)
                && !CalcType.AMOUNT.getCode().equals(calType)) {
            // 1.匹配薪等薪档
            matchStdResult = getMatchStdResult(adjApprPersonObjList, dataEntity.getLong("adjfieldcfg.id"));
            AdjPersonPackageHelper.setGradeAndRankRelationInfo(matchStdResult, adjApprPersonObjList,
                    entryPropertySet, attributionType, billModel, CalcSceneType.CHANGE_CALTYPE);
        }
        if (CalcType.RATIO.getCode().equals(calType) || CalcType.AMOUNT.getCode().equals(calType)) {
            // 1.设置调整后金额、本位币信息
            for (DynamicObject personObj : adjApprPersonObjs) {
                DynamicObjectCollection adjPersonEntryList =
                        personObj.getDynamicObjectCollection("entryentity");
                for (DynamicObject adjPersonEntryObj : adjPersonEntryList) {
                    // Each entry is converted with the bill's currency, rate table and date, and
                    // one rate manager serves all entries.
                    CalculateUtils.calcWithCurExchange(tableCurrency, excTableId, tableRateDate, adjPersonEntryObj, rateManager);
                }
            }
            // 2.设置调整后信息
            CalculateUtils.setAdjCalcFieldAfter(excTableId, tableRateDate, adjApprPersonObjList,
                    entryPropertySet);
            // 3.设置调整超标类型
            AdjPersonPackageHelper.setOverStandardType(adjApprPersonObjList, entryPropertySet,
                    attributionType, excTableId, tableRateDate);
        } else {
            // 2.标准调整金额关联信息
            List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult =
                    AdjPersonPackageHelper.getStdAmountQueryResult(adjApprPersonObjList);
            AdjPersonPackageHelper.setStdAmountRelationInfo(adjApprPersonObjList, salaryStdAmountQueryResult,
                    entryPropertySet, CalcSceneType.CHANGE_CALTYPE);
            // 3.获取最终金额关联信息
            AdjPersonPackageHelper.setFinalAmountRelationInfo(adjApprPersonObjList, entryPropertySet, excTableId,
                    tableRateDate, CalcSceneType.CHANGE_CALTYPE);
            // 4.设置调整后信息
            AdjPersonPackageHelper.setActualAmountOrRatioWithAmount(adjApprPersonObjList, entryPropertySet, attributionType,
                    excTableId, tableRateDate);
            // 5.设置关联率数据
            AdjPersonPackageHelper.setSalaryPercentAndSeepRateInfo(adjApprPersonObjList, salaryStdAmountQueryResult,
                    entryPropertySet, excTableId, tableRateDate, CalcSceneType.CHANGE_CALTYPE);
            // 6.设置超标类型
            AdjPersonPackageHelper.setOverStandardType(adjApprPersonObjList, entryPropertySet, attributionType,
                    excTableId, tableRateDate);
            // 7.设置薪等薪档
            AdjPersonPackageHelper.setGradeAndRankByStdScmMatchStrategy(matchStdResult, adjApprPersonObjList,
                    entryPropertySet, CalcSceneType.CHANGE_CALTYPE);
        }
        // 8.更新表头数据、更新表体数据
        TXHandle txHandle = TX.required();
        try {
            adjBillServiceHelper.saveOne(dataEntity);
            adjPersonServiceHelper.save(adjApprPersonObjs);
        } catch (Exception e) {
            logger.error("update entry row if cal type change failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

    /**
     * 计算调整范围、调整金额
     * @param dataEntity  依赖单据实体
     * @param entityType  依赖单据表体实体类型
     * @param currency    调整币别
     */
    public static void calcAdjRangeAndAmount(DynamicObject dataEntity, EntityType entityType, Object currency) {
        // Recalculates ranges and amounts of every visible entry and can switch all entries to a
        // new currency. Standard amounts are queried once, then non-GRADE_RANK entries are
        // converted at the current exchange. A second pass clears entries that cannot be converted
        // and refreshes post-adjustment values of non-GRADE_RANK entries. It also rebuilds the
        // amount, rate and standard data of GRADE_RANK entries. Over-standard types are set last,
        // and bill and persons are saved in one transaction; failures are logged and rolled back,
        // not rethrown.
        String attributionType = dataEntity.getString("salaryadjrsn.attributiontype");
        // 获取申请单数据
        QFilter permissionQFilter = getEntryFilterQFilter((Long) dataEntity.getPkValue());
        QFilter[] qFilters =
                new QFilter[] {new QFilter("adjapprbill", "=", dataEntity.getPkValue()), permissionQFilter};
        DynamicObject[] adjApprPersonObjs = adjPersonServiceHelper.query(selectProperties, qFilters);
        // 主表币别
        long tableCurrency = dataEntity.getLong("currency.id");
        // 获取汇率表
        long excTableId = dataEntity.getLong("exctable.id");
        // 获取汇率表日期
        Date tableRateDate = dataEntity.getDate("exchangeratedate");
        BillExRateManager rateManager = new BillExRateManager();
        // 获取表体数据属性
        Map<String, IDataEntityProperty> apprBillEntryPropertyMap =
                DecAdjApprCreateGridHelper.getApprBillEntryPropertyMap(entityType);
        Set<String> entryPropertySet = apprBillEntryPropertyMap.keySet();
        // 更新调整币别
        Arrays.asList(adjApprPersonObjs).forEach(personObj1 -> {
            DynamicObjectCollection personEntryList = personObj1
                    .getDynamicObjectCollection("entryentity");
            personEntryList.forEach(entryObj -> {
                if (currency != null) {
                    entryObj.set("currency", currency);
                }
            });
        });
        List<DynamicObject> adjApprPersonObjList = Arrays.asList(adjApprPersonObjs);
        // 1.标准调整金额关联信息
        List<StdAmountAndSalaryCountQueryResult> salaryStdAmountQueryResult =
                AdjPersonPackageHelper.getStdAmountQueryResult(adjApprPersonObjList);
        // Standard amount results indexed by union id; when two share an id the first is kept.
        Map<String, StdAmountAndSalaryCountQueryResult> salaryCountQueryResultMap =
                salaryStdAmountQueryResult.stream().collect(Collectors
                        .toMap(StdAmountAndSalaryCountQueryResult::getUnionId,
                                Function.identity(), (key1, key2) -> key1));
        // 2.设置调整后金额、本位币信息
        for (DynamicObject personObj : adjApprPersonObjs) {
            DynamicObjectCollection adjPersonEntryList =
                    personObj.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isNotEmpty(adjPersonEntryList)) {
                for (DynamicObject adjPersonEntryObj : adjPersonEntryList) {
                    // 计算本位币数据
                    boolean calculateFlag =
                            isNeedCalculate(excTableId, tableRateDate, rateManager, adjPersonEntryObj);
                    // Entries that cannot be converted, and GRADE_RANK entries, are left for the
                    // second pass.
                    if (!calculateFlag) {
                        continue;
                    }
                    String calcType = adjPersonEntryObj.getString("calctype");
                    if (CalcType.GRADE_RANK.getCode().equals(calcType)) {
                        continue;
                    }
                    // 计算调整后金额数据
                    CalculateUtils.calcWithCurExchange(tableCurrency, excTableId, tableRateDate,
                            adjPersonEntryObj, rateManager);
                }
            }
        }

        // 3.设置最终金额
        Map<String, SalaryCountAmountMatchResult> salaryCountAmountMatchResultMap
                = CalculateUtils.getSalaryCountAmountMatchResultMap(excTableId, tableRateDate, adjApprPersonObjList, rateManager);
        // Salary count matches were fetched once for all persons just above; this pass uses them
        // for non-GRADE_RANK entries.
        for (DynamicObject personObj : adjApprPersonObjs) {
            Long adjFileId = personObj.getLong("adjfile.id");
            DynamicObjectCollection adjPersonEntryList =
                    personObj.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isNotEmpty(adjPersonEntryList)) {
                for (DynamicObject adjPersonEntryObj : adjPersonEntryList) {
                    // 本位币调整后金额
                    boolean calculateFlag =
                            isNeedCalculate(excTableId, tableRateDate, rateManager, adjPersonEntryObj);
                    // An entry without a usable rate loses every derived value: suggested range,
                    // amounts, over-standard type, rates, interval, standard range, grade and
                    // rank. None of them is left over from the previous currency.
                    if (!calculateFlag) {
                        adjPersonEntryObj.set("suggestminamount", null);
                        adjPersonEntryObj.set("suggestmaxamount", null);
                        adjPersonEntryObj.set("actualamount", null);
                        adjPersonEntryObj.set("amount", null);
                        adjPersonEntryObj.set("overstandardtype", null);
                        adjPersonEntryObj.set("salarypercent", null);
                        adjPersonEntryObj.set("salaryseeprate", null);
                        adjPersonEntryObj.set("intervalmin", null);
                        adjPersonEntryObj.set("intervalmax", null);
                        // 清除金额范围
                        adjPersonEntryObj.set("amountstdrange", null);
                        // 清除薪等薪档
                        adjPersonEntryObj.set("grade", null);
                        adjPersonEntryObj.set("rank", null);
                        continue;
                    }
                    String calcType = adjPersonEntryObj.getString("calctype");
                    // Non-GRADE_RANK entries only need their post-adjustment values refreshed;
                    // GRADE_RANK entries continue below, where a call without a new currency
                    // rebuilds the standard amount relation first.
                    if (!CalcType.GRADE_RANK.getCode().equals(calcType)) {
                        CalculateUtils.doSetAdjCalcFieldAfter(excTableId, tableRateDate,
                                entryPropertySet, rateManager, salaryCountAmountMatchResultMap, adjFileId, adjPersonEntryObj);
                        continue;
                    }
                    // 未调整币别时，重新计算标准金额及本位币相关数据
                    if (Objects.isNull(currency)) {
                        // 标准调整金额关联信息
                        AdjPersonPackageHelper.doSetStdAmountRelationInfo(entryPropertySet,
                                salaryCountQueryResultMap, adjFileId, adjPersonEntryObj);
                        // 最终金额关联信息
                        AdjPersonPackageHelper.doSetFinalAmountRelationInfo(entryPropertySet, excTableId, tableRateDate,
                                rateManager, adjPersonEntryObj);
                        // 设置调整后本位币数据
                        AdjPersonPackageHelper.doSetActualAmountOrRatio(entryPropertySet, excTableId, tableRateDate,
                                adjPersonEntryObj);
                        // 设置关联率数据
                        AdjPersonPackageHelper.doSetSalaryPercentAndSeepRateInfo(entryPropertySet, excTableId, tableRateDate,
                                rateManager, salaryCountQueryResultMap, adjFileId, adjPersonEntryObj);
                    } else {
                        // When a new currency was given, the standard amount relation is not
                        // rebuilt. Instead "amountlogic" is recomputed here the same way
                        // updateEntryRowData does it, and final amounts, post-adjustment values
                        // and rates follow.
                        BigDecimal amount = adjPersonEntryObj.getBigDecimal("amount");
                        // 币别精度
                        int currencyScale = adjPersonEntryObj.getInt("currency.amtprecision");
                        // The scale comes from the entry currency's precision: amount 200, rate
                        // 0.5, precision 2 gives 100.00 by multiplying or 400.00 by dividing.
                        if (!Objects.isNull(amount)) {
                            BigDecimal exrateValue = adjPersonEntryObj.getBigDecimal("exratevalue");
                            // 报价方式
                            boolean quoteType = adjPersonEntryObj.getBoolean("quotetype");
                            if (exrateValue == null
                                    || exrateValue.compareTo(BigDecimal.ZERO) == 0) {
                                adjPersonEntryObj.set("amountlogic", amount);
                            } else {
                                if (quoteType) {// 直接相乘
                                    BigDecimal logicAmount = amount.multiply(exrateValue)
                                            .setScale(currencyScale, BigDecimal.ROUND_HALF_UP);
                                    adjPersonEntryObj.set("amountlogic", logicAmount);
                                } else {// 相除
                                    BigDecimal logicAmount =
                                            amount.divide(exrateValue, currencyScale, BigDecimal.ROUND_HALF_UP);
                                    adjPersonEntryObj.set("amountlogic", logicAmount);
                                }
                            }
                        } else {
                            // 折算本位币=薪酬标准金额*基准系数
                            // 基准系数
                            DynamicObject coefficientDyObj = adjPersonEntryObj.getDynamicObject("coefficient");
                            // 薪酬标准金额
                            BigDecimal stdAmount = adjPersonEntryObj.getBigDecimal("stdamount");
                            // Without an amount, the standard amount times the coefficient (1 when
                            // none is set) is used, as in updateEntryRowData.
                            if (!Objects.isNull(stdAmount)) {
                                BigDecimal coefficientValue = BigDecimal.ONE;
                                if (!SWCBaseUtils.isEmpty(coefficientDyObj)) {
                                    coefficientValue = coefficientDyObj.getBigDecimal("coefficientvalue");
                                }
                                BigDecimal stdMulCoffAmount = coefficientValue.multiply(stdAmount);
                                adjPersonEntryObj.set("amountlogic", stdMulCoffAmount);
                            }
                        }
                        // Runs whether or not "amountlogic" was set above.
                        AdjPersonPackageHelper.doSetFinalAmountRelationInfo(entryPropertySet, excTableId, tableRateDate,
                                rateManager, adjPersonEntryObj);
                        // 设置调整后本位币数据
                        AdjPersonPackageHelper.doSetActualAmountOrRatio(entryPropertySet, excTableId, tableRateDate,
                                adjPersonEntryObj);
                        // 设置关联率数据
                        AdjPersonPackageHelper.doSetSalaryPercentAndSeepRateInfo(entryPropertySet, excTableId, tableRateDate,
                                rateManager, salaryCountQueryResultMap, adjFileId, adjPersonEntryObj);
                    }
                }
            }
        }
        // 4.更新超标类型
        AdjPersonPackageHelper.setOverStandardType(adjApprPersonObjList, entryPropertySet,
                attributionType, excTableId, tableRateDate);
        // 5.更新表头数据、更新表体数据
        TXHandle txHandle = TX.required();
        // The bill is saved first, then the persons, both inside the one transaction.
        try {
            adjBillServiceHelper.saveOne(dataEntity);
            adjPersonServiceHelper.save(adjApprPersonObjs);
        } catch (Exception e) {
            logger.error("calc adj range and amount failed", e);
            txHandle.markRollback();
        } finally {
            txHandle.close();
        }
    }

}
