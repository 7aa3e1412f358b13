// Stand-in host's example: starts the stand-in with a failed job, resends it through the resend form as a user would.
package example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.impl.jobexecutor.JobUtil;

public class Example {
    public static void main(String[] args) {
        DynamicObject job = new DynamicObject(EntityMetadataCache.getDataEntityType("wf_job"));
        job.set("state", "errored");
        job.set("jobHandlerType", "async-timing");
        SaveServiceHelper.save(new DynamicObject[] {job});
        System.out.println("failed job " + job.getPkValue() + " state: " + job.getString("state"));

        FormView view = FormView.open("wf_resendfailjob", null, null);
        view.getModel().setValue("jobId", String.valueOf(job.getPkValue()));
        view.getModel().setValue("type", "0");
        view.click("button_resend_job");

        System.out.println("the view shows: " + view.shown);
        System.out.println("job state now: " + BusinessDataServiceHelper.loadSingle(job.getPkValue(), "wf_job").getString("state"));
        System.out.println("queue: " + JobUtil.QUEUE);
    }
}
