// Stand-in for the host platform's entity metadata, read from entities/<number>.json; entries use it too.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public class MainEntityType {
    private final String name;
    private final String table;
    private final JSONObject json;
    private final MainEntityType parent;
    private final Map<String, FieldProp> fields = new LinkedHashMap<>();
    private final Map<String, MainEntityType> entries = new LinkedHashMap<>();

    public MainEntityType(String name, String table, JSONObject json, MainEntityType parent) {
        this.name = name;
        this.table = table;
        this.json = json;
        this.parent = parent;
        fields.put("id", FieldProp.create("id", "long", "ID", null, this));
        JSONObject declared = json.getJSONObject("fields");
        for (String field : declared == null ? new ArrayList<String>() : declared.keySet()) {
            Object spec = declared.get(field);
            JSONObject prop = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
            String type = spec instanceof String ? (String) spec : prop.getString("type");
            fields.put(field.toLowerCase(Locale.ROOT),
                    FieldProp.create(field, type, prop.getString("caption"), prop.getString("ref"), this));
        }
        JSONObject declaredEntries = json.getJSONObject("entries");
        for (String entry : declaredEntries == null ? new ArrayList<String>() : declaredEntries.keySet()) {
            JSONObject entryJson = new JSONObject();
            entryJson.put("fields", declaredEntries.getJSONObject(entry));
            entries.put(entry.toLowerCase(Locale.ROOT),
                    new MainEntityType(entry, table + "_" + entry.toUpperCase(Locale.ROOT), entryJson, this));
        }
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    public MainEntityType getParent() {
        return parent;
    }

    public String getBizAppNumber() {
        return json.getString("app");
    }

    /** Whether the data-clean module compacts this entity. */
    public boolean isCompact() {
        return json.getBooleanValue("compact");
    }

    public List<String> getPublishApps() {
        return json.getJSONArray("publishApps") == null ? null : json.getJSONArray("publishApps").toJavaList(String.class);
    }

    /** The fields whose values no two rows may share. */
    public List<String> getUniqueFields() {
        return json.getJSONArray("unique") == null ? new ArrayList<>() : json.getJSONArray("unique").toJavaList(String.class);
    }

    public IDataEntityProperty getPrimaryKey() {
        return fields.get("id");
    }

    public FieldProp getField(String field) {
        return fields.get(field.toLowerCase(Locale.ROOT));
    }

    public Map<String, FieldProp> getFields() {
        return fields;
    }

    public MainEntityType getEntry(String entry) {
        return entries.get(entry.toLowerCase(Locale.ROOT));
    }

    public Map<String, MainEntityType> getEntries() {
        return entries;
    }

    public boolean hasProperty(String property) {
        return getField(property) != null || getEntry(property) != null;
    }

    /** The declared fields of the entity and of its entries (not their keys), by name. */
    public Map<String, IDataEntityProperty> getAllFields() {
        Map<String, IDataEntityProperty> all = new LinkedHashMap<>();
        List<MainEntityType> types = new ArrayList<>(entries.values());
        types.add(0, this);
        for (MainEntityType type : types) {
            for (FieldProp field : type.fields.values()) {
                if (!"id".equals(field.getName())) {
                    all.putIfAbsent(field.getName(), field);
                }
            }
        }
        return all;
    }
}
