// Stand-in for the host platform's command executor: runs a command with a context, then closes the context.
package kd.bos.workflow.engine.impl.interceptor;

public class CommandExecutor {
    public <T> T execute(Command<T> command) {
        CommandContext context = new CommandContext();
        T result = command.execute(context);
        context.close();
        return result;
    }
}
