/*
 * Cancels every operation this workflow plugin sees before it runs, and returns a fixed cancel
 * message to the caller.
 */
package kd.bos.workflow.design.demo;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;

public class ValidateBillCancelMsgInApprovalPlugin extends AbstractWorkflowPlugin{
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    	  args.setCancel(true);
          args.setCancelMessage("TestCancelMessage sucess.");
    }
}
