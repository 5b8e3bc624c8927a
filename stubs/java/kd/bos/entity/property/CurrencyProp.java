// Stand-in for the platform's kd.bos.entity.property.CurrencyProp.
package kd.bos.entity.property;

public class CurrencyProp extends BasedataProp {
    private static final long serialVersionUID = 1L;

    public CurrencyProp() {
        setBaseEntityId("bd_currency");
    }
}
