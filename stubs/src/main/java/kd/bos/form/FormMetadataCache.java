// Stand-in for the host platform's form metadata cache: form configs from bos_formmeta rows.
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formNumber) {
        DynamicObjectCollection rows = QueryServiceHelper.query("bos_formmeta", "entity",
                new QFilter[] {new QFilter("number", "=", formNumber)});
        return rows.isEmpty() ? null : new FormConfig(rows.get(0).getString("entity"));
    }
}
