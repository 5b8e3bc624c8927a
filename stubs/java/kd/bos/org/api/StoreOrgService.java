// Stand-in internal: the org structure service computed from bos_org (its parent references) in the store.
package kd.bos.org.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.EntityStore;

public class StoreOrgService implements IOrgService {
    /** The parent chain of bos_org; the stand-in keeps one structure for every view. */
    @Override
    public Map<Long, List<Long>> getAllSuperiorOrgs(String viewNumber, List<Long> orgIds) {
        Map<Long, List<Long>> result = new LinkedHashMap<>();
        if (orgIds == null) {
            return result;
        }
        for (Long orgId : orgIds) {
            if (orgId == null || EntityStore.loadById("bos_org", orgId) == null) {
                continue;
            }
            result.put(orgId, superiors(orgId));
        }
        return result;
    }

    /** The superior orgs of an org, nearest first. */
    public static List<Long> superiors(long orgId) {
        List<Long> chain = new ArrayList<>();
        Set<Long> seen = new HashSet<>();
        seen.add(orgId);
        DynamicObject org = EntityStore.loadById("bos_org", orgId);
        while (org != null) {
            long parentId = org.getLong("parent");
            if (parentId == 0L || !seen.add(parentId)) {
                break;
            }
            chain.add(parentId);
            org = EntityStore.loadById("bos_org", parentId);
        }
        return chain;
    }
}
