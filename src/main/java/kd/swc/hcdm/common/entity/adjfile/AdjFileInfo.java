package kd.swc.hcdm.common.entity.adjfile;

import java.io.Serializable;
import java.util.Date;

import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;

/**
 * Data of a salary adjustment file (or of one of its parts) being validated: the file and its
 * business object id, the person, organisation, country and salary scheme it belongs to, the
 * validity period and the part the data comes from. Ids not set are 0.
 */
public class AdjFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All ids are primitive long, so an unset id is 0, never null; test for 0.
     */
    private long id;

    private long boId;

    private long depempId;

    private long personId;

    private long orgId;

    private long countryId;

    private long stdscmId;

    /**
     * Validity start and end, null when not set. The Date objects are kept as given, so later
     * changes by the caller show through.
     */
    private Date bsed;

    private Date bsled;

    /**
     * The part of the file the data comes from; null when not set.
     */
    private SalaryAdjFilePartEnum adjFilePart;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public long getDepempId() {
        return depempId;
    }

    public void setDepempId(long depempId) {
        this.depempId = depempId;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public long getStdscmId() {
        return stdscmId;
    }

    public void setStdscmId(long stdscmId) {
        this.stdscmId = stdscmId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public SalaryAdjFilePartEnum getAdjFilePart() {
        return adjFilePart;
    }

    public void setAdjFilePart(SalaryAdjFilePartEnum adjFilePart) {
        this.adjFilePart = adjFilePart;
    }
}
