// Stand-in for the host platform's ProcessInstanceMainOrgView.
package kd.bos.workflow.api;

public class ProcessInstanceMainOrgView {
}
