// Stand-in for the host platform's workflow configuration centre (wf_confcenter key/value rows).
package kd.bos.workflow.engine;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class WfConfigurationUtil {
    public static Object getConfigCenterVal(String key) {
        DynamicObjectCollection rows = QueryServiceHelper.query("wf_confcenter", "value",
                new QFilter[] {new QFilter("key", "=", key)}, "id asc");
        return rows.isEmpty() ? null : rows.get(0).get("value");
    }

    /** The engine's deep-clean switch: key directlyClearJob set to true. */
    public static boolean isDirectlyClearJob() {
        return "true".equals(getConfigCenterVal("directlyClearJob"));
    }
}
