/*
 * Workflow extension plugin that answers several engine hooks with fixed or simple results. It
 * supplies a constant assignee list and evaluates a condition that only logs the current node and
 * every cluster node with its liveness before returning false. It writes or clears the applyway
 * field of the business bill on submit and on withdraw. It grants every bill permission and
 * reports no process instances or approval records to restrict.
 */
package kd.bos.workflow.testing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.monitor.config.MonitorConfig;
import kd.bos.monitor.home.NodeInfo;
import kd.bos.monitor.service.LivingServiceUtils;
import kd.bos.monitor.service.MonitorServerService;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.ProcessInstanceMainOrgView;
import kd.bos.workflow.api.ViewFlowChartPermParam;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;
import kd.bos.workflow.engine.task.Comment;

/**
 * 插件扩展实现
 * 
 */
public class ExtItfTestingPluginB implements IWorkflowPlugin {
    
    private Log log = LogFactory.getLog(getClass());
    
    /**
     * 任务处理人计算策略，自然人
     */
    @Override
    public List<Long> calcUserIds(AgentExecution execution) {
        // The list does not depend on the execution; both ids are returned in this order on every
        // call.
        List<Long> participants = new ArrayList<Long>();
         participants.add(3032311L);
         participants.add(850484L);
        return participants;
    }
    
    @Override
    public boolean hasTrueCondition(AgentExecution execution) {
        // 读取当前节点及所有节点信息，查看节点状态
        NodeInfo nodeInfo = MonitorConfig.getNodeInfo();
        log.info(getNodeInfo(nodeInfo));
        StringBuilder info = new StringBuilder();
        info.append("allNodes: ");
        // The log gets one entry per node: its formatted details, then the liveness of its
        // instance id and a newline.
        ArrayList<NodeInfo> nodes = MonitorServerService.getAllNodes();
        for (NodeInfo node : nodes) {
            info.append(getNodeInfo(node));
            boolean alive = LivingServiceUtils.isInstanceAlive(node.getInstanceId());
            info.append(" isAlive: ").append(alive).append("\n");
        }
        log.info(info.toString());
        // Whatever the node states are, the condition is never met, so the call only produces log
        // output.
        return false;
    }
    
    private String getNodeInfo(NodeInfo nodeInfo) {
        return String.format(
                "cluster: %s, app: %s, instanceId: %s, ip： %s, hostIp: %s, startTime: %s, nodePath: %s", 
                nodeInfo.getClusterName(), nodeInfo.getAppName(), nodeInfo.getInstanceId(), nodeInfo.getIp(), nodeInfo.getHostIp(),
                nodeInfo.getStartTime(), nodeInfo.getNodePath());
    }
    
    /**
     * 提交成功后
     */
    public void notify(AgentExecution execution) {
        // 示例代码，修改当前业务单据的申请方式
        DynamicObject dynObj =
                WfUtils.findBusinessObject(execution.getBusinessKey(), execution.getEntityNumber());
        // The bill is loaded by business key and entity number and updated in memory; the save on
        // the next line persists it, and without that save the change would be lost.
        dynObj.set("applyway", "Test");
        SaveServiceHelper.save(new DynamicObject[]{dynObj});
    }
    
    
    /**
     * 撤回后，清空当前业务单据的申请方式
     */
    public void notifyByWithdraw(AgentExecution execution) {
        DynamicObject dynObj =
                WfUtils.findBusinessObject(execution.getBusinessKey(), execution.getEntityNumber());
        // Withdrawal resets the same field that notify sets, and it uses an empty string rather
        // than null.
        dynObj.set("applyway", "");
        SaveServiceHelper.save(new DynamicObject[]{dynObj});
    }

    public Map<Object, Boolean> getBillPermissions(long userId, String entityNumber, List<Object> businessKeys) {
        // Every requested key maps to true. Duplicate keys collapse into one entry, so the map can
        // hold fewer entries than the input list.
        Map<Object, Boolean> permissions = new HashMap<>(businessKeys.size());
        for (Object businessKey : businessKeys) {
            permissions.put(businessKey, true);
        }
        return permissions;
    }

    /**
     * 判断流程实例是否有查看流程图权限
     * 
     * @param param 查看流程图权限参数
     * @return 查看流程图流程实例记录，有权限的流程实例可以返回空集合，实现方法不要返回null值
     */
    public List<ProcessInstanceMainOrgView> hasViewFlowChartPermProcessInstance(ViewFlowChartPermParam param) {
        return new ArrayList<>(0);
    }

    /**
     * 过滤审批记录，返回需屏蔽或隐藏的审批记录
     * 
     * @param comments 审批意见列表
     * @return 需屏蔽或隐藏的审批记录，没有可以返回空集合或null值
     */
    public List<Comment> filterApprovalRecordByAuth(List<Comment> comments) {
        return null;
    }
}
