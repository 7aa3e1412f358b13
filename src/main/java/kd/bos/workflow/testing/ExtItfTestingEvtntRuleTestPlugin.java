/*
 * Form plugin that runs two engine commands from buttons. The send button fires the event whose
 * number is typed on the form, repeatedly and with a small JSON payload. The calculate button runs
 * the indicator rule calculation for a date read from the form. Both commands go through the
 * command executor of the default process engine's configuration, which is taken once when the
 * plugin instance is created.
 */
package kd.bos.workflow.testing;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bec.engine.devops.rule.calculate.cmd.AfterIndicatorCalculateRuleCmd;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.engine.ProcessEngines;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.cfg.ProcessEngineConfigurationImpl;
import kd.bos.workflow.engine.impl.cmd.job.EventTriggerCmd;

public class ExtItfTestingEvtntRuleTestPlugin extends AbstractFormPlugin {
    ProcessEngineConfigurationImpl processEngineConfiguration = (ProcessEngineConfigurationImpl) ProcessEngines
            .getDefaultProcessEngine().getProcessEngineConfiguration();
    private  static final String SENDCOUNT ="sendcount";
    private static final String TYPE = "type";
    private static final String OVERTIMEDURATION = "overtimeduration";
    private static final String BUTTON_SEND = "buttonsend";
    private static final String BUTTON_CALCULATE = "buttoncalculate";
    private static final String CALCULATE_DATE = "calculatedate";

    @Override
    public void registerListener(EventObject e) {
        // Without this registration click is not called for either button.
        this.addClickListeners(new String[] { BUTTON_SEND, BUTTON_CALCULATE});
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();

        if (BUTTON_SEND.equals(key)) {
            int sendCount = 100;
            String type = "normal";
            int overtimeduration = 60 * 1000;//默认60秒
            String number = (String) this.getModel().getValue("eventnumber");
            // An empty event number shows a tip for 3000 ms and returns before any event is fired.
            if (WfUtils.isEmpty(number)) {
                this.getView().showTipNotification(ResManager.loadKDString("请录入事件编码。", "ExtItfTestingEvtntRuleTestPlugin_1", "bos-wf-unittest", new Object[0]),3000);
                return;
            }
            // Each field keeps its default when it is null or not positive (or empty, for type),
            // so a sendcount of 0 still sends 100 events.
            if (this.getModel().getValue(SENDCOUNT) != null && (Integer) this.getModel().getValue(SENDCOUNT) > 0) {
                sendCount = (Integer) this.getModel().getValue(SENDCOUNT);
            }
            if (this.getModel().getValue(TYPE) != null && WfUtils.isNotEmpty((String) this.getModel().getValue(TYPE))) {
                type = (String) this.getModel().getValue(TYPE);
            }
            if (this.getModel().getValue(OVERTIMEDURATION) != null && (Integer) this.getModel().getValue(OVERTIMEDURATION) > 0) {
                overtimeduration = (Integer) this.getModel().getValue(OVERTIMEDURATION);
            }
            //触发事件
            Map<String, Object> params = new HashMap<String, Object>(3);
            params.put(TYPE, type);
            params.put(OVERTIMEDURATION, overtimeduration);
            // Every iteration executes its own EventTriggerCmd with the same serialized payload; a
            // sendcount of 5 with no other input fires five commands carrying type normal and
            // overtimeduration 60000.
            for (int i = 0; i < sendCount; i++) {
                processEngineConfiguration.getCommandExecutor().execute(new EventTriggerCmd(number, SerializationUtils.toJsonString(params)));
            }
        }

        if (BUTTON_CALCULATE.equals(key)) {
            String calculateDate = (String) this.getModel().getValue(CALCULATE_DATE);
            // The date string is passed on exactly as read from the model, with no parsing and no
            // check for empty.
            processEngineConfiguration.getCommandExecutor().execute(new AfterIndicatorCalculateRuleCmd(calculateDate));
        }

    }
}
