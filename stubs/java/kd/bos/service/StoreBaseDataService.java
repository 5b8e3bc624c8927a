// Stand-in internal: base data use by org, computed from the org structure in the store. A row is usable by an org
// when it was created by that org or by one of its superior orgs (shared downwards); entities without a creating org
// are shared by all.
package kd.bos.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.org.api.StoreOrgService;
import kd.bos.orm.query.QFilter;

public class StoreBaseDataService implements IBaseDataService {
    @Override
    public QFilter getBaseDataFilter(String entityName, long orgId) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        String orgField = null;
        for (String candidate : new String[] {"createorg", "org", "useorg"}) {
            if (type.getProperty(candidate) != null) {
                orgField = candidate;
                break;
            }
        }
        if (orgField == null) {
            return new QFilter("1", "=", 1);
        }
        List<Long> orgs = new ArrayList<>();
        orgs.add(orgId);
        orgs.addAll(StoreOrgService.superiors(orgId));
        return new QFilter(orgField, "in", orgs);
    }
}
