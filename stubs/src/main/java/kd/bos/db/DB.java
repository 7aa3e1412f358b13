// Stand-in for the host platform's database: one H2 database in memory, tables made from the entity files.
package kd.bos.db;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class DB {
    private static final ThreadLocal<Deque<Connection>> TX = ThreadLocal.withInitial(ArrayDeque::new);
    private static Connection shared;

    /** The connection of the innermost open transaction of this thread, else the auto-commit one. */
    public static synchronized Connection connection() {
        Connection tx = TX.get().peek();
        if (tx != null) {
            return tx;
        }
        if (shared == null) {
            shared = open();
            init();
        }
        return shared;
    }

    public static Connection open() {
        try {
            return DriverManager.getConnection("jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1");
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public static void begin(Connection con) {
        connection();
        TX.get().push(con);
    }

    public static void end(Connection con) {
        TX.get().remove(con);
    }

    private static void init() {
        execute("CREATE SEQUENCE IF NOT EXISTS SEQ_ID START WITH 1000000");
        try {
            Enumeration<URL> dirs = DB.class.getClassLoader().getResources("entities");
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                File[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).listFiles() : null;
                for (File file : files == null ? new File[0] : files) {
                    createTables(EntityMetadataCache.getDataEntityType(file.getName().replace(".json", "")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void createTables(MainEntityType type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getTable() + " (");
        sql.append(type.getParent() == null ? "FID BIGINT PRIMARY KEY" : "FENTRYID BIGINT PRIMARY KEY, FID BIGINT");
        for (FieldProp field : type.getFields().values()) {
            if (!"id".equals(field.getName())) {
                sql.append(", ").append(field.column()).append(' ').append(field.sqlType());
            }
        }
        for (String unique : type.getUniqueFields()) {
            sql.append(", UNIQUE (").append(type.getField(unique).column()).append(')');
        }
        execute(sql.append(')').toString());
        for (MainEntityType entry : type.getEntries().values()) {
            createTables(entry);
        }
    }

    public static long nextId() {
        return ((Number) rows("SELECT NEXT VALUE FOR SEQ_ID", Collections.emptyList()).get(0).get(0)).longValue();
    }

    public static int execute(String sql, Object... params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    private static List<List<Object>> rows(String sql, List<Object> params) {
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                ps.setObject(i + 1, params.get(i));
            }
            List<List<Object>> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    List<Object> row = new ArrayList<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.add(rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public static MainEntityType type(String entity) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        if (type == null) {
            throw new KDException("no metadata for entity " + entity);
        }
        return type;
    }

    /** A property as [field, column], "entry.field" naming an entry's field. */
    private static Object[] resolve(MainEntityType type, String property, String[] join) {
        property = property.trim();
        int dot = property.indexOf('.');
        MainEntityType owner = type;
        String alias = "m.";
        if (dot > 0) {
            owner = type.getEntry(property.substring(0, dot));
            if (owner == null) {
                throw new KDException(String.format("entity %s has no entry %s", type.getName(), property));
            }
            join[0] = owner.getTable();
            alias = "e.";
            property = property.substring(dot + 1);
        }
        FieldProp field = owner.getField(property);
        if (field == null) {
            throw new KDException(String.format("entity %s has no field %s", owner.getName(), property));
        }
        String column = owner != type && "id".equals(field.getName()) ? "FENTRYID" : field.column();
        return new Object[] {field, alias + column};
    }

    private static String select(MainEntityType type, String columns, String fields, QFilter[] filters, String order,
            int top, List<Object> params, List<FieldProp> selected) {
        String[] join = new String[1];
        StringBuilder cols = new StringBuilder(columns);
        for (String field : fields == null ? new String[0] : fields.split(",")) {
            Object[] resolved = resolve(type, field, join);
            selected.add((FieldProp) resolved[0]);
            cols.append(cols.length() == 0 ? "" : ", ").append(resolved[1]);
        }
        StringBuilder where = new StringBuilder();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            Object[] resolved = resolve(type, filter.getProperty(), join);
            FieldProp field = (FieldProp) resolved[0];
            String cp = filter.getCP().toLowerCase(Locale.ROOT);
            where.append(where.length() == 0 ? " WHERE " : " AND ").append(resolved[1]);
            if (cp.startsWith("is")) {
                where.append(' ').append(cp);
            } else if ("in".equals(cp)) {
                Object value = filter.getValue();
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                where.append(values.isEmpty() ? " IS NULL AND 1=0" : " IN (");
                for (Object v : values) {
                    params.add(field.toColumn(v));
                }
                where.append(values.isEmpty() ? "" : String.join(",", Collections.nCopies(values.size(), "?")) + ")");
            } else {
                params.add("like".equals(cp) ? filter.getValue() : field.toColumn(filter.getValue()));
                where.append(' ').append(cp).append(" ?");
            }
        }
        StringBuilder orderBy = new StringBuilder();
        for (String part : order == null ? new String[0] : order.split(",")) {
            String[] words = part.trim().split("\\s+");
            orderBy.append(orderBy.length() == 0 ? " ORDER BY " : ", ").append(resolve(type, words[0], join)[1])
                    .append(words.length > 1 ? " " + words[1] : "");
        }
        String from = " FROM " + type.getTable() + " m" + (join[0] == null ? "" : " LEFT JOIN " + join[0] + " e ON e.FID = m.FID");
        return "SELECT " + cols + from + where + orderBy + (top > 0 ? " LIMIT " + top : "");
    }

    /** Plain rows named by the selected properties, in the order and number asked. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String order, int top) {
        List<Object> params = new ArrayList<>();
        List<FieldProp> selected = new ArrayList<>();
        String sql = select(type(entity), "", fields, filters, order, top, params, selected);
        String[] names = fields.split(",");
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (List<Object> row : rows(sql, params)) {
            DynamicObject obj = new DynamicObject();
            for (int i = 0; i < names.length; i++) {
                obj.set(names[i].trim(), selected.get(i).fromColumn(row.get(i)));
            }
            result.add(obj);
        }
        return result;
    }

    /** Typed objects holding the selected properties (all when none are named). */
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String order) {
        MainEntityType type = type(entity);
        List<Object> params = new ArrayList<>();
        String sql = select(type, "m.FID", null, filters, order, 0, params, new ArrayList<>());
        Set<Object> ids = new LinkedHashSet<>();
        for (List<Object> row : rows(sql, params)) {
            ids.add(row.get(0));
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Object id : ids) {
            result.add(loadById(type, id, fields));
        }
        return result.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadById(MainEntityType type, Object pk, String fields) {
        Set<String> selected = null;
        if (fields != null && !fields.trim().isEmpty()) {
            selected = new LinkedHashSet<>();
            for (String field : fields.split(",")) {
                if (!type.hasProperty(field.trim())) {
                    throw new KDException(String.format("entity %s has no field %s", type.getName(), field.trim()));
                }
                selected.add(field.trim().toLowerCase(Locale.ROOT));
            }
        }
        Object id = type.getField("id").toColumn(pk);
        List<List<Object>> rows = rows("SELECT * FROM " + type.getTable() + " WHERE FID = ?", Collections.singletonList(id));
        return rows.isEmpty() ? null : read(type, rows.get(0), selected);
    }

    private static DynamicObject read(MainEntityType type, List<Object> row, Set<String> selected) {
        DynamicObject obj = new DynamicObject(type);
        boolean entry = type.getParent() != null;
        obj.set("id", row.get(0));
        int column = entry ? 2 : 1;
        for (FieldProp field : type.getFields().values()) {
            if ("id".equals(field.getName())) {
                continue;
            }
            Object value = field.fromColumn(row.get(column++));
            if (selected != null && !selected.contains(field.getName().toLowerCase(Locale.ROOT))) {
                continue;
            }
            if ("basedata".equals(field.getType()) && value != null) {
                value = loadById(type(field.getRef()), value, null);
            } else if ("mulbasedata".equals(field.getType())) {
                DynamicObjectCollection refs = new DynamicObjectCollection();
                for (String ref : value == null || value.toString().isEmpty() ? new String[0] : value.toString().split(",")) {
                    DynamicObject item = new DynamicObject();
                    item.set("fbasedataid", loadById(type(field.getRef()), ref, null));
                    item.set("fbasedataid_id", Long.valueOf(ref));
                    refs.add(item);
                }
                value = refs;
            }
            obj.set(field.getName(), value);
        }
        for (MainEntityType entryType : type.getEntries().values()) {
            if (selected == null || selected.contains(entryType.getName().toLowerCase(Locale.ROOT))) {
                DynamicObjectCollection entries = obj.getDynamicObjectCollection(entryType.getName());
                for (List<Object> entryRow : rows("SELECT * FROM " + entryType.getTable() + " WHERE FID = ? ORDER BY FENTRYID",
                        Collections.singletonList(row.get(0)))) {
                    entries.add(read(entryType, entryRow, null));
                }
            }
        }
        return obj;
    }

    /** Inserts the object (a new id from the sequence when it has none) or updates the properties it holds. */
    public static void save(DynamicObject obj) {
        MainEntityType type = obj.getDataEntityType();
        Object pk = obj.getPkValue();
        boolean insert = pk == null || "0".equals(pk.toString())
                || rows("SELECT FID FROM " + type.getTable() + " WHERE FID = ?", Collections.singletonList(pk)).isEmpty();
        if (pk == null || "0".equals(pk.toString())) {
            obj.set("id", nextId());
        }
        write(type, obj, insert, null);
    }

    private static void write(MainEntityType type, DynamicObject obj, boolean insert, Object parentId) {
        Map<String, Object> columns = new LinkedHashMap<>();
        Object id = type.getField("id").toColumn(obj.getPkValue());
        columns.put(parentId == null ? "FID" : "FENTRYID", id);
        if (parentId != null) {
            columns.put("FID", parentId);
        }
        for (Map.Entry<String, Object> value : obj.getValues().entrySet()) {
            FieldProp field = type.getField(value.getKey());
            if (field != null && !"id".equals(field.getName())) {
                columns.put(field.column(), field.toColumn(value.getValue()));
            }
        }
        List<String> names = new ArrayList<>(columns.keySet());
        String sql = insert
                ? "INSERT INTO " + type.getTable() + " (" + String.join(", ", names) + ") VALUES ("
                        + String.join(", ", Collections.nCopies(names.size(), "?")) + ")"
                : "UPDATE " + type.getTable() + " SET " + String.join(" = ?, ", names) + " = ? WHERE FID = ?";
        List<Object> params = new ArrayList<>(columns.values());
        if (!insert) {
            params.add(id);
        }
        execute(sql, params.toArray());
        for (MainEntityType entryType : type.getEntries().values()) {
            Object entries = obj.getValues().get(entryType.getName().toLowerCase(Locale.ROOT));
            if (entries != null) {
                execute("DELETE FROM " + entryType.getTable() + " WHERE FID = ?", id);
                for (DynamicObject entry : (DynamicObjectCollection) entries) {
                    if (entry.getPkValue() == null) {
                        entry.set("id", nextId());
                    }
                    write(entryType, entry, true, id);
                }
            }
        }
    }

    public static void delete(MainEntityType type, Object pk) {
        Object id = type.getField("id").toColumn(pk);
        for (MainEntityType entryType : type.getEntries().values()) {
            execute("DELETE FROM " + entryType.getTable() + " WHERE FID = ?", id);
        }
        execute("DELETE FROM " + type.getTable() + " WHERE FID = ?", id);
    }
}
