// Stand-in for the platform's kd.bos.org.api.IOrgService: the org structure service.
package kd.bos.org.api;

import java.util.List;
import java.util.Map;

public interface IOrgService {
    /** For each org, its superior orgs in the view, nearest first. */
    Map<Long, List<Long>> getAllSuperiorOrgs(String viewNumber, List<Long> orgIds);
}
