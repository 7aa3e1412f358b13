/*
 * Drives the workflow engine's business-task API from a test bill form. Each click on the tbmain
 * toolbar passes its item key to bizTask, which either creates a task or operates on an existing
 * one. Creating reads the bill number and the participant field from the form model, uses the
 * stored wf_hrtask record as business key, and shows the new task id. The complete, delete,
 * transfer, admintransfer and circulate keys first resolve one task id, from the form's taskId
 * custom parameter or else from wf_task by bill number. They then fill the matching operation
 * parameter and show the batch result as JSON, while any other item key does nothing.
 */
package kd.bos.workflow.task;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.engine.msg.info.ParticipantInfo;
import kd.bos.workflow.engine.msg.info.TaskEntityInfo;
import kd.bos.workflow.engine.task.BatchOperateResult;
import kd.bos.workflow.engine.task.TaskInfo;
import kd.bos.workflow.engine.task.operation.CirculateOperationParam;
import kd.bos.workflow.engine.task.operation.CompleteOperationParam;
import kd.bos.workflow.engine.task.operation.DeleteOperationParam;
import kd.bos.workflow.engine.task.operation.TransferOperationParam;
import kd.bos.workflow.engine.task.operation.UpdateParticipantParam;
import kd.bos.workflow.task.service.TaskRuntimeService;

public class TestBillPlugin extends AbstractFormPlugin implements ItemClickListener{
	
	@Override
	public void registerListener(EventObject e){
		super.registerListener(e);
		// Only item clicks from the toolbar keyed tbmain reach itemClick.
		this.addItemClickListeners(new String[]{"tbmain"});
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String key = evt.getItemKey();

		// The item key alone selects the branch in bizTask, so toolbar item keys must match its
		// literals exactly, for example "create" or "admintransfer".
		this.bizTask(key);
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Forcing edit status after binding keeps opinion, participant and transferid editable
		// whatever status the form was shown with.
		this.getView().setStatus(OperationStatus.EDIT);
	}
	/**
	 * A new service is created on each call, and result stays empty until one of the operation
	 * branches stores the serialized BatchOperateResult in it.
	 */
	private void bizTask(String type){
		TaskRuntimeService taskRuntimeService = TaskRuntimeService.create();
		String result = "";
		if("create".equals(type)){
			String billno = (String)this.getModel().getValue("billno");
			QFilter[] filters={new QFilter("billno", "=", billno)};
			// The task's business key must be the id of a stored wf_hrtask record, so an unsaved
			// bill stops here with an error notice. If several records share the number, the first
			// one loaded is used.
			DynamicObject[] testbills = BusinessDataServiceHelper.load("wf_hrtask", "id, billno", filters);
			if (testbills == null || testbills.length == 0){
				this.getView().showErrorNotification("not find entity[" + billno + "]");
				return;
			}
			String pkId = testbills[0].getString("id");
			
			TaskEntityInfo taskEntityInfo = new TaskEntityInfo();
			// The {0} placeholder is filled with the bill number, so bill A01 yields a name ending
			// in [A01].
			String name = ResManager.loadKDString("HRCS_我的任务[{0}]", "TestBillPlugin_1", "bos-wf-unittest",new Object[]{billno});
			taskEntityInfo.setName(new LocaleString(name));
			String description = ResManager.loadKDString("我的任务描述", "TestBillPlugin_2", "bos-wf-unittest",new Object[0]);
			taskEntityInfo.setDescription(new LocaleString(description));
			taskEntityInfo.setNumber("hrcs_activitymodel");
			String subject = ResManager.loadKDString("HRCS_我的任务-主题[{0}]", "TestBillPlugin_3", "bos-wf-unittest",new Object[]{billno});
			taskEntityInfo.setSubject(new LocaleString(subject));
			taskEntityInfo.setStarterId(RequestContext.get().getCurrUserId());
			taskEntityInfo.setEntityNumber("wf_hrtask");
			taskEntityInfo.setBusinessKey(pkId);
			taskEntityInfo.setBillNo(billno);
			
			List<ParticipantInfo> participantInfos = new ArrayList<ParticipantInfo>();
			DynamicObjectCollection participants = (DynamicObjectCollection)this.getModel().getValue("participant");
			for (DynamicObject  participant : participants){
				// Each participant row holds a base-data object under fbasedataid, and that
				// object's id becomes one participant.
				participantInfos.add(new ParticipantInfo(participant.getDynamicObject("fbasedataid").getLong("id"),0)); 
			}
			// An empty participant field stops creation before any service call.
			if (participantInfos.isEmpty()) {
				this.getView().showTipNotification("participant is null");
				return;
			}
			taskEntityInfo.setParticipantInfos(participantInfos);
			taskEntityInfo.setAllowSendTodo(true);
			// 创建人力任务
			TaskInfo taskInfo = taskRuntimeService.createBizTask(taskEntityInfo);
			// Appending "" turns the numeric task id into message text.
			this.getView().showMessage(taskInfo.getId() + "");
		}else if("complete".equals(type) || "delete".equals(type) || "transfer".equals(type) || "admintransfer".equals(type) || "circulate".equals(type)){
			Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
			// A value of 0 means no id was passed, and a taskId custom parameter must hold a Long
			// for the cast below.
			Long taskId = 0L;
			if (customParams.containsKey("taskId")) {
				taskId = (Long) customParams.get("taskId");
			}
			// With no id passed, the task is looked up by the current bill number, and the first
			// match is used if there are several.
			if (taskId == 0L) {

				String billno = (String)this.getModel().getValue("billno");
				
				// Only a task created from a wf_hrtask bill with exactly this bill number matches.
				QFilter[] filters={new QFilter("billno", "=", billno), new QFilter("entitynumber", "=", "wf_hrtask")};
				DynamicObject[] tasks = BusinessDataServiceHelper.load("wf_task", "id, subject", filters);
				if (tasks == null || tasks.length == 0){
					this.getView().showErrorNotification("not find task[" + billno + "]");
					return;
				}
				taskId = tasks[0].getLong("id");
			}
			// Every operation takes a list, but exactly one id goes in, so the BatchOperateResult
			// describes only this task.
			List<Long> taskIds = new ArrayList<>();
			taskIds.add(taskId);
			long userId = RequestContext.get().getCurrUserId();
			// Transfer, admintransfer and circulate pass the localized opinion object as is, while
			// complete sends only its current-locale text.
			ILocaleString opinion = (ILocaleString)this.getModel().getValue("opinion");
			if("complete".equals(type)){
				String auditnumber = (String)this.getModel().getValue("auditnumber");
				CompleteOperationParam completeOperationParam = new CompleteOperationParam();
				completeOperationParam.setTaskIds(taskIds);
				completeOperationParam.setOperaterId(userId);
				completeOperationParam.setAuditMessage(opinion.getLocaleValue());
				completeOperationParam.setDecOptionNumber(auditnumber);// 审批操作项number
				// An empty variable map goes to the engine, so completion sets no process
				// variables.
				completeOperationParam.setVariables(new HashMap<>());
				BatchOperateResult batchOperateResult = taskRuntimeService.completeBizTask(completeOperationParam);
				result = SerializationUtils.toJsonString(batchOperateResult);
			}else if("delete".equals(type)){
				DeleteOperationParam deleteOperationParam = new DeleteOperationParam();
				deleteOperationParam.setTaskIds(taskIds);
				deleteOperationParam.setOperaterId(userId);

				BatchOperateResult batchOperateResult = taskRuntimeService.deleteBizTask(deleteOperationParam);
				result = SerializationUtils.toJsonString(batchOperateResult);
			}else if("transfer".equals(type)){

				DynamicObject transfer = (DynamicObject)this.getModel().getValue("transferid");
				// The transfer target comes from the transferid base-data field, and its id
				// becomes the transferer id.
				long transferId = transfer.getLong("id");
				
				TransferOperationParam  transferOperationParam = new TransferOperationParam();
				transferOperationParam.setTaskIds(taskIds);
				transferOperationParam.setOperaterId(userId);
				transferOperationParam.setTransfererId(transferId);
				transferOperationParam.setTransferOpinion(opinion);
				transferOperationParam.setTransferSubscribe(true);

				BatchOperateResult batchOperateResult = taskRuntimeService.transferBizTask(transferOperationParam);
				result = SerializationUtils.toJsonString(batchOperateResult);
			}else if("admintransfer".equals(type)){
				// The ids from the participant field are sent as the task's new participant list,
				// and unlike create this branch does not stop on an empty list.
				UpdateParticipantParam updateParticipantParam = new UpdateParticipantParam();
				List<Long> participantIds = new ArrayList<Long>();
				DynamicObjectCollection participants = (DynamicObjectCollection)this.getModel().getValue("participant");
				for (DynamicObject  participant : participants){
					participantIds.add(participant.getDynamicObject("fbasedataid").getLong("id")); 
				}

				updateParticipantParam.setTaskIds(taskIds);
				updateParticipantParam.setOperaterId(userId);
				updateParticipantParam.setTransferOpinion(opinion);
				updateParticipantParam.setParticipantIds(participantIds);

				BatchOperateResult batchOperateResult=taskRuntimeService.updateParticipant(updateParticipantParam);
				result = SerializationUtils.toJsonString(batchOperateResult);
			}else if("circulate".equals(type)){
				// The same participant field supplies the circulation recipients, with the opinion
				// as the circulation message.
				List<Long> userIds = new ArrayList<Long>();
				DynamicObjectCollection participants = (DynamicObjectCollection)this.getModel().getValue("participant");
				for (DynamicObject  participant : participants){
					userIds.add(participant.getDynamicObject("fbasedataid").getLong("id")); 
				}


				CirculateOperationParam circulateOperationParam = new CirculateOperationParam();
				circulateOperationParam.setTaskIds(taskIds);
				circulateOperationParam.setOperaterId(userId);
				circulateOperationParam.setCirculateMsg(opinion);
				circulateOperationParam.setCirculateUserIds(userIds);

				BatchOperateResult batchOperateResult=taskRuntimeService.circulateBizTask(circulateOperationParam);
				result = SerializationUtils.toJsonString(batchOperateResult);
			}
			// One message shows the JSON result of whichever of the five operations ran.
			this.getView().showMessage(result);
		}
	}

}
