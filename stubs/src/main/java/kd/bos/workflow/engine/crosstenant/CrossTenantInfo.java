// Stand-in for the host platform's CrossTenantInfo.
package kd.bos.workflow.engine.crosstenant;

public class CrossTenantInfo {
    private boolean crossTenant;
    private String targetTenantId;
    private String targetTenantAccountId;
    private long callActityInitiator;

    public boolean isCrossTenant() { return crossTenant; }
    public void setCrossTenant(boolean crossTenant) { this.crossTenant = crossTenant; }
    public String getTargetTenantId() { return targetTenantId; }
    public void setTargetTenantId(String targetTenantId) { this.targetTenantId = targetTenantId; }
    public String getTargetTenantAccountId() { return targetTenantAccountId; }
    public void setTargetTenantAccountId(String id) { this.targetTenantAccountId = id; }
    public long getCallActityInitiator() { return callActityInitiator; }
    public void setCallActityInitiator(long initiator) { this.callActityInitiator = initiator; }
}
