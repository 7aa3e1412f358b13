// Stand-in for the host platform's CrossTenantInteraction.
package kd.bos.workflow.engine.crosstenant;

public interface CrossTenantInteraction {
    CrossTenantInfo getCrossTenantInformation(CrossTenantArgs processInfo);

    TargetTenantInfo getTargetTenantInfo(CrossTenantInfo crossTenantInfo);
}
