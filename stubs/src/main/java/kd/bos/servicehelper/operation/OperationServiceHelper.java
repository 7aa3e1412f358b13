// Stand-in for the host platform's operation service: records the operations asked for.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class OperationServiceHelper {
    private static final Log LOG = LogFactory.getLog(OperationServiceHelper.class);
    /** Each operation asked for, as "operation entity [ids]". */
    public static final List<String> EXECUTED = new ArrayList<>();

    public static void executeOperate(String operationKey, String entity, Object[] ids, OperateOption option) {
        String call = operationKey + " " + entity + " " + Arrays.toString(ids);
        EXECUTED.add(call);
        LOG.info("execute operation " + call);
    }
}
