// Stand-in internal: the ORM of the stand-in. Saves DynamicObjects as rows of the H2 database (tables made from the
// entity definitions) and loads rows back as objects of the entity's type; filters, ordering and flat queries are
// evaluated in Java over property paths such as "entryentity.offerid" or "person.number".
package kd.bos.orm;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.db.H2Store;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.*;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public final class EntityStore {
    private static final Set<String> READY = Collections.synchronizedSet(new HashSet<>());

    private EntityStore() {
    }

    // ---------------------------------------------------------------- schema

    private static String table(EntityType type, DynamicProperty property) {
        return property.getTableGroup() != null ? property.getTableGroup() : type.getAlias();
    }

    private static boolean stored(IDataEntityProperty p) {
        return !(p instanceof DynamicCollectionProperty) && !((DynamicProperty) p).isPrimaryKey()
            && !((DynamicProperty) p).isDbIgnore();
    }

    private static String sqlType(IDataEntityProperty p) {
        if (p instanceof DynamicComplexProperty || p instanceof LongProp) {
            return "BIGINT DEFAULT 0";
        }
        if (p instanceof IntegerProp) {
            return "INT DEFAULT 0";
        }
        if (p instanceof DecimalProp) {
            return "DECIMAL(23,10) DEFAULT 0";
        }
        if (p instanceof BooleanProp) {
            return "CHAR(1) DEFAULT '0'";
        }
        if (p instanceof DateTimeProp) {
            return "TIMESTAMP";
        }
        Class<?> javaType = p.getPropertyType();
        if (javaType == Long.class) {
            return "BIGINT DEFAULT 0";
        }
        if (javaType == Integer.class) {
            return "INT DEFAULT 0";
        }
        if (javaType == BigDecimal.class) {
            return "DECIMAL(23,10) DEFAULT 0";
        }
        if (javaType == Date.class) {
            return "TIMESTAMP";
        }
        return "VARCHAR DEFAULT ' '";
    }

    /** Creates the tables of every entity defined on the class path (metadata/*.json); the database does so as it starts. */
    public static void createAllTables() {
        try {
            Enumeration<URL> dirs = EntityStore.class.getClassLoader().getResources("metadata");
            while (dirs.hasMoreElements()) {
                try (Stream<Path> files = Files.list(Paths.get(dirs.nextElement().toURI()))) {
                    files.map(f -> f.getFileName().toString()).filter(f -> f.endsWith(".json")).sorted()
                        .forEach(f -> type(f.substring(0, f.length() - ".json".length())));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Creates the tables of an entity, its split tables, entries and multi-select references; the type is ready once
     * they exist.
     */
    public static void ensureSchema(EntityType type) {
        String key = type.getName() + "@" + System.identityHashCode(type);
        if (READY.contains(key)) {
            return;
        }
        synchronized (READY) {
            if (!READY.contains(key)) {
                createTables(type);
                READY.add(key);
            }
        }
    }

    private static void createTables(EntityType type) {
        Map<String, Map<String, String>> tables = new LinkedHashMap<>();
        Map<String, String> own = new LinkedHashMap<>();
        if (type.getParentColumn() != null) {
            own.put(type.getParentColumn(), "BIGINT DEFAULT 0");
        }
        tables.put(type.getAlias(), own);
        for (IDataEntityProperty p : type.getProperties()) {
            if (stored(p)) {
                tables.computeIfAbsent(table(type, (DynamicProperty) p), k -> new LinkedHashMap<>()).put(p.getAlias(), sqlType(p));
            } else if (p instanceof DynamicCollectionProperty) {
                ensureSchema((EntityType) ((DynamicCollectionProperty) p).getItemType());
            }
        }
        for (Map.Entry<String, Map<String, String>> t : tables.entrySet()) {
            H2Store.ensureColumns(t.getKey(), type.getPkColumn(), t.getValue());
        }
    }

    public static MainEntityType type(String entityName) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        ensureSchema(type);
        return type;
    }

    // ---------------------------------------------------------------- save

    private static boolean emptyId(Object id) {
        return id == null || id instanceof Number && ((Number) id).longValue() == 0L
            || id instanceof String && (((String) id).trim().isEmpty() || "0".equals(((String) id).trim()));
    }

    /** Saves each object with its entries; new objects and rows get ids from the one sequence. Returns the ids. */
    public static Object[] save(DynamicObject[] objects) {
        Object[] ids = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            EntityType type = (EntityType) objects[i].getDataEntityType();
            ensureSchema(type);
            ids[i] = saveRow(type, objects[i], null, 0);
            objects[i].getDataEntityState().setFromDatabase(true);
        }
        return ids;
    }

    private static Object saveRow(EntityType type, DynamicObject row, Object parentId, int seq) {
        IDataEntityProperty pk = type.getPrimaryKey();
        Object id = row.get(pk);
        if (emptyId(id)) {
            id = H2Store.nextId();
            row.set(pk, id);
        }
        Map<String, Map<String, Object>> tables = new LinkedHashMap<>();
        Map<String, Object> own = new LinkedHashMap<>();
        own.put(type.getPkColumn(), id);
        if (type.getParentColumn() != null) {
            own.put(type.getParentColumn(), parentId);
            IDataEntityProperty seqProp = type.getProperty("seq");
            if (seqProp != null && row.getInt(seqProp) == 0) {
                row.set(seqProp, seq);
            }
        }
        tables.put(type.getAlias(), own);
        for (IDataEntityProperty p : type.getProperties()) {
            if (stored(p)) {
                tables.computeIfAbsent(table(type, (DynamicProperty) p), k -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put(type.getPkColumn(), row.get(pk));
                    return m;
                }).put(p.getAlias(), toColumn(p, rawValue(row, p)));
            }
        }
        for (Map.Entry<String, Map<String, Object>> t : tables.entrySet()) {
            Map<String, Object> columns = t.getValue();
            StringBuilder sql = new StringBuilder("MERGE INTO ").append(t.getKey()).append(" (")
                .append(String.join(",", columns.keySet())).append(") KEY (").append(type.getPkColumn()).append(") VALUES (");
            for (int i = 0; i < columns.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            H2Store.update(sql.append(')').toString(), columns.values().toArray());
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                EntityType itemType = (EntityType) ((DynamicCollectionProperty) p).getItemType();
                deleteChildren(itemType, Collections.singletonList(id));
                int i = 0;
                for (DynamicObject child : row.getDynamicObjectCollection(p)) {
                    saveRow(itemType, child, id, ++i);
                }
            }
        }
        return id;
    }

    private static Object rawValue(DynamicObject row, IDataEntityProperty p) {
        if (p instanceof DynamicComplexProperty) {
            return row.get(p.getName() + "_id");
        }
        return row.get(p);
    }

    private static Object toColumn(IDataEntityProperty p, Object value) {
        if (p instanceof DynamicComplexProperty) {
            return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value == null ? 0L : value;
        }
        String sqlType = sqlType(p);
        if (value == null) {
            return sqlType.startsWith("VARCHAR") ? " " : sqlType.startsWith("CHAR") ? "0"
                : sqlType.startsWith("TIMESTAMP") ? null : 0;
        }
        if (value instanceof ILocaleString) {
            String text = ((ILocaleString) value).getLocaleValue();
            return text == null || text.isEmpty() ? " " : text;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (sqlType.startsWith("VARCHAR")) {
            String text = value.toString();
            return text.isEmpty() ? " " : text;
        }
        return value;
    }

    private static void deleteChildren(EntityType type, List<Object> parentIds) {
        if (parentIds.isEmpty()) {
            return;
        }
        ensureSchema(type);
        String in = placeholders(parentIds.size());
        List<Object> childIds = new ArrayList<>();
        for (Map<String, Object> r : H2Store.query("SELECT " + type.getPkColumn() + " FROM " + type.getAlias()
            + " WHERE " + type.getParentColumn() + " IN (" + in + ")", parentIds.toArray())) {
            childIds.add(r.get(type.getPkColumn().toLowerCase()));
        }
        deleteRows(type, childIds);
    }

    private static void deleteRows(EntityType type, List<Object> ids) {
        if (ids.isEmpty()) {
            return;
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                deleteChildren((EntityType) ((DynamicCollectionProperty) p).getItemType(), ids);
            }
        }
        Set<String> tables = new LinkedHashSet<>();
        tables.add(type.getAlias());
        for (IDataEntityProperty p : type.getProperties()) {
            if (stored(p)) {
                tables.add(table(type, (DynamicProperty) p));
            }
        }
        for (String t : tables) {
            H2Store.update("DELETE FROM " + t + " WHERE " + type.getPkColumn() + " IN (" + placeholders(ids.size()) + ")",
                ids.toArray());
        }
    }

    /** Deletes the objects with these ids, with their entries. */
    public static int deleteByIds(String entityName, Collection<?> ids) {
        MainEntityType type = type(entityName);
        deleteRows(type, new ArrayList<>(ids));
        return ids.size();
    }

    public static int delete(String entityName, QFilter[] filters) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject o : load(entityName, filters, null, -1)) {
            ids.add(o.getPkValue());
        }
        return deleteByIds(entityName, ids);
    }

    private static String placeholders(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) {
            s.append(i == 0 ? "?" : ",?");
        }
        return s.toString();
    }

    // ---------------------------------------------------------------- load

    private static List<DynamicObject> loadRows(EntityType type, String where, List<Object> params) {
        ensureSchema(type);
        String order = type.getParentColumn() != null && type.getProperty("seq") != null
            ? " ORDER BY " + type.getParentColumn() + ", fseq, " + type.getPkColumn() : " ORDER BY " + type.getPkColumn();
        List<Map<String, Object>> rows = H2Store.query("SELECT * FROM " + type.getAlias()
            + (where == null ? "" : " WHERE " + where) + order, params == null ? new Object[0] : params.toArray());
        if (rows.isEmpty()) {
            return new ArrayList<>();
        }
        String pkCol = type.getPkColumn().toLowerCase();
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            ids.add(r.get(pkCol));
        }
        Map<String, Map<Object, Map<String, Object>>> splits = new HashMap<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (stored(p) && ((DynamicProperty) p).getTableGroup() != null && !splits.containsKey(((DynamicProperty) p).getTableGroup())) {
                Map<Object, Map<String, Object>> byId = new HashMap<>();
                for (Map<String, Object> r : H2Store.query("SELECT * FROM " + ((DynamicProperty) p).getTableGroup() + " WHERE "
                    + type.getPkColumn() + " IN (" + placeholders(ids.size()) + ")", ids.toArray())) {
                    byId.put(r.get(pkCol), r);
                }
                splits.put(((DynamicProperty) p).getTableGroup(), byId);
            }
        }
        List<DynamicObject> result = new ArrayList<>(rows.size());
        Map<Object, DynamicObject> byId = new LinkedHashMap<>();
        for (Map<String, Object> r : rows) {
            DynamicObject o = new DynamicObject(type);
            Object id = r.get(pkCol);
            o.set(type.getPrimaryKey(), id);
            for (IDataEntityProperty p : type.getProperties()) {
                if (stored(p)) {
                    String group = ((DynamicProperty) p).getTableGroup();
                    Map<String, Object> source = group == null ? r : splits.get(group).get(id);
                    Object value = source == null ? null : source.get(p.getAlias().toLowerCase());
                    o.set(p, fromColumn(p, value));
                }
            }
            if (type.getParentColumn() != null) {
                // an entry row holds its parent's id until it is attached to its parent
                o.setParent(r.get(type.getParentColumn().toLowerCase()));
            }
            byId.put(id, o);
            result.add(o);
        }
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof DynamicCollectionProperty) {
                EntityType itemType = (EntityType) ((DynamicCollectionProperty) p).getItemType();
                for (DynamicObject child : loadChildren(itemType, ids)) {
                    DynamicObject owner = byId.get(child.getParent());
                    child.setParent(null);
                    owner.getDynamicObjectCollection(p).add(child);
                }
            }
        }
        for (DynamicObject o : result) {
            o.getDataEntityState().setFromDatabase(true);
        }
        return result;
    }

    /** Child rows of the given parents; each row's parent slot holds its parent's id until it is attached. */
    private static List<DynamicObject> loadChildren(EntityType type, List<Object> parentIds) {
        return loadRows(type, type.getParentColumn() + " IN (" + placeholders(parentIds.size()) + ")", parentIds);
    }

    private static Object fromColumn(IDataEntityProperty p, Object value) {
        if (p instanceof DynamicComplexProperty) {
            return value == null || ((Number) value).longValue() == 0L ? null : ((Number) value).longValue();
        }
        if (value == null) {
            return null;
        }
        if (p instanceof BooleanProp) {
            return "1".equals(value.toString().trim());
        }
        if (p instanceof DecimalProp && value instanceof BigDecimal) {
            BigDecimal d = ((BigDecimal) value).stripTrailingZeros();
            int scale = ((DecimalProp) p).getScale();
            return d.scale() < scale ? d.setScale(scale) : d;
        }
        if (value instanceof String) {
            String text = " ".equals(value) ? "" : (String) value;
            return p instanceof MuliLangTextProp ? new LocaleString(text) : text;
        }
        return ((DynamicProperty) p).convertValue(value);
    }

    public static DynamicObject loadById(String entityName, Object id) {
        if (emptyId(id)) {
            return null;
        }
        MainEntityType type = type(entityName);
        List<DynamicObject> rows = loadRows(type, type.getPkColumn() + " = ?", Collections.singletonList(id));
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static List<DynamicObject> loadByIds(String entityName, Collection<?> ids) {
        MainEntityType type = type(entityName);
        List<Object> list = new ArrayList<>();
        for (Object id : ids) {
            if (!emptyId(id)) {
                list.add(id instanceof String ? Long.valueOf((String) id) : id);
            }
        }
        if (list.isEmpty()) {
            return new ArrayList<>();
        }
        return loadRows(type, type.getPkColumn() + " IN (" + placeholders(list.size()) + ")", list);
    }

    /** A filter "id = x" or "id in (...)" with no nests reads only those rows. */
    private static List<DynamicObject> candidates(MainEntityType type, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && f.getNests(false).isEmpty() && "id".equals(f.getProperty())
                    && (QCP.equals.equals(f.getCP()) || QCP.in.equals(f.getCP()))) {
                    return loadByIds(type.getName(), asCollection(f.getValue()));
                }
            }
        }
        return loadRows(type, null, null);
    }

    /**
     * Loads whole objects matching the filters. Where a filter names an entry's fields, an object is kept when
     * one of its rows matches, and that entry keeps only the matching rows, as a join does.
     */
    public static List<DynamicObject> load(String entityName, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = type(entityName);
        List<String> paths = filterPaths(filters);
        Set<String> entries = referencedEntries(type, paths);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject o : candidates(type, filters)) {
            if (entries.isEmpty()) {
                if (matchesAll(o, filters, Collections.emptyMap())) {
                    result.add(o);
                }
                continue;
            }
            Map<String, Set<DynamicObject>> keep = new HashMap<>();
            boolean any = false;
            for (Map<String, DynamicObject> binding : bindings(o, type, entries)) {
                if (matchesAll(o, filters, binding)) {
                    any = true;
                    for (Map.Entry<String, DynamicObject> b : binding.entrySet()) {
                        keep.computeIfAbsent(b.getKey(), k -> Collections.newSetFromMap(new IdentityHashMap<>())).add(b.getValue());
                    }
                }
            }
            if (any) {
                prune(o, type, keep);
                result.add(o);
            }
        }
        sort(result, orderBy, o -> o, Collections.emptyMap());
        return top > 0 && result.size() > top ? new ArrayList<>(result.subList(0, top)) : result;
    }

    private static void prune(DynamicObject o, EntityType type, Map<String, Set<DynamicObject>> keep) {
        for (IDataEntityProperty p : type.getProperties()) {
            if (p instanceof EntryProp && keep.containsKey(p.getName())) {
                DynamicObjectCollection rows = o.getDynamicObjectCollection(p);
                rows.removeIf(r -> !keep.get(p.getName()).contains(r));
                for (DynamicObject r : rows) {
                    prune(r, (EntityType) ((EntryProp) p).getItemType(), keep);
                }
            }
        }
    }

    /** A flat query: one row an object, or one an entry row where the select or filter names an entry. */
    public static DynamicObjectCollection query(String entityName, String select, QFilter[] filters, String orderBy, int top) {
        MainEntityType type = type(entityName);
        List<String[]> items = selectItems(type, select);
        List<String> paths = filterPaths(filters);
        for (String[] item : items) {
            paths.add(item[0]);
        }
        paths.addAll(orderPaths(orderBy));
        Set<String> entries = referencedEntries(type, paths);
        DynamicObjectType rowType = new DynamicObjectType(entityName);
        for (String[] item : items) {
            IDataEntityProperty leaf = leaf(type, item[0]);
            Class<?> javaType = leaf == null ? Object.class
                : leaf instanceof DynamicComplexProperty ? Long.class
                : leaf instanceof MuliLangTextProp ? String.class : leaf.getPropertyType();
            Object def = leaf instanceof DynamicProperty && !(leaf instanceof DynamicComplexProperty)
                ? ((DynamicProperty) leaf).getDefaultValue() : null;
            if (def instanceof ILocaleString) {
                def = def.toString();
            }
            rowType.registerSimpleProperty(item[1], javaType, def, false);
        }
        List<Object[]> matched = new ArrayList<>();
        for (DynamicObject o : candidates(type, filters)) {
            for (Map<String, DynamicObject> binding : bindings(o, type, entries)) {
                if (matchesAll(o, filters, binding)) {
                    matched.add(new Object[] {o, binding});
                }
            }
        }
        sortPairs(matched, orderBy);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        for (Object[] pair : matched) {
            if (top > 0 && result.size() >= top) {
                break;
            }
            DynamicObject o = (DynamicObject) pair[0];
            @SuppressWarnings("unchecked")
            Map<String, DynamicObject> binding = (Map<String, DynamicObject>) pair[1];
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 0; i < items.size(); i++) {
                List<Object> values = values(o, items.get(i)[0], binding);
                row.set(i, plain(values.isEmpty() ? null : values.get(0)));
            }
            result.add(row);
        }
        return result;
    }

    private static List<String[]> selectItems(MainEntityType type, String select) {
        List<String[]> items = new ArrayList<>();
        if (select == null || select.trim().isEmpty() || "*".equals(select.trim())) {
            for (IDataEntityProperty p : type.getProperties()) {
                if (!(p instanceof DynamicCollectionProperty)) {
                    items.add(new String[] {p.getName(), p.getName()});
                }
            }
            return items;
        }
        for (String raw : select.split(",")) {
            String s = raw.trim();
            if (s.isEmpty()) {
                continue;
            }
            String[] parts = s.split("(?i)\\s+as\\s+|\\s+");
            items.add(new String[] {parts[0], parts.length > 1 ? parts[parts.length - 1] : parts[0]});
        }
        return items;
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof ILocaleString) {
            return v.toString();
        }
        return v;
    }

    // ---------------------------------------------------------------- paths and filters

    private static List<String> filterPaths(QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    paths.addAll(f.properties());
                }
            }
        }
        return paths;
    }

    private static List<String> orderPaths(String orderBy) {
        List<String> paths = new ArrayList<>();
        if (orderBy != null) {
            for (String part : orderBy.split(",")) {
                if (!part.trim().isEmpty()) {
                    paths.add(part.trim().split("\\s+")[0]);
                }
            }
        }
        return paths;
    }

    /** Names of the entries (at any depth) that the paths go through. */
    private static Set<String> referencedEntries(EntityType type, List<String> paths) {
        Set<String> names = new HashSet<>();
        for (String path : paths) {
            DynamicObjectType current = type;
            for (String segment : path.split("\\.")) {
                IDataEntityProperty p = current == null ? null : current.getProperty(segment);
                if (p instanceof EntryProp) {
                    names.add(p.getName());
                    current = ((EntryProp) p).getItemType();
                } else if (p instanceof DynamicComplexProperty) {
                    current = null;
                } else {
                    break;
                }
            }
        }
        return names;
    }

    private static IDataEntityProperty leaf(EntityType type, String path) {
        DynamicObjectType current = type;
        IDataEntityProperty p = null;
        for (String segment : path.split("\\.")) {
            if (current == null) {
                return null;
            }
            p = current.getProperty(segment);
            if (p == null && segment.endsWith("_id")) {
                return new LongProp();
            }
            if (p == null) {
                throw new IllegalArgumentException("Entity " + type.getName() + " has no property path " + path);
            }
            current = p instanceof DynamicCollectionProperty ? ((DynamicCollectionProperty) p).getItemType()
                : p instanceof DynamicComplexProperty ? ((DynamicComplexProperty) p).getComplexType() : null;
        }
        return p;
    }

    private static List<Map<String, DynamicObject>> bindings(DynamicObject o, DynamicObjectType type, Set<String> entries) {
        List<Map<String, DynamicObject>> result = new ArrayList<>();
        result.add(new HashMap<>());
        for (IDataEntityProperty p : type.getProperties()) {
            if (!(p instanceof EntryProp) || !entries.contains(p.getName())) {
                continue;
            }
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            DynamicObjectCollection rows = o == null ? new DynamicObjectCollection() : o.getDynamicObjectCollection(p);
            for (Map<String, DynamicObject> b : result) {
                if (rows.isEmpty()) {
                    Map<String, DynamicObject> nb = new HashMap<>(b);
                    nb.put(p.getName(), null);
                    for (Map<String, DynamicObject> sub : bindings(null, ((EntryProp) p).getItemType(), entries)) {
                        Map<String, DynamicObject> merged = new HashMap<>(nb);
                        merged.putAll(sub);
                        next.add(merged);
                    }
                }
                for (DynamicObject row : rows) {
                    for (Map<String, DynamicObject> sub : bindings(row, ((EntryProp) p).getItemType(), entries)) {
                        Map<String, DynamicObject> nb = new HashMap<>(b);
                        nb.put(p.getName(), row);
                        nb.putAll(sub);
                        next.add(nb);
                    }
                }
            }
            result = next;
        }
        return result;
    }

    /**
     * The values a property path reaches from an object; through an unbound entry, one value a row. The id of an
     * empty reference is its stored column value 0, as "ref.id" reads the reference's own column.
     */
    public static List<Object> values(DynamicObject o, String path, Map<String, DynamicObject> binding) {
        List<Object> current = new ArrayList<>();
        current.add(o);
        String[] segments = path.split("\\.");
        boolean afterRef = false;
        for (String segment : segments) {
            List<Object> next = new ArrayList<>();
            boolean ref = false;
            for (Object item : current) {
                if (!(item instanceof DynamicObject)) {
                    next.add(afterRef && "id".equals(segment) ? (Object) 0L : null);
                    continue;
                }
                DynamicObject d = (DynamicObject) item;
                IDataEntityProperty p = d.getDataEntityType().getProperty(segment);
                ref |= p instanceof DynamicComplexProperty;
                if (p instanceof EntryProp) {
                    if (binding.containsKey(p.getName())) {
                        next.add(binding.get(p.getName()));
                    } else {
                        DynamicObjectCollection rows = d.getDynamicObjectCollection(p);
                        if (rows.isEmpty()) {
                            next.add(null);
                        }
                        next.addAll(rows);
                    }
                } else if (p instanceof MulBasedataProp) {
                    DynamicObjectCollection rows = d.getDynamicObjectCollection(p);
                    if (rows.isEmpty()) {
                        next.add(null);
                    }
                    for (DynamicObject r : rows) {
                        next.add(r.getDynamicObject("fbasedataid"));
                    }
                } else {
                    next.add(d.get(segment));
                }
            }
            current = next;
            afterRef = ref;
        }
        return current;
    }

    private static boolean matchesAll(DynamicObject o, QFilter[] filters, Map<String, DynamicObject> binding) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !matches(o, f, binding)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the object matches the filter, AND binding tighter than OR over the filter's nests. */
    public static boolean matches(DynamicObject o, QFilter filter, Map<String, DynamicObject> binding) {
        boolean result = false;
        boolean group = condition(o, filter, binding);
        for (QFilter.QFilterNest nest : filter.getNests(false)) {
            if (nest.isAnd()) {
                group = group && matches(o, nest.getFilter(), binding);
            } else {
                result = result || group;
                group = matches(o, nest.getFilter(), binding);
            }
        }
        return result || group;
    }

    private static boolean condition(DynamicObject o, QFilter f, Map<String, DynamicObject> binding) {
        String property = f.getProperty();
        if (property == null || "1".equals(property)) {
            return true;
        }
        String cp = f.getCP();
        List<Object> values = values(o, property, binding);
        boolean negative = QCP.not_equals.equals(cp) || QCP.not_equals2.equals(cp) || QCP.not_in.equals(cp)
            || QCP.not_like.equals(cp);
        if (negative) {
            for (Object v : values) {
                if (!test(v, cp, f.getValue())) {
                    return false;
                }
            }
            return true;
        }
        for (Object v : values) {
            if (test(v, cp, f.getValue())) {
                return true;
            }
        }
        return false;
    }

    static Collection<?> asCollection(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static boolean test(Object actual, String cp, Object expected) {
        Object v = plain(actual);
        switch (cp) {
            case QCP.is_null:
                return v == null;
            case QCP.is_notnull:
                return v != null;
            case QCP.equals:
                return v != null && expected != null && compare(v, plain(expected)) == 0;
            case QCP.not_equals:
            case QCP.not_equals2:
                return v != null && (expected == null || compare(v, plain(expected)) != 0);
            case QCP.large_than:
                return v != null && compare(v, plain(expected)) > 0;
            case QCP.large_equals:
                return v != null && compare(v, plain(expected)) >= 0;
            case QCP.less_than:
                return v != null && compare(v, plain(expected)) < 0;
            case QCP.less_equals:
                return v != null && compare(v, plain(expected)) <= 0;
            case QCP.in:
            case QCP.not_in: {
                boolean found = false;
                for (Object e : asCollection(expected)) {
                    if (v != null && e != null && compare(v, plain(e)) == 0) {
                        found = true;
                        break;
                    }
                }
                return QCP.in.equals(cp) ? found : v != null && !found;
            }
            case QCP.like:
            case QCP.not_like: {
                String pattern = String.valueOf(expected).replace("\\", "\\\\").replace(".", "\\.")
                    .replace("%", ".*").replace("_", ".");
                boolean like = v != null && v.toString().matches("(?s)" + pattern);
                return QCP.like.equals(cp) ? like : v != null && !like;
            }
            default:
                throw new IllegalArgumentException("Unknown compare operator " + cp);
        }
    }

    /** Compares a stored value with a filter value: numbers by value, dates by time, blank texts as the platform's ' '. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        String sa = a.toString().trim();
        String sb = b.toString().trim();
        return sa.compareTo(sb);
    }

    private static boolean bool(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) v).trim());
        }
        return null;
    }

    // ---------------------------------------------------------------- ordering

    private static <T> void sort(List<T> list, String orderBy, java.util.function.Function<T, DynamicObject> obj,
        Map<String, DynamicObject> binding) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        list.sort((x, y) -> compareBy(obj.apply(x), binding, obj.apply(y), binding, orderBy));
    }

    @SuppressWarnings("unchecked")
    private static void sortPairs(List<Object[]> pairs, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        pairs.sort((x, y) -> compareBy((DynamicObject) x[0], (Map<String, DynamicObject>) x[1], (DynamicObject) y[0],
            (Map<String, DynamicObject>) y[1], orderBy));
    }

    private static int compareBy(DynamicObject a, Map<String, DynamicObject> ba, DynamicObject b,
        Map<String, DynamicObject> bb, String orderBy) {
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            List<Object> va = values(a, words[0], ba);
            List<Object> vb = values(b, words[0], bb);
            int c = compare(plain(va.isEmpty() ? null : va.get(0)), plain(vb.isEmpty() ? null : vb.get(0)));
            if (c != 0) {
                return words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? -c : c;
            }
        }
        return 0;
    }
}
