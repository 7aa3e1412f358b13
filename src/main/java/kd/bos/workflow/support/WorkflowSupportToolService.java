package kd.bos.workflow.support;

import java.util.Map;

import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.support.cmd.ResendFailJobCmd;

/**
 * 流程支持工具服务
 */
public class WorkflowSupportToolService {

    /**
     * Resends a failed job by running ResendFailJobCmd through the default engine's command executor.
     */
    public boolean resendFailJobForProcess(Map<String, Object> params) {
        // A new command is built on every call so params never carry over between calls. The
        // boolean is whatever ResendFailJobCmd returns.
        return ProcessEngines.getDefaultProcessEngine().getProcessEngineConfiguration().getCommandExecutor()
                .execute(new ResendFailJobCmd(params));
    }
}
