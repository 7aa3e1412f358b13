// Stand-in for the host platform's process engine configuration.
package kd.bos.workflow.engine.impl.cfg;

import kd.bos.workflow.engine.impl.interceptor.CommandExecutor;

public class ProcessEngineConfigurationImpl {
    private final CommandExecutor commandExecutor = new CommandExecutor();

    public CommandExecutor getCommandExecutor() {
        return commandExecutor;
    }
}
