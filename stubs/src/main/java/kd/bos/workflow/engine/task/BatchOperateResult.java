// Stand-in for the host platform's BatchOperateResult: which task ids an operation did and which it could not.
package kd.bos.workflow.engine.task;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateResult {
    private final List<Long> successIds = new ArrayList<>();
    private final List<Long> failedIds = new ArrayList<>();

    public List<Long> getSuccessIds() {
        return successIds;
    }

    public List<Long> getFailedIds() {
        return failedIds;
    }
}
