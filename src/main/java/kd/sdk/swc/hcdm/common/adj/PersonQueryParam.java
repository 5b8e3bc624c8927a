package kd.sdk.swc.hcdm.common.adj;

import java.io.Serializable;

/**
 * Identifies a person whose contrast property values are to be loaded: the organisation person
 * (depemp) id and the kind of person it is.
 */
public class PersonQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so an unset id stays null rather than 0.
     */
    private Long depEmpId;

    private String personType;

    public Long getDepEmpId() {
        return depEmpId;
    }

    public void setDepEmpId(Long depEmpId) {
        this.depEmpId = depEmpId;
    }

    public String getPersonType() {
        return personType;
    }

    /**
     * Stored as given; no check against a fixed set of types here.
     */
    public void setPersonType(String personType) {
        this.personType = personType;
    }
}
