// Stand-in for the host platform's ViewFlowChartPermParam.
package kd.bos.workflow.api;

public class ViewFlowChartPermParam {
}
