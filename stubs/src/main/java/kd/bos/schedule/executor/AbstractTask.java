// Stand-in for the host platform's scheduled task base: the scheduler calls execute.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

public abstract class AbstractTask {
    public abstract void execute(RequestContext ctx, Map<String, Object> param);
}
