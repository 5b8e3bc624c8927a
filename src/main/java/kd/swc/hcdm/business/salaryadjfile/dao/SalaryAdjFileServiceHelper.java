/*
 * Static query and update helpers for salary adjustment files and their related data. They read
 * file rows from hcdm_adjfileinfo and its part entities, employee position relations, person
 * properties, contacts, and permission-filtered lists of files, standard items, adjustment reasons
 * and salary structures. buildAdjFileRelateLog collects the approval bills and sync batches that
 * reference given files and turns them into refusal messages. allSyncUpdateAdjFileStatus runs
 * inside one transaction and passes through queryUpdateAdjFileStatusData, then both
 * syncUpdateAdjFileStatus overloads, to updateCurrentDataStatus, which copies status from each
 * row's source version and saves it. The two enableToHis overloads hand boids to the history model
 * controller to disable or enable them. No state is shared apart from the logger.
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.business.application.impl.newhismodel.HisModelController;
import kd.hr.hbp.business.application.newhismodel.IHisModelController;
import kd.hr.hbp.business.domain.model.newhismodel.HisBaseBo;
import kd.hr.hbp.business.domain.model.newhismodel.enable.HisEnableParamBo;
import kd.swc.hcdm.business.HCDMDbHelper;
import kd.swc.hcdm.business.adjapprbill.enums.YesOrNoEnum;
import kd.swc.hcdm.common.entity.adjapprbill.AdjFileApprBillMapping;
import kd.swc.hcdm.common.entity.adjfile.AdjFileInfo;
import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * Description: 定调薪档案-档案数据库操作
 */
public class SalaryAdjFileServiceHelper {
    /**
     * Shared by allSyncUpdateAdjFileStatus and the first enableToHis overload, which log their
     * start and their elapsed milliseconds.
     */
    private static Log logger = LogFactory.getLog(SalaryAdjFileServiceHelper.class);

    /**
     * The private constructor stops instantiation, because every member is reached statically.
     */
    private SalaryAdjFileServiceHelper() {

    }

    /**
     * Returns the status column of one file row. If no row matches it returns an empty string, not
     * null. An empty fileId becomes id 0 through idStringToLong.
     */
    public static String getAdjFileStatuByFileId(String fileId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject file = helper.queryOriginalOne("status", idStringToLong(fileId));
        if (file == null) {
            return "";
        }
        return file.getString("status");
    }

    /**
     * Wraps the single id in a set and reuses the set overload. It returns the first row it gets,
     * or null when the query gives nothing back.
     */
    public static DynamicObject queryAdjFileInfoByFileId(Long fileId) {
        Set<Long> adjFileIdSet = Sets.newHashSet(fileId);
        DynamicObject[] fileInfos = queryAdjFileInfoByFileId(adjFileIdSet);
        return (fileInfos != null && fileInfos.length > 0) ? fileInfos[0] : null;
    }

    /**
     * Matches rows by primary id only, with no current-version condition. A version id passed in
     * therefore finds that exact version. The select list includes nested ids such as stdscm.id
     * and adminorg.id, so callers read those paths directly.
     */
    public static DynamicObject[] queryAdjFileInfoByFileId(Set<Long> adjFileIdSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", adjFileIdSet)};
        String selectProperties =
            "id, boid,number, datastatus, stdscm.id, stdscm.sourcevid, person, employee, isprimary, status, type, empposorgrel,"
                + " depemp, job, biznumber,org,country,empgroup,joblevel,jobgrade,position, salaystructure.id,"
                + " depcytype.id, adminorg.id, assoadminorg.id, empposorgrel.company";
        return helper.query(selectProperties, qFilters);
    }

    /**
     * Finds the id of one row in the part entity named by the enum. When isHistoryPage is empty
     * (null, an empty string, an empty collection and so on, as ObjectUtils.isEmpty defines it),
     * fileId is matched against salaryadjfile together with the current-version filter. Otherwise
     * it is matched against salaryadjfilevid, with no current-version condition. Returns null when
     * nothing matches.
     */
    public static String queryIdByFileId(SalaryAdjFilePartEnum salaryAdjFilePartEnum, String fileId,
        Object isHistoryPage) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(salaryAdjFilePartEnum.getEntityId());
        QFilter[] filters = null;
        if (ObjectUtils.isEmpty(isHistoryPage)) {
            QFilter currFilter = BaseDataHisHelper.getHisCurrFilter();
            filters = new QFilter[]{new QFilter("salaryadjfile", "=", idStringToLong(fileId)), currFilter};
        } else {
            filters = new QFilter[] {new QFilter("salaryadjfilevid", "=" , idStringToLong(fileId))};
        }
        DynamicObject queryOriginalOne = helper.queryOriginalOne("id",filters);
        if (queryOriginalOne == null) {
            return null;
        }
        return queryOriginalOne.getString("id");
    }

    /**
     * Loads position relations for many depemp ids, sorted by startdate descending, so each
     * depemp's latest start comes first. The isCurrentVersion flag chooses between current and
     * non-current versions.
     */
    public static DynamicObject[] queryJobByPersonalEmpposorgrel(Collection<Long> depempIds, boolean isCurrentVersion) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_empposorgrel");
        QFilter personFilter = new QFilter("depemp.id", "in", depempIds);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", isCurrentVersion);
        QFilter[] filters = new QFilter[]{personFilter, isCurrentVersionFilter};
        String selectString =
            "id,number,depemp,workplace,person,person.name,person.number,person.id,"
                + "isprimary,employee,employee.empnumber,job,position,postype,company,"
                + "adminorg,startdate,enddate,datastatus";
        return helper.query(selectString, filters, "startdate desc");
    }

    /**
     * Every filter in the array must hold. A row is returned only when its depemp id is in
     * depempIdSet and its own number is in numberSet.
     */
    public static DynamicObject[] queryJobByPersonalEmpposorgrel(Set<Long> depempIdSet, Set<String> numberSet,
        boolean isCurrentVersion) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_empposorgrel");
        QFilter personFilter = new QFilter("depemp.id", "in", depempIdSet);
        QFilter numberFilter = new QFilter("number", "in", numberSet);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", isCurrentVersion);
        QFilter[] filters = new QFilter[]{personFilter, numberFilter, isCurrentVersionFilter};
        // Oldest start date first, unlike the other two overloads.
        return helper.query("id,job,depemp,employee,number,person,isprimary,adminorg,workplace,startdate,"
            + "enddate,position,datastatus", filters, "startdate asc");
    }

    /**
     * Unlike the set overload, number is compared with depemp.number, the number of the linked
     * depemp, and not with the relation's own number. Results are newest start first.
     */
    public static DynamicObject[] queryJobByPersonalEmpposorgrel(long depempId, String number,
        boolean isCurrentVersion) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_empposorgrel");
        QFilter personFilter = new QFilter("depemp.id", "=", depempId);
        QFilter numberFilter = new QFilter("depemp.number", "=", number);
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", isCurrentVersion);
        QFilter[] filters = new QFilter[]{personFilter, numberFilter, isCurrentVersionFilter};
        return helper.query("id,job,depemp,workplace,adminorg,employee,number,person,"
                + "isprimary,position,startdate,datastatus", filters,
            "startdate desc");
    }

    /**
     * Loads full objects, not a select list, of the current-version rows in entityId that point at
     * any of the given files. syncUpdateAdjFileStatus uses it to find the part rows of each file.
     */
    public static DynamicObject[] queryPartDataByFileIds(String entityId, Set<Long> fileIdSet) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityId);
        QFilter currFilter = BaseDataHisHelper.getHisCurrFilter();
        QFilter[] filters = new QFilter[]{new QFilter("salaryadjfile", "in", fileIdSet), currFilter};
        return serviceHelper.loadDynamicObjectArray(filters);
    }

    /**
     * Always reads from the base-info entity of SalaryAdjFilePartEnum, whatever part the caller
     * works with. Only the fields named in selectFields are filled.
     */
    public static DynamicObject queryFileDataByFileId(String selectFields, long fileId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(SalaryAdjFilePartEnum.baseInfo.getEntityId());
        QFilter[] filters = new QFilter[]{new QFilter("id", "=", fileId)};
        return serviceHelper.queryOne(selectFields, filters);
    }

    /**
     * Builds a map with GENDER, and with COUNTRYNAME and COUNTRYLOGO when a nationality row is
     * found. If the person has no property row, the map comes back empty. A nationality id of 0
     * means none is set, so the second query is skipped.
     */
    public static Map<String, Object> getPernontsprop(Long personId, String[] NATIONALITY_FIELDS) {
        SWCDataServiceHelper pernontspropHelper = new SWCDataServiceHelper("hrpi_pernontsprop");
        DynamicObject prop = pernontspropHelper.queryOne("nationality.id,gender.name",
            new QFilter[]{new QFilter("person", "=", personId)});
        Map<String, Object> objectMap = new HashMap<>();
        if (prop != null) {
            objectMap.put("GENDER", prop.getString("gender.name"));
            long nationalityId = prop.getLong("nationality.id");
            if (nationalityId != 0) {
                SWCDataServiceHelper nationalityHelper = new SWCDataServiceHelper("hbss_nationality");
                DynamicObject nationality =
                    nationalityHelper.queryOne("name,logo", new QFilter[]{new QFilter("id", "=", nationalityId)});
                if (nationality != null) {
                    objectMap.put("COUNTRYNAME", nationality.getString("name"));
                    objectMap.put("COUNTRYLOGO", nationality.getString("logo"));
                }
            }
        }
        return objectMap;
    }

    /**
     * Returns null straight away for a null personId. Otherwise the id goes through toString and
     * idStringToLong before it is used in the person.id filter.
     */
    public static DynamicObject getPercontactDyobj(Long personId) {
        if (null == personId) {
            return null;
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_percontact");
        String selectProperties = "phone, peremail";
        QFilter filter = new QFilter("person.id", "=", idStringToLong(personId.toString()));
        return serviceHelper.queryOne(selectProperties, new QFilter[]{filter});
    }

    /**
     * Reports whether another file already exists for the same depemp, country, org and standard
     * scheme. Rows with status E are ignored. A row must have enable 1 and a bsled equal to
     * SWCDateTimeUtils.getMaxBsled().
     */
    public static boolean isExistAdjFile(AdjFileInfo data) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter personFilter = new QFilter("depemp.id", "=", data.getDepempId());
        QFilter countryFilter = new QFilter("country.id", "=", data.getCountryId());
        QFilter orgFilter = new QFilter("org.id", "=", data.getOrgId());
        QFilter scmFilter = new QFilter("stdscm.id", "=", data.getStdscmId());
        QFilter statusFilter = new QFilter("status", "!=", "E");
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter bsledFilter = new QFilter("bsled", "=", SWCDateTimeUtils.getMaxBsled());
        // addHisCurrFilter is applied to personFilter, so the history current-version condition
        // travels inside that filter rather than as its own array element.
        BaseDataHisHelper.addHisCurrFilter(personFilter);
        QFilter[] qFilters =
            new QFilter[] {statusFilter, orgFilter, countryFilter, personFilter, scmFilter, enableFilter, bsledFilter};
        return helper.isExists(qFilters);
    }

    /**
     * The result of queryOne is dereferenced without a check, so pkId must name an existing file
     * row.
     */
    public static String getAdjFilePersonName(Long pkId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject queryOne = helper.queryOne("person.name", pkId);
        return queryOne.getString("person.name");
    }

    /**
     * Builds an "in" filter on the given field from the employee groups that the hcdm app grants.
     * It returns null when there are none, so callers must skip a null filter themselves.
     */
    public static QFilter getEmpGroupFilter(String selectFields) {
        List<Long> empgoupIds = SWCPermissionServiceHelper.getEmpgroupByAppNumber("hcdm");
        if (CollectionUtils.isNotEmpty(empgoupIds)) {
            return new QFilter(selectFields, "in", empgoupIds);
        }
        return null;
    }

    /**
     * Same employee-group lookup as getEmpGroupFilter, but it returns the raw id list.
     */
    public static List<Long> queryEmpGroup() {
        return SWCPermissionServiceHelper.getEmpgroupByAppNumber("hcdm");
    }

    /**
     * 预防空指针，空字符串返回0
     * @param stringId 字符串id
     * @return Long类型id
     */
    public static Long idStringToLong(String stringId) {
        // Starts at 0 so that null and empty input both give 0. A string that is not numeric makes
        // Long.valueOf throw NumberFormatException. For example, "123" gives 123.
        Long id = 0L;
        if (SWCStringUtils.isNotEmpty(stringId)) {
            id = Long.valueOf(stringId);
        }
        return id;
    }

    /**
     * Returns an empty map for empty input. Otherwise it returns two maps under the keys
     * apprBillRelateLog and adjSalSynRelateLog, each keyed by file id. A file with no references
     * of a kind has no entry in that map. For example, if file 101 is referenced by bills B1 and
     * B2, the apprBillRelateLog entry for 101 is the first message with "B1、B2" and opName filled
     * in. The order of the numbers follows a HashSet, so it is not fixed.
     */
    public static Map<String,Map<Long,String>> buildAdjFileRelateLog(Set<Long> fileIds, String opName) {
        if (CollectionUtils.isEmpty(fileIds)) {
            return Collections.emptyMap();
        }
//        查询定调薪档案是否被定调薪申请单引用
        Map<Long, List<AdjFileApprBillMapping>> apprBillRelateMap = queryApprBillRelate(fileIds);
//        查询定调薪档是否被数据同步引用
        Map<Long, List<DynamicObject>> adjSalSynRelateMap = queryAdjSalSynRelate(fileIds);
        // %1$s receives the joined bill numbers and %2$s the operation name, through String.format
        // below.
        String adjFileApprBillRelate = ResManager.loadKDString("已被员工定调薪申请单%1$s引用，不能进行%2$s。", "SalaryAdjFileServiceHelper_0", "swc-hcdm-business", new Object[0]);
        String adjSalSynRelate = ResManager.loadKDString("已被定调薪数据同步%1$s引用，不能进行%2$s。", "SalaryAdjFileServiceHelper_1", "swc-hcdm-business", new Object[0]);
        // All three maps are sized by the number of files. The two inner maps are stored in the
        // outer one only after the loop.
        Map<String,Map<Long,String>> relateLogMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        Map<Long,String> apprBillRelateLogMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        Map<Long,String> adjSalSynRelateLogMap = Maps.newHashMapWithExpectedSize(fileIds.size());
        for (Long fileId : fileIds) {
            List<AdjFileApprBillMapping> adjFileApprBillMappings = apprBillRelateMap.get(fileId);
            if (CollectionUtils.isNotEmpty(adjFileApprBillMappings)) {
                // Collecting to a set drops a bill number that appears on several mapping rows, so
                // each number is listed once.
                Set<String> billNoSet =
                        adjFileApprBillMappings.stream().map(AdjFileApprBillMapping::getBillNo).collect(Collectors.toSet());
                apprBillRelateLogMap.put(fileId, String.format(adjFileApprBillRelate,String.join("、", billNoSet),opName));
            }
            List<DynamicObject> adjSalSynRelateList = adjSalSynRelateMap.get(fileId);
            if (CollectionUtils.isNotEmpty(adjSalSynRelateList)) {
                // The batch numbers are deduplicated in the same way before joining, so one batch
                // that holds several detail rows for a file is named once.
                Set<String> batchNumberSet =
                        adjSalSynRelateList.stream().map(object -> object.getString("batchnumber")).collect(Collectors.toSet());
                adjSalSynRelateLogMap.put(fileId, String.format(adjSalSynRelate,String.join("、", batchNumberSet),opName));
            }
        }
        relateLogMap.put("apprBillRelateLog", apprBillRelateLogMap);
        relateLogMap.put("adjSalSynRelateLog", adjSalSynRelateLogMap);
        return relateLogMap;
    }

    /**
     * 查询在途以及结束的引用的档案id
     * @param fileIds 档案ids
     * @return 档案id-申请单引用
     */
    private static Map<Long, List<AdjFileApprBillMapping>> queryApprBillRelate(Set<Long> fileIds) {
        // These are the bill status values that count as a blocking reference in the first query.
        // Status C is handled separately by the second query.
        List<String> billStatusList = Lists.newArrayList("A", "B", "D", "G");
        String sql = "SELECT T1.fadjfileid, T2.fbillno FROM t_hcdm_adjapprper T1\n" +
                "LEFT JOIN t_hcdm_adjapprbill T2 ON T1.fadjapprbillid = T2.fid\n" +
                " WHERE T2.fbillstatus IN " + HCDMDbHelper.getFidHolder(billStatusList.size()) + " AND T1.fadjfileid IN " + HCDMDbHelper.getFidHolder(
                        fileIds.size());
        // The status values come before the file ids so that they line up with the order of the
        // two placeholder groups in sql. For example, 4 statuses and 2 file ids give 6 parameters.
        Object[] params = ArrayUtils.addAll(billStatusList.toArray(), fileIds.toArray());
        DataSet dataSet = HCDMDbHelper.queryDataSet(sql, params);
        // These start as null so that the finally block closes only the DataSets that were
        // actually created. dataSet is always closed.
        DataSet dataSet1 = null;
        DataSet resultDataSet = null;
        List<AdjFileApprBillMapping> resultList = Lists.newArrayListWithExpectedSize(10);
        try {
        // 已结束的定调薪申请未确认则也不让操作
        String sql1 = "SELECT T1.fadjfileid, T2.fbillno FROM t_hcdm_adjapprper T1\n" +
                "LEFT JOIN t_hcdm_adjconfirmperson T3 ON T3.fadjfileid = T1.fadjfileid\n" +
                "LEFT JOIN t_hcdm_adjapprbill T2 ON T3.fadjapprovalbillid = T2.fid\n" +
                "WHERE T2.fbillstatus = 'C' AND T3.fconfirmstatus = '0' AND T1.fadjfileid IN " + HCDMDbHelper.getFidHolder(fileIds.size() );
        // The second query has only the file-id placeholder group, so only the file ids are
        // passed.
        dataSet1 = HCDMDbHelper.queryDataSet(sql1, fileIds.toArray());
        // Both queries return the same two columns, file id and bill number. The union lets one
        // loop read rows of both kinds.
        resultDataSet = dataSet.union(dataSet1);
        while (resultDataSet.hasNext()) {
            Row row = resultDataSet.next();
            AdjFileApprBillMapping mapping = new AdjFileApprBillMapping();
            // Columns are read by position: 0 is fadjfileid and 1 is fbillno, as selected in both
            // queries.
            Long adjFileId = row.getLong(0);
            String billNo = row.getString(1);
            mapping.setAdjFileId(adjFileId);
            mapping.setBillNo(billNo);
            resultList.add(mapping);
        }
        } finally {
            if (resultDataSet != null) {
                resultDataSet.close();
            }
            if (dataSet1 != null) {
                dataSet1.close();
            }
            dataSet.close();
        }
        // Groups the mappings by file id. A file that appears in neither query gets no key, so
        // buildAdjFileRelateLog's get returns null for it.
        return resultList.stream().collect(Collectors.groupingBy(AdjFileApprBillMapping::getAdjFileId));
    }

    /**
     * 查询数据同步引用的档案
     * @param fileIds 档案ids
     * @return 档案ID-同步引用
     */
    private static Map<Long, List<DynamicObject>> queryAdjSalSynRelate(Set<Long> fileIds) {
        // Only sync detail rows with status 0 or 1 count as a reference. Rows are grouped by the
        // file they point to.
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjsalsyndetail");
        QFilter filter = new QFilter("adjfile", "in", fileIds);
        filter.and(new QFilter("status", "in", Lists.newArrayList("0","1")));
        DynamicObject[] dataEntities = serviceHelper.query("id, adjfile.id, batchnumber", new QFilter[]{filter});
        return Arrays.stream(dataEntities).collect(Collectors.groupingBy(item -> item.getLong("adjfile.id")));
    }


    /**
     * 全量同步更新档案历史状态(用于迭代升级)
     */
    public static void allSyncUpdateAdjFileStatus() {
        // Runs the whole status sync in one required transaction. Any exception marks it for
        // rollback and is rethrown as a KDException with the SQL error code.
        logger.info("开始进行全量同步更新档案历史状态升级...");
        long startTime = System.currentTimeMillis();
        DynamicObject [] dataEntities = queryUpdateAdjFileStatusData();
        TXHandle txHandle = TX.required();
        try {
            // The early return still passes through finally, so the handle is closed and the
            // timing is logged even when nothing matched.
            if(dataEntities.length == 0){
                return ;
            }
            syncUpdateAdjFileStatus(dataEntities);
        } catch (Exception e) {
            txHandle.markRollback();
            throw new KDException(e, BosErrorCode.sQL, String.format(Locale.ROOT, "Error:%s", e.getMessage()));
        } finally {
            txHandle.close();
            long endTime = System.currentTimeMillis();
            logger.info("全量同步更新档案历史状态升级结束，总耗时：{}（ms）",endTime-startTime);

        }

    }
    /**
     * Collects the file ids, then walks every part in SalaryAdjFilePartEnum. The base-info part is
     * synced by the file ids themselves. Each other part is synced by the ids of its
     * current-version rows that point at those files. A part with no such rows is skipped.
     */
    public static void syncUpdateAdjFileStatus(DynamicObject [] dataEntities) {
        Set<Long> fileIds = Arrays.stream(dataEntities).map(item -> item.getLong("id")).collect(Collectors.toSet());
        SalaryAdjFilePartEnum[] values = SalaryAdjFilePartEnum.values();
        for (SalaryAdjFilePartEnum salaryAdjFilePartEnum : values) {
            if(salaryAdjFilePartEnum == SalaryAdjFilePartEnum.baseInfo){
                syncUpdateAdjFileStatus("hcdm_adjfileinfo", fileIds);
            } else {
                String entityId = salaryAdjFilePartEnum.getEntityId();
                DynamicObject[] partDatas = queryPartDataByFileIds(entityId, fileIds);
                if (partDatas == null || partDatas.length == 0) {
                    continue;
                }
                Set<Long> partIds = Arrays.stream(partDatas).map(item -> item.getLong("id")).collect(Collectors.toSet());
                if (CollectionUtils.isNotEmpty(partIds)) {
                    // 同步操作
                    syncUpdateAdjFileStatus(entityId, partIds);
                }
            }
        }
    }


    /**
     * 同步更新状态检验
     * @param entityName  实体名
     * @param ids 数据id
     */
    public static void syncUpdateAdjFileStatus(String entityName, Set<Long> ids) {
        // Reads each row's sourcevid and passes an id-to-sourcevid map on to
        // updateCurrentDataStatus, which does the actual status change.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        QFilter qFilter = new QFilter("id", "in", ids);
        String selectProperties = new StringBuilder()
                .append("id, ")
                .append("datastatus, ")
                .append("status, ")
                .append("enable, ")
                .append("sourcevid, ")
                .append("iscurrentversion ").toString();
        DynamicObject[] dyobjs = helper.query(selectProperties, new QFilter[]{qFilter});
        // 源数据map id-sourcevid
        Map<Long, Long> sourcevidMap = Arrays.stream(dyobjs).collect(Collectors.toMap(item -> item.getLong("id"), item -> item.getLong("sourcevid")));
        updateCurrentDataStatus(entityName, sourcevidMap);
    }


    /**
     * 数据同步状态更新
     * @param entityName 更新实体
     * @param datas 数据map id-sourcevid
     */
    public static void updateCurrentDataStatus(String entityName, Map<Long, Long> datas) {
        // An empty map means there is nothing to read or save, so the method returns before any
        // query.
        if (MapUtils.isEmpty(datas)) {
            return ;
        }
        Set<Long> idSet = Sets.newHashSetWithExpectedSize(16);
        Collection<Long> sourcevids = datas.values();
        Set<Long> ids = datas.keySet();
        // The rows and their source versions are fetched together in one query, so the id set
        // holds the keys and the values of datas.
        idSet.addAll(sourcevids);
        idSet.addAll(ids);
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityName);
        QFilter qFilter = new QFilter("id", "in", idSet);
        String selectProperties = new StringBuilder()
                .append("id, ")
                .append("status, ")
                .append("datastatus, ")
                .append("enable, ")
                .append("masterid, ")
                .append("fnumber").toString();
        DynamicObject[] dyobjs =
                helper.query(selectProperties, new QFilter[]{qFilter});
        // 数据map id-数据
        Map<Long, DynamicObject> dyobjMap =
                Arrays.stream(dyobjs).collect(Collectors.toMap(item -> item.getLong("id"), item -> item));
        DynamicObjectCollection coll =new DynamicObjectCollection();
        // For each row, the new status is decided from its source version. If that version's
        // datastatus is -1, the status becomes E. If enable is 0 and datastatus is 1, it becomes
        // D. If the row is already D while the source has datastatus 1 and enable 1, it becomes C.
        // In every other case the status is kept. For example, row 10 with sourcevid 5, where row
        // 5 has datastatus 1 and enable 0, is set to D.
        for (Map.Entry<Long, Long> data : datas.entrySet()) {
            Long id = data.getKey();
            Long sourcevid = data.getValue();
            DynamicObject versiondyobj = dyobjMap.get(sourcevid);
            // Entries whose source version was not returned by the query are left out of the save.
            if (versiondyobj == null) {
                continue;
            }
            DynamicObject dyn = dyobjMap.get(id);
            String dataStatus = versiondyobj.getString("datastatus");
            String enable = versiondyobj.getString("enable");
            String status = versiondyobj.getString("status");
            if(dataStatus.equals("-1")){
                dyn.set("status","E");
            }else if(enable.equals("0") && dataStatus.equals("1")){
                dyn.set("status","D");
            }else if(dyn.getString("status").equals("D") && dataStatus.equals("1") && enable.equals("1")){
                dyn.set("status","C");
            }
            // Every row that reaches this point is added, even when none of the branches changed
            // it, so all of them are passed to save.
            coll.add(dyn);
        }
        helper.save(coll);
    }

    /**
     * Returns the boid of every row in entityNumber that is linked to the files, with no version
     * filter. Several versions of one boid collapse into one set entry.
     */
    public static Set<Long> queryEntityBOID(String entityNumber, Set<Long> fileIds) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        QFilter qFilter = new QFilter("salaryadjfile", "in", fileIds);
        DynamicObject [] decideSalaryDyObjs = helper.query("boid",new QFilter[] {qFilter});
        return Arrays.stream(decideSalaryDyObjs).map(item -> item.getLong("boid")).collect(Collectors.toSet());
    }

    /**
     * The result feeds allSyncUpdateAdjFileStatus. Only id, datastatus, enable and boid are
     * selected, and syncUpdateAdjFileStatus reads only id from them.
     */
    public static DynamicObject [] queryUpdateAdjFileStatusData() {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        String selectProperties =
                "id,datastatus,enable,boid";
        // 数据状态为1且已禁用或档案状态为D的当前版本数据
        QFilter filter = new QFilter("datastatus", "in", "1");
        QFilter f0 =new QFilter("enable", "=","0");
        QFilter f1 =new QFilter("status", "=","D");
        // The enable and status conditions are joined with OR, then combined by AND with the
        // datastatus condition and the current-version condition.
        filter.and(f0.or(f1));
        filter.and("iscurrentversion","=",Boolean.TRUE);
        QFilter[] filters = new QFilter[] {filter};
        return serviceHelper.query(selectProperties, filters);
    }

    /**
     * Logs the request with the boids as JSON, builds the parameter object, calls
     * disableOrEnableBo, and logs the elapsed time. disabled true asks for disabling and false for
     * enabling, effective from newDate.
     */
    public static void enableToHis(String entityNumber, Set<Long> boIds, Date newDate, boolean disabled) {
        logger.info("调用中台禁用接口 entityNumber = {}, boIds = {} , newDate ={} , disabled = {}",entityNumber
                ,JSON.toJSONString(boIds),SWCDateTimeUtils.format(newDate), disabled);
        long startTime = System.currentTimeMillis();
        IHisModelController hisModelController = new HisModelController();
        // 禁用或启用基类数据
        HisEnableParamBo hisEnableParamBo = getHisEnableParamBo(entityNumber, boIds, newDate, disabled);
        hisModelController.disableOrEnableBo(hisEnableParamBo);
        long endTime = System.currentTimeMillis();
        logger.info("调用中台禁用接口 entityNumber = {} 程序运行时间： {} ms",entityNumber,endTime-startTime);
    }

    /**
     * Copies the boid set into a new list for HisBaseBo. The disabled flag and the effect date are
     * set on the outer parameter object.
     */
    private static HisEnableParamBo getHisEnableParamBo(String entityNumber, Set<Long> boIds, Date newDate, boolean disabled) {
        HisEnableParamBo hisEnableParamBo = new HisEnableParamBo();
        HisBaseBo hisBaseBo = new HisBaseBo();
        hisBaseBo.setEntityNumber(entityNumber);
        List<Long> boIdList = Lists.newArrayList(boIds);
        hisBaseBo.setBoIdList(boIdList);
        hisEnableParamBo.setHisBaseBo(hisBaseBo);
        //是否禁用
        hisEnableParamBo.setDisabled(disabled);
        hisEnableParamBo.setEffectDate(newDate);
        return hisEnableParamBo;
    }

    /**
     * Same call as the other overload, with an event id attached to the parameters. This overload
     * writes no log lines and does no timing.
     */
    public static void enableToHis(String entityNumber, Set<Long> boIds, Date newDate, boolean disabled, Long eventPkId){
        IHisModelController hisModelController = new HisModelController();
        // 禁用或启用基类数据
        HisEnableParamBo hisEnableParamBo = getHisEnableParamBo(entityNumber, boIds, newDate, disabled);
        hisEnableParamBo.setEventId(eventPkId);
        hisModelController.disableOrEnableBo(hisEnableParamBo);
    }

    /**
     * selectFields must include boid, iscurrentversion, status and datastatus, because the
     * filtering below reads them. The query itself only requires the depemp and enable 1. An empty
     * result gives an empty array, never null.
     */
    public static DynamicObject[] queryFileDataByDepempId(String selectFields, Set<Long> depempId) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter personFilter = new QFilter("depemp.id", "in", depempId);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter[] qFilters = new QFilter[]{personFilter, enableFilter};
        DynamicObject[] dys = helper.query(selectFields, qFilters);
        if (null == dys || dys.length == 0) {
            return new DynamicObject[0];
        }
        // 排除当前版本已作废的档案，以及数据状态为-1、-2的版本
        Map<Long, List<DynamicObject>> map =
            Arrays.stream(dys).collect(Collectors.groupingBy(e -> e.getLong("boid")));
        // These are the boids whose current version has status E. Their whole group is dropped,
        // including older versions that have other statuses.
        Set<Long> boidSet = Arrays.stream(dys)
            .filter(object -> object.getBoolean("iscurrentversion") && object.getString("status").equals("E"))
            .map(object -> object.getLong("boid")).collect(Collectors.toSet());
        ArrayList<Object> result = Lists.newArrayListWithExpectedSize(dys.length);
        // For example, if boid 7 has a current version with status E, none of its rows are kept.
        // If boid 8 has versions with datastatus 1 and -1, only the datastatus 1 row is kept.
        map.forEach((key, list) -> {
            if (boidSet.contains(key)) {
                return;
            }
            for (DynamicObject dynamicObject : list) {
                if (dynamicObject.getString("datastatus").equals("-2")
                    || dynamicObject.getString("datastatus").equals("-1")) {
                    continue;
                }
                result.add(dynamicObject);
            }
        });
        return result.toArray(new DynamicObject[result.size()]);
    }

    /**
     * Looks up non-current position relations (YesOrNoEnum.NO) for the given employee numbers with
     * datastatus 0 or 1. Results are newest start first.
     */
    public static DynamicObject[] queryDepempInfoByEmpInfo(Set<Object> empnumberSet, Set<Object> adminorgSet,
           Set<Object> positionSet, Set<Object> stdpositionSet, Set<Object> jobSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_empposorgrel");
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", YesOrNoEnum.NO.getCode());
        QFilter empnumberFilter = new QFilter("employee.empnumber", "in", empnumberSet);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"0", "1"});
        // The admin-org condition is joined onto isCurrentVersionFilter with AND, so it is applied
        // only when adminorgSet is not empty.
        if(!CollectionUtils.isEmpty(adminorgSet)){
            isCurrentVersionFilter.and("adminorg.id", "in", adminorgSet);
        }
        QFilter positionFilter = getPositionFilter(jobSet, positionSet, stdpositionSet);
        return helper.query("id,job,depemp,position,stdposition,employee.empnumber,adminorg,"
                + "startdate,enddate", new QFilter[]{dataStatusFilter,isCurrentVersionFilter,
            empnumberFilter, positionFilter}, "startdate desc");
    }

    private static QFilter getPositionFilter(Set<Object> jobSet, Set<Object> positionSet,  Set<Object> stdpositionSet){
        // A row may be placed by job, position or standard position, so the conditions of every
        // non-empty set are joined with OR.
        QFilter filter = null;
        if(!CollectionUtils.isEmpty(jobSet)){
            filter = new QFilter("job.id", "in", jobSet);
        }
        if(!CollectionUtils.isEmpty(positionSet)){
            QFilter positionFilter = new QFilter("position.id", "in", positionSet);
            filter = filter == null ? positionFilter : filter.or(positionFilter);
        }
        if(!CollectionUtils.isEmpty(stdpositionSet)){
            QFilter stdpositionFilter = new QFilter("stdposition.id", "in", stdpositionSet);
            filter = filter == null ? stdpositionFilter : filter.or(stdpositionFilter);
        }
        // When all three sets are empty, the constant "1" = 1 filter is returned in place of null,
        // so the query array never holds a null and places no position limit.
        if(filter != null){
            return filter;
        }
        return new QFilter("1", "=", 1);
    }

    /**
     * Same relation lookup as queryDepempInfoByEmpInfo without the org and position limits. It
     * also selects boid and isprimary.
     */
    public static DynamicObject[] queryDepempInfoByEmpNumber(Set<Object> empnumberSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_empposorgrel");
        QFilter isCurrentVersionFilter = new QFilter("iscurrentversion", "=", YesOrNoEnum.NO.getCode());
        QFilter empnumberFilter = new QFilter("employee.empnumber", "in", empnumberSet);
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"0", "1"});
        return helper.query("boid,id,job,depemp,startdate,enddate,isprimary,employee.empnumber",
            new QFilter[]{empnumberFilter, dataStatusFilter, isCurrentVersionFilter}, "startdate desc");
    }

    /**
     * Returns only the current version (YesOrNoEnum.YES) of files whose number is in numberSet.
     */
    public static DynamicObject[] queryAdjFileByNumber(Set<Object> numberSet) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        QFilter numberFilter = new QFilter("number", "in", numberSet);
        numberFilter.and("iscurrentversion", "=", YesOrNoEnum.YES.getCode());
        return helper.query("country,org,stdscm,salaystructure,adminorg,empgroup,status,number"
                + ",employee.empnumber,assoadminorg",
            new QFilter[]{numberFilter});
    }

    // 获取人员拥有权限的定调薪档案列表
    public static DynamicObject[] getAdjFileByDataRule(HasPermOrgResult permOrgResult) {
        // Users with permission on all orgs get no org filter. Otherwise rows are limited to the
        // orgs they are permitted on.
        List<QFilter> qFilters = new ArrayList<>();
        if (!permOrgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
            qFilters.add(new QFilter("org", "in", hasPermOrgs));
        }
        List<QFilter> dataRuleQFilter =
                SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("0VO5EV13=I9W", "hcdm_adjfileinfo", "47150e89000000ac");
        // No data-rule filters makes the method return null rather than an empty array, so callers
        // must check for null.
        if (CollectionUtils.isEmpty(dataRuleQFilter)) {
            return null;
        }
        qFilters.addAll(dataRuleQFilter);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        return helper.query("id,number", qFilters.toArray(new QFilter[0]));
    }

    // 获取人员拥有权限的标准薪资项目列表
    public static DynamicObject[] getSalaryItemByOrg(HasPermOrgResult permOrgResult) {
        // Uses the base-data org filter from getBaseOrgFilters rather than a plain org "in"
        // filter. Like the file query, it returns null when there are no data-rule filters.
        List<QFilter> qFilters = getBaseOrgFilters(permOrgResult,"hsbs_standarditem");
        List<QFilter> dataRuleQFilter =
                SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("0VO5EV13=I9W", "hsbs_standarditem", "47150e89000000ac");
        if (CollectionUtils.isEmpty(dataRuleQFilter)) {
            return null;
        }
        qFilters.addAll(dataRuleQFilter);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_standarditem");
        return helper.query("id", qFilters.toArray(new QFilter[0]));
    }

    /**
     * The list is empty when the user has all-org permission. Otherwise it holds one base-data
     * filter for the permitted orgs. It is always a new mutable list, so callers add their own
     * filters to it.
     */
    public static List<QFilter> getBaseOrgFilters(HasPermOrgResult permOrgResult,String entityName){
        List<QFilter> qFilters = new ArrayList<>();
        if (!permOrgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
            // 按有权限的组织获取基础数据过滤条件
            QFilter baseDataFilter = SWCPermissionServiceHelper.getBaseDataFilter(entityName, hasPermOrgs, true);
            qFilters.add(baseDataFilter);
        }
        return qFilters;
    }

    /**
     * No data-rule filter is applied here, so this method never returns null. With all-org
     * permission it returns every reason row.
     */
    public static DynamicObject[] getSalaryAdjustrsnByOrg(HasPermOrgResult permOrgResult) {
        List<QFilter> qFilters = getBaseOrgFilters(permOrgResult,"hsbs_salaryadjustrsn");
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hsbs_salaryadjustrsn");
        return helper.query("id", qFilters.toArray(new QFilter[0]));
    }

    /**
     * Follows the same pattern as getSalaryItemByOrg, for salary structures: the org filter plus
     * data rules, and null when no data-rule filters come back.
     */
    public static DynamicObject[] getSalayStructureByPermItem(HasPermOrgResult permOrgResult) {
        List<QFilter> qFilters = getBaseOrgFilters(permOrgResult,"hcdm_salaystructure");
        List<QFilter> dataRuleQFilter =
                SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter("0VO5EV13=I9W", "hcdm_salaystructure", "47150e89000000ac");
        if (CollectionUtils.isEmpty(dataRuleQFilter)) {
            return null;
        }
        qFilters.addAll(dataRuleQFilter);
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_salaystructure");
        return helper.query("id", qFilters.toArray(new QFilter[0]));
    }

    /**
     * A plain lookup of employees by employee number, with no version or status conditions.
     */
    public static DynamicObject[] queryEmployeeByempNum(Set<String> empNumberSet) {
        SWCDataServiceHelper empHelper = new SWCDataServiceHelper("hrpi_employee");
        QFilter numberFilter = new QFilter("empnumber", "in", empNumberSet);
        return empHelper.query("id,empnumber,person", new QFilter[]{numberFilter});
    }

    /**
     * 获取最新的档案版本数据
     * @param entityNumber 实体名称
     * @param pkIds 定调薪档案基础boid
     * @return 档案数据
     */
    public static Map<Long, Long> getLastAdjFileVersionByBoId(String entityNumber,
                                                              Collection<Long> pkIds) {
        // Only rows with enable 1, status C, datastatus 0, 1 or 2 and iscurrentversion "0" are
        // considered. They are sorted so that each boid's latest bsed comes first.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        DynamicObject[] objArr = helper.query("id,boid,enable,status,bsed",
                new QFilter[] {new QFilter("boid","in",pkIds),new QFilter("enable","=","1"),
                                new QFilter("status","=","C"),new QFilter("datastatus","in",
                                new String[]{"0","2","1"}),new QFilter("iscurrentversion","=","0")},"boid asc,bsed desc");
        final HashMap<Long, Long> map = Maps.newHashMapWithExpectedSize(pkIds.size());
        // Keeps the first row seen for each boid, which is the latest bsed under the sort. For
        // example, if boid 7 has versions 71 and 72 and 72 has the later bsed, the map holds 7 →
        // 72. A boid with no matching row has no key.
        for (DynamicObject dy : objArr){
            if(!map.containsKey(dy.getLong("boid"))){
                map.put(dy.getLong("boid"),dy.getLong("id"));
            }
        }
        return map;
    }

    public static Map<Long, DynamicObject> getStandardItemMap(String selectFields, Collection<Long> ids) {
        SWCDataServiceHelper itemServiceHelper = new SWCDataServiceHelper("hsbs_standarditem");
        QFilter filter = new QFilter("id", "in", ids);
        DynamicObject[] itemDyObjs = itemServiceHelper.query(selectFields, new QFilter[]{filter});
        // The merge function keeps the first object when the same id appears twice, so toMap does
        // not throw on duplicates.
        return Arrays.stream(itemDyObjs).collect(Collectors.toMap(obj -> obj.getLong("id"), val -> val,(k1,k2) -> k1));
    }

    /**
     * Returns the subset of ids whose datastatus is -1. Ids that are unknown or have another
     * status are not included.
     */
    public static Set<Long> getAbandonIds(String entityNumber, Collection<Long> ids) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityNumber);
        QFilter idFilter = new QFilter("id", "in", ids);
        idFilter.and("datastatus", "=", "-1");
        DynamicObject[] datas = serviceHelper.query(new QFilter[] {idFilter});
        return Arrays.stream(datas).map(dy -> dy.getLong("id")).collect(Collectors.toSet());
    }

}
