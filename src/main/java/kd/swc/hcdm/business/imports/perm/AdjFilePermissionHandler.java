/*
 * Builds query filters that limit adjustment-file queries to the organizations and data rules the
 * current user is permitted to see. The application, entity and permission-item identifiers come
 * from the constants.
 */
package kd.swc.hcdm.business.imports.perm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * 定调薪档案的数据权限：当前用户有权限的薪酬管理组织与数据规则
 */
public class AdjFilePermissionHandler {

    private static final String APP_ID = "0VO5EV13=I9W";

    private static final String ENTITY_ADJFILE = "hcdm_adjfileinfo";

    private static final String PERM_ITEM_QUERY = "47150e89000000ac";

    /**
     * 当前用户对定调薪档案的权限过滤条件；空数组表示不受限制
     */
    public QFilter[] getPermissionFilter() {
        List<QFilter> filters = new ArrayList<>(4);
        HasPermOrgResult permOrgs = SWCPermissionServiceHelper.getPermOrgs(APP_ID, ENTITY_ADJFILE, PERM_ITEM_QUERY);
        // Users with permission on all organizations get no organization filter.
        if (!permOrgs.hasAllOrgPerm()) {
            filters.add(new QFilter("org", "in", permOrgs.getHasPermOrgs()));
        }
        List<QFilter> dataRuleFilters =
                SWCPermissionServiceHelper.getAuthorizedDataRuleQFilter(APP_ID, ENTITY_ADJFILE, PERM_ITEM_QUERY);
        // A null data-rule list adds nothing. When neither source adds a filter, the returned
        // array is empty.
        if (dataRuleFilters != null) {
            filters.addAll(dataRuleFilters);
        }
        return filters.toArray(new QFilter[0]);
    }
}
