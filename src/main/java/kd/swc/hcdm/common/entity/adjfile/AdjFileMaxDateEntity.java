package kd.swc.hcdm.common.entity.adjfile;

import java.io.Serializable;
import java.util.Date;

import kd.swc.hcdm.common.enums.SalaryAdjFilePartEnum;

/**
 * The latest effective date that limits new salary records of a file, and the part of the file
 * it comes from (the file's base info or its salary records).
 */
public class AdjFileMaxDateEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored by reference, not copied; null when built with the no-arg constructor.
     */
    private Date maxDate;

    private SalaryAdjFilePartEnum adjFilePart;

    public AdjFileMaxDateEntity() {
    }

    public AdjFileMaxDateEntity(Date maxDate, SalaryAdjFilePartEnum adjFilePart) {
        this.maxDate = maxDate;
        this.adjFilePart = adjFilePart;
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public SalaryAdjFilePartEnum getAdjFilePart() {
        return adjFilePart;
    }

    public void setAdjFilePart(SalaryAdjFilePartEnum adjFilePart) {
        this.adjFilePart = adjFilePart;
    }
}
