// Stand-in for the host platform's save service: inserts or updates in the stand-in database.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject obj : objects) {
            DB.save(obj);
        }
        return objects;
    }
}
