// Stand-in for the host platform's DeleteOperationParam.
package kd.bos.workflow.engine.task.operation;

public class DeleteOperationParam extends OperationParam {
}
