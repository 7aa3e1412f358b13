// Stand-in for the host platform's workflow permission checks.
package kd.bos.workflow.engine;

import kd.bos.context.RequestContext;

public class WfPermUtils {
    /** Granted to a signed-in user (a current user id), refused without one. */
    public static boolean hasProcessQueryPerm(String app) {
        return RequestContext.get().getCurrUserId() != 0;
    }
}
