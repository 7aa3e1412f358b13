// Stand-in for the host platform's operation plug-in base: the operation service sets the option and calls it.
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.AfterOperationArgs;

public class AbstractOperationServicePlugIn {
    protected OperateOption operateOption;

    public void setOption(OperateOption operateOption) {
        this.operateOption = operateOption;
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
