// Stand-in for the host platform's plain field property; converts values to and from its column.
package kd.bos.entity.property;

import java.sql.Timestamp;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FieldProp implements IDataEntityProperty, IFieldHandle {
    private String name;
    private String type;
    private String caption;
    private String ref;
    private MainEntityType parent;

    public static FieldProp create(String name, String type, String caption, String ref, MainEntityType parent) {
        FieldProp prop = "long".equals(type) ? new LongProp()
                : type.endsWith("basedata") ? new BasedataProp()
                : "attachment".equals(type) ? new AttachmentProp() : new FieldProp();
        prop.name = name;
        prop.type = type;
        prop.caption = caption == null ? name : caption;
        prop.ref = ref;
        prop.parent = parent;
        return prop;
    }

    public String getName() {
        return name;
    }

    public MainEntityType getParent() {
        return parent;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(caption);
    }

    public String getType() {
        return type;
    }

    /** The entity a base data field refers to. */
    public String getRef() {
        return ref;
    }

    public String column() {
        return "id".equals(name) ? "FID" : "F" + name.toUpperCase();
    }

    public String sqlType() {
        switch (type) {
            case "long":
            case "basedata":
                return "BIGINT";
            case "int":
                return "INT";
            case "boolean":
                return "BOOLEAN";
            case "date":
                return "TIMESTAMP";
            default:
                return "VARCHAR";
        }
    }

    /** A value as the column stores it. */
    public Object toColumn(Object value) {
        if (value == null) {
            return null;
        }
        switch (type) {
            case "long":
            case "basedata":
                if (value instanceof DynamicObject) {
                    value = ((DynamicObject) value).getPkValue();
                }
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
            case "int":
                return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString());
            case "boolean":
                return Boolean.valueOf(value.toString());
            case "date":
                return new Timestamp(((Date) value).getTime());
            case "mulbasedata":
                StringBuilder ids = new StringBuilder();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    ids.append(ids.length() == 0 ? "" : ",").append(row.getLong("fbasedataid"));
                }
                return ids.toString();
            default:
                return value.toString();
        }
    }

    /** A column value as the object holds it; base data is read back by the caller. */
    public Object fromColumn(Object value) {
        if (value instanceof Timestamp) {
            return new Date(((Timestamp) value).getTime());
        }
        return value != null && "localetext".equals(type) ? new LocaleString(value.toString()) : value;
    }
}
