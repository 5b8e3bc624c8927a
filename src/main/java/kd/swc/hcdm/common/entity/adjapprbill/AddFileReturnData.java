package kd.swc.hcdm.common.entity.adjapprbill;

import java.io.Serializable;

/**
 * One salary item of a file added to an adjustment approval bill, as configured in the file's
 * salary scheme version and structure: the item and its matching settings (match strategy,
 * whether grades/ranks are matched, excess control).
 */
public class AddFileReturnData implements Serializable {

    /**
     * Kept at 1L. Changing fields incompatibly without changing it breaks deserialization of
     * stored or transferred instances.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Ids are boxed and null until set, unlike AdjFileInfo, where unset ids are 0.
     */
    private Long adjFileId;

    private Long stdScmVersionId;

    private Long salayStructureId;

    private Long standardItemId;

    /**
     * Held as text, like the match strategy and excess control. No values are checked here.
     */
    private String isMatchGradeRank;

    private String matchStrategy;

    private String excessControl;

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getStdScmVersionId() {
        return stdScmVersionId;
    }

    public void setStdScmVersionId(Long stdScmVersionId) {
        this.stdScmVersionId = stdScmVersionId;
    }

    public Long getSalayStructureId() {
        return salayStructureId;
    }

    public void setSalayStructureId(Long salayStructureId) {
        this.salayStructureId = salayStructureId;
    }

    public Long getStandardItemId() {
        return standardItemId;
    }

    public void setStandardItemId(Long standardItemId) {
        this.standardItemId = standardItemId;
    }

    /**
     * The accessors use a lowercase "is" prefix, so anything that binds by method name must use
     * these exact names.
     */
    public String getisMatchGradeRank() {
        return isMatchGradeRank;
    }

    public void setisMatchGradeRank(String isMatchGradeRank) {
        this.isMatchGradeRank = isMatchGradeRank;
    }

    public String getMatchStrategy() {
        return matchStrategy;
    }

    public void setMatchStrategy(String matchStrategy) {
        this.matchStrategy = matchStrategy;
    }

    public String getExcessControl() {
        return excessControl;
    }

    public void setExcessControl(String excessControl) {
        this.excessControl = excessControl;
    }
}
