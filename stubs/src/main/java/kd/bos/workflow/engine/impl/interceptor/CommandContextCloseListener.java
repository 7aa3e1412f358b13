// Stand-in for the host platform's command context close listener.
package kd.bos.workflow.engine.impl.interceptor;

public interface CommandContextCloseListener {
    void closed(CommandContext commandContext);
}
