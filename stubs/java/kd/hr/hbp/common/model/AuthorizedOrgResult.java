// Stand-in for the platform's kd.hr.hbp.common.model.AuthorizedOrgResult: the administrative organisations a user is authorised for.
package kd.hr.hbp.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthorizedOrgResult implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean hasAllOrgPerm;
    private List<Long> hasPermOrgs = new ArrayList<>();

    public AuthorizedOrgResult() {
    }

    public AuthorizedOrgResult(boolean hasAllOrgPerm, List<Long> hasPermOrgs) {
        this.hasAllOrgPerm = hasAllOrgPerm;
        this.hasPermOrgs = hasPermOrgs == null ? new ArrayList<>() : hasPermOrgs;
    }

    public boolean isHasAllOrgPerm() {
        return hasAllOrgPerm;
    }

    public void setHasAllOrgPerm(boolean hasAllOrgPerm) {
        this.hasAllOrgPerm = hasAllOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }

    public void setHasPermOrgs(List<Long> hasPermOrgs) {
        this.hasPermOrgs = hasPermOrgs;
    }
}
