// Stand-in for the platform's kd.bos.db.SqlParameter: a typed SQL parameter.
package kd.bos.db;

import java.io.Serializable;

public class SqlParameter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    /**
     * This stub binds only the value, so the type is stored but has no effect on the statement.
     */
    private final int dbType;
    private final Object value;

    public SqlParameter(String name, int dbType, Object value) {
        this.name = name;
        this.dbType = dbType;
        this.value = value;
    }

    public SqlParameter(int dbType, Object value) {
        this(null, dbType, value);
    }

    public String getName() {
        return name;
    }

    public int getDbType() {
        return dbType;
    }

    public Object getValue() {
        return value;
    }
}
