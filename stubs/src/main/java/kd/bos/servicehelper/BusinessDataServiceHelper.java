// Stand-in for the host platform's business data service: typed objects from the stand-in database.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return DB.load(entity, fields, filters, "id asc");
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return DB.loadById(DB.type(entity), pk, null);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String fields) {
        return DB.loadById(DB.type(entity), pk, fields);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] found = DB.load(entity, fields, filters, "id asc");
        return found.length == 0 ? null : found[0];
    }
}
