// Stand-in for the host platform's event trigger command: asks the event trigger.
package kd.bos.workflow.engine.impl.cmd.job;

import kd.bos.servicehelper.workflow.EventServiceHelper;
import kd.bos.workflow.engine.impl.interceptor.Command;
import kd.bos.workflow.engine.impl.interceptor.CommandContext;

public class EventTriggerCmd implements Command<Void> {
    private final String number;
    private final String variables;

    public EventTriggerCmd(String number, String variables) {
        this.number = number;
        this.variables = variables;
    }

    public Void execute(CommandContext commandContext) {
        EventServiceHelper.triggerEventSubscribe(number, variables);
        return null;
    }
}
