/*
 * Reads and writes salary adjustment records of entity hcdm_salaryadjrecord through one
 * SWCDataServiceHelper bound to that entity. Most queries combine a file filter with a fixed set
 * of status filters: status "C", initstatus "2" or a single space, and in several methods
 * datastatus 0/1/2 with enable "1". The history helper then limits the file filter to current or
 * versioned rows. Some methods return projected rows through query with a field list, and others
 * load full objects through loadDynamicObjectArray. Saving goes through the platform "save"
 * operation, while id generation and deletes are passed straight to the database and helper.
 */
package kd.swc.hcdm.business.adjapplication.domain.adjfile.entityservice;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HrDomainEntity;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

@HrDomainEntity
public class DecideAdjSalaryService {

    private static final String ENTITY_NUMBER = "hcdm_salaryadjrecord";

    /**
     * Used by every method except the hcdm_adjfileinfo lookup in queryAllHisVerision, which builds
     * its own helper.
     */
    private final SWCDataServiceHelper helper = new SWCDataServiceHelper(ENTITY_NUMBER);

    /**
     * Delegates to the history helper for this entity's field list, which serves as the default
     * projection for the queries below.
     */
    private static String getSelectProperties() {
        return SWCHisBaseDataHelper.getSelectProperties(ENTITY_NUMBER);
    }


    private static Log logger = LogFactory.getLog(DecideAdjSalaryService.class);

    /**
     * Returns only selectFields. When withCurrentVersion is set, the history helper applies its
     * current-version condition to the file filter before the filter array is built.
     */
    public DynamicObject[] querySelectPropertyByFile(String selectFields, Collection<Long> fileIds, boolean withCurrentVersion) {
        QFilter qFilter = new QFilter("salaryadjfile", "in", fileIds);
        if (withCurrentVersion) {
            BaseDataHisHelper.addHisCurrFilter(qFilter);
        }
//        只取有效记录
        QFilter statusFilter = new QFilter("status", "=", "C");
        // Rows pass only with initstatus "2" or exactly one space.
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[]{"2", " "});
        return helper.query(selectFields, new QFilter[]{qFilter, initstatusFilter, statusFilter});
    }

    /**
     * Uses the same filters as querySelectPropertyByFile but loads complete objects instead of a
     * projection.
     */
    public DynamicObject[] queryAllPropertyByFile(Collection<Long> fileIds, boolean withCurrentVersion) {
        QFilter qFilter = new QFilter("salaryadjfile", "in", fileIds);
        if (withCurrentVersion) {
            BaseDataHisHelper.addHisCurrFilter(qFilter);
        }
//        只取有效记录
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[]{"2", " "});
        return helper.loadDynamicObjectArray(ENTITY_NUMBER, new QFilter[]{qFilter, initstatusFilter, statusFilter});
    }

    /**
     * Returns an unsaved object of this entity for callers to fill in before passing it to
     * saveByOperate.
     */
    public DynamicObject generateEmptyEntity() {
        return helper.generateEmptyDynamicObject();
    }

    /**
     * Returns null rather than an OperationResult when the list is null or empty, so callers must
     * check for null before reading the result.
     */
    public OperationResult saveByOperate(List<DynamicObject> saveItemList, Long eventId) {
        if (CollectionUtils.isNotEmpty(saveItemList)) {
            DynamicObject[] dyArray = new DynamicObject[saveItemList.size()];
            dyArray = saveItemList.toArray(dyArray);
            OperateOption option = OperateOption.create();
            // These option variables travel with the save operation. eventId is converted with
            // String.valueOf, so a null eventId becomes the text "null".
            option.setVariableValue("status", "C");
            option.setVariableValue("eventId", String.valueOf(eventId));
            option.setVariableValue("ishasright", "true");
            //跳过数据权限校验
            option.setVariableValue("skipCheckDataPermission", "true");
            option.setVariableValue("skipCheckSpecialDataPermission", "true");
            // The objects in dyArray are saved in one operation, and its result is returned
            // unchanged.
            return OperationServiceHelper.executeOperate("save", ENTITY_NUMBER, dyArray, option);
        }

        return null;
    }

    /**
     * Picks the file filter from two switches: whether a history page is shown and whether an item
     * id is given. Without an item, only versions whose bsed..bsled range contains today pass. For
     * example, a version running from the first to the last day of a month is found on any day of
     * that month. With an item, every version of that item passes regardless of date. The history
     * page matters only when there is no item: fileIds are then matched against salaryadjfilevid
     * instead of salaryadjfile.
     */
    public DynamicObject[] queryCurDateItemVersion(Collection<Long> fileIds, Object isHistoryPage, Long itemId) {
        //获取当前日期
        Date curDate = SWCDateTimeUtils.getTodayDateWithoutTime();
        QFilter fileFilter = null;
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {
            //历史版本页查询
            if (SWCObjectUtils.isEmpty(itemId)) {
                fileFilter = new QFilter("salaryadjfilevid", "in", fileIds);
                //当前日期在异动生效日期和截止日期之间
                QFilter bsedfilter = new QFilter("bsed", "<=", curDate);
                bsedfilter.and(new QFilter("bsled", ">=", curDate));
                fileFilter.and(bsedfilter);
            } else {
                //按动态项查询
                fileFilter = new QFilter("salaryadjfile", "in", fileIds);
                fileFilter.and("standarditem.id", "=", itemId);
            }
        } else {
            //动态项查询
            fileFilter = new QFilter("salaryadjfile", "in", fileIds);
            if (SWCObjectUtils.isEmpty(itemId)) {
                //获取当前日期已生效的数据版本
                QFilter bsedfilter = new QFilter("bsed", "<=", curDate);
                bsedfilter.and(new QFilter("bsled", ">=", curDate));
                fileFilter.and(bsedfilter);
            } else {
                fileFilter.and("standarditem.id", "=", itemId);
            }
        }

        // Applied after the branch so the version filter is attached to whichever file filter was
        // built.
        BaseDataHisHelper.addHisVerFilter(fileFilter);
        // 只取有效版本的数据
        QFilter statusfilter = new QFilter("datastatus", "in", new String[]{"0", "1", "2"});
        // 只取启用的动态项数据 : 1
        QFilter enablefilter = new QFilter("enable", "=", "1");
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[]{"2", " "});
        // Logs every filter so the exact query conditions can be traced when results look wrong.
        logger.info("queryCurDateItemVersion statusfilter ={}, enablefilter={}, initstatusFilter={}, fileFilter={}", statusfilter, enablefilter, initstatusFilter, fileFilter);
        return helper.query(getSelectProperties(), new QFilter[]{fileFilter, statusfilter, enablefilter, initstatusFilter});
    }


    /**
     * On the history page, fileId is taken as an id of hcdm_adjfileinfo and replaced by that row's
     * boid before filtering.
     */
    public DynamicObject[] queryAllHisVerision(Long fileId, boolean isShowLogicdelete, Object isHistoryPage) {
        if (ObjectUtils.isNotEmpty(isHistoryPage)) {
            // This local helper shadows the field, which is why the final query uses this.helper.
            SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_adjfileinfo");
            DynamicObject adjFileVersionDy = helper.queryOne(fileId);
            fileId = adjFileVersionDy.getLong("boid");
        }
        QFilter idFilter = new QFilter("salaryadjfile.id", "=", fileId);
        BaseDataHisHelper.addHisVerFilter(idFilter);
        Set<String> datastatusSet = Sets.newHashSet("0", "1", "2");
        // 设置是否展示逻辑删除的数据
        if (isShowLogicdelete) {
            // Adding "-2" widens the accepted datastatus values so that logically deleted versions
            // are listed as well.
            datastatusSet.add("-2");
        }
        // 只取有效版本的数据
        QFilter statusfilter = new QFilter("datastatus", "in", datastatusSet);
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[]{"2", " "});
        // 只取启用的动态项数据 : 1
        QFilter enablefilter = new QFilter("enable", "=", "1");
        return this.helper.query(getSelectProperties(), new QFilter[]{idFilter, statusfilter, enablefilter, initstatusFilter});
    }

    /**
     * Uses the entity's default field list as the projection.
     */
    public DynamicObject[] queryRecordByFileAndItem(Collection<Long> fileIds, Collection<Long> itemIds) {
        return queryRecordByFileAndItem(getSelectProperties(), fileIds, itemIds);
    }

    /**
     * There is no date or enable condition, so every version of each file and item pair with
     * status "C" and an allowed initstatus is returned.
     */
    public DynamicObject[] queryRecordByFileAndItem(String props, Collection<Long> fileIds, Collection<Long> itemIds) {
        QFilter fileIdFilter = new QFilter("salaryadjfile.id", "in", fileIds);
        BaseDataHisHelper.addHisVerFilter(fileIdFilter);
        QFilter itemFilter = new QFilter("standarditem.id", "in", itemIds);
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[]{"2", " "});
        QFilter statusFilter = new QFilter("status", "=", "C");
        return helper.query(props, new QFilter[]{fileIdFilter, itemFilter, initstatusFilter, statusFilter});
    }

    /**
     * 批量查询档案下指定动态项的数据
     * + 取有效且启用的数据
     */
    public DynamicObject[] queryRecordsByFileAndItem(Collection<Long> fileIds, Collection<Long> itemIds) {
        // Unlike queryRecordByFileAndItem, this requires enable and datastatus conditions but adds
        // no initstatus filter.
        QFilter fileIdFilter = new QFilter("salaryadjfile.id", "in", fileIds);
        BaseDataHisHelper.addHisVerFilter(fileIdFilter);
        QFilter itemFilter = new QFilter("standarditem.id", "in", itemIds);
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"0", "2", "1"});
        QFilter statusFilter = new QFilter("status", "=", "C");
        return helper.query(getSelectProperties(), new QFilter[]{fileIdFilter, itemFilter, dataStatusFilter, statusFilter, enableFilter});
    }

    /**
     * 根据档案查询所有非当前版本的数据
     */
    public DynamicObject[] queryAllVersionDecideAdjSalaryObjsByFileBoId(Set<Long> BoIdSet) {
        // Takes file ids, not version ids, and returns only rows flagged as not the current
        // version. No history version filter is added here.
        QFilter boIdFilter = new QFilter("salaryadjfile.id", "in", BoIdSet);
        QFilter versionFilter = new QFilter("iscurrentversion", "=", Boolean.FALSE);
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[]{"2", " "});
        // Loads complete objects rather than a projection.
        return helper.loadDynamicObjectArray(new QFilter[]{boIdFilter, versionFilter, statusFilter, initstatusFilter});
    }

    /**
     * Passes the caller's filters unchanged and adds no status conditions.
     */
    public DynamicObject[] queryDataByFilter(String selectFields, QFilter[] qFilters) {
        return helper.query(selectFields, qFilters);
    }

    /**
     * Draws size ids from this entity's id sequence.
     */
    public long[] genEventPkId(int size) {
        return DB.genLongIds(ENTITY_NUMBER, size);
    }

    /**
     * Deletes every row that matches the caller's filters and adds no status conditions of its
     * own.
     */
    public void deleteInitDataByFilter(QFilter[] filters) {
        helper.deleteByFilter(filters);
    }

    /**
     * Uses the same filters as queryAllPropertyByFile plus the datastatus and enable conditions,
     * and loads complete objects.
     */
    public DynamicObject[] queryDecAdjReocrdByFileBOIds(Collection<Long> fileIds, boolean withCurrentVersion) {
        QFilter qFilter = new QFilter("salaryadjfile", "in", fileIds);
        if (withCurrentVersion) {
            BaseDataHisHelper.addHisCurrFilter(qFilter);
        }
        QFilter statusFilter = new QFilter("status", "=", "C");
        QFilter initstatusFilter = new QFilter("initstatus", "in", new String[]{"2", " "});
        // 只取有效版本的数据
        QFilter dataStatusFilter = new QFilter("datastatus", "in", new String[]{"0", "2", "1"});
        QFilter enableFilter = new QFilter("enable", "=", "1");
        return helper.loadDynamicObjectArray(ENTITY_NUMBER, new QFilter[]{qFilter, initstatusFilter, statusFilter, dataStatusFilter, enableFilter});
    }

}
