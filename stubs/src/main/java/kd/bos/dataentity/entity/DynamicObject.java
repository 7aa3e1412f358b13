// Stand-in for the host platform's data object: typed (only its entity's properties) or untyped.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(MainEntityType type) {
        this.type = type;
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    /** The properties that have been set, by lower-case name. */
    public Map<String, Object> getValues() {
        return values;
    }

    private String key(String name) {
        if (type != null && !type.hasProperty(name)) {
            throw new KDException(String.format("entity %s has no property %s", type.getName(), name));
        }
        return name.toLowerCase(Locale.ROOT);
    }

    public Object get(String name) {
        String key = key(name);
        Object value = values.get(key);
        if (value == null && type != null && type.getEntry(name) != null) {
            value = new DynamicObjectCollection();
            values.put(key, value);
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(key(name), value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v != null && Boolean.parseBoolean(v.toString());
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
