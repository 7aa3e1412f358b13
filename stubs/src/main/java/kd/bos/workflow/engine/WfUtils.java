// Stand-in for the host platform's workflow utilities.
package kd.bos.workflow.engine;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class WfUtils {
    private static final Log LOG = LogFactory.getLog(WfUtils.class);

    /** The operation-log entries asked for, in order. */
    public static final List<String> OP_LOGS = new ArrayList<>();

    /** Null, an empty text, a zero number, or an empty collection or map. */
    public static boolean isEmpty(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value == null || value.toString().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    public static boolean isEmptyString(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotEmptyString(Object value) {
        return !isEmptyString(value);
    }

    public static boolean isEmptyForCollection(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmptyForCollection(Collection<?> value) {
        return !isEmptyForCollection(value);
    }

    public static boolean isEmptyForMap(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmptyForMap(Map<?, ?> value) {
        return !isEmptyForMap(value);
    }

    public static boolean isNullObject(Object value) {
        return value == null;
    }

    public static boolean isNotNullObject(Object value) {
        return value != null;
    }

    public static String getExceptionStacktrace(Throwable e) {
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static Date now() {
        return new Date();
    }

    public static DynamicObject findBusinessObject(String businessKey, String entityNumber) {
        return BusinessDataServiceHelper.loadSingle(businessKey, entityNumber);
    }

    /** Records an operation-log entry; the stand-in keeps it in memory and the log. */
    public static void addOpLog(String entity, String operation, MultiLangEnumBridge name, Object billId, Object[] params) {
        String entry = String.format("%s %s %s %s", entity, operation, name.loadKDString(), Arrays.toString(params));
        OP_LOGS.add(entry);
        LOG.info("operation log: " + entry);
    }
}
