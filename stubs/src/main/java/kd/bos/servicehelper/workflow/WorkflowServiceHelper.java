// Stand-in for the host platform's workflow service.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.precomputor.IPreComputorRecord;
import kd.bos.workflow.engine.precomputor.IPreComputorRecordItem;

public class WorkflowServiceHelper {
    /** Ends the unfinished processes of the business key; throws when there are none. */
    public static void abandonByBusienssKey(String businessKey) {
        DynamicObject[] processes = BusinessDataServiceHelper.load("wf_historicalprocesses", "id,endtime",
                new QFilter[] {new QFilter("businessKey", "=", businessKey), new QFilter("endtime", "is null", null)});
        if (processes.length == 0) {
            throw new KDBizException("no unfinished process for business key " + businessKey);
        }
        for (DynamicObject process : processes) {
            // This stub only stamps endtime on the process rows, while the platform ends the
            // running process instance itself.
            process.set("endtime", new Date());
        }
        SaveServiceHelper.save(processes);
    }

    public static IPreComputorRecord getPreComputorRecord(Long procInstId) {
        List<IPreComputorRecordItem> items = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("wf_precomputorrecord", "nodename,assigneename",
                new QFilter[] {new QFilter("processinstanceid", "=", procInstId)}, "id asc")) {
            items.add(new IPreComputorRecordItem() {
                public ILocaleString getNodeName() {
                    return (ILocaleString) row.get("nodename");
                }

                public ILocaleString getAssigneeName() {
                    return (ILocaleString) row.get("assigneename");
                }
            });
        }
        return () -> items;
    }
}
