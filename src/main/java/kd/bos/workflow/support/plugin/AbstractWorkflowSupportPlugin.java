/*
 * Base for support-tool form plugins: each plugin instance builds its own
 * WorkflowSupportToolService and hands it to subclasses through a protected getter.
 */
package kd.bos.workflow.support.plugin;

import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.support.WorkflowSupportToolService;

/**
 * 流程支持工具表单插件基类
 */
public abstract class AbstractWorkflowSupportPlugin extends AbstractWorkflowPlugin {

    private final WorkflowSupportToolService workflowSupportToolService = new WorkflowSupportToolService();

    protected WorkflowSupportToolService getWorkflowSupportToolService() {
        return workflowSupportToolService;
    }
}
