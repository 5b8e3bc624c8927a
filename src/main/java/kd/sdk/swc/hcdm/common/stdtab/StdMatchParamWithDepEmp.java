package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Request to match the salary standard of an item for an organisation person (depemp), or for
 * given contrast property values when there is no person: the salary scheme, the salary structure,
 * the item, the business date and the administrative division of the work place.
 */
public class StdMatchParamWithDepEmp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String unionId;

    /**
     * When there is no person, matching uses personPropValue instead.
     */
    private Long depempId;

    /**
     * This is a scheme id. The result reports the matched version as stdScmVid.
     */
    private Long stdScmId;

    private Long salayStructureId;

    private Long standardItemId;

    /**
     * Typed List<Long> per key here, while SalaryStdMatchResultNew returns the person's values as
     * Object.
     */
    private Map<Long, List<Long>> personPropValue;

    /**
     * Business date that selects the scheme and table versions. Date is mutable and kept by
     * reference.
     */
    private Date bsed;

    private Long adminDivisionId;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getStdScmId() {
        return stdScmId;
    }

    public void setStdScmId(Long stdScmId) {
        this.stdScmId = stdScmId;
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

    public Map<Long, List<Long>> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, List<Long>> personPropValue) {
        this.personPropValue = personPropValue;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Long getAdminDivisionId() {
        return adminDivisionId;
    }

    public void setAdminDivisionId(Long adminDivisionId) {
        this.adminDivisionId = adminDivisionId;
    }

}
