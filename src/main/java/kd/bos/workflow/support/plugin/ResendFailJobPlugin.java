/*
 * Lets a support user resend a failed workflow job from a form. A click on the resend button reads
 * jobId, datasource and type from the model, hands them to the support tool service, and reports
 * success, failure or the caught exception's stack trace to the user.
 */
package kd.bos.workflow.support.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.fs.util.StringUtils;
import kd.bos.workflow.engine.WfUtils;

/**
 * 流程job重发 支持
 */
public class ResendFailJobPlugin extends AbstractWorkflowSupportPlugin {

    private static final String BUTTON_RESEND_JOB = "button_resend_job";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(new String[]{BUTTON_RESEND_JOB});
    }

    @Override
    public void click(EventObject evt) {
        Control ctrl = (Control)evt.getSource();
        if (BUTTON_RESEND_JOB.equals(ctrl.getKey())){
            resendJob();
        }
    }

    /**
     * 调用出错job
     */
    private void resendJob(){
        IDataModel model = this.getModel();
        Object jobIdObj = model.getValue("jobId");
        Object dataSource = model.getValue("datasource");
        // A null jobId, or one whose text is empty, gets a prompt instead of a service call.
        if(!Objects.isNull(jobIdObj) && !StringUtils.isEmpty(String.valueOf(jobIdObj))){
            try {
                Map<String, Object> params = new HashMap<>(8);
                params.put("jobId", String.valueOf(jobIdObj).trim());
                // jobId and datasource are trimmed; a null datasource falls back to "dbRoute_wf",
                // while type is passed through unchanged, null included.
                params.put("dataSource",dataSource == null ? "dbRoute_wf":String.valueOf(dataSource).trim());
                params.put("type",model.getValue("type"));
                boolean result = this.getWorkflowSupportToolService().resendFailJobForProcess(params);
                if(result){
                    this.getView().showSuccessNotification(ResManager.loadKDString("job重发成功。", "ResendFailJobPlugin_2", "bos-wf-unittest"));
                }else{
                    this.getView().showTipNotification(ResManager.loadKDString("job重发失败。", "ResendFailJobPlugin_3", "bos-wf-unittest"));
                }
            }catch (Exception e) {
                this.getView().showErrMessage(ResManager.loadKDString("job重发异常。", "ResendFailJobPlugin_4", "bos-wf-unittest"), String.format(ResManager.loadKDString("原因描述：%s", "ResendFailJobPlugin_5", "bos-wf-unittest"), WfUtils.getExceptionStacktrace(e)));
            }
        }else{
            this.getView().showTipNotification(ResManager.loadKDString("请输入jobId", "ResendFailJobPlugin_1", "bos-wf-unittest"));
        }
    }
}
