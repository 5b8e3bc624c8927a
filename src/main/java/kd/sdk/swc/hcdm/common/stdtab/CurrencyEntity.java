/*
 * Serialisable currency holder. The four-argument constructor sets the identity and display fields
 * but not the precision, which stays 0 until setAmtPrecision is called.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.io.Serializable;

/**
 * The currency of a salary standard with the amount precision its values use.
 */
public class CurrencyEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;

    private String number;

    private String name;

    private String sign;

    /**
     * Amount precision used by the standard's values. It defaults to 0, so code that uses the
     * four-argument constructor must set it separately.
     */
    private int amtPrecision;

    public CurrencyEntity() {
    }

    public CurrencyEntity(long id, String number, String name, String sign) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.sign = sign;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getAmtPrecision() {
        return amtPrecision;
    }

    public void setAmtPrecision(int amtPrecision) {
        this.amtPrecision = amtPrecision;
    }
}
