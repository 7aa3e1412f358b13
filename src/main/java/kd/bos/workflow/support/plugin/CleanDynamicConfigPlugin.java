/*
 * Drives a form that edits an existing data clean-up configuration. Before binding, it shows or
 * hides fields by clean mode. Process mode shows the clean moment. Timing mode shows the retention
 * and step limit fields, and shows the disposal type only when the entity has a compact config.
 * Before a save it requires the mode and entity number, plus the moment in process mode, and
 * refuses records with no primary key. After a successful save it closes the form.
 */
package kd.bos.workflow.support.plugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.workflow.design.plugin.AbstractWorkflowPlugin;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.clean.model.EntityCompactConfigFactory;

/**
 * 数据动态清理配置-动态配置表单
 */
public class CleanDynamicConfigPlugin extends AbstractWorkflowPlugin {

    /**
     * Keys of the form controls whose visibility and values the handlers below read or set.
     */
    private final static String CONTROL_CLEANMODE = "cleanmode";
    private final static String CONTROL_CLEANMOMENT = "cleanmoment";
    private final static String CONTROL_RETENTIONTIME = "retentiontime";
    private final static String CONTROL_LIMITQUANTITY = "limitquantity";
    private final static String CONTROL_STEPLIMITQUANTITY = "steplimitquantity";
    private final static String CONTROL_STEPLENGTH = "steplength";
    private final static String CONTROL_PARAMS = "params";
    private final static String CONTROL_DISPOSALTYPE = "disposaltype";
    private final static String CONTROL_ENTITYNUMBER = "entitynumber";


    /**
     * The two clean mode values the form handles; any other mode leaves field visibility unchanged
     * in beforeBindData.
     */
    private final static String VALUE_MODE_PROCESS = "process";
    private final static String VALUE_MODE_TIMING = "timing";

    @Override
    public void beforeBindData(EventObject e) {
        String cleanMode = (String) getView().getModel().getValue(CONTROL_CLEANMODE);
        if (VALUE_MODE_PROCESS.equals(cleanMode)) {
            getView().setVisible(Boolean.TRUE, new String[] {CONTROL_CLEANMOMENT});
            controlTimeItemVisible(Boolean.FALSE);
            getView().setVisible(Boolean.FALSE, new String[] {CONTROL_DISPOSALTYPE});
        } else if (VALUE_MODE_TIMING.equals(cleanMode)) {
            getView().setVisible(Boolean.FALSE, new String[] {CONTROL_CLEANMOMENT});
            controlTimeItemVisible(Boolean.TRUE);
            String entityNumber = (String) getModel().getValue(CONTROL_ENTITYNUMBER);
            // The disposal type is offered only for entities the factory has a compact config for.
            if (EntityCompactConfigFactory.getCompactConfig(entityNumber) != null) {
                getView().setVisible(Boolean.TRUE, new String[] {CONTROL_DISPOSALTYPE});
            } else {
                getView().setVisible(Boolean.FALSE, new String[] {CONTROL_DISPOSALTYPE});
            }
        }
    }

    /**
     * Applies one visibility to the five fields that only timing mode uses.
     */
    private void controlTimeItemVisible(Boolean visible) {
        getView().setVisible(visible, new String[] {CONTROL_RETENTIONTIME});
        getView().setVisible(visible, new String[] {CONTROL_LIMITQUANTITY});
        getView().setVisible(visible, new String[] {CONTROL_STEPLIMITQUANTITY});
        getView().setVisible(visible, new String[] {CONTROL_STEPLENGTH});
        getView().setVisible(visible, new String[] {CONTROL_PARAMS});
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        if (args.getSource() instanceof Save) {
            String cleanMode = (String) getModel().getValue(CONTROL_CLEANMODE);
            String entityNumber = (String) getModel().getValue(CONTROL_ENTITYNUMBER);

            // Both fields are required whatever the mode; the tip is shown with a display time of
            // 3000, and cancelling stops the save.
            if (WfUtils.isEmpty(cleanMode) || WfUtils.isEmpty(entityNumber)) {
                this.getView().showTipNotification(
                    ResManager.loadKDString("请录入必录字段。", "CleanDynamicConfigPlugin_1", "bos-wf-unittest"), 3000);
                args.setCancel(Boolean.TRUE);
                return;
            }

            // Process mode also needs a clean moment; timing mode has no extra required field
            // here.
            if (VALUE_MODE_PROCESS.equals(cleanMode)) {
                String cleanMoment = (String) getModel().getValue(CONTROL_CLEANMOMENT);
                if (WfUtils.isEmpty(cleanMoment)) {
                    this.getView().showTipNotification(
                        ResManager.loadKDString("请录入必录字段。", "CleanDynamicConfigPlugin_1", "bos-wf-unittest"), 3000);
                    args.setCancel(Boolean.TRUE);
                    return;
                }
            }

            // An unsaved record has no primary key, so its save is cancelled and the form can only
            // change configurations that already exist; the cast expects a Long or null.
            Long pkValue = (Long) getModel().getDataEntity().getPkValue();
            if (WfUtils.isEmpty(pkValue)) {
                getView().showTipNotification(
                    ResManager.loadKDString("数据清理动态配置表单仅支持修改", "CleanDynamicConfigPlugin_2", "bos-wf-unittest"), 3000);
                // This is the last check, so no return is needed after cancelling.
                args.setCancel(Boolean.TRUE);
            }

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // The form closes after a Save that worked; a failed one keeps the user's edits open.
        if (afterDoOperationEventArgs.getSource() instanceof Save && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            getView().close();
        }
    }
}
