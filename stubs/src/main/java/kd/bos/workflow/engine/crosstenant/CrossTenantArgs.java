// Stand-in for the host platform's CrossTenantArgs (the process's information handed to a cross-tenant plug-in).
package kd.bos.workflow.engine.crosstenant;

public class CrossTenantArgs {
}
