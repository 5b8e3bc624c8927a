// Stand-in for the platform's kd.bos.permission.api.HasPermOrgResult: the orgs a user has a permission in, or all orgs.
package kd.bos.permission.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HasPermOrgResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private final boolean allOrgPerm;
    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = hasPermOrgs == null ? new ArrayList<>() : new ArrayList<>(hasPermOrgs);
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
