// Stand-in for the host platform's permission service: a user holds a right on an entity when a perm_userpermission row grants it.
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String entityNumber, String permItem) {
        return !QueryServiceHelper.query("perm_userpermission", "id", new QFilter[] {new QFilter("userid", "=", userId),
                new QFilter("entitynumber", "=", entityNumber), new QFilter("permitem", "=", permItem)}).isEmpty();
    }
}
