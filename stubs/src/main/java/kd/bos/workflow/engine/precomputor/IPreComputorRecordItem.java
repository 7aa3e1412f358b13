// Stand-in for the host platform's pre-computed flow record item: a node and its assignee.
package kd.bos.workflow.engine.precomputor;

import kd.bos.dataentity.entity.ILocaleString;

public interface IPreComputorRecordItem {
    ILocaleString getNodeName();

    ILocaleString getAssigneeName();
}
