// Stand-in for the platform's kd.bos.orm.query.QFilter: a condition on a property path, with AND/OR nests, evaluated by the store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? null : cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter(String property, String cp, Object value, boolean isMultiValue) {
        this(property, cp, value);
    }

    /** One AND or OR joined to a filter. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }

        public boolean isAnd() {
            return "AND".equals(op);
        }
    }

    public static QFilter of(String property, String cp, Object... values) {
        return new QFilter(property, cp, values != null && values.length == 1 ? values[0] : values);
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("AND", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("OR", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** This filter as the one element of an array, as the query calls take filters. */
    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests(boolean includeChildNests) {
        return nests;
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.op, nest.filter.copy()));
        }
        return copy;
    }

    /** Every property path this filter and its nests name. */
    public List<String> properties() {
        List<String> all = new ArrayList<>();
        if (property != null) {
            all.add(property);
        }
        for (QFilterNest nest : nests) {
            all.addAll(nest.filter.properties());
        }
        return all;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        Object shown = value instanceof Object[] ? Arrays.toString((Object[]) value)
            : value instanceof Collection ? value.toString() : value instanceof String ? "'" + value + "'" : value;
        text.append(property).append(' ').append(cp);
        if (!QCP.is_null.equals(cp) && !QCP.is_notnull.equals(cp)) {
            text.append(' ').append(shown);
        }
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.op).append(" (").append(nest.filter).append(')');
        }
        return text.toString();
    }
}
