// Stand-in for the host platform's pre-computed flow record of a process instance.
package kd.bos.workflow.engine.precomputor;

import java.util.List;

public interface IPreComputorRecord {
    List<IPreComputorRecordItem> getPcrData();
}
