// Stand-in for the platform's kd.bos.entity.mulentities.QuerySelectField: one selected field of a query entity.
package kd.bos.entity.mulentities;

import java.io.Serializable;

public class QuerySelectField implements Serializable {
    private static final long serialVersionUID = 1L;
    private String alias;
    private String displayName;

    public QuerySelectField() {
    }

    public QuerySelectField(String alias, String displayName) {
        this.alias = alias;
        this.displayName = displayName;
    }

    /** The field's path in the query, e.g. "hcdm_decadjrelperson.country". */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
