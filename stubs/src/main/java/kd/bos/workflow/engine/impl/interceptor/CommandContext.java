// Stand-in for the host platform's command context: entity managers and close listeners.
package kd.bos.workflow.engine.impl.interceptor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.engine.impl.persistence.entity.job.JobEntityManager;

public class CommandContext {
    private final List<CommandContextCloseListener> closeListeners = new ArrayList<>();

    public JobEntityManager getJobEntityManager() {
        return new JobEntityManager("wf_job");
    }

    public JobEntityManager getEvtJobEntityManager() {
        return new JobEntityManager("evt_job");
    }

    public void addCloseListener(CommandContextCloseListener listener) {
        closeListeners.add(listener);
    }

    public void close() {
        closeListeners.forEach(l -> l.closed(this));
    }
}
