// Stand-in for the host platform's workflow form plug-in base.
package kd.bos.workflow.design.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractWorkflowPlugin extends AbstractFormPlugin {
}
