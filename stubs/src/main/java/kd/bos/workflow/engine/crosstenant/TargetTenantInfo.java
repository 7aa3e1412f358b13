// Stand-in for the host platform's TargetTenantInfo.
package kd.bos.workflow.engine.crosstenant;

public class TargetTenantInfo {
    private String targetTenantUrl, targetTenantAppId, targetTenantNoLoginThirdAppId, targetTenantAccountId,
            targetTenantAppSecret, targetTenantUserName, language;

    public String getTargetTenantUrl() { return targetTenantUrl; }
    public void setTargetTenantUrl(String v) { targetTenantUrl = v; }
    public String getTargetTenantAppId() { return targetTenantAppId; }
    public void setTargetTenantAppId(String v) { targetTenantAppId = v; }
    public String getTargetTenantNoLoginThirdAppId() { return targetTenantNoLoginThirdAppId; }
    public void setTargetTenantNoLoginThirdAppId(String v) { targetTenantNoLoginThirdAppId = v; }
    public String getTargetTenantAccountId() { return targetTenantAccountId; }
    public void setTargetTenantAccountId(String v) { targetTenantAccountId = v; }
    public String getTargetTenantAppSecret() { return targetTenantAppSecret; }
    public void setTargetTenantAppSecret(String v) { targetTenantAppSecret = v; }
    public String getTargetTenantUserName() { return targetTenantUserName; }
    public void setTargetTenantUserName(String v) { targetTenantUserName = v; }
    public String getLanguage() { return language; }
    public void setLanguage(String v) { language = v; }
}
