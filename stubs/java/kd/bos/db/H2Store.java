// Stand-in internal: the one in-memory H2 database of this JVM, with a connection per thread and transaction nesting for TX.
package kd.bos.db;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class H2Store {
    private static final String URL = "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=20000";
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    private static final Set<String> COLUMNS = ConcurrentHashMap.newKeySet();
    private static final ThreadLocal<Deque<Tx>> TXS = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Connection> PLAIN = new ThreadLocal<>();
    private static Connection ddl;

    private H2Store() {
    }

    /** A transaction on its own connection; nested TX.required calls join it. */
    static final class Tx {
        final Connection connection;
        int depth = 1;
        boolean rollback;

        Tx(Connection connection) {
            this.connection = connection;
        }
    }

    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** The tables of every entity definition, made once before the first connection is handed out. */
    private static final class Schema {
        static {
            kd.bos.orm.EntityStore.createAllTables();
        }

        static void ready() {
        }
    }

    static Connection open() {
        Schema.ready();
        return connect();
    }

    private static Connection connect() {
        try {
            return DriverManager.getConnection(URL, "sa", "");
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The connection of the current transaction, else this thread's auto-commit connection. */
    public static Connection connection() {
        Tx tx = TXS.get().peek();
        if (tx != null) {
            return tx.connection;
        }
        Connection plain = PLAIN.get();
        try {
            if (plain == null || plain.isClosed()) {
                plain = open();
                PLAIN.set(plain);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return plain;
    }

    public static kd.bos.db.tx.TXHandle beginHandle(boolean requiresNew) {
        Tx tx = begin(requiresNew);
        return new kd.bos.db.tx.TXHandle(rollback -> end(tx, rollback));
    }

    static Tx begin(boolean requiresNew) {
        Deque<Tx> stack = TXS.get();
        Tx current = stack.peek();
        if (current != null && !requiresNew) {
            current.depth++;
            return current;
        }
        Connection c = open();
        try {
            c.setAutoCommit(false);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        Tx tx = new Tx(c);
        stack.push(tx);
        return tx;
    }

    static void end(Tx tx, boolean rollback) {
        tx.rollback |= rollback;
        if (--tx.depth > 0) {
            return;
        }
        TXS.get().remove(tx);
        try {
            if (tx.rollback) {
                tx.connection.rollback();
            } else {
                tx.connection.commit();
            }
            tx.connection.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the table and columns when missing, on a connection of its own so no open transaction is committed. */
    public static synchronized void ensureColumns(String table, String pkColumn, Map<String, String> columns) {
        String t = table.toLowerCase();
        try {
            if (ddl == null) {
                ddl = connect();
            }
            try (Statement st = ddl.createStatement()) {
                if (COLUMNS.add(t + ".")) {
                    st.execute("CREATE TABLE IF NOT EXISTS " + t + " (" + pkColumn + " BIGINT NOT NULL PRIMARY KEY)");
                }
                for (Map.Entry<String, String> column : columns.entrySet()) {
                    if (COLUMNS.add(t + "." + column.getKey().toLowerCase())) {
                        st.execute("ALTER TABLE " + t + " ADD COLUMN IF NOT EXISTS " + column.getKey() + " " + column.getValue());
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Pattern TOP_OFFSET = Pattern.compile("(?i)^\\s*select\\s+top\\s+(\\d+)\\s*,\\s*(\\d+)\\s+");

    /** Rewrites the platform's SQL where H2 reads it otherwise: "select top N, M ..." takes N rows after the first M. */
    public static String dialect(String sql) {
        Matcher m = TOP_OFFSET.matcher(sql);
        if (m.find()) {
            return "SELECT " + sql.substring(m.end()) + " OFFSET " + m.group(2) + " ROWS FETCH NEXT " + m.group(1) + " ROWS ONLY";
        }
        return sql;
    }

    static Object toJdbc(Object value) {
        if (value instanceof Date && !(value instanceof Timestamp) && !(value instanceof java.sql.Date)) {
            return new Timestamp(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof kd.bos.dataentity.entity.ILocaleString) {
            return value.toString();
        }
        return value;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p instanceof SqlParameter) {
                p = ((SqlParameter) p).getValue();
            }
            ps.setObject(i + 1, toJdbc(p));
        }
    }

    public static int update(String sql, Object... params) {
        try (PreparedStatement ps = connection().prepareStatement(dialect(sql))) {
            bind(ps, params);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    public static int[] batch(String sql, List<Object[]> paramsList) {
        if (paramsList == null || paramsList.isEmpty()) {
            return new int[0];
        }
        try (PreparedStatement ps = connection().prepareStatement(dialect(sql))) {
            for (Object[] params : paramsList) {
                bind(ps, params);
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    /** The rows of a query, each mapping lower-case column labels to values, and the labels in order. */
    public static final class Result {
        public final List<String> columns = new ArrayList<>();
        public final List<Map<String, Object>> rows = new ArrayList<>();
    }

    public static List<Map<String, Object>> query(String sql, Object... params) {
        return select(sql, params).rows;
    }

    public static Result select(String sql, Object... params) {
        try (PreparedStatement ps = connection().prepareStatement(dialect(sql))) {
            bind(ps, params);
            Result result = new Result();
            List<Map<String, Object>> rows = result.rows;
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    result.columns.add(meta.getColumnLabel(i).toLowerCase());
                }
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        Object value = rs.getObject(i);
                        if (value instanceof java.sql.Clob) {
                            value = rs.getString(i);
                        } else if (value instanceof Timestamp) {
                            value = new Date(((Timestamp) value).getTime());
                        } else if (value instanceof java.sql.Date) {
                            value = new Date(((java.sql.Date) value).getTime());
                        } else if (value instanceof Integer && meta.getColumnType(i) == java.sql.Types.BIGINT) {
                            value = ((Integer) value).longValue();
                        }
                        row.put(meta.getColumnLabel(i).toLowerCase(), value);
                    }
                    rows.add(row);
                }
            }
            return result;
        } catch (SQLException e) {
            throw new IllegalStateException(sql + ": " + e.getMessage(), e);
        }
    }

    static BigDecimal decimal(Object value) {
        return value == null ? null : new BigDecimal(value.toString());
    }
}
