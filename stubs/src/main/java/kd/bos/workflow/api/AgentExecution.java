// Stand-in for the host platform's AgentExecution.
package kd.bos.workflow.api;

import java.util.Map;

public class AgentExecution {
    private final Long processInstanceId;
    private final String businessKey;
    private final String entityNumber;
    private final Map<String, ?> variables;

    public AgentExecution(Long processInstanceId, String businessKey, String entityNumber, Map<String, ?> variables) {
        this.processInstanceId = processInstanceId;
        this.businessKey = businessKey;
        this.entityNumber = entityNumber;
        this.variables = variables;
    }

    public Object getVariable(String name) {
        return variables.get(name);
    }

    public Long getProcessInstanceId() {
        return processInstanceId;
    }

    public String getBusinessKey() {
        return businessKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }
}
