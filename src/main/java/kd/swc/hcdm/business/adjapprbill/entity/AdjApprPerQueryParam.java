/*
 * Mutable parameter bag that callers fill before querying adjustment person rows. It holds filters
 * by bill, file, person and status, a permission filter in both QFilter and SQL-text form, a
 * default ordering, the bill's data model and entity type, and paging. It has no logic. Every
 * field starts null except the paging pair, which defaults to no paging.
 */
package kd.swc.hcdm.business.adjapprbill.entity;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;

/**
 * 调薪人员（hcdm_adjapprperson）查询参数。
 * 分页参数默认不分页：偏移量 -1、每页 0 行时查询全部数据。
 */
public class AdjApprPerQueryParam {

    /**
     * A list of bills queried together; the single-bill field below is a separate setting, and
     * this class does not link the two.
     */
    private List<Long> adjApprBillIds;

    private Long adjApprBillId;

    private Set<Long> adjFileIds;

    private List<Long> adjPersonIdList;

    private Set<Long> personIds;

    /**
     * Sync and confirm statuses are held as string codes, one entry per accepted status.
     */
    private List<String> synStatusList;

    private List<String> confirmStatusList;

    /**
     * Permission restriction held as a query filter. sqlPermQueryCondition carries a permission
     * condition as raw SQL text.
     */
    private QFilter permissionQFilter;

    private String defaultOrderBy;

    private IDataModel billModel;

    private DynamicObjectType apprPersonEntityType;

    private String sqlPermQueryCondition;

    /**
     * -1 together with a pageSize of 0 means all rows are fetched. A paged call sets both: offset
     * 40 and page size 20 give the third page of 20 rows.
     */
    private int offSet = -1;

    /**
     * 0 means no page limit when offSet is -1.
     */
    private int pageSize = 0;

    public List<Long> getAdjApprBillIds() {
        return adjApprBillIds;
    }

    public void setAdjApprBillIds(List<Long> adjApprBillIds) {
        this.adjApprBillIds = adjApprBillIds;
    }

    public Long getAdjApprBillId() {
        return adjApprBillId;
    }

    public void setAdjApprBillId(Long adjApprBillId) {
        this.adjApprBillId = adjApprBillId;
    }

    public Set<Long> getAdjFileIds() {
        return adjFileIds;
    }

    public void setAdjFileIds(Set<Long> adjFileIds) {
        this.adjFileIds = adjFileIds;
    }

    public List<Long> getAdjPersonIdList() {
        return adjPersonIdList;
    }

    public void setAdjPersonIdList(List<Long> adjPersonIdList) {
        this.adjPersonIdList = adjPersonIdList;
    }

    public Set<Long> getPersonIds() {
        return personIds;
    }

    public void setPersonIds(Set<Long> personIds) {
        this.personIds = personIds;
    }

    public List<String> getSynStatusList() {
        return synStatusList;
    }

    public void setSynStatusList(List<String> synStatusList) {
        this.synStatusList = synStatusList;
    }

    public List<String> getConfirmStatusList() {
        return confirmStatusList;
    }

    public void setConfirmStatusList(List<String> confirmStatusList) {
        this.confirmStatusList = confirmStatusList;
    }

    public QFilter getPermissionQFilter() {
        return permissionQFilter;
    }

    public void setPermissionQFilter(QFilter permissionQFilter) {
        this.permissionQFilter = permissionQFilter;
    }

    public String getDefaultOrderBy() {
        return defaultOrderBy;
    }

    public void setDefaultOrderBy(String defaultOrderBy) {
        this.defaultOrderBy = defaultOrderBy;
    }

    public IDataModel getBillModel() {
        return billModel;
    }

    public void setBillModel(IDataModel billModel) {
        this.billModel = billModel;
    }

    public DynamicObjectType getApprPersonEntityType() {
        return apprPersonEntityType;
    }

    public void setApprPersonEntityType(DynamicObjectType apprPersonEntityType) {
        this.apprPersonEntityType = apprPersonEntityType;
    }

    public String getSqlPermQueryCondition() {
        return sqlPermQueryCondition;
    }

    public void setSqlPermQueryCondition(String sqlPermQueryCondition) {
        this.sqlPermQueryCondition = sqlPermQueryCondition;
    }

    public int getOffSet() {
        return offSet;
    }

    /**
     * Values are stored as given, with no range check on negative or zero numbers.
     */
    public void setOffSet(int offSet) {
        this.offSet = offSet;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
