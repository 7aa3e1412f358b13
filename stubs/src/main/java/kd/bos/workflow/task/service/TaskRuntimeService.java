// Stand-in for the host platform's task runtime: business tasks are wf_task rows it creates and acts on.
package kd.bos.workflow.task.service;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CirculateOperationParam;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.engine.task.operation.UpdateParticipantParam;

public class TaskRuntimeService {
    private static final Log LOG = LogFactory.getLog(TaskRuntimeService.class);

    public static TaskRuntimeService create() {
        return new TaskRuntimeService();
    }

    public TaskInfo createBizTask(TaskEntityInfo info) {
        DynamicObject task = new DynamicObject(EntityMetadataCache.getDataEntityType("wf_task"));
        task.set("subject", info.getSubject());
        task.set("starterid", info.getStarterId());
        task.set("entitynumber", info.getEntityNumber());
        task.set("businesskey", info.getBusinessKey());
        task.set("billno", info.getBillNo());
        DynamicObjectCollection users = new DynamicObjectCollection();
        for (ParticipantInfo participant : info.getParticipantInfos()) {
            users.add(user(participant.getUserId()));
        }
        task.set("participant", users);
        task.set("state", "active");
        SaveServiceHelper.save(new DynamicObject[] {task});
        LOG.info("created task " + task.getPkValue() + ": " + info.getSubject());
        return new TaskInfo(task.getLong("id"));
    }

    public BatchOperateResult completeBizTask(CompleteOperationParam param) {
        return act("complete", param.getTaskIds(), task -> {
            task.set("state", "completed");
            task.set("opinion", param.getAuditMessage());
            task.set("decision", param.getDecOptionNumber());
        });
    }

    public BatchOperateResult deleteBizTask(DeleteOperationParam param) {
        return act("delete", param.getTaskIds(), null);
    }

    public BatchOperateResult transferBizTask(TransferOperationParam param) {
        return act("transfer", param.getTaskIds(),
                task -> task.set("participant", users(Collections.singletonList(param.getTransfererId()))));
    }

    public BatchOperateResult updateParticipant(UpdateParticipantParam param) {
        return act("update participant", param.getTaskIds(), task -> task.set("participant", users(param.getParticipantIds())));
    }

    public BatchOperateResult circulateBizTask(CirculateOperationParam param) {
        return act("circulate", param.getTaskIds(), task -> task.set("circulateuser", users(param.getCirculateUserIds())));
    }

    // Changes and saves each task (deletes it when there is no change); a task not found fails.
    private BatchOperateResult act(String operation, List<Long> taskIds, Consumer<DynamicObject> change) {
        BatchOperateResult result = new BatchOperateResult();
        for (Long id : taskIds) {
            DynamicObject task = BusinessDataServiceHelper.loadSingle(id, "wf_task");
            if (task == null) {
                result.getFailedIds().add(id);
                continue;
            }
            if (change == null) {
                DB.delete(task.getDataEntityType(), id);
            } else {
                change.accept(task);
                SaveServiceHelper.save(new DynamicObject[] {task});
            }
            result.getSuccessIds().add(id);
        }
        LOG.info(operation + " tasks " + taskIds + ": done " + result.getSuccessIds() + ", failed " + result.getFailedIds());
        return result;
    }

    private static DynamicObjectCollection users(List<Long> ids) {
        DynamicObjectCollection users = new DynamicObjectCollection();
        for (Long id : ids) {
            users.add(user(id));
        }
        return users;
    }

    private static DynamicObject user(long id) {
        DynamicObject user = new DynamicObject();
        user.set("fbasedataid", id);
        return user;
    }
}
